/*
 * An EditText with top gravity and a white background that adds a "翻译" entry to its context menu
 * and logs the selected text each time that menu is built; all three constructors run initialize,
 * so the look is the same from code or from a layout.
 */
package com.dc.xandroid.comp;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.widget.EditText;

public class CustChooseTextView extends EditText {
    private int off;

    public CustChooseTextView(Context context) {
        super(context);
        initialize();
    }

    public CustChooseTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize();
    }

    public CustChooseTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initialize();
    }

    private void initialize() {
        setGravity(Gravity.TOP);
        setBackgroundColor(Color.WHITE);
    }

    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);

        menu.add("翻译");
        int start = getSelectionStart();
        int end = getSelectionEnd();
        // A backward selection is read from its lower end; with no selection (-1) nothing is logged.
        if (start >= 0 && end >= 0) {
            Log.d("menu", getText().toString().substring(Math.min(start, end), Math.max(start, end)));
        }
    }

    /**
     * Overrides the EditText default of true, so the view reports its text as not editable by
     * default.
     */
    public boolean getDefaultEditable() {
        return false;
    }

}
