/*
 * Decides from the "set_config" preferences whether a push message may be shown now, and if so
 * posts a notification whose tap opens ActZNInbox. All the work happens in the constructor. The
 * switch, allday, night and cust flags combine into one allday result, then the JSON payload's
 * "custom_content" object supplies the user id and the text.
 */
package com.dc.xandroid.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.dc.antu.R;
import com.dc.at.act.ActZNInbox;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtil {
	private Context context;// 定义上下文
	// 定义通知栏展现的内容信息 
	private int icon = R.drawable.logo;
	private String tickerText = "来自一条安途的消息";
	
	// 定义通知栏布局 
	private RemoteViews view;
	//设置Notification 
	private Notification notification;
	//通知管理 
	private NotificationManager manager;
	//动作与通知的关联
	private PendingIntent contentIntent;
	//数据存储
	private SharedPreferences sp;
	
	public NotificationUtil(Context context,String json) {
		sp=context.getSharedPreferences("set_config", Context.MODE_PRIVATE);
		boolean swtich=sp.getBoolean("switch", true);
		boolean sound=sp.getBoolean("sound", true);
		boolean shock=sp.getBoolean("shock", true);
		// allday starts true unless stored, as ActSetting shows it.
		boolean allday=sp.getBoolean("allday", true);//全天
		boolean night=sp.getBoolean("night", false);//勿扰
		// Night mode allows messages between 08:00 and 22:00 of the current day, both ends
		// included.
		if(night){
			String start=DateUtil.getCurrentDate()+" 08:00:00";
			String end=DateUtil.getCurrentDate()+" 22:00:00";
			String now=DateUtil.getCurrentTime();
			if(TimeUtil.StringToDate(start)<=TimeUtil.StringToDate(now)&&TimeUtil.StringToDate(now)<=TimeUtil.StringToDate(end)){
				allday=true;
			}
		}
		boolean cust=sp.getBoolean("cust", false);//自定义
		if(cust){
			String start=DateUtil.getCurrentDate()+" "+sp.getString("start", "");
			String end=DateUtil.getCurrentDate()+" "+sp.getString("end", "");
			// When the stored end time ends in ":30" (ActSetting's next-day mark), the end is taken as
			// that time tomorrow, and the window begun yesterday still holds until that time today.
			if(sp.getString("end", "").endsWith(":30")){
				if(TimeUtil.StringToDate(DateUtil.getCurrentTime())<=TimeUtil.StringToDate(end)){
					allday=true;
				}
				end=DateUtil.getDateForTomorrow()+" "+sp.getString("end", "");
			}
			String now=DateUtil.getCurrentTime();
			// Times are compared as the numbers TimeUtil.StringToDate returns. For start "09:00"
			// and end "18:00", a message at 12:00 is allowed.
			if(TimeUtil.StringToDate(start)<=TimeUtil.StringToDate(now)&&TimeUtil.StringToDate(now)<=TimeUtil.StringToDate(end)){
				allday=true;
			}
		}
		if(swtich&&allday){
			try {
				manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notification = new Notification();
				notification.icon = icon;
				notification.tickerText = tickerText;
				view = new RemoteViews(context.getPackageName(),
						R.layout.noti);
				notification.contentView = view;
				if(sound)
					notification.defaults |= Notification.DEFAULT_SOUND;//声音   
				if(shock)
					notification.defaults |= Notification.DEFAULT_VIBRATE;// 震动  
				Intent intent = new Intent(context, ActZNInbox.class);
				JSONObject jsonObject;
				jsonObject = new JSONObject(json);
				// A payload without a "custom_content" object throws JSONException, which is
				// caught below, so nothing is posted.
				JSONObject jsonCont = jsonObject.getJSONObject("custom_content");
				Log.d("data", json);
				String name = "收件箱";
				String uid = JSONUtil.getAttrFromJson(jsonCont, "uid");
				String cont=JSONUtil.getAttrFromJson(jsonCont, "cont");
				Bundle bundle = new Bundle();
				bundle.putString("id", uid);
				bundle.putString("name", name);
				intent.putExtras(bundle);
				// The fixed request code with FLAG_UPDATE_CURRENT reuses one pending intent,
				// replacing its extras with the newest uid.
				contentIntent = PendingIntent.getActivity(context,
						R.string.app_name, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				notification.contentIntent = contentIntent;
				notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
			
				notification.contentView.setTextViewText(R.id.cont, cont);
				// Id 0 means each new message replaces the one already shown.
				manager.notify(0, notification);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
