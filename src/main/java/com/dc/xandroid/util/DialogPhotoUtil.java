/*
 * Drives a single photo slot on an activity. showChooseDlg opens a bottom dialog that starts
 * either the camera (request code 1) or the gallery picker (request code 2) and leaves the result
 * to the activity's onActivityResult. Once a file is ready, setPhotoWork shows it in an ImageView,
 * wires a tap to rotate it and a long press to confirm deletion. Deleting puts a placeholder image
 * back and makes a tap reopen the chooser. The fields file, num and imgView carry the slot's state
 * between these calls.
 */
package com.dc.xandroid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.dc.antu.R;

import java.io.File;
import java.util.List;

public class DialogPhotoUtil {
	private Activity activity;
	private String datename;
	/**
	 * Counts taps since the object was made or since the last delete, and is handed to
	 * Util.rotateNSaveImgFile on each tap.
	 */
	private int num = 0;
	private File file = null;
	private ImageView imgView ;
	private List<File> list;
	
	public DialogPhotoUtil(Activity act,String date){
		this.activity = act;
		this.datename = date;
	}
	
	public void showChooseDlg(){
		final Dialog dialog = new Dialog(activity,R.style.repairDialog);
		dialog.setContentView(R.layout.dlg_photo);
		LinearLayout ll = (LinearLayout)dialog.findViewById(R.id.llPhotoDlg);
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		// The dialog panel is the full display width and one third of the display height plus 50
		// pixels; a 1920-pixel-high display gives 640 + 50 = 690.
		int hight = activity.getWindowManager().getDefaultDisplay().getHeight()/3+50;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, hight);
		ll.setLayoutParams(lp);
		
		//获取对话框的窗口，改变默认的样式
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		
		LinearLayout take1 = (LinearLayout)dialog.findViewById(R.id.llDialogTake1);
		LinearLayout take2 = (LinearLayout)dialog.findViewById(R.id.llDialogTake2);
		LinearLayout exit = (LinearLayout)dialog.findViewById(R.id.llDialogExit);
		take1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				//拍照
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
				// 指定调用相机拍照后照片的储存路径 
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						 Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
								 datename))); 
		        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		        activity.startActivityForResult(intent, 1);
		       
			}
		});
		take2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				//选择本地图片
				Intent i=new Intent("android.intent.action.PICK",
						android.provider.MediaStore. Images.Media.EXTERNAL_CONTENT_URI); 
				// The picked image comes back as a content URI in the result intent under request
				// code 2.
				activity.startActivityForResult(i, 2);
				
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public void setPhotoWork(File f,Activity act,int rId){
		// The activity is replaced here, so later dialogs use the one passed last. num is not
		// reset, so a new file keeps the old tap count.
		this.activity = act;
		AQuery aq = new AQuery(act);
		this.file = f;
		imgView = (ImageView)activity.findViewById(rId);
		// Decodes the whole file at full size; decodeFile returns null if the file cannot be
		// decoded.
		Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());	//加载图片
		aq.id(rId).image(bmp);
		aq.id(rId).clicked(imglistener);
		aq.id(rId).longClicked(longListen);
	}
	OnClickListener imglistener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			DialogPhotoUtil.this.num ++;
			imgView = (ImageView)v;
			Util.rotateNSaveImgFile(file, DialogPhotoUtil.this.num,false,imgView);
		}
		
	};
	//长按删除照片
	OnLongClickListener longListen = new OnLongClickListener(){

		@Override
		public boolean onLongClick(View v) {
			showDelDlg(v);
			// Returning true consumes the long press, so the click listener does not also fire.
			return true;
		}
		
	};
	/**
	 * 弹出删除或不删除的对话框
	 * @param v,要删除的图片
	 */
	public void showDelDlg(final View v){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("确定要删除吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",	//对话框确定钮的监听
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						//删除该照片
						deletePhoto(v);
					}
				});
		builder.setNegativeButton("取消",//对话框取消钮的监听
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	/**
	 * 删除图片
	 * @param v
	 */
	public void deletePhoto(View v){
		final ImageView img = (ImageView)v;
		img.setImageResource(R.drawable.book_add);
		// Only the reference is cleared; no file on disk is removed here.
		file = null;	//设置file为空
		this.num = 0;	//使num为0
		// Replaces imglistener, so taps stop rotating and open the chooser until setPhotoWork
		// wires the view again.
		img.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showChooseDlg();	//调用拍照或选择照片对话框
			}
			
		});
		
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public ImageView getImgView() {
		return imgView;
	}
	public void setImgView(ImageView imgView) {
		this.imgView = imgView;
	}

}
