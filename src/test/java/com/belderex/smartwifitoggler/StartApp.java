/*
 * Resolves the app's launcher activity, builds it together with any activity it starts right away,
 * and prints the visible texts of the resulting screen, depth first.
 */
package com.belderex.smartwifitoggler;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): launches the activity that the manifest names as the launcher,
 * lets it run to its first screen and prints the texts that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Uses the first launcher match and throws if the manifest names none.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
				launcher).setup().get();
		ShadowLooper.idleMainLooper();
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		// Only one forward is followed: if the launcher starts another activity, that one is built
		// with the forwarded intent and printed instead.
		if (next != null)
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
					next).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	static void print(View view) {
		// A view that is not shown is skipped together with all of its children.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
