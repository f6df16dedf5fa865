/*
 * Follows the same flow as the non-driver form but is keyed by ID card number instead of plate
 * data: it validates five text fields and posts them to the driver-info update endpoint. doSth
 * only wires the go button. onClick runs modify, which calls submit once every field is filled and
 * the mobile number matches the pattern; submit's callback reports the outcome as a toast.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 更改信息（司机）
 */
public class ActInfoUudateOne extends TemplateModuleHeaderMainFooter implements View.OnClickListener {

	/* (non-Javadoc)
	 * @see com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_info_update_one);
		aq.id(R.id.title_center).text(getIntent().getStringExtra("name"));
		
		doSth();
	}
	
	/* (non-Javadoc)
	 * @see com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter#doSth()
	 */
	@Override
	public void doSth() {
		aq.id(R.id.go).clicked(this);
	}

	@Override
	public void onClick(View v) {
		// Only go is registered with this listener, so the clicked view is not checked.
		modify();
	}
	
	private void modify(){
		String idcard = aq.id(R.id.et1).getText().toString();
		String addr = aq.id(R.id.et2).getText().toString();
		String zipcode = aq.id(R.id.et3).getText().toString();
		String fixphone = aq.id(R.id.et4).getText().toString();
		String phone = aq.id(R.id.et5).getText().toString();
		
		// The first empty field, in the order ID card, address, postal code, landline, mobile,
		// gets the prompt and ends the check.
		if("".equals(idcard)){
			showToast("请输入您的身份证号码", Toast.LENGTH_SHORT);
		} else if("".equals(addr)){
			showToast("请输入邮寄地址", Toast.LENGTH_SHORT);
		} else if("".equals(zipcode)){
			showToast("请输入邮政编码", Toast.LENGTH_SHORT);
		} else if("".equals(fixphone)){
			showToast("请输入您的固定电话", Toast.LENGTH_SHORT);
		} else if("".equals(phone)){
			showToast("请输入您的手机号码", Toast.LENGTH_SHORT);
		}  else{
			// Requires eleven digits with a 13, 14, 15, 17 or 18 prefix: 15912345678 matches,
			// 12912345678 does not.
			String regex = "^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$" ;  
			Pattern p=Pattern.compile(regex);
			Matcher matcher = p.matcher(phone);
			if(matcher.matches()){
				submit();
			}else{
				showToast("请输入正确的手机号码", Toast.LENGTH_SHORT);
			}
		}
	}
	
	private void submit(){
		String idcard = aq.id(R.id.et1).getText().toString();
		String addr = aq.id(R.id.et2).getText().toString();
		String zipcode = aq.id(R.id.et3).getText().toString();
		String fixphone = aq.id(R.id.et4).getText().toString();
		String phone = aq.id(R.id.et5).getText().toString();
		
		String url = "http://203.0.113.10:1122/antu/p_driverinfo/p_driverinfo_updateAntudriverinfo";
		Map<String, String> params = new HashMap<String, String>();
		// Keys use the cond['...'] form; the ID card value takes the place of the plate fields
		// that the owner form sends.
		params.put("cond['idcard']", idcard);
		params.put("cond['addr']", addr);
		params.put("cond['zipcode']", zipcode);
		params.put("cond['fixphone']", fixphone);
		params.put("cond['phone']", phone);
		
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String state, AjaxStatus status) {
				// Null means no response arrived, NOTOK is the failure reply, and anything else is
				// reported as a successful change.
				if(state == null){
					showToast("未连接服务", Toast.LENGTH_SHORT);
				}else if("NOTOK".equals(state)){
					showToast("信息变更失败", Toast.LENGTH_SHORT);
				}else{
					showToast("信息变更成功", Toast.LENGTH_SHORT);
				}
			}
			
		});
	}
}
