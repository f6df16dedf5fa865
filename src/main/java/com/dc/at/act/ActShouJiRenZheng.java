/*
 * Runs phone verification: a valid number is sent to the server to request an SMS code, and the
 * string the server returns is kept in the code field. Confirming compares the typed code with
 * that field and only on a match posts the number to the update endpoint. After a successful send,
 * a 60-second countdown runs on a daemon Timer whose task posts messages to timerHanlder, so the
 * send button's text and enabled state change on the main thread. onDestroy sets stopTimer, which
 * the task reads on its next tick.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActShouJiRenZheng extends TemplateModuleHeaderMainFooter implements View.OnClickListener{
	private static final long DELAY = 0;//第一次延迟执行时常,单位为:毫秒
	private static final long PERIOD = 1000;//周期间隔,单位为:毫秒
	private static final int MAX_SECONDS = 60;//倒计时开始的秒数
	private static final int MIN_SECONDS = 0;//倒计时结束的秒数
	/**
	 * Written only by the timer task and timer(), and read by the handler to build the countdown
	 * text.
	 */
	private int seconds;//剩余秒数
	private String code = "";
	
	private boolean stopTimer = false;//是否结束定时器,true:结束,false:继续
	private Timer t = null;
	/**
	 * Built on the activity's thread, so views are only touched here, never from the Timer thread;
	 * arg1 0 shows the remaining seconds and disables the button, arg1 1 restores the label and
	 * enables it.
	 */
	private Handler timerHanlder = new Handler(){
		public void handleMessage(Message msg) {
            switch (msg.arg1) {
           case 0:
        	   aq.id(R.id.sendSms).text(seconds + "秒后可重新发送");
        	   aq.id(R.id.sendSms).enabled(false);//禁用按键
        	   break;
           case 1:
			  aq.id(R.id.sendSms).text("获取验证码");
        	   aq.id(R.id.sendSms).enabled(true);//启用按键
        	   break;
            }
        }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    loadMainUI(R.layout.at_act_shoujirenzheng);
	    title("手机认证");
	    
	    doSth();
	}

	@Override
	public void doSth() {
		aq.id(R.id.del_icon).clicked(this);
		aq.id(R.id.anth).clicked(this);
		aq.id(R.id.sendSms).clicked(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.del_icon) {// 清空手机号码
			aq.id(R.id.et1).text("");
			return;
		}
		String phone = aq.id(R.id.et1).getText().toString();
		// Accepts exactly 11 digits whose first two are 13, 14, 15, 17 or 18: "13812345678"
		// matches, while "12812345678" or a 10-digit number does not. Every button except del_icon
		// passes this check first, including the send button.
		String regExp ="^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(phone);
		
		
		if(!m.matches()){
			showToast("请输入正确的手机号码", Toast.LENGTH_SHORT);
		} else
			switch (v.getId()) {
			case R.id.anth:
				String code = aq.id(R.id.et2).getText().toString();
				
				// An empty field is caught first, so the comparison with the stored server code
				// only runs on non-empty input.
				if("".equals(code)) showToast("请输入验证码");
				else if(!this.code.equals(code)) showToast("您输入的验证码不正确");
				else anth(phone);
				
				break;
	
			// sendSms is the only other id registered in doSth, so it is the one that reaches this
			// branch.
			default://发送验证码
				sendSms(phone);
			}
	}
	
	private void sendSms(String phone){
		// Cleared before the request so a code from an earlier send no longer matches while this
		// one is pending or if it fails.
		code = "";
		String URL = "http://203.0.113.10:1122/antu/p_users/p_users_phoneUsersVerifyPhone";
		Map<String, String> map = new HashMap<String, String>();
		map.put("users.id", antu.id);
		map.put("users.phonenum", phone);
		
		aq.ajax(URL, map, String.class, new AjaxCallback<String>(){
			public void callback(String url, String r, AjaxStatus status) {
				// Reply handling: null means no response, "NOTOK" means the send failed, and a
				// leading "-" marks a server message, shown with every '-' removed; anything else
				// is taken as the code.
				if(r == null) showToast("未连接服务", Toast.LENGTH_SHORT);
				else if("NOTOK".equals(r)) showToast("发送短信失败", Toast.LENGTH_SHORT);
				else if(r.startsWith("-")) showToast(r.replace("-", ""), Toast.LENGTH_SHORT);
				else {
					ActShouJiRenZheng.this.code = r;//记录短信的验证
					// The countdown starts only after a code arrives, so a failed send leaves the
					// button enabled.
					timer();
				}
			}
		});
	}

	private void anth(String phone){
		
		String URL = "http://203.0.113.10:1122/antu/p_users/p_users_phoneUpdateUsersPhone";
		Map<String, String> map = new HashMap<String, String>();
		map.put("users.id", antu.id);
		map.put("users.phonenum", phone);
		
		aq.ajax(URL, map, String.class, new AjaxCallback<String>(){
			public void callback(String url, String r, AjaxStatus status) {
				if(r == null) showToast("未连接服务", Toast.LENGTH_SHORT);
				else if("NOTOK".equals(r)) {
					showToast("认证失败", Toast.LENGTH_SHORT);
					// The typed code is cleared on either failure so the user re-enters it.
					aq.id(R.id.et2).text("");//清空验证的输入
				} else if(r.startsWith("-")){
					showToast(r.replace("-", ""), Toast.LENGTH_SHORT);
					aq.id(R.id.et2).text("");//清空验证的输入
				}
				else showToast("操作成功,等待认证");
			}
		});
	}
	
	
	/**
	 * Each call creates a fresh Timer and resets stopTimer and seconds before scheduling.
	 */
	private void timer(){
		t = null;
		t = new Timer(true); 
		stopTimer = false;//重新设定结束标志
		seconds = MAX_SECONDS;
		
		TimerTask task = new TimerTask() { 
			public void run() { 
				Message msg = new Message();
				// With DELAY 0 and PERIOD 1000 the first tick runs at once and shows 59; tick n
				// leaves 59 - n, so seconds reaches 0 on the tick about 59 seconds after start,
				// which sends arg1 1 and cancels both the task and the Timer.
				seconds--;
				msg.arg1 = 0;
				if(seconds == MIN_SECONDS){
					msg.arg1 = 1;
				 	timerHanlder.sendMessage(msg);
				 	this.cancel();//取消定时任务
				 	t.cancel();//取消定时器
				}else{
					timerHanlder.sendMessage(msg);  
					// The flag is read only after this tick's message has been posted.
					if(stopTimer){
						this.cancel();
						t.cancel();
					}
				}
			} 
		}; 
		t.schedule(task, DELAY, PERIOD); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown stops on the timer's next tick, not immediately.
		stopTimer = true;//销毁就自动停止定时器
	}
}
