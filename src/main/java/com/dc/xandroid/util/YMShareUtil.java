package com.dc.xandroid.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.antu.R;
import com.umeng.socialize.media.UMImage;

/**
 * The share panel (layout dlg_share): six share targets and a cancel button. The Umeng share
 * service is not used, so a chosen target hands the text on to Android's share chooser
 * (ACTION_SEND).
 */
public class YMShareUtil {
	public String title;
	public String cont;
	public String url;
	public UMImage urlImage;

	private Activity act;
	private String videoTitle;
	private String videoUrl;

	private static final int[] IMG_IDS = { R.id.dialogShareImg1, R.id.dialogShareImg2,
			R.id.dialogShareImg3, R.id.dialogShareImg4, R.id.dialogShareImg5, R.id.dialogShareImg6 };
	private static final int[] TEXT_IDS = { R.id.dialogShareText1, R.id.dialogShareText2,
			R.id.dialogShareText3, R.id.dialogShareText4, R.id.dialogShareText5, R.id.dialogShareText6 };
	private static final int[] ICONS = { R.drawable.sinalogo, R.drawable.qqweibo, R.drawable.qqzone,
			R.drawable.renren, R.drawable.kaixin, R.drawable.weixin };
	private static final String[] NAMES = { "新浪微博", "腾讯微博", "QQ空间", "人人网", "开心网", "微信" };

	public YMShareUtil(Activity act) {
		this.act = act;
	}

	/**
	 * Shares a video: its title and address go with the text.
	 */
	public void addVideo(String title, String videoUrl) {
		this.videoTitle = title;
		this.videoUrl = videoUrl;
	}

	/**
	 * Opens the panel at the bottom of the screen.
	 */
	public void showShare() {
		final Dialog dialog = new Dialog(act, R.style.repairDialog);
		dialog.setContentView(R.layout.dlg_share);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.mystyle);
		for (int i = 0; i < IMG_IDS.length; i++) {
			final String name = NAMES[i];
			OnClickListener share = new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					send(name);
				}
			};
			ImageView iv = (ImageView) dialog.findViewById(IMG_IDS[i]);
			iv.setImageResource(ICONS[i]);
			iv.setOnClickListener(share);
			TextView tv = (TextView) dialog.findViewById(TEXT_IDS[i]);
			tv.setText(name);
			tv.setOnClickListener(share);
		}
		dialog.findViewById(R.id.dialogExit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Hands the title, text, video and page address on to the share chooser.
	 */
	private void send(String target) {
		String subject = title != null ? title : videoTitle;
		StringBuilder text = new StringBuilder();
		append(text, subject);
		append(text, cont);
		append(text, videoUrl);
		append(text, url);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		act.startActivity(Intent.createChooser(intent, "分享到" + target));
	}

	private static void append(StringBuilder sb, String s) {
		if (s != null && !"".equals(s)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(s);
		}
	}
}
