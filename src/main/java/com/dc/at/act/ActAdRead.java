/*
 * Renders an ad's body from the intent's "cont" extra as a vertical column of views, under the
 * "title" extra. createLayout splits the content into segments. A segment containing "<img "
 * becomes a centred image loaded through GetImgageUtil; any other segment becomes a TextView built
 * with Html.fromHtml and MyHtmlTagHandler. Before each text segment is parsed, processCont appends
 * one text colour and one RGB background to the shared lists for every "<span" it finds. The
 * handler then takes entries at the counter num, which advances on each closing span, so the two
 * must run in that order and stay in step.
 */
package com.dc.at.act;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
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
     * Red, green and blue of each span's background, indexed alongside colors; processCont adds to
     * all three at once, so their sizes stay equal.
     */
    private List<Integer> bgcolors1;
    private List<Integer> bgcolors2;
    private List<Integer> bgcolors3;
    private GetImgageUtil getImage;
    /**
     * Index of the next span's colour entry; only a closing span tag increments it and nothing
     * resets it, so it counts spans across every segment of the layout.
     */
    private int num = 0;
    /**
     * Text colour of each span, passed to Color.parseColor by the tag handler.
     */
    private List<String> colors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadMainUI(R.layout.at_act_jdc_business_read);
        // The intent must carry extras, since doSth also reads "cont" from them.
        aq.id(R.id.title_center).text(getIntent().getExtras().getString("title"));
        doSth();
    }

    @Override
    public void doSth() {
        // The lists are created here, before createLayout, because processCont fills them and the
        // tag handler reads them while each segment is parsed.
        colors = new ArrayList<String>();
        bgcolors1 = new ArrayList<Integer>();
        bgcolors2 = new ArrayList<Integer>();
        bgcolors3 = new ArrayList<Integer>();
        getImage = new GetImgageUtil(aq, this);
        // Base used both to rewrite image references in the content and to build each image's
        // path (under /antu/, where the backend keeps the ad's images).
        String url = "http://203.0.113.10:1122/antu/assets/up/adv/";
        createLayout(getIntent().getExtras().getString("cont"), url);
    }

    private void createLayout(String content, String url) {
        // parseImgUrl rewrites image references against url, then decodeHtml yields the array of
        // segments shown below, in display order.
        String[] aryCont = CommHelper.decodeHtml(CommHelper.parseImgUrl(content, url));
        LinearLayout llCont = (LinearLayout) aq.id(R.id.contLayout).getView();
        LinearLayout.LayoutParams paramsTxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both param objects are shared by every view of their kind; images get a 5-pixel bottom
        // margin.
        paramsImg.setMargins(0, 0, 0, 5);
        for (String cont : aryCont) {
            try {
                // A segment with "<img " takes the image branch whole, so any text in that same
                // segment is not shown.
                if (cont.indexOf("<img ") == -1) {
                    TextView tv = new TextView(this);
                    tv.setLayoutParams(paramsTxt);
                    Log.d("data", cont);
                    // Must come before fromHtml: it adds this segment's colour entries, which the
                    // tag handler reads at index num during parsing.
                    processCont(cont);
                    tv.setText(Html.fromHtml(cont, null, new MyHtmlTagHandler()), TextView.BufferType.SPANNABLE);
                    // Makes links in the rendered text respond to taps.
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setTextColor(Color.BLACK);
                    tv.setTextSize(18.0f);
                    tv.setLineSpacing(5.0f, 1.0f);
                    llCont.addView(tv);
                } else {
                    // The image sits in its own centred wrapper, added to the column before the
                    // path is built, so an exception further down still leaves an empty wrapper.
                    LinearLayout llIv = new LinearLayout(this);
                    llIv.setGravity(Gravity.CENTER);
                    ImageView iv = new ImageView(this);
                    iv.setAdjustViewBounds(true);
                    llIv.addView(iv);
                    llCont.addView(llIv);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    iv.setLayoutParams(paramsImg);
                    String path = CommHelper.transImgfile(url, cont);
                    System.out.println(path);
                    path.substring(path.lastIndexOf("."), path.length());
                    // Requests the image at screen width minus 20, e.g. 700 on a 720-pixel-wide
                    // screen.
                    getImage.getImage(path, iv, getScreenWidth() - 20);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only on "span" tags passed to the handler; other tags are ignored.
     */
    public class MyHtmlTagHandler implements Html.TagHandler {
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equalsIgnoreCase("span")) {
                processStrike(opening, output);
            }
        }

        /**
         * A zero-length StrikethroughSpan serves only as a position marker: on the closing tag it
         * is removed and replaced by the colours at index num. For "<span
         * style=\"color:#ff0000\">Hi</span>" at the start of a segment, the mark sits at 0,
         * closing finds len 2, and 0 to 2 get #ff0000 on argb(100, 238, 243, 250); num then goes
         * from 0 to 1.
         */
        private void processStrike(boolean opening, Editable output) {
            int len = output.length();
            // colors.get(num) runs on opening tags too, so an entry must exist at num before the
            // span closes.
            Log.d("data", num + " " + colors.get(num));
            if (opening) {
                // A zero-length marker records where the span opened; getLast finds it again on
                // the closing tag.
                output.setSpan(new StrikethroughSpan(), len, len, Spanned.SPAN_MARK_MARK);
                return;
            }
            Object obj = getLast(output, StrikethroughSpan.class);
            int where = output.getSpanStart(obj);
            output.removeSpan(obj);
            // An empty span gets no colours but still uses up its entry, keeping num aligned with
            // the lists.
            if (where != len) {
                output.setSpan(new ForegroundColorSpan(Color.parseColor(colors.get(num))), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Alpha 100 of 255 makes the background partly transparent.
                output.setSpan(new BackgroundColorSpan(Color.argb(100, bgcolors1.get(num), bgcolors2.get(num), bgcolors3.get(num))), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            num++;
        }

        /**
         * Walks the spans of kind from the end of the array to find a marker still carrying
         * SPAN_MARK_MARK; returns null when there is none.
         */
        private Object getLast(Editable text, Class kind) {
            Object[] objs = text.getSpans(0, text.length(), kind);
            if (objs.length == 0) {
                return null;
            }
            for (int i = objs.length; i > 0; i--) {
                if (text.getSpanFlags(objs[i - 1]) == Spanned.SPAN_MARK_MARK) {
                    return objs[i - 1];
                }
            }
            return null;
        }
    }

    // Collects the text and background colour of each span for the tag handler.
    public void processCont(String cont) {
        // Every piece after the first begins right after one "<span", so i+1 visits each span
        // once: "a<span x>b</span>" splits into "a" and " x>b</span>", giving one iteration.
        String[] conts = cont.split("<span");
        for (int i = 0; i < conts.length - 1; i++) {
            // The colour runs from after "\"color:" (7 characters) up to ';' or '"', spaces
            // trimmed, e.g. "color: #ff0000;" gives "#ff0000"; rgb(255, 0, 0) gives "#ff0000".
            if (conts[i + 1].indexOf("\"color:") > 0) {
                int len = conts[i + 1].indexOf("\"color:");
                String co = CommHelper.spanColor(conts[i + 1].substring(len + 7));
                colors.add(co);
                // Coloured text gets a fixed light background of 238, 243, 250.
                bgcolors1.add(238);
                bgcolors2.add(243);
                bgcolors3.add(250);
            } else if (conts[i + 1].indexOf("rgb(") > 0) {
                colors.add("#000000");
                conts[i + 1].indexOf("backgroud-color: rgb(");
                // Takes the first "rgb(" in the piece, which can lie anywhere up to the next
                // "<span", and reads up to the following ")".
                String color = conts[i + 1].substring(conts[i + 1].indexOf("rgb(") + 4);
                String rgb = color.substring(0, color.indexOf(")"));
                // "rgb(r, g, b)" with or without a space after each comma, which trim() drops:
                // "rgb(255, 200, 0)" gives 255, 200, 0.
                String[] items = rgb.split(",");
                // items[0] is parsed without trim, so it must start with a digit; fewer than three
                // items or a non-number throws, and createLayout's catch drops the segment.
                bgcolors1.add(Integer.parseInt(items[0]));
                bgcolors2.add(Integer.parseInt(items[1].trim()));
                bgcolors3.add(Integer.parseInt(items[2].trim()));
            } else {
                // Neither (e.g. font-size only): black on white, so each span still has one entry.
                colors.add("#000000");
                bgcolors1.add(255);
                bgcolors2.add(255);
                bgcolors3.add(255);
            }
        }
    }
}
