/*
 * Drives the trigger and periodic-check screens as a user would, reads back what they stored in
 * WifiDatabase, and checks the alarms WifiMonitorService arms from that data. Screens are reached
 * through PreferencesTimers by open(), which also hands each screen the binder of the one service
 * instance the test holds. Robolectric records startService calls and fired alarms instead of
 * running them, so fire(), refresh() and the tests pass those intents to the service controller
 * themselves. Alarm delays are measured against elapsedRealtime with a 2 s tolerance, and clockSet
 * lets trigger checks count from the whole minute clock() set. tearDown destroys the service and
 * restores the default zone every test changes.
 */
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
import android.app.Application;
import android.app.TimePickerDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.Preference;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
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

import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Triggers and the periodic Wi-Fi check, from PreferencesTimers through their screens to the
 * service and its alarms. The app reads the wall clock, so clock() moves the default time zone
 * until the local time reads the weekday and time a test needs.
 */
@RunWith(RobolectricTestRunner.class)
public class TimersTest {

	/**
	 * Prefix of every trigger action; alarm() matches it with startsWith, so one lookup finds
	 * whichever trigger alarm is armed, and actions are built by appending to it.
	 */
	private static final String TRIGGER = "com.belderex.smartwifitoggler.trigger.";
	/**
	 * Action of the periodic-check alarm, used both as the lookup prefix and as the exact action
	 * fire() expects the alarm to start.
	 */
	private static final String UPDATE_CELLS = "com.belderex.smartwifitoggler.UPDATE_CELLS";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Default zone before the test, put back in tearDown because clock() replaces the JVM-wide
	 * default.
	 */
	private TimeZone zone;
	/** Real time at which clock() showed the whole minute. */
	private long clockSet;
	/**
	 * Null until a test builds the service or open() creates one for binding; destroyed after each
	 * test.
	 */
	private ServiceController<WifiMonitorService> service;

	@Before
	public void setUp() {
		zone = TimeZone.getDefault();
	}

	@After
	public void tearDown() {
		if (service != null)
			service.destroy();
		// Without this the shifted zone would carry into later tests run in the same JVM.
		TimeZone.setDefault(zone);
	}

