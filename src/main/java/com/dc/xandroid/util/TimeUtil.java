/*
 * Formats how long ago a yyyy-MM-dd HH:mm:ss timestamp was as a short phrase, and parses such a
 * string into epoch milliseconds.
 */
package com.dc.xandroid.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	
	public static String getDistanceTime(String oldDate){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowDate=df.format(new Date());
		String str=null;
		// Fields are compared from year down to minute, and the first field where now is strictly
		// greater decides the wording; a different year shows the stored date itself. Each field
		// is compared alone, so a stored month of 03 against a current month of 04 gives 1个月前
		// whatever the days are. If no field is greater, the result is 刚刚. The input must be at
		// least 16 characters long.
		if(getResult(oldDate.substring(0,4),nowDate.substring(0, 4))){
			str=oldDate.substring(0,10);
		}else if(getResult(oldDate.substring(5,7),nowDate.substring(5, 7))){
			str=getResultTime(oldDate.substring(5,7), nowDate.substring(5, 7))+"个月前";
		}else if(getResult(oldDate.substring(8,10),nowDate.substring(8, 10))){
			str=getResultTime(oldDate.substring(8,10), nowDate.substring(8, 10))+"天前";
		}else if(getResult(oldDate.substring(11,13),nowDate.substring(11, 13))){
			str=getResultTime(oldDate.substring(11,13), nowDate.substring(11, 13))+"小时前";
		}else if(getResult(oldDate.substring(14,16),nowDate.substring(14, 16))){
			str=getResultTime(oldDate.substring(14,16), nowDate.substring(14, 16))+"分钟前";
		}else{
			str="刚刚";
		}
		return str;
	}

	/**
	 * Returns true only when now is strictly greater, so a timestamp later than now matches no
	 * field.
	 */
	private static boolean getResult(String oldDate,String nowDate){
		int old=Integer.parseInt(oldDate);
		int now=Integer.parseInt(nowDate);
		boolean tf=false;
		if (now>old) {
			tf=true;
		}
		return tf;
	}

	private static int getResultTime(String oldDate,String nowDate){
		int old=Integer.parseInt(oldDate);
		int now=Integer.parseInt(nowDate);
		int result=now-old;
		return result;
	}
	
	public static long StringToDate(String s){   
	    Date time=new Date( );   
	    SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
	    try { 
	    	time  = sd.parse( s );   
	    } catch(ParseException ex) { }  
		// If parsing fails, time still holds the Date created above, so the current time is
		// returned rather than an error.
		return time.getTime();   
	  }
}
