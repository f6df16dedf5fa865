/*
 * Lets the user take a photo or pick one from the gallery, crop it to a fixed aspect ratio, and
 * returns the saved JPEG's absolute path to the caller. init reads the target folder and shape
 * from the launching intent, then either shows defaultBitmap or opens the chooser dialog.
 * onActivityResult loads the chosen image into the crop view. Each crop replaces the current
 * bitmap and is appended to a thumbnail history whose items can be picked again. Pressing complete
 * crops once more and saves on a worker thread, which reports through mHandler; on success the
 * activity finishes with result code OK.
 */
package com.dc.at.act;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dc.antu.R;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ActChoiceImage extends Activity implements OnClickListener
{
	/**
	 * 裁切完成的返回码
	 */
	public static final int OK = 10;

	/**
	 * These values double as the request codes passed to startActivityForResult, so
	 * onActivityResult switches on them.
	 */
	public static final int RESULT_CAMERA_CODE = 1;    // 返回码，拍照
	public static final int RESULT_GALLERY_CODE = 2;   // 返回码，相册
	public static final int SHAPE_SQUARE = 1;          // 设置形状为 1：1
	public static final int SHAPE_RECT_1 = 2;          // 设置形状为 2：3
	public static final int SHAPE_RECT_2 = 3;          // 设置形状为 3：2
	public static final String FOLDER_KEY = "shouldSaveImagePath";  // 设置裁切图片保存路径的key
	public static final String SHAPE_KEY = "shape";                   // 设置裁切形状的key
	public static final String PATH = "crop_path";   // 返回的裁图的key
	/**
	 * Passed to Bitmap.compress as the JPEG quality on a 0 to 100 scale; because it is static, a
	 * change applies to every later save in the process.
	 */
	public static int IMAGE_QUALITY = 60;      // 设置保存图像的质量
	public static int RESULT_CODE = 0;         // 默认的初始状态
	/**
	 * Used as the component of the result Intent that mHandler builds after a successful save.
	 */
	public static Class<? extends Activity> shouldResultActivity;  // 要返回的activity
	/**
	 * When non-null at init, it is shown instead of opening the chooser and also becomes the
	 * current bitmap, so onDestroy recycles it along with the crops.
	 */
	public static Bitmap defaultBitmap = null; // 设置默认显示的crop图像

	/**
	 * 设置裁切图片保存路径
	 */
	private String shouldSaveImagePath = "mcrop" + File.separator + "images";

	/**
	 * 照相的图片保存地址
	 */
	private String camerSaveImagePath = "";

	/**
	 * 66 by 100 approximates 2:3 and 100 by 66 approximates 3:2 for the two rectangular shapes.
	 */
	private static final int SIDE_LENGTH_1 = 66;
	private static final int SIDE_LENGTH_2 = 100;
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 100;
	private final static int ROTATE_NINETY_DEGREES = 90;

	private ProgressDialog progressDialog = null;

	/************************************************************************************************
	 * Attributes
	 ************************************************************************************************/
	private Bundle extras;                   // ActChoiceImage的传递值，包括设定形状、存储的sd卡路径
	private CropImageView cropImageView;     // 裁切视图
	private Button rotate, crop, complete;   // 旋转、裁切、完成
	private Bitmap bitmap;                   // Bitmap对象
	private LinearLayout layout;             // 历史裁图的容器
	private List<Bitmap> historyBitmaps;     // 裁图的历史对象
	private LayoutInflater layoutInflater;
	private HorizontalScrollView historyScrollView;
	private Runnable mScrollToBottom = new Runnable() { // 滚动 crop预览hor
		@Override
		public void run()
		{
			// This runs as a posted task so that the strip has already measured the new
			// thumbnails. Scrolling by the content width minus the viewport width keeps the newest
			// crop at the right edge; for example, 1200 minus 720 scrolls to 480.
			int off = layout.getMeasuredWidth() - historyScrollView.getWidth();
			historyScrollView.scrollTo(off, 0);
		}
	};

	/************************************************************************************************
	 * Runnable
	 ************************************************************************************************/
	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// This runs off the main thread. mHandler treats what codes 0, 1 and 2 as show the
			// dialog, report a failure, and succeed with the saved File.
			sendMsg(0, null);
			// The current time in milliseconds makes each saved name distinct, so earlier results
			// are not overwritten.
			File file = saveImage("mcrop_" + System.currentTimeMillis() + ".jpg");
			if (file == null)
				sendMsg(1, null);
			else
				sendMsg(2, file);

		}
	};

	/************************************************************************************************
	 * Handler
	 ************************************************************************************************/
	private Handler mHandler = new Handler()
	{
		// The handler is created while the activity is constructed on the main thread, so its
		// messages run there and may touch the dialog and finish the activity.
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					showWaitDialog();
					break;
				case 1:
					Toast.makeText(ActChoiceImage.this, "保存图片失败", Toast.LENGTH_SHORT).show();
					closeWaitDialog();
					break;
				case 2:
					closeWaitDialog();
					File file = (File) msg.obj;
					Intent intent = new Intent(ActChoiceImage.this, shouldResultActivity);
					intent.putExtra(PATH, file.getAbsolutePath());
					// The caller receives OK (10), not RESULT_OK, with the absolute path stored
					// under PATH.
					setResult(OK, intent);
					finish();
					break;
			}
		}
	};

	/**
	 * The generic cast lets the view type be inferred from the assignment target; a mismatched
	 * target fails with ClassCastException at the call site.
	 */
	public <T extends View> T fid(int id)
	{
		return (T) findViewById(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_choice_image);
		init();
	}

	private void init()
	{
		extras = getIntent().getExtras();
		shouldSaveImagePath = extras.getString(FOLDER_KEY);
		int shape = extras.getInt(SHAPE_KEY);

		// Storage is checked first because the crop folder and the camera file both live under
		// external storage.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(this, "sd卡不存在", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		if (shouldSaveImagePath != null)
		{
			// An empty folder falls back to mcrop/images, while a null folder finishes the
			// activity instead.
			if ("".equals(shouldSaveImagePath))
			{
				shouldSaveImagePath = "mcrop" + File.separator + "images";
			}
			File f = new File(Environment.getExternalStorageDirectory(), shouldSaveImagePath);
			if (!f.exists())
			{
				f.mkdirs();
			}
			// The camera path is relative to external storage and has a fixed name, so each
			// capture overwrites the previous one.
			camerSaveImagePath = shouldSaveImagePath + File.separator + "mcrop_image.jpg";
		}
		else
		{
			Toast.makeText(this, "传入的文件夹路径不能为空", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		cropImageView = fid(R.id.cropImageView);

		// 默认1:1
		cropImageView.setFixedAspectRatio(true);
		// A square ratio is set first, so any shape other than the three constants stays 1:1,
		// including 0 when SHAPE_KEY is absent.
		cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES,
				DEFAULT_ASPECT_RATIO_VALUES);
		switch (shape)
		{
			case SHAPE_SQUARE:
				cropImageView.setAspectRatio(SIDE_LENGTH_2,
						SIDE_LENGTH_2);
				break;
			case SHAPE_RECT_1:
				cropImageView.setAspectRatio(SIDE_LENGTH_1, SIDE_LENGTH_2);
				break;
			case SHAPE_RECT_2:
				cropImageView.setAspectRatio(SIDE_LENGTH_2, SIDE_LENGTH_1);
				break;
		}

		layoutInflater = getLayoutInflater();
		layout = fid(R.id.historyImgs);
		historyScrollView = fid(R.id.historyScrollView);
		rotate = fid(R.id.rotate);
		crop = fid(R.id.crop);
		complete = fid(R.id.complete);
		rotate.setOnClickListener(this);
		crop.setOnClickListener(this);
		complete.setOnClickListener(this);
		fid(R.id.imgBack).setOnClickListener(this);
		historyBitmaps = new ArrayList<Bitmap>();

		fid(R.id.choice).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showChooseDlg();
			}
		});

		// A recycled defaultBitmap is not displayed, but it still becomes the current bitmap.
		if (defaultBitmap != null)
		{
			if (!defaultBitmap.isRecycled())
				cropImageView.setImageBitmap(defaultBitmap);
			bitmap = defaultBitmap;
		}
		else
		{
			showChooseDlg();
		}
	}

	/**
	 * 旋转 Rotate the image in the crop image view.
	 */
	private void rotate()
	{
		cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
	}

	/**
 * 裁切 获取裁切的图像
 */
	private void crop()
	{
		// The cropped result replaces the source in the view, so a further crop works on it rather
		// than on the original.
		bitmap = cropImageView.getCroppedImage();
		cropImageView.setImageBitmap(bitmap);
		// The size check runs before the add, so the list peaks at 11. At 11 entries the oldest is
		// recycled and removed, and adding the new crop brings the count back to 11.
		if (historyBitmaps.size() > 10)
		{
			historyBitmaps.get(0).recycle(); // the oldest crop leaves the strip
			historyBitmaps.remove(0);
		}
		historyBitmaps.add(bitmap);
		// The whole strip is rebuilt so that each thumbnail's listener index matches its position
		// in historyBitmaps.
		layout.removeAllViews();
		for (int i = 0; i < historyBitmaps.size(); i++)
		{
			addHistory(i);
		}
		new Handler().post(mScrollToBottom);
	}

	private void addHistory(int i)
	{
		View v = layoutInflater.inflate(R.layout.crop_choice_img_histort_item, null);
		ImageView imgItem = (ImageView) v.findViewById(R.id.imgItem);
		View line = v.findViewById(R.id.imgItemLine);
		imgItem.setImageBitmap(historyBitmaps.get(i));
		layout.addView(v, i);
		// The newest thumbnail is the image now in the view, so it is highlighted yellow and
		// disabled to prevent selecting it again.
		if (i == historyBitmaps.size() - 1)
		{
			v.setEnabled(false);
			v.setBackgroundColor(0xFFFFFF00);
			line.setVisibility(View.GONE);
		}
		v.setOnClickListener(new ItemClickLisenter(i));
		// i always indexes an existing entry, so the line is shown; loading a new source image
		// hides it again in onActivityResult.
		if (historyBitmaps.size() > 0)
			fid(R.id.historyLine).setVisibility(View.VISIBLE);
		else
			fid(R.id.historyLine).setVisibility(View.GONE);
	}

	/**
	 * 点击历史裁图，将其设为当前图像并高亮
	 */
	private class ItemClickLisenter implements OnClickListener
	{
		private int position;
		public ItemClickLisenter(int position)
		{
			this.position = position;
		}
		@Override
		public void onClick(View v)
		{
			// The position is fixed when the strip is built, and crop rebuilds the strip, so it
			// stays aligned with historyBitmaps.
			bitmap = historyBitmaps.get(position);
			cropImageView.setImageBitmap(bitmap);
			for (int i = 0; i < layout.getChildCount(); i++)
			{
				if (i == position)
				{
					layout.getChildAt(i).setBackgroundColor(0xFFFFFF00);
					layout.getChildAt(i).setEnabled(false);
				}
				else
				{
					layout.getChildAt(i).setBackgroundColor(0x00000000);
					layout.getChildAt(i).setEnabled(true);
				}
			}
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.rotate:
				rotate();
				break;
			case R.id.crop:
				crop();
				break;
			case R.id.complete:
				// Cropping first makes the saved file reflect the current selection; the save then
				// runs off the main thread.
				crop();
				new Thread(runnable).start();
				break;
			case R.id.imgBack:
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case RESULT_CAMERA_CODE:
				switch (resultCode)
				{
					// On cancel, the current image and history are left untouched.
					case RESULT_OK:
						// A new source image starts a fresh history, and the previous current
						// bitmap is recycled before it is replaced.
						layout.removeAllViews();
						historyBitmaps.clear();
						// This is the same relative path that showChooseDlg passed as
						// EXTRA_OUTPUT.
						File img = new File(Environment.getExternalStorageDirectory(), camerSaveImagePath);
						if (bitmap != null)
						{
							bitmap.recycle();
							bitmap = null;
						}
						bitmap = readBitmap(img);
						cropImageView.setImageBitmap(bitmap);
						fid(R.id.historyLine).setVisibility(View.GONE);
						RESULT_CODE = RESULT_CAMERA_CODE;
						break;
				}
				break;
			case RESULT_GALLERY_CODE:
				switch (resultCode)
				{
					case RESULT_OK:
						layout.removeAllViews();
						historyBitmaps.clear();
						Uri uri = data.getData();
						ContentResolver cr = getContentResolver();
						// The picked content URI is resolved to a file path through the media DATA
						// column. A missing cursor, column or row leaves imgPath null, so only a
						// toast is shown and the current image stays.
						Cursor cursor = cr.query(uri, null, null, null, null);
						String imgPath = null;
						if (cursor != null)
						{
							// 获得用户选择的图片的索引值
							int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
							if (column_index >= 0 && cursor.moveToFirst())
								imgPath = cursor.getString(column_index);
							cursor.close();
						}
						if (imgPath == null)
						{
							Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
							break;
						}
						File img = new File(imgPath);
						if (bitmap != null)
						{
							bitmap.recycle();
							bitmap = null;
						}
						bitmap = readBitmap(img);
						cropImageView.setImageBitmap(bitmap);
						fid(R.id.historyLine).setVisibility(View.GONE);
						RESULT_CODE = RESULT_GALLERY_CODE;
						break;
				}
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The current bitmap is usually also in historyBitmaps, which is why the loop checks
		// isRecycled before recycling each entry.
		if (bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}

		if (historyBitmaps != null)
		{
			for (Bitmap bm : historyBitmaps)
			{
				if (!bm.isRecycled())
				{
					bm.recycle();
				}
			}
			historyBitmaps.clear();
			historyBitmaps = null;
		}
		System.gc();
	}

	/**
	 * Decodes at reduced size to limit memory. BitmapFactory rounds inSampleSize down to a power
	 * of two, so 5 acts as 4 and a 4000x3000 photo decodes to 1000x750.
	 */
	public static Bitmap readBitmap(File file)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 5;
		InputStream is = null;
		try
		{
			is = new FileInputStream(file);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return BitmapFactory.decodeStream(is, null, options);
	}

	private void sendMsg(int what, Object obj)
	{
		Message msg = new Message();
		msg.what = what;
		if (obj != null)
		{
			msg.obj = obj;
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * The dialog is created once and reused. It cannot be cancelled, so it stays up until the
	 * failure or success message calls closeWaitDialog.
	 */
	private void showWaitDialog()
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage("正在保存图片，请稍候...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgress(0);
		progressDialog.show();
	}

	private void closeWaitDialog()
	{
		if (progressDialog != null)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Writes the current bitmap as JPEG under external storage plus shouldSaveImagePath, creating
	 * any missing folders. Returns null when there is no bitmap or when the write throws.
	 */
	private File saveImage(String imgName)
	{
		File file = null;
		if (bitmap == null)
			return null;
		file = new File(Environment.getExternalStorageDirectory(), shouldSaveImagePath + File.separator + imgName);
		if (!file.exists())
			file.getParentFile().mkdirs();
		try
		{
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, fos);
			fos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			file = null;
		}
		return file;
	}

	/**
	 * 选择图片，显示Dialog
	 */
	public void showChooseDlg()
	{
		final Dialog dialog = new Dialog(this, R.style.repairDialog);
		dialog.setContentView(R.layout.crop_layout_dialog);
		LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.llPhotoDlg); // 最外层root
		// The dialog root spans the full screen width and 200dp of height, for example 400 px at a
		// density of 2.
		int width = getWindowManager().getDefaultDisplay().getWidth();

		int hight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, hight);
		ll.setLayoutParams(lp);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		LinearLayout take1 = (LinearLayout) dialog.findViewById(R.id.llDialogTake1);
		LinearLayout take2 = (LinearLayout) dialog.findViewById(R.id.llDialogTake2);
		LinearLayout exit = (LinearLayout) dialog.findViewById(R.id.llDialogExit);

		take1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				// EXTRA_OUTPUT makes the camera write the photo to camerSaveImagePath, and the
				// request code routes the result in onActivityResult.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 打开相机的Intent
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), camerSaveImagePath)));// 这里使用自定义的文件名
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				startActivityForResult(intent, RESULT_CAMERA_CODE); // 用户点击了从相机获取
			}
		});
		take2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_GALLERY_CODE); // 用户点击了从图库选择
			}
		});
		exit.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Lets callers that set defaultBitmap free it; the isRecycled check covers the case where
	 * onDestroy has already recycled it as the current bitmap.
	 */
	public static void recycleDefaultBitmap()
	{
		if (defaultBitmap != null)
		{
			if (!defaultBitmap.isRecycled())
				defaultBitmap.recycle();
			defaultBitmap = null;
		}
	}
}
