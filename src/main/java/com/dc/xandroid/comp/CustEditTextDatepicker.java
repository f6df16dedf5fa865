/*
 * An EditText that hands itself to Util.showDatePicker4ET both when tapped and when it gains
 * focus; every constructor wires these two listeners through showDatePicker.
 */
package com.dc.xandroid.comp;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.dc.xandroid.util.Util;

/**
 * Function:日期控件
 */

public class CustEditTextDatepicker extends EditText {
	private Paint mPaint;

	public CustEditTextDatepicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		showDatePicker(context);
	}

	public CustEditTextDatepicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		showDatePicker(context);
	}

	public CustEditTextDatepicker(Context context) {
		super(context);
		showDatePicker(context);
	}

	private void showDatePicker(final Context context) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.showDatePicker4ET(context, CustEditTextDatepicker.this);
			}
		});
		// A first tap on an unfocused field goes to focus rather than to onClick, so this listener
		// covers that tap; only gaining focus acts, losing it does nothing.
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Util.showDatePicker4ET(context, CustEditTextDatepicker.this);
				}
			}
		});

	}

}
