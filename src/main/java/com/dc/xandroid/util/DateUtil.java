/*
 * Formats the current device time as strings, read from Calendar.getInstance in the default time
 * zone. Each part is zero-padded by hand to two digits, and the year is printed as is.
 */
package com.dc.xandroid.util;

import android.text.format.DateFormat;

import java.util.Calendar;

public class DateUtil {
	/**
	 * 获取年
	 * @return 2014
	 */
	public static String getYear(){
		int y = Calendar.getInstance().get(Calendar.YEAR);
		// Concatenating with an empty string turns the int into its decimal text.
		return y + "";
	}
	/**
	 * 获取当前日期，格式：yyyy-MM-dd
	 * @return
	 */
	public static String getCurrentDate(){

		Calendar c = Calendar.getInstance();

		int y = c.get(Calendar.YEAR);       // 获取年份 

		// Calendar.MONTH counts from 0, so 1 is added: a raw 0 becomes month 1 and is padded to
		// "01".
		int M = c.get(Calendar.MONTH) + 1;  // 获取月份 

		int d = c.get(Calendar.DATE);       // 获取日期 

		String M_ = "";
		if(M < 10) { 
			M_ = "0" + M; 
		} else { 
			M_ = "" + M; 
		} 



		String d_ = "";

		if(d<10) {

		d_ = "0" + d;

		} else {

		d_ = "" + d;

		}



		String datestr = y + "-" + M_ + "-" + d_;

		return datestr;

	}
	/**
	 * 获取当前时间，格式：yyyy-MM-dd HH:mm:ss
	 * @return 
	 */
	public static String getCurrentTime(){

		Calendar c = Calendar.getInstance();

		int y = c.get(Calendar.YEAR);       // 获取年份 

		int M = c.get(Calendar.MONTH) + 1;  // 获取月份 

		int d = c.get(Calendar.DATE);       // 获取日期 

		String M_ = "";
		if(M < 10) { 
			M_ = "0" + M; 
		} else { 
			M_ = "" + M; 
		} 



		String d_ = "";

		if(d<10) {

		d_ = "0" + d;

		} else {

		d_ = "" + d;

		}



		// HOUR_OF_DAY gives 0 to 23, so the result is 24-hour time; hour 7, minute 5, second 30
		// becomes "07:05:30".
		int h = c.get(Calendar.HOUR_OF_DAY); // 获取小时
		int m = c.get(Calendar.MINUTE);      // 获取分钟
		int s = c.get(Calendar.SECOND);      // 获取秒

		String h_ = "";
		if(h < 10) { h_ = "0" + h; } else { h_ = "" + h; }
		String m_ = "";
		if(m < 10) { m_ = "0" + m; } else { m_ = "" + m; }
		String s_ = "";
		if(s < 10) { s_ = "0" + s; } else { s_ = "" + s; }

		String datestr = y + "-" + M_ + "-" + d_ + " " + h_ + ":" + m_ + ":" + s_;

		return datestr;

	}
	/**
	 * 获取月-日 时：分：秒
	 * @return 05-01 08:13:01
	 */
	public static String getCurrentMonthTime(){
		
		Calendar c = Calendar.getInstance();
		
		int M = c.get(Calendar.MONTH) + 1;  // 获取月份 
		
		int d = c.get(Calendar.DATE);       // 获取日期 
		
		String M_ = "";
		if(M < 10) { 
			M_ = "0" + M; 
		} else { 
			M_ = "" + M; 
		} 
		
		
		
		String d_ = "";
		
		if(d<10) {
		
		d_ = "0" + d;
		
		} else {
		
		d_ = "" + d;
		
		}
		
		
		
		int h = c.get(Calendar.HOUR_OF_DAY); // 获取小时
		int m = c.get(Calendar.MINUTE);      // 获取分钟
		int s = c.get(Calendar.SECOND);      // 获取秒
		
		String h_ = "";
		if(h < 10) { h_ = "0" + h; } else { h_ = "" + h; }
		String m_ = "";
		if(m < 10) { m_ = "0" + m; } else { m_ = "" + m; }
		String s_ = "";
		if(s < 10) { s_ = "0" + s; } else { s_ = "" + s; }
		
		String datestr = M_ + "-" + d_ + " " + h_ + ":" + m_ + ":" + s_;
		
		return datestr;
	}
	
	/**
	 * 获取明天的日期
	 * @return
	 */
	public static String getDateForTomorrow(){
		Calendar c = Calendar.getInstance();
		long toDayMillisecond = c.getTimeInMillis();	//获取时间戳(当前时间)
		// 24*60*60*1000 = 86,400,000 ms, one day, which still fits in int before it widens to
		// long.
		long oneDayMillisecond = 24*60*60*1000;
		long tomorrowMillisecond = toDayMillisecond+oneDayMillisecond;
		String tomorrow = DateFormat.format("yy-MM-dd", tomorrowMillisecond).toString();
		// The two-digit yy year gets a "20" prefix, so the result reads yyyy-MM-dd only for years
		// 2000 to 2099.
		tomorrow = "20" + tomorrow;
		return tomorrow;
	}
	
	public static boolean isNight(){
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Night is hours 19 to 23 and 0 to 5; hours 18 and 6 count as day.
		return h>18||h<6?true:false;
	}
}
