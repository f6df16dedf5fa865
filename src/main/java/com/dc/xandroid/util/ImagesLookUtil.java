/*
 * Shows an array of image URLs as a row of thumbnails in a LinearLayout, and opens a full-screen
 * popup pager when one is tapped. loadImages fills the row through AQuery and binds each thumbnail
 * to proWindow with its index. proWindow builds a new PopupWindow each time, and
 * bindPwGlyImgDetailComp attaches a pager whose pages load their image on demand, make it zoomable
 * and update an "n/total" counter. The overload with a height argument also offers long-press
 * saving through keepImg. The Activity, set by the constructor or by loadImages, must be present
 * before proWindow or keepImg run.
 */
package com.dc.xandroid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dc.antu.R;
import com.dc.xandroid.comp.CustViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagesLookUtil{

	/**
	 * Used for inflating, dialogs and toasts; each loadImages call replaces it.
	 */
	private Activity activtiy;
	private AQuery aq;
	/**
	 * 用来查看大图的弹窗
	 */
	private PopupWindow pwGlyImgDetail;
	
    /**
     * Leaves the activity null, so loadImages must run before proWindow or keepImg.
     */
    public ImagesLookUtil(){
    }
    
    public ImagesLookUtil(Activity act){
    	this.activtiy = act;
    }
	/**
	 * 预览图片
	 *
	 * @param imgs
	 * @param layoutId
	 */
	public void loadImages(Activity act,View v, final String []imgs,int layoutId,int fatherId){
		// The layout is looked up inside v, or in the Activity when v is null. It must be a
		// LinearLayout, because it is cast to one.
		this.activtiy = act;
		aq = new AQuery(activtiy);
		flayoutId = fatherId;
		LinearLayout ll;
		if (v != null) {
			ll = (LinearLayout) v.findViewById(layoutId);
		} else {
			ll = (LinearLayout) activtiy.findViewById(layoutId);
		}
		// Clearing first makes a repeat call replace the row instead of appending to it.
		ll.removeAllViews();
		for (int i = 0; i < imgs.length; i++) {
			ImageView iv = new ImageView(activtiy);
			// Height fills the row; adjustViewBounds lets the width follow the image's aspect
			// ratio.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			iv.setAdjustViewBounds(true);
			lp.setMargins(0,10,10,15);
			iv.setLayoutParams(lp);
			// The memory cache is off and the file cache is on for thumbnails.
			aq.id(iv).image(imgs[i],false,true);
			// Copied per iteration so each thumbnail opens the pager at its own index.
			final int num = i;
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					proWindow(v,imgs,num);
				}
			});
			ll.addView(iv);
		}
	}
	
	/**
	 * 预览图片
	 *
	 * @param imgs
	 * @param layoutId
	 */
	public void loadImages(Activity act,View v, final String []imgs,int layoutId,int fatherId,int witdh){
		// Same as the other overload, except that the parameter named witdh sets each thumbnail's
		// height in pixels, and a long press offers saving.
		this.activtiy = act;
		aq = new AQuery(activtiy);
		flayoutId = fatherId;
		LinearLayout ll;
		if (v != null) {
			ll = (LinearLayout) v.findViewById(layoutId);
		} else {
			ll = (LinearLayout) activtiy.findViewById(layoutId);
		}
		ll.removeAllViews();
		for (int i = 0; i < imgs.length; i++) {
			ImageView iv = new ImageView(activtiy);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					witdh);
			iv.setAdjustViewBounds(true);
			lp.setMargins(0,10,10,15);
			iv.setLayoutParams(lp);
			aq.id(iv).image(imgs[i],false,true);
			final int num = i;
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					proWindow(v,imgs,num);
				}
			});
			
			// Captured per thumbnail so a long press saves the image it shows.
			final String imgurl = imgs[i];
			iv.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					keepImg(v,imgurl);
					// Consumed, so the release does not also open the full-screen viewer.
					return true;
				}
			});
			ll.addView(iv);
		}
	}
	/**
	 * Holds fatherId from the last loadImages call.
	 */
	private int flayoutId;
	/**
	 * 图片全屏加载
	 * @param v
	 */
	public void proWindow(View v,String []imgs,int choose){
		
		// 加载popupWindow的布局文件
        View viewPwGlyImgDetail = activtiy.getLayoutInflater().inflate(R.layout.pop_view_after_img, null);
		// The old popup reference is dropped, so each call builds a new popup around the view
		// inflated above.
		if (pwGlyImgDetail != null) {
			pwGlyImgDetail = null;
		}
		if (pwGlyImgDetail == null) {
			pwGlyImgDetail = new PopupWindow(viewPwGlyImgDetail,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, true);
			pwGlyImgDetail.setAnimationStyle(android.R.anim.fade_in);
			pwGlyImgDetail.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0x00000000);
			pwGlyImgDetail.setBackgroundDrawable(dw);
		}
		// Anchored to the decor view, not to the tapped view v; the pager is bound after showing.
		pwGlyImgDetail.showAtLocation(
				activtiy.getWindow().getDecorView(),
				Gravity.CENTER_HORIZONTAL, 0, 0);
		bindPwGlyImgDetailComp(viewPwGlyImgDetail,imgs,choose);
	}

	/**
	 * 绑定图片加载的控件
	 * 
	 * @param view
	 */
	private void bindPwGlyImgDetailComp(View view,final String []imgs,int choose) {
		// Pages are created on demand by the adapter; choose sets the first page shown and the
		// counter.
		final AQuery aqAfter = new AQuery(view);
		CustViewPager imgVp = (CustViewPager) view.findViewById(R.id.imgPager);
		imgVp.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return imgs.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's object is its own container view, so matching is by identity.
				return view.equals(object);
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {

			}

			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void startUpdate(View container) {

			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView((View) object);
			}

			// Inflated without attaching, then added at index 0. Order in the container does not
			// matter, because isViewFromObject matches by identity.
			@Override
			public Object instantiateItem(ViewGroup view, int position) {
				// 加载具体视图组件并绑定动作事件
				View imgContainer = activtiy.getLayoutInflater().inflate(R.layout.view_after_vp_item, view, false);
				try {
					AQuery aqImg = new AQuery(imgContainer);
					Log.i("show after img pos", position + "\n"
							+ imgs[position]);
					// The progress view shows while loading. The callback sets the bitmap and
					// attaches PhotoViewAttacher so the image can be pinch-zoomed.
					aqImg.id(R.id.ivVpItem).progress(R.id.progress)
							.image(imgs[position], false, true, 0, -1,
									new BitmapAjaxCallback() {
										@Override
										protected void callback(String url,
												ImageView iv, Bitmap bm,
												AjaxStatus status) {
											iv.setImageBitmap(bm);
											@SuppressWarnings("unused")
											PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
										}
									});
					((ViewPager) view).addView(imgContainer, 0);
				} catch (Exception e) {
				}
				return imgContainer;
			}
		});

		imgVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions are 0-based, so page 2 of 5 reads "3/5".
				aqAfter.id(R.id.showImgNumTv).text((position + 1) + "/" + imgs.length);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int position) {

			}
		});
		imgVp.setCurrentItem(choose);
		// Set directly because for choose 0 the pager is already on that page, so no page change
		// is reported.
		aqAfter.id(R.id.showImgNumTv).text((choose+1) + "/" + imgs.length);
		// Closing also clears the reference, so a later proWindow starts from nothing.
		aqAfter.id(R.id.llPPWindowClose).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pwGlyImgDetail != null) {
					pwGlyImgDetail.dismiss();
					pwGlyImgDetail = null;
				}
			}
		});
	}
	
	/**
	 * On confirm, the file is named by the URL's last path segment and placed under antu/imgs. For
	 * example, ".../a/photo.png" becomes antu/imgs/photo.png, though the bytes are always JPEG.
	 * The bitmap comes only from AQuery's cache.
	 */
	public void keepImg(final View v,final String imgurl){
		AlertDialog.Builder builder = new AlertDialog.Builder(activtiy);
		builder.setMessage("是否将图片保存到本地吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//复制 imgurl对应图片到 antu/imgs/文件夹下
						AQuery aq = new AQuery(v);
						String [] url = imgurl.split("/");
						File file = new File(Environment.getExternalStorageDirectory(),"//antu//imgs//"+url[url.length-1]);
						if(!file.exists()){
							file.getParentFile().mkdirs();
						}
						try {
							// The file is created before the bitmap is fetched, which is why a
							// failed save deletes it.
							FileOutputStream fos = new FileOutputStream(file);
							Bitmap bmp = aq.id(v).getCachedImage(imgurl);
							// The image may not be cached yet (null), or compress may fail.
							boolean saved = bmp != null && bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.flush();
							fos.close();
							if (saved) {
								Toast.makeText(activtiy, "保存成功至SD卡目录/antu/imgs文件夹下", Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							} else {
								file.delete();
								Toast.makeText(activtiy, "保存失败", Toast.LENGTH_SHORT).show();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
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
}
