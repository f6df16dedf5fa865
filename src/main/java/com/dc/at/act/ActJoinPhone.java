/*
 * Shows an event's title, contact name and phone from the intent extras, with a button that dials
 * that phone, above a paged list of participants. loadData posts pageNum and pageSize to a server
 * path built from the "url" extra, filtered by the "id" extra as owner. Parsed rows are appended
 * to data, and addView inflates views only for the newest page. Pull-down resets to page 1 and
 * clears the list; pull-up requests the next page. The field state, shared between the pull
 * listeners and the response callback, decides which indicator to close and which toast to show.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.JSONUtil;
import com.dc.xandroid.util.SystemWidgetUtil;
import com.dc.xandroid.util.Util;
import com.miloisbadboy.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：列表 功能描述：
 * 
 */
public class ActJoinPhone extends TemplateModuleHeaderMainFooter implements View.OnClickListener {

    private LinearLayout layout;
    /**
     * Holds every loaded row in display order; list index i matches the i-th view in layout.
     */
    private List<Map<String, Object>> data;
    /**
     * Page numbers start at 1; with 15 rows per page, page 3 covers rows 30 to 44.
     */
    private int pageNum = 1;
    private int pageSize = 15;
    private Bundle bundle;
    private String urlf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadMainUI(R.layout.at_act_join_phone);
        aq.id(R.id.title_center).text("参加人员");

        doSth();
    }

    @Override
    public void doSth() {
        bundle = getIntent().getExtras();
        // urlf is put into the request path three times; for urlf "x" the path ends in
        // "p_x/p_x_readAntuxByPage".
        urlf = bundle.getString("url");

        aq.id(R.id.tv1).text(bundle.getString("title"));
        aq.id(R.id.tv2).text(bundle.getString("name"));
        aq.id(R.id.tv4).text(bundle.getString("phone"));

        aq.id(R.id.phone).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SystemWidgetUtil.call(ActJoinPhone.this, bundle.getString("phone"));
            }
        });

        data = new ArrayList<Map<String, Object>>();
        layout = (LinearLayout) aq.id(R.id.contLl).getView();

        loadData();
        // Runs after loadData is dispatched, but ptrvGv is assigned before the response arrives
        // and the callback uses it.
        loadHeadFooterListener();

    }

    private void addView() {
        // Starts at the first row of the current page: on page 3 this is (3-1)*15 = 30. It relies
        // on each earlier page having added exactly pageSize rows to data.
        for (int i = (pageNum - 1) * pageSize; i < data.size(); i++) {
            View v = getLayoutInflater().inflate(R.layout.at_act_callphone_item, null);
            TextView tv = (TextView) v.findViewById(R.id.tv);
            TextView tv1 = (TextView) v.findViewById(R.id.tv1);

            String name = data.get(i).get("name").toString();
            String phone = data.get(i).get("phone").toString();
            tv.setText(name);
            tv1.setText(phone);

            View go = v.findViewById(R.id.go);
            // Each row dials through its index in data, not through its own copy of the number.
            go.setOnClickListener(new ClickItemListener(i));

            layout.addView(v);
        }
    }

    private void loadData() {

        Map<String, String> params = new HashMap<String, String>();
        String url = "http://203.0.113.10:1122/antu/p_" + urlf + "/p_" + urlf + "_readAntu" + urlf + "ByPage";

        params.put("pageNum", pageNum + "");
        params.put("pageSize", pageSize + "");
        // Restricts the result to records whose ownto equals the "id" extra.
        params.put("cond['ownto']", bundle.getString("id"));

        // The loading dialog is shown while the request runs; the callback runs on the UI thread,
        // so it can change views directly.
        aq.progress(Util.createLoadingDialog(this)).ajax(url, params, JSONArray.class, new AjaxCallback<JSONArray>() {

            @Override
            public void callback(String url, JSONArray array, AjaxStatus status) {
                if (null != array) {
                    array = JSONUtil.getJAryFrom(array, 1);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject j = JSONUtil.getJObjFrom(array, i);
                        String id = JSONUtil.getAttrFromJson(j, "id");
                        String name = JSONUtil.getAttrFromJson(j, "uname");
                        String phone = JSONUtil.getAttrFromJson(j, "phone");

                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("id", id);
                        map.put("name", name);
                        map.put("phone", phone);

                        data.add(map);
                    }
                    // Runs only after every parsed row has been added, so the loop in addView sees
                    // the whole new page.
                    addView();

                    // state marks what started the load: 1 is pull-down refresh, 2 is load-more,
                    // and 0 is idle. The matching refresh indicator is closed here, and on a null
                    // response below.
                    if (state == 1) {
                        ptrvGv.onHeaderRefreshComplete();
                        showToast("刷新成功", Toast.LENGTH_SHORT);
                    } else if (state == 2) {
                        ptrvGv.onFooterRefreshComplete();
                        showToast("加载成功", Toast.LENGTH_SHORT);
                    }
                    state = 0;
                } else {
                    if (state == 1) {
                        ptrvGv.onHeaderRefreshComplete();
                    } else if (state == 2) {
                        // Because the next page failed to load, the page number is rolled back,
                        // and the next pull-up asks for the same page again.
                        pageNum--;
                        ptrvGv.onFooterRefreshComplete();
                    }
                    state = 0;
                    showToast("未连接服务", Toast.LENGTH_SHORT);
                }

            }

        });
    }

    /**
     * 加载下拉刷新监听器、上拉加载更多监听器
     * 
     * 但还要在布局文件中加入 父容器为PullToRefreshView pulltomyrefreshview标签
     * 例：<com.miloisbadboy.view.PullToRefreshView android:id="@+id/ptrvGv"> </com.miloisbadboy.view.PullToRefreshView>
     * 
     */
    private PullToRefreshView ptrvGv;
    private int state;

    public void loadHeadFooterListener() {
        ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
        /** 设置监听器 */
        ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(final PullToRefreshView view) {
                // 清空已有数据，从第一页重新加载
                ptrvGv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting the page and clearing both the data and the views before the
                        // load makes addView start again from index 0.
                        pageNum = 1;
                        state = 1;
                        data.clear();
                        layout.removeAllViews();
                        loadData();
                    }
                }, 0);
            }
        });

        ptrvGv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(final PullToRefreshView view) {
                // 加载下一页
                ptrvGv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Increased before the request, so both the pageNum parameter and the
                        // start index of addView point at the new page.
                        pageNum++;
                        state = 2;
                        loadData();
                    }
                }, 0);
            }
        });
    }

    /**
     * Required by the implemented interface; no view in this class is registered with it.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Keeps the row index given at inflation time. Since refresh clears data and the views
     * together, the index stays valid.
     */
    private class ClickItemListener implements View.OnClickListener {
        private int position;

        public ClickItemListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            SystemWidgetUtil.call(ActJoinPhone.this, data.get(position).get("phone").toString());
        }

    }

}
