/*
 * Robolectric tests that drive the app shell through its real activities, service and preferences.
 * They cover Main2's tutorial and startup dialogs, the options menu, the rating prompts, the rate
 * notification, licensing, logging and the migration of old settings. Helpers start Main2 and
 * drain the main looper, read int settings through PreferenceHelper, and fetch the latest alert
 * dialog from the shadow. Tests pin the local clock by moving the default time zone, and tearDown
 * restores it and destroys any started service.
 */
package com.belderex.smartwifitoggler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.belderex.smartwifitoggler.billing.IabHelper;
import com.belderex.smartwifitoggler.billing.Purchase;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs on the JVM against Robolectric's Android framework, which gives each test a fresh
 * application with empty preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

	/**
	 * The test application; settings, databases and broadcasts all go through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Saved before any test moves it, so tearDown can put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * Set only by the notification test; tearDown destroys the service so it does not outlive that
	 * test.
	 */
	private ServiceController<WifiMonitorService> service;

	@After
	public void tearDown() {
		if (service != null)
			service.destroy();
		TimeZone.setDefault(zone);
	}

	private Main2 start() {
		// setup runs create, start, postCreate, resume and visible; idling the looper afterwards
		// runs the work those steps posted.
		Main2 main = Robolectric.buildActivity(Main2.class).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	private int pref(String key) {
		// Goes through getIntPref, so a value stored as a Boolean, String or int compares as an
		// int.
		return PreferenceHelper.getIntPref(app, key);
	}

	private AlertDialog latestDialog() {
		// The most recently shown alert dialog, or null if this test has shown none.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int button) {
		// performClick runs the button's listener, and idling afterwards runs whatever it posted,
		// such as a follow-up dialog.
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String message(AlertDialog dialog) {
		// Reads the message through the shadow, because AlertDialog has no getter for it.
		return shadowOf(dialog).getMessage().toString();
	}

	// The options menu ABS built for the activity (the one its onCreateOptionsMenu filled).
	private Menu menu(SherlockFragmentActivity activity) throws Exception {
		// getSherlock is not reachable from the test, hence the reflection; the helper it returns
		// keeps the built menu in mMenu.
		Method getSherlock = SherlockFragmentActivity.class.getDeclaredMethod("getSherlock");
		getSherlock.setAccessible(true);
		Object sherlock = getSherlock.invoke(activity);
		Field menu = sherlock.getClass().getDeclaredField("mMenu");
		menu.setAccessible(true);
		return (Menu) menu.get(sherlock);
	}

	private static String today(String pattern) {
		// Formats the current moment in the default zone, so after clock it gives the pinned local
		// date.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	// Moves the default time zone so that the local time now is hour:00:01 (tearDown restores it).
	private static void clock(int hour) {
		// Computes the shift that turns the current UTC time of day into hour:00:01. At 10:30:00
		// UTC with hour 13, it is 46801000 - 37800000 = 9001000 ms, about +2:30. Results above 12
		// hours are moved a day back: hour 13 at 00:00 UTC gives 46801000, which becomes
		// -39599000, still 13:00:01 local on the day before. The clock keeps running from there.
		int offset = (int) (hour * 3600000L + 1000 - System.currentTimeMillis() % 86400000L);
		TimeZone.setDefault(new SimpleTimeZone(offset > 12 * 3600000 ? offset - 86400000 : offset, "pinned"));
	}



	// The tutorial overlay, then the one-time startup dialogs.
	@Test
	public void tutorialHiddenByLongPressThenStartupDialogsOnce() {
		// A stored timer and the barometer feature are what make Main2 ask for device admin and
		// show the barometer prompt; without them, startupDialogRules sees neither.
		new WifiDatabase(app).insertTimer(new WifiTimer());
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, true);
		Main2 main = start();
		View tutorial = main.findViewById(R.id.main_fl_tutorial);
		// Two seconds pass and still no dialog appears: the startup dialogs wait for the tutorial,
		// not for a timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		assertNull(latestDialog());

		// The long press dismisses the tutorial and clears new_effbar_tut. Only then do the admin
		// request and the barometer prompt follow.
		assertTrue(tutorial.performLongClick());
		assertEquals(View.GONE, tutorial.getVisibility());
		assertEquals(0, pref("new_effbar_tut"));
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(main).getNextStartedActivity().getAction());
		AlertDialog barometer = latestDialog();
		assertTrue(barometer.isShowing());
		assertEquals(main.getString(R.string.main_barometer_diag_message2), message(barometer));

		// On the second launch, the tutorial stays gone and no admin request or dialog appears,
		// because both one-time flags are spent.
		Main2 second = start();
		assertEquals(View.GONE, second.findViewById(R.id.main_fl_tutorial).getVisibility());
		assertNull(shadowOf(second).getNextStartedActivity());
		assertSame(barometer, latestDialog());

		// With sleep_cell_info_update_supported set, the periodic-check notice shows once; after
		// its positive button, a later launch adds no dialog.
		PreferenceHelper.putIntPref(app, "sleep_cell_info_update_supported", 1);
		start();
		AlertDialog notice = latestDialog();
		assertNotSame(barometer, notice);
		assertEquals(main.getString(R.string.main_periodic_check_msg), message(notice));
		click(notice, AlertDialog.BUTTON_POSITIVE);
		assertFalse(notice.isShowing());
		start();
		assertSame(notice, latestDialog());
	}

	// Share through ABS's ShareActionProvider, and the screens of the menu.
	@Test
	public void menuSharesRecommendationAndOpensScreens() throws Exception {
		// A fake mail app that answers text/plain sends, so ShareActionProvider has a target to
		// list.
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.applicationInfo = new ApplicationInfo();
		mail.activityInfo.packageName = mail.activityInfo.applicationInfo.packageName = "org.example.mail";
		mail.activityInfo.name = "org.example.mail.Compose";
		mail.nonLocalizedLabel = "Mail";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
		Main2 main = start();
		Menu menu = menu(main);

		MenuItem share = menu.findItem(R.id.share);
		assertTrue(share.getActionProvider() instanceof ShareActionProvider);
		// Selecting share directly starts nothing; the provider acts only through its submenu.
		main.onOptionsItemSelected(share);
		assertNull(shadowOf(main).getNextStartedActivity());
		// Performing the share action fills its submenu with the resolved targets.
		menu.performIdentifierAction(R.id.share, 0);
		SubMenu targets = share.getSubMenu();
		assertEquals("Mail", targets.getItem(0).getTitle().toString());
		targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("org.example.mail.Compose", sent.getComponent().getClassName());
		assertEquals(main.getString(R.string.app_rater_recommendation_body), sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(main.getString(R.string.app_rater_recommendation_subject), sent.getStringExtra(Intent.EXTRA_SUBJECT));

		// Each menu item must start its own screen, and that screen must come up without finishing
		// itself.
		int[] items = { R.id.stat, R.id.networks, R.id.settings, R.id.advanced };
		Class<?>[] screens = { Statistics.class, ConnectionManager.class, PreferencesMain.class, Advanced.class };
		for (int i = 0; i < items.length; i++) {
			assertTrue(main.onOptionsItemSelected(menu.findItem(items[i])));
			Intent open = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), open.getComponent().getClassName());
			assertFalse(Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), open).setup().get().isFinishing());
		}
	}

	// Launch counting and the FAQ, share and rate prompts; Rate is remembered.
	@Test
	public void appRaterPromptsAtThresholdsAndRateIsRemembered() {
		// The rating counters live in their own preferences file, apart from the default one.
		SharedPreferences rater = app.getSharedPreferences("apprater", 0);
		// The first launch stores count 1 and the first-launch time, but shows no prompt yet.
		start();
		assertEquals(1, rater.getLong("launch_count", 0));
		long first = rater.getLong("date_firstlaunch", 0);
		assertTrue(first > 0);
		assertNull(latestDialog());

		// Moving the first launch 25 hours back passes the FAQ prompt's wait. Showing the prompt
		// spends warn_help_faq at once, before any button is pressed.
		rater.edit().putLong("date_firstlaunch", first - 25 * 3600000L).commit();
		Main2 main = start();
		AlertDialog faq = latestDialog();
		assertEquals(main.getString(R.string.app_rater_dialog_help_body), message(faq));
		assertEquals(0, pref("warn_help_faq"));
		click(faq, AlertDialog.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.xml_pref_faq_summ), shadowOf(main).getNextStartedActivity().getDataString());

		// With count 6 and the first launch 73 hours back, this launch makes the count 7 and shows
		// the share and rate prompts. Together with the earlier FAQ dialog, that is three shown
		// dialogs, share second and rate last.
		rater.edit().putLong("launch_count", 6).putLong("date_firstlaunch", first - 73 * 3600000L).commit();
		main = start();
		assertEquals(7, rater.getLong("launch_count", 0));
		AlertDialog rate = latestDialog();
		assertEquals(main.getString(R.string.app_rater_dialog_rate_body), message(rate));
		assertEquals(3, ShadowAlertDialog.getShownDialogs().size());
		assertEquals(main.getString(R.string.app_rater_dialog_share_body),
				message((AlertDialog) ShadowAlertDialog.getShownDialogs().get(1)));

		// Negative is the rate button here: it opens the store page and sets dontshowagain. After
		// that, launches are no longer counted and no dialog is added.
		click(rate, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("market://details?id=com.belderex.smartwifitoggler",
				shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(rater.getBoolean("dontshowagain", false));
		start();
		assertEquals(7, rater.getLong("launch_count", 0));
		assertEquals(3, ShadowAlertDialog.getShownDialogs().size());
	}

	// The rate notification, set five days ahead by the service's start, posted by the
	// screen-on broadcast at 13:00 of that day.
	@Test
	public void rateNotificationPostedAtOnePmOfItsDay() {
		// Pins the local time to 13:00:01 before the service starts.
		clock(13);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Starting the service with no action stores rate_notif_date five days ahead.
		service = Robolectric.buildService(WifiMonitorService.class, new Intent(app, WifiMonitorService.class))
				.create().startCommand(0, 1);
		Calendar inFive = Calendar.getInstance();
		inFive.add(Calendar.DATE, 5);
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(inFive.getTime()),
				PreferenceHelper.getStringPref(app, "rate_notif_date"));
		// A screen-on broadcast on a day other than that date posts nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		assertEquals(0, shadowOf(manager).size());

		// Pinned again because time has passed since the first call; the stored date is then moved
		// to today.
		clock(13);
		PreferenceHelper.putStringPref(app, "rate_notif_date", today("yyyyMMdd"));
		// RateNotifier's 3 s wait runs in place, its post then on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		// Posting replaces the stored date with this value, and the notification is looked up
		// under the id the notifier uses.
		assertEquals("00000000", PreferenceHelper.getStringPref(app, "rate_notif_date"));
		Notification posted = shadowOf(manager).getNotification(696);
		assertEquals(app.getString(R.string.app_rater_dialog_rate_title), shadowOf(posted).getContentTitle().toString());
	}

	// The licence check at Main2's start, and Get Pro, both end unpaid.
	@Test
	public void licenceCheckAndGetProEndUnpaid() {
		// Noon keeps the MMdd stamp and today("MMdd") on the same day while the test runs.
		clock(12);
		start();
		// No purchase is available, so the check leaves license at 0 and stamps today as the day
		// checked.
		assertEquals(0, pref("license"));
		assertEquals(today("MMdd"), PreferenceHelper.getStringPref(app, "license_check_day"));

		PreferenceActivity settings = Robolectric.buildActivity(PreferencesMain.class).setup().get();
		Preference getPro = settings.findPreference("remove_ads");
		// Calls the click listener directly instead of clicking the list row.
		getPro.getOnPreferenceClickListener().onPreferenceClick(getPro);
		Intent billing = shadowOf(settings).getNextStartedActivity();
		assertEquals(InAppBilling.class.getName(), billing.getComponent().getClassName());
		InAppBilling purchase = Robolectric.buildActivity(InAppBilling.class, billing).setup().get();
		ShadowLooper.idleMainLooper();
		// With nothing bought, InAppBilling finishes itself, leaves license at 0 and clears
		// license_check_day.
		assertTrue(purchase.isFinishing());
		assertEquals(0, pref("license"));
		assertEquals("", PreferenceHelper.getStringPref(app, "license_check_day"));
	}

	// With logging on, lines go to the day's log; old logs go once a day.
	@Test
	public void loggingAppendsToDayLogAndOldLogsAreDeletedOnceADay() throws Exception {
		clock(12);
		// Logs from 4 and 2 days back plus a non-log file, against a history_period of 3: only the
		// older .log file should go.
		File dir = new File(Environment.getExternalStorageDirectory(), "SmartWiFiToggler");
		dir.mkdirs();
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -4);
		File old = new File(dir, new SimpleDateFormat("yyyyMMdd").format(cal.getTime()) + ".log");
		cal.add(Calendar.DATE, 2);
		File recent = new File(dir, new SimpleDateFormat("yyyyMMdd").format(cal.getTime()) + ".log");
		File notes = new File(dir, "notes.txt");
		for (File f : new File[] { old, recent, notes })
			new FileWriter(f).append("x").close();
		PreferenceHelper.putIntPref(app, "logging_option", 1);
		PreferenceHelper.putIntPref(app, "history_period", 3);
		// A fresh process: no day scanned yet, no period read yet.
		Main2.currentDay = ".";
		Field period = Main2.class.getDeclaredField("historyPeriodDays");
		period.setAccessible(true);
		// Static fields outlive a single test, so both are reset here.
		period.setInt(null, -1);

		start();
		assertFalse(old.exists());
		assertTrue(recent.exists());
		assertTrue(notes.exists());
		File log = new File(dir, today("yyyyMMdd") + ".log");
		String text = new String(Files.readAllBytes(log.toPath()));
		// Every line is an hh:mm:ss stamp, ": ", the text and CRLF; the (?s) flag lets the pattern
		// span the whole file.
		assertTrue(text, text.matches("(?s)(\\d\\d:\\d\\d:\\d\\d: [^\r]*\r\n)+"));
		assertTrue(text.contains(": Checking Google license.\r\n"));

		// The recreated old log survives the next start, because cleanup already ran for the
		// current day.
		new FileWriter(old).append("x").close();
		start();
		assertTrue(old.exists());
	}

	// The old setting table is copied into the preferences once.
	@Test
	public void oldSettingTableMigratesOnce() {
		// Builds the old setting table by hand, with one row whose values mostly differ from the
		// defaults, so the copy is visible.
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		db.execSQL("create table setting (disconnection_disable_delay int, conn_trial_timeout int, user_timeout int,"
				+ " automatic_startup int, foreground int, autoconnect int, wifi_lock int, consider_strength int,"
				+ " history_period int, logging int, first_run int)");
		ContentValues row = new ContentValues();
		int[] values = { 90, 20, 0, 0, 1, 0, 0, 3, 7, 0, 0 };
		String[] columns = { "disconnection_disable_delay", "conn_trial_timeout", "user_timeout", "automatic_startup",
				"foreground", "autoconnect", "wifi_lock", "consider_strength", "history_period", "logging", "first_run" };
		for (int i = 0; i < columns.length; i++)
			row.put(columns[i], values[i]);
		db.insert("setting", null, row);
		db.close();

		start();
		// Keys are in the same order as the columns; each value must read back equal, whatever
		// type putIntPref chose.
		String[] keys = { "discon_timeout", "trial_timeout", "user_timeout", "boot_option", "foreground_option",
				"autoconnect_option", "lock_wifi", "signal_strength", "history_period", "logging_option", "first_run" };
		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], values[i], pref(keys[i]));
		// discon_timeout is a String key, so the copy stores the text "90".
		assertEquals("90", PreferenceHelper.getPrefs(app).getString("discon_timeout", null));
		assertEquals(1, pref("copy_complete"));

		// A later change survives the next start, so the migration does not run twice.
		PreferenceHelper.putIntPref(app, "discon_timeout", 45);
		start();
		assertEquals(45, pref("discon_timeout"));
	}

	// Help, NewFeatures with Up, and LoginManager (the translation prompt: SettingsTest; Popup:
	// MainScreenTest).
	@Test
	public void helpNewFeaturesAndLoginManagerShowTheirContent() {
		PreferenceActivity about = Robolectric.buildActivity(PreferencesAbout.class).setup().get();
		Preference help = about.findPreference("help");
		help.getOnPreferenceClickListener().onPreferenceClick(help);
		Help helpScreen = Robolectric.buildActivity(Help.class, shadowOf(about).getNextStartedActivity()).setup().get();
		ExpandableListView faq = helpScreen.getExpandableListView();
		String[] headers = app.getResources().getStringArray(R.array.help_hearders);
		assertEquals(headers.length, faq.getExpandableListAdapter().getGroupCount());
		// Expanding group 1 makes its single child show the second body text.
		assertTrue(faq.expandGroup(1));
		View body = faq.getExpandableListAdapter().getChildView(1, 0, true, null, faq);
		assertEquals(app.getResources().getStringArray(R.array.help_bodies)[1],
				((TextView) body.findViewById(R.id.child)).getText().toString());
		// Up from Help starts Main2.
		shadowOf(helpScreen).clickMenuItem(android.R.id.home);
		assertEquals(Main2.class.getName(), shadowOf(helpScreen).getNextStartedActivity().getComponent().getClassName());

		Preference changelog = about.findPreference("changelog");
		changelog.getOnPreferenceClickListener().onPreferenceClick(changelog);
		NewFeatures features = Robolectric.buildActivity(NewFeatures.class, shadowOf(about).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) features.findViewById(R.id.nf_list);
		String[] lines = app.getResources().getStringArray(R.array.nf_data);
		assertEquals(lines.length, list.getAdapter().getCount());
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.nf_rec_text);
		TextView item = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.nf_rec_text);
		assertEquals(lines[0], title.getText().toString());
		assertEquals(lines[1].substring(1), item.getText().toString());
		// Up after the changelog entry leads back to PreferencesAbout.
		shadowOf(features).clickMenuItem(android.R.id.home);
		assertEquals(PreferencesAbout.class.getName(),
				shadowOf(features).getNextStartedActivity().getComponent().getClassName());

		// LoginManager reads logcat, which is not there: only its layout shows.
		final LoginManager[] login = new LoginManager[1];
		// commandsRunBy returns the commands attempted while the lambda runs, and only logcat is
		// expected. The one-slot array lets the lambda hand the activity out, since it cannot
		// assign a local variable.
		assertEquals("[logcat]", RefusedCommands.commandsRunBy(() -> login[0] = Robolectric.buildActivity(LoginManager.class).setup().get()).toString());
		assertTrue(((ViewGroup) login[0].findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout);
	}

	// Without timers or a barometer nothing is shown, yet both one-time flags are spent;
	// the prompt's Enable and More > Enable store the checkbox value, No leaves it off.
	@Test
	public void startupDialogRules() {
		// The tutorial counts as already seen, so Main2 goes straight to its startup checks.
		PreferenceHelper.putIntPref(app, "new_effbar_tut", 0);
		Main2 main = start();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(latestDialog());
		// Both flags are cleared even though no dialog or admin request appeared.
		assertEquals(0, pref("show_main_admin_request"));
		assertEquals(0, pref("barometer_warn"));

		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, true);
		// Each pass re-arms barometer_warn so the prompt shows on the next start.
		int[] buttons = { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL };
		for (int button : buttons) {
			PreferenceHelper.putIntPref(app, "barometer_warn", 1);
			main = start();
			click(latestDialog(), button);
			if (button == AlertDialog.BUTTON_NEUTRAL) {
				assertEquals(main.getString(R.string.main_barometer_diag_explain), message(latestDialog()));
				click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
			}
			// barometer is a Boolean key, so it is read with getBoolean; only the negative button
			// leaves it false.
			assertEquals(button != AlertDialog.BUTTON_NEGATIVE, PreferenceHelper.getPrefs(app).getBoolean("barometer", false));
		}
	}

	// Share sends the recommendation and ends the share prompt; Later keeps the rate prompt,
	// No thanks ends it and the counting.
	@Test
	public void appRaterShareLaterAndNoThanks() {
		SharedPreferences rater = app.getSharedPreferences("apprater", 0);
		// Same thresholds as before (count 6, first launch 73 hours back), with the FAQ prompt
		// already spent, so this start shows only the share and rate prompts.
		rater.edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 73 * 3600000L)
				.commit();
		PreferenceHelper.putIntPref(app, "warn_help_faq", 0);
		Main2 main = start();
		// Shown dialog 0 is the share prompt; its negative button sends the recommendation.
		AlertDialog share = (AlertDialog) ShadowAlertDialog.getShownDialogs().get(0);
		click(share, AlertDialog.BUTTON_NEGATIVE);
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(main.getString(R.string.app_rater_recommendation_body), sent.getStringExtra(Intent.EXTRA_TEXT));
		// Neutral on the rate prompt is Later, which keeps the prompt for the next start.
		click(latestDialog(), AlertDialog.BUTTON_NEUTRAL);

		// The next start shows a third dialog, the rate prompt again. Its positive button ends the
		// prompt, and a further start adds no dialog and leaves the count at 8.
		start();
		assertEquals(3, ShadowAlertDialog.getShownDialogs().size());
		assertEquals(main.getString(R.string.app_rater_dialog_rate_body), message(latestDialog()));
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		start();
		assertEquals(3, ShadowAlertDialog.getShownDialogs().size());
		assertEquals(8, rater.getLong("launch_count", 0));
	}

	// Only a purchase of the one SKU in the purchased state makes the inventory check
	// store the licence, and the next check without it takes it back.
	@Test
	public void licenceFromInventoryNeedsThePurchasedSku() {
		// A purchase with second argument 1 grants no licence; one with 0 does. The third start,
		// with nothing added, takes the licence back.
		IabHelper.addPurchaseForTest(new Purchase("appdev.swt.license", 1));
		start();
		assertEquals(0, pref("license"));
		IabHelper.addPurchaseForTest(new Purchase("appdev.swt.license", 0));
		start();
		assertEquals(1, pref("license"));
		start();
		assertEquals(0, pref("license"));
	}

	// With logging off nothing is written; without an old setting table the migration
	// changes nothing but is still marked done.
	@Test
	public void loggingOffWritesNothingAndMigrationWithoutOldTableKeepsPreferences() {
		clock(12);
		// A non-default value set before the first start must survive a migration that finds no
		// old table.
		PreferenceHelper.putIntPref(app, "discon_timeout", 75);
		start();
		// logging_option defaults to off, so no day log is created.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "SmartWiFiToggler/" + today("yyyyMMdd") + ".log")
				.exists());
		assertEquals(75, pref("discon_timeout"));
		assertEquals(1, pref("copy_complete"));
	}
}
