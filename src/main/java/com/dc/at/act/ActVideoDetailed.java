/*
 * Shows one safety video's detail page from the intent extras: title, date and cover, a body
 * rebuilt from HTML into a column of text and image views, and a comment list. Before each text
 * block is parsed, processCont collects the inline span styles of that block. MyHtmlTagHandler
 * then uses those styles in the same order through the shared num index while Html.fromHtml builds
 * the text. Tapping play first asks the server for the ad attached to the video, then opens
 * ActVideoPlaying with the ad images and the video address. The header's right button shares the
 * video, and the comment button opens the comment page.
 */
package com.dc.at.act;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.CommHelper;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.GetImgageUtil;
import com.dc.xandroid.util.TalkUtil;
import com.dc.xandroid.util.Util;
import com.dc.xandroid.util.YMShareUtil;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xml.sax.XMLReader;

/**
 * 视频详情
 */
public class ActVideoDetailed extends TemplateModuleHeaderMainFooter
		implements OnClickListener {

	/**
	 * Extras from the opening intent. Every handler and callback here reads id, title, pubdate,
	 * cover, cont or url from it.
	 */
	private Bundle intentExtras;
	private GetImgageUtil getImage;
	/**
	 * Per-span style lists filled by processCont: text color strings, plus the red, green and blue
	 * parts of the background. Entry k belongs to the k-th span of the body, counted across all
	 * text blocks.
	 */
	private List<String> colors;
	private List<Integer> bgcolors1;
	private List<Integer> bgcolors2;
	private List<Integer> bgcolors3;
	/**
	 * Index of the next span entry in the style lists. MyHtmlTagHandler advances it at each
	 * closing span, and nothing here resets it, so it runs on across every text block of the body.
	 */
	private int num = 0;
	/**
	 * Comment list for this video; onResume reloads it when Const.isTalk is set.
	 */
	private TalkUtil talk;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadMainUI(R.layout.at_act_video_detailed);
		title("警视风云");
		doSth();
	}

	@Override
	public void doSth() {

		intentExtras = getIntent().getExtras();
		
		share();

		aq.id(R.id.rightLl).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				YMShareUtil ymShareUtil = new YMShareUtil(
						ActVideoDetailed.this);

				// Drops only the paragraph tags so the shared text is the body without its p
				// wrappers; any other markup stays.
				String cont = intentExtras.getString("cont").replace("<p>", "")
						.replace("</p>", "");

				ymShareUtil.cont = cont;
				ymShareUtil.urlImage = new UMImage(ActVideoDetailed.this,
						intentExtras.getString("cover"));

				// Share link built from the video id, with safevideo as the type.
				String url = "http://203.0.113.10:1122/antu/share/share_cont.jsp?id="
						+ intentExtras.getString("id") + "&types=safevideo";

				ymShareUtil.url = url;
				ymShareUtil.addVideo(intentExtras.getString("title"),
						intentExtras.getString("url"));
				ymShareUtil.showShare();
			}
		});

		colors = new ArrayList<String>();
		bgcolors1 = new ArrayList<Integer>();
		bgcolors2 = new ArrayList<Integer>();
		bgcolors3 = new ArrayList<Integer>();

		getImage = new GetImgageUtil(aq, this);

		aq.id(R.id.title).text(intentExtras.getString("title"));
		aq.id(R.id.pubdate).text(intentExtras.getString("pubdate"));

		aq.id(R.id.cover).image(intentExtras.getString("cover"), false, true);

		// 析加载正文
		String path = "http://203.0.113.10:1122/antu/assets/up/safevideo/";
		// The same folder path goes to the body parser and to the image file lookup inside
		// createLayout.
		createLayout(intentExtras.getString("cont"), path);

		// Only the play button is wired to this activity's onClick, which fetches the ad before
		// playing.
		aq.id(R.id.goPlaying).clicked(this);

		String url = "http://203.0.113.10:1122/antu/p_safevideo"
				+ "/p_safevideo_readAntusafevideoById";
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", intentExtras.getString("id"));
		Log.i("tag", intentExtras.getString("id"));

		aq.ajax(url, params, String.class, new AjaxCallback<String>() {
			public void callback(String url, String object, AjaxStatus status) {
			}
		});

		aq.id(R.id.btn).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A copy: "url" in intentExtras is the video's address, which play and share read.
				Bundle b = new Bundle(intentExtras);
				b.putString("url", "safevideocomment");
				skipPage(ActCyhPartyReView.class, b);
			}
		});

		// Comments are keyed by the same safevideocomment type and video id that the comment
		// button passes on.
		talk = new TalkUtil(this, "safevideocomment", R.id.reviewLayout,
				intentExtras.getString("id"));
		talk.loadTalk();

	}

	@Override
	public void onClick(View v) {
		// Any click reaching here came from goPlaying, so it means play.
		loadAdImg();
	}

	// 广告链接
	private void loadAdImg() {

		String url = "http://203.0.113.10:1122/antu/p_safevideo"
				+ "/p_safevideo_phoneReadAntusafevideoById";
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", intentExtras.getString("id"));

		Dialog loadingDialog = Util.createLoadingDialog(this);
		// Both outcomes open the player with the video url. An empty imgs string is how the player
		// is told to skip the ad.
		aq.progress(loadingDialog).ajax(url, params, JSONArray.class,
				new AjaxCallback<JSONArray>() {

					public void callback(String url, JSONArray object,
							AjaxStatus status) {

						// No response: play at once with no ad, since ActVideoPlaying treats an
						// empty imgs as no ad.
						if (object == null) {
							skipPage(ActVideoPlaying.class, new String[] {
									"imgs", "adTitle", "adCont", "url" },
									new String[] { "", "", "",
											intentExtras.getString("url") });
						} else {
							JSONObject jsonObj;
							try {
								// Only the first record of the array is used.
								jsonObj = object.getJSONObject(0);

								String title = jsonObj.getString("title");
								String cont = jsonObj.getString("cont");
								String imgs = jsonObj.getString("imgs");

								// The imgs field is HTML, and every img src in it is collected.
								// Each src loses its first two characters and gets the server root
								// in front, e.g. "./ad/1.jpg" becomes root + "ad/1.jpg,". The
								// player's split on commas drops the trailing empty part. If no
								// tag qualifies, imgs stays empty, which means no ad.
								Document doc = Jsoup.parse(imgs);
								Elements e = doc.getElementsByTag("img");
								imgs = "";
								for (Element element : e) {
									String tag = element.attr("src");
									if (tag.length() < 2) continue;
									tag = tag.substring(2, tag.length());

									imgs += "http://203.0.113.10:1122/antu/" + tag + ",";
								}

								skipPage(ActVideoPlaying.class, new String[] {
										"imgs", "adTitle", "adCont", "url" },
										new String[] { imgs, title, cont,
												intentExtras.getString("url") });

							} catch (JSONException e) {
								// A record missing title, cont or imgs opens no page.
								e.printStackTrace();
							}

						}

					}

				});

	}

	// 加载正文布局
	private void createLayout(String content, String path) {
		// The body is split into pieces. A piece containing "<img " becomes a centred image; any
		// other piece becomes a text view. Both are appended to contLayout in order.
		String[] aryCont = CommHelper.decodeHtml(CommHelper.parseImgUrl(
				content, path));

		LinearLayout llCont = (LinearLayout) aq.id(R.id.contLayout).getView();
		LayoutParams paramsTxt = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		LayoutParams paramsImg = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsImg.setMargins(0, 0, 0, 5);

		for (String cont : aryCont) {
			try {
				if (cont.indexOf("<img ") == -1) {

					TextView tv = new TextView(this);
					tv.setLayoutParams(paramsTxt);

					Log.d("data", cont);
					// Must run before Html.fromHtml on the same piece: it appends this piece's
					// span styles, which the tag handler reads while parsing.
					processCont(cont);

					// A SPANNABLE buffer plus LinkMovementMethod keep the spans and make links in
					// the text tappable.
					tv.setText(
							Html.fromHtml(cont, null, new MyHtmlTagHandler()),
							BufferType.SPANNABLE);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					tv.setTextColor(Color.BLACK);
					tv.setTextSize(16);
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

					String fileName = CommHelper.transImgfile(path, cont);

					System.out.println(fileName);

					fileName.substring(
							fileName.lastIndexOf("."), fileName.length());

					// The image is requested at the screen width minus 20 pixels.
					getImage.getImage(fileName, iv, getScreenWidth() - 20);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns each span into a colored range. The opening tag leaves a zero-width StrikethroughSpan
	 * as a marker. The closing tag finds the latest marker, removes it, and colors the text
	 * between the two positions with the style entry at num.
	 */
	public class MyHtmlTagHandler implements Html.TagHandler {
		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {
			if (tag.equalsIgnoreCase("span")) {
				processStrike(opening, output);
			}
		}

		private void processStrike(boolean opening, Editable output) {
			int len = output.length();

			// This lookup also runs on opening tags, so colors needs an entry at num for every
			// span tag reached.
			Log.d("data", num + " " + colors.get(num));

			if (opening) {
				output.setSpan(new StrikethroughSpan(), len, len,
						Spannable.SPAN_MARK_MARK);
			} else {

				Object obj = getLast(output, StrikethroughSpan.class);
				int where = output.getSpanStart(obj);
				output.removeSpan(obj);

				// A span with no text between its tags gets no color but still uses up one entry.
				if (where != len) {
					output.setSpan(
							new ForegroundColorSpan(Color.parseColor(colors
									.get(num))), where, len,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					// The background alpha is 100 of 255, so it is drawn translucent over the
					// page.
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
		 * Walks the spans of the given kind from the end of the array getSpans returns. It gives
		 * back the first one still flagged SPAN_MARK_MARK, or null if there is none.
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

	/**
	 * Adds one entry per "<span" in cont. Splitting on "<span" gives one more part than there are
	 * spans, and part i+1 holds the attributes of span i.
	 */
	public void processCont(String cont) {
		String[] conts = cont.split("<span");
		for (int i = 0; i < conts.length - 1; i++) {

			// A color style wins: its text color is kept and the background is fixed at (238, 243,
			// 250).
			if (conts[i + 1].indexOf("\"color:") > 0) {
				int len = conts[i + 1].indexOf("\"color:");
				// up to ';' or '"', spaces trimmed: "color: #ff0000;" gives
				// "#ff0000"; rgb(r, g, b) becomes #rrggbb
				String co = CommHelper.spanColor(conts[i + 1].substring(len + 7));
				colors.add(co);
				bgcolors1.add(238);
				bgcolors2.add(243);
				bgcolors3.add(250);
			} else if (conts[i + 1].indexOf("rgb(") > 0) {
				colors.add("#000000");
				conts[i + 1].indexOf("backgroud-color: rgb(");
				String co = conts[i + 1].substring(conts[i + 1]
						.indexOf("rgb(") + 4);
				String[] items = co.substring(0, co.indexOf(")")).split(",");
				bgcolors1.add(Integer.parseInt(items[0]));
				bgcolors2.add(Integer.parseInt(items[1].trim()));
				bgcolors3.add(Integer.parseInt(items[2].trim()));
			} else {
				// neither (e.g. font-size only): black on white, one entry per span
				colors.add("#000000");
				bgcolors1.add(255);
				bgcolors2.add(255);
				bgcolors3.add(255);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared once read, so each setting of it causes exactly one reload.
		if (Const.isTalk) {
			talk.loadTalk();
			Const.isTalk = false;
		}
	}
}
