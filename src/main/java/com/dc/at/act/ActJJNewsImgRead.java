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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.dc.xandroid.util.YMShareUtil;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.XMLReader;

/**
 * @desc:图文快报
 */
public class ActJJNewsImgRead extends TemplateModuleHeaderMainFooter{
	private Bundle extras;
	private GetImgageUtil  getImage;
	private TalkUtil talk;
	/**
	 * processCont appends one entry to each color list per span, in document order; the tag
	 * handler reads entry num when that span closes.
	 */
	private List<String> colors;
	private List<Integer>  bgcolors1;
	private List<Integer>  bgcolors2;
	private List<Integer>  bgcolors3;
	/**
	 * Counts closed span tags across every TextView that createLayout builds and is never reset,
	 * so the n-th span closed on the page reads the n-th color entry.
	 */
	private int num=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loadMainUI(R.layout.at_act_news_read);
		aq.id(R.id.title_center).text("图文快报");
		doSth();
	}

	@Override
	public void doSth() {
		extras = this.getIntent().getExtras();
		share();
		aq.id(R.id.rightLl).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				YMShareUtil share = new YMShareUtil(ActJJNewsImgRead.this);
				share.title = extras.getString("title");
				// Only paragraph tags are stripped for the share text; any other markup in cont is
				// kept.
				String cont = extras.getString("cont").replace("<p>", "").replace("</p>", "");
				share.cont = cont;
				share.urlImage = new UMImage(ActJJNewsImgRead.this, extras.getString("img"));
				share.url = "http://203.0.113.10:1122/antu/share/share_cont.jsp?id=" + extras.getString("id") + "&types=news";
				share.showShare();
			}
		});
		// The lists must exist before createLayout runs, because processCont appends to them.
		colors=new ArrayList<String>();
		bgcolors1= new ArrayList<Integer>();
		bgcolors2= new ArrayList<Integer>();
		bgcolors3= new ArrayList<Integer>();
		getImage = new GetImgageUtil(aq, this);
		aq.id(R.id.title).text(extras.getString("title"));
		aq.id(R.id.pubdate).text(extras.getString("pubdate"));
		createLayout(extras.getString("cont"), "http://203.0.113.10:1122/antu/assets/up/news/");
		String url = "http://203.0.113.10:1122/antu/p_news/p_news_readAntunewsById";
		Map<String,String> params = new HashMap<String, String>();
		params.put("id", extras.getString("id"));
		aq.ajax(url, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object, AjaxStatus status) {
			}
		});
		
		
		aq.id(R.id.btn).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//创建评论
				extras.putString("url", "newscomment");
				skipPage(ActCyhPartyReView.class, extras);
			}
		});
		talk = new TalkUtil(this, "newscomment", R.id.reviewLayout, extras.getString("id"));
		talk.loadTalk();
	}
	/**
	 * Splits the article HTML into pieces, in order, and appends one view per piece to contLayout.
	 * A piece containing "<img " becomes a centered image, and any other piece becomes a styled
	 * TextView with clickable links. An exception in one piece is printed and that piece is
	 * skipped, so the rest still render.
	 */
	private void createLayout(String content,String imgpath){
		String[] aryCont = CommHelper.decodeHtml(CommHelper.parseImgUrl(content, imgpath));
		LinearLayout llCont = (LinearLayout) aq.id(R.id.contLayout).getView();
		LayoutParams paramsTxt = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams paramsImg = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		paramsImg.setMargins(0, 0, 0, 5);
		for(String cont : aryCont){
			try {
				if(cont.indexOf("<img ") == -1){
					TextView tv = new TextView(this);
					tv.setLayoutParams(paramsTxt);
				    Log.d("data", cont);
					// Must run before Html.fromHtml, because the tag handler reads the colors
					// queued here while it parses this same piece.
					processCont(cont);
					tv.setText(Html.fromHtml(cont,null,new MyHtmlTagHandler()),BufferType.SPANNABLE);
					tv.setMovementMethod(LinkMovementMethod.getInstance()); 
					tv.setTextColor(Color.BLACK);
					tv.setTextSize(16);
					// Adds 5 px between lines, with a multiplier of 1.
					tv.setLineSpacing(5, 1);
					llCont.addView(tv);
				} else {
					LinearLayout llIv = new LinearLayout(this);
					llIv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			    	 	
					ImageView iv = new ImageView(this);
					iv.setAdjustViewBounds(true);
					llIv.addView(iv);
					llCont.addView(llIv);
					iv.setScaleType(ScaleType.FIT_XY);
					iv.setLayoutParams(paramsImg);
					String imgUrl = CommHelper.transImgfile(imgpath, cont);
					System.out.println(imgUrl);
					String type = imgUrl.substring(imgUrl.lastIndexOf("."), imgUrl.length());
					// Images are requested at the screen width less 20, so a width of 1080 gives
					// 1060.
					getImage.getImage(imgUrl, iv, getScreenWidth()-20);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Turns span tags into foreground and background color spans, relying on processCont having
	 * queued one color entry per span.
	 */
	public class MyHtmlTagHandler implements TagHandler{  
		  
        @SuppressWarnings("unused")  
        @Override  
        public void handleTag(boolean opening, String tag, Editable output,  
            XMLReader xmlReader) {  

            if(tag.equalsIgnoreCase("span")) {  
                processStrike(opening, output);  
            }  
        }  
        
  
        /** 
         * Processes span tags. Marks an opening tag with a temporary {@link StrikethroughSpan}
         * and, on the closing tag, applies the collected foreground and background colors.
         *  
         * @param opening 
         *            <code>true</code> if the tag is an opening tag, <code>false</code> otherwise. 
         * @param output 
         *            Editable to apply the colors to. 
         */  
        private void processStrike(boolean opening, Editable output) {  

            // Get the current length of the string  
            int len = output.length();  
	        // colors.get(num) is evaluated on opening tags as well, so an entry for num must
	        // already exist before any span opens.
	        Log.d("data", num+" "+colors.get(num));
            if (opening) {  
                // opening tag, mark location with temporary span  
            	output.setSpan(new StrikethroughSpan(), len, len, Spannable.SPAN_MARK_MARK);  
            } else {  
                // Closing tag, get span previously set, remove it, and apply color spans  
                Object obj = this.getLast(output, StrikethroughSpan.class);  
  
                int where = output.getSpanStart(obj);  
  
                output.removeSpan(obj);  
  
                // An empty span gets no color, but num still advances below so later spans stay
                // aligned with their queued colors.
                if (where != len) { 
                	output.setSpan(new ForegroundColorSpan(Color.parseColor(colors.get(num))), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                	// Alpha is fixed at 100 of 255, so the queued RGB shows at about 39% opacity.
                	output.setSpan(new BackgroundColorSpan(Color.argb(100, bgcolors1.get(num), bgcolors2.get(num),bgcolors3.get(num))), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }  
                num++;
            }  
        }  
  
        /** 
         * Get the last marked span of the given type. 
         *  
         * @param text 
         *            Spannable to search for span. 
         * @param kind 
         *            Class of span to get. 
         * @return The last span of the given type, or <code>null</code> if no span is found. 
         */  
        @SuppressWarnings("unchecked")  
        private Object getLast(Editable text, Class kind) {  
            Object[] objs = text.getSpans(0, text.length(), kind);  
  
            if (objs.length == 0) {  
                // No objects found, return null  
                return null;  
            } else {  
                // Only spans still flagged SPAN_MARK_MARK count, which are opening markers not yet
                // removed; null is returned when none remain.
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
	 * Queues one foreground and one background color for every "<span" in cont. A span whose text
	 * contains "color: gets the value after it (up to ';' or '"', spaces trimmed, an rgb(r, g, b)
	 * value written as #rrggbb) plus a fixed background of 238,243,250. Any other span gets black
	 * text on the first rgb(...) found after it, with or without spaces after its commas, or on
	 * white when there is none.
	 */
	public void processCont(String cont){
		String[] conts=cont.split("<span");
		// Piece 0 is the text before the first span, so span data starts at index 1.
		for(int i=0; i<conts.length-1; i++){
			if(conts[i+1].indexOf("\"color:")>0){
				int len=conts[i+1].indexOf("\"color:");
				// len+7 skips the seven characters of "color: and takes the rest up to ';' or '"',
				// so "color: #ff0000; gives #ff0000.
				String co = CommHelper.spanColor(conts[i+1].substring(len+7));
				colors.add(co);
				bgcolors1.add(238);
				bgcolors2.add(243);
				bgcolors3.add(250);
			}else if(conts[i+1].indexOf("rgb(")>0){
				colors.add("#000000");
				int bg=conts[i+1].indexOf("backgroud-color: rgb(");
				String co=conts[i+1].substring(conts[i+1].indexOf("rgb(")+4);
				co=co.substring(0,co.indexOf(")"));
				String[] items=co.split(",");
				bgcolors1.add(Integer.parseInt(items[0]));
				// The second and third items are trimmed, so rgb(1, 2, 3) and rgb(1,2,3) yield 1, 2
				// and 3.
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
	
	@Override
    protected void onResume() {
		super.onResume();
		// Comments are reloaded only when the static flag is set, and the flag is cleared so later
		// resumes skip the reload.
		if(Const.isTalk){
			talk.loadTalk();
			Const.isTalk = false;
		}
	}
}
