package com.dc.at.act;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.CommHelper;
import com.dc.xandroid.util.GetImgageUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

public class ActAdRead extends TemplateModuleHeaderMainFooter {
    /**
     * Red, green and blue of each span's background; kept parallel to colors and read at index num
     * by the tag handler.
     */
    private List<Integer> bgcolors1;
    private List<Integer> bgcolors2;
    private List<Integer> bgcolors3;
    private GetImgageUtil getImage;
    /**
     * Counts closed span tags across every text block of the page and is never reset, so it stays
     * in step with the lists, which also only grow.
     */
    private int num = 0;
    private List<String> colors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadMainUI(R.layout.at_act_jdc_business_read);
        this.aq.id(R.id.title_center).text(getIntent().getExtras().getString("title"));
        doSth();
    }

    @Override
    public void doSth() {
        this.colors = new ArrayList();
        this.bgcolors1 = new ArrayList();
        this.bgcolors2 = new ArrayList();
        this.bgcolors3 = new ArrayList();
        this.getImage = new GetImgageUtil(this.aq, this);
        // Base used both to rewrite image references in the content and to build each image's
        // path (under /antu/, where the backend keeps the ad's images).
        String url = "http://203.0.113.10:1122/antu/assets/up/adv/";
        createLayout(getIntent().getExtras().getString("cont"), url);
    }

    private void createLayout(String content, String url) {
        String str = CommHelper.parseImgUrl(content, url);
        String[] aryCont = CommHelper.decodeHtml(str);
        LinearLayout llCont = (LinearLayout) this.aq.id(R.id.contLayout).getView();
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        LinearLayout.LayoutParams paramsTxt = new LinearLayout.LayoutParams(-1, -2);
        LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(-1, -2);
        paramsImg.setMargins(0, 0, 0, 5);
        for (String cont : aryCont) {
            // An exception in one block is caught below, so only that block is dropped and later
            // blocks still render.
            try {
                // Pieces containing an img tag become images; all others are rendered as HTML
                // text.
                if (cont.indexOf("<img ") == -1) {
                    TextView tv = new TextView(this);
                    tv.setLayoutParams(paramsTxt);
                    Log.d("data", cont);
                    // Must run before Html.fromHtml, because the tag handler reads this block's
                    // colours by index while parsing.
                    processCont(cont);
                    tv.setText(Html.fromHtml(cont, null, new MyHtmlTagHandler()), TextView.BufferType.SPANNABLE);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // 0xFF000000, opaque black.
                    tv.setTextColor(-16777216);
                    tv.setTextSize(18.0f);
                    tv.setLineSpacing(5.0f, 1.0f);
                    llCont.addView(tv);
                } else {
                    LinearLayout llIv = new LinearLayout(this);
                    // 17 is Gravity.CENTER, which centres the image horizontally.
                    llIv.setGravity(17);
                    ImageView iv = new ImageView(this);
                    iv.setAdjustViewBounds(true);
                    llIv.addView(iv);
                    llCont.addView(llIv);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    iv.setLayoutParams(paramsImg);
                    String path = CommHelper.transImgfile(url, cont);
                    System.out.println(path);
                    path.substring(path.lastIndexOf("."), path.length());
                    // Width cap is the screen width minus 20 px.
                    this.getImage.getImage(path, iv, getScreenWidth() - 20);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives each span tag its colours from the lists collected by processCont, in document order.
     */
    public class MyHtmlTagHandler implements Html.TagHandler {
        public MyHtmlTagHandler() {
        }

        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equalsIgnoreCase("span")) {
                processStrike(opening, output);
            }
        }

        private void processStrike(boolean opening, Editable output) {
            int len = output.length();
            Log.d("data", String.valueOf(ActAdRead.this.num) + " " + ((String) ActAdRead.this.colors.get(ActAdRead.this.num)));
            if (opening) {
                // A zero-length marker with flag 17 (SPAN_MARK_MARK) records where the span
                // opened; getLast finds it again on the closing tag.
                output.setSpan(new StrikethroughSpan(), len, len, 17);
                return;
            }
            Object obj = getLast(output, StrikethroughSpan.class);
            int where = output.getSpanStart(obj);
            output.removeSpan(obj);
            // An empty span gets no colour but still uses up its index below.
            if (where != len) {
                // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. Text typed at either edge does not take the
                // colour.
                output.setSpan(new ForegroundColorSpan(Color.parseColor((String) ActAdRead.this.colors.get(ActAdRead.this.num))), where, len, 33);
                // Alpha 100 of 255 leaves the background translucent.
                output.setSpan(new BackgroundColorSpan(Color.argb(100, ((Integer) ActAdRead.this.bgcolors1.get(ActAdRead.this.num)).intValue(), ((Integer) ActAdRead.this.bgcolors2.get(ActAdRead.this.num)).intValue(), ((Integer) ActAdRead.this.bgcolors3.get(ActAdRead.this.num)).intValue())), where, len, 33);
            }
            // Advances once per closing tag, matching one list entry per "<span" counted by
            // processCont.
            ActAdRead.this.num = ActAdRead.this.num + 1;
        }

        private Object getLast(Editable text, Class kind) {
            Object[] objs = text.getSpans(0, text.length(), kind);
            if (objs.length == 0) {
                return null;
            }
            // Scans backwards so the most recently opened marker wins, which pairs nested spans
            // correctly.
            for (int i = objs.length; i > 0; i--) {
                if (text.getSpanFlags(objs[i - 1]) == 17) {
                    return objs[i - 1];
                }
            }
            return null;
        }
    }

    // Collects the text and background colour of each span for the tag handler.
    public void processCont(String cont) {
        // Piece i+1 follows the i-th "<span", so each span yields exactly one entry.
        String[] conts = cont.split("<span");
        for (int i = 0; i < conts.length - 1; i++) {
            // The colour runs from after "\"color:" (7 characters) up to ';' or '"', spaces
            // trimmed, e.g. "color: #ff0000;" gives "#ff0000"; rgb(255, 0, 0) gives "#ff0000".
            if (conts[i + 1].indexOf("\"color:") > 0) {
                int len = conts[i + 1].indexOf("\"color:");
                String co = CommHelper.spanColor(conts[i + 1].substring(len + 7));
                this.colors.add(co);
                // Spans with a text colour always get the fixed background rgb(238, 243, 250).
                this.bgcolors1.add(238);
                this.bgcolors2.add(243);
                this.bgcolors3.add(250);
            } else if (conts[i + 1].indexOf("rgb(") > 0) {
                this.colors.add("#000000");
                conts[i + 1].indexOf("backgroud-color: rgb(");
                String color = conts[i + 1].substring(conts[i + 1].indexOf("rgb(") + 4);
                String rgb = color.substring(0, color.indexOf(")"));
                // "rgb(r, g, b)" with or without a space after each comma, which trim() drops:
                // "rgb(255, 200, 0)" gives 255, 200, 0.
                String[] items = rgb.split(",");
                this.bgcolors1.add(Integer.valueOf(Integer.parseInt(items[0])));
                this.bgcolors2.add(Integer.valueOf(Integer.parseInt(items[1].trim())));
                this.bgcolors3.add(Integer.valueOf(Integer.parseInt(items[2].trim())));
            } else {
                // Neither (e.g. font-size only): black on white, so each span still has one entry.
                this.colors.add("#000000");
                this.bgcolors1.add(255);
                this.bgcolors2.add(255);
                this.bgcolors3.add(255);
            }
        }
    }
}
