package com.dc.xandroid.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Scans a folder tree for pictures on a background thread and reports to its listener on the
 * main thread: start, one progress per picture found, then finish with every picture (or error).
 * The listener may be set after findImage, since the reports are posted.
 */
public class FindImageUtil {

	public interface OnFindImageListener {
		void start();

		/**
		 * fileInfo holds "name" (the file name) and "file" (the File).
		 */
		void progress(Map<String, Object> fileInfo);

		void error();

		/**
		 * data holds one map per picture, in scan order, as in progress.
		 */
		void finish(List<Map<String, Object>> data);
	}

	private static final String[] SUFFIXES = { ".jpg", ".jpeg", ".png", ".gif", ".bmp" };

	private OnFindImageListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public void setOnFindImageListener(OnFindImageListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts scanning rootPath and every folder under it.
	 */
	public void findImage(final String rootPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				post(new Runnable() {
					@Override
					public void run() {
						listener.start();
					}
				});
				final List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				try {
					scan(new File(rootPath), data);
				} catch (Exception e) {
					e.printStackTrace();
					post(new Runnable() {
						@Override
						public void run() {
							listener.error();
						}
					});
					return;
				}
				post(new Runnable() {
					@Override
					public void run() {
						listener.finish(data);
					}
				});
			}
		}).start();
	}

	private void scan(File dir, List<Map<String, Object>> data) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				scan(f, data);
			} else if (isImage(f.getName())) {
				final Map<String, Object> info = new HashMap<String, Object>();
				info.put("name", f.getName());
				info.put("file", f);
				data.add(info);
				post(new Runnable() {
					@Override
					public void run() {
						listener.progress(info);
					}
				});
			}
		}
	}

	private static boolean isImage(String name) {
		String lower = name.toLowerCase(Locale.ENGLISH);
		for (String suffix : SUFFIXES) {
			if (lower.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reports on the main thread to the listener set by then; without one the report is dropped.
	 */
	private void post(final Runnable report) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					report.run();
				}
			}
		});
	}

	/**
	 * A thumbnail of the picture in file: kind is MediaStore.Images.Thumbnails.MICRO_KIND (3, a
	 * 96x96 square) or MINI_KIND (1, at most 512x384). Null when the file can't be decoded.
	 */
	public Bitmap getThumbnailBitmapFromFile(File file, int kind) {
		boolean micro = kind == MediaStore.Images.Thumbnails.MICRO_KIND;
		int maxW = micro ? 96 : 512;
		int maxH = micro ? 96 : 384;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= maxW && opts.outHeight / (sample * 2) >= maxH) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (bm == null) {
			return null;
		}
		if (micro) {
			return ThumbnailUtils.extractThumbnail(bm, maxW, maxH, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		float scale = Math.min(1f, Math.min((float) maxW / bm.getWidth(), (float) maxH / bm.getHeight()));
		if (scale < 1f) {
			return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
					Math.max(1, Math.round(bm.getHeight() * scale)), true);
		}
		return bm;
	}
}
