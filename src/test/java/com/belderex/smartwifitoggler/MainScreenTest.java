/*
 * Exercises the intro and the main screen through real activity and service lifecycles, with
 * AsyncTask bodies held in a list so each test decides when background loads finish. Tests drive
 * the screens with touches, menu items and service start commands, then advance the paused main
 * looper with tick so the once-a-second screen updates run. WifiMonitorService keeps static flags
 * and lock state, so the teardown clears them, resets the stored Wi-Fi times and restores the time
 * zone after every test. The service field holds the latest controller, so lock and unlock
 * commands and the teardown reach the same service instance.
 */
package com.belderex.smartwifitoggler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The intro and the main screen (figures, service toggle, lock banner, history, reset swipe), each from its real start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by startService and replaced on each call; lockService, the tests' later start commands
	 * and the teardown all use this latest controller.
	 */
	private ServiceController<WifiMonitorService> service;
	/**
	 * Captured when the test instance is built, before noon() can replace the default, so the
	 * teardown restores the real zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	/**
	 * Work queued by the overridden AsyncTask executor; it runs only when finishBackground drains
	 * the list, so a test can check the loading state first.
	 */
	private final List<Runnable> background = new ArrayList<Runnable>();

	@Before
	public void holdBackgroundTasks() {
		// Installed before any activity starts, so even the history load begun in onCreate is
		// queued here rather than run.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	@After
	public void stopService() {
		// Destroys the last service only while the static flag says it runs; the flags are then
		// cleared directly, since a test may have destroyed it already or never built one.
		if (service != null && WifiMonitorService.serviceRunning)
			service.destroy();
		WifiMonitorService.serviceRunning = false;
		WifiMonitorService.locked = false;
		// Resets the static state so the next test does not start locked or with this test's
		// stored times.
		WifiMonitorService.resetLockState();
		WifiMonitorService.initWifiTimes(app);
		TimeZone.setDefault(zone);
	}

	// ---- the intro
	@Test
	public void firstRunIntroEndsThroughNewFeaturesInMainAndANewerVersionShowsNewFeaturesAgain() {
		Introduction intro = Robolectric.buildActivity(Introduction.class).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
		CirclePageIndicator indicator = (CirclePageIndicator) intro.findViewById(R.id.indicator);
		// Pages 1 to 4 are picked through the indicator; the pager follows each, and the intro
		// stays open until the last page.
		for (int page = 1; page <= 4; page++) {
			indicator.setCurrentItem(page);
			assertEquals(page, pager.getCurrentItem());
		}
		assertFalse(intro.isFinishing());
		// Picking page 5, the last of six, finishes the intro and starts NewFeatures.
		indicator.setCurrentItem(5);
		assertTrue(intro.isFinishing());
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(NewFeatures.class.getName(), next.getComponent().getClassName());

		ActivityController<NewFeatures> nf = Robolectric.buildActivity(NewFeatures.class, next).setup();
		// The next started activity is read only after the pause, so the hand-off to Main2 is
		// expected by then.
		nf.get().onBackPressed();
		nf.pause();
		next = shadowOf(nf.get()).getNextStartedActivity();
		assertEquals(Main2.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(Main2.class, next).setup();
		// Main2 is expected to leave first_run at 0, which is what makes later launches skip the
		// intro.
		assertEquals(0, PreferenceHelper.getIntPref(app, "first_run"));

		// An update: the stored version is older than the installed one.
		PreferenceHelper.putIntPref(app, "new_feature_vrsn_number", 0);
		// With first_run at 0 and an older stored version, Introduction finishes at once, opens
		// NewFeatures and stores 1 as the version.
		Introduction later = Robolectric.buildActivity(Introduction.class).setup().get();
		assertTrue(later.isFinishing());
		next = shadowOf(later).getNextStartedActivity();
		assertEquals(NewFeatures.class.getName(), next.getComponent().getClassName());
		assertEquals(1, PreferenceHelper.getIntPref(app, "new_feature_vrsn_number"));
	}

	// ---- the intro's settings
	@Test
	public void introSeekBarsAndRadioPairsStoreTheirSettingsAndWhyOpensPopup() {
		Introduction intro = Robolectric.buildActivity(Introduction.class).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
		// Page 1 holds the timeout bars; idling lets the pager build and lay out the page, so the
		// bars have a size to drag on.
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		SeekBar discon = (SeekBar) intro.findViewById(R.id.skDisconTO);
		TextView disconLabel = (TextView) intro.findViewById(R.id.tvIntro_DT);
		// The disconnect bar opens on the stored 30 seconds.
		assertEquals(app.getString(R.string.xml_pref_disc) + ": 30 " + app.getString(R.string.awesome_seconds),
				disconLabel.getText().toString());
		// The label follows the drag; the setting is stored on release.
		drag(discon, 0f, false);
		// At 0 the label adds the keep-Wi-Fi-on note, while the stored value stays 30 because the
		// finger is still down.
		assertEquals(app.getString(R.string.xml_pref_disc) + ": 0 " + app.getString(R.string.awesome_seconds)
				+ " (" + app.getString(R.string.awesome_keep_wifi_on) + ")", disconLabel.getText().toString());
		assertEquals(30, PreferenceHelper.getIntPref(app, "discon_timeout"));
		release(discon, 0f);
		assertEquals(0, PreferenceHelper.getIntPref(app, "discon_timeout"));

		SeekBar trial = (SeekBar) intro.findViewById(R.id.skTrialTO);
		// Dragging to the right end stores the bar's max times 15 seconds, so each step is 15
		// seconds; a max of 8, for example, would store 120.
		drag(trial, 1f, true);
		assertEquals(trial.getMax() * 15, PreferenceHelper.getIntPref(app, "trial_timeout"));
		assertEquals(app.getString(R.string.xml_pref_trial) + ": " + trial.getMax() * 15 + " "
				+ app.getString(R.string.awesome_seconds), ((TextView) intro.findViewById(R.id.tvIntro_TT)).getText().toString());
		SeekBar user = (SeekBar) intro.findViewById(R.id.skUserTO);
		drag(user, 0f, true);
		assertEquals(0, PreferenceHelper.getIntPref(app, "user_timeout"));

		// Page 3 holds the boot and foreground radio pairs.
		pager.setCurrentItem(3);
		ShadowLooper.idleMainLooper();
		// The page opens on the stored defaults: start at boot, not in the foreground.
		assertTrue(((RadioButton) intro.findViewById(R.id.rbAuto_Yes)).isChecked());
		assertTrue(((RadioButton) intro.findViewById(R.id.rbForeground_No)).isChecked());
		// Each pair stores 0 or 1 on click, and checking one radio unchecks its partner.
		intro.findViewById(R.id.rbAuto_No).performClick();
		assertEquals(0, PreferenceHelper.getIntPref(app, "boot_option"));
		intro.findViewById(R.id.rbAuto_Yes).performClick();
		assertEquals(1, PreferenceHelper.getIntPref(app, "boot_option"));
		assertFalse(((RadioButton) intro.findViewById(R.id.rbAuto_No)).isChecked());
		intro.findViewById(R.id.rbForeground_Yes).performClick();
		assertEquals(1, PreferenceHelper.getIntPref(app, "foreground_option"));
		intro.findViewById(R.id.rbForeground_No).performClick();
		assertEquals(0, PreferenceHelper.getIntPref(app, "foreground_option"));

		// The why button opens Popup with the foreground title and body, and the popup's button
		// finishes it.
		intro.findViewById(R.id.btn_whyforeground).performClick();
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(Popup.class.getName(), next.getComponent().getClassName());
		Popup popup = Robolectric.buildActivity(Popup.class, next).setup().get();
		assertEquals(app.getString(R.string.awesome_why_foreground_title), shadowOf(popup.getWindow()).getTitle().toString());
		assertEquals(app.getString(R.string.awesome_why_foreground_body),
				((TextView) popup.findViewById(R.id.popup_body)).getText().toString());
		popup.findViewById(R.id.popup_button).performClick();
		assertTrue(popup.isFinishing());
	}

	// ---- the figures and the toggle
	@Test
	public void mainFiguresAndToggleFollowTheServiceEverySecond() {
		// Times are stored in milliseconds and shown without the remainder: 90500 shows as 1m 30s
		// and 45200 as 45s.
		PreferenceHelper.putLongPref(app, "wifi_on_time", 90500);
		PreferenceHelper.putLongPref(app, "wifi_connected_time", 45200);
		Main2 main = startMain();
		SWTToggle toggle = (SWTToggle) main.findViewById(R.id.swttgl);
		// The toggle stays disabled until the first once-a-second update has seen the service.
		assertFalse(toggle.isEnabled());
		startService(new Intent(app, WifiMonitorService.class));
		tick(1);
		assertEquals("1m 30s", text(main, R.id.main_tv_on_value));
		assertEquals("45s", text(main, R.id.main_tv_conn_value));
		// Efficiency is the connected time over the on time, rounded: 45 of 90 seconds gives 50
		// here, and 45 of 92 gives 48.9, shown as 49, two seconds later. The progress bar shows
		// the same figure.
		assertEquals("50 ", text(main, R.id.main_tv_eff_value));
		assertEquals(50, ((ProgressBar) main.findViewById(R.id.main_progress)).getProgress());
		assertTrue(toggle.isChecked() && toggle.isEnabled());

		// Wi-Fi comes on: the service counts on-time, the screen shows it second by second.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		tick(1);
		assertEquals("1m 31s", text(main, R.id.main_tv_on_value));
		tick(1);
		assertEquals("1m 32s", text(main, R.id.main_tv_on_value));
		assertEquals("49 ", text(main, R.id.main_tv_eff_value));

		// After the service is gone, the next update unchecks the toggle but leaves it enabled for
		// a restart.
		service.destroy();
		tick(1);
		assertTrue(!toggle.isChecked() && toggle.isEnabled());
	}

	// ---- starting and stopping the service
	@Test
	public void toggleStartsTheServiceOnlyWithNetworkLocationAndStoppingRemovesTheBanner() {
		Main2 main = startMain();
		tick(1);
		SWTToggle toggle = (SWTToggle) main.findViewById(R.id.swttgl);
		assertTrue(toggle.isEnabled() && !toggle.isChecked());
		// Forgets the services started so far, so the null check below sees only what the click
		// starts.
		shadowOf(app).clearStartedServices();

		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With network location off, the click shows a dialog and starts nothing, and the negative
		// button leaves the toggle off.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		toggle.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(app.getString(R.string.main_location_srv_disabled)));
		assertNull(shadowOf(app).getNextStartedService());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		tick(1);
		assertFalse(toggle.isChecked());

		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// With the provider on, the click starts the service and disables the toggle until an
		// update sees the service running.
		toggle.performClick();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(WifiMonitorService.class.getName(), start.getComponent().getClassName());
		assertFalse(toggle.isEnabled());
		// The service is built from the very intent the click sent, then locked as the user, so
		// the status fragment with the banner is added.
		startService(start);
		lockService("User");
		tick(1);
		assertTrue(toggle.isChecked() && toggle.isEnabled());
		assertTrue(main.statusFragment.isAdded());

		// Turning the toggle off stops the service and removes the banner at once, before the
		// service itself is destroyed.
		toggle.performClick();
		assertEquals(WifiMonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		ShadowLooper.idleMainLooper();
		assertFalse(main.statusFragment.isAdded());
		assertNull(main.findViewById(R.id.main_tv_locked_for_ap));
		service.destroy();
		tick(1);
		assertTrue(!toggle.isChecked() && toggle.isEnabled());
	}

	// ---- the lock banner
	@Test
	public void lockBannerShowsTheLockedNetworkLongPressUnlocksAndMenuLockLocks() {
		Main2 main = startMain();
		// With no service running, the lock item only shows a toast.
		clickMenu(main, R.id.lock_wifi);
		assertEquals(app.getString(R.string.main_srv_not_running_toast), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());

		startService(new Intent(app, WifiMonitorService.class));
		// insertAccessPoint returns a long row id, narrowed here for setLockApIdIfChanged.
		int apId = (int) new WifiDatabase(app).insertAccessPoint("HomeNet", "00:11:22:33:44:55", 1);
		// The service tried this network and then locked Wi-Fi off itself.
		WifiMonitorService.setLockApIdIfChanged(apId);
		lockService("Service");
		// A lock by the service with a known network id shows that network's name under the
		// locked-for caption.
		tick(1);
		assertEquals("HomeNet", text(main, R.id.main_tv_locked_for_ap));
		assertEquals(app.getString(R.string.main_wifi_locked_for_cap), text(main, R.id.main_tv_locked_for));

		// Clears earlier starts; then a long press on the banner row asks the service to unlock as
		// the user, and the banner shows the unlocking text until the service answers.
		shadowOf(app).clearStartedServices();
		((View) main.findViewById(R.id.main_tv_locked_for_ap).getParent()).performLongClick();
		Intent unlock = shadowOf(app).getNextStartedService();
		assertEquals("com.belderex.smartwifitoggler.unlock_wifi", unlock.getAction());
		assertEquals("User", unlock.getStringExtra("LockedBy"));
		assertEquals(app.getString(R.string.main_status_unlocking), text(main, R.id.main_tv_locked_for_ap));
		// Start ids 3 and 4 follow the 1 used by startService and the 2 used by lockService.
		service.withIntent(unlock).startCommand(0, 3);
		tick(1);
		assertFalse(WifiMonitorService.isLocked());
		assertFalse(main.statusFragment.isAdded());

		// A lock from the menu is sent as the user, and the banner then shows the plain locked
		// text rather than a network name.
		clickMenu(main, R.id.lock_wifi);
		Intent lock = shadowOf(app).getNextStartedService();
		assertEquals("com.belderex.smartwifitoggler.lock_wifi", lock.getAction());
		assertEquals("User", lock.getStringExtra("LockedBy"));
		service.withIntent(lock).startCommand(0, 4);
		tick(1);
		assertTrue(WifiMonitorService.isLocked());
		assertEquals(app.getString(R.string.main_wifi_locked), text(main, R.id.main_tv_locked_for_ap));
	}

	// ---- the history
	@Test
	public void historyLoadsWithPlaceholderRefreshReloadsAndClearEmptiesAfterConfirm() {
		// Noon keeps rows stamped now on today's date whatever the real clock reads.
		noon();
		Main2 main = startMain();
		ListView list = (ListView) main.findViewById(R.id.main_lv_history);
		// startMain already ran the first load, so the empty table shows the no-data text over an
		// invisible list.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(app.getString(R.string.main_no_history_data), text(main, R.id.main_tv_loading));
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_tv_loading).getVisibility());
		assertEquals(View.INVISIBLE, list.getVisibility());

		new WifiDatabase(app).insertStat("EN", "U");
		// Refresh shows the loading text until finishBackground runs the queued reload.
		clickMenu(main, R.id.refresh);
		assertEquals(app.getString(R.string.main_loading_data), text(main, R.id.main_tv_loading));
		finishBackground();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, main.findViewById(R.id.main_tv_loading).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		// The action code EN shows as the enabled text, and the trigger U as by the user.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(app.getString(R.string.main_today), ((TextView) row.findViewById(R.id.main_hisrec_day)).getText().toString());
		assertEquals(app.getString(R.string.srv_log_enabled), ((TextView) row.findViewById(R.id.main_hisrec_action)).getText().toString());
		assertEquals(app.getString(R.string.main_history_action_by_user), ((TextView) row.findViewById(R.id.main_hisrec_trigger)).getText().toString());

		// Clear asks for confirmation, and the positive button empties the table in the
		// background.
		clickMenu(main, R.id.clear);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.main_menu_history), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		finishBackground();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, new WifiDatabase(app).getStats().size());
		assertEquals(app.getString(R.string.main_no_history_data), text(main, R.id.main_tv_loading));
	}

	// ---- the reset swipe
	@Test
	public void swipeFromOnTimeToEfficiencyFlipsAndClearsTheFigures() {
		PreferenceHelper.putLongPref(app, "wifi_on_time", 90500);
		PreferenceHelper.putLongPref(app, "wifi_connected_time", 45200);
		Main2 main = startMain();
		startService(new Intent(app, WifiMonitorService.class));
		tick(1);
		assertEquals("1m 30s", text(main, R.id.main_tv_on_value));

		// The finger lifts at the vertical middle of the efficiency row.
		swipe(main, main.findViewById(R.id.main_ll_eff).getTop() + main.findViewById(R.id.main_ll_eff).getHeight() / 2f);
		assertEquals(app.getString(R.string.main_cleared), ShadowToast.getTextOfLatestToast());
		// The flip has not started yet when the toast shows.
		assertEquals(0f, main.topFrame.getRotationY(), 0.01f);
		// One second of animation lets the whole turn run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Turned edge-on, cleared, and turned back from the far side.
		assertEquals(360f, main.topFrame.getRotationY(), 0.01f);
		// Either spelling of zero is accepted: the on row shows "0 s" and the connected row "0s".
		assertTrue(text(main, R.id.main_tv_on_value).matches("0 ?s"));
		assertTrue(text(main, R.id.main_tv_conn_value).matches("0 ?s"));
		assertEquals(0, ((ProgressBar) main.findViewById(R.id.main_progress)).getProgress());
		assertEquals(0, PreferenceHelper.getLongPref(app, "wifi_on_time"));
		// The shadow view is visible again once the flip has ended.
		assertEquals(View.VISIBLE, main.findViewById(R.id.shadow).getVisibility());
	}

	// ---- details
	@Test
	public void timeoutLabelForZeroIsTheSameWhenShownAndWhileDragging() {
		// The stored 0 builds the label when the page opens; dragging away and back to 0 must
		// rebuild the same text.
		PreferenceHelper.putIntPref(app, "user_timeout", 0);
		Introduction intro = Robolectric.buildActivity(Introduction.class).setup().get();
		((ViewPager) intro.findViewById(R.id.pager)).setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		String shown = text(intro, R.id.tvIntro_UT);
		// 0 keeps Wi-Fi the user turned on, on (WifiStateReceiver).
		assertTrue(shown.endsWith("(" + app.getString(R.string.awesome_keep_wifi_on) + ")"));
		SeekBar user = (SeekBar) intro.findViewById(R.id.skUserTO);
		drag(user, 1f, true);
		drag(user, 0f, true);
		assertEquals(shown, text(intro, R.id.tvIntro_UT));
	}

	@Test
	public void figuresShowZeroWithoutOnTimeAndHoursForLongTimes() {
		Main2 main = startMain();
		tick(1);
		// With no on time, the on row shows "0 s" and efficiency is 0.
		assertEquals("0 s", text(main, R.id.main_tv_on_value));
		assertEquals("0 ", text(main, R.id.main_tv_eff_value));
		// 3725000 ms is 1 h 2 m 5 s; with no connected time, efficiency stays 0.
		PreferenceHelper.putLongPref(app, "wifi_on_time", 3725000);
		startService(new Intent(app, WifiMonitorService.class));
		tick(1);
		assertEquals("1h 2m 5s", text(main, R.id.main_tv_on_value));
		assertEquals("0s", text(main, R.id.main_tv_conn_value));
		assertEquals("0 ", text(main, R.id.main_tv_eff_value));
		// With false as the last argument, 3725 seconds is shown without its 5 seconds.
		assertEquals("1h 2m ", Main2.formatDuration(app, 3725, false));
	}

	@Test
	public void onlyALiftOverTheEfficiencyRowResetsTheFigures() {
		PreferenceHelper.putLongPref(app, "wifi_on_time", 90500);
		Main2 main = startMain();
		startService(new Intent(app, WifiMonitorService.class));
		tick(1);
		// A swipe lifted at the window's bottom, below the efficiency row, must not reset.
		swipe(main, main.getWindow().getDecorView().getHeight());
		View onRow = main.findViewById(R.id.main_ll_on);
		// A second gesture is lifted at x -5, left of the row, at the efficiency row's top edge,
		// and must not reset either.
		onRow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		onRow.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, -5, main.findViewById(R.id.main_ll_eff).getTop(), 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Neither gesture may show a toast or change the stored or shown on time.
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(90500, PreferenceHelper.getLongPref(app, "wifi_on_time"));
		assertEquals("1m 30s", text(main, R.id.main_tv_on_value));
	}

	@Test
	public void historyLabelsEachDayOnceDropsRowsPastTheHistoryPeriodAndNoKeepsThem() {
		noon();
		android.database.sqlite.SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		// Five rows: two today, then 1, 2 and 5 days ago. Each row is also i ms older, so today's
		// two rows keep a fixed newest-first order.
		int[] daysAgo = {0, 0, 1, 2, 5};
		String[] actions = {"EN", "XX", "LK", "DS", "DC"};
		Calendar now = Calendar.getInstance(), older = null;
		for (int i = 0; i < daysAgo.length; i++) {
			Calendar c = (Calendar) now.clone();
			c.add(Calendar.DAY_OF_MONTH, -daysAgo[i]);
			c.add(Calendar.MILLISECOND, -i);
			// Rows are inserted raw, with an unknown action code XX and trigger T, to see how the
			// list shows them.
			db.execSQL("insert into stat(wifi_state, time, trigger) values (?, ?, ?)", new Object[] {actions[i], c.getTimeInMillis(), "T"});
			if (daysAgo[i] == 2)
				older = c;
		}
		db.close();
		Main2 main = startMain();
		ListView list = (ListView) main.findViewById(R.id.main_lv_history);
		// history_period is 3 days: the row of 5 days ago is gone, from the list and the table.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(View.GONE, main.findViewById(R.id.main_tv_loading).getVisibility());
		assertEquals(4, new WifiDatabase(app).getStats().size());
		String[] days = new String[4];
		for (int i = 0; i < 4; i++)
			days[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.main_hisrec_day)).getText().toString();
		String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(older.getTime());
		// Only the first row of each day carries a day label; a row two days old shows its short
		// month name and day.
		assertEquals(Arrays.asList(app.getString(R.string.main_today), "", app.getString(R.string.main_yesterday),
				month + " " + older.get(Calendar.DAY_OF_MONTH)), Arrays.asList(days));
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("XX", ((TextView) second.findViewById(R.id.main_hisrec_action)).getText().toString());
		// Unknown codes pass through as they are, and trigger T shows as the by-trigger text,
		// unlike U.
		assertEquals(app.getString(R.string.main_history_action_by_trigger),
				((TextView) second.findViewById(R.id.main_hisrec_trigger)).getText().toString());

		// Declining the clear keeps all four rows, both in the list and in the table.
		clickMenu(main, R.id.clear);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		finishBackground();
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(4, new WifiDatabase(app).getStats().size());
	}

	// ---- helpers
	/** Moves the default time zone so that the local time now is about noon (stopService restores it). */
	private static void noon() {
		// Offset is noon minus the milliseconds since UTC midnight: at 09:00 UTC it is +3 h and at
		// 15:00 UTC -3 h, so the local clock reads about 12:00.
		int offset = (int) (12 * 3600000L - System.currentTimeMillis() % 86400000L);
		TimeZone.setDefault(new SimpleTimeZone(offset, "noon"));
	}

	private Main2 startMain() {
		// first_run at 0 is the state the intro leaves after it ends.
		PreferenceHelper.putIntPref(app, "first_run", 0);
		PreferenceHelper.putIntPref(app, "new_effbar_tut", 0);
		// The history loader started in onCreate may end before the screen's views are attached.
		ActivityController<Main2> controller = Robolectric.buildActivity(Main2.class).create().start();
		// Runs the load queued by onCreate before postCreate and resume.
		finishBackground();
		return controller.postCreate(null).resume().visible().get();
	}

	/** The background work of the AsyncTasks ends, and their results reach the screen. */
	private void finishBackground() {
		// The first idle lets tasks posted to the main thread hand over their background work.
		ShadowLooper.idleMainLooper();
		// The list is checked again after each run, so work queued while running also runs, in
		// order; the last idle delivers the results to the views.
		while (!background.isEmpty())
			background.remove(0).run();
		ShadowLooper.idleMainLooper();
	}

	private void startService(Intent intent) {
		// Start id 1; the new controller replaces any earlier one in the field.
		service = Robolectric.buildService(WifiMonitorService.class, intent).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
	}

	private void lockService(String by) {
		// Sends the same lock action the screen sends, with the locker name in LockedBy, as start
		// id 2.
		service.withIntent(new Intent("com.belderex.smartwifitoggler.lock_wifi", null, app, WifiMonitorService.class)
				.putExtra("LockedBy", by)).startCommand(0, 2);
		ShadowLooper.idleMainLooper();
	}

	/** A finger put down on the on-time row and lifted at height y (in the rows' coordinates). */
	private static void swipe(Main2 main, float y) {
		View onRow = main.findViewById(R.id.main_ll_on);
		// Down at the row's middle, a move, and the lift at y, 10 ms apart.
		onRow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, onRow.getHeight() / 2f, 0));
		onRow.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, y, 0));
		onRow.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5, y, 0));
	}

	private static void tick(int seconds) {
		// Advances the paused main looper clock, running the updates due in that time.
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A finger drag on the bar from its middle to the given fraction of its width, lifted or not. */
	private static void drag(SeekBar bar, float to, boolean lift) {
		// Starts at the bar's middle and moves to "to" times its width: 0 is the left edge, and 1
		// the right edge, the max.
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to * bar.getWidth(), y, 0));
		if (lift)
			release(bar, to);
	}

	private static void release(SeekBar bar, float at) {
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, at * bar.getWidth(), bar.getHeight() / 2f, 0));
	}

	/** Picks an item of the options menu the app inflated into the action bar, as a tap on it does. */
	private static void clickMenu(Activity activity, int id) {
		ActionMenuView bar = find(activity.getWindow().getDecorView(), ActionMenuView.class);
		// performIdentifierAction returns false when no item has that id, which fails the test.
		assertTrue(bar.getMenu().performIdentifierAction(id, 0));
		ShadowLooper.idleMainLooper();
	}

	private static <T> T find(View view, Class<T> type) {
		// Depth-first search that checks the view itself before its children; it returns the first
		// match, or null when there is none.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
