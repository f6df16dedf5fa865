/*
 * Looks up traffic violation records by ID card number and opens the first match in
 * ActWFQueryResult. A click on the go button reads the field and rejects an empty entry with a
 * toast. Otherwise it posts the number to the server while a loading dialog is shown.
 */
package com.dc.at.act;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 违法查询
 */
public class ActWFQuery extends TemplateModuleHeaderMainFooter implements
		OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadMainUI(R.layout.at_act_wf_query);

		aq.id(R.id.title_center).text("违法查询");
		doSth();
	}

	@Override
	public void doSth() {

		aq.id(R.id.go).clicked(this);

	}

	@Override
	public void onClick(View v) {

		String idcard = aq.id(R.id.et).getText().toString();
		if ("".equals(idcard)) {
			showToast("请输入您的身份证号", Toast.LENGTH_SHORT);
		} else {
			commit(idcard);
		}

	}

	// 查询
	private void commit(String idcard) {
		String url = "http://203.0.113.10:1122/antu/p_sin/p_sin_readAntusinByPage";
		Map<String, String> params = new HashMap<String, String>();

		// The server reads the number under the key cond['idcard'].
		params.put("cond['idcard']", idcard);

		Dialog loadingDialog = Util.createLoadingDialog(this);
		aq.progress(loadingDialog).ajax(url, params, JSONArray.class,
				new AjaxCallback<JSONArray>() {

					public void callback(String url, JSONArray object,
							AjaxStatus status) {

						// A null result means no response came back.
						if (object == null) {
							showToast("未连接服务", Toast.LENGTH_SHORT);
						} else {

							try {

								// Element 1 of the response holds the record list; element 0 is
								// not read.
								JSONArray jsonArray = object.getJSONArray(1);

								if (jsonArray.length() == 0) {
									showToast("没有查询到违法记录", Toast.LENGTH_SHORT);
								} else {
									// Only the first record is passed on, as eight string extras;
									// the idcard sent on is the one from the record, not the typed
									// one.
									JSONObject jsonObject = jsonArray
											.getJSONObject(0);

									String id = jsonObject.getString("id");
									String idcard = jsonObject
											.getString("idcard");
									String carno = jsonObject.getString("carno");
									String cardno = jsonObject
											.getString("cardno");
									String sindate = jsonObject
											.getString("sindate");
									String addr = jsonObject.getString("addr");
									String cont = jsonObject.getString("cont");
									String deal = jsonObject.getString("deal");

									Bundle bundle = new Bundle();
									bundle.putString("id", id);
									bundle.putString("idcard", idcard);
									bundle.putString("carno", carno);
									bundle.putString("cardno", cardno);
									bundle.putString("sindate", sindate);
									bundle.putString("addr", addr);
									bundle.putString("cont", cont);
									bundle.putString("deal", deal);

									skipPage(ActWFQueryResult.class, bundle);

								}

							} catch (JSONException e) {
								// A response lacking element 1 or any of the eight fields ends
								// here, with no page and no toast.
								e.printStackTrace();
							}
						}
					}

				});

	}

}
