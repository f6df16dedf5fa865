/*
 * Shows one article whose title and HTML body arrive as intent extras, laying the body out as a
 * sequence of text views and asynchronously loaded images. CommHelper splits the body into
 * segments; a segment containing "<img " becomes an image, and any other becomes a styled
 * TextView. For each text segment, processCont first appends one colour entry per span to four
 * parallel lists. Html.fromHtml then runs MyHtmlTagHandler, which applies entry num at each
 * closing span and advances num. Because num carries over between segments, the entries from all
 * segments are consumed in the order they were added.
 */
package com.dc.at.act;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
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

public class ActJJGuideRead extends TemplateModuleHeaderMainFooter {
	private GetImgageUtil getImage;               //图片异步加载
	/**
	 * Text colour strings for Color.parseColor, one per span, at the same index as the three
	 * background lists.
	 */
	private List<String> colors;
	/**
	 * Background red in this list, green in bgcolors2 and blue in bgcolors3, each 0 to 255 and
	 * passed to Color.argb.
	 */
	private List<Integer> bgcolors1;
	private List<Integer> bgcolors2;
	private List<Integer> bgcolors3;
	/**
	 * Index of the next colour entry to apply; every text segment shares it, and it is not reset
	 * between them.
	 */
	private int num=0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_guide_read);
		aq.id(R.id.title_center).text("违法处理");
		
		doSth();
	}
	
	@Override
	public void doSth() {
		colors = new ArrayList<String>();
		
		bgcolors1 = new ArrayList<Integer>();
		bgcolors2 = new ArrayList<Integer>();
		bgcolors3 = new ArrayList<Integer>();

		getImage = new GetImgageUtil(aq, this);
		
		// Requires extras holding title and cont, as ActJJGuide's row listener supplies; without
		// extras, getExtras() returns null and this line throws.
		String title = getIntent().getExtras().getString("title");
		String cont = getIntent().getExtras().getString("cont");
		
		aq.id(R.id.title).text(title);

		// The whole body is also shown here as plain Html.fromHtml output, without the span
		// colours.
		aq.id(R.id.cont).text(Html.fromHtml(cont));
		
		String baseUrl = "http://203.0.113.10:1122/antu/assets/up/laws/";
		
		createLayout(cont,baseUrl);
		
	}
	
	//动态生成排版，网络取图片，Txt超链接
	private void createLayout(String content,String imgpath) {
		// 动态排版，将内容解析成图片路径和文字内容
		String[] aryCont = CommHelper.decodeHtml(CommHelper.parseImgUrl(content,imgpath));
		// Segments are added to this container in order.
		LinearLayout llCont = (LinearLayout) aq.id(R.id.contLayout).getView();
		LinearLayout.LayoutParams paramsTxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each parameter object is shared by every view of its kind; only images get the 5-pixel
		// bottom margin.
		paramsImg.setMargins(0, 0, 0, 5);
		
		for (String cont : aryCont) {
			
			try {
				if (cont.indexOf("<img ") == -1) {
					// TextView
					TextView tv = new TextView(this);
					tv.setLayoutParams(paramsTxt);
					Log.d("data",cont);
					
					// Must come before fromHtml, since the tag handler reads the entries this call
					// adds.
					processCont(cont);
					
					Spanned sp = Html.fromHtml(cont, null, new MyHtmlTagHandler());// 替换文章中html标签
					tv.setText(sp, TextView.BufferType.SPANNABLE);
					
					// Makes links in the text respond to taps.
					tv.setMovementMethod(LinkMovementMethod.getInstance());// 允许链接文本能够点击跳转
					
					tv.setTextColor(Color.BLACK);
					tv.setTextSize(18);
					tv.setLineSpacing(5f, 1f);
					llCont.addView(tv);
				} else {
					// ImageView
					LinearLayout llIv = new LinearLayout(this);
					// Each image sits in its own centred row, scaled to fit the requested width.
					llIv.setGravity(Gravity.CENTER);
					ImageView iv = new ImageView(this);
					iv.setAdjustViewBounds(true);
					
					llIv.addView(iv);
					llCont.addView(llIv);
					// ImageView设置填充类型
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setLayoutParams(paramsImg);
					String imgUrl = cont;
					// Combines the base path with the segment to form the image URL.
					imgUrl = CommHelper.transImgfile(imgpath, imgUrl);
					
					System.out.println(imgUrl);
					
					imgUrl.substring(imgUrl.lastIndexOf("."), imgUrl.length());
					// 异步加载图片
					getImage.getImage(imgUrl, iv, getScreenWidth()-20);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	public void processCont(String cont){
		// The loop reads each piece that follows a "<span" and adds one entry for it to all four
		// lists.
		String conts[] = cont.split("<span");
		for(int i=0;i<conts.length-1;i++){
			
			// The colour runs from after '"color:' up to ';' or '"', spaces trimmed. For example,
			// '"color: #ff0000;' gives "#ff0000", and rgb(255, 0, 0) gives "#ff0000".
			if(conts[i+1].indexOf("\"color:")>0)
			{
				int len = conts[i+1].indexOf("\"color:");
				String co = CommHelper.spanColor(conts[i+1].substring(len+7));
				colors.add(co);
				
				// Fixed background components, paired with the text colour taken from the style.
				bgcolors1.add(238);
				bgcolors2.add(243);
				bgcolors3.add(250);
			}
			else if(conts[i+1].indexOf("rgb(")>0)
			{
				// Black text, with the background read from the first "rgb(". For example,
				// "rgb(255, 0, 0)" splits into "255", " 0", " 0", and trim() drops each
				// leading space.
				colors.add("#000000");
				int len = conts[i+1].indexOf("backgroud-color: rgb(");
				String co = conts[i+1].substring(conts[i+1].indexOf("rgb(")+4);
				co = co.substring(0,co.indexOf(")"));
				String cos[] = co.split(",");
				bgcolors1.add(Integer.parseInt(cos[0]));
				bgcolors2.add(Integer.parseInt(cos[1].trim()));
				bgcolors3.add(Integer.parseInt(cos[2].trim()));
			}
			else
			{
				// A span with neither (e.g. font-size only): black on white, so the paragraph
				// still shows.
				colors.add("#000000");
				bgcolors1.add(255);
				bgcolors2.add(255);
				bgcolors3.add(255);
			}
			
			
		}
	}
	

	
    public class MyHtmlTagHandler implements Html.TagHandler
    {
	
		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {
			if(tag.equalsIgnoreCase("span"))
			{
				 // Both opening and closing span tags arrive here; the handler ignores every other
				 // tag.
				 processStrike(opening,output);
			}	
		}
		
		/**
		 * Marks where a span starts and, at its end, colours the text in between. For example, if
		 * the opening tag arrives at length 10 and the closing tag at 13, characters 10 to 13 get
		 * colors[num], plus a background from the three lists at num with alpha 100.
		 */
		private void processStrike(boolean opening, Editable output) {
			int len = output.length();
			Log.d("data", num+" "+colors.get(num));
			if (opening) {
				output.setSpan(new StrikethroughSpan(), len, len, Spannable.SPAN_MARK_MARK);
			} else {
				
				
				
				// Takes the newest open marker, so nested spans close innermost first.
				Object obj = getLast(output, StrikethroughSpan.class);
				int where = output.getSpanStart(obj);
				
				output.removeSpan(obj);

				// An empty span gets no colour, but num still advances, so later spans keep their
				// own entries.
				if (where != len) {
					output.setSpan(new ForegroundColorSpan(Color.parseColor(colors.get(num))),where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					output.setSpan(new BackgroundColorSpan(Color.argb(100,bgcolors1.get(num), bgcolors2.get(num), bgcolors3.get(num))), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				num++;

			}
		}
		
		/**
		 * Returns the last span of the given kind that is still flagged SPAN_MARK_MARK, or null
		 * when there is none.
		 */
		private Object getLast(Editable text, Class kind) {
			Object obj = null;
			/**
			* 获取Editable的特定区间内的Span数组
			*text - Editable的实例
			* start |- 0 获取的开始位置
			*end |- text.length()获取的结束位置
			*kind |- StrikethroughSpan.class 获取的Span类型，这里是删除线
			**/
			Object[] spans = text.getSpans(0, text.length(), kind);

			//数组不为空则说明含有StrikethroughSpan
			if (spans.length != 0) {
			//循环遍历找最后一个StrikethroughSpan
				for (int i = spans.length; i > 0; i--) {
				//当起点等于终点时，跳出循环，取上一个StrikethroughSpan  
				if (text.getSpanFlags(spans[i - 1]) == Spannable.SPAN_MARK_MARK) {
					obj = spans[i - 1];
					break;
				}
			}
		}
		return obj;
		}
	}
}
