package com.dc.xandroid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prepares a picked or taken photo for upload.
 */
public class ImageUtil {
	/**
	 * Longest side, in pixels, of a photo prepared for upload.
	 */
	private static final int MAX_SIDE = 1280;

	/**
	 * Writes img as a JPEG whose longest side is at most MAX_SIDE. A camera shot (requestCode 1)
	 * is the app's own file and is rewritten in place; a gallery picture (requestCode 2) is left
	 * untouched and copied to <sd>/antu/imgs/. Returns the written file, or img itself when it
	 * can't be decoded or written.
	 */
	public static File prossFile(Context ctx, File img, int requestCode) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(img.getAbsolutePath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return img;
		}
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(img.getAbsolutePath(), opts);
		if (bm == null) {
			return img;
		}
		File out = img;
		if (requestCode != 1) {
			File dir = new File(Environment.getExternalStorageDirectory(), "antu/imgs/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			out = new File(dir, "up" + System.currentTimeMillis() + ".jpg");
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return img;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return out;
	}
}
