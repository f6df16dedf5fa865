/*
 * Keeps a single loading dialog from Util.createLoadingDialog in a static field, built with the
 * context of the first getInstance call. Later calls reuse that dialog whatever context they pass,
 * until reset clears both fields and the next call builds a new one.
 */
package com.dc.xandroid.util;

import android.app.Dialog;
import android.content.Context;

public class WaitingDlgUtil {
	private static WaitingDlgUtil dlgUtil;
	public static Dialog waitingDlg = null;
	
	private WaitingDlgUtil(){
		
	}
	
	public static WaitingDlgUtil getInstance(Context ctx){
		if(dlgUtil == null){
			dlgUtil = new WaitingDlgUtil();
			waitingDlg = Util.createLoadingDialog(ctx);			
		}
		
		return dlgUtil;
	}
	
	public static void reset(){
		waitingDlg = null;
		dlgUtil = null;
	}
}
