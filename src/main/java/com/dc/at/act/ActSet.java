/*
 * Settings menu. getData builds five named rows, which a SimpleAdapter shows in the list. The
 * click listener maps a row's position to a page key passed to pfUtil.goNext. The first four
 * entries need a logged-in user, meaning Const.id is not empty. Otherwise they open
 * DialogSystemUtil.doLogin instead, while "软件说明" opens without a login check.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.DialogSystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActSet extends TemplateModuleHeaderMainFooter {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.tpl_act_set);
		doSth();
	}

	@Override
	public void doSth() {
		// 菜单列表：getData 的各项，点击由 listener 处理
		ListView lv = aq.id(R.id.lv).getListView();
		// Each row binds the map's "name" value to tvSetName.
		lv.setAdapter(new SimpleAdapter(this, getData(), R.layout.tpl_act_set_item,
				new String[] { "name" }, new int[] { R.id.tvSetName }));
		lv.setOnItemClickListener(listener);
	}

	public List<Map<String, Object>> getData(){
		// This order fixes the positions used by the switch in listener. Reordering one without
		// the other sends taps to the wrong page.
		String[] str = {"修改密码","我的好书分享","我的创意","我的发布活动","软件说明"};
		List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
		for(int i=0;i<str.length;i++){
			Map<String, Object> map =  new HashMap<String, Object>();
			map.put("name", str[i]);
			data.add(map);
		}
		return data;
	}
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos,
				long id) {
			switch (pos) {
			case 0:
				// An empty Const.id is treated as not logged in. The same check guards cases 0 to
				// 3.
				if(Const.id.equals("")){
					DialogSystemUtil.doLogin(ActSet.this);
				}else{
					// Page keys by position: 0 "psw", 1 "myshare", 2 "myfashion", 3 "myexercise",
					// 4 "about".
					pfUtil.goNext(ActSet.this, getClsName(), "psw", null);
				}
				break;
			case 1:
				if(Const.id.equals("")){
					DialogSystemUtil.doLogin(ActSet.this);
				}else{
					pfUtil.goNext(ActSet.this, getClsName(), "myshare", null);
				}
				break;
			case 2:
				if(Const.id.equals("")){
					DialogSystemUtil.doLogin(ActSet.this);
				}else{
					pfUtil.goNext(ActSet.this, getClsName(), "myfashion", null);
				}
				break;
			case 3:
				if(Const.id.equals("")){
					DialogSystemUtil.doLogin(ActSet.this);
				}else{
					pfUtil.goNext(ActSet.this, getClsName(), "myexercise", null);
				}
				break;
			case 4:
				// The about page is the only entry opened without a login check.
				pfUtil.goNext(ActSet.this, getClsName(), "about", null);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
	}
}