	@Test
	public void triggersScreenEditsReachTheServiceWhichSchedulesTheNextTrigger() {
		// Saturday 08:00:05 local, so a weekday-only trigger at 09:30 cannot fall today or
		// tomorrow.
		clock(Calendar.SATURDAY, 8, 0);
		// Built before the screen opens, so open() binds the screen to this started instance
		// instead of creating another.
		service = Robolectric.buildService(WifiMonitorService.class).create().startCommand(0, 1);
		ActivityController<? extends Activity> controller = open("triggers", Triggers2.class);
		Triggers2 screen = (Triggers2) controller.get();
		assertEquals(View.VISIBLE, screen.noTriggersText.getVisibility());
		assertEquals(View.GONE, screen.hintLayout.getVisibility());

		// Two triggers: the first gets 09:30, weekdays only, lock Wi-Fi; the second is switched off
		// and deleted.
		menu(screen, R.id.add);
		menu(screen, R.id.add);
		assertEquals(2, screen.triggers.size());
		assertEquals(View.INVISIBLE, screen.noTriggersText.getVisibility());
		assertEquals(View.VISIBLE, screen.hintLayout.getVisibility());
		// Closing the hint stores timers_hint as 0, the same key the periodic-check screen clears
		// with its own close button.
		click(screen.findViewById(R.id.close_hint));
		assertEquals(View.GONE, screen.hintLayout.getVisibility());
		assertEquals(0, PreferenceHelper.getIntPref(app, "timers_hint"));
		// New rows start collapsed; the arrow expands a row to show its time, day and action
		// fields.
		assertEquals(View.GONE, row(screen.listView, 0).findViewById(R.id.expanded).getVisibility());
		click(row(screen.listView, 0).findViewById(R.id.arrow_layout));
		assertEquals(View.VISIBLE, row(screen.listView, 0).findViewById(R.id.expanded).getVisibility());

		// Rows are fetched again after every step because idling the looper can rebuild the list's
		// child views.
		pickTime(screen, row(screen.listView, 0).findViewById(R.id.exp_time), 9, 30);
		// Days start all on, so these clicks turn Saturday and Sunday off; the stored array runs
		// Monday first, giving 1,1,1,1,1,0,0.
		click(row(screen.listView, 0).findViewById(R.id.sat));
		click(row(screen.listView, 0).findViewById(R.id.sun));
		click(row(screen.listView, 0).findViewById(R.id.exp_action));
		// Item 0 of the action dialog is the lock-Wi-Fi action, as both the row text and the
		// stored action confirm.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		View row = row(screen.listView, 0);
		assertEquals("09:30", ((TextView) row.findViewById(R.id.tvRecTime)).getText().toString());
		assertEquals(screen.getString(R.string.database_adapter_lock_wifi), ((TextView) row.findViewById(R.id.tvActionValue)).getText().toString());
		// Edits are written as they are made, so a fresh WifiDatabase sees them before the screen
		// is left.
		WifiTrigger stored = (WifiTrigger) new WifiDatabase(app).getTriggers(false).get(0);
		assertEquals("09:30", stored.getTimeString());
		assertEquals(Action.LOCK_WIFI, stored.action);
		assertEquals("[1, 1, 1, 1, 1, 0, 0]", Arrays.toString(stored.days));

		// The long press opens the contextual action bar; its items are found by their text
		// anywhere in the decor view.
		row(screen.listView, 1).showContextMenu();
		click(find(screen.getWindow().getDecorView(), screen.getString(R.string.deactivate)));
		// Choosing deactivate ends the action mode, and the next long press on that row offers
		// activate instead.
		assertNull(screen.actionMode);
		assertFalse(((WifiTrigger) new WifiDatabase(app).getTriggers(false).get(1)).active);
		row(screen.listView, 1).showContextMenu();
		assertNotNull(find(screen.getWindow().getDecorView(), screen.getString(R.string.activate)));
		click(find(screen.getWindow().getDecorView(), screen.getString(R.string.delete)));
		// Deleting removes the row from the list and from the database together.
		assertEquals(1, screen.triggers.size());
		assertEquals(1, new WifiDatabase(app).getTriggers(false).size());

		// Leaving the screen tells the running service, which arms Monday 09:30: 2 days 1.5 h on.
		controller.pause();
		// Pausing starts the service with the refresh action; that start is only recorded, so the
		// test delivers it to the controller.
		Intent refresh = shadowOf(screen).getNextStartedService();
		assertEquals(TRIGGER + "refresh", refresh.getAction());
		service.withIntent(refresh).startCommand(0, 2);
		// The armed PendingIntent carries the next trigger's action, here lock_wifi.
		assertEquals(TRIGGER + "lock_wifi", shadowOf(alarm(TRIGGER).operation).getSavedIntent().getAction());
		// The expected gap is 2 days 1 h 30 min from the whole minute 08:00:00; subtracting now
		// minus clockSet (5 s plus the time the test has run) turns it into the time left from
		// now. The alarm runs on elapsedRealtime, which the zone shift does not touch.
		assertEquals((2 * 24 * 60 + 90) * 60000L - (System.currentTimeMillis() - clockSet), alarm(TRIGGER).getTriggerAtMs() - SystemClock.elapsedRealtime(), 2000);
	}

