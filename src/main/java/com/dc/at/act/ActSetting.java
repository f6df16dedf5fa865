/*
 * Settings screen backed by the "set_config" preferences. init() loads the saved toggles and times
 * into the views. The master switch tbSwitch greys out or restores the other toggles and sets tf,
 * which gates every other click. onClick saves each toggle and keeps all-day, night and custom
 * mutually exclusive. showTime() and contrast() pick and store a start and end time, and mark the
 * end as next day when it falls before the start.
 */
package com.dc.at.act;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dc.antu.R;
import com.dc.at.custom.SettingInfoAlert;
import com.dc.at.custom.SettingInfoAlert.OnActionListener;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.DateUtil;

public class ActSetting extends TemplateModuleHeaderMainFooter implements OnClickListener {
	private SharedPreferences sp;

	/**
	 * Mirrors the master switch; while false, onClick ignores every click, including the ringtone
	 * and time-picker rows.
	 */
	private boolean tf=true;
	/**
	 * Every action except cancel just dismisses the dialog; none of them writes a setting.
	 */
	private OnActionListener listener = new OnActionListener() {

		@Override
		public void  onSelectedNight(Dialog dialog) {
			dialog.dismiss();
		}

		@Override
		public void onSelectedCancel(Dialog dialog) {

		}

		@Override
		public void onSelectedClose(Dialog dialog) {
			dialog.dismiss();
		}

		@Override
		public void  onSelectedAllDay(Dialog dialog) {
			dialog.dismiss();
		}
	};
	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		loadMainUI(R.layout.at_act_setting);
		title("系统设置");
		doSth();
	}
	
	@Override
	public void doSth() {
		aq.id(R.id.setting_dnd).clicked(this);
		aq.id(R.id.beep).clicked(this);
		// sp must be assigned before init() and before any handler runs, since all of them read or
		// write it.
		sp=getSharedPreferences("set_config", MODE_PRIVATE);
		init();
		// The master switch gets its own listener instead of going through onClick, because
		// onClick does nothing while tf is false and the switch could never be turned back on.
		// Turning it on calls open() and then init() to reload the saved states.
		aq.id(R.id.tbSwitch).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Editor editor= sp.edit();
				editor.putBoolean("switch", aq.id(R.id.tbSwitch).isChecked());
				editor.commit();
				if(aq.id(R.id.tbSwitch).isChecked()){
					open();
					init();
					tf=true;
				}else {
					close();
					tf=false;
				}
			}
		});
		aq.id(R.id.tbSound).clicked(this);
		aq.id(R.id.tbShock).clicked(this);
		aq.id(R.id.tbAllday).clicked(this);
		aq.id(R.id.tbNight).clicked(this);
		aq.id(R.id.tbCust).clicked(this);
		aq.id(R.id.time1).clicked(this);
		aq.id(R.id.time2).clicked(this);
	}
	private void init(){
		// With nothing stored, the defaults are switch on, sound and vibration on, all-day mode,
		// and a window of 08:00 to 16:00.
		boolean swtich=sp.getBoolean("switch", true);
		boolean sound=sp.getBoolean("sound", true);
		boolean shock=sp.getBoolean("shock", true);
		boolean allday=sp.getBoolean("allday", true);
		boolean night=sp.getBoolean("night", false);
		boolean cust=sp.getBoolean("cust", false);
		String start=sp.getString("start", "08:00:00");
		String end=sp.getString("end", "16:00:00");

		String startDate=sp.getString("startdate", "08:00 AM");
		String endDate=sp.getString("enddate", "16:00 PM");
		
		aq.id(R.id.tbSwitch).checked(swtich);
		aq.id(R.id.tbSound).checked(sound);
		aq.id(R.id.tbShock).checked(shock);
		aq.id(R.id.tbAllday).checked(allday);
		aq.id(R.id.tbNight).checked(night);
		aq.id(R.id.tbCust).checked(cust);
		aq.id(R.id.tvTime1).text(startDate);
		aq.id(R.id.tvTime2).text(endDate);
		// Only the off state is applied here; the on state is only restored through open() in the
		// switch handler.
		if(!swtich){
			close();
			tf=false;
		}
	}

	@Override
	public void onClick(View v) {
		if(tf){
			Editor editor= sp.edit();
			switch (v.getId()) {

				case R.id.tbSound:
					editor.putBoolean("sound", aq.id(R.id.tbSound).isChecked());
					break;
				case R.id.tbShock:
					editor.putBoolean("shock", aq.id(R.id.tbShock).isChecked());
					break;
				case R.id.beep://铃声
					Intent intent = new Intent();
					ComponentName comp = new ComponentName("com.android.settings",
							"com.android.settings.SoundSettings");
					intent.setComponent(comp);
					intent.setAction(Intent.ACTION_VIEW);
					try {
						startActivityForResult(intent, 0);
					} catch (ActivityNotFoundException e) {
						// Thrown when the system sound-settings activity named above does not
						// exist on the device.
						showToast("未找到铃声设置", Toast.LENGTH_SHORT);
					}
					break;
				// The three modes behave like a radio group. Checking one unchecks the other two.
				// Unchecking all-day checks night, and unchecking night or custom checks all-day.
				case R.id.tbAllday:
					editor.putBoolean("allday", aq.id(R.id.tbAllday).isChecked());
					if(aq.id(R.id.tbAllday).isChecked()){
						aq.id(R.id.tbNight).checked(false);
						aq.id(R.id.tbCust).checked(false);
					}else {
						aq.id(R.id.tbNight).checked(true);
					}
					break;
				case R.id.tbNight:
					editor.putBoolean("night", aq.id(R.id.tbNight).isChecked());
					if(aq.id(R.id.tbNight).isChecked()){
						aq.id(R.id.tbAllday).checked(false);
						aq.id(R.id.tbCust).checked(false);
					}else {
						aq.id(R.id.tbAllday).checked(true);
					}
					break;
				case R.id.tbCust:
					editor.putBoolean("cust", aq.id(R.id.tbCust).isChecked());
					if(aq.id(R.id.tbCust).isChecked()){
						aq.id(R.id.tbAllday).checked(false);
						aq.id(R.id.tbNight).checked(false);
					}else {
						aq.id(R.id.tbAllday).checked(true);
					}
					break;
				case R.id.time1:
					showTime(R.id.tvTime1);
					break;
				case R.id.time2:
					showTime(R.id.tvTime2);
					break;
				case R.id.setting_dnd:
					SettingInfoAlert settingInfoAlert = new SettingInfoAlert(this);
					settingInfoAlert.setCurrentSelect(R.id.setting_info_alert_action_icon1);
					settingInfoAlert.setOnActionListener(listener);
					settingInfoAlert.show();
					break;

			}
		// All three modes are written after every click, so the toggles changed as a side effect
		// above are saved too, not only the one that was clicked.
		editor.putBoolean("allday", aq.id(R.id.tbAllday).isChecked());
		editor.putBoolean("night", aq.id(R.id.tbNight).isChecked());
		editor.putBoolean("cust", aq.id(R.id.tbCust).isChecked());
		editor.commit();
		}
	}
	/**
	 * 关闭设置
	 */
	private void close(){
		aq.id(R.id.tbSound).background(R.drawable.unon);
		aq.id(R.id.tbShock).background(R.drawable.unon);
		aq.id(R.id.tbAllday).background(R.drawable.unon);
		aq.id(R.id.tbNight).background(R.drawable.unon);
		aq.id(R.id.tbCust).background(R.drawable.unon);
		
		// Grey text marks the rows as disabled while the master switch is off.
		aq.id(R.id.tv1).textColor(Color.parseColor("#a6a6a6"));
		aq.id(R.id.tv2).textColor(Color.parseColor("#a6a6a6"));
		aq.id(R.id.tv3).textColor(Color.parseColor("#a6a6a6"));
		aq.id(R.id.tv4).textColor(Color.parseColor("#a6a6a6"));
		
		aq.id(R.id.tvSound).textColor(Color.parseColor("#a6a6a6"));
		aq.id(R.id.tvShock).textColor(Color.parseColor("#a6a6a6"));
		aq.id(R.id.tvAllday).textColor(Color.parseColor("#a6a6a6"));
		aq.id(R.id.tvNight).textColor(Color.parseColor("#a6a6a6"));
		aq.id(R.id.tvCust).textColor(Color.parseColor("#a6a6a6"));
	}
	/**
	 * 开启
	 */
	private void open(){
		aq.id(R.id.tbSound).background(R.drawable.at_toggle_bg);
		aq.id(R.id.tbShock).background(R.drawable.at_toggle_bg);
		aq.id(R.id.tbAllday).background(R.drawable.at_toggle_bg);
		aq.id(R.id.tbNight).background(R.drawable.at_toggle_bg);
		aq.id(R.id.tbCust).background(R.drawable.at_toggle_bg);
		
		// Black text restores the enabled look that matches close().
		aq.id(R.id.tv1).textColor(Color.parseColor("#000000"));
		aq.id(R.id.tv2).textColor(Color.parseColor("#000000"));
		aq.id(R.id.tv3).textColor(Color.parseColor("#000000"));
		aq.id(R.id.tv4).textColor(Color.parseColor("#000000"));
		
		aq.id(R.id.tvSound).textColor(Color.parseColor("#000000"));
		aq.id(R.id.tvShock).textColor(Color.parseColor("#000000"));
		aq.id(R.id.tvAllday).textColor(Color.parseColor("#000000"));
		aq.id(R.id.tvNight).textColor(Color.parseColor("#000000"));
		aq.id(R.id.tvCust).textColor(Color.parseColor("#000000"));
	}
	public void showTime(final int rid){
		String date=DateUtil.getCurrentTime();
		// Relies on the current-time string having the hour at characters 11–12 and the minute at
		// 14–15.
		int nhour=Integer.parseInt(date.substring(11, 13));
		int nmin=Integer.parseInt(date.substring(14, 16));
		final String month=date.substring(0, 10);
		TimePickerDialog.OnTimeSetListener ls = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				// The hour stays 24-hour with an AM/PM suffix: 9:05 becomes "09:05 AM" and 14:30
				// becomes "14:30 PM".
				String ap="AM";
				if(hour>=12){
					ap="PM";
				}
				String ten="0";
				if(hour>9){
					ten="";
				}
				// contrast() reads two digits after the colon
				String minTen="0";
				if(minute>9){
					minTen="";
				}
				
				aq.id(rid).text(ten+hour+":"+minTen+minute+" "+ap);
				contrast();
			}
		};

		Dialog builder = new TimePickerDialog(this,ls,nhour,nmin,true);
		builder.show();
	}
	/**
	 * 时间对比
	 */
	private void contrast(){
		String start=aq.id(R.id.tvTime1).getText().toString();
		// The "第二日 " prefix from an earlier next-day result is removed, so the end value parses
		// the same way as the start.
		String end=aq.id(R.id.tvTime2).getText().toString().replace("第二日 ", "");
		String[] starts=start.split(":");
		String[] ends=end.split(":");
		// The last two characters before the colon are taken as the hour, which also copes with
		// any prefix left in the start text.
		int s1=Integer.parseInt(starts[0].substring(starts[0].length()-2,starts[0].length()));
		int s2=Integer.parseInt(starts[1].substring(0,2));
		int e1=Integer.parseInt(ends[0].substring(ends[0].length()-2,ends[0].length()));
		int e2=Integer.parseInt(ends[1].substring(0,2));
		boolean tf=false;
		// The end counts as next day when it is earlier than the start. Start 22:00 and end 06:00
		// gives 22 > 6. Equal hours compare minutes, and identical times are not next day.
		if(s1>e1){
			tf=true;
		}else if(s1==e1){
			if(s2>e2){
				tf=true;
			}
		}
		Editor editor=sp.edit();
		// The stored times are not zero-padded: 09:05 is saved as "9:5:00".
		editor.putString("start", s1+":"+s2+":00");
		editor.putString("end", e1+":"+e2+":00");
		editor.putString("startdate", start);
		editor.putString("enddate", end);
		if(tf){
			aq.id(R.id.tvTime2).text("第二日 "+end);
			// A next-day end keeps the same hour and minute but stores 30 seconds instead of 00,
			// and its display text gets the "第二日 " prefix.
			editor.putString("end", e1+":"+e2+":30");
			editor.putString("enddate", "第二日 "+end);
		}
		editor.commit();
	}	
}
