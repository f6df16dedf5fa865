/*
 * Shows one route guide as a column of text and image views, with a comment list wired the same
 * way as the introduction page. doSth starts the comment list and requests the guide by id.
 * createLayout splits the returned HTML into fragments, adding a centred ImageView for each image
 * fragment and a TextView for the rest. For text, processCont first records each span's colours
 * into parallel lists; Html.fromHtml then hands every span open and close to MyHtmlTagHandler,
 * which applies those colours in order using the counter num. The lists and num grow across all
 * fragments and are never reset, so the n-th closing span on the page uses the n-th recorded
 * entry.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.dc.xandroid.util.TalkUtil;
import com.dc.xandroid.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/** 线路攻略(玩法拾遗的内容) ==>阅读页 */
public class ActZJPlayLineRead
	extends TemplateModuleHeaderMainFooter
{
	private Bundle bundle;
	private GetImgageUtil getImage;
	private TalkUtil talk;
	/**
	 * colors holds one text colour per span; the three bgcolors lists hold the red, green and blue
	 * of its background at the same index.
	 */
	private List<String> colors;
	private List<Integer> bgcolors1, bgcolors2, bgcolors3;
	/**
	 * Index of the entry that the next closing span uses.
	 */
	private int num = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_playline_read);
		bundle = getIntent().getExtras();
		aq.id(R.id.title_center).text(bundle.getString("title"));
		colors = new ArrayList<String>();
		bgcolors1 = new ArrayList<Integer>();
		bgcolors2 = new ArrayList<Integer>();
		bgcolors3 = new ArrayList<Integer>();
		share();
		doSth();
	}

	@Override
	public void doSth()
	{
		// Comment list for this guide, using the "bbslinecomment" kind that the comment button
		// also passes on.
		talk = new TalkUtil(this, "bbslinecomment", R.id.contLl, bundle.getString("id"));
		talk.loadTalk();
		aq.id(R.id.go).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				bundle.putString("url", "bbslinecomment");
				skipPage(ActCyhPartyReView.class, bundle);
			}
		});
		getImage = new GetImgageUtil(aq, this);
		bundle = getIntent().getExtras();
		String id = bundle.getString("id");

		String url = "http://203.0.113.1:1122/antu/p_bbsline/p_bbsline_readAntubbslineById";
		loadData(url, id);

	}

	private void loadData(String url, String id)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, JSONObject.class,
			new AjaxCallback<JSONObject>()
			{
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status)
				{

					if (json == null)
					{
						showToast("加载内容失败", Toast.LENGTH_SHORT);
					}
					else
					{
						try
						{
							Log.i("tag", json.toString());
							// A missing "cont" key throws JSONException, which is caught and
							// leaves the content area empty.
							String content = json.getString("cont");
							String imgpath = "http://203.0.113.1:1122/antu/assets/up/bbsline/";
							createLayout(content, imgpath);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}

			});
	}

	private void createLayout(String content, String imgpath)
	{

		// The content goes through parseImgUrl and then decodeHtml, giving fragments that either
		// contain an img tag or are plain HTML text.
		String[] aryCont = CommHelper.decodeHtml(CommHelper.parseImgUrl(content, this));
		LinearLayout llCont = (LinearLayout) aq.id(R.id.llPlayCont).getView();
		LinearLayout.LayoutParams paramsTxt = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT);
		// Image views get a 5-pixel bottom margin; text views share paramsTxt, which has none.
		paramsImg.setMargins(0, 0, 0, 5);
		for (String cont : aryCont)
		{

			try
			{
				if (cont.indexOf("<img ") == -1)
				{
					TextView tv = new TextView(this);
					tv.setLayoutParams(paramsTxt);
					Log.d("data", cont);
					// Must run before fromHtml on the same fragment, so the colour entries exist
					// when the tag handler reaches these spans.
					processCont(cont);
					tv.setText(Html.fromHtml(cont, null, new MyHtmlTagHandler()), TextView.BufferType.SPANNABLE);
					// LinkMovementMethod makes links in the HTML respond to taps.
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					tv.setTextColor(Color.BLACK);
					tv.setTextSize(18);
					tv.setLineSpacing(5, 1);
					llCont.addView(tv);
				}
				else
				{
					LinearLayout llIv = new LinearLayout(this);
					llIv.setGravity(Gravity.CENTER);
					ImageView iv = new ImageView(this);
					iv.setAdjustViewBounds(true);
					llIv.addView(iv);
					llCont.addView(llIv);
					iv.setScaleType(ScaleType.FIT_XY);
					iv.setLayoutParams(paramsImg);
					String imgUrl = CommHelper.transImgfile(imgpath, cont);
					String seq = imgUrl.substring(imgUrl.lastIndexOf("."), imgUrl.length());
					// Images are requested at the screen width minus 20.
					getImage.getImage(imgUrl, iv, getScreenWidth() - 20);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	public void processCont(String cont)
	{
		// Splitting on "<span" gives one more piece than there are spans, and piece i+1 begins
		// with the attributes of span i. For example, "a<span style=\"color:red\">b</span>" gives
		// "a" and " style=\"color:red\">b</span>", so one entry is added.
		String[] conts = cont.split("<span");
		for (int i = 0; i < conts.length - 1; i++)
		{
			// 解析span标签并获得颜色值
			int len;
			String co;
			// A span with a text colour takes this branch even if it also has an rgb background.
			if (conts[i + 1].indexOf("\"color:") > 0)
			{
				// Adding 7 skips the seven characters of the quoted "color: prefix, so the value
				// starts right after it.
				len = conts[i + 1].indexOf("\"color:");
				// 取到';'或'"'为止并去掉空格："color: #ff0000;" 得 "#ff0000"，rgb(r, g, b) 转为 #rrggbb
				co = CommHelper.spanColor(conts[i + 1].substring(len + 7));
				colors.add(co);
				// Text-coloured spans get a fixed pale background of 238, 243, 250.
				bgcolors1.add(238);
				bgcolors2.add(243);
				bgcolors3.add(250);
			}
			else if (conts[i + 1].indexOf("rgb(") > 0)
			{
				colors.add("#000000");
				len = conts[i + 1].indexOf("backgroud-color: rgb(");
				co = conts[i + 1].substring(conts[i + 1].indexOf("rgb(") + 4);
				// For "rgb(255, 200, 0)" the text between the brackets splits into "255", " 200"
				// and " 0", giving 255, 200 and 0.
				String[] items = co.substring(0, co.indexOf(")")).split(",");
				bgcolors1.add(Integer.parseInt(items[0]));
				bgcolors2.add(Integer.parseInt(items[1].trim()));
				bgcolors3.add(Integer.parseInt(items[2].trim()));
			}
			else
			{
				// 既无颜色也无背景（如只有字号）：白底黑字，每个span仍各占一项
				colors.add("#000000");
				bgcolors1.add(255);
				bgcolors2.add(255);
				bgcolors3.add(255);
			}
		}
	}

	/**
	 * Html.fromHtml calls handleTag for the tags it passes on; only span is acted upon, with the
	 * tag name compared ignoring case.
	 */
	public class MyHtmlTagHandler
		implements Html.TagHandler
	{

		@Override
		public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader)
		{
			if (tag.equalsIgnoreCase("span"))
			{

				processStrike(opening, output);
			}

		}

		private void processStrike(boolean opening, Editable output)
		{
			int len = output.length();
			Log.d("data", num + " " + colors.get(num));

			// span开始时放置标记，结束时为其中文字加上前景色与背景色
			if (opening)
			{
				// A zero-length mark at the current end of the output records where the span's
				// text starts; text appended later lands after it.
				output.setSpan(new StrikethroughSpan(), len, len, Spannable.SPAN_MARK_MARK);
			}
			else
			{
				// With nested spans, the most recent unmatched marker is the innermost open one.
				Object obj = getLast(output, StrikethroughSpan.class);
				int where = output.getSpanStart(obj);
				output.removeSpan(obj);
				// An empty span gets no colour spans, but num still advances so later spans stay
				// matched to their entries.
				if (where != len)
				{
					output.setSpan(new ForegroundColorSpan(Color.parseColor(colors.get(num))), where, len,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Alpha 100 out of 255 makes the background translucent behind the text.
					output.setSpan(new BackgroundColorSpan(Color.argb(100, bgcolors1.get(num), bgcolors2.get(num),
						bgcolors3.get(num))), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				num += 1;
			}
		}

		/**
		 * Scans backwards through the spans of the given kind and returns the first one flagged
		 * SPAN_MARK_MARK, or null when there is none.
		 */
		private Object getLast(Editable text, Class kind)
		{
			Object obj = null;
			Object[] objs = text.getSpans(0, text.length(), kind);

			if (objs.length == 0)
			{
				return null;
			}

			for (int i = objs.length; i > 0; i--)
			{
				if (text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK)
				{
					obj = objs[i - 1];
					return obj;
				}
			}
			return obj;
		}

	}

	// 复写onResume方法
	@Override
	protected void onResume()
	{
		super.onResume();
		// The shared flag triggers one comment reload and is then cleared, as on the introduction
		// page.
		if (Const.isTalk)
		{
			talk.loadTalk();
			Const.isTalk = false;
		}
	}
}
