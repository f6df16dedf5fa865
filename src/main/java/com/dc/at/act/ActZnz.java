/*
 * Turns the screen into a compass: an orientation sensor listener, registered in onResume and
 * removed in onPause so it only runs while visible, rotates the image against the reported heading
 * and shows that heading in whole degrees.
 */
package com.dc.at.act;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

public class ActZnz extends TemplateModuleHeaderMainFooter {
	
	private SensorListener listener = new SensorListener();
	
	private SensorManager manager;
	private ImageView imageView;
	private TextView tv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_act_znz);
		imageView = (ImageView) findViewById(R.id.imageView);
		tv = (TextView)findViewById(R.id.tv);
		imageView.setKeepScreenOn(true);// 设置指南针一直处在唤醒状态，不休眠
		// 获取传感器的管理器
		manager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		//查询是否有（取得）该类型的方向传感器
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		//注册传感器动作监听
		manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
		super.onResume();
	}

	@Override
	protected void onPause() {
		//取消注册监听
		manager.unregisterListener(listener);     
		super.onPause();
	}

	private final class SensorListener implements SensorEventListener {
		/**
		 * Keeps the last applied rotation, already negated, so each new animation starts where the
		 * previous one ended.
		 */
		private float predegree = 0f;// 上次旋转的角度
		//传感器动作改变监听
		public void onSensorChanged(SensorEvent event) {
			//获取传感器的方向，得到了度数
			float degree = event.values[0];// 获取z轴转动角度
			// The image turns around its own centre to minus the heading; e.g. a reading of 90
			// animates from the previous angle to -90 degrees over 200 ms.
			RotateAnimation ra = new RotateAnimation(predegree, -degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			ra.setDuration(200);//设置动画时长
			imageView.startAnimation(ra);
			//保存上一次的旋转角度
			predegree = -degree;
			String du = degree+"";
			// The heading is cut at the decimal point in its text form rather than rounded, so
			// 123.78 shows as 123°.
			du = (degree+"").substring(0,du.indexOf("."));
			tv.setText(du+"°");
		}
		//传感器精度动作改变监听
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	@Override
	public void doSth() {
	}
}
