/*
 * Checks a server for a newer app version and, when the user agrees, downloads the APK to external
 * storage and hands it to the package installer. checkVersion must run first, because it stores
 * the activity and AQuery instance that every other method uses. Its ajax callback compares
 * versions and may show a confirm dialog. The dialog's positive button posts a message to
 * MyHandler, which downloads the file and opens it only if its package name and signing
 * certificates match the installed app. testNotifaction separately posts a fixed notification that
 * opens ActLogin.
 */
package com.dc.xandroid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.at.act.ActLogin;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class CheckVersionUtil extends Thread {

	/**
	 * Null until checkVersion sets it. It supplies the context for dialogs, package lookups and
	 * intents, and is finished after a verified download.
	 */
	private Activity actvity;

	private NotificationManager mNotificationManager;

	private MyHandler myhandler = null;
	/**
	 * The same AQuery serves the version request, the APK download and the toast context.
	 */
	private AQuery aq;

	/**
	 * The request is asynchronous, so this method returns before any comparison or dialog happens.
	 */
	public void checkVersion(Activity act) {
		this.actvity = act;
		aq = new AQuery(act);
		TelephonyManager tm = (TelephonyManager) actvity
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String strLocalVersion;
		PackageManager manager = actvity.getPackageManager();

		try {
			PackageInfo info = manager.getPackageInfo(actvity.getPackageName(),
					0);
			// Declared final so the anonymous callback below can read it.
			strLocalVersion = info.versionName;
			String url = "http://203.0.113.10:1122/antu/readversion";
			Map<String, String> params = new HashMap<String, String>();
			params.put("pt", "and");
			aq.ajax(url, params, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String result,
						AjaxStatus status) {
					// AQuery delivers a null result when the request fails, and the check then
					// ends silently.
					if (result == null) {
						return;
					}
					// the response starts with the server's version number, followed by "antu"
					String[] strArray = result.split("antu");
					if (strArray.length > 0) {
						// Versions are compared as floats, so "1.10" parses to 1.1 and ranks below
						// "1.9". A version that does not parse, such as "1.2.3", is not compared and
						// no dialog is shown.
						try {
							Float newVersion = Float.parseFloat(strArray[0]);
							Float localVersion = Float
									.parseFloat(strLocalVersion);
							if (newVersion > localVersion) {
								showDlg4Update();
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			// Failure to read the local package info ends the check with only a stack trace.
			e.printStackTrace();
		}

	}

	/**
	 * The negative button has an empty handler, so cancelling just dismisses the dialog.
	 */
	private void showDlg4Update() {
		new AlertDialog.Builder(actvity)
				.setMessage("当前有新版本，是否升级?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@SuppressWarnings("static-access")
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									actvity.setResult(actvity.RESULT_OK);

									File sdDir = null;
									sdDir = Environment
											.getExternalStorageDirectory();
									final File file = new File(sdDir, "antu_"
											+ CommHelper.getFormedCurDateNoline()
											+ ".apk");
									// A Handler built with no Looper binds to the current thread,
									// which is the main thread during onClick. handleMessage
									// therefore runs on the UI thread after the click returns, and
									// the message's what value is ignored.
									myhandler = new MyHandler();
									myhandler.sendEmptyMessage(0);
								} catch (Exception e) {
									Log.e("down apk", e.getMessage());
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			final File sdDir = Environment.getExternalStorageDirectory();
			// The name is rebuilt here from the current date string, so a download on another day
			// writes a differently named file.
			final File file = new File(sdDir, "antu_"
					+ CommHelper.getFormedCurDateNoline() + ".apk");

			// The flag query parameter carries the manifest meta-data value stored under "shopid".
			String url = "http://203.0.113.10:1122/antu/updateapk"
					+ "?flag=" + MetaDataUtil.getMetaDataAppliction(actvity, "shopid");
			aq.download(url, file, new AjaxCallback<File>() {
				@Override
				public void callback(String url, File file, AjaxStatus status) {
					// A null file (failed download) and a file that fails the signature check both
					// lead only to the toast.
					if (file != null && hasSameSignatureAsApp(file)) {
						openFile(file);
						AbstractAjaxCallback.getLastStatus();
						// The activity finishes right after the installer is launched.
						actvity.finish();
					} else {
						showToast("下载失败，请检查网络", Toast.LENGTH_LONG);
					}

				}
			});
		}
	}

	/**
	 * Returns true only when the archive parses, has at least one signature, declares this app's
	 * package name, and its signature set equals the installed one. Because sets are compared,
	 * order and duplicates are ignored: installed {A} against archive {A, B} gives false. Any
	 * exception also gives false.
	 */
	private boolean hasSameSignatureAsApp(File file) {
		try {
			PackageManager pm = actvity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !actvity.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(
					actvity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	private void openFile(File file) {
		Intent intent = new Intent();
		// Starts the installer in its own task, so it stays up after this activity finishes.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		actvity.startActivity(intent);
	}
	protected void showToast(String msg, int duration) {
		// Uses AQuery's context, so it depends on checkVersion having run.
		Toast.makeText(aq.getContext(), msg, duration).show();
	}

	@SuppressWarnings("deprecation")
	public void testNotifaction() {
		mNotificationManager = (NotificationManager) actvity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Instantiate the Notification:
		int icon = 1;
		CharSequence tickerText = "任务下载开始";
		long when = System.currentTimeMillis();
		// Define the Notification's expanded message and Intent:
		CharSequence contentTitle = "下载内容";
		CharSequence contentText = "示例应用";
		Intent notificationIntent = new Intent(actvity, ActLogin.class);
		// SINGLE_TOP reuses ActLogin if it is already on top instead of stacking a new copy.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(actvity, 0,
				notificationIntent, 0);

		Notification lastNotification = new Notification(icon, tickerText, when);
		lastNotification.defaults |= Notification.DEFAULT_SOUND;

		lastNotification.defaults |= Notification.DEFAULT_VIBRATE;
		lastNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		lastNotification.setLatestEventInfo(actvity, contentTitle,
				contentText, contentIntent);

		mNotificationManager.notify(123, lastNotification);

	}

}
