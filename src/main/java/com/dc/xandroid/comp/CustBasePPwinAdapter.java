/*
 * Binds a list of row maps to freshly inflated item views: the parallel arrays flag and ItemIDs
 * pair a map key with the id of the view that shows its value. getView loads each value either as
 * an image address into an ImageView or as HTML into a TextView. The constructor also seeds map
 * per row index, and state is read and written only through getState and setState.
 */
package com.dc.xandroid.comp;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dc.xandroid.util.GradeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function:自定义适配器
 */

public class CustBasePPwinAdapter extends BaseAdapter {
	public List<String> data = new ArrayList<String>();

	private LayoutInflater mInflater;
	// 保存数据：key:选择项目索引,value: "true" or "false"
	private Map<Integer, String> map = new HashMap<Integer, String>();
	private String state = "";
	/** main data list, not null */
	private List<Map<String, Object>> list;
	/** item layout id */
	private int layoutID;
	/** from value */
	private String[] flag;
	/** view id */
	private int[] ItemIDs;

	@SuppressWarnings("unused")
	private GradeUtil gradeUtil;
	@SuppressWarnings("unused")
	private Activity context;

	public CustBasePPwinAdapter(Activity context, List<Map<String, Object>> list, int layoutID, String[] flag,
			int[] ItemIDs) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		// Each index present when the adapter is built starts as "false"; rows added to list
		// afterwards get no entry here.
		for (int i = 0; i < list.size(); i++) {
			map.put(i, "false");
		}
		this.layoutID = layoutID;
		this.flag = flag;
		this.ItemIDs = ItemIDs;
		this.gradeUtil = new GradeUtil();
	}

	public String getState() {
		return state;
	}

	public void setState(final String state) {
		this.state = state;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is never reused, so no row can
		// carry values left over from another position.
		View view = mInflater.inflate(layoutID, null);
		AQuery aq = new AQuery(view);

		// flag and ItemIDs are read with the same index, so ItemIDs must be at least as long as
		// flag; e.g. flag[1] is looked up in the row map and goes to the view with id ItemIDs[1].
		// An id absent from the layout gives null, matches neither branch and is skipped.
		for (int i = 0; i < flag.length; i++) {

			if (((view.findViewById(ItemIDs[i])) instanceof ImageView)) {
				// The value is the picture's address; an empty one leaves the image unset.
				if (!list.get(position).get(flag[i]).toString().equals("")) {
					aq.id(ItemIDs[i]).image(list.get(position).get(flag[i]).toString());
				}
			} else if (view.findViewById(ItemIDs[i]) instanceof TextView) {
				TextView tv = (TextView) view.findViewById(ItemIDs[i]);
				// The value is cast to String and parsed as HTML, so tags such as <b> show as
				// styling; a value of another type throws ClassCastException.
				tv.setText(Html.fromHtml((String) list.get(position).get(flag[i])));
			}
		}

		return view;
	}

}
