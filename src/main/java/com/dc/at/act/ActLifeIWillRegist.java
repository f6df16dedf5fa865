/*
 * Shows a sign-up form prefilled from the antu profile, lets the user pick sex, vehicle type and
 * city from popup lists and attach images, then validates and posts everything in one request.
 * doSth wires the click targets and the image helper once the layout is loaded. onClick routes
 * taps to a popup, the image chooser or check. check calls submit only when every rule passes, and
 * submit reads the fields again from the views. onActivityResult must forward results to imgUpload
 * so chosen images reach it, and the image listener shows or hides the image row as files change.
 */
package com.dc.at.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.comp.SelectWindow;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.ImageUploadUtil;
import com.dc.xandroid.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActLifeIWillRegist extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {
	/**
	 * Sized from Const.citys when the activity object is built and filled in doSth; showSelect
	 * takes this array form for the city popup.
	 */
	private String[] citys = new String[Const.citys.size()];
	private SelectWindow select;

	/**
	 * The first select row; its width is read at click time to size every popup, so all three
	 * popups match this row.
	 */
	private View parentView;

	private ImageUploadUtil imgUpload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_life_iwill_regist);
		aq.id(R.id.title_center).text("我要报名");
		doSth();
	}

	@Override
	public void doSth() {
		for (int i = 0; i < citys.length; i++) {
			// Copies the city list one to one, so index i here is index i in Const.citys.
			citys[i] = Const.citys.get(i);
		}
		parentView = findViewById(R.id.selectll1);
		measurement(parentView);
		select = new SelectWindow(this);

		aq.id(R.id.selectll1).clicked(this);
		aq.id(R.id.selectll2).clicked(this);
		aq.id(R.id.selectll3).clicked(this);
		aq.id(R.id.selectll_personid).clicked(this);
		aq.id(R.id.go).clicked(this);

		// Binds the two image views img1 and img2 to the upload helper; the listener set next
		// keeps the image row in step with its file list.
		imgUpload = new ImageUploadUtil(this, R.id.img1, R.id.img2);
		imgUpload.setOnImagesNumberChangeListener(imagesNumberChangeListener);
		imgUpload.isUseDefaultImgaes = false;

		aq.id(R.id.et1).text(antu.name);
		// Sex is written only when the profile has one, so an empty value leaves et2 with the
		// layout's own text.
		if (!"".equals(antu.sex)) {
			aq.id(R.id.et2).text(antu.sex);
		}
		aq.id(R.id.et4).text(antu.phone);
		aq.id(R.id.et6).text(antu.email);
		aq.id(R.id.person_id).text(antu.idcard);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectll1:
			// Each popup gets the field's current text so it can mark the present choice, plus the
			// row and field ids so the pick is written back into that field.
			select.showSelect(new String[] { "男", "女" }, aq.id(R.id.et2)
					.getText().toString(), R.id.selectll1, R.id.et2,
					parentView.getWidth());
			break;
		case R.id.selectll2:
			String[] types = new String[] { "A1", "A2", "A3", "B1", "B2", "C1",
					"C2", "C3" };
			select.showSelect(types, aq.id(R.id.et3).getText().toString(),
					R.id.selectll2, R.id.et3, parentView.getWidth());
			break;
		case R.id.selectll3:
			select.showSelect(citys, aq.id(R.id.et5).getText().toString(),
					R.id.selectll3, R.id.et5, parentView.getWidth());
			break;
		case R.id.selectll_personid:
			imgUpload.showChooseDlg();
			break;
		case R.id.go:
			check();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the fields in a fixed order and shows only the first failing message; sex and
	 * household are never checked, so they may be sent empty.
	 */
	private void check() {
		String name = aq.id(R.id.et1).getText().toString();
		String models = aq.id(R.id.et3).getText().toString();
		String phone = aq.id(R.id.et4).getText().toString();
		String area = aq.id(R.id.et5).getText().toString();
		String email = aq.id(R.id.et6).getText().toString();
		String addres = aq.id(R.id.et7).getText().toString();
		String idcard = aq.id(R.id.person_id).getText().toString();
		if ("".equals(name)) {
			showToast("请输入您的真实姓名", Toast.LENGTH_SHORT);
		} else if ("".equals(models)) {
			showToast("请选择车型", Toast.LENGTH_SHORT);
		} else if ("".equals(phone)) {
			showToast("请输入您的联系电话", Toast.LENGTH_SHORT);
		} else {
			// Accepts exactly 11 digits: 13, 14, 15, 17 or 18, then any digit, then eight more
			// digits. A number starting 16, or one of only 10 digits, fails.
			String regex = "^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$";
			Pattern p = Pattern.compile(regex);
			Matcher matcher = p.matcher(phone);
			if (!matcher.matches()) {
				showToast("请输入正确的手机号码", Toast.LENGTH_SHORT);
			} else if ("".equals(area)) {
				showToast("请输入所在地区", Toast.LENGTH_SHORT);
			} else if ("".equals(email)) {
				showToast("请输入邮箱", Toast.LENGTH_SHORT);
			} else {
				String pattern = "[a-zA-Z0-9_.-]+@[\\w-]+\\.[a-z]+(\\.[a-z]+)?";
				Pattern p2 = Pattern.compile(pattern);
				Matcher m = p2.matcher(email);
				if (!m.matches()) {
					showToast("请输入正确的邮箱地址", Toast.LENGTH_SHORT);
				} else if ("".equals(addres)) {
					showToast("请输入详细地址", Toast.LENGTH_SHORT);
				} else if ("".equals(idcard)) {
					showToast("请输入您的身份证号码", Toast.LENGTH_SHORT);
				} else {
					submit();
				}
			}
		}
	}

	/**
	 * Re-reads every field from the views instead of taking values from check, so the request
	 * carries the text on screen at this moment.
	 */
	private void submit() {
		String name = aq.id(R.id.et1).getText().toString();
		String sex = aq.id(R.id.et2).getText().toString();
		String models = aq.id(R.id.et3).getText().toString();
		String phone = aq.id(R.id.et4).getText().toString();
		String area = aq.id(R.id.et5).getText().toString();
		String email = aq.id(R.id.et6).getText().toString();
		String addres = aq.id(R.id.et7).getText().toString();
		String idcard = aq.id(R.id.person_id).getText().toString();
		String household = "";
		// Takes the label of the first checked button among rb1 to rb3, looked up by name; with
		// none checked, household stays empty.
		for (int i = 1; i <= 3; i++) {
			int resId = getResources().getIdentifier("rb" + i, "id",
					getPackageName());
			RadioButton rb = (RadioButton) aq.id(resId).getView();
			if (rb.isChecked()) {
				household = rb.getText().toString();
				break;
			}
		}
		String url = "http://203.0.113.10:1122/antu/p_easymanschooljoin/p_easymanschooljoin_phoneCreateAntueasymanschooljoin";
		Map<String, Object> params = new HashMap<String, Object>();
		// The id comes from the intent that opened this screen.
		params.put("easymanschooljoin.id",
				getIntent().getStringExtra("id"));
		params.put("easymanschooljoin.name", name);
		params.put("easymanschooljoin.sex", sex);
		params.put("easymanschooljoin.types", models);
		params.put("easymanschooljoin.phone", phone);
		params.put("easymanschooljoin.area", area);
		params.put("easymanschooljoin.email", email);
		params.put("easymanschooljoin.addr", addres);
		params.put("easymanschooljoin.household", household);
		params.put("easymanschooljoin.idcard", idcard);
		// Called before getFiles is read, so the helper's file list is settled before the loop
		// below.
		imgUpload.sumbit();
		int num = 0;
		// Null slots are skipped and num counts only real files, so the keys stay contiguous:
		// files [a, null, b] are sent as files[0]=a and files[1]=b.
		for (int i = 0; i < imgUpload.getFiles().size(); i++) {
			if (imgUpload.getFiles().get(i) != null) {
				params.put("files[" + num + "]", imgUpload.getFiles().get(i));
				++num;
			}
		}
		// The loading dialog is attached to this request and shown while it runs.
		AQuery query = aq.progress(Util.createLoadingDialog(this));
		AjaxCallback<String> callback = new AjaxCallback<String>() {

			@Override
			public void callback(String url, String result, AjaxStatus status) {
				// Only OK and NOTOK, in any letter case, produce a message; any other non-null
				// reply shows nothing, and a null reply means no response arrived.
				if (result != null) {
					if (result.equalsIgnoreCase("NOTOK")) {
						showToast("超时，上传失败 ", Toast.LENGTH_SHORT);
					} else if (result.equalsIgnoreCase("OK")) {
						showToast("上传成功 ", Toast.LENGTH_SHORT);
					}
				} else {
					showToast("未连接服务 ", Toast.LENGTH_SHORT);
				}
			}
		};
		query.ajax(url, params, String.class, callback);
	}

	private ImageUploadUtil.OnImagesNumberChangeListener imagesNumberChangeListener = new ImageUploadUtil.OnImagesNumberChangeListener() {

		@Override
		public void delete(List<File> f, List<ImageView> imgs, int imgViewNum) {
			if (f != null) {
				if (f.size() == 0) {
					aq.id(R.id.imgLl).gone();
				} else {
					int sum = 0;
					for (int i = 0; i < f.size(); i++) {
						if (f.get(i) == null) {
							++sum;
						}
					}
					if (f.size() == sum) {
						aq.id(R.id.imgLl).gone();
					} else {
						aq.id(R.id.imgLl).visible();
					}
				}
			}
		}

		@Override
		public void add(List<File> f, List<ImageView> imgs) {
			if (f != null) {
				if (f.size() == 0) {
					aq.id(R.id.imgLl).gone();
				} else {
					aq.id(R.id.imgLl).visible();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		imgUpload.resultActivity(requestCode, resultCode, data);
	}

}
