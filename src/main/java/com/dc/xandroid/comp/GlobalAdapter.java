/*
 * A list adapter that inflates layout parentId for each row and fills it through a caller's
 * ExecuteListener or, when none is set, through its own execute, which copies each value found
 * under a key in from to the view with the matching id in to. Image views given an empty value are
 * shown or hidden by the public isVisible flag.
 */
package com.dc.xandroid.comp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.List;
import java.util.Map;

/**
 * Function:公共适配器
 * Desc:包含一个可执行批量处理逻辑的接口
 */

public class GlobalAdapter extends BaseAdapter {
	private List<Map<String, Object>> data;
	private Context context;
	private LayoutInflater layoutInflater;
	private int parentId;
	private String[] from;
	private int[] to;
	private ExecuteListener exec;
	public boolean isVisible=false;

	public GlobalAdapter() {
	}

	/**
	 * With this constructor from and to stay null, so an ExecuteListener must be set before rows
	 * are drawn, since the default execute reads from.length.
	 */
	public GlobalAdapter(final Context context, final int parentId, final List<Map<String, Object>> data) {
		this.context = context;
		this.parentId = parentId;
		this.data = data;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public GlobalAdapter(final Context context, final List<Map<String, Object>> data, final int parentId,
			String[] from, int[] to) {
		this.context = context;
		this.data = data;
		this.parentId = parentId;
		this.layoutInflater = LayoutInflater.from(context);
		this.from = from;
		this.to = to;
	}

	public void setExecuteListener(final ExecuteListener exec) {
		this.exec = exec;
		// Redraws the visible rows at once so they are filled by the new listener.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(final int position) {
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = layoutInflater.inflate(parentId, null);
		AQuery aq = new AQuery(view);
		// Exactly one filler runs per row: a set listener fully replaces the default binding.
		if (exec == null) {
			execute(aq, position, view, parent);
		} else {
			exec.execute(aq, position, view, parent);
		}
		return view;
	}

	/**
	 * Function:ExecuteListener自定义执行方法
	 */

	public interface ExecuteListener {
		/**
		 * convertView is the row just inflated in getView, not a recycled view, and aq is already
		 * bound to it.
		 */
		public void execute(AQuery aq, int position, View convertView, ViewGroup parent);
	}

	/**
	 * 公共适配器基础设施
	 */
	public void execute(AQuery aq, int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < from.length; i++) {

			// toString needs every key in from to hold a non-null value in the row map.
			String text = data.get(position).get(from[i]).toString();
			if (aq.id(to[i]).getView() instanceof ImageView) {
				// An empty address hides the image with gone unless isVisible is true, in which
				// case it stays visible.
				if("".equals(text)){
					if(isVisible){
						aq.id(to[i]).visible();
					}else{
						aq.id(to[i]).gone();
					}
					aq.id(to[i]).image(text, false, true);
				}else{
					// AQuery's image(url, memCache, fileCache) loads the address with memory
					// caching off and file caching on.
					aq.id(to[i]).image(text, false, true);
				}
			} else if (aq.id(to[i]).getView() instanceof TextView) {
				aq.id(to[i]).text(text);
			}
		}

	}
}
