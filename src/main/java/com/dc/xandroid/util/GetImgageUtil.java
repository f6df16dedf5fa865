package com.dc.xandroid.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

/**
 * Loads a picture of an article into an ImageView at a given width, its height following the
 * picture's proportions.
 */
public class GetImgageUtil {
	private AQuery aq;
	/**
	 * The screen the pictures belong to.
	 */
	private Activity act;

	public GetImgageUtil(AQuery aq, Activity act) {
		this.aq = aq;
		this.act = act;
	}

	/**
	 * Fetches url in the background (memory and file cache) and shows it in iv scaled to width
	 * pixels wide. Nothing is shown when the fetch fails.
	 */
	public void getImage(String url, ImageView iv, final int width) {
		aq.id(iv).image(url, true, true, 0, 0, new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				if (bm == null) {
					return;
				}
				if (width > 0 && bm.getWidth() > 0 && bm.getWidth() != width) {
					int height = Math.max(1, Math.round((float) bm.getHeight() * width / bm.getWidth()));
					bm = Bitmap.createScaledBitmap(bm, width, height, true);
				}
				iv.setImageBitmap(bm);
			}
		});
	}
}
