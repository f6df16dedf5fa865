/*
 * Shows a static screen: loads its layout, hides the header's right element with rightGone and
 * sets the title from a string resource; doSth does nothing.
 */
package com.dc.at.act;

import android.os.Bundle;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

public class ActBMService extends TemplateModuleHeaderMainFooter {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadMainUI(R.layout.at_act_bm_service);
        rightGone();
        setTitleText(getString(R.string.home_text_3));
        doSth();
    }

    public void doSth() {
    }
}
