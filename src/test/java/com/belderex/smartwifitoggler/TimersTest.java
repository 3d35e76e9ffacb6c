package com.belderex.smartwifitoggler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.support.v4.app.DialogFragment;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {

	private static final String TRIGGER = "com.belderex.smartwifitoggler.trigger.";
	private static final String UPDATE_CELLS = "com.belderex.smartwifitoggler.UPDATE_CELLS";
	private TimeZone zone;
	private long clockSet;
	private ServiceController<WifiMonitorService> service;

	@Before
	public void setUp() {
		zone = TimeZone.getDefault();
	}

	@After
	public void tearDown() {
		if (service != null)
			service.destroy();
		TimeZone.setDefault(zone);
	}

	@Test
	public void triggersScreenEditsReachTheServiceWhichSchedulesTheNextTrigger() {
		clock(Calendar.SATURDAY, 8, 0);
		startService();
		ActivityController<? extends Activity> controller = open("triggers", Triggers2.class);
		Triggers2 screen = (Triggers2) controller.get();
		assertEquals(View.VISIBLE, screen.noTriggersText.getVisibility());
		assertEquals(View.GONE, screen.hintLayout.getVisibility());

		// Two triggers: the first gets 09:30, weekdays only, lock Wi-Fi; the second is switched off
		// and deleted.
		menu(screen, R.menu.triggers, R.id.add);
		menu(screen, R.menu.triggers, R.id.add);
		assertEquals(2, screen.triggers.size());
		assertEquals(View.INVISIBLE, screen.noTriggersText.getVisibility());
		assertEquals(View.VISIBLE, screen.hintLayout.getVisibility());
		View row = row(screen.listView, 0);
		assertEquals(View.GONE, row.findViewById(R.id.expanded).getVisibility());
		click(row.findViewById(R.id.arrow_layout));
		assertEquals(View.VISIBLE, row(screen.listView, 0).findViewById(R.id.expanded).getVisibility());

		click(row(screen.listView, 0).findViewById(R.id.exp_time));
		TimePickerDialog picker = (TimePickerDialog) dialog(screen, "Time");
		picker.updateTime(9, 30);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		click(row(screen.listView, 0).findViewById(R.id.sat));
		click(row(screen.listView, 0).findViewById(R.id.sun));
		click(row(screen.listView, 0).findViewById(R.id.exp_action));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		row = row(screen.listView, 0);
		assertEquals("09:30", ((TextView) row.findViewById(R.id.tvRecTime)).getText().toString());
		assertEquals(screen.getString(R.string.database_adapter_lock_wifi), ((TextView) row.findViewById(R.id.tvActionValue)).getText().toString());
		WifiTrigger stored = (WifiTrigger) new WifiDatabase(screen).getTriggers(false).get(0);
		assertEquals("09:30", stored.getTimeString());
		assertEquals(Action.LOCK_WIFI, stored.action);
		assertEquals("[1, 1, 1, 1, 1, 0, 0]", Arrays.toString(stored.days));

		row(screen.listView, 1).showContextMenu();
		click(find(screen.getWindow().getDecorView(), screen.getString(R.string.deactivate)));
		assertNull(screen.actionMode);
		assertFalse(((WifiTrigger) new WifiDatabase(screen).getTriggers(false).get(1)).active);
		row(screen.listView, 1).showContextMenu();
		click(find(screen.getWindow().getDecorView(), screen.getString(R.string.delete)));
		assertEquals(1, screen.triggers.size());
		assertEquals(1, new WifiDatabase(screen).getTriggers(false).size());

		// Leaving the screen tells the running service, which arms Monday 09:30: 2 days 1.5 h on.
		long before = SystemClock.elapsedRealtime();
		controller.pause();
		Intent refresh = shadowOf(screen).getNextStartedService();
		assertEquals("com.belderex.smartwifitoggler.trigger.refresh", refresh.getAction());
		service.withIntent(refresh).startCommand(0, 2);
		ShadowAlarmManager.ScheduledAlarm alarm = alarm(TRIGGER);
		assertEquals(TRIGGER + "lock_wifi", shadowOf(alarm.operation).getSavedIntent().getAction());
		assertEquals(before + (2 * 24 * 60 + 90) * 60000L - sinceClockSet(), alarm.getTriggerAtMs(), 2000);
	}

	@Test
	public void firedTriggerAlarmsLockUnlockAndSwitchDataThroughTheService() {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		startService();
		// Three triggers in the minute the clock shows, every day: each fired alarm arms the next.
		clock(Calendar.MONDAY, 8, 0);
		WifiDatabase db = new WifiDatabase(app);
		db.insertTrigger(trigger(8, 0, Action.LOCK_WIFI));
		db.insertTrigger(trigger(8, 0, Action.UNLOCK_WIFI));
		db.insertTrigger(trigger(8, 0, Action.ENABLE_DATA));
		service.withIntent(new Intent("com.belderex.smartwifitoggler.trigger.refresh", null, app, WifiMonitorService.class)).startCommand(0, 2);

		Intent lock = fire(TRIGGER, TRIGGER + "lock_wifi");
		assertEquals("com.belderex.smartwifitoggler.lock_wifi", lock.getAction());
		assertEquals("Trigger", lock.getStringExtra("LockedBy"));
		service.withIntent(lock).startCommand(0, 3);
		assertTrue(WifiMonitorService.isLocked());
		assertFalse(wifi.isWifiEnabled());
		assertEquals("LK:T", stat(db, "LK"));

		Intent unlock = fire(TRIGGER, TRIGGER + "unlock_wifi");
		assertEquals("com.belderex.smartwifitoggler.unlock_wifi", unlock.getAction());
		assertEquals("Trigger", unlock.getStringExtra("LockedBy"));
		service.withIntent(unlock).startCommand(0, 5);
		assertFalse(WifiMonitorService.isLocked());
		assertEquals("UL:T", stat(db, "UL"));

		// Switching mobile data needs su on this API level, so the request itself is checked.
		Intent data = fire(TRIGGER, TRIGGER + "enable_data");
		assertEquals("com.belderex.smartwifitoggler.enable_data", data.getAction());
		assertEquals("Trigger", data.getStringExtra("LockedBy"));
		// All three have run for today, so the first is armed again for tomorrow.
		ShadowAlarmManager.ScheduledAlarm next = alarm(TRIGGER);
		assertEquals(TRIGGER + "lock_wifi", shadowOf(next.operation).getSavedIntent().getAction());
		assertEquals(SystemClock.elapsedRealtime() + 24 * 3600000L - sinceClockSet(), next.getTriggerAtMs(), 2000);
	}

	@Test
	public void timersSetTheServicesPeriodicCheckAlarmWhileAsleep() {
		Context app = RuntimeEnvironment.getApplication();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
		PreferenceHelper.putIntPref(app, "sleep_cell_info_update_supported", 1);
		clock(Calendar.WEDNESDAY, 9, 10);
		WifiDatabase db = new WifiDatabase(app);
		db.insertTimer(timer(8, 0, 10, 0, 30, true, false));
		db.insertTimer(timer(7, 0, 8, 0, 15, false, true));

		// Inside the 08:00-10:00 window the next check is one interval on.
		startService();
		long at = SystemClock.elapsedRealtime() + 30 * 60000L;
		assertEquals(at, alarm(UPDATE_CELLS).getTriggerAtMs(), 2000);
		// When it fires with Wi-Fi and screen off, the check runs and the next one is armed.
		assertNull(fire(UPDATE_CELLS, UPDATE_CELLS));
		assertEquals(at, alarm(UPDATE_CELLS).getTriggerAtMs(), 2000);
		// After the window, the screen's bound service arms Thursday 07:00. That timer deleted,
		// leaving the screen arms Thursday 08:00.
		clock(Calendar.WEDNESDAY, 10, 0);
		ActivityController<? extends Activity> controller = open("scheduled_timers", PeriodicWiFiCheck.class);
		PeriodicWiFiCheck screen = (PeriodicWiFiCheck) controller.get();
		assertEquals(SystemClock.elapsedRealtime() + 21 * 3600000L, alarm(UPDATE_CELLS).getTriggerAtMs(), 2000);
		row(screen.timerList, 1).showContextMenu();
		click(find(screen.getWindow().getDecorView(), screen.getString(R.string.delete)));
		controller.pause();
		assertEquals(SystemClock.elapsedRealtime() + 22 * 3600000L, alarm(UPDATE_CELLS).getTriggerAtMs(), 2000);
		// With the screen on a fired check only stops the alarm.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(true);
		fire(UPDATE_CELLS, UPDATE_CELLS);
		assertNull(alarm(UPDATE_CELLS));
	}

	@Test
	public void nextTimerTimeWithinWindowsAcrossMidnightAndWeekdays() {
		WifiDatabase db = new WifiDatabase(RuntimeEnvironment.getApplication());
		assertNull(db.getNextTimerTime());
		WifiTimer off = timer(0, 0, 23, 59, 5, true, false);
		off.active = false;
		db.insertTimer(off);
		assertNull(db.getNextTimerTime());
		db.insertTimer(timer(8, 0, 9, 0, 60, true, false));
		db.insertTimer(timer(9, 30, 12, 0, 20, true, false));
		db.insertTimer(timer(23, 0, 23, 55, 10, true, false));
		// Before the first window, and between two: the next start.
		assertNextIn(Calendar.MONDAY, 7, 0, 60);
		assertNextIn(Calendar.MONDAY, 9, 10, 20);
		// Inside a window whose next check would fall after its end: the start of the next one.
		assertNextIn(Calendar.MONDAY, 8, 45, 45);
		// Inside a window: one interval on.
		assertNextIn(Calendar.MONDAY, 10, 0, 20);
		// The last check of the day would pass midnight: the first start of the next weekday.
		assertNextIn(Calendar.TUESDAY, 23, 50, 8 * 60 + 10);
		// Friday night to Monday morning.
		assertNextIn(Calendar.FRIDAY, 23, 56, 2 * 24 * 60 + 8 * 60 + 4);
	}

	private void assertNextIn(int weekday, int hour, int minute, int minutes) {
		clock(weekday, hour, minute);
		Calendar next = new WifiDatabase(RuntimeEnvironment.getApplication()).getNextTimerTime();
		assertEquals(minutes * 60000L, next.getTimeInMillis() - System.currentTimeMillis(), 2000);
	}

	/** A timer from-to every interval minutes, on Monday to Friday or only on Thursday. */
	private static WifiTimer timer(int fromHour, int fromMinute, int toHour, int toMinute, int interval, boolean weekdays, boolean thursday) {
		Calendar from = Calendar.getInstance();
		from.set(Calendar.HOUR_OF_DAY, fromHour);
		from.set(Calendar.MINUTE, fromMinute);
		Calendar to = Calendar.getInstance();
		to.set(Calendar.HOUR_OF_DAY, toHour);
		to.set(Calendar.MINUTE, toMinute);
		return new WifiTimer(from, to, interval, true, weekdays, weekdays, weekdays, weekdays || thursday, weekdays, false, false);
	}

	@Test
	public void periodicCheckScreenReadMeTimersOverlapAdminAndSleepDetection() {
		clock(Calendar.WEDNESDAY, 12, 0);
		PeriodicWiFiCheck screen = (PeriodicWiFiCheck) open("scheduled_timers", PeriodicWiFiCheck.class).get();
		Intent readMe = shadowOf(screen).getNextStartedActivity();
		assertEquals(PeriodicWiFiCheckReadMe.class.getName(), readMe.getComponent().getClassName());
		PeriodicWiFiCheckReadMe first = Robolectric.buildActivity(PeriodicWiFiCheckReadMe.class, readMe).setup().get();
		click(first.findViewById(R.id.readme_btn_close));
		assertTrue(first.isFinishing());
		assertEquals(1, PreferenceHelper.getIntPref(screen, "show_sch_timer_warning"));
		PeriodicWiFiCheckReadMe second = Robolectric.buildActivity(PeriodicWiFiCheckReadMe.class, readMe).setup().get();
		click(second.findViewById(R.id.readme_btn_dont_warn));
		assertTrue(second.isFinishing());
		assertEquals(0, PreferenceHelper.getIntPref(screen, "show_sch_timer_warning"));
		assertEquals(View.VISIBLE, screen.noTimersText.getVisibility());

		// The first timer added asks once for device admin.
		menu(screen, R.menu.periodicwificheck, R.id.add);
		AlertDialog admin = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.sch_interval_warning_req_admin), shadowOf(admin).getMessage().toString());
		click(admin.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(admin.isShowing());
		assertEquals(View.VISIBLE, screen.hintLayout.getVisibility());
		View row = row(screen.timerList, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.expanded).getVisibility());

		pickTime(screen, row, R.id.exp_to_layout, 18, 0);
		pickTime(screen, row(screen.timerList, 0), R.id.exp_from_layout, 8, 0);
		pickTime(screen, row(screen.timerList, 0), R.id.exp_from_layout, 19, 0);
		assertEquals(screen.getString(R.string.sch_ch_toast_to_gt_from), ShadowToast.getTextOfLatestToast());
		click(row(screen.timerList, 0).findViewById(R.id.sat));
		click(row(screen.timerList, 0).findViewById(R.id.sun));
		click(row(screen.timerList, 0).findViewById(R.id.layout_interval));
		screen.editText.setText("30");
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		row = row(screen.timerList, 0);
		assertEquals("08:00", ((TextView) row.findViewById(R.id.tvRecHourFrom)).getText().toString());
		assertEquals("18:00", ((TextView) row.findViewById(R.id.tvRecHourTo)).getText().toString());
		assertEquals("30 " + screen.getString(R.string.sch_ch_mins), ((TextView) row.findViewById(R.id.tvEveryValue)).getText().toString());
		WifiTimer stored = (WifiTimer) new WifiDatabase(screen).getTimers().get(0);
		assertEquals("08:00-18:00/30 " + true + false + false, stored.getFromString() + "-" + stored.getToString() + "/" + stored.interval + " " + stored.friday + stored.saturday + stored.sunday);

		// Back on the screen later: no read-me any more, the hint is shown and its close button
		// hides it for good. A second timer at noon inside 08:00-18:00 is then flagged as overlapping.
		screen.finish();
		screen = (PeriodicWiFiCheck) open("scheduled_timers", PeriodicWiFiCheck.class).get();
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(View.VISIBLE, screen.hintLayout.getVisibility());
		click(screen.findViewById(R.id.close_hint));
		assertEquals(View.GONE, screen.hintLayout.getVisibility());
		assertEquals(0, PreferenceHelper.getIntPref(screen, "timers_hint"));
		assertEquals(1, screen.timers.size());
		menu(screen, R.menu.periodicwificheck, R.id.add);
		assertEquals(screen.getString(R.string.overlapping_timers), ((TextView) screen.findViewById(R.id.hint_text)).getText().toString());
		assertEquals(View.VISIBLE, screen.hintLayout.getVisibility());
		row(screen.timerList, 1).showContextMenu();
		click(find(screen.getWindow().getDecorView(), screen.getString(R.string.delete)));
		assertEquals(1, new WifiDatabase(screen).getTimers().size());
		assertEquals(View.GONE, screen.hintLayout.getVisibility());

		menu(screen, R.menu.periodicwificheck, R.id.admin);
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(screen).getNextStartedActivity().getAction());
		shadowOf((DevicePolicyManager) screen.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(new ComponentName(screen, MyDeviceAdminReceiver.class));
		menu(screen, R.menu.periodicwificheck, R.id.admin);
		assertEquals(screen.getString(R.string.sch_tm_layout_admin_already_granted), ShadowToast.getTextOfLatestToast());

		click(screen.sleepDetectionToggle);
		assertEquals(1, PreferenceHelper.getIntPref(screen, "use_sleepcell_detection"));
		assertEquals(screen.getString(R.string.sch_tm_diag_notice_body), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		PreferenceHelper.putIntPref(screen, "sleep_cell_info_update_supported", 1);
		click(screen.sleepDetectionToggle);
		assertEquals(0, PreferenceHelper.getIntPref(screen, "use_sleepcell_detection"));
		assertEquals(0, PreferenceHelper.getIntPref(screen, "sleep_cell_info_update_supported"));
		assertEquals(screen.getString(R.string.chb_sig_detection_text), screen.sleepDetectionText.getText().toString());
	}

	private void pickTime(PeriodicWiFiCheck screen, View row, int field, int hour, int minute) {
		click(row.findViewById(field));
		TimePickerDialog picker = (TimePickerDialog) dialog(screen, "Time");
		picker.updateTime(hour, minute);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Fires the pending alarm whose action starts with prefix; it must be action. */
	private Intent fire(String prefix, String action) {
		ShadowAlarmManager.ScheduledAlarm alarm = alarm(prefix);
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
		Intent fired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(action, fired.getAction());
		service.withIntent(fired).startCommand(0, 2);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	private static String stat(WifiDatabase db, String state) {
		for (Object o : db.getStats())
			if (((ScheduleEntry) o).from.equals(state))
				return ((ScheduleEntry) o).from + ":" + ((ScheduleEntry) o).to;
		return null;
	}

	private static WifiTrigger trigger(int hour, int minute, Action action) {
		WifiTrigger t = new WifiTrigger();
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		t.timeAt = at.getTimeInMillis();
		t.action = action;
		return t;
	}

	private void startService() {
		service = Robolectric.buildService(WifiMonitorService.class).create().startCommand(0, 1);
	}

	private static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getAction().startsWith(action))
				return alarm;
		return null;
	}

	private ActivityController<? extends Activity> open(String key, Class<? extends Activity> screen) {
		// The system creates the service for a bind with BIND_AUTO_CREATE and hands over its binder.
		if (service == null)
			service = Robolectric.buildService(WifiMonitorService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), WifiMonitorService.class), service.get().onBind(null));
		PreferencesTimers prefs = Robolectric.buildActivity(PreferencesTimers.class).setup().get();
		Preference pref = prefs.getPreferenceScreen().findPreference(key);
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
		Intent next = shadowOf(prefs).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup();
	}

	private void menu(Activity screen, int menuRes, int id) {
		MenuBuilder menu = new MenuBuilder(screen);
		((com.actionbarsherlock.app.SherlockFragmentActivity) screen).onCreateOptionsMenu(menu);
		((com.actionbarsherlock.app.SherlockFragmentActivity) screen).onOptionsItemSelected(menu.findItem(id));
		ShadowLooper.idleMainLooper();
	}

	private static void click(View view) {
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	private static View row(ListView list, int pos) {
		ShadowLooper.idleMainLooper();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	private static Dialog dialog(Activity screen, String tag) {
		ShadowLooper.idleMainLooper();
		DialogFragment f = (DialogFragment) ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
		return f.getDialog();
	}

	private static View find(View view, String text) {
		if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString()))
			return view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Sets the default zone so that the local clock now reads the given weekday and time. */
	private void clock(int weekday, int hour, int minute) {
		long now = System.currentTimeMillis();
		Calendar want = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		want.setTimeInMillis(now);
		want.set(Calendar.DAY_OF_WEEK, weekday);
		want.set(Calendar.HOUR_OF_DAY, hour);
		want.set(Calendar.MINUTE, minute);
		want.set(Calendar.SECOND, 5);
		TimeZone.setDefault(new SimpleTimeZone((int) (want.getTimeInMillis() - now), "T"));
		clockSet = now - 5000;
	}

	/** Real time passed since the clock was set to the whole minute, in ms. */
	private long sinceClockSet() {
		return System.currentTimeMillis() - clockSet;
	}
}
