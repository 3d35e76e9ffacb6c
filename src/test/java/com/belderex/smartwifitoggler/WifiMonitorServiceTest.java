package com.belderex.smartwifitoggler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.SystemClock;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WifiMonitorServiceTest {

	static final String P = "com.belderex.smartwifitoggler.";
	Application app;
	WifiManager wifi;
	ServiceController<WifiMonitorService> controller;
	WifiMonitorService service;
	TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperator("26201");
		cell(100, 200);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		connect(null);
		WifiDatabase.minSigCache = WifiDatabase.maxSigCache = -1;
		// Static state a new process would not carry (the fake clock restarts with each test).
		WifiMonitorService.wifiHopper = null;
		WifiMonitorService.unlockTimerStart = 0;
		PreferenceHelper.putIntPref(app, "logging_option", 1);
	}

	@After
	public void tearDown() throws Exception {
		TimeZone.setDefault(zone);
		java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "SmartWiFiToggler");
		if (dir.listFiles() != null) for (java.io.File f : dir.listFiles()) System.out.println(new String(java.nio.file.Files.readAllBytes(f.toPath())));
		if (controller != null) controller.destroy();
	}

	private void cell(int lac, int cid) {
		GsmCellLocation location = new GsmCellLocation();
		location.setLacAndCid(lac, cid);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(location);
	}

	// A signal update, a second or more after the last one (the listener takes one a second).
	private void signal(int asu) {
		if (service != null) service.lastCheckTime = 0;
		CellSignalStrengthGsm gsm = new CellSignalStrengthGsm(asu * 2 - 113, 99, Integer.MAX_VALUE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(new SignalStrength(
				new CellSignalStrengthCdma(), gsm, new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
				new CellSignalStrengthLte(), new CellSignalStrengthNr()));
		idle();
	}

	private void network(NetworkInfo.DetailedState state) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
				state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED
						: state == NetworkInfo.DetailedState.CONNECTING ? NetworkInfo.State.CONNECTING : NetworkInfo.State.DISCONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
	}

	// The platform's side of a connection change: connection info, network info and its broadcast.
	private void connect(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid != null) {
			shadowOf(info).setSSID("\"" + ssid + "\"");
			shadowOf(info).setBSSID("00:11:22:33:44:55");
		}
		shadowOf(wifi).setConnectionInfo(info);
		network(ssid != null ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED);
		if (service != null)
			broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
					((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
	}

	// Wi-Fi switched by the user (or already switched by the service), then the platform's broadcast.
	private void wifiState(boolean on) {
		wifi.setWifiEnabled(on);
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
	}

	// Also waits for a nearby check (CheckNearWifiTask on its worker thread) to finish.
	private void idle() {
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < 400 && service != null && service.nearbyCheckTask != null; i++) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
			}
			ShadowLooper.idleMainLooper();
		}
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		idle();
	}

	private void start() {
		controller = Robolectric.buildService(WifiMonitorService.class, new Intent(app, WifiMonitorService.class)).create().startCommand(0, 1);
		service = controller.get();
		idle();
	}

	// Runs the intents handed to startService (by the app's code or a fired alarm) through the service.
	private void deliver() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			controller.withIntent(intent).startCommand(0, 2);
			idle();
		}
	}

	private void send(Intent intent) {
		app.startService(intent);
		deliver();
	}

	private Intent action(String action, String lockedBy) {
		Intent intent = new Intent(P + action, null, app, WifiMonitorService.class);
		if (lockedBy != null) intent.putExtra("LockedBy", lockedBy);
		return intent;
	}

	private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (a.operation != null && (P + action).equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		return null;
	}

	private void fire(String action) {
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(action));
		deliver();
	}

	private long alarmDelaySecs(String action) {
		return (alarm(action).getTriggerAtMs() - SystemClock.elapsedRealtime()) / 1000;
	}

	// A time zone in which it is about noon now, so the timers' windows fall inside one day.
	private void noon() {
		int offset = (int) ((12 * 3600000L - System.currentTimeMillis() % 86400000L) % 86400000L);
		TimeZone.setDefault(new SimpleTimeZone(offset > 43200000 ? offset - 86400000 : offset, "noon"));
	}

	// A periodic-check window on every day, from..to as hh:mm.
	private void timer(int fromH, int fromM, int toH, int toM, int interval) {
		WifiTimer timer = new WifiTimer();
		timer.from.set(Calendar.HOUR_OF_DAY, fromH);
		timer.from.set(Calendar.MINUTE, fromM);
		timer.to.set(Calendar.HOUR_OF_DAY, toH);
		timer.to.set(Calendar.MINUTE, toM);
		timer.interval = interval;
		timer.monday = timer.tuesday = timer.wednesday = timer.thursday = timer.friday = timer.saturday = timer.sunday = true;
		new WifiDatabase(app).insertTimer(timer);
	}

	private void screen(boolean on) {
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
		broadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
	}

	private List<String> history() {
		List<String> rows = new ArrayList<String>();
		for (Object o : new WifiDatabase(app).getStats())
			rows.add(0, ((ScheduleEntry) o).from + ((ScheduleEntry) o).to);
		return rows;
	}

	// A network learnt in cell 100/200 with the signal range 10..20, and saved in Android.
	private long learnt(String ssid) {
		WifiDatabase db = new WifiDatabase(app);
		long id = db.insertAccessPoint(ssid, "00:11:22:33:44:55", 1);
		db.insertNodeB(id, "26201", 100, 200, 10, 20);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		wifi.addNetwork(config);
		return id;
	}

	@Test
	public void job1StartAndStopFromMainToggle() {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		PreferenceHelper.putIntPref(app, "foreground_option", 1);
		PreferenceHelper.putIntPref(app, "graceful_shutdown", 0);
		WifiTrigger trigger = new WifiTrigger();
		trigger.action = Action.LOCK_WIFI;
		new WifiDatabase(app).insertTrigger(trigger);
		Main2 main = Robolectric.buildActivity(Main2.class).setup().get();
		View toggle = main.findViewById(R.id.swttgl);
		toggle.performClick();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(WifiMonitorService.class.getName(), start.getComponent().getClassName());
		controller = Robolectric.buildService(WifiMonitorService.class, start).create().startCommand(0, 1);
		service = controller.get();
		idle();

		assertTrue(WifiMonitorService.isServiceRunning(app));
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_USER_PRESENT)));
		assertSame(service.signalListener, shadowOf(service.telephonyManager).getListener());
		assertEquals(99, shadowOf(service).getLastForegroundNotificationId());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(99));
		assertEquals(0, PreferenceHelper.getIntPref(app, "graceful_shutdown"));
		assertNotNull(alarm("trigger.lock_wifi"));

		toggle.setEnabled(true);
		toggle.performClick();
		assertEquals(WifiMonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		controller.destroy();
		controller = null;
		assertFalse(WifiMonitorService.isServiceRunning(app));
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(service.telephonyManager).getEventFlags());
		assertNull(shadowOf(nm).getNotification(99));
		assertEquals(1, PreferenceHelper.getIntPref(app, "graceful_shutdown"));
		assertEquals(Arrays.asList("ST"), history());

		start();
		assertEquals(Arrays.asList("ST", "SR"), history());
	}

	@Test
	public void job2LearnsCellsWhileConnected() {
		PreferenceHelper.putIntPref(app, "barometer", 1);
		Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(pressure);
		start();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(pressure)
				.setValues(new float[]{900f}).build());
		wifiState(true);
		connect("Home");
		signal(15);
		WifiDatabase db = new WifiDatabase(app);
		long id = db.getAccessPointId("Home", "");
		assertTrue(id > 0);
		NodeCell node = (NodeCell) db.getNodesForCell("26201", 100, 200).get(0);
		assertEquals(id, node.accessPointId);
		assertEquals(15, node.minSignal);
		assertEquals(15, node.maxSignal);
		float[] range = new float[2];
		db.checkAltitudeRange((int) id, 0, range);
		assertEquals(SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, 900f), range[0] + 2, 0.01);

		signal(20);
		signal(11);
		node = (NodeCell) db.getNodesForCell("26201", 100, 200).get(0);
		assertEquals(11, node.minSignal);
		assertEquals(20, node.maxSignal);
	}

	@Test
	public void job3TurnsWifiOffAfterTheUserTimeout() {
		start();
		wifiState(true);
		assertEquals(60, alarmDelaySecs("DISABLE_WIFI"));
		fire("DISABLE_WIFI");
		assertFalse(wifi.isWifiEnabled());
		assertEquals(Arrays.asList("SR", "ENU", "DSS"), history());
	}

	@Test
	public void job4TurnsWifiOnNearAKnownNetwork() {
		long id = learnt("Home");
		start();
		signal(15);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(id, WifiMonitorService.lockApId);
		assertTrue(WifiMonitorService.scanHandler.hasMessages(1));
		// The forced scan ends once connected; the next time Wi-Fi is turned on near it, it scans again.
		connect("Home");
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		connect(null);
		fire("DISABLE_WIFI");
		wifiState(false);
		signal(16);
		assertTrue(wifi.isWifiEnabled());
		assertTrue(WifiMonitorService.scanHandler.hasMessages(1));
	}

	@Test
	public void job4UnknownCellLeavesWifiOff() {
		learnt("Home");
		cell(100, 201);
		start();
		signal(15);
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void job5PeriodicChecksWhileAsleep() {
		noon();
		timer(0, 0, 23, 59, 20);
		PreferenceHelper.putIntPref(app, "sleep_cell_info_update_supported", 1);
		start();
		screen(false);
		assertEquals(20 * 60, alarmDelaySecs("UPDATE_CELLS"), 1);
		signal(15);
		learnt("Home");
		fire("UPDATE_CELLS");
		assertTrue(wifi.isWifiEnabled());
		assertNotNull(alarm("UPDATE_CELLS"));
	}

	@Test
	public void job6LockAndUnlock() {
		learnt("Home");
		start();
		wifiState(true);
		// Main2's menu item, then a restart: the lock holds and keeps Wi-Fi off near a known network.
		send(action("lock_wifi", "User"));
		assertTrue(WifiMonitorService.isLocked());
		assertFalse(wifi.isWifiEnabled());
		controller.destroy();
		start();
		signal(15);
		assertTrue(WifiMonitorService.isLocked());
		assertFalse(wifi.isWifiEnabled());
		// LockedFragment's long click.
		send(action("unlock_wifi", "User"));
		assertFalse(WifiMonitorService.isLocked());
		assertTrue(wifi.isWifiEnabled());
		assertEquals(Arrays.asList("SR", "ENU", "LKU", "DSU", "ST", "SR", "ULU", "ENS"), history());
	}

	@Test
	public void nearbyCheckNeedsTheSignalRangeAndANetworkAndroidKnows() {
		learnt("Home");
		WifiDatabase db = new WifiDatabase(app);
		db.insertNodeB(db.insertAccessPoint("Cafe", "66:77:88:99:aa:bb", 1), "26201", 100, 201, 10, 20);
		start();
		// 30 is outside 10..20 widened by 3 (signal_strength 2).
		signal(30);
		assertFalse(wifi.isWifiEnabled());
		// Known in this cell but not saved in Android: Wi-Fi goes off again and the network is no
		// longer auto-connected.
		cell(100, 201);
		signal(15);
		assertFalse(wifi.isWifiEnabled());
		assertTrue(db.getAutoAccessPointsForCell("26201", 100, 201).isEmpty());
		assertEquals(Arrays.asList("SR", "ENS", "DSS"), history());
	}

	@Test
	public void disableAlarmTimeoutsAndWhatTheAlarmFinds() {
		learnt("Home");
		start();
		signal(15);
		// The service turned Wi-Fi on: trial_timeout.
		wifiState(true);
		assertEquals(45, alarmDelaySecs("DISABLE_WIFI"));
		connect("Home");
		assertNull(alarm("DISABLE_WIFI"));
		// A disconnect with Wi-Fi on: discon_timeout.
		connect(null);
		assertEquals(30, alarmDelaySecs("DISABLE_WIFI"));
		// Still connecting when it fires: armed again with trial_timeout.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(wifi).setConnectionInfo(info);
		network(NetworkInfo.DetailedState.CONNECTING);
		fire("DISABLE_WIFI");
		assertEquals(45, alarmDelaySecs("DISABLE_WIFI"));
		// Connected by then: Wi-Fi stays on.
		network(NetworkInfo.DetailedState.CONNECTED);
		fire("DISABLE_WIFI");
		assertTrue(wifi.isWifiEnabled());
		assertNull(alarm("DISABLE_WIFI"));
		// A timeout of 0 arms nothing.
		PreferenceHelper.putIntPref(app, "discon_timeout", 0);
		connect(null);
		assertNull(alarm("DISABLE_WIFI"));
	}

	@Test
	public void trialTimeoutZeroArmsNoAlarm() {
		PreferenceHelper.putIntPref(app, "trial_timeout", 0);
		start();
		wifiState(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(wifi).setConnectionInfo(info);
		network(NetworkInfo.DetailedState.CONNECTING);
		fire("DISABLE_WIFI");
		assertNull(alarm("DISABLE_WIFI"));
		// The next disconnect still arms discon_timeout.
		connect(null);
		assertEquals(30, alarmDelaySecs("DISABLE_WIFI"));
	}

	@Test
	public void periodicCheckOnlyWhileAsleepUnlockedAndOff() {
		noon();
		timer(0, 0, 23, 59, 20);
		start();
		screen(false);
		screen(true);
		assertNull(alarm("UPDATE_CELLS"));
		// Locked: the alarm is dropped.
		screen(false);
		send(action("lock_wifi", "User"));
		fire("UPDATE_CELLS");
		assertNull(alarm("UPDATE_CELLS"));
		send(action("unlock_wifi", "User"));
		assertNotNull(alarm("UPDATE_CELLS"));
		// Cell updates not known to arrive while asleep: the screen is woken and the device locked again.
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(app, MyDeviceAdminReceiver.class));
		fire("UPDATE_CELLS");
		assertEquals(P + "UPDATE_CELLS", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
		assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
		// Wi-Fi on: the alarm is dropped.
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		wifi.setWifiEnabled(true);
		fire("UPDATE_CELLS");
		assertNull(alarm("UPDATE_CELLS"));
	}

	@Test
	public void nextTimerTimeIsTheNextStartOrNowPlusInterval() {
		noon();
		timer(11, 30, 12, 5, 20);
		timer(12, 10, 13, 0, 30);
		start();
		screen(false);
		assertEquals(10 * 60, alarmDelaySecs("UPDATE_CELLS"), 60);
	}

	@Test
	public void userTurningWifiOffLocksIt() {
		PreferenceHelper.putIntPref(app, "foreground_option", 1);
		start();
		wifiState(true);
		wifiState(false);
		assertTrue(WifiMonitorService.isLocked());
		assertEquals(R.drawable.lock, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
		// Turning it on again unlocks.
		wifiState(true);
		assertFalse(WifiMonitorService.isLocked());
		// Not while asleep with sleep_lock, nor with lock_wifi off.
		PreferenceHelper.putIntPref(app, "sleep_lock", 1);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		wifiState(false);
		assertFalse(WifiMonitorService.isLocked());
		assertEquals(Arrays.asList("SR", "ENU", "DSU", "LKU", "ULU", "ENU", "DSU"), history());
	}

	@Test
	public void serviceLockUnlocksByTimerOrByLeavingTheCell() {
		long id = learnt("Home");
		PreferenceHelper.putIntPref(app, "auto_lock", 3);
		start();
		signal(15);
		assertEquals(id, WifiMonitorService.lockApId);
		send(action("lock_wifi", "Service"));
		assertEquals(id, WifiMonitorService.getLockApId());
		// Same cell, timer not run out: kept.
		signal(16);
		deliver();
		assertTrue(WifiMonitorService.isLocked());
		// The timer runs out.
		PreferenceHelper.putLongPref(app, "auto_unlock_timer_started", System.currentTimeMillis() - 31 * 60000);
		signal(17);
		deliver();
		assertFalse(WifiMonitorService.isLocked());
		assertTrue(history().contains("ULS"));
		// auto_lock 1: leaving the cell unlocks.
		PreferenceHelper.putIntPref(app, "auto_lock", 1);
		send(action("lock_wifi", "Service"));
		assertTrue(WifiMonitorService.isLocked());
		cell(100, 201);
		signal(18);
		deliver();
		assertFalse(WifiMonitorService.isLocked());
	}
}
