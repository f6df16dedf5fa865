/*
 * Shows one traffic-violation query result. onCreate loads the layout, sets the title and calls
 * doSth, which reads seven string extras from the launching Intent. Each value gets a colored HTML
 * label and is rendered into the cont1 to cont7 text views.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.text.Html;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

/**
 * 违法查询结果
 */
public class ActWFQueryResult extends TemplateModuleHeaderMainFooter {

    private Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadMainUI(R.layout.at_act_wf_result);

        aq.id(R.id.title_center).text("违法查询");

        doSth();
    }

    @Override
    public void doSth() {

        // Expects the launching Intent to carry extras. Bundle.getString returns null for an
        // absent key, and string concatenation then shows the literal text "null" after that
        // label.
        extras = getIntent().getExtras();

        String idcard = "<font color='#01AAEB'>身&nbsp;&nbsp;份&nbsp;&nbsp;证：</font>" + extras.getString("idcard");
        String carno = "<font color='#01AAEB'>车&nbsp;&nbsp;牌&nbsp;&nbsp;号：</font>" + extras.getString("carno");
        String cardno = "<font color='#01AAEB'>驾驶证号：</font>" + extras.getString("cardno");
        String sindate = "<font color='#01AAEB'>违规时间：</font>" + extras.getString("sindate");
        String addr = "<font color='#01AAEB'>违规地点：</font>" + extras.getString("addr");
        String cont = "<font color='#01AAEB'>违规内容：</font>" + extras.getString("cont");
        String deal = "<font color='#01AAEB'>处理结果：</font>" + extras.getString("deal");

        // Html.fromHtml turns the font tag into a colored span and each &nbsp; into a non-breaking
        // space, so the spaced-out three-character labels line up with the four-character ones.
        aq.id(R.id.cont1).text(Html.fromHtml(idcard));
        aq.id(R.id.cont2).text(Html.fromHtml(carno));
        aq.id(R.id.cont3).text(Html.fromHtml(cardno));
        aq.id(R.id.cont4).text(Html.fromHtml(sindate));
        aq.id(R.id.cont5).text(Html.fromHtml(addr));
        aq.id(R.id.cont6).text(Html.fromHtml(cont));
        aq.id(R.id.cont7).text(Html.fromHtml(deal));

    }

}
