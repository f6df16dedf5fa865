/*
 * Renders a guide article from intent extras: the title and publication date fill two text views,
 * and the HTML body is cut into segments that become text views or centered images in a vertical
 * container. Colored spans take two passes per text segment. First processCont scans the raw HTML
 * and appends one text color and one background RGB triple per span to four parallel lists. Then
 * Html.fromHtml calls MyHtmlTagHandler, which reads those lists at the running index num. The
 * lists and num last for the whole activity, so the k-th span closed in the article uses the k-th
 * entries.
 */
package com.dc.at.act;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Html.TagHandler;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.CommHelper;
import com.dc.xandroid.util.GetImgageUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

public class ActLawGuideInfo extends TemplateModuleHeaderMainFooter {

	/**
	 * Parallel lists indexed by span position: colors holds strings for Color.parseColor, and the
	 * three bgcolors lists hold the red, green and blue parts of each span's background.
	 */
	private List<String> colors;
	private List<Integer> bgcolors1;
	private List<Integer> bgcolors2;
	private List<Integer> bgcolors3;

	private GetImgageUtil getImage;
	/**
	 * Index of the next span entry to apply; it is advanced once per closing span tag and never
	 * reset, so it runs across all text segments.
	 */
	private int num = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_lawguide_info);
		aq.id(R.id.title_center).text("办事指南");
		doSth();
	}

	@Override
	public void doSth() {
		// The lists must exist before createLayout, because processCont appends to them while the
		// layout is built.
		colors = new ArrayList<String>();
		bgcolors1 = new ArrayList<Integer>();
		bgcolors2 = new ArrayList<Integer>();
		bgcolors3 = new ArrayList<Integer>();
		getImage = new GetImgageUtil(aq, this);
		Bundle b = this.getIntent().getExtras();
		aq.id(R.id.title).text(b.getString("title"));
		aq.id(R.id.pubdate).text(b.getString("pubdate"));
		createLayout(b.getString("cont"),
				"http://203.0.113.10:1122/antu/assets/up/guide/");

	}

	@SuppressWarnings("deprecation")
	private void createLayout(String content, String imgpath) {
		// CommHelper rewrites image URLs against imgpath and then splits the content; a segment
		// containing "<img " becomes an image, and any other segment is rendered as HTML text.
		String[] aryCont = CommHelper
				.decodeHtml(CommHelper.parseImgUrl(content, imgpath));
		LinearLayout llCont = (LinearLayout) aq.id(R.id.contLayout).getView();
		LinearLayout.LayoutParams paramsTxt = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsImg.setMargins(0, 0, 0, 5);
		for (String cont : aryCont) {
			// Failures are printed per segment, so a bad segment is skipped and the rest still
			// render.
			try {
				if (cont.indexOf("<img ") == -1) {
					TextView tv = new TextView(this);
					tv.setLayoutParams(paramsTxt);

					Log.d("data", cont);
					// Must run before fromHtml on the same string, because the tag handler reads
					// the entries this call appends.
					processCont(cont);
					tv.setText(Html.fromHtml(cont, null, new MyHtmlTagHandler()),
							BufferType.SPANNABLE);
					tv.setMovementMethod(LinkMovementMethod.getInstance());

					tv.setTextColor(Color.BLACK);
					tv.setTextSize(18);
					tv.setLineSpacing(5, 1);
					llCont.addView(tv);
				} else {
					LinearLayout llIv = new LinearLayout(this);
					llIv.setGravity(Gravity.CENTER);

					ImageView iv = new ImageView(this);
					iv.setAdjustViewBounds(true);
					llIv.addView(iv);
					llCont.addView(llIv);

					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setLayoutParams(paramsImg);

					String imgUrl = CommHelper.transImgfile(imgpath, cont);
					System.out.println(imgUrl);
					String iconName = imgUrl.substring(
							imgUrl.lastIndexOf("."), imgUrl.length());
					// The image is requested at the screen width minus 20 pixels.
					getImage.getImage(imgUrl, iv, getScreenWidth() - 20);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public class MyHtmlTagHandler implements TagHandler {

		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {
			if (tag.equalsIgnoreCase("span")) {
				processStrike(opening, output);
			}
		}

		private void processStrike(boolean opening, Editable output) {
			int len = output.length();
			
			Log.d("data", num+" "+colors.get(num));
			
			if (opening) {
				// zero-width marker span recording where the <span> started
				output.setSpan(new StrikethroughSpan(), len, len,
						Spannable.SPAN_MARK_MARK);
			} else {
				// On close, the most recent open marker gives where the span text starts; it is
				// removed so a later close will not find it again.
				Object obj = getLast(output, StrikethroughSpan.class);

				int where = output.getSpanStart(obj);
				output.removeSpan(obj);
				// Empty spans get no color but still advance num, which keeps later spans aligned
				// with their entries.
				if (where != len) {
					output.setSpan(new ForegroundColorSpan(Color
							.parseColor(colors.get(num))), where, len,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Alpha 100 of 255 makes the background partly transparent, e.g. the default
					// 238, 243, 250 shows as a faint tint.
					output.setSpan(
							new BackgroundColorSpan(Color.argb(100,
									bgcolors1.get(num), bgcolors2.get(num),
									bgcolors3.get(num))), where, len,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				num++;

			}
		}

		/**
		 * Returns the last SPAN_MARK_MARK span of the given type, scanning the array from its end,
		 * or null if none; only open markers carry that flag, since closed ones are removed.
		 */
		private Object getLast(Editable text, Class kind) {

			Object[] objs = text.getSpans(0, text.length(), kind);

			if (objs.length == 0) {
				return null;
			} else {
				for (int i = objs.length; i > 0; i--) {
					if (text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK) {
						return objs[i - 1];
					}
				}

				return null;
			}

		}

	}

	public void processCont(String cont) {

		// Each piece after the first starts with one span tag, so three spans in a segment add
		// three entries to each list.
		String[] conts = cont.split("<span");

		
		for (int i = 0; i < conts.length - 1; i++) {
			// The style must contain "color: right after a quote, e.g. style="color: #ff0000" gives
			// "#ff0000": the value runs up to ';' or '"', spaces trimmed, and an rgb(r, g, b) value
			// is written as #rrggbb.
			if(conts[i + 1].indexOf("\"color:")>0){
				// The offset skips the seven characters of "color: with its quote. This branch is
				// tested first, so a span with both a color and an rgb( background gets the fixed
				// background 238, 243, 250.
				int len = conts[i + 1].indexOf("\"color:");
				
				String co = CommHelper.spanColor(conts[i + 1].substring(len + 7));
				colors.add(co);
				bgcolors1.add(238);
				bgcolors2.add(243);
				bgcolors3.add(250);
			}else if(conts[i + 1].indexOf("rgb(")>0){
				// rgb(240,240,240)
				colors.add("#000000");
				conts[i + 1].indexOf("backgroud-color: rgb(");
				
				// Uses the first "rgb(" in the segment. The second and third values are trimmed,
				// so "rgb(240, 240, 240)" and "rgb(240,240,240)" give 240, 240, 240.
				String co = conts[i + 1].substring(conts[i + 1].indexOf("rgb(")+4);

				String[] items = co.substring(0, co.indexOf(")"))
						.split(",");
				bgcolors1.add(Integer.parseInt(items[0]));
				bgcolors2.add(Integer.parseInt(items[1].trim()));
				bgcolors3.add(Integer.parseInt(items[2].trim()));
			}else{
				// Neither (e.g. font-size only): black on white, so every span keeps one entry.
				colors.add("#000000");
				bgcolors1.add(255);
				bgcolors2.add(255);
				bgcolors3.add(255);
			}

		}

	}
}
