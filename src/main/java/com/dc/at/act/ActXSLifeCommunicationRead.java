/*
 * Shows one post in full with its comments, and the go button opens the comment page. Title,
 * author, date, body and image list all come from intent extras. CommHelper splits the body into
 * text and image pieces; text is rendered as HTML, and MyHtmlTagHandler colours its spans.
 * processCont and the handler share colors, the three bgcolors lists and the counter num:
 * processCont must add one entry per span before Html.fromHtml renders a piece, and the handler
 * uses them up in order. TalkUtil loads the comments, and onResume reloads them when the comment
 * page has set Const.isTalk.
 */
package com.dc.at.act;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.CommHelper;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.GetImgageUtil;
import com.dc.xandroid.util.ImagesLookUtil;
import com.dc.xandroid.util.TalkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * @Description:分享-评论
 */
public class ActXSLifeCommunicationRead extends
		TemplateModuleHeaderMainFooter implements View.OnClickListener {

	private Bundle bundle;// 接收Bundle
	private List<Map<String, String>> data;
	private GetImgageUtil getImage;
	private LinearLayout contLayout;
	private TalkUtil talk;
	private String urlf, name;
	private List<String> colors;
	private int num = 0;
	private List<Integer> bgcolors1;
	private List<Integer> bgcolors2;
	private List<Integer> bgcolors3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doSth();
	}

	@Override
	public void doSth() {
		share();
		colors = new ArrayList<String>();
		bgcolors1 = new ArrayList<Integer>();
		bgcolors2 = new ArrayList<Integer>();
		bgcolors3 = new ArrayList<Integer>();
		getImage = new GetImgageUtil(aq, this);
		bundle = getIntent().getExtras();
		loadMainUI(R.layout.at_act_xslife_comm_read1);
		// Same choice as the comment page: urlf names the comment resource, and name names the
		// folder that body images are read from.
		if (bundle.getString("name").equals("我晒") || bundle.getString("name").equals("作品交流")) {
			urlf = "bbsworkscomment";
			name = "bbsworks";
		} else {
			urlf = "bbsmachinecomment";
			name = "bbsmachine";
		}

		aq.id(R.id.title_center).text(bundle.getString("name"));
		aq.id(R.id.title).text(bundle.getString("title"));
		aq.id(R.id.uname).text(bundle.getString("uname"));

		aq.id(R.id.header).image(bundle.getString("uimg"), false,
				true);
		aq.id(R.id.date).text(bundle.getString("date"));

		// The body and the image strip are built in measurementCallBack, not here; its height
		// argument sets the image strip's height.
		measurement(aq.id(R.id.imgsLl).getView());

		contLayout = (LinearLayout) aq.id(R.id.contLl).getView();// Layout

		aq.id(R.id.go).clicked(this);
		data = new ArrayList<Map<String, String>>();

		read(bundle.getString("id"));

		// Comments for this post id and resource are loaded into contLl.
		talk = new TalkUtil(this, urlf, R.id.contLl, bundle.getString("id"));

		talk.loadTalk();
	}

	@Override
	protected void measurementCallBack(View v, int width, int height) {

		String imgStrs = getIntent().getStringExtra("img");

		// img is a comma-joined list of URLs; an empty string means no image strip is shown.
		if (!"".equals(imgStrs)) {
			String[] imgs = imgStrs.split(",");
			if (imgs.length > 0) {
				aq.id(R.id.imgsHs).visible();
				ImagesLookUtil imgsLook = new ImagesLookUtil();
				imgsLook
						.loadImages(this, null, imgs, R.id.imgsLl, R.id.shootDeails, height);
			}
		}
		// Inline body images are resolved against assets/up/<name>/ under the server base.
		createLayout(getIntent().getStringExtra("cont"), "http://203.0.113.1:1122/antu/" + "assets/up/"+ name + "/");
	}

	/**
	 * 创建包含图文的布局
	 * 
	 * @param content
	 */
	private void createLayout(String content, String imgpath) {
		// CommHelper first rewrites image URLs against imgpath and then splits the HTML into
		// pieces; each piece is handled on its own below.
		String[] aryCont = CommHelper.decodeHtml(CommHelper.parseImgUrl(
				content, imgpath));
		LinearLayout llCont = (LinearLayout) aq.id(R.id.contLayout).getView();
		LinearLayout.LayoutParams paramsTxt = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsImg.setMargins(0, 0, 0, 5);
		for (String cont : aryCont) {
			try {
				// A piece without "<img " is text; any other piece is treated as one image.
				if (cont.indexOf("<img ") == -1) {
					TextView tv = new TextView(this);
					tv.setLayoutParams(paramsTxt);
					Log.d("data", cont);
					// Must run before Html.fromHtml, because it fills the colour lists the tag
					// handler reads for this piece's spans.
					processCont(cont);
					tv.setText(Html.fromHtml(cont, null, new MyHtmlTagHandler()),
							TextView.BufferType.SPANNABLE);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					tv.setTextColor(Color.BLACK);
					tv.setTextSize(16.0f);
					tv.setLineSpacing(5, 1.0f);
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
					imgUrl.substring(imgUrl.lastIndexOf("."),
							imgUrl.length());
					// Images are loaded at screen width minus 20.
					getImage.getImage(imgUrl, iv, getScreenWidth() - 20);
				}
			} catch (Exception e) {
				// An error in one piece is printed and skipped, so the remaining pieces still
				// show.
				e.printStackTrace();
			}
		}
	}
	public void processCont(String cont)
	{
		// Each piece after the first follows one "<span", so the loop adds exactly one entry to
		// colors and to each bgcolors list per span, in document order, and the lists stay the
		// same length.
		String[] conts=cont.split("<span");
		for(int i=0;i<conts.length-1;i++)
		{
			if(conts[i+1].indexOf("\"color:")>0)
			{
			  int len=conts[i+1].indexOf("\"color:");
			    // up to ';' or '"', spaces trimmed: "color: #ff0000;" gives "#ff0000"; rgb(r, g, b) becomes #rrggbb
			    String co = CommHelper.spanColor(conts[i+1].substring(len+7));
			    colors.add(co);
				// A span with a text colour gets a fixed light background of 238, 243, 250.
				bgcolors1.add(238);
			    bgcolors2.add(243);
			    bgcolors3.add(250);
			}
			else if(conts[i+1].indexOf("rgb(")>0)
			{
				colors.add("#000000");
				conts[i+1].indexOf("backgroud-color: rgb(");
				// A span with only rgb( gets black text and a background from those numbers:
				// "rgb(255, 255, 0)" splits into 255, 255 and 0.
				String co=conts[i+1].substring(conts[i+1].indexOf("rgb(")+4);
				String[] items=co.substring(0, co.indexOf(")")).split(",");
				bgcolors1.add(Integer.parseInt(items[0]));
				bgcolors2.add(Integer.parseInt(items[1].trim()));
				bgcolors3.add(Integer.parseInt(items[2].trim()));
			}
			else
			{
				// neither colour nor rgb (e.g. font-size only): black on white, so every span keeps one entry
				colors.add("#000000");
				bgcolors1.add(255);
				bgcolors2.add(255);
				bgcolors3.add(255);
			}
		}
	}

	@Override
	public void onClick(View v) {
		skipPage(ActXSLifeCommunicationReView.class, bundle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The comment page sets this after a successful post; clearing it here means comments
		// reload once per new comment.
		if (Const.isTalk == true) {
			talk.loadTalk();
			Const.isTalk = false;
		}
	}

	public void read(String id) {
		Map<String, String> map = new HashMap<String, String>();
		String urlt = "bbsworks";
		if (!bundle.getString("name").equals("我晒") && !bundle.getString("name").equals("作品交流")) {
			urlt = "bbsmachine";
		}
		// For bbsworks this gives p_bbsworks/p_bbsworks_readAntubbsworksById.
		String url = "http://203.0.113.1:1122/antu/" + "p_" + urlt + "/p_" + urlt + "_readAntu"
				+ urlt + "ById";
		map.put("id", id);
		aq.ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				// Only a null response is acted on, by showing a toast.
				if (jsonObject == null) {
					showToast("未连接服务", Toast.LENGTH_SHORT);
				}
			}
		});

	}

	/**
	 * Html.fromHtml calls this for tags it does not handle itself; only span is processed.
	 */
	public class MyHtmlTagHandler implements Html.TagHandler {

		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {
			if (tag.equalsIgnoreCase("span")) {
				processStrike(opening, output);
			}

		}

		// 为span标签中的文字设置前景色和背景色
		private void processStrike(boolean opening, Editable output) {
			// A zero-length StrikethroughSpan with SPAN_MARK_MARK marks where a span opens. On
			// close, the latest mark is found and removed, and the text from it up to here is
			// coloured.
			int len = output.length();
			Log.d("data", num + " " + colors.get(num));
			if (opening) {
				// 标记span开始的位置
				output.setSpan(new StrikethroughSpan(), len, len,
						Spannable.SPAN_MARK_MARK);
			} else {

				// 根据标记对象将间隔中的文字数据进行着色
				Object obj = getLast(output, StrikethroughSpan.class);
				int where = output.getSpanStart(obj);
				output.removeSpan(obj);
				// An empty span gets no colour, but num still advances so later spans keep their
				// matching entries.
				if (where != len) {
					output.setSpan(new ForegroundColorSpan(Color.parseColor(colors.get(num))),where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The background uses alpha 100 of 255, so the colour shows at about 40
					// percent strength.
					output.setSpan(new BackgroundColorSpan(Color.argb(100,
							bgcolors1.get(num),
							bgcolors2.get(num),
							bgcolors3.get(num))), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// num is a field that is never reset, so it carries on across pieces, just as
				// colors keeps growing across pieces.
				num++;
			}

		}

		// Get last marked position of a specific
		// tag kind (private class)
		private Object getLast(Editable text, Class kind) {
			// Scans from the end so the most recently opened mark is returned; returns null when
			// there is none.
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
}
