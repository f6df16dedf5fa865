/*
 * Shows a dialog with three mode actions and a cancel, and forwards each tap to an
 * OnActionListener. The public constants are the view ids of the three icons, so a caller passes
 * one to setCurrentSelect to mark that action. The three actions leave the dialog open for the
 * listener to close. Cancel dismisses it first.
 */
package com.dc.at.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.dc.antu.R;

public class SettingInfoAlert extends Dialog implements View.OnClickListener {
	public static final int SETTING_INFO_OPEN_ALL_DAY = R.id.setting_info_alert_action_icon1;
	public static final int SETTING_INFO_OPEN_NIGHT = R.id.setting_info_alert_action_icon2;
	public static final int SETTING_INFO_CLOSE = R.id.setting_info_alert_action_icon3;

	private AQuery aq;
	private LinearLayout layout;
	private Context context;

	public SettingInfoAlert(Context context) {
		super(context, R.style.logintAlertStyle);
		this.context = context;
		init();
	}

	private void init() {
		layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.alert_setting_info, null);
		aq = new AQuery(layout);
		aq.id(R.id.setting_info_alert_action1).clicked(this);
		aq.id(R.id.setting_info_alert_action2).clicked(this);
		aq.id(R.id.setting_info_alert_action3).clicked(this);
		aq.id(R.id.setting_info_alert_action_cancel).clicked(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout was inflated in the constructor, so setCurrentSelect can run before show().
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_info_alert_action1:
			if (listener != null)
				listener.onSelectedAllDay(this);
			break;
		case R.id.setting_info_alert_action2:
			if (listener != null)
				listener.onSelectedNight(this);
			break;
		case R.id.setting_info_alert_action3:
			if (listener != null)
				listener.onSelectedClose(this);
			break;
		// Reached by the cancel view, the only other registered click target.
		default:
			dismiss();
			if (listener != null)
				listener.onSelectedCancel(this);
			break;
		}

	}

	/**
	 * Looks up the ids setting_info_alert_action_icon1 to 3 by name, shows the check drawable only
	 * on the one equal to info and gives the others image 0. A value that matches none, such as 0,
	 * clears all three.
	 */
	public void setCurrentSelect(int info) {
		for (int i = 1; i <= 3; i++) {
			int iconId = context.getResources().getIdentifier("setting_info_alert_action_icon" + i, "id", context.getPackageName());
			if (info == iconId) {
				aq.id(iconId).image(R.drawable.at_setting_icon1);
			} else {
				aq.id(iconId).image(0);
			}
		}
	}

	private OnActionListener listener = null;

	public void setOnActionListener(OnActionListener l) {
		this.listener = l;
	}

	public interface OnActionListener {
		void onSelectedAllDay(Dialog dialog);

		void onSelectedNight(Dialog dialog);

		void onSelectedClose(Dialog dialog);

		void onSelectedCancel(Dialog dialog);
	}

}
