/*
 * Loads one vehicle record by the id in the starting intent's extras and fills a detail screen
 * with owner and vehicle fields plus an image. onCreate must store the extras before calling
 * doSth, because loadData reads bundle at once. doSth creates the image loader that the response
 * callback needs. Every view is filled inside that single callback.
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

import org.json.JSONObject;

/**
 * 车辆信息
 * 
 *
 */
public class ActCarInfo extends TemplateModuleHeaderMainFooter {
	//取得上一个页面传来的id
	private Bundle bundle;
	//获取图片
	private GetImgageUtil imageutil;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_carinfo);
		// The starting intent must carry extras with an "id" string, since loadData reads it
		// straight from bundle.
		bundle = this.getIntent().getExtras(); 
		aq.id(R.id.title_center).text("车辆信息");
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
				+ "/antu/p_carinfo/p_carinfo_readAntucarinfoById";
		map.put("id", bundle.getString("id"));
		aq.progress(Util.createLoadingDialog(this)).ajax(url, map, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					public void callback(String url, JSONObject jobj,
							AjaxStatus status) {
						if (jobj != null) {
							JSONUtil.getAttrFromJson(jobj, "id");
							String name = JSONUtil.getAttrFromJson(jobj, "name");
							String phone = JSONUtil.getAttrFromJson(jobj, "phone");
							String addr = JSONUtil.getAttrFromJson(jobj, "addr");
							String idcard = JSONUtil.getAttrFromJson(jobj, "idcard");
							String livetype = JSONUtil.getAttrFromJson(jobj, "livetype");
							String carcolor = JSONUtil.getAttrFromJson(jobj, "carcolor");
							String engineno = JSONUtil.getAttrFromJson(jobj, "engineno");
							String frameno = JSONUtil.getAttrFromJson(jobj, "frameno");
							String nature = JSONUtil.getAttrFromJson(jobj, "nature");
							String no = JSONUtil.getAttrFromJson(jobj, "no");
							String ownerno = JSONUtil.getAttrFromJson(jobj, "ownerno");
							String regdate = JSONUtil.getAttrFromJson(jobj, "regdate");
							String style = JSONUtil.getAttrFromJson(jobj, "style");
							String way = JSONUtil.getAttrFromJson(jobj, "way");
							String zipcode = JSONUtil.getAttrFromJson(jobj, "zipcode");
							String imgsId = JSONUtil.getAttrFromJson(jobj, "img");
							//设置数据
							String imgs = "http://203.0.113.10:1122/antu/" + ImageSrcUtil.getImgSrc(imgsId, 0);
							aq.id(R.id.title).text(style);
							// The image is requested at the screen's width for the img view.
							imageutil.getImage(imgs, aq.id(R.id.img).getImageView(), getScreenWidth());
							aq.id(R.id.tvCarInfo1).text("车主名称："+name);
							aq.id(R.id.tvCarInfo2).text("联系电话："+phone);
							aq.id(R.id.tvCarInfo3).text("身份证："+idcard);
							aq.id(R.id.tvCarInfo4).text("住所地址："+addr);
							// A livetype of "1" gets the first label; every other value, including
							// an empty one, gets the second.
							if (livetype.equals("1")) {
								livetype = "常住人口";
							} else {
								livetype = "暂住人口";
							}
							aq.id(R.id.tvCarInfo5).text("居住类型："+livetype);
							aq.id(R.id.tvCarInfo6).text("邮政编码："+zipcode);
							aq.id(R.id.tvCarInfo7).text("车主编号："+ownerno);
							aq.id(R.id.tvCarInfo8).text("车牌号："+no);
							aq.id(R.id.tvCarInfo9).text("品牌型号："+style);
							aq.id(R.id.tvCarInfo10).text("车身颜色："+carcolor);
							aq.id(R.id.tvCarInfo11).text("车架号："+frameno);
							aq.id(R.id.tvCarInfo12).text("发动机号："+engineno);
							aq.id(R.id.tvCarInfo13).text("注册日期："+regdate);
							// Acquisition codes 10 through 13 become text labels; any other code
							// is shown exactly as received.
							if (way.equals("10")) {
								way = "购买";
							} if (way.equals("11")) {
								way = "继承";
							} if (way.equals("12")) {
								way = "赠予";
							} if (way.equals("13")) {
								way = "中奖";
							}
							aq.id(R.id.tvCarInfo14).text("获得方式："+way);
							// Use codes 3, 4 and 5 become text labels; other codes are shown
							// exactly as received.
							if (nature.equals("3")) {
								nature = "非营运";
							}if (nature.equals("4")) {
								nature = "消防";
							}if (nature.equals("5")) {
								nature = "警用";
							}
							aq.id(R.id.tvCarInfo15).text("使用性质："+nature);
						} else {
							// On a null response the detail views keep their layout defaults, and
							// only the toast is shown.
							showToast("未连接服务", Toast.LENGTH_SHORT);
						}
					}
				});
	}
	
}
