package com.dc.xandroid.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 系统自带组件工具类
 */
public class SystemWidgetUtil {
	/**
	 * One shared Intent, overwritten by every call.
	 */
	private static Intent intent;

	/**
	 * 拨打电话
	 * 
	 * @param act
	 * @param number
	 */
	public static void call(Activity act, String number) {
		// ACTION_DIAL only opens the dialer with the number filled in. It does not place the call.
		intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		act.startActivity(intent);
	}

	/**
	 * 发送短信
	 * 
	 * @param act
	 * @param content
	 */
	public static void sendSmsInfo(Activity act, String content) {
		/**
		 * Intent
		 */
		intent = new Intent(Intent.ACTION_VIEW);
		/**
		 * 向短信应用发送所传递的数据content，其中的"sms_body"为协议名
		 */
		intent.putExtra("sms_body", content);
		/**
		 * type为类型，"vnd.android-dir/mms-sms"为短信内容的协议名
		 */
		intent.setType("vnd.android-dir/mms-sms");
		/**
		 * 调用startActivity()方法发送意图
		 */
		act.startActivity(intent);
	}
	/**
	 * 清除html标签
	 * @param htmlStr
	 * @return
	 */
	public static String clearHTML(String htmlStr){

	     // Removes everything from '<' to the next '>'. "<b>Hi</b>" gives "Hi". Entities such as
	     // &amp; are left as they are. A null htmlStr throws.
	     String regEx_html="<[^>]+>"; //定义HTML标签的正则表达式
	     
	     Pattern p_html=Pattern.compile(regEx_html,Pattern.CASE_INSENSITIVE);
	     Matcher m_html=p_html.matcher(htmlStr);
	     htmlStr=m_html.replaceAll(""); //过滤html标签 
	     
	     return htmlStr;
	}
}