	@Test
	public void timePickedAfterTheScreenTurnsIsStored() {
		// No service has been built, so open() creates one solely to bind the screen to.
		ActivityController<? extends Activity> controller = open("triggers", Triggers2.class);
		menu((Triggers2) controller.get(), R.id.add);
		click(row(((Triggers2) controller.get()).listView, 0).findViewById(R.id.arrow_layout));
		click(row(((Triggers2) controller.get()).listView, 0).findViewById(R.id.exp_time));
		// recreate() rebuilds the activity as a rotation would; the time picker comes back as the
		// fragment tagged Time, attached to the new activity.
		controller.recreate();
		TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) ((Triggers2) controller.get())
				.getSupportFragmentManager().findFragmentByTag("Time")).getDialog();
		picker.updateTime(10, 15);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		// Only a picker reporting to the rebuilt screen could have stored 10:15.
		assertEquals("10:15", ((WifiTrigger) new WifiDatabase(app).getTriggers(false).get(0)).getTimeString());
	}

	@Test
	public void firedTriggerAlarmsLockUnlockAndSwitchDataThroughTheService() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi starts on so the lock can be seen switching it off.
		wifi.setWifiEnabled(true);
		service = Robolectric.buildService(WifiMonitorService.class).create().startCommand(0, 1);
		// Three triggers in the minute the clock shows, every day: each fired alarm arms the next.
		clock(Calendar.MONDAY, 8, 0);
		// trigger() keeps the current seconds, so all three fall in the shown minute and are due
		// at once.
		refresh(trigger(8, 0, Action.LOCK_WIFI), trigger(8, 0, Action.UNLOCK_WIFI), trigger(8, 0, Action.ENABLE_DATA));

		// fire() returns what the service started while handling the trigger alarm: a lock_wifi
		// request tagged Trigger, which the test then hands back in.
		Intent lock = fire(TRIGGER, TRIGGER + "lock_wifi");
		assertEquals("com.belderex.smartwifitoggler.lock_wifi", lock.getAction());
		assertEquals("Trigger", lock.getStringExtra("LockedBy"));
		service.withIntent(lock).startCommand(0, 3);
		assertTrue(WifiMonitorService.isLocked());
		assertFalse(wifi.isWifiEnabled());

		Intent unlock = fire(TRIGGER, TRIGGER + "unlock_wifi");
		assertEquals("com.belderex.smartwifitoggler.unlock_wifi", unlock.getAction());
		assertEquals("Trigger", unlock.getStringExtra("LockedBy"));
		service.withIntent(unlock).startCommand(0, 4);
		assertFalse(WifiMonitorService.isLocked());
		// Each stats row carries an action and a trigger code; the test only needs both pairs
		// present, in any order.
		String history = "";
		for (Object entry : new WifiDatabase(app).getStats())
			history += ((ScheduleEntry) entry).action + ":" + ((ScheduleEntry) entry).trigger + " ";
		assertTrue(history, history.contains("LK:T") && history.contains("UL:T"));

		// Switching mobile data needs su on this API level, so the request to the service is checked.
		Intent data = fire(TRIGGER, TRIGGER + "enable_data");
		assertEquals("com.belderex.smartwifitoggler.enable_data", data.getAction());
		assertEquals("Trigger", data.getStringExtra("LockedBy"));
		// All three have run today, so the first is armed again for tomorrow.
		assertEquals(TRIGGER + "lock_wifi", shadowOf(alarm(TRIGGER).operation).getSavedIntent().getAction());
		// 24 h from the whole minute means tomorrow 08:00:00, so the armed time drops the 5 s that
		// trigger() kept.
		assertEquals(24 * 3600000L - (System.currentTimeMillis() - clockSet), alarm(TRIGGER).getTriggerAtMs() - SystemClock.elapsedRealtime(), 2000);
	}

	@Test
	public void periodicCheckScreenReadMeTimersOverlapAdminAndSleepDetection() {
		clock(Calendar.WEDNESDAY, 12, 0);
		PeriodicWiFiCheck screen = (PeriodicWiFiCheck) open("scheduled_timers", PeriodicWiFiCheck.class).get();
		// The first open starts the read-me activity, as show_sch_timer_warning has not yet been
		// cleared.
		Intent readMe = shadowOf(screen).getNextStartedActivity();
		assertEquals(PeriodicWiFiCheckReadMe.class.getName(), readMe.getComponent().getClassName());
		// The read-me is built twice from the recorded intent, once per button, since each click
		// finishes its activity.
		PeriodicWiFiCheckReadMe first = Robolectric.buildActivity(PeriodicWiFiCheckReadMe.class, readMe).setup().get();
		click(first.findViewById(R.id.readme_btn_close));
		assertTrue(first.isFinishing());
		// Close leaves the warning on (1); don't-warn stores 0, which is why the reopened screen
		// below starts no read-me.
		assertEquals(1, PreferenceHelper.getIntPref(app, "show_sch_timer_warning"));
		PeriodicWiFiCheckReadMe second = Robolectric.buildActivity(PeriodicWiFiCheckReadMe.class, readMe).setup().get();
		click(second.findViewById(R.id.readme_btn_dont_warn));
		assertTrue(second.isFinishing());
		assertEquals(0, PreferenceHelper.getIntPref(app, "show_sch_timer_warning"));
		assertEquals(View.VISIBLE, screen.noTimersText.getVisibility());

		// The first timer added asks once for device admin.
		menu(screen, R.id.add);
		AlertDialog admin = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.sch_interval_warning_req_admin), shadowOf(admin).getMessage().toString());
		// The negative button dismisses the admin request and leaves the new timer expanded with
		// the hint showing.
		click(admin.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(admin.isShowing());
		assertEquals(View.VISIBLE, screen.hintLayout.getVisibility());
		assertEquals(View.VISIBLE, row(screen.timerList, 0).findViewById(R.id.expanded).getVisibility());

		// End first, then start; the refused picks below leave these values, as the row texts
		// after the loop confirm.
		pickTime(screen, row(screen.timerList, 0).findViewById(R.id.exp_to_layout), 18, 0);
		pickTime(screen, row(screen.timerList, 0).findViewById(R.id.exp_from_layout), 8, 0);
		// A start after the end, or an end before the start, is refused; so is an interval under 5.
		pickTime(screen, row(screen.timerList, 0).findViewById(R.id.exp_from_layout), 19, 0);
		// Both refusals share this toast text; reset clears it so the second check cannot pass on
		// the first toast.
		assertEquals(screen.getString(R.string.sch_ch_toast_to_gt_from), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		pickTime(screen, row(screen.timerList, 0).findViewById(R.id.exp_to_layout), 7, 59);
		assertEquals(screen.getString(R.string.sch_ch_toast_to_gt_from), ShadowToast.getTextOfLatestToast());
		// As with triggers, days start on, so these clicks clear Saturday and Sunday.
		click(row(screen.timerList, 0).findViewById(R.id.sat));
		click(row(screen.timerList, 0).findViewById(R.id.sun));
		// 30 is accepted and 4 is refused as under the minimum, so the row still shows 30
		// afterwards.
		for (String interval : new String[] {"30", "4"}) {
			click(row(screen.timerList, 0).findViewById(R.id.layout_interval));
			// editText is the input of the interval dialog opened by the click; the positive
			// button reads it.
			screen.editText.setText(interval);
			click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		}
		View row = row(screen.timerList, 0);
		assertEquals("08:00", ((TextView) row.findViewById(R.id.tvRecHourFrom)).getText().toString());
		assertEquals("18:00", ((TextView) row.findViewById(R.id.tvRecHourTo)).getText().toString());
		assertEquals("30 " + screen.getString(R.string.sch_ch_mins), ((TextView) row.findViewById(R.id.tvEveryValue)).getText().toString());
		WifiTimer stored = (WifiTimer) new WifiDatabase(app).getTimers().get(0);
		// Friday stays true while Saturday and Sunday are false, so the joined flags read
		// truefalsefalse.
		assertEquals("08:00-18:00/30 truefalsefalse", stored.getFromString() + "-" + stored.getToString() + "/" + stored.interval + " " + stored.friday + stored.saturday + stored.sunday);

		// Back on the screen later: no read-me any more, the hint is shown and its close button
		// hides it for good. A second timer at noon inside 08:00-18:00 is then flagged as overlapping.
		screen.finish();
		// With show_sch_timer_warning at 0 the reopened screen starts no read-me.
		screen = (PeriodicWiFiCheck) open("scheduled_timers", PeriodicWiFiCheck.class).get();
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(View.VISIBLE, screen.hintLayout.getVisibility());
		click(screen.findViewById(R.id.close_hint));
		assertEquals(View.GONE, screen.hintLayout.getVisibility());
		assertEquals(0, PreferenceHelper.getIntPref(app, "timers_hint"));
		assertEquals(1, screen.timers.size());
		// The new timer lands at noon on a Wednesday, inside the stored 08:00-18:00 weekday
		// window, so the hint text switches to the overlap warning.
		menu(screen, R.id.add);
		assertEquals(screen.getString(R.string.overlapping_timers), ((TextView) screen.findViewById(R.id.hint_text)).getText().toString());
		assertEquals(View.VISIBLE, screen.hintLayout.getVisibility());
		row(screen.timerList, 1).showContextMenu();
		// Deleting the overlapping timer hides the hint again.
		click(find(screen.getWindow().getDecorView(), screen.getString(R.string.delete)));
		assertEquals(1, new WifiDatabase(app).getTimers().size());
		assertEquals(View.GONE, screen.hintLayout.getVisibility());

		// Without an active admin the item opens the platform's add-admin request; once the admin
		// is set it only shows a toast.
		menu(screen, R.id.admin);
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(screen).getNextStartedActivity().getAction());
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(new ComponentName(app, MyDeviceAdminReceiver.class));
		menu(screen, R.id.admin);
		assertEquals(screen.getString(R.string.sch_tm_layout_admin_already_granted), ShadowToast.getTextOfLatestToast());

		// Switching on stores use_sleepcell_detection 1 and, with sleep_cell_info_update_supported
		// unset, shows the notice dialog.
		click(screen.sleepDetectionToggle);
		assertEquals(1, PreferenceHelper.getIntPref(app, "use_sleepcell_detection"));
		assertEquals(screen.getString(R.string.sch_tm_diag_notice_body), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Switching off with support marked resets sleep_cell_info_update_supported to 0 along
		// with the detection flag.
		PreferenceHelper.putIntPref(app, "sleep_cell_info_update_supported", 1);
		click(screen.sleepDetectionToggle);
		assertEquals(0, PreferenceHelper.getIntPref(app, "use_sleepcell_detection"));
		assertEquals(0, PreferenceHelper.getIntPref(app, "sleep_cell_info_update_supported"));
		assertEquals(screen.getString(R.string.chb_sig_detection_text), screen.sleepDetectionText.getText().toString());
	}

	@Test
	public void timersSetTheServicesPeriodicCheckAlarmWhileAsleep() {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
		// Support is marked so the fired check runs without waking the screen, unlike the
		// unsupported case in WifiMonitorServiceTest.
		PreferenceHelper.putIntPref(app, "sleep_cell_info_update_supported", 1);
		// Wednesday 09:10:05, inside the first timer's 08:00-10:00 weekday window.
		clock(Calendar.WEDNESDAY, 9, 10);
		WifiDatabase db = new WifiDatabase(app);
		db.insertTimer(timer(8, 0, 10, 0, 30, "1111100"));
		// The second window is 07:00-08:00 every 15 min on Thursday only, index 3 in MTWTFSS
		// order.
		db.insertTimer(timer(7, 0, 8, 0, 15, "0001000"));

		// Inside the 08:00-10:00 window the next check is one interval on. When it fires with Wi-Fi
		// and screen off, the check runs and the next one is armed.
		service = Robolectric.buildService(WifiMonitorService.class).create().startCommand(0, 1);
		// 09:10 plus 30 min is 09:40, still before 10:00, so the gap is one interval. Timer times
		// keep the current seconds, so these gaps are measured from now without clockSet.
		assertEquals(30 * 60000L, alarm(UPDATE_CELLS).getTriggerAtMs() - SystemClock.elapsedRealtime(), 2000);
		// null: handling the check starts no further service; it only re-arms.
		assertNull(fire(UPDATE_CELLS, UPDATE_CELLS));
		assertEquals(30 * 60000L, alarm(UPDATE_CELLS).getTriggerAtMs() - SystemClock.elapsedRealtime(), 2000);

		// After the window, the screen's bound service arms Thursday 07:00. With that timer deleted,
		// leaving the screen arms Thursday 08:00.
		clock(Calendar.WEDNESDAY, 10, 0);
		ActivityController<? extends Activity> controller = open("scheduled_timers", PeriodicWiFiCheck.class);
		PeriodicWiFiCheck screen = (PeriodicWiFiCheck) controller.get();
		// The 08:00-10:00 window has just ended and Wednesday has no other, so the next check is
		// Thursday 07:00, 21 h on.
		assertEquals(21 * 3600000L, alarm(UPDATE_CELLS).getTriggerAtMs() - SystemClock.elapsedRealtime(), 2000);
		// Both rows are laid out in sight, with the sleep-detection text readable beside its toggle.
		assertEquals(2, screen.timerList.getChildCount());
		assertTrue(screen.timerList.getHeight() > screen.timerList.getChildAt(1).getBottom());
		assertTrue(screen.sleepDetectionText.getWidth() > screen.sleepDetectionToggle.getWidth());
		// Row 1 is the Thursday-only timer; without it the next check is Thursday 08:00, 22 h on,
		// armed when the screen pauses.
		row(screen.timerList, 1).showContextMenu();
		click(find(screen.getWindow().getDecorView(), screen.getString(R.string.delete)));
		controller.pause();
		assertEquals(22 * 3600000L, alarm(UPDATE_CELLS).getTriggerAtMs() - SystemClock.elapsedRealtime(), 2000);

		// With the screen on, a fired check only stops the alarm.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(true);
		// With the screen on the fired check arms no successor, so alarm() then finds none.
		fire(UPDATE_CELLS, UPDATE_CELLS);
		assertNull(alarm(UPDATE_CELLS));
	}

	@Test
	public void nextTimerTimeWithinWindowsAcrossMidnightAndWeekdays() {
		WifiDatabase db = new WifiDatabase(app);
		// None active: no next time.
		WifiTimer off = timer(0, 0, 23, 59, 5, "1111111");
		// Inactive timers are skipped, so with only this one there is no next time at all.
		off.active = false;
		db.insertTimer(off);
		assertNull(db.getNextTimerTime());
		db.insertTimer(timer(8, 0, 9, 0, 60, "1111100"));
		db.insertTimer(timer(9, 30, 12, 0, 20, "1111100"));
		db.insertTimer(timer(23, 0, 23, 55, 10, "1111100"));
		// Each row holds weekday, hour, minute and the expected minutes to the next check. Case
		// one: at 08:45 the 08:00-09:00 timer's next check, 09:45, is past its end, so the 09:30
		// start is next. Case four: Saturday and Sunday are off, leaving Monday 08:00, 2 days 8 h
		// 4 min on.
		int[][] cases = {
				// Before a window (the running one's next check would fall after its end): its start.
				{Calendar.MONDAY, 8, 45, 45},
				// Inside a window: one interval on.
				{Calendar.MONDAY, 10, 0, 20},
				// In the day's last window, its next check past midnight: the next weekday's first start.
				{Calendar.TUESDAY, 23, 50, 8 * 60 + 10},
				// Friday night to Monday morning.
				{Calendar.FRIDAY, 23, 56, 2 * 24 * 60 + 8 * 60 + 4}};
		for (int[] c : cases) {
			clock(c[0], c[1], c[2]);
			// The timer time keeps now's seconds, so the gap is compared with the current time
			// directly, within 2 s.
			assertEquals(c[3] * 60000L, db.getNextTimerTime().getTimeInMillis() - System.currentTimeMillis(), 2000);
		}
	}

	@Test
	public void overlapNeedsASharedDayAndTouchingTimesAmongActiveTimers() {
		WifiDatabase db = new WifiDatabase(app);
		db.insertTimer(timer(8, 0, 9, 0, 20, "1000000"));
		db.insertTimer(timer(9, 0, 10, 0, 20, "1000000"));
		db.insertTimer(timer(10, 1, 11, 0, 20, "1000000"));
		db.insertTimer(timer(8, 30, 8, 45, 20, "0100000"));
		WifiTimer off = timer(7, 0, 12, 0, 20, "1111111");
		off.active = false;
		db.insertTimer(off);
		String overlapping = "";
		// Passing the timer's own id keeps it from matching itself; the digits follow getTimers'
		// order, which the expectation takes as insertion order.
		for (Object t : db.getTimers())
			overlapping += db.overlapsOtherTimer((WifiTimer) t, ((WifiTimer) t).id) ? 1 : 0;
		// The first two share Monday and touch at 09:00, which counts; 10:01 is a minute clear of
		// 10:00. The Tuesday timer shares a day with no active timer, and the inactive all-week
		// timer neither overlaps nor is counted.
		assertEquals("11000", overlapping);
	}

	@Test
	public void nextTriggerAcrossMidnightAndTheWeek() {
		// The service starts before the clock moves; each refresh makes it read the stored
		// triggers again.
		service = Robolectric.buildService(WifiMonitorService.class).create().startCommand(0, 1);
		// Friday night: a Monday trigger is next. Inactive triggers and ones without a day are
		// left out.
		clock(Calendar.FRIDAY, 23, 50);
		WifiTrigger monday = trigger(7, 0, Action.UNLOCK_WIFI);
		// days runs Monday first, so only Monday is on.
		monday.days = new int[] {1, 0, 0, 0, 0, 0, 0};
		WifiTrigger inactive = trigger(23, 55, Action.LOCK_WIFI);
		inactive.active = false;
		WifiTrigger noDay = trigger(23, 55, Action.LOCK_WIFI);
		// new int[7] leaves every day at 0, so no day is on.
		noDay.days = new int[7];
		refresh(monday, inactive, noDay);
		assertEquals(TRIGGER + "unlock_wifi", shadowOf(alarm(TRIGGER).operation).getSavedIntent().getAction());
		// Friday 23:50 to Monday 07:00 is 2 days 7 h 10 min, counted from the whole minute as in
		// the other trigger checks.
		assertEquals((2 * 24 * 60 + 7 * 60 + 10) * 60000L - (System.currentTimeMillis() - clockSet), alarm(TRIGGER).getTriggerAtMs() - SystemClock.elapsedRealtime(), 2000);
		refresh(inactive, noDay);
		// With no eligible trigger left, refreshing removes the armed alarm rather than leaving
		// the old one.
		assertNull(alarm(TRIGGER));

		// Sunday: a Sunday trigger earlier in the day is next a week on, a later one today.
		clock(Calendar.SUNDAY, 10, 0);
		WifiTrigger sunday = trigger(9, 0, Action.LOCK_WIFI);
		// Sunday is the last index.
		sunday.days = new int[] {0, 0, 0, 0, 0, 0, 1};
		refresh(sunday);
		// Sunday 09:00 has passed at 10:00, so the next one is a week on less one hour.
		assertEquals((7 * 24 * 60 - 60) * 60000L - (System.currentTimeMillis() - clockSet), alarm(TRIGGER).getTriggerAtMs() - SystemClock.elapsedRealtime(), 2000);
		// Two hours later puts it at 11:00 today, 60 min ahead.
		sunday.timeAt += 2 * 3600000L;
		refresh(sunday);
		assertEquals(60 * 60000L - (System.currentTimeMillis() - clockSet), alarm(TRIGGER).getTriggerAtMs() - SystemClock.elapsedRealtime(), 2000);
	}

	/** Stores just these triggers and tells the running service, as leaving the trigger screen does. */
	private void refresh(WifiTrigger... triggers) {
		// Every stored trigger is deleted first, so triggers from an earlier refresh in the same
		// test do not linger.
		WifiDatabase db = new WifiDatabase(app);
		for (Object t : db.getTriggers(false))
			db.deleteTrigger(((WifiTrigger) t).id);
		for (WifiTrigger t : triggers)
			db.insertTrigger(t);
		service.withIntent(new Intent(TRIGGER + "refresh", null, app, WifiMonitorService.class)).startCommand(0, 2);
	}

	/** An every-day trigger at hour:minute today. */
	private static WifiTrigger trigger(int hour, int minute, Action action) {
		WifiTrigger t = new WifiTrigger();
		// getInstance uses the zone clock() set, so hour and minute are local; date, seconds and
		// milliseconds stay those of now.
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		t.timeAt = at.getTimeInMillis();
		t.action = action;
		return t;
	}

	/** A timer from-to every interval minutes, on the days marked 1 in "MTWTFSS" order. */
	private static WifiTimer timer(int fromHour, int fromMinute, int toHour, int toMinute, int interval, String days) {
		// As in trigger(), only hour and minute are set; date and seconds are now's.
		Calendar from = Calendar.getInstance();
		from.set(Calendar.HOUR_OF_DAY, fromHour);
		from.set(Calendar.MINUTE, fromMinute);
		Calendar to = Calendar.getInstance();
		to.set(Calendar.HOUR_OF_DAY, toHour);
		to.set(Calendar.MINUTE, toMinute);
		boolean[] on = new boolean[7];
		// Index 0 is Monday, the order of WifiTimer's day parameters.
		for (int i = 0; i < 7; i++)
			on[i] = days.charAt(i) == '1';
		return new WifiTimer(from, to, interval, true, on[0], on[1], on[2], on[3], on[4], on[5], on[6]);
	}

	/** The pending alarm whose action starts with prefix, or null. */
	private ShadowAlarmManager.ScheduledAlarm alarm(String prefix) {
		// The first match is returned; a test holds at most one trigger alarm at a time, so the
		// prefix is enough.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getAction().startsWith(prefix))
				return alarm;
		return null;
	}

	/**
	 * Fires the pending alarm whose action starts with prefix, checks that it starts the service
	 * with action, hands that to the service, and returns what the service started next, if anything.
	 */
	private Intent fire(String prefix, String action) {
		ShadowAlarmManager.ScheduledAlarm alarm = alarm(prefix);
		// Clearing first makes the next recorded start the one the fired alarm caused, not an
		// earlier one.
		shadowOf(app).clearStartedServices();
		// Firing sends the alarm's PendingIntent, which Robolectric records as a service start
		// instead of running it.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
		Intent fired = shadowOf(app).getNextStartedService();
		assertEquals(action, fired.getAction());
		service.withIntent(fired).startCommand(0, 5);
		// Whatever the service started while handling the alarm, or null if nothing.
		return shadowOf(app).getNextStartedService();
	}

	/** Opens PreferencesTimers, clicks the entry with key and opens the screen it starts. */
	private ActivityController<? extends Activity> open(String key, Class<? extends Activity> screen) {
		// For a bind with BIND_AUTO_CREATE the system creates the service and hands over its binder.
		if (service == null)
			service = Robolectric.buildService(WifiMonitorService.class).create();
		// Any bindService to WifiMonitorService then receives this instance's binder, so screen
		// and test share one service.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, WifiMonitorService.class), service.get().onBind(null));
		PreferencesTimers prefs = Robolectric.buildActivity(PreferencesTimers.class).setup().get();
		Preference pref = prefs.getPreferenceScreen().findPreference(key);
		// The listener is called directly instead of clicking the preference row.
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
		Intent next = shadowOf(prefs).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// setup() runs create, start and resume; callers pause or recreate through the returned
		// controller.
		return Robolectric.buildActivity(screen, next).setup();
	}

	/** Selects the item id of the screen's own options menu. */
	private static void menu(SherlockFragmentActivity screen, int id) {
		// A fresh MenuBuilder is filled by the screen's own onCreateOptionsMenu, so findItem sees
		// exactly its items.
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onOptionsItemSelected(menu.findItem(id));
		// Idling runs whatever the selected item posted to the main thread before the test checks.
		ShadowLooper.idleMainLooper();
	}

	private static void click(View view) {
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	private static View row(ListView list, int position) {
		// Idling first lets the list rebuild its child views after adapter changes.
		ShadowLooper.idleMainLooper();
		// Adapter position minus the first visible position gives the child index; getChildAt
		// returns null when that row is not laid out.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The view showing text, such as an item of the contextual action bar. */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		// Depth-first over the children; the first TextView with exactly that text wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Clicks field, sets hour:minute in the time picker it opens and confirms. */
	private static void pickTime(SherlockFragmentActivity screen, View field, int hour, int minute) {
		click(field);
		// The clicked field shows its picker in the DialogFragment tagged Time.
		TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Time")).getDialog();
		picker.updateTime(hour, minute);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Moves the default time zone so that the local clock now reads weekday hour:minute:05. */
	private void clock(int weekday, int hour, int minute) {
		// DAY_OF_WEEK moves within now's week, so the offset can reach several days either way; 7
		// days is 604,800,000 ms, within int range.
		long now = System.currentTimeMillis();
		Calendar want = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		want.setTimeInMillis(now);
		want.set(Calendar.DAY_OF_WEEK, weekday);
		want.set(Calendar.HOUR_OF_DAY, hour);
		want.set(Calendar.MINUTE, minute);
		want.set(Calendar.SECOND, 5);
		want.set(Calendar.MILLISECOND, 0);
		// Local time is now plus the raw offset, which equals want: if want lies 1 day 2 h 5 s
		// ahead of now in UTC, that is the offset, and the local clock reads the asked weekday,
		// hour, minute and 5 s.
		TimeZone.setDefault(new SimpleTimeZone((int) (want.getTimeInMillis() - now), "T"));
		// 5 s earlier the local clock read the whole minute; trigger checks subtract now minus
		// clockSet from whole-minute gaps.
		clockSet = now - 5000;
	}
}
