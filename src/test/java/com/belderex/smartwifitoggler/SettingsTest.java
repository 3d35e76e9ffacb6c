/*
 * Drives the app's preference screens under Robolectric: each test opens an activity, changes its
 * widgets directly or through the dialogs they raise, and checks what ends up in the default
 * shared preferences, in static fields of WifiMonitorService and Main2, and in the intents, toasts
 * and dialogs left behind. Every helper that acts ends by idling the main looper, so posted work
 * has finished before an assertion reads its effect. runningService makes one service instance
 * both reported running and returned by bindService. The @After step clears the running flag so
 * that each test starts with the service stopped.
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
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The Robolectric application for the running test; system-service shadows and bindService
	 * registrations are made on it.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stopService() {
		// serviceRunning is static, so without this reset a test that called runningService would
		// leave later tests seeing a running service.
		WifiMonitorService.serviceRunning = false;
	}

	private static void idle() {
		// Runs every task queued on the main looper, so handlers and callbacks posted by a click
		// or a preference change finish before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T open(Class<T> screen) {
		// setup takes the activity through create, start, post-create, resume and visible, so the
		// preference screen is built; the idle then delivers service connections and posted
		// dialogs.
		T activity = Robolectric.buildActivity(screen).setup().get();
		idle();
		return activity;
	}

	private static Preference pref(PreferenceActivity screen, String key) {
		// Returns null for an unknown key, so callers fail with a NullPointerException rather than
		// an assertion.
		return screen.getPreferenceScreen().findPreference(key);
	}

	// Clicks the entry through the listener the screen gave it; returns what it started: the
	// activity, else the address, else the action.
	private static String click(PreferenceActivity screen, String key) {
		Preference p = pref(screen, key);
		// Calls the listener directly instead of clicking a list row, so only the screen's own
		// handler runs; an entry without a listener throws here.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		idle();
		// getNextStartedActivity removes the intent it returns, so a later click only sees
		// launches made after this one.
		Intent next = shadowOf(screen).getNextStartedActivity();
		// An explicit intent gives its class name, a view intent its URL, and a bare intent its
		// action; with nothing started the result is null, which callers that only want the side
		// effect ignore.
		return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName()
				: next.getData() != null ? next.getDataString() : next.getAction();
	}

	private static AlertDialog dialog() {
		// Returns the most recent dialog shown anywhere in the test, not the one belonging to a
		// particular screen.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(int button) {
		// Throws if no dialog has been shown since the last reset, because dialog() is then null.
		dialog().getButton(button).performClick();
		idle();
	}

	private static String text(int id, Object... args) {
		// Formats like Context.getString, so text(R.string.pref_trial_nonzero, 75) gives the same
		// summary the screen builds for 75.
		return RuntimeEnvironment.getApplication().getString(id, args);
	}


	// A created service that is reported running, and that bindService hands to the screens.
	private WifiMonitorService runningService() {
		// Only onCreate runs; onStartCommand does not.
		WifiMonitorService service = Robolectric.buildService(WifiMonitorService.class).create().get();
		// Set by hand because no start command runs; the @After step clears it again.
		WifiMonitorService.serviceRunning = true;
		// bindService calls for this component now hand the service's binder, from onBind called
		// with a null intent, to the caller's ServiceConnection.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, WifiMonitorService.class), service.onBind(null));
		return service;
	}

	@Test
	public void mainSettingsOpenEveryScreenAndApplyTheirOptions() {
		Main2 main = open(Main2.class);
		shadowOf(main).clickMenuItem(R.id.settings);
		assertEquals(PreferencesMain.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The service must be registered before PreferencesMain is built, because the binding is
		// made while the screen is set up; the non-null monitorService shows the connection
		// arrived.
		WifiMonitorService service = runningService();
		PreferencesMain settings = open(PreferencesMain.class);
		assertNotNull(settings.monitorService);
		// Each pair maps a preference key to the activity its click must start.
		String[][] entries = { { "timesandtriggers", PreferencesTimers.class.getName() },
				{ "accuracy", PreferencesAccuracy.class.getName() }, { "wifilock", PreferencesWiFiLock.class.getName() },
				{ "wifihopper", PreferencesWiFiHopper.class.getName() }, { "misc", PreferencesMisc.class.getName() },
				{ "logging", PreferencesLogging.class.getName() }, { "backuprestore", PreferencesBackup.class.getName() },
				{ "about", PreferencesAbout.class.getName() }, { "remove_ads", InAppBilling.class.getName() } };
		// Because click removes each intent it reads, every round checks only the launch made by
		// its own entry.
		for (String[] entry : entries)
			assertEquals(entry[1], click(settings, entry[0]));

		((CheckBoxPreference) pref(settings, "colored_icons")).setChecked(true);
		// Checking colored_icons rebuilds the static serviceNotification with the icon_s drawable.
		assertEquals(R.drawable.icon_s, WifiMonitorService.serviceNotification.getSmallIcon().getResId());

		// Foreground on: the minimum-priority question, then the service runs in the foreground.
		((CheckBoxPreference) pref(settings, "foreground_option")).setChecked(true);
		assertEquals(text(R.string.xml_pref_notification_priority),
				shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		// The positive answer is stored as 1 under notif_min_priority, and the service's last
		// foreground notification then carries PRIORITY_MIN.
		assertEquals(1, PreferenceHelper.getIntPref(settings, "notif_min_priority"));
		Notification shown = shadowOf(service).getLastForegroundNotification();
		assertEquals(Notification.PRIORITY_MIN, shown.priority);
		assertFalse(shadowOf(service).isForegroundStopped());
		((CheckBoxPreference) pref(settings, "foreground_option")).setChecked(false);
		// Unchecking stops the foreground state of the same service instance.
		assertTrue(shadowOf(service).isForegroundStopped());

		// An empty language value is the starting state; it is what brings back
		// MyApplication.defaultLocale below.
		assertEquals("", PreferenceHelper.getStringPref(settings, "language"));
		((ListPreference) pref(settings, "language")).setValue("en");
		// The locale changes on the open screen at once, and a dialog about restarting follows.
		assertEquals(new Locale("en"), settings.getResources().getConfiguration().locale);
		assertEquals(text(R.string.lang_change_restart), shadowOf(dialog()).getMessage().toString());
		((ListPreference) pref(settings, "language")).setValue("");
		assertEquals(MyApplication.defaultLocale, settings.getResources().getConfiguration().locale);

	}

	@Test
	public void timersStoreSecondsAsTextAndSummariseThem() {
		PreferencesTimers timers = open(PreferencesTimers.class);
		// Each row holds the key, then the zero-summary and nonzero-summary resource ids as
		// strings so they fit one String array; parseInt turns them back into ids.
		String[][] keys = { { "discon_timeout", "" + R.string.pref_disc_zero, "" + R.string.pref_disc_summ_nonzero },
				{ "trial_timeout", "" + R.string.pref_trial_zero, "" + R.string.pref_trial_nonzero },
				{ "user_timeout", "" + R.string.pref_user_zero, "" + R.string.pref_user_nonzero },
				{ "screen_on_sig_check_interval_sec", "" + R.string.pref_check_interval_none,
						"" + R.string.pref_check_interval_nonzero } };
		for (String[] k : keys) {
			EditTextPreference field = (EditTextPreference) pref(timers, k[0]);
			field.setText("75");
			// 75 gives the nonzero summary with 75 formatted in; 0 gives the zero summary without
			// an argument.
			assertEquals(text(Integer.parseInt(k[2]), 75), field.getSummary());
			field.setText("0");
			assertEquals(text(Integer.parseInt(k[1])), field.getSummary());
			// A negative entry puts the last accepted value back.
			field.setText("-5");
			assertEquals(text(Integer.parseInt(k[1])), field.getSummary());
			// After the refused -5 the stored value is still the text "0", the entry accepted just
			// before.
			assertEquals("0", PreferenceManager.getDefaultSharedPreferences(timers).getString(k[0], null));
		}

		// Reopened, the screen reads the stored text back.
		PreferenceHelper.putIntPref(timers, "trial_timeout", 90);
		// A value written through the int helper must come back as the text "90", with the nonzero
		// summary, when the screen is built again.
		PreferencesTimers again = open(PreferencesTimers.class);
		assertEquals("90", ((EditTextPreference) pref(again, "trial_timeout")).getText());
		assertEquals(text(R.string.pref_trial_nonzero, 90), pref(again, "trial_timeout").getSummary());
	}

	@Test
	public void accuracyAppliesSignalInfluenceAndTheBarometer() {
		// On a device without the barometer feature the checkbox is disabled, its summary says so,
		// and false is stored for it.
		PreferencesAccuracy noSensor = open(PreferencesAccuracy.class);
		CheckBoxPreference barometer = (CheckBoxPreference) pref(noSensor, "barometer");
		assertFalse(barometer.isEnabled());
		assertEquals(text(R.string.xml_pref_barometer_nosupport), barometer.getSummary());
		assertEquals(Boolean.FALSE, PreferenceManager.getDefaultSharedPreferences(app).getAll().get("barometer"));

		// The feature is turned on before the second screen opens, because the first screen
		// already decided it was missing.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, true);
		WifiMonitorService service = runningService();
		// The service gets a BarometerSensor so that the toggle can be seen through its handler
		// field: set after checking, null after unchecking.
		service.barometerMonitor = new BarometerSensor(service, service);
		PreferencesAccuracy accuracy = open(PreferencesAccuracy.class);
		barometer = (CheckBoxPreference) pref(accuracy, "barometer");
		assertTrue(barometer.isEnabled());
		barometer.setChecked(true);
		assertEquals(text(R.string.xml_pref_barometer_summOn), barometer.getSummary());
		assertNotNull(service.barometerMonitor.handler);
		barometer.setChecked(false);
		assertEquals(text(R.string.xml_pref_barometer_summOff), barometer.getSummary());
		assertNull(service.barometerMonitor.handler);

		ListPreference signal = (ListPreference) pref(accuracy, "signal_strength");
		// With no stored choice the summary reads average; the value "3" changes it to strong and
		// copies 3 into the static signalInfluence.
		assertEquals(text(R.string.pref_cell_sig_influence_average), signal.getSummary());
		signal.setValue("3");
		assertEquals(text(R.string.pref_cell_sig_influence_strong), signal.getSummary());
		assertEquals(3, WifiMonitorService.signalInfluence);
	}

	@Test
	public void wifiLockSetsLockSleepLockAndAutoUnlockTimer() {
		PreferencesWiFiLock lock = open(PreferencesWiFiLock.class);
		((CheckBoxPreference) pref(lock, "lock_wifi")).setChecked(false);
		// lock_wifi is copied into the static lockWifiOption both ways; unchecking first means the
		// later true can only come from checking it.
		assertFalse(WifiMonitorService.lockWifiOption);
		((CheckBoxPreference) pref(lock, "lock_wifi")).setChecked(true);
		assertTrue(WifiMonitorService.lockWifiOption);

		CheckBoxPreference sleepLock = (CheckBoxPreference) pref(lock, "sleep_lock");
		sleepLock.setChecked(true);
		// setChecked does not run the click listener, so it is called here to raise the
		// explanation dialog; the checked state is stored as 1.
		sleepLock.getOnPreferenceClickListener().onPreferenceClick(sleepLock);
		assertEquals(text(R.string.xml_pref_wifilock_sleeplock_explain), shadowOf(dialog()).getMessage().toString());
		assertEquals(1, PreferenceHelper.getIntPref(lock, "sleep_lock"));

		ListPreference autoLock = (ListPreference) pref(lock, "auto_lock");
		// The value "3" selects the timed-unlock summary and opens a minutes dialog that starts at
		// 30; the confirmed 45 goes to auto_unlock_timer and the choice stays 3.
		autoLock.setValue("3");
		assertEquals(text(R.string.xml_pref_wifi_autolock_summUnlockLocTimed), autoLock.getSummary());
		EditText minutes = (EditText) shadowOf(dialog()).getView();
		assertEquals("30", minutes.getText().toString());
		minutes.setText("45");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(45, PreferenceHelper.getIntPref(lock, "auto_unlock_timer"));
		assertEquals(3, PreferenceHelper.getIntPref(lock, "auto_lock"));
	}

	@Test
	public void miscSetsNetworkModesDataSleepPolicyAndChecksRoot() {
		// The phone type is set before the screen opens, which is when it picks the GSM or CDMA
		// lists.
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		PreferencesMisc misc = open(PreferencesMisc.class);
		String[] gsm = app.getResources().getStringArray(R.array.net_mods_gsm);
		String[] gsmValues = app.getResources().getStringArray(R.array.net_mods_gsm_values);
		ListPreference connected = (ListPreference) pref(misc, "cm_wifi_connected");
		// The connected-mode list stays disabled until cm_toggle_network is checked.
		assertFalse(connected.isEnabled());
		((CheckBoxPreference) pref(misc, "cm_toggle_network")).setChecked(true);
		assertTrue(connected.isEnabled());
		// Choosing the second GSM value puts the second GSM label into the summary format.
		connected.setValue(gsmValues[1]);
		assertEquals(text(R.string.xml_pref_cm_wifi_connected_summ, gsm[1]), connected.getSummary());
		ListPreference inCall = (ListPreference) pref(misc, "cm_toggle_in_call");
		// The in-call value "1" selects the do-after summary.
		inCall.setValue("1");
		assertEquals(text(R.string.xml_pref_cm_in_call_summ_do_after), inCall.getSummary());

		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		// A second screen built after switching to CDMA fills the disconnected list from the CDMA
		// arrays; the GSM screen, misc, is used again below.
		PreferencesMisc cdma = open(PreferencesMisc.class);
		assertEquals(app.getResources().getStringArray(R.array.net_mods_cdma).length,
				((ListPreference) pref(cdma, "cm_wifi_disconnected")).getEntries().length);
		assertEquals(app.getResources().getStringArray(R.array.net_mods_cdma_values)[0],
				((ListPreference) pref(cdma, "cm_wifi_disconnected")).getEntryValues()[0]);

		// Mobile data: the checkbox the Wi-Fi receiver reads, and the root check, which tries su.
		((CheckBoxPreference) pref(misc, "toggle_data")).setChecked(true);
		// The checked state is stored as 1.
		assertEquals(1, PreferenceHelper.getIntPref(misc, "toggle_data"));
		// The helper returns the commands tried while the click runs, here only su; the screen
		// then toasts no_root.
		assertEquals("[su]", RefusedCommands.commandsRunBy(() -> click(misc, "root")).toString());
		assertEquals(text(R.string.no_root), ShadowToast.getTextOfLatestToast());
		assertEquals(ConnectionManager.class.getName(), click(misc, "sleep_manage"));

		// System policy "never": choose "on battery", then the delay.
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY,
				Settings.Global.WIFI_SLEEP_POLICY_NEVER);
		// The chosen item is stored as the string "1", and the summary formats the confirmed 20.
		click(misc, "sleep_policy_sc");
		shadowOf(dialog()).clickOnItem(1);
		idle();
		// The delay field belongs to the newer dialog that the list choice opened, which dialog()
		// now returns.
		EditText delay = (EditText) shadowOf(dialog()).getView();
		delay.setText("20");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1", PreferenceHelper.getStringPref(misc, "sleep_policy"));
		assertEquals(text(R.string.xml_pref_misc_sleep_wifi_summ_charging, 20), pref(misc, "sleep_policy_sc").getSummary());
		// Any other system policy: a notice that opens the wireless settings or stores "do nothing".
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY,
				Settings.Global.WIFI_SLEEP_POLICY_DEFAULT);
		click(misc, "sleep_policy_sc");
		// The positive button opens the wireless settings; a second click answered with the
		// negative button stores "0" and the zero summary.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(misc).getNextStartedActivity().getAction());
		click(misc, "sleep_policy_sc");
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("0", PreferenceHelper.getStringPref(misc, "sleep_policy"));
		assertEquals(text(R.string.xml_pref_misc_sleep_wifi_summ_zero), pref(misc, "sleep_policy_sc").getSummary());

		// The location-settings shortcut of the service toggle, when the network provider is off.
		Intent location = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Registering an activity for the location-settings action lets the intent resolve in
		// Robolectric's package manager, and the network provider is turned off before Main2
		// opens.
		ResolveInfo settingsApp = new ResolveInfo();
		settingsApp.activityInfo = new android.content.pm.ActivityInfo();
		settingsApp.activityInfo.packageName = "com.android.settings";
		settingsApp.activityInfo.name = "Settings";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(location, settingsApp);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Main2 main = open(Main2.class);
		// The toggle asks first; the positive answer starts the location-settings action.
		main.toggle.performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void loggingFollowsTheCheckboxAndKeepsTheHistoryPeriod() {
		PreferencesLogging logging = open(PreferencesLogging.class);
		CheckBoxPreference option = (CheckBoxPreference) pref(logging, "logging_option");
		// The summary is the log folder under the external storage root.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SmartWiFiToggler/", option.getSummary());
		option.setChecked(true);
		// The static Main2.loggingEnabled follows the checkbox both ways.
		assertTrue(Main2.loggingEnabled);
		option.setChecked(false);
		assertFalse(Main2.loggingEnabled);

		EditTextPreference period = (EditTextPreference) pref(logging, "history_period");
		period.setText("7");
		assertEquals(text(R.string.pref_history_nonzero, 7), period.getSummary());
		// -2 is refused: the summary and the stored int stay at 7, while 0 is accepted and gives
		// the zero summary.
		period.setText("-2");
		assertEquals(text(R.string.pref_history_nonzero, 7), period.getSummary());
		assertEquals(7, PreferenceHelper.getIntPref(logging, "history_period"));
		period.setText("0");
		assertEquals(text(R.string.pref_history_zero), period.getSummary());
	}

	@Test
	public void aboutShowsVersionAndOpensItsPages() {
		PreferencesAbout about = open(PreferencesAbout.class);
		// click returns the data string of a view intent, so the FAQ link equals its summary text
		// and the translate link equals the translate URL resource.
		assertEquals(text(R.string.xml_pref_faq_summ), click(about, "faq"));
		assertEquals(text(R.string.xml_pref_translate_url), click(about, "translate"));

		click(about, "about");
		TextView version = (TextView) shadowOf(dialog()).getView().findViewById(R.id.version);
		// The version line is the about_version label followed by ": 1.0".
		assertEquals(text(R.string.about_version) + ": 1.0", version.getText().toString());
		// targetActivity is set to something else first, so the later assertion proves the
		// negative button wrote PreferencesAbout into it.
		NewFeatures.targetActivity = Main2.class;
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(NewFeatures.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		assertEquals(PreferencesAbout.class, NewFeatures.targetActivity);
	}

	// Networks and cells as lines, with each cell under its network's ssid.
	private static ArrayList<String> learned(Context ctx) {
		WifiDatabase db = new WifiDatabase(ctx);
		ArrayList<String> lines = new ArrayList<String>();
		ArrayList<AccessPoint> aps = db.getAccessPoints();
		for (AccessPoint ap : aps) {
			lines.add(ap.ssid + ";" + ap.mac + ";" + ap.auto);
			// All cells are read again for every network and matched on accessPointId, so each
			// cell ends up under the ssid it belongs to.
			for (NodeCell n : db.getAllNodes())
				if (n.accessPointId == ap.id)
					lines.add(ap.ssid + ";" + n.operatorId + ";" + n.lac + ";" + n.cid + ";" + n.minSignal + ";" + n.maxSignal);
		}
		// Row ids are left out of the lines and the list is sorted, so a restore that assigns new
		// ids or returns rows in another order still compares equal.
		Collections.sort(lines);
		return lines;
	}

	@Test
	public void backupThenRestoreGivesTheSameNetworksAndCells() {
		WifiDatabase db = new WifiDatabase(app);
		// Each insert returns the row id that the following cells are linked to: two cells for
		// Home, one for Work.
		long home = db.insertAccessPoint("Home", "00:11:22:33:44:55", 1);
		long work = db.insertAccessPoint("Work", "66:77:88:99:aa:bb", 0);
		db.insertNodeB(home, "26201", 100, 2001, -90, -60);
		db.insertNodeB(home, "26201", 100, 2002, -85, -70);
		db.insertNodeB(work, "26202", 300, 4001, -99, -51);
		ArrayList<String> before = learned(app);

		PreferencesBackup backup = open(PreferencesBackup.class);
		click(backup, "backup");
		EditText name = (EditText) shadowOf(dialog()).getView();
		name.setText("saved");
		press(AlertDialog.BUTTON_POSITIVE);
		// The file name is the typed name plus .swt, inside SmartWiFiToggler under external
		// storage.
		File file = new File(Environment.getExternalStorageDirectory(), "SmartWiFiToggler/saved.swt");
		assertTrue(file.exists());
		assertEquals(text(R.string.pref_backup_saved_at) + " " + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

		// The database is changed after the backup, with cells removed and an extra network added,
		// so the final comparison fails unless the restore replaces the current data.
		db.deleteAllNodes();
		db.insertAccessPoint("Other", "cc:cc:cc:cc:cc:cc", 1);

		// The file browser starts at the storage root; its folder and then the file are tapped.
		assertEquals(FileDialog.class.getName(), click(backup, "restore"));
		// The for-result record of the same launch supplies the intent that the returned result
		// has to be matched to.
		Intent browse = shadowOf(backup).getNextStartedActivityForResult().intent;
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), browse.getStringExtra("START_PATH"));
		FileDialog files = Robolectric.buildActivity(FileDialog.class, browse).setup().get();
		ListView list = (ListView) files.findViewById(R.id.file_list);
		// Positions are looked up by the adapter's display names, where the folder entry ends in
		// "/".
		list.performItemClick(null, files.adapter.getPosition("SmartWiFiToggler/"), 0);
		list.performItemClick(null, files.adapter.getPosition("saved.swt"), 0);
		assertTrue(files.isFinishing());
		// The browser's result is passed to the backup screen by hand, since the two activities
		// were built separately.
		shadowOf(backup).receiveResult(browse, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());

		// AsyncTasks now run at once on the calling thread, so the restore started by the next
		// press has finished before the toast and the database are checked.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(text(R.string.pref_toast_restored), ShadowToast.getTextOfLatestToast());
		assertEquals(before, learned(app));
	}

	@Test
	public void restoreRejectsABadFileAndAMissingOne() throws Exception {
		WifiDatabase db = new WifiDatabase(app);
		db.insertAccessPoint("Home", "00:11:22:33:44:55", 1);
		File bad = new File(app.getFilesDir(), "bad.swt");
		FileWriter writer = new FileWriter(bad);
		writer.write("1;Cafe;aa:aa:aa:aa:aa:aa;1\r\n---\r\n26201;1;2;1;-60\r\n");
		writer.close();
		// restoreFromFile reports false for this file, and the database still holds only Home.
		assertFalse(PreferencesBackup.restoreFromFile(app, bad.getAbsolutePath(), true));
		assertEquals("Home", ((AccessPoint) db.getAccessPoints().get(0)).ssid);
		assertEquals(1, db.getAccessPoints().size());

		PreferencesBackup backup = open(PreferencesBackup.class);
		click(backup, "restore");
		// The path names a file that was never written; with RESULT_OK it gives the not-found
		// toast and no confirmation dialog.
		Intent chosen = new Intent().putExtra("RESULT_PATH", new File(app.getFilesDir(), "gone.swt").getAbsolutePath());
		shadowOf(backup).receiveResult(shadowOf(backup).getNextStartedActivityForResult().intent, Activity.RESULT_OK, chosen);
		assertEquals(text(R.string.pref_file_not_found), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A folder the browser cannot read gives a notice; Cancel returns nothing.
		String gone = new File(app.getFilesDir(), "none").getAbsolutePath();
		FileDialog files = Robolectric.buildActivity(FileDialog.class,
				new Intent(backup, FileDialog.class).putExtra("START_PATH", gone)).setup().get();
		// The notice formats the unreadable path into its message.
		assertEquals(text(R.string.file_dialog_cannot_read, gone), shadowOf(dialog()).getMessage().toString());
		files.findViewById(R.id.file_btn_cancel).performClick();
		assertTrue(files.isFinishing());
		// Cancel finishes the browser without setting a result intent.
		assertNull(shadowOf(files).getResultIntent());
	}

	@Test
	public void numberDialogsKeepTheOldValueOnInputTheyRefuse() {
		PreferencesWiFiLock lock = open(PreferencesWiFiLock.class);
		// Zero, a negative number and a number too large for an int are each refused, so
		// auto_unlock_timer must stay at the 30 it started with.
		String[] refused = { "0", "-3", "99999999999" };
		// Setting "0" and then "4" makes a real change each round, so the minutes dialog opens
		// again for every input.
		for (String input : refused) {
			((ListPreference) pref(lock, "auto_lock")).setValue("0");
			((ListPreference) pref(lock, "auto_lock")).setValue("4");
			((EditText) shadowOf(dialog()).getView()).setText(input);
			press(AlertDialog.BUTTON_POSITIVE);
			assertEquals(30, PreferenceHelper.getIntPref(lock, "auto_unlock_timer"));
		}

		Settings.Global.putInt(app.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY,
				Settings.Global.WIFI_SLEEP_POLICY_NEVER);
		PreferencesMisc misc = open(PreferencesMisc.class);
		click(misc, "sleep_policy_sc");
		// Item 2 is chosen and then the text "-" is confirmed in the delay field.
		shadowOf(dialog()).clickOnItem(2);
		idle();
		((EditText) shadowOf(dialog()).getView()).setText("-");
		press(AlertDialog.BUTTON_POSITIVE);
		// The choice "2" is kept while the unreadable delay shows as 0 in the summary.
		assertEquals("2", PreferenceHelper.getStringPref(misc, "sleep_policy"));
		assertEquals(text(R.string.xml_pref_misc_sleep_wifi_summ_nonzero, 0), pref(misc, "sleep_policy_sc").getSummary());
	}

	@Test
	public void translationPromptShowsOnceAndScreensReadMigratedValues() {
		PreferencesMain first = open(PreferencesMain.class);
		// The first opening asks for translations, and the positive answer opens the translate
		// URL.
		assertEquals(text(R.string.main_help_missing_translations), shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(text(R.string.xml_pref_translate_url), shadowOf(first).getNextStartedActivity().getDataString());
		// Clearing the dialog record means the null check below only sees what the second opening
		// shows.
		ShadowAlertDialog.reset();
		open(PreferencesMain.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Values written through the int helper open in the widgets that show them.
		PreferenceHelper.putIntPref(app, "logging_option", 1);
		// With 1 written through the int helper the logging box opens checked, and with 0
		// wifi_trails_max opens with its zero summary.
		PreferenceHelper.putIntPref(app, "wifi_trails_max", 0);
		PreferencesLogging logging = open(PreferencesLogging.class);
		assertTrue(((CheckBoxPreference) pref(logging, "logging_option")).isChecked());
		PreferencesWiFiLock lock = open(PreferencesWiFiLock.class);
		assertEquals(text(R.string.pref_max_trial_zero), pref(lock, "wifi_trails_max").getSummary());
	}
}
