/*
 * Clicks every button of the home screen (twelve numbered ones, four in the bottom bar and each
 * child of the extra container) and checks that each one starts an activity that Robolectric can
 * create and set up. It also checks that no two buttons open the same screen class.
 */
package com.dc.at.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.dc.AppTestBase;
import com.dc.antu.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuTest extends AppTestBase {

	/** Every button of the home menu opens its screen, which comes up with its layout. */
	@Test
	public void eachHomeButtonOpensItsScreen() throws Exception {
		ActHome home = open(ActHome.class, new Intent());
		FeatureInfo camera = new FeatureInfo(); // a device lists its features; Robolectric's list starts empty
		camera.name = PackageManager.FEATURE_CAMERA;
		shadowOf(home.getPackageManager()).addSystemAvailableFeature(camera);
		List<View> buttons = new ArrayList<>();
		// Button ids are looked up by name at run time, so a renamed layout id only shows up when
		// the test runs.
		for (int i = 1; i <= 12; i++) {
			buttons.add(home.findViewById(home.getResources().getIdentifier("home_btn_" + i, "id", home.getPackageName())));
		}
		for (int i = 1; i <= 4; i++) {
			buttons.add(home.findViewById(home.getResources().getIdentifier("home_bottom_btn" + i, "id", home.getPackageName())));
		}
		ViewGroup more = home.findViewById(R.id.contLl);
		for (int i = 0; i < more.getChildCount(); i++) {
			buttons.add(more.getChildAt(i));
		}
		List<String> opened = new ArrayList<>();
		for (View b : buttons) {
			b.performClick();
			// Popping the started intent clears the queue for the next button's check, and a
			// button that starts nothing fails the null check.
			Intent it = shadowOf(home).getNextStartedActivity();
			assertNotNull(it);
			// The started class is built with its own intent, so the screen sees the extras the
			// button supplied.
			Class<? extends Activity> cls = Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class);
			Activity screen = Robolectric.buildActivity(cls, it).setup().get();
			assertNotNull(screen.getWindow().getDecorView());
			opened.add(cls.getSimpleName());
		}
		// The count of distinct class names equals the button count only if every button opened a
		// different screen, so two buttons that share a target fail here.
		assertEquals(buttons.size(), opened.stream().distinct().count());
	}
}
