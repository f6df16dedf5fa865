/*
 * Plays a video from the intent's url, optionally preceded by a countdown over ad images. doSth
 * splits the comma-separated imgs extra into one hidden ImageView per ad, worth 30 seconds each,
 * and starts loading them. When every load has called back, a background thread decrements
 * playAdTime once a second and posts the remaining seconds to mHandler. mHandler swaps the visible
 * ad and starts the video at zero. If imgs is empty or any ad image fails, the ads are hidden and
 * the video starts at once; lifecycle callbacks pause the countdown and the video and end the
 * thread.
 */
package com.dc.at.act;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateCommon;
import com.dc.xandroid.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放
 */
public class ActVideoPlaying extends TemplateCommon implements
		OnErrorListener, OnCompletionListener, OnClickListener {

	/**
	 * Seconds per ad image. The divisor 30 in mHandler uses the same value to map remaining
	 * seconds to an ad.
	 */
	private static final int AD_PLAYING_TIME_LENGTH = 30;
	// 视频
	private VideoView mVideoView;

	// 媒体控制视图
	private MediaController mMediaController;

	// 广告布局
	private FrameLayout adLayout;

	// 广告数组
	private List<ImageView> ads;

	// 视频视图加载显示组件
	private ImageView loadingView;

	private Dialog loadingDialog;

	/**
	 * Set by onPause only when the video was playing, so onResume restarts only what it paused.
	 */
	private boolean isCallResume = false;
	// 已加载完成的图片数量
	private int loadImgsNum = 0;
	private int loadImgsSuccessdNum = 0;

	/**
	 * Total ad seconds left: 30 per image, e.g. 60 for two. The countdown thread decrements it.
	 */
	private int playAdTime = 0;

	/**
	 * isRun ends the countdown loop and is set at zero and in onDestroy. isPause makes the loop
	 * skip ticks while the activity is paused.
	 */
	private boolean isRun = false;
	private boolean isPause = false;

	/**
	 * Each tick, unless paused, decrements playAdTime, posts the new value, then sleeps one
	 * second. A paused tick neither decrements nor posts, so the countdown resumes where it
	 * stopped.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			while (playAdTime > -1 && !isRun) {

				if (!isPause) {
					Message msg = new Message();
					// 消息带上递减后的剩余秒数，主线程按它判断，不再读共享的计数
					msg.arg1 = --playAdTime;
					mHandler.sendMessage(msg);
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		};
	};

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			aq.id(R.id.timeTv).text("剩余" + msg.arg1 + "秒");

			// Remaining seconds divided by 30 picks the ad. With two ads, 59 down to 30 show
			// ads[1] and 29 down to 0 show ads[0], and the next-higher ad is hidden, so the ads
			// run from the last index down to the first.
			float index = msg.arg1 / 30f;
			ads.get((int) index).setVisibility(View.VISIBLE);

			if (((int) index) + 1 <= ads.size() - 1) {
				Log.i("tag", "index->" + (int) index);
				ads.get(((int) index) + 1).setVisibility(View.GONE);
			}

			// At zero the thread is told to stop, the ad layer and timer go away, and the video
			// starts.
			if (msg.arg1 == 0) {
				isRun = true;
				adLayout.setVisibility(View.GONE);
				aq.id(R.id.timeTv).gone();
				mVideoView.start();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_act_videoplaying);
		doSth();
	}

	@Override
	public void doSth() {

		loadingDialog = Util.createLoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);

		mVideoView = (VideoView) aq.id(R.id.videoView).getView();
		loadingView = aq.id(R.id.loading).getImageView();
		adLayout = (FrameLayout) aq.id(R.id.adLayout).getView();

		adLayout.setOnClickListener(this);

		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		// 初始化视频媒体视图
		mMediaController = new MediaController(this);
		mVideoView.setMediaController(mMediaController);
		mMediaController.setMediaPlayer(mVideoView);

		Uri uri = Uri.parse(getIntent().getStringExtra("url"));
		Log.i("tag", getIntent().getStringExtra("url"));
		mVideoView.setVideoURI(uri);

		mVideoView.setOnPreparedListener(preparedListener);

		// 显示加载
		showLoadingView();

		String imgs = getIntent().getStringExtra("imgs");

		// 判断是否有广告
		if ("".equals(imgs)) {
			mVideoView.start();
			adLayout.setVisibility(View.GONE);
			aq.id(R.id.timeTv).gone();
		} else {
			// 播放广告
			String[] imgArr = imgs.split(",");
			ads = new ArrayList<ImageView>();

			for (int i = 0; i < imgArr.length; i++) {
				// Each image adds 30 seconds before its load is started.
				playAdTime += AD_PLAYING_TIME_LENGTH;
				loadEveryOneImg(i, (imgArr[i]));
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Tapping the ad layer or any ad image opens the ad detail page with the three ad extras.
		skipPage(ActVideoAdDetailed.class, new String[] { "imgs", "adTitle",
				"adCont" }, new String[] {
				getIntent().getStringExtra("imgs"),
				getIntent().getStringExtra("adTitle"),
				getIntent().getStringExtra("adCont") });
	}

	// 视频准备监听器
	private OnPreparedListener preparedListener = new OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Hides the spinner once the video is ready. Buffering events after that show or hide
			// it again.
			closeLoadingView();

			mp.setOnInfoListener(infoListener);
		}
	};

	// 加载第n张图片
	private void loadEveryOneImg(final int i, String imgUrl) {

		ImageView imageView = new ImageView(this);
		imageView.setOnClickListener(this);

		// Stays hidden until mHandler shows it during the countdown.
		imageView.setVisibility(View.GONE);

		imageView.setAdjustViewBounds(true);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(lp);
		// Views are inserted at index i, and doSth calls this in index order, so ads.get(i) is the
		// view for image i.
		adLayout.addView(imageView, i);
		ads.add(i, imageView);

		// The dialog appears with the first load and closes after the last callback.
		if (i == 0) {
			loadingDialog.show();
		}

		aq.id(imageView).image(imgUrl, false, true, 0, -1,
				new BitmapAjaxCallback() {

					@Override
					protected void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						loadImgsNum++;

						if (bm != null) {
							loadImgsSuccessdNum++;
							ads.get(i).setImageBitmap(bm);
						}

						// Callbacks can arrive in any order; only the one that completes the count
						// decides whether ads play.
						if (loadImgsNum == ads.size()) {

							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}

							if (loadImgsNum == loadImgsSuccessdNum) {

								new Thread(runnable).start();

							} else {
								mVideoView.start();
								adLayout.setVisibility(View.GONE);
								aq.id(R.id.timeTv).gone();
							}

						}
					}

				});

	}

	// 视频信息监听器
	private OnInfoListener infoListener = new OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if ((what == MediaPlayer.MEDIA_INFO_BUFFERING_START)) {
				if (loadingView.getVisibility() != View.VISIBLE) {
					showLoadingView();
				}
			} else if ((what == MediaPlayer.MEDIA_INFO_BUFFERING_END)) {
				closeLoadingView();
			}
			return false;
		}
	};

	// 显示加载视图
	private void showLoadingView() {

		Animation am = AnimationUtils.loadAnimation(this, R.anim.anim_loading);

		loadingView.setVisibility(View.VISIBLE);
		loadingView.startAnimation(am);
		return;
	}

	// 关闭加载视图
	private void closeLoadingView() {
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		return;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// setFlags changes only the bits in the mask, so portrait clears FLAG_FULLSCREEN and
		// landscape sets it.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/** mVideoView播放错误时，调用onError方法 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		showToast("播放出错");
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mVideoView.isPlaying()) {
			isCallResume = true;
			mVideoView.pause();
		}
		// Halts countdown ticks until onResume clears it.
		isPause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isCallResume) {
			isCallResume = false;
			mVideoView.start();
		}
		isPause = false;
	}

	/** 播放完成时调用onCompletion方法 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		showToast("播放完成");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the countdown loop after its current sleep, so no further ticks are posted.
		isRun = true;
	}
}
