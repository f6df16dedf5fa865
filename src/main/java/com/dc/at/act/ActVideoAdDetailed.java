/*
 * Shows an ad detail page: a title from an intent extra, a horizontal strip of images from a
 * comma-separated list, and a body built from the HTML in "adCont". Once the strip is measured,
 * images load at its height. The body is then split into pieces: text pieces become coloured
 * TextViews, and "<img " pieces become ImageViews. processCont fills the colour lists before each
 * Html.fromHtml call, and MyHtmlTagHandler reads them in the same order through num.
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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.CommHelper;
import com.dc.xandroid.util.GetImgageUtil;
import com.dc.xandroid.util.ImagesLookUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

public class ActVideoAdDetailed extends TemplateModuleHeaderMainFooter {
	private GetImgageUtil getImage;
	/**
	 * colors and bgcolors1-3 are parallel lists: entry i holds the foreground hex and background
	 * red, green and blue for the i-th span across the whole body.
	 */
	private List<String> colors;
	private List<Integer> bgcolors1;
	private List<Integer> bgcolors2;
	private List<Integer> bgcolors3;
	/**
	 * num is the index of the next span to colour. It is never reset, so it stays aligned with the
	 * lists across every TextView.
	 */
	private int num = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_video_ad_detailed);
		title("广告");
		
		doSth();
	}
	
	@Override
	public void doSth() {
		colors = new ArrayList<String>();
		bgcolors1 = new ArrayList<Integer>();
		bgcolors2 = new ArrayList<Integer>();
		bgcolors3 = new ArrayList<Integer>();
		getImage = new GetImgageUtil(aq, this);
		aq.id(R.id.title).text(getIntent().getStringExtra("adTitle"));
		
		// The rest of the setup runs in measurementCallBack, which receives the measured size of
		// imgsLl.
		measurement(aq.id(R.id.imgsLl).getView());
	}
	
	@Override
	protected void measurementCallBack(View v, int widthPixels, int heightPixels) {
		String imgStrs = getIntent().getStringExtra("imgs");
		// An empty extra skips the strip; "a.jpg,b.jpg" gives two images sized to the measured
		// height.
		if (!"".equals(imgStrs)) {
			String[] imgs = imgStrs.split(",");
			if (imgs.length > 0) {
				aq.id(R.id.imgsHs).visible();
				ImagesLookUtil imgsLook = new ImagesLookUtil();
				imgsLook.loadImages(this, null, imgs, R.id.imgsLl, R.id.shootDeails, heightPixels);
			}
		}
		
		
		createLayout(getIntent().getStringExtra("adCont"),"http://203.0.113.10:1122/antu/assets/up/videoadv/");
	}
	
	
	private void createLayout(String content, String webUrl) {
		// The body is split into pieces; a piece containing "<img " becomes an image, and any
		// other piece becomes text.
		String[] aryCont = CommHelper.decodeHtml(CommHelper.parseImgUrl(content,webUrl));
		LinearLayout llCont= (LinearLayout)aq.id(R.id.contLayout).getView();
		LinearLayout.LayoutParams paramsTxt = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsImg.setMargins(0, 0, 0, 5);
		for (String cont : aryCont) {
			try {
				if (cont.indexOf("<img ") == -1) {
					TextView tv = new TextView(this);
					tv.setLayoutParams(paramsTxt);
					Log.d("data",cont);
					// processCont must run before fromHtml, because the tag handler reads the
					// lists while the HTML is parsed.
					processCont(cont);
					tv.setText(Html.fromHtml(cont,null,new MyHtmlTagHandler()),BufferType.SPANNABLE);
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
					iv.setScaleType(ScaleType.FIT_XY);
					iv.setLayoutParams(paramsImg);
				
					String imgUrl = CommHelper.transImgfile(webUrl, cont);
					System.out.println(imgUrl);
					imgUrl.substring(imgUrl.lastIndexOf("."),
							imgUrl.length());
												
					// Images are requested at the screen width minus 20 pixels.
					getImage.getImage(imgUrl, iv, getScreenWidth() - 20);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
		// Collects the text and background colour of each span, in order, for MyHtmlTagHandler
		public void processCont(String cont){
				// After the split, piece i+1 follows the i-th "<span"; for example "a<span
				// x>b</span><span y>c</span>" yields 3 pieces, which is 2 spans and 2 list
				// entries.
				String[] conts = cont.split("<span");
				for(int i = 0; i < conts.length - 1; i ++){
					if(conts[i + 1].indexOf("\"color:") > 0){
						int len = conts[i + 1].indexOf("\"color:");
						// up to ';' or '"', spaces trimmed: "color: #ff0000;" gives "#ff0000"; rgb(r, g, b) becomes #rrggbb
						String co = CommHelper.spanColor(conts[i + 1].substring(len + 7));
						colors.add(co);
						// Coloured text gets a fixed light blue-grey background of 238, 243, 250.
						bgcolors1.add(238);
						bgcolors2.add(243);
						bgcolors3.add(250);
					}else if(conts[i + 1].indexOf("rgb(") > 0){
						colors.add("#000000");
						conts[i + 1].indexOf("backgroud-color: rgb(");
						// The digits between "rgb(" and ")" are used, so "rgb(12, 34, 56)" gives
						// 12, 34 and 56.
						String co=conts[i + 1].substring(conts[i + 1].indexOf("rgb(") + 4);
						co = co.substring(0,co.indexOf(")"));
						String[] items = co.split(",");
						bgcolors1.add(Integer.parseInt(items[0]));
						bgcolors2.add(Integer.parseInt(items[1].trim()));
						bgcolors3.add(Integer.parseInt(items[2].trim()));
					}else {
						// neither (e.g. font-size only): black on white, one entry per span
						colors.add("#000000");
						bgcolors1.add(255);
						bgcolors2.add(255);
						bgcolors3.add(255);
					}
				}
		}
		
		
		public class MyHtmlTagHandler implements Html.TagHandler{
			
			
			@Override
			public void handleTag(boolean opening,String tag,Editable output,XMLReader xmlReader){
				// Only span tags are processed; any other tag passed here is ignored.
				if(tag.equalsIgnoreCase("span"))processStrike(opening,output);
			}
			
			private void processStrike(boolean opening,Editable output){
				int len = output.length();
				// Each span this handler sees needs an entry at num, or get throws.
				Log.d("data",num+" "+colors.get(num));
				if(opening){
					// The opening tag leaves a zero-length mark span at the current end to record
					// where the span starts.
					output.setSpan(new StrikethroughSpan(),len,len,Spannable.SPAN_MARK_MARK);
				}else{
					
					// The closing tag finds the latest mark, takes its start position as where,
					// and removes it.
					Object obj = getLast(output,StrikethroughSpan.class);
					int where = output.getSpanStart(obj);
					output.removeSpan(obj);
				     
					// An empty span gets no colour but still uses up one list index.
					if(where != len){
						output.setSpan(new ForegroundColorSpan(Color.parseColor(colors.get(num))),where,len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Alpha 100 of 255 makes the background a light tint behind the text.
						output.setSpan(new BackgroundColorSpan(Color.argb(100, bgcolors1.get(num), bgcolors2.get(num), bgcolors3.get(num))),where,len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					}
					num++;
				}
			}
			
			/**
			 * getLast scans from the end and returns the last span whose flags are exactly
			 * SPAN_MARK_MARK, or null if there is none.
			 */
			private Object getLast(Editable text, Class kind){
				Object[] objs = text.getSpans(0,text.length(),kind);
				if(objs.length == 0){
					return null;
				}else {
					for(int i = objs.length; i > 0; i--){
						if(text.getSpanFlags(objs[i-1]) == Spannable.SPAN_MARK_MARK){
							return objs[i-1];
						}
					}
					return null;
				}
			}
		}
}
