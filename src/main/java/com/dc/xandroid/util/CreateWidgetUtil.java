/*
 * Builds a form screen at runtime from a text asset with one JSON object per line. loadModules
 * parses each line into a Widget and sorts the list. gropView stacks one horizontal row per row
 * number. getViewWithType picks a view builder by the widget's type code. The class keeps static
 * state: the activity passed to createWidget is the view context for every builder, maxRow holds
 * the highest row read, and comp maps each widget id to its built view so callers can look up
 * inputs later. createWidget must run first, because it sets the activity the other methods read.
 */
package com.dc.xandroid.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dc.xandroid.act.template.Widget;
import com.dc.xandroid.act.template.WidgetComparator;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateWidgetUtil {
	private static Activity activity = null;
	private static int maxRow = 0;
	
	/**
	 * Filled by gropView. A repeated widget id replaces the earlier view, and entries stay here
	 * across createWidget calls because the map is static.
	 */
	public static Map<String,View> comp = new HashMap<String,View>();
	
	public static void createWidget(Activity act,int linearId,String src){
		CreateWidgetUtil.activity = act;	
		LinearLayout ly = (LinearLayout)act.findViewById(linearId);
		// Order matters here: loadModules sets maxRow while reading, and gropView reads it to know
		// how many rows to build.
		ly.addView(gropView(loadModules(src)));
	}
	
	/**
	 * 根据Widget表重新定义排布
	 * @param conts	Widget表模块集合
	 */
	private static View gropView( List<Widget> conts){
		LinearLayout outly = new LinearLayout(activity);
		outly.setOrientation(LinearLayout.VERTICAL);
		outly.setLayoutParams(new ViewGroup.LayoutParams
						(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Rows run from 1 to maxRow, so a row number with no widgets still adds an empty
		// horizontal layout. For each row the whole list is scanned, and matching widgets are
		// added in sorted list order.
		for(int i=1;i<= maxRow;i++){
			LinearLayout inly = new LinearLayout(activity);
			inly.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: 5 left, 10 top, 5 right, 5 bottom.
			llp.setMargins(5, 10, 5, 5);
			inly.setLayoutParams(llp);
			for (int j = 0; j < conts.size(); j++) {
				Widget wg = conts.get(j);
				if(wg.getRow() == i){
					View v = getViewWithType(wg);	//根据widget的type创建对应的组件	
					comp.put(wg.getId(), v);
					inly.addView(v);
				}
			}
			outly.addView(inly);
		}
		
		return outly;
	}
	
	/**从assets加载模块缓存
	 * @return  List<Widget>
	 */
	@SuppressWarnings("resource")
	private static List<Widget> loadModules(String src){
		List<Widget> list = null;
		try {
			InputStream is  = activity.getAssets().open(src);
			// Reads the asset as GBK text. Each line must be a complete JSON object; any parse or
			// number error drops to the catch, and the whole method returns null.
			BufferedReader br = new BufferedReader(new InputStreamReader(is,"GBK"));
			String cont ="";
			list = new ArrayList<Widget>();
			while((cont = br.readLine() ) != null){
				JSONObject jsonObj = new JSONObject(cont);
				String id = JSONUtil.getAttrFromJson(jsonObj, "id");
				String text = JSONUtil.getAttrFromJson(jsonObj, "text");
				
				// Black is used when textcolor is missing or JSON null.
				String textColor = "#000000";
				if(!jsonObj.isNull("textcolor")){	//判断字段不是空
					textColor = JSONUtil.getAttrFromJson(jsonObj, "textcolor");
				}
				String bg = JSONUtil.getAttrFromJson(jsonObj, "bg");
				// row, seq, weight and type are required numeric fields, while height, textcolor
				// and funcs are optional.
				int row = Integer.parseInt(JSONUtil.getAttrFromJson(jsonObj, "row"));
				if(row > maxRow){
					maxRow = row;
				}
				int seq = Integer.parseInt(JSONUtil.getAttrFromJson(jsonObj, "seq"));
				
				// A height of 0 means unset, and getNullView then fills the row height.
				int height = 0;
				if(!jsonObj.isNull("height")){//判断字段不是空
					height = Integer.parseInt(JSONUtil.getAttrFromJson(jsonObj, "height"));
				}
				int weight = Integer.parseInt(JSONUtil.getAttrFromJson(jsonObj, "weight"));
				int type = Integer.parseInt(JSONUtil.getAttrFromJson(jsonObj, "type"));
				
				JSONArray funcs = null;
				if(!jsonObj.isNull("funcs")){//判断字段不是空
					funcs = JSONUtil.getJAryFrom(jsonObj, "funcs");
				}
				Widget m = new Widget(id, text, textColor,bg, row, seq,
						type, height, weight, funcs);
				list.add(m);
			}
			Collections.sort(list, new WidgetComparator());  //排序
			return list;
		} catch (Exception e) {
			Log.e("loadModules error", e.getMessage());
			return null;
		}
	}
	
	/**根据模块的type分别创建不同的View
	 * @param Widget对象
	 * @return View ,为LinearLayout,RadioGroup等
	 */
	private static View getViewWithType(Widget widget){
		View v = new View(activity);
		// Type codes are 0 spacer, 1 label, 2 text input, 3 image, 4 radio group and 5 check
		// boxes. Any other code returns the plain View made above, which has no layout params of
		// its own.
		switch(widget.getType()){
		case 0:
			v = getNullView(widget);
			break;	
		case 1:
			v = getTextView(widget);
			break;	
		case 2:
			v = getEditText(widget);
			break;
		case 3:
			v = getImageView(widget);
			break;
		case 4:
			v = getRadioGroup(widget);
			break;
		case 5:
			v = getCheckBox(widget);
			break;
		default:
			break;
		}
		return v;
	}
		
	
	/**创建空白区
	 * @param Widget
	 * @return LinearLayout
	 */
	private static View getNullView(Widget widget){
		LinearLayout ly = new LinearLayout(activity);
		// Width 0 with a weight lets the row share space by weight: weights 1 and 3 in one row
		// give the spacer a quarter of the width and the other view three quarters. A nonzero
		// height is used as pixels.
		if(widget.getHeight()==0){
			ly.setLayoutParams(new LinearLayout.LayoutParams
					( 0,LinearLayout.LayoutParams.MATCH_PARENT,
							widget.getWeight()) ); 
		}else{
			ly.setLayoutParams(new LinearLayout.LayoutParams
					( 0,widget.getHeight(),
						widget.getWeight()) ); 
		}
		return ly;
	}
	/**创建TextView
	 * @param Widget
	 * @return TextView
	 */
	private static TextView getTextView(Widget widget) {
		TextView tv = new TextView(activity);
		tv.setLayoutParams(new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.MATCH_PARENT,widget.getWeight()));
		tv.setText(widget.getText());
		// Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException on
		// other text.
		tv.setTextColor(Color.parseColor(widget.getTextColor()));
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);

		return tv;
	}

	/**创建EditeText
	 * @param Widget
	 * @return EditeText
	 */
	private static EditText getEditText(Widget widget) {
		EditText et = new EditText(activity);
		// Fixed 40-pixel height, unlike the label, which fills the row height.
		et.setLayoutParams(new LinearLayout.LayoutParams
						(0,40,
							widget.getWeight()));
		et.setGravity(Gravity.CENTER_VERTICAL);
		Resources resources = activity.getResources();
		// The bg field is a drawable resource name, not a color. If no drawable has that name,
		// getIdentifier returns 0 and getDrawable throws.
		int btnDrawableId = resources.getIdentifier(widget.getBgcolor(), 
									"drawable", activity.getPackageName());
		Drawable  btnDrawable = resources.getDrawable(btnDrawableId); 
		et.setBackgroundDrawable(btnDrawable);
		// The widget text is shown as a hint, so the field starts empty.
		et.setHint(widget.getText());
		et.setTextColor(Color.parseColor(widget.getTextColor()));
		et.setPadding(10, 5, 10, 0);
		et.setTextSize(15);
		return et;
	}
	
	/**
	 * 创建图片控件
	 * @param widget
	 * @return ImageView
	 */
	private static ImageView getImageView(Widget widget){
		ImageView iv = new ImageView(activity);
		iv.setLayoutParams(new LinearLayout.LayoutParams
						(0,LinearLayout.LayoutParams.WRAP_CONTENT,
							widget.getWeight()));
		Resources resources = activity.getResources();
		int btnDrawableId = resources.getIdentifier(widget.getBgcolor(), 
									"drawable", activity.getPackageName());
		Drawable  btnDrawable = resources.getDrawable(btnDrawableId); 
		iv.setImageDrawable(btnDrawable);
		
		return iv;
	}
	
	/**创建单选按钮
	 * @param Widget
	 * @return RadioGroup
	 */
	private static RadioGroup getRadioGroup(Widget widget) {
		RadioGroup rg = new RadioGroup(activity);
		rg.setLayoutParams(new LinearLayout.LayoutParams(0, 
			LinearLayout.LayoutParams.MATCH_PARENT,widget.getWeight())); 
		rg.setGravity(Gravity.CENTER);
		rg.setOrientation(RadioGroup.HORIZONTAL);
		// Adds one RadioButton per funcs entry, with the entry string as its label. All buttons
		// sit in one RadioGroup, so checking one unchecks the others.
		for (int i = 0 ; i< widget.getFuncs().length(); i++) {
			try {
				String str = widget.getFuncs().getString(i);
				RadioButton rb = new RadioButton(activity);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
						(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 10, 0);
				rb.setLayoutParams(lp);
				rb.setText(str);
				rb.setTextColor(Color.parseColor(widget.getTextColor()));
				rb.setTextSize(14);
				Resources resources = activity.getResources();
				int btnDrawableId = resources.getIdentifier(widget.getBgcolor(), 
											"drawable", activity.getPackageName());
				Drawable  btnDrawable = resources.getDrawable(btnDrawableId); 
				// The named drawable replaces the default radio circle.
				rb.setButtonDrawable(btnDrawable);
				rg.addView(rb );
				
			} catch (JSONException e) {
				Log.d("提示", "没有数据");
				e.printStackTrace();
			}
		}
		return rg;
	}
	
	/**创建多选框
	 * @param Widget
	 * @return LinearLayout
	 */
	private static View getCheckBox(Widget widget){
		// Check boxes go in a plain LinearLayout rather than a group, so any number of them can be
		// checked at once.
		LinearLayout ly = new LinearLayout(activity);
		ly.setLayoutParams(new LinearLayout.LayoutParams(0, 
			LinearLayout.LayoutParams.MATCH_PARENT,widget.getWeight())); 
		ly.setGravity(Gravity.CENTER);
		ly.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0 ; i< widget.getFuncs().length(); i++) {
			try {
				String str = widget.getFuncs().getString(i);
				CheckBox cb = new CheckBox(activity);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
						(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 10, 0);
				cb.setLayoutParams(lp);
				cb.setText(str);
				cb.setTextColor(Color.parseColor(widget.getTextColor()));
				cb.setTextSize(14);
				Resources resources = activity.getResources();
				int btnDrawableId = resources.getIdentifier(widget.getBgcolor(), 
											"drawable", activity.getPackageName());
				Drawable  btnDrawable = resources.getDrawable(btnDrawableId); 
				cb.setButtonDrawable(btnDrawable);
				ly.addView(cb );
			} catch (JSONException e) {
				Log.d("提示", "没有数据");
				e.printStackTrace();
			}
		}
		return ly;
	}
}
