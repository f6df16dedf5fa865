/*
 * Turns the camera flash into a torch that is toggled by tapping one layout. doSth checks the
 * system feature list for a camera flash. Only then does it register the click handler, create the
 * vibration helper and open the camera, which stays held until onDestroy releases it. Each tap
 * flips isOpen, sets the flash mode and starts or stops the preview, with a short vibration when
 * switching on.
 */
package com.dc.at.act;

import android.app.Activity;
import android.app.Service;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

public class ActLight extends TemplateModuleHeaderMainFooter implements View.OnClickListener{

	private boolean isOpen = false;
	private Camera camera;
	private TipHelper tipHelper = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.at_act_light);
		
		doSth();
		
	}

	@Override
	public void doSth() {
		
		// Without a flash the click handler is never registered, and camera and tipHelper stay
		// null.
		if(!checkFlashLamp()){
			showToast("没有检测到闪光灯", Toast.LENGTH_SHORT);
		}else{
			aq.id(R.id.lightLayout).clicked(this);
			tipHelper = new TipHelper(this);
			camera = Camera.open();
		}
	}

	@Override
	public void onClick(View v) {
		
		if(isOpen){
			isOpen = false;
			aq.id(R.id.lightLayout).background(R.drawable.lightoff);
			operation(Camera.Parameters.FLASH_MODE_OFF);
			camera.stopPreview();
		}else{
			isOpen = true;
			// The torch mode is set before the preview starts; the pattern below waits 0 ms,
			// vibrates 3 ms, waits 150 ms, then vibrates 7 ms, once.
			operation(Camera.Parameters.FLASH_MODE_TORCH);
			camera.startPreview();
			tipHelper.vibrate(new long[]{0, 3, 150, 7}, false);
			aq.id(R.id.lightLayout).background(R.drawable.lighton);
		}
	}
	
	private void operation(String flag) {
		
		// Reads the current parameters, changes only the flash mode and writes them back.
		Camera.Parameters params = camera.getParameters();
		params.setFlashMode(flag);
		camera.setParameters(params);
	}

	private boolean checkFlashLamp() {

		PackageManager pm = getPackageManager();
		FeatureInfo[] infos = pm.getSystemAvailableFeatures(); // 获取系统所有特性

		boolean flag = false;

		// Scans every feature instead of stopping at the first match; the result is the same
		// either way.
		for (FeatureInfo info : infos) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(info.name))
				flag = true;
		}
		
		return flag;
	}

	private class TipHelper {
		public Activity act;
		private Vibrator vibrator = null;

		public TipHelper(Activity act) {
			this.act = act;
			vibrator = (Vibrator) act.getSystemService(Service.VIBRATOR_SERVICE);
		}

		/** 震一下 
		 * @param milliseconds 
		 * 	震动时间 
		 * */
		public void vibrate(long milliseconds) {
			if (vibrator != null) {
				vibrator.vibrate(milliseconds);
			}
		}

		/** 按给定的长度震动 
		 * @param pattern
		 * 	震动模式，奇数为等待，偶数为震动，单位为毫秒 
		 * @param isRepeat
		 * 	是否重复 
		 * */
		public void vibrate(long[] pattern, boolean isRepeat) {
			if (vibrator != null) {
				// A repeat index of 1 restarts the pattern from its second element, while -1 plays
				// it once.
				vibrator.vibrate(pattern, isRepeat ? 1 : -1);
			}
		}

		/** 取消震动 */
		public void cancelVibrator() {
			vibrator.cancel();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Repeats the check from doSth to decide whether camera and tipHelper exist; the flash is
		// turned off first if still on, then the camera is released so other apps can open it.
		if(checkFlashLamp()){
			if(isOpen) {
				operation(Camera.Parameters.FLASH_MODE_OFF);
			}
			camera.release();
			tipHelper.cancelVibrator();
		}
	}
}
