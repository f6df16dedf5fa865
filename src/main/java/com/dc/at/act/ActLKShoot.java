/*
 * Collects a road report made of a title, text, a place and up to four photos, and posts it as one
 * request. The place and coordinates start from the shared current fix. The map picker replaces
 * both the text and the coordinates, while keyword search replaces only the text. On success it
 * flags the list screen to reload and finishes.
 */
package com.dc.at.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.ImageUploadUtil;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 我要报路况（路况随拍上传）
 */
public class ActLKShoot extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {

	// 地图选点、路段关键字的请求码（1、2 已被 ImageUploadUtil 的拍照、相册占用）
	private static final int REQUEST_LATLNG = 3;
	private static final int REQUEST_LOCATION = 4;

	/**
	 * Created in doSth. onActivityResult uses it for every result, so it must exist before any
	 * sub-screen returns.
	 */
	private ImageUploadUtil imageUpload;
	// 路况位置，默认为当前定位
	private double lat;
	private double lng;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_lk_shoot);
		title("我要报路况");
		// The title bar's right area serves as the submit button, which onClick handles in its
		// default branch.
		aq.id(R.id.rightLl).visible();
		aq.id(R.id.title_right).text("提交");
		aq.id(R.id.title_right_icon).gone();
		aq.id(R.id.rightLl).clicked(this);
		doSth();
	}

	@Override
	public void doSth() {
		imageUpload = new ImageUploadUtil(this, R.id.img1, R.id.img2,
				R.id.img3, R.id.img4);
		lat = antu.currentLatitude;
		lng = antu.currentLontitude;
		aq.id(R.id.locationEt).text(antu.currentAddres);

		aq.id(R.id.chooseImg).clicked(this);
		aq.id(R.id.locationEt).clicked(this);
		aq.id(R.id.choiceLocation).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chooseImg:// 添加图片
			imageUpload.showChooseDlg();
			break;
		case R.id.locationEt:// 输入路段关键字
			Intent it = new Intent(this, ActLKShootLocation.class);
			it.putExtra("hint", "请输入路段名称");
			startActivityForResult(it, REQUEST_LOCATION);
			break;
		case R.id.choiceLocation:// 地图选点
			startActivityForResult(new Intent(this, ActChoiseLatLng.class),
					REQUEST_LATLNG);
			break;
		// Every id not matched above ends up here, and among the views this screen wires that is
		// only rightLl.
		default:// 提交
			if ("".equals(aq.id(R.id.titleEt).getText().toString().trim())) {
				showToast("标题不能为空！", Toast.LENGTH_SHORT);
			} else if ("".equals(aq.id(R.id.contEt).getText().toString()
					.trim())) {
				showToast("内容不能为空！", Toast.LENGTH_SHORT);
			} else {
				uploadData();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the image helper first so that its photo requests are handled.
		// After that, only result code 100 with data is used here.
		imageUpload.resultActivity(requestCode, resultCode, data);
		if (resultCode != 100 || data == null) {
			return;
		}
		if (requestCode == REQUEST_LATLNG) {
			// 地图选点返回经纬度和地址
			lat = data.getDoubleExtra("lat", lat);
			lng = data.getDoubleExtra("lng", lng);
			// A keyword result changes only the text, so lat and lng keep their previous values.
			aq.id(R.id.locationEt).text(data.getStringExtra("name"));
		} else if (requestCode == REQUEST_LOCATION) {
			// 关键字返回地点名称
			aq.id(R.id.locationEt).text(data.getStringExtra("key"));
		}
	}

	/** 上传路况 */
	public void uploadData() {
		String url = "http://203.0.113.10:1122/antu/p_roadpic/p_roadpic_phoneCreateAnturoadpic";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("roadpic.uid", antu.id);// 用户ID
		params.put("roadpic.from", antu.account);// 发布人账号
		params.put("roadpic.title", aq.id(R.id.titleEt).getText().toString());// 标题
		params.put("roadpic.cont", aq.id(R.id.contEt).getText().toString());// 内容
		params.put("roadpic.roadname", aq.id(R.id.locationEt).getText()
				.toString());// 路段
		params.put("roadpic.lat", Double.toString(lat));// 纬度
		params.put("roadpic.lng", Double.toString(lng));// 经度

		imageUpload.sumbit();
		// Null slots are skipped and the remaining files are numbered without gaps: files in slots
		// 0 and 2 are sent as files[0] and files[1].
		int num = 0;
		for (int i = 0; i < imageUpload.getFiles().size(); i++) {
			if (imageUpload.getFiles().get(i) != null) {
				params.put("files[" + num + "]", imageUpload.getFiles().get(i));
				num++;
			}
		}

		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						// A null result means no response arrived, and "NOTOK" counts as failure.
						// Any other text is treated as success.
						if (result == null) {
							showToast("未检测到网络", Toast.LENGTH_SHORT);
						} else if (result.equalsIgnoreCase("NOTOK")) {
							showToast("超时，上传失败", Toast.LENGTH_SHORT);
						} else {
							showToast("上传成功", Toast.LENGTH_SHORT);
							// A static flag that the list screen can check in order to reload.
							ActLKShootList.refresh = true;
							finish();
						}
					}
				});
	}
}
