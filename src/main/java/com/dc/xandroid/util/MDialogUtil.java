/*
 * Shows a spinner progress dialog that the user cannot cancel or touch away, and hides it later.
 * Each show builds a new dialog and dismiss acts only on the latest one, so show must be called
 * first.
 */
package com.dc.xandroid.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class MDialogUtil {

	private Activity context;
	private ProgressDialog progressDialog;

	public MDialogUtil(Activity context) {
		this.context = context;
	}

	public void show(String msg) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgress(0);
		progressDialog.show();
	}

	public void dismiss() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
