/*
 * Minimal base activity: onCreate creates the AQuery helper and passes the activity to
 * ActivityApplication's addActivity. It sets no content view.
 */
package com.dc.xandroid.act.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.dc.xandroid.util.ActivityApplication;

/**
 * 无页头模板: the subclass sets its own layout and calls doSth() itself.
 */
public abstract class TemplateCommon extends Activity {

	public AQuery aq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		ActivityApplication.getInstance().addActivity(this);
	}

	public abstract void doSth();

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void skipPage(Class<?> cls, String[] keys, String[] values) {
		Intent it = new Intent(this, cls);
		// keys[i] is paired with values[i]. values must be at least as long as keys or this
		// throws. Extra values are ignored.
		for (int i = 0; i < keys.length; i++) {
			it.putExtra(keys[i], values[i]);
		}
		startActivity(it);
	}
}
