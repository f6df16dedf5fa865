/*
 * The animation listener is attached before startAnimation so its end callback always reaches
 * doSth. doSth runs on the main thread, and never before the animation ends.
 */
package com.dc.xandroid.act.template;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.androidquery.AQuery;
import com.dc.antu.R;

/**
 * 欢迎页模板: shows the splash, fades it with anim_welcome, then calls doSth() once.
 */
public abstract class TemplateWelcomeFade extends Activity {

	/**
	 * Set before the animation starts, so doSth can always use it.
	 */
	public AQuery aq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tpl_act_welcome_fade);
		aq = new AQuery(this);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_welcome);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				doSth();
			}
		});
		// at_welcom_page must exist in tpl_act_welcome_fade, or this call throws and doSth never
		// runs.
		findViewById(R.id.at_welcom_page).startAnimation(anim);
	}

	public abstract void doSth();
}
