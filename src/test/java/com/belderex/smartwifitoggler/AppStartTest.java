/*
 * Simulates the app's first two launches: a fresh Introduction has six pages and hands off to
 * NewFeatures once its last page is shown. After Main2 has been set up once, a second Introduction
 * goes straight to Main2, whose toggle and main fragment are then checked. Both launches share the
 * application's stored preferences within this test, so their order matters.
 */
package com.belderex.smartwifitoggler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void freshInstallShowsIntroThenLaterStartsShowMain() {
		Introduction intro = Robolectric.buildActivity(Introduction.class).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
		assertEquals(6, pager.getAdapter().getCount());

		// Reaching the last intro page ends the intro through NewFeatures to Main2.
		pager.setCurrentItem(5);
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(NewFeatures.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(Main2.class).setup();
		// Runs the work Main2 posted during setup before the second launch is built.
		ShadowLooper.idleMainLooper();

		Introduction second = Robolectric.buildActivity(Introduction.class).setup().get();
		next = shadowOf(second).getNextStartedActivity();
		assertEquals(Main2.class.getName(), next.getComponent().getClassName());
		Main2 main = Robolectric.buildActivity(Main2.class, next).setup().get();
		assertNotNull(main.findViewById(R.id.swttgl));
		assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.main_frag));
	}
}
