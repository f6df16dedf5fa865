/*
 * Fetches driving-licence records matching antu.idcard and shows the first one, with its image, on
 * a detail screen. doSth creates the image loader before loadData starts the request, because the
 * response callback uses it. The lookup key comes from antu.idcard, not from the intent extras.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.GetImgageUtil;
import com.dc.xandroid.util.ImageSrcUtil;
import com.dc.xandroid.util.JSONUtil;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 驾照信息
 * 
 *
 */
public class ActCardInfo extends TemplateModuleHeaderMainFooter {
	//上一个页面传来的数据
	private Bundle bundle;
	//获取图片
	private GetImgageUtil imageutil;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_cardinfo);
		bundle = this.getIntent().getExtras(); 
		aq.id(R.id.title_center).text("驾照信息");
		doSth();
	}
	
	@Override
	public void doSth() {
		this.imageutil = new GetImgageUtil(aq, this);
		loadData();
	}
	
	/**
	 * 向网络请求data
	 */
	private void loadData(){
		Map<String, String> map = new HashMap<String, String>();
		String url = "http://203.0.113.10:1122"
				+ "/antu/p_cardinfo/p_cardinfo_readAntucardinfoByPageNoCount";
		// The only condition sent is the idcard; no paging values are sent, and only the first
		// returned record is used.
		map.put("cond['idcard']", antu.idcard);
		aq.progress(Util.createLoadingDialog(this)).ajax(url, map, JSONArray.class,
				new AjaxCallback<JSONArray>() {
					public void callback(String url, JSONArray jary,
							AjaxStatus status) {
						if (jary != null) {
							// If no object comes back at index 0, the inner check skips filling
							// the views and shows no toast.
							JSONObject jobj = JSONUtil.getJObjFrom(jary, 0);
							if (jobj != null) {
								JSONUtil.getAttrFromJson(jobj, "id");
								String name = JSONUtil.getAttrFromJson(jobj, "name");
								String birth = JSONUtil.getAttrFromJson(jobj, "birth");
								String addr = JSONUtil.getAttrFromJson(jobj, "addr");
								String country = JSONUtil.getAttrFromJson(jobj, "country");
								String carstyle = JSONUtil.getAttrFromJson(jobj, "carstyle");
								String firstdate = JSONUtil.getAttrFromJson(jobj, "firstdate");
								String sex = JSONUtil.getAttrFromJson(jobj, "sex");
								String no = JSONUtil.getAttrFromJson(jobj, "no");
								String startdate = JSONUtil.getAttrFromJson(jobj, "startdate");
								String yearcount = JSONUtil.getAttrFromJson(jobj, "yearcount");
								String imgsId = JSONUtil.getAttrFromJson(jobj, "img");
								
								// The image URL is built as on the vehicle screen: base path plus
								// the entry at index 0 chosen from img.
								String imgs = "http://203.0.113.10:1122/antu/" + ImageSrcUtil.getImgSrc(imgsId, 0);
								imageutil.getImage(imgs, aq.id(R.id.img).getImageView(), getScreenWidth());
								aq.id(R.id.tvCarInfo1).text("姓名："+name);
								aq.id(R.id.tvCarInfo2).text("性别："+sex);
								aq.id(R.id.tvCarInfo3).text("出生日期："+birth);
								aq.id(R.id.tvCarInfo4).text("驾照号码："+no);
								// The address goes into tvCarInfo10; these ids do not follow the
								// order in which the fields are set.
								aq.id(R.id.tvCarInfo10).text("住址："+addr);
								aq.id(R.id.tvCarInfo5).text("国籍："+country);
								aq.id(R.id.tvCarInfo6).text("准驾车型："+carstyle);
								aq.id(R.id.tvCarInfo7).text("初次领证日期："+firstdate);
								aq.id(R.id.tvCarInfo8).text("有效起始日期："+startdate);
								// yearcount is shown as a count, with the year unit appended.
								aq.id(R.id.tvCarInfo9).text("有效期限："+yearcount+"年");
							}
						} else {
							// The toast appears only when the whole response is null.
							showToast("未连接服务", Toast.LENGTH_SHORT);
						}
					}
				});
	}
	
}
