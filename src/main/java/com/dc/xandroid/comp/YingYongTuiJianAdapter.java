/*
 * Binds a list of string maps to grid cells, each showing a title and an image. An entry with a
 * non-empty id opens its "downlink" URI through an ACTION_VIEW intent when tapped. Cells are
 * recycled through a ViewHolder kept in the view tag. Divider lines are shown or hidden by
 * position, so in a two-column layout only the right column gets left lines and only the last row
 * gets bottom lines.
 */
package com.dc.xandroid.comp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dc.antu.R;

import java.util.List;
import java.util.Map;

public class YingYongTuiJianAdapter extends BaseAdapter {
	private Activity act;
	private List<Map<String, String>> data;
	private LayoutInflater layoutInflater;
	
	private AQuery aq;

	public YingYongTuiJianAdapter(Activity act, List<Map<String, String>> data) {
		this.act = act;
		this.data = data;
		this.layoutInflater = act.getLayoutInflater();
		
		aq = new AQuery(act);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the map, so callers must read the row from the list
		// they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.at_act_yingyongtuijian_item, null);
			holder = new ViewHolder();
			
			holder.title = (TextView) convertView.findViewById(R.id.yytjTitle);
			holder.imageView = (ImageView) convertView.findViewById(R.id.yytjImg);
			holder.lineLeft = convertView.findViewById(R.id.lineLeft);
			holder.lineBottom = convertView.findViewById(R.id.lineBottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(data.get(position).get("title"));
		
		// Loads "img" with AQuery, skipping the memory cache but using the file cache.
		aq.id(holder.imageView).image(data.get(position).get("img"),
				false, true);
		String id = data.get(position).get("id");
		// Only an exact empty string makes a cell inert; a missing id (null) still gets a click
		// handler. The listener is cleared on purpose because a recycled view keeps the one set
		// for its previous position.
		if("".equals(id)){
			convertView.setOnClickListener(null);
			convertView.setBackgroundColor(0xffffffff);
		}else {
			//设置背景
			convertView.setBackgroundResource(R.drawable.at_lk_click_style1);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(data.get(position).get("downlink")));  
					act.startActivity(intent);
			}
			});
		}
		
		// Even positions are the left column, so they get no left divider.
		if(position%2==0){
			holder.lineLeft.setVisibility(View.GONE);
		}else {
			holder.lineLeft.setVisibility(View.VISIBLE);
		}
		// Bottom lines mark the last row: with 6 items positions 4 and 5 get one, with 5 items
		// only position 4 does.
		if(data.size()%2==0){
			if(position==data.size()-1||position==data.size()-2){
				holder.lineBottom.setVisibility(View.VISIBLE);
			}else {
				holder.lineBottom.setVisibility(View.GONE);
			}
		}else {
			if(position==data.size()-1){
				holder.lineBottom.setVisibility(View.VISIBLE);
			}else {
				holder.lineBottom.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		ImageView imageView;
		View lineTop;
		View lineLeft;
		View lineBottom;
	}

}
