/*
 * Mock exam start screen: a selector offers three vehicle categories in a popup whose width
 * follows the selector row, and both start buttons open the same exam screen.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.comp.SelectWindow;

/**
 * @desc:模拟考试
 */
public class ActJKExam extends TemplateModuleHeaderMainFooter implements OnClickListener{
	private int winWidth;
	private String[] selectTexts = new String[3];
	private SelectWindow select = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loadMainUI(R.layout.at_act_jk_exam);
		aq.id(R.id.title_center).text("模拟考试");
		doSth();
	}
	
	@Override
	public void doSth() {
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final View parentView = aq.id(R.id.selectll1).getView();
		// Measuring early gives the view a measured size; the real width is read only after layout
		// has run.
		parentView.measure(w, h);
		ViewTreeObserver vto2 = parentView.getViewTreeObserver();
		// The listener stays registered, so winWidth follows every relayout; before the first
		// layout it is 0.
		vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				winWidth = parentView.getWidth();
			}
		});
		
		selectTexts[0] = "小车（C1.C2.C3）";
		selectTexts[1] = "货车（B2.A2）";
		selectTexts[2] = "客车（A1.A3.B1）";
		
		select = new SelectWindow(this);
		aq.id(R.id.selectll1).clicked(this);
		aq.id(R.id.go1).clicked(this);
		aq.id(R.id.go2).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectll1:
			// The popup lists the three categories, writes the choice into R.id.tv and is as wide
			// as the selector row.
			select.showSelect(selectTexts, "", R.id.selectll1, R.id.tv, winWidth);
			break;
		case R.id.go1:
			// Neither button passes extras, so the chosen category does not reach the next screen.
			skipPage(ActJKExamGo.class);
			break;
		case R.id.go2:
			skipPage(ActJKExamGo.class);
			break;
		}
	}
}
