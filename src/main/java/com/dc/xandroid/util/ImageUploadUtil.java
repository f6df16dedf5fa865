/*
 * Manages a fixed row of ImageView slots, each paired by index with a picked File (null while
 * empty) and a click count kept in `nums`. showChooseDlg opens a bottom dialog that starts either
 * the camera (request 1) or a content picker (request 2). The host Activity must pass its activity
 * results to resultActivity, which turns the result into a file, runs it through
 * ImageUtil.prossFile and hands it to prossImg to fill a slot. A filled slot passes its count to
 * Util.rotateNSaveImgFile on each tap and offers deletion on long press. sumbit makes a final
 * rotateNSaveImgFile call per slot, and the optional listener hears of each add and delete.
 */
package com.dc.xandroid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.dc.antu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageUploadUtil {
	/**
	 * Used for dialogs, the content resolver and startActivityForResult, so results come back to
	 * this Activity.
	 */
	private Activity context;
	/**
	 * Parallel to imgs and nums by slot index; the code here replaces entries at an index rather
	 * than adding or removing, so the three lists keep one length.
	 */
	private List<File> files;
	private List<Integer> nums;
	private List<ImageView> imgs;
	private AQuery aq;
	/**
	 * Path under external storage that the camera button builds and passes as EXTRA_OUTPUT;
	 * resultActivity reads the same path back for request code 1.
	 */
	private String datename = "";
	/**
	 * Picks what an emptied slot shows: the bundled drawable, or an empty image URL.
	 */
	public boolean isUseDefaultImgaes = true;
	/**
	 * 需要添加图片的那个ImageView的id
	 */
	public int shouldAddImageId = -1;

	public List<File> getFiles() {
		return files;
	}

	/**
	 * A replacement list must stay index-aligned with imgs and nums, which every other method here
	 * assumes.
	 */
	public void setFiles(List<File> files) {
		this.files = files;
	}

	/**
	 * The varargs are view ids, looked up in the Activity through AQuery.
	 */
	public ImageUploadUtil(Activity act, int... imgView) {
		this.context = act;
		aq = new AQuery(act);
		init(imgView);
	}

	/**
	 * Resets all three lists, dropping any picked files. For example, init(a, b) gives files
	 * [null, null] and nums [0, 0].
	 */
	public void init(int... imgView) {
		imgs = new ArrayList<ImageView>();
		files = new ArrayList<File>();
		nums = new ArrayList<Integer>();
		for (int i = 0; i < imgView.length; i++) {
			ImageView iv = aq.id(imgView[i]).getImageView();
			imgs.add(iv);
			File file = null;
			files.add(file);
			nums.add(0);
		}
	}

	/**
	 * Uses each slot's accumulated count with flag true, where the tap handler passes false.
	 */
	public void sumbit() {
		for (int j = 0; j < files.size(); j++) {
			if (files != null) {
				Util.rotateNSaveImgFile(files.get(j), nums.get(j), true,
						imgs.get(j));
			}
		}
	}

	OnLongClickListener longListen = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			showDelDlg(v);
			return true;
		}
	};

	/**
	 * Finds the tapped slot by identity; a view not in imgs falls back to slot 0. For example, a
	 * count of 2 calls rotateNSaveImgFile with 3, and 3 is stored.
	 */
	OnClickListener imglistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ImageView iv = (ImageView) v;
			int i = 0;
			for (int j = 0; j < imgs.size(); j++) {
				if (imgs.get(j) == iv) {
					i = j;
					break;
				}
			}
			int num = nums.get(i) + 1;
			Util.rotateNSaveImgFile(files.get(i), num, false, iv);
			// Removing and re-adding at i replaces the count in place, keeping the list length
			// fixed.
			nums.remove(i);
			nums.add(i, num);
		}
	};

	/**
	 * Request codes 1 (camera) and 2 (picker) match those used in showChooseDlg; other codes and
	 * non-OK results are ignored.
	 */
	public void resultActivity(int requestCode, int resultCode, Intent data) {
		File img;
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The camera wrote to the EXTRA_OUTPUT path, so the file is rebuilt from datename
				// rather than read from data.
				img = new File(Environment.getExternalStorageDirectory(),
						this.datename);
				img = ImageUtil.prossFile(context, img, requestCode);
				prossImg(img);
				if (imagesNumberChangeListener != null) {
					imagesNumberChangeListener.add(this.files, this.imgs);
				}
				break;
			}
			break;
		case 2:
			switch (resultCode) {
			case Activity.RESULT_OK:
				Uri uri = data.getData();
				// Turns the content Uri into a file path through the MediaStore DATA column.
				// A provider without that column, or with no path in it, has the picture copied
				// out of its stream into antu/imgs instead.
				Cursor cursor = context.getContentResolver().query(uri, null,
						null, null, null);
				cursor.moveToFirst();
				int column_index = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				// getColumnIndex gives -1 when the column is missing, which leads to the copy
				// fallback below.
				String imgPath = column_index == -1 ? null : cursor.getString(column_index);
				cursor.close();
				if (imgPath == null) {
					// A millisecond timestamp in the name keeps repeated picks from overwriting
					// each other.
					img = new File(Environment.getExternalStorageDirectory(), "antu/imgs/pick"
							+ System.currentTimeMillis() + ".jpg");
					img.getParentFile().mkdirs();
					try {
						InputStream in = context.getContentResolver().openInputStream(uri);
						OutputStream out = new FileOutputStream(img);
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
						out.close();
						in.close();
					} catch (IOException e) {
						Toast.makeText(context, "图片读取失败", Toast.LENGTH_SHORT).show();
						// Leaving the switch here means a failed copy fills no slot and sends no
						// listener call.
						break;
					}
					imgPath = img.getPath();
				}
				img = new File(imgPath);
				Log.i("tag", imgPath);
				img = ImageUtil.prossFile(context, img, requestCode);
				prossImg(img);
				if (imagesNumberChangeListener != null) {
					imagesNumberChangeListener.add(this.files, this.imgs);
				}
				break;
			}
			break;
		}
	}

	/**
	 * 根据数据的情况，图片插入到不同的地方
	 * 
	 * @param img
	 */
	private void prossImg(File img) {
		// With a positive shouldAddImageId, the slot whose view has that id is replaced even if
		// filled; otherwise the first null slot is filled. If nothing matches, the file is
		// dropped. For example, files [f, null, null] with id -1 puts the image at index 1. The
		// slot's count is left as it was.
		for (int i = 0; i < files.size(); i++) {
			if (shouldAddImageId > 0) {
				if (imgs.get(i).getId() == shouldAddImageId) {
					files.remove(i);
					files.add(i, img);
					Bitmap bmp = BitmapFactory.decodeFile(img.getAbsolutePath());
					aq.id(imgs.get(i)).image(bmp);
					imgs.get(i).setOnClickListener(imglistener);
					imgs.get(i).setOnLongClickListener(longListen);
					break;
				}
			} else {
				if (files.get(i) == null) {
					files.remove(i);
					files.add(i, img);
					Bitmap bmp = BitmapFactory.decodeFile(img.getAbsolutePath());
					aq.id(imgs.get(i)).image(bmp);
					imgs.get(i).setOnClickListener(imglistener);
					imgs.get(i).setOnLongClickListener(longListen);
					break;
				}
			}

		}
	}

	/**
	 * After resetting the slot's image, file and count, the listener is given the freed index.
	 */
	private void delImg(View v) {
		ImageView iv = (ImageView) v;
		int i = 0;
		for (int j = 0; j < imgs.size(); j++) {
			if (imgs.get(j) == iv) {
				i = j;
				break;
			}
		}
		if (isUseDefaultImgaes) {
			aq.id(iv).image(R.drawable.at_testimg1);
		} else {
			aq.id(iv).image("");
		}
		// An empty slot gets no-op handlers; longUnListen returns false, so a long press there is
		// not consumed.
		iv.setOnClickListener(imgUnlistener);
		iv.setOnLongClickListener(longUnListen);
		files.remove(i);
		files.add(i, null);
		nums.remove(i);
		nums.add(i, 0);
		if (imagesNumberChangeListener != null) {
			imagesNumberChangeListener.delete(this.files, this.imgs, i);
		}
	}

	OnClickListener imgUnlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	OnLongClickListener longUnListen = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};

	/**
	 * 获取照片
	 */
	public void showChooseDlg() {
		// checkimgs returns true when every slot is filled, and then no dialog opens.
		boolean bool = checkimgs();
		if (!bool) {
			final Dialog dialog = new Dialog(context, R.style.repairDialog);
			dialog.setContentView(R.layout.dlg_photo);
			// 用此种方式来设置尺寸的大小(width/height)
			LinearLayout ll = (LinearLayout) dialog
					.findViewById(R.id.llPhotoDlg);

			// The panel spans the screen width and one third of its height; for example, 1080x1920
			// gives 1080x640.
			int width = context.getWindowManager().getDefaultDisplay().getWidth();
			int hight = context.getWindowManager().getDefaultDisplay()
					.getHeight() / 3;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
					hight);
			ll.setLayoutParams(lp);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle); // 添加动画
			LinearLayout take1 = (LinearLayout) dialog
					.findViewById(R.id.llDialogTake1);
			LinearLayout take2 = (LinearLayout) dialog
					.findViewById(R.id.llDialogTake2);
			LinearLayout exit = (LinearLayout) dialog
					.findViewById(R.id.llDialogExit);
			take1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					File name = new File(Environment.getExternalStorageDirectory(),
							"antu/imgs/");
					if (!name.exists()) {
						name.mkdirs();
					}
					// This name is both the camera's output target and the file resultActivity
					// opens for request 1, so the two must agree.
					datename += "dc" + CommHelper.getDHMSNoSplit() + ".jpg";
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(Environment
									.getExternalStorageDirectory(), datename)));
					// 是否要求用户提供高质量（1）的视频还是低质量（0）的视频。
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
					context.startActivityForResult(intent, 1);
				}
			});

			take2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent i = new Intent();
					i.setType("image/*");// 设置文件类型
					i.putExtra("return-data", true);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setAction(Intent.ACTION_GET_CONTENT); // 打开文件浏览器
					// Request code 2 sends the returned content Uri to the picker branch of
					// resultActivity.
					context.startActivityForResult(i, 2);
				}
			});

			exit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * The target id stays set after this call, so later plain showChooseDlg calls also target that
	 * slot.
	 */
	public void showChooseDlg(int shouldAddImageId) {
		this.shouldAddImageId = shouldAddImageId;
		showChooseDlg();
	}

	/**
	 * 删除前提示
	 * 
	 * @param v
	 */
	private void showDelDlg(final View v) {
		// Only the confirm button reaches delImg; cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确定要删除吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						delImg(v);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 检查当前是否已经选满图片
	 * 
	 * @return true 选满了， false 没选满，返回false，则可以进入相机或者图片选择界面
	 */
	private boolean checkimgs() {
		// Returns true only when no slot is null. With zero slots it returns true and shows the
		// toast, so the chooser never opens.
		boolean ismax = true;
		for (int i = 0; i < files.size(); i++) {
			if (files.get(i) == null) {
				ismax = false;
			}
		}
		if (ismax)
			Toast.makeText(context, "已达图片上传上限", Toast.LENGTH_SHORT).show();
		return ismax;
	}

	/**
	 * add receives the live lists after a slot is filled; delete also receives the index that was
	 * emptied.
	 */
	public interface OnImagesNumberChangeListener {
		void add(List<File> files, List<ImageView> imgs);

		void delete(List<File> files, List<ImageView> imgs, int position);
	}

	private OnImagesNumberChangeListener imagesNumberChangeListener = null;

	public void setOnImagesNumberChangeListener(
			OnImagesNumberChangeListener imagesNumberChangeListener) {
		this.imagesNumberChangeListener = imagesNumberChangeListener;
	}

}
