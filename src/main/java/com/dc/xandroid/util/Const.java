package com.dc.xandroid.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Values shared by the screens.
 */
public class Const {
	/**
	 * The chosen city, known by its name, sent as cond['cityid'] and *.cityid. The home screen's
	 * location fix and the header's city chooser write it; "" until then.
	 */
	public static String cityid = "";
	/**
	 * City names offered by the header's city chooser and the driving-school sign-up form; the
	 * located city joins them.
	 */
	public static List<String> citys = new ArrayList<String>();
	/**
	 * Set after a comment is posted, so the reading screen reloads its comments once.
	 */
	public static boolean isTalk = false;
	/**
	 * Hot line shown and dialled by the question screens.
	 */
	public static String askphone = "122";
	/**
	 * Signed-in user of the older screens (ActSet, ActSetPassword).
	 */
	public static String id = "";
	public static String account = "";
	public static String phoneflag = "";
	/**
	 * SharedPreferences file and key of the "download over wifi only" switch.
	 */
	public static final String IS_WIFI_DOWNLOAD_FILENAME = "wifi_download";
	public static final String WD_STATE_KEY_NAME = "wd_state";
}
