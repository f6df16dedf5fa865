/*
 * Shows a menu screen of five buttons, each opening its own screen through skipPage, with this
 * activity as the single click listener that dispatches on the clicked view's id.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

public class ActAlarm extends TemplateModuleHeaderMainFooter implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadMainUI(R.layout.at_act_aarm);
        aq.id(R.id.title_center).text("报警求助");
        doSth();
    }

    @Override
    public void doSth() {
        // All five buttons share this listener; onClick tells them apart by id.
        aq.id(R.id.btn1).clicked(this);
        aq.id(R.id.btn2).clicked(this);
        aq.id(R.id.btn3).clicked(this);
        aq.id(R.id.btn4).clicked(this);
        aq.id(R.id.btn5).clicked(this);
    }

    @Override
    public void onClick(View view) {
        // Ids other than the five buttons fall to default and do nothing.
        switch (view.getId()) {
            case R.id.btn1:
                skipPage(ActCall.class);
                return;
            case R.id.btn2:
                skipPage(ActTheStationMaillBox.class);
                return;
            case R.id.btn3:
                skipPage(ActFaLvZiXun.class);
                return;
            case R.id.btn4:
                skipPage(ActYiLiaoJiuZhu.class);
                return;
            case R.id.btn5:
                skipPage(ActTuoCheFuWu.class);
                return;
            default:
                return;
        }
    }
}
