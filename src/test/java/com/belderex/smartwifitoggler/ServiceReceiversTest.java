/*
 * Exercises WifiMonitorService's receivers, alarms and start intents under Robolectric. Each test
 * starts the service through start, then drives it with the broadcasts, alarm PendingIntents and
 * startService intents the system would deliver, and checks Wi-Fi state, notifications, toasts,
 * alarms, the keyguard lock, preferences and the stats table. Intents the service sends itself go
 * out through startService and take effect only once deliverStarted hands them back. setUp clears
 * the service's static state; tearDown destroys a service that is still running and restores the
 * time zone the licence test changes.
 */
package com.belderex.smartwifitoggler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The service's receivers and alarms: failed-attempt warning, keep-alive/update/boot starts, keyguard,
 * sleep policy, Wi-Fi toasts and P2P, mobile data / network mode / barometer; each from its real start.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceReceiversTest {
	/**
	 * Prefix shared by the app's intent actions.
	 */
	private static final String P = "com.belderex.smartwifitoggler.";
	private Application app;
	private WifiManager wifi;
	private ServiceController<WifiMonitorService> controller;
	private WifiMonitorService service;
	/**
	 * Captured when the test object is built, before any test changes the default, so tearDown can
	 * put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The service's static flags and lock state outlive the previous test's service.
		WifiMonitorService.serviceRunning = false;
		WifiMonitorService.resetLockState();
		WifiMonitorService.wifiHopper = null;
	}

	@After
	public void tearDown() {
		// A service that stopped itself was already destroyed by its test and is skipped.
		if (WifiMonitorService.serviceRunning) controller.destroy();
		TimeZone.setDefault(zone);
	}

	/** Starts the service with intent, as the system does for startService. */
	private WifiMonitorService start(Intent intent) {
		controller = Robolectric.buildService(WifiMonitorService.class, intent).create().startCommand(0, 1);
		service = controller.get();
		ShadowLooper.idleMainLooper();
		return service;
	}

	/** Hands the intent the app last sent with startService to the running service. */
	private Intent deliverStarted() {
		// Takes the oldest started-service intent not yet consumed, and fails when there is none.
		Intent i = shadowOf(app).getNextStartedService();
		assertNotNull(i);
		// Start id 2 follows the id 1 used by start.
		service.onStartCommand(i, 0, 2);
		ShadowLooper.idleMainLooper();
		return i;
	}

	private void broadcast(Intent i) {
		app.sendBroadcast(i);
		ShadowLooper.idleMainLooper();
	}

	/** Hands a system broadcast to the receiver the manifest declares for it. */
	private void deliverToManifestReceiver(Intent intent) throws Exception {
		List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one manifest receiver must match; its class is created by reflection and
		// onReceive is called directly.
		assertEquals(1, found.size());
		((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
	}

	private void wifiState(boolean on) {
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
	}

	/** Sets the Wi-Fi connection to ssid (null: disconnected) and broadcasts the change. */
	private void network(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// With null the WifiInfo keeps its defaults, and the NetworkInfo is marked disconnected.
		if (ssid != null) {
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setBSSID("00:11:22:33:44:55");
		}
		shadowOf(wifi).setConnectionInfo(info);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(ssid != null ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, ssid != null);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
		broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
	}

	private void screen(boolean on) {
		// The interactive state is set before the broadcast so that the receiver reads a matching
		// value.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
		broadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
	}

	private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
		return null;
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private Intent modeBroadcast() {
		Intent mode = null;
		// Keeps the last matching broadcast, so a later mode change replaces an earlier one.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (i.getAction().equals("com.android.internal.telephony.MODIFY_NETWORK_MODE")) mode = i;
		return mode;
	}

	private boolean hasStat(String code, String trigger) {
		for (Object o : new WifiDatabase(app).getStats())
			if (((ScheduleEntry) o).action.equals(code) && ((ScheduleEntry) o).trigger.equals(trigger)) return true;
		return false;
	}


	/** The service turns Wi-Fi on for a known AP, the connection fails, the disable alarm turns it off. */
	private void failedAttempt() throws Exception {
		// Turns Wi-Fi on, reports it on, fires the disable alarm, delivers the alarm's
		// startService intent, then reports it off.
		WifiMonitorService.requestEnableWifi(service, false);
		wifiState(true);
		alarm(P + "DISABLE_WIFI").operation.send();
		deliverStarted();
		assertFalse(wifi.isWifiEnabled());
		wifiState(false);
	}

	// Failed-attempt warning
	@Test
	public void failedAttemptWarningAtTheMaximumAndItsTapLocksWifi() throws Exception {
		PreferenceHelper.putIntPref(app, "wifi_trails_max", 2);
		wifi.setWifiEnabled(false);
		start(new Intent(app, WifiMonitorService.class));
		// A nearby check for Home (CheckNearWifiTask) marks the attempt as the service's.
		WifiMonitorService.setLockApIdIfChanged((int) new WifiDatabase(app).insertAccessPoint("Home", "", 1));
		// The first failure is below the maximum of 2, so notification 98 is not posted yet.
		failedAttempt();
		assertNull(notification(98));
		failedAttempt();
		Notification warning = notification(98);
		// The warning names the access point that kept failing.
		assertTrue(warning.extras.getString(Notification.EXTRA_TEXT).startsWith("Home - "));
		warning.contentIntent.send();
		assertEquals(P + "lock_wifi", deliverStarted().getAction());
		assertTrue(WifiMonitorService.isLocked());
		// The lock is recorded with trigger U.
		assertTrue(hasStat("LK", "U"));
	}

	// Keep-alive
	@Test
	public void keepAliveAlarmReArmsAndRestartsUnlessStoppedOnPurpose() throws Exception {
		start(new Intent(app, WifiMonitorService.class));
		ShadowAlarmManager.ScheduledAlarm first = alarm(P + "keep_alive");
		// 1200000 ms is the 20 minutes waited, so the re-armed alarm lies at least one period
		// after the first.
		ShadowLooper.idleMainLooper(20, TimeUnit.MINUTES);
		first.operation.send();
		ShadowLooper.idleMainLooper();
		assertTrue(alarm(P + "keep_alive").triggerAtTime >= first.triggerAtTime + 1200000);
		// While the service runs, the alarm only re-arms and starts nothing.
		assertNull(shadowOf(app).getNextStartedService());

		// The process dies without onDestroy: the next alarm brings the service back, forced.
		WifiMonitorService.serviceRunning = false;
		alarm(P + "keep_alive").operation.send();
		ShadowLooper.idleMainLooper();
		Intent restart = shadowOf(app).getNextStartedService();
		assertEquals(P + "startup", restart.getAction());
		assertTrue(restart.getBooleanExtra("force", false));
		controller.destroy();
		// boot_option 0 would stop a plain boot start; the forced start keeps running anyway.
		PreferenceHelper.putIntPref(app, "boot_option", 0);
		start(restart);
		assertTrue(WifiMonitorService.serviceRunning);

		// A stop on purpose cancels the alarm, and a late keep-alive starts nothing.
		controller.destroy();
		assertNull(alarm(P + "keep_alive"));
		broadcast(new Intent(P + "keep_alive"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	// App update and boot
	@Test
	public void packageReplacedAndBootStartTheServiceHonouringBootOption() throws Exception {
		PreferenceHelper.putIntPref(app, "graceful_shutdown", 0);
		deliverToManifestReceiver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(P + "startup", update.getAction());
		assertFalse(update.hasExtra("force"));
		// Another package's update starts nothing, and neither does the app's own when
		// graceful_shutdown is 1, hence the empty queue below.
		deliverToManifestReceiver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
		PreferenceHelper.putIntPref(app, "graceful_shutdown", 1);
		deliverToManifestReceiver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
		assertNull(shadowOf(app).getNextStartedService());

		PreferenceHelper.putIntPref(app, "boot_option", 0);
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent boot = shadowOf(app).getNextStartedService();
		assertEquals(P + "startup", boot.getAction());
		assertFalse(boot.hasExtra("force"));
		start(boot);
		// boot_option 0: the service stops itself at once and shows no toast.
		assertFalse(WifiMonitorService.serviceRunning);
		assertNull(ShadowToast.getLatestToast());
		// It stopped itself: the system destroys it.
		controller.destroy();

		PreferenceHelper.putIntPref(app, "boot_option", 1);
		start(boot);
		assertTrue(WifiMonitorService.serviceRunning);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(app.getString(R.string.srv_toast_started)));
	}

	// Keyguard
	@Test
	public void keyguardIsOffOnFlaggedNetworkAndLocksAgainAtDisconnect() {
		new WifiDatabase(app).insertAccessPoint("Home", "", 1);
		new WifiDatabase(app).toggleDisableKeyguard("Home");
		ComponentName admin = new ComponentName(app, MyDeviceAdminReceiver.class);
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		start(new Intent(app, WifiMonitorService.class));
		network("Home");
		ShadowKeyguardManager.ShadowKeyguardLock lock = shadowOf(service.keyguardLock);
		// Connecting to the flagged network with the admin active turns the keyguard off.
		assertFalse(lock.isEnabled());

		KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		assertFalse(km.isKeyguardLocked());
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		network(null);
		// Leaving the network with the screen off turns the keyguard back on and locks the device.
		assertTrue(lock.isEnabled());
		assertTrue(km.isKeyguardLocked());
	}

	// Sleep policy
	@Test
	public void sleepPolicyTurnsWifiOffAfterSleepDelayAndScreenOnCancels() throws Exception {
		PreferenceHelper.putStringPref(app, "sleep_policy", "2");
		PreferenceHelper.putIntPref(app, "sleep_delay", 30);
		PreferenceHelper.addSleepManageEntry(app, "Home");
		// The sticky battery broadcast reports the phone as unplugged.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		start(new Intent(app, WifiMonitorService.class));
		network("Home");

		screen(false);
		ShadowAlarmManager.ScheduledAlarm sleep = alarm(P + "wifisleeppolicy");
		// A sleep delay of 30 schedules the alarm 30000 ms after the screen goes off.
		assertEquals(30000, sleep.triggerAtTime - android.os.SystemClock.elapsedRealtime());
		screen(true);
		assertNull(alarm(P + "wifisleeppolicy"));

		screen(false);
		alarm(P + "wifisleeppolicy").operation.send();
		assertEquals(P + "wifisleeppolicy", deliverStarted().getAction());
		assertFalse(wifi.isWifiEnabled());
	}

	// Wi-Fi toasts and P2P
	@Test
	public void wifiToastsShowAndP2pKeepsWifiOn() throws Exception {
		PreferencesMisc misc = Robolectric.buildActivity(PreferencesMisc.class).setup().get();
		ListView list = misc.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == misc.findPreference("wifi_state_toast")) list.performItemClick(null, i, i);
		assertEquals(1, PreferenceHelper.getIntPref(app, "wifi_state_toast"));
		wifi.setWifiEnabled(false);
		start(new Intent(app, WifiMonitorService.class));
		WifiMonitorService.requestEnableWifi(service, false);
		ShadowLooper.idleMainLooper();
		assertEquals("Smart WiFi Toggler - " + app.getString(R.string.srv_toast_wifi_enabled), ShadowToast.getTextOfLatestToast());
		wifiState(true);

		NetworkInfo p2p = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, true, true);
		broadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, p2p));
		// While the P2P link is up, the disable alarm leaves Wi-Fi on and schedules itself again.
		ShadowAlarmManager.ScheduledAlarm a = alarm(P + "DISABLE_WIFI");
		a.operation.send();
		deliverStarted();
		assertTrue(wifi.isWifiEnabled());
		assertNotNull(alarm(P + "DISABLE_WIFI"));

		WifiMonitorService.disableWifi(service);
		ShadowLooper.idleMainLooper();
		assertEquals("Smart WiFi Toggler - " + app.getString(R.string.srv_taost_wifi_disabled), ShadowToast.getTextOfLatestToast());
	}

	// Mobile data, network mode and barometer
	@Test
	public void dataAndNetworkModeAreToggledOnConnectAndBarometerPolls() {
		PreferenceHelper.putIntPref(app, "toggle_data", 1);
		PreferenceHelper.putIntPref(app, "cm_toggle_network", 1);
		PreferenceHelper.putStringPref(app, "cm_wifi_connected", "1");
		PreferenceHelper.putIntPref(app, "barometer", 1);
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		shadowOf(sm).addSensor(pressure);
		start(new Intent(app, WifiMonitorService.class));

		// Connecting to Wi-Fi tries su once for the data change; RefusedCommands makes that start
		// fail.
		assertEquals("[su]", RefusedCommands.commandsRunBy(new Runnable() {
			public void run() { network("Home"); }
		}).toString());
		// The connect is logged, but no data-off stat is, since the su start failed.
		assertTrue(hasStat("CN", ""));
		assertFalse(hasStat("DF", "S"));
		assertEquals(1, modeBroadcast().getIntExtra("networkMode", -1));

		// Polling registers the pressure listener after 1 s, drops it 5 s later and registers it
		// again after another 10 s.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(shadowOf(sm).hasListener(service.barometerMonitor, pressure));
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(pressure, new float[] {1000f}).build());
		assertEquals(1000f, WifiMonitorService.lastPressure, 0f);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertFalse(shadowOf(sm).hasListener(service.barometerMonitor));
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertTrue(shadowOf(sm).hasListener(service.barometerMonitor));
		BarometerSensor barometer = service.barometerMonitor;
		// A repeated plain start keeps polling with the one monitor, which stops with the service.
		controller.startCommand(0, 2);
		controller.destroy();
		ShadowLooper.idleMainLooper();
		assertFalse(shadowOf(sm).hasListener(barometer));
	}

	// With the service running, a connectivity change runs the licence check 3 s later.
	@Test
	public void connectivityChangeChecksTheLicenceThreeSecondsLater() {
		// The offset puts local time at noon, so the MMdd date the service stores and the one the
		// test formats fall on the same day.
		int offset = (int) (12 * 3600000L - System.currentTimeMillis() % 86400000L);
		TimeZone.setDefault(new SimpleTimeZone(offset, "noon"));
		start(new Intent(app, WifiMonitorService.class));
		PreferenceHelper.putStringPref(app, "license_check_day", "");
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Nothing happens at the moment of the broadcast; the check runs only after the 3 s delay.
		assertEquals("", PreferenceHelper.getStringPref(app, "license_check_day"));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(new SimpleDateFormat("MMdd").format(new Date()), PreferenceHelper.getStringPref(app, "license_check_day"));
		assertEquals(0, PreferenceHelper.getIntPref(app, "license"));
	}

	// Failed-attempt warning: only the service's attempts count; a dismissed warning stays away while
	// the counters rise; another AP counts afresh; with auto_lock the warning locks by itself
	@Test
	public void warningRulesUserAttemptsDismissalAndAutoLock() throws Exception {
		PreferenceHelper.putIntPref(app, "wifi_trails_max", 1);
		wifi.setWifiEnabled(false);
		start(new Intent(app, WifiMonitorService.class));
		// No access point has been set for the attempt, so the failure is not counted.
		failedAttempt();
		assertNull(notification(98));
		assertEquals(0, WifiMonitorService.failedAttempts);

		WifiMonitorService.setLockApIdIfChanged((int) new WifiDatabase(app).insertAccessPoint("Home", "", 1));
		failedAttempt();
		Notification warning = notification(98);
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(98);
		warning.deleteIntent.send();
		assertEquals(P + "stop_warning_update", deliverStarted().getAction());
		failedAttempt();
		assertNull(notification(98));
		// The counter goes on rising to 2, but the dismissed warning is not posted again.
		assertEquals(2, WifiMonitorService.failedAttempts);

		PreferenceHelper.putIntPref(app, "auto_lock", 1);
		WifiMonitorService.setLockApIdIfChanged((int) new WifiDatabase(app).insertAccessPoint("Cafe", "", 1));
		// A new access point starts the count afresh, and with auto_lock the service sends itself
		// the lock.
		failedAttempt();
		assertEquals("Service", deliverStarted().getStringExtra("LockedBy"));
		assertTrue(WifiMonitorService.isLocked());
		assertTrue(hasStat("LK", "S"));
		// Once locked, the warning's tap opens an activity instead of sending a lock.
		assertTrue(shadowOf(notification(98).contentIntent).isActivity());
	}

	// Keyguard: screen off at connect waits for the unlock; the option changed on the networks
	// screen is followed at once; without admin rights no lockNow
	@Test
	public void keyguardWaitsForUnlockFollowsTheOptionAndLocksOnlyAsAdmin() {
		new WifiDatabase(app).insertAccessPoint("Home", "", 1);
		new WifiDatabase(app).toggleDisableKeyguard("Home");
		start(new Intent(app, WifiMonitorService.class));
		ShadowKeyguardManager.ShadowKeyguardLock lock = shadowOf(service.keyguardLock);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		network("Home");
		// Connecting with the screen off leaves the keyguard on; turning the screen on is not
		// enough, and the user-present broadcast turns it off.
		assertTrue(lock.isEnabled());
		screen(true);
		assertTrue(lock.isEnabled());
		broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertFalse(lock.isEnabled());

		new WifiDatabase(app).toggleDisableKeyguard("Home");
		// Each option change delivered as keyguardOptionChanged is applied to the lock at once.
		service.onStartCommand(new Intent(P + "keyguardOptionChanged", null, app, WifiMonitorService.class), 0, 2);
		assertTrue(lock.isEnabled());
		new WifiDatabase(app).toggleDisableKeyguard("Home");
		service.onStartCommand(new Intent(P + "keyguardOptionChanged", null, app, WifiMonitorService.class), 0, 3);
		assertFalse(lock.isEnabled());

		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		network(null);
		assertTrue(lock.isEnabled());
		// Without admin rights the lock is re-enabled but the device is not locked.
		assertFalse(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
	}

	// Sleep policy: only listed networks, "on battery" spares a charging phone, a connect with
	// the screen off goes at once
	@Test
	public void sleepPolicyNeedsListedNetworkAndBatteryAndIsForcedOnConnectInSleep() {
		PreferenceHelper.putStringPref(app, "sleep_policy", "1");
		PreferenceHelper.putIntPref(app, "sleep_delay", 30);
		PreferenceHelper.addSleepManageEntry(app, "Home");
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED,
				BatteryManager.BATTERY_PLUGGED_AC));
		start(new Intent(app, WifiMonitorService.class));
		network("Home");
		screen(false);
		assertNull(alarm(P + "wifisleeppolicy"));
		assertNotNull(WifiMonitorService.sleepCheckHandler);

		screen(true);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		// Cafe is not on the sleep list, so turning the screen off schedules nothing.
		network("Cafe");
		screen(false);
		assertNull(alarm(P + "wifisleeppolicy"));
		network("Home");
		// Connecting to Home while the screen is off schedules the alarm 1000 ms ahead instead of
		// after the 30 s delay.
		assertEquals(1000, alarm(P + "wifisleeppolicy").triggerAtTime - android.os.SystemClock.elapsedRealtime());
	}

	// Wi-Fi toasts and P2P: no toast without the option or with the screen off; a P2P link that
	// ends lets the alarm turn Wi-Fi off
	@Test
	public void toastsNeedOptionAndScreenAndEndedP2pLetsWifiGo() throws Exception {
		wifi.setWifiEnabled(false);
		start(new Intent(app, WifiMonitorService.class));
		WifiMonitorService.requestEnableWifi(service, false);
		wifiState(true);
		// The toast option is off, so no toast is shown.
		assertNull(ShadowToast.getLatestToast());

		// A P2P link that connects and then ends no longer keeps Wi-Fi on.
		for (boolean connected : new boolean[] {true, false}) {
			NetworkInfo p2p = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, true, connected);
			broadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, p2p));
		}
		PreferenceHelper.putIntPref(app, "wifi_state_toast", 1);
		// The option is now on, but the screen is off, so turning Wi-Fi off shows no toast.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		alarm(P + "DISABLE_WIFI").operation.send();
		deliverStarted();
		assertFalse(wifi.isWifiEnabled());
		assertNull(ShadowToast.getLatestToast());
	}

	// Network mode, data and barometer: a mode change in a call waits for its end; trigger data
	// actions use su too; no polling with the barometer option off
	@Test
	public void networkModeWaitsForCallEndAndDataTriggerTriesSu() {
		PreferenceHelper.putIntPref(app, "cm_toggle_network", 1);
		PreferenceHelper.putStringPref(app, "cm_wifi_connected", "1");
		PreferenceHelper.putStringPref(app, "cm_toggle_in_call", "1");
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
		start(new Intent(app, WifiMonitorService.class));
		TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		// During a call, the network mode change waits; the broadcast goes out once the call state
		// is idle.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		network("Home");
		assertNull(modeBroadcast());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		ShadowLooper.idleMainLooper();
		assertEquals(1, modeBroadcast().getIntExtra("networkMode", -1));

		assertEquals("[su]", RefusedCommands.commandsRunBy(new Runnable() {
			public void run() {
				// The trigger alarm's intent; the service hands it on as disable_data.
				service.onStartCommand(new Intent(P + "trigger.disable_data", null, app, WifiMonitorService.class), 0, 2);
				assertEquals(P + "disable_data", deliverStarted().getAction());
			}
		}).toString());
		// The su start was refused, so no data-off stat is logged for the trigger.
		assertFalse(hasStat("DF", "T"));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// The barometer option is off, so no pressure listener is registered after 2 s.
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}
}
