/*
 * Shows route guides as a paged list with pull-to-refresh. loadData posts pageNum and pageSize and
 * appends each returned record to data as a map of id, title and cont. addView then inflates rows
 * only for the newest page. The header gesture resets to page 1 and clears both data and the row
 * container, while the footer gesture moves to the next page. The state field records which
 * gesture started a request, so the callback can finish the matching indicator and show the
 * matching toast.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.JSONUtil;
import com.dc.xandroid.util.Util;
import com.miloisbadboy.view.PullToRefreshView;
import com.miloisbadboy.view.PullToRefreshView.OnFooterRefreshListener;
import com.miloisbadboy.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 玩法拾遗 -> 线路攻略 */
public class ActZJPlayLine
	extends TemplateModuleHeaderMainFooter
	implements OnClickListener
{
	private PullToRefreshView ptrvGv;
	/** 第几页 */
	private int pageNum = 1;
	/** 每页条数 */
	private int pageSize = 10;
	/** 加载的状态 (加载更多或刷新) */
	private int state;
	/** 存放线路攻略 数据 */
	private List<Map<String, Object>> data;
	/**
	 * Receives one inflated row per entry in data, in the same order.
	 */
	private LinearLayout contLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_cyh_party);
		aq.id(R.id.title_center).text("线路攻略");
		doSth();
	}

	@Override
	public void doSth()
	{
		contLayout = (LinearLayout) aq.id(R.id.contLl).getView();
		data = new ArrayList<Map<String, Object>>();
		loadData();
		loadHeadFooterListener();
	}

	/** 添加视图 */
	private void addView()
	{
		// Starts at the first index of the current page: with pageNum 3 and pageSize 10 it starts
		// at 20, so rows from earlier pages are not inflated twice.
		for (int i = (pageNum - 1) * pageSize; i < data.size(); i++)
		{
			View v = getLayoutInflater().inflate(R.layout.at_act_guide_item, null);
			TextView tv = (TextView) v.findViewById(R.id.tv);
			String title = data.get(i).get("title").toString();
			tv.setText(title);
			View go = v.findViewById(R.id.go);
			// Each row's listener keeps that row's index into data; tapping opens
			// ActZJPlayLineRead with the entry's id and title.
			go.setOnClickListener(new ItemClickListener(i));
			contLayout.addView(v);
		}
	}

	/** 加载 线路攻略 数据 */
	private void loadData()
	{
		Map<String, String> map = new HashMap<String, String>();
		String url = "http://203.0.113.1:1122/antu/p_bbsline/p_bbsline_readAntubbslineByPage";
		map.put("pageNum", pageNum + "");
		map.put("pageSize", pageSize + "");
		aq.progress(Util.createLoadingDialog(this)).ajax(url, map, JSONArray.class,
			new AjaxCallback<JSONArray>()
			{
				@Override
				public void callback(String url, JSONArray json, AjaxStatus status)
				{
					if (json != null)
					{
						// The records are read from the nested array at position 1 of the
						// response.
						json = JSONUtil.getJAryFrom(json, 1);
						for (int i = 0; i < json.length(); i++)
						{
							JSONObject j = JSONUtil.getJObjFrom(json, i);
							String id = JSONUtil.getAttrFromJson(j, "id");
							String title = JSONUtil.getAttrFromJson(j, "name");
							String cont = JSONUtil.getAttrFromJson(j, "cont");
							Map<String, Object> m = new HashMap<String, Object>();
							m.put("id", id);
							m.put("title", title);
							m.put("cont", cont);
							data.add(m);
						}
						addView();
						// state is 1 for a header refresh, 2 for a footer load and 0 for the first
						// load from doSth, which has no indicator to finish.
						if (state == 1)
						{
							ptrvGv.onHeaderRefreshComplete();
							showToast("刷新成功", Toast.LENGTH_SHORT);
						}
						else if (state == 2)
						{
							ptrvGv.onFooterRefreshComplete();
							showToast("加载成功", Toast.LENGTH_SHORT);
						}
						state = 0;
					}
					else
					{
						if (state == 1)
						{
							ptrvGv.onHeaderRefreshComplete();
						}
						else if (state == 2)
						{
							// Stepping pageNum back makes the next footer pull ask for the same
							// page again: going from 2 to 3 and failing leaves pageNum at 2.
							pageNum--;
							ptrvGv.onFooterRefreshComplete();
						}
						state = 0;
						showToast("未连接服务", Toast.LENGTH_SHORT);
					}
				}
			});
	}

	public void loadHeadFooterListener()
	{
		// ptrvGv is only assigned here, after the first request has started; that request runs
		// with state 0, so its callback never touches ptrvGv.
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new OnHeaderRefreshListener()
		{
			@Override
			public void onHeaderRefresh(PullToRefreshView view)
			{
				ptrvGv.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// pageNum and state must be set before loadData, since the request reads
						// pageNum and the callback reads state.
						pageNum = 1;
						state = 1;
						data.clear();
						contLayout.removeAllViews();
						loadData();
					}
				}, 0L);
			}
		});
		ptrvGv.setOnFooterRefreshListener(new OnFooterRefreshListener()
		{
			@Override
			public void onFooterRefresh(PullToRefreshView view)
			{
				ptrvGv.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						pageNum++;
						state = 2;
						loadData();
					}
				}, 0L);
			}
		});
	}

	/**
	 * Reads id and title from data at tap time; a header refresh clears data and removes these
	 * rows together, so indexes stay matched.
	 */
	private class ItemClickListener
		implements OnClickListener
	{
		private int item;

		public ItemClickListener(int item)
		{
			this.item = item;
		}

		@Override
		public void onClick(View v)
		{
			Bundle bundle = new Bundle();
			bundle.putString("id", data.get(item).get("id").toString());
			bundle.putString("title", data.get(item).get("title").toString());
			skipPage(ActZJPlayLineRead.class, bundle);
		}
	}

	@Override
	public void onClick(View v)
	{
	}
}
