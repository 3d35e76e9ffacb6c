/*
 * Runs WifiMonitorService under Robolectric against faked platform state (cell, signal strength,
 * Wi-Fi and connection info, screen, sensors) and checks what it switches, locks, stores and arms.
 * Helpers set a shadow's state and then call broadcast(), the pump every step goes through: it
 * delivers the broadcast, runs the main looper, waits for a running nearby check and feeds each
 * recorded service start back into the controller until none is left. setUp resets static service
 * and database state, which outlives the service object between tests. Outcomes are read from the
 * Wi-Fi shadow, the lock flags, the alarms and history().
 */
package com.belderex.smartwifitoggler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WifiMonitorServiceTest {

	/**
	 * Prefix of the service's actions; send() and alarm() append the action name to it.
	 */
	static final String P = "com.belderex.smartwifitoggler.";
	Application app;
	WifiManager wifi;
	/**
	 * Non-null while a service runs; broadcast() only feeds recorded starts to it then.
	 */
	ServiceController<WifiMonitorService> controller;
	/**
	 * The instance inside controller, kept for its fields such as nearbyCheckTask and
	 * lastCheckTime.
	 */
	WifiMonitorService service;
	// The intent Main2's toggle starts the service with.
	Intent toggle;
	/**
	 * Taken when the test object is built, before timer() can move it, and restored in tearDown.
	 */
	TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		toggle = new Intent(app, WifiMonitorService.class);
		// The screen starts on; tests needing sleep switch it through screen().
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Same operator string learnt() stores its nodes under, so learnt networks match the
		// current cell.
		shadowOf(tm).setNetworkOperator("26201");
		// Cell 100/200 is where learnt() places its networks.
		cell(100, 200);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		connect(null, NetworkInfo.DetailedState.DISCONNECTED);
		// Static signal cache of WifiDatabase; -1 on both ends clears values an earlier test left.
		WifiDatabase.minSigCache = WifiDatabase.maxSigCache = -1;
		// Static state a new process would not carry (the fake clock restarts with each test).
		WifiMonitorService.wifiHopper = null;
		WifiMonitorService.lastWifiCheckTime = 0;
		WifiMonitorService.resetLockState();
		WifiMonitorService.scanHandler = WifiMonitorService.sleepCheckHandler = null;
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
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
		// GSM dBm is 2 × ASU − 113, so signal(15) reports −83 dBm, which the service stores back
		// as 15.
		CellSignalStrengthGsm gsm = new CellSignalStrengthGsm(asu * 2 - 113, 99, Integer.MAX_VALUE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(new SignalStrength(
				new CellSignalStrengthCdma(), gsm, new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
				new CellSignalStrengthLte(), new CellSignalStrengthNr()));
		// No broadcast is sent; pumping lets the listener's work and any starts it records run.
		broadcast(null);
	}

	// The platform's side of a connection change (ssid null: none): connection info, network info, broadcast.
	private void connect(String ssid, NetworkInfo.DetailedState state) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid != null) {
			// The platform reports SSIDs in quotes; the BSSID matches the one learnt() stores.
			shadowOf(info).setSSID("\"" + ssid + "\"");
			shadowOf(info).setBSSID("00:11:22:33:44:55");
		}
		shadowOf(wifi).setConnectionInfo(info);
		// State.valueOf(state.name()) needs a DetailedState whose name is also a State, such as
		// CONNECTED, CONNECTING or DISCONNECTED; other names throw IllegalArgumentException.
		NetworkInfo network = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.valueOf(state.name()));
		// The connectivity shadow and the broadcast share one NetworkInfo, so a later status
		// change on it is seen by code that queries ConnectivityManager.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
		broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
	}

	// Wi-Fi switched by the user (or already switched by the service), then the platform's broadcast.
	private void wifiState(boolean on) {
		wifi.setWifiEnabled(on);
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
	}

	private void screen(boolean on) {
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
		// Interactive state is set before the broadcast so the receiver reads the new state.
		broadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
	}

	// Delivers broadcasts and posts, waits for a nearby check (CheckNearWifiTask's worker thread) and
	// runs the intents the app's code or a fired alarm handed to startService through the service.
	private void broadcast(Intent intent) {
		if (intent != null) app.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
		// Up to 400 waits of 25 ms, 10 s in all, for the worker to clear nearbyCheckTask; the
		// looper is idled each time so results the worker posts back get handled.
		for (int i = 0; i < 400 && service != null && service.nearbyCheckTask != null; i++) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
			}
			ShadowLooper.idleMainLooper();
		}
		// A check still running after 10 s fails the test instead of spilling into the next step.
		if (service != null) assertNull("nearby check still running", service.nearbyCheckTask);
		Intent started;
		// Each recorded start runs through the controller with start id 2 and is pumped in turn,
		// so starts caused by starts drain too; with no controller they stay recorded.
		while (controller != null && (started = shadowOf(app).getNextStartedService()) != null) {
			controller.withIntent(started).startCommand(0, 2);
			broadcast(null);
		}
	}

	private void start(Intent intent) {
		// create then startCommand with the given intent, as a first start would run.
		controller = Robolectric.buildService(WifiMonitorService.class, intent).create().startCommand(0, 1);
		service = controller.get();
		broadcast(null);
	}

	private void send(String action, String lockedBy) {
		// startService only records the intent; broadcast() then hands it to the running service.
		app.startService(new Intent(P + action, null, app, WifiMonitorService.class).putExtra("LockedBy", lockedBy));
		broadcast(null);
	}

	// Seconds until the alarm of this action, -1 without one; fire: the alarm goes off.
	private long alarm(String action, boolean fire) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			if ((P + action).equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				if (fire) alarms.fireAlarm(a);
				// Pumped even without firing; after firing it delivers the start the alarm caused.
				broadcast(null);
				return (a.getTriggerAtMs() - SystemClock.elapsedRealtime()) / 1000;
			}
		return -1;
	}

	// A periodic-check window on every day, in a time zone where it is about noon now.
	private void timer(int fromH, int fromM, int toH, int toM, int interval) {
		// Noon minus UTC milliseconds of the day gives an offset in (−12 h, 12 h]: at 15:00 UTC it
		// is −3 h, at 03:30 UTC +8 h 30 min, so the local clock reads about 12:00.
		int offset = (int) ((12 * 3600000L - System.currentTimeMillis() % 86400000L) % 86400000L);
		TimeZone.setDefault(new SimpleTimeZone(offset > 43200000 ? offset - 86400000 : offset, "noon"));
		WifiTimer timer = new WifiTimer();
		timer.from.set(Calendar.HOUR_OF_DAY, fromH);
		timer.from.set(Calendar.MINUTE, fromM);
		timer.to.set(Calendar.HOUR_OF_DAY, toH);
		timer.to.set(Calendar.MINUTE, toM);
		timer.interval = interval;
		// Every day on, so the window holds whichever weekday the test runs on.
		timer.monday = timer.tuesday = timer.wednesday = timer.thursday = timer.friday = timer.saturday = timer.sunday = true;
		new WifiDatabase(app).insertTimer(timer);
	}

	private List<String> history() {
		List<String> rows = new ArrayList<String>();
		// Inserting at index 0 reverses the order getStats returns; each row joins the action code
		// and the trigger code, such as SR.
		for (Object o : new WifiDatabase(app).getStats())
			rows.add(0, ((ScheduleEntry) o).action + ((ScheduleEntry) o).trigger);
		return rows;
	}

	// A network learnt in cell 100/200 with the signal range 10..20, and saved in Android.
	private long learnt(String ssid) {
		WifiDatabase db = new WifiDatabase(app);
		// The BSSID matches connect(), and the node uses the operator and cell setUp sets.
		long id = db.insertAccessPoint(ssid, "00:11:22:33:44:55", 1);
		db.insertNodeB(id, "26201", 100, 200, 10, 20);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		// Saving the configuration makes the network one Android knows; the Cafe test shows a
		// network without it is dropped.
		wifi.addNetwork(config);
		return id;
	}

	private static int databaseLockPermits() {
		try {
			// Reads the private static dbLock semaphore by reflection; its free permits show
			// whether a path gave the lock back.
			Field lock = WifiDatabase.class.getDeclaredField("dbLock");
			lock.setAccessible(true);
			return ((Semaphore) lock.get(null)).availablePermits();
		} catch (Exception e) {
			// Any reflection failure fails the test.
			throw new AssertionError(e);
		}
	}

	@Test
	public void startAndStopFromMainToggle() {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		PreferenceHelper.putIntPref(app, "foreground_option", 1);
		// graceful_shutdown starts at 0; the service leaves it 0 while running and sets it to 1
		// when destroyed.
		PreferenceHelper.putIntPref(app, "graceful_shutdown", 0);
		Main2 main = Robolectric.buildActivity(Main2.class).setup().get();
		View button = main.findViewById(R.id.swttgl);
		button.performClick();
		// The toggle's click only records this start; start() runs it.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(WifiMonitorService.class.getName(), start.getComponent().getClassName());
		start(start);

		assertTrue(WifiMonitorService.isServiceRunning(app));
		// Screen and user-present receivers are registered on the application only while the
		// service runs.
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_USER_PRESENT)));
		assertSame(service.signalListener, shadowOf(service.telephonyManager).getListener());
		int cellEvents = PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
		assertEquals(cellEvents, shadowOf(service.telephonyManager).getEventFlags());
		// Without a cell location the listener registers again, still for both events.
		shadowOf(service.telephonyManager).setCellLocation(null);
		// listenRetries counts re-registrations; zeroed first so the single retry below reads as
		// 1.
		WifiMonitorService.listenRetries = 0;
		signal(15);
		assertEquals(1, WifiMonitorService.listenRetries);
		assertEquals(cellEvents, shadowOf(service.telephonyManager).getEventFlags());
		cell(100, 200);
		assertEquals(99, shadowOf(service).getLastForegroundNotificationId());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(99));
		assertEquals(0, PreferenceHelper.getIntPref(app, "graceful_shutdown"));

		// Enabled again by hand so the second click reaches its handler.
		button.setEnabled(true);
		button.performClick();
		// stopService is only recorded, so the test destroys the controller itself.
		assertEquals(WifiMonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		controller.destroy();
		controller = null;
		assertFalse(WifiMonitorService.isServiceRunning(app));
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
		// After destroy the listener is registered for no events and notification 99 is gone.
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(service.telephonyManager).getEventFlags());
		assertNull(shadowOf(nm).getNotification(99));
		assertEquals(1, PreferenceHelper.getIntPref(app, "graceful_shutdown"));
		// The first start, made with graceful_shutdown 0, wrote no row; after the stop set it to
		// 1, the next start adds SR, the row other tests begin with.
		assertEquals(Arrays.asList("ST"), history());

		start(toggle);
		assertEquals(Arrays.asList("ST", "SR"), history());
	}

	@Test
	public void learnsCellsWhileConnected() {
		// barometer 1 makes the service read the pressure sensor registered here.
		PreferenceHelper.putIntPref(app, "barometer", 1);
		Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(pressure);
		start(toggle);
		// One second of main-looper time lets delayed work run before the reading is sent.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(pressure)
				.setValues(new float[]{900f}).build());
		wifiState(true);
		// Connected to Home in cell 100/200 when the signal arrives, the service stores the
		// network and a node for the cell.
		connect("Home", NetworkInfo.DetailedState.CONNECTED);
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
		// The stored lower altitude bound sits 2 below the altitude computed from 900 hPa, so
		// adding 2 recovers it.
		assertEquals(SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, 900f), range[0] + 2, 0.01);

		signal(20);
		// 20 then 11 widen the node's range from 15..15 to 11..20.
		signal(11);
		node = (NodeCell) db.getNodesForCell("26201", 100, 200).get(0);
		assertEquals(11, node.minSignal);
		assertEquals(20, node.maxSignal);

		// An altitude for a network not stored yet takes the database lock and gives it back once.
		db.insertAltitude("Cafe", 100f);
		assertEquals(1, databaseLockPermits());
	}

	@Test
	public void turnsWifiOffAfterTheUserTimeout() {
		start(toggle);
		wifiState(true);
		// Wi-Fi switched on by the user gets a 60 s timeout; one the service switched on gets 45
		// s.
		assertEquals(60, alarm("DISABLE_WIFI", false));
		alarm("DISABLE_WIFI", true);
		assertFalse(wifi.isWifiEnabled());
		assertEquals(Arrays.asList("SR", "ENU", "DSS"), history());
	}

	@Test
	public void turnsWifiOnNearAKnownNetworkOnly() {
		long id = learnt("Home");
		// Cell 201 has no learnt node, so signal 15 there leaves Wi-Fi off.
		cell(100, 201);
		start(toggle);
		signal(15);
		assertFalse(wifi.isWifiEnabled());
		cell(100, 200);
		// Back in 100/200, 16 lies inside the learnt range 10..20.
		signal(16);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(id, WifiMonitorService.lockApId);
		// Message 1 on scanHandler is the pending forced scan.
		assertTrue(WifiMonitorService.scanHandler.hasMessages(1));
		// The forced scan ends once connected; the next time Wi-Fi is turned on near it, it scans again.
		connect("Home", NetworkInfo.DetailedState.CONNECTED);
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		connect(null, NetworkInfo.DetailedState.DISCONNECTED);
		// The disconnect armed DISABLE_WIFI; firing it switches Wi-Fi off, and wifiState sends the
		// platform's broadcast.
		alarm("DISABLE_WIFI", true);
		wifiState(false);
		signal(17);
		assertTrue(wifi.isWifiEnabled());
		assertTrue(WifiMonitorService.scanHandler.hasMessages(1));
	}

	@Test
	public void periodicChecksWhileAsleep() {
		timer(0, 0, 23, 59, 20);
		PreferenceHelper.putIntPref(app, "use_sleepcell_detection", 1);
		start(toggle);
		// Cell updates come while asleep: noted at the next screen on, more than 2 s later.
		screen(false);
		signal(14);
		signal(15);
		// Back-dating the last sleep update by 3 s meets the more-than-2-s rule without waiting.
		WifiMonitorService.sleepCellUpdateTime -= 3000;
		screen(true);
		assertEquals(1, PreferenceHelper.getIntPref(app, "sleep_cell_info_update_supported"));
		screen(false);
		// 20 min, one interval, within 1 s.
		assertEquals(20 * 60, alarm("UPDATE_CELLS", false), 1);
		signal(15);
		learnt("Home");
		// A signal in range and a learnt network are in place before the alarm fires, so the check
		// finds Home and switches Wi-Fi on.
		alarm("UPDATE_CELLS", true);
		assertTrue(wifi.isWifiEnabled());
		// The check also re-arms for the next interval.
		assertTrue(alarm("UPDATE_CELLS", false) > 0);
	}

	@Test
	public void lockAndUnlock() {
		learnt("Home");
		WifiTrigger trigger = new WifiTrigger();
		trigger.action = Action.LOCK_WIFI;
		// Stored so a trigger alarm exists for the last step; its time and days are WifiTrigger's
		// defaults.
		new WifiDatabase(app).insertTrigger(trigger);
		start(toggle);
		wifiState(true);
		// Main2's menu item, then a restart: the lock holds and keeps Wi-Fi off near a known network.
		send("lock_wifi", "User");
		assertTrue(WifiMonitorService.isLocked());
		assertFalse(wifi.isWifiEnabled());
		// The lock outlives the service object across this restart.
		controller.destroy();
		start(toggle);
		signal(15);
		assertTrue(WifiMonitorService.isLocked());
		assertFalse(wifi.isWifiEnabled());
		// LockedFragment's long click.
		send("unlock_wifi", "User");
		assertFalse(WifiMonitorService.isLocked());
		assertTrue(wifi.isWifiEnabled());
		// A trigger's alarm.
		alarm("trigger.lock_wifi", true);
		assertTrue(WifiMonitorService.isLocked());
		assertEquals(Arrays.asList("SR", "ENU", "LKU", "DSU", "ST", "SR", "ULU", "ENS", "LKT", "DSS"), history());
	}

	@Test
	public void nearbyCheckNeedsTheSignalRangeAndANetworkAndroidKnows() {
		learnt("Home");
		WifiDatabase db = new WifiDatabase(app);
		// Cafe has a node in cell 201 only and no saved configuration in WifiManager.
		db.insertNodeB(db.insertAccessPoint("Cafe", "66:77:88:99:aa:bb", 1), "26201", 100, 201, 10, 20);
		start(toggle);
		// 30 is outside 10..20 widened by 3 (signal_strength 2).
		signal(30);
		assertFalse(wifi.isWifiEnabled());
		// Known in this cell but not saved in Android: Wi-Fi goes off again and the network is no
		// longer auto-connected.
		cell(100, 201);
		signal(15);
		assertFalse(wifi.isWifiEnabled());
		// After the failed try the network drops out of the cell's auto list.
		assertTrue(db.getAutoAccessPointsForCell("26201", 100, 201).isEmpty());
		assertEquals(Arrays.asList("SR", "ENS", "DSS"), history());
	}

	@Test
	public void nearbyCheckSkipsTheNetworkJustLeftAtAnotherAltitude() {
		PreferenceHelper.putIntPref(app, "barometer", 1);
		Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(pressure);
		learnt("Home");
		start(toggle);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(pressure).setValues(new float[]{900f}).build());
		wifiState(true);
		connect("Home", NetworkInfo.DetailedState.CONNECTED);
		signal(15);
		connect(null, NetworkInfo.DetailedState.DISCONNECTED);
		alarm("DISABLE_WIFI", true);
		wifiState(false);
		// About 90 m lower.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(pressure).setValues(new float[]{910f}).build());
		// 16 lies in range, but the altitude differs from where Home was left, so Wi-Fi stays off.
		signal(16);
		assertFalse(wifi.isWifiEnabled());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(pressure).setValues(new float[]{900f}).build());
		signal(15);
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void disableAlarmTimeoutsAndWhatTheAlarmFinds() {
		learnt("Home");
		start(toggle);
		signal(15);
		// The service turned Wi-Fi on: trial_timeout.
		wifiState(true);
		// 45 s because the service itself switched Wi-Fi on.
		assertEquals(45, alarm("DISABLE_WIFI", false));
		connect("Home", NetworkInfo.DetailedState.CONNECTED);
		// Connecting cancels the alarm.
		assertEquals(-1, alarm("DISABLE_WIFI", false));
		// A disconnect with Wi-Fi on: discon_timeout.
		connect(null, NetworkInfo.DetailedState.DISCONNECTED);
		assertEquals(30, alarm("DISABLE_WIFI", false));
		// Still connecting when it fires: armed again with trial_timeout.
		connect("Home", NetworkInfo.DetailedState.CONNECTING);
		alarm("DISABLE_WIFI", true);
		assertEquals(45, alarm("DISABLE_WIFI", false));
		// Connected by then (its broadcast still to come): Wi-Fi stays on.
		shadowOf(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI))
				.setConnectionStatus(NetworkInfo.State.CONNECTED);
		// The status was changed on the registered NetworkInfo without a broadcast, so the alarm
		// handler sees it only by querying connectivity.
		alarm("DISABLE_WIFI", true);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(-1, alarm("DISABLE_WIFI", false));
		// A timeout of 0 arms nothing.
		PreferenceHelper.putIntPref(app, "discon_timeout", 0);
		connect(null, NetworkInfo.DetailedState.DISCONNECTED);
		assertEquals(-1, alarm("DISABLE_WIFI", false));
	}

	@Test
	public void trialTimeoutZeroArmsNoAlarm() {
		PreferenceHelper.putIntPref(app, "trial_timeout", 0);
		start(toggle);
		wifiState(true);
		connect("Home", NetworkInfo.DetailedState.CONNECTING);
		// Fires the user timeout while connecting; with trial_timeout 0 nothing is armed after it.
		alarm("DISABLE_WIFI", true);
		assertEquals(-1, alarm("DISABLE_WIFI", false));
	}

	@Test
	public void periodicCheckOnlyWhileAsleepUnlockedAndOff() {
		timer(0, 0, 23, 59, 20);
		start(toggle);
		screen(false);
		screen(true);
		// Waking removes any pending check, so none is found with the screen on.
		assertEquals(-1, alarm("UPDATE_CELLS", false));
		// Locked: the alarm is dropped.
		screen(false);
		send("lock_wifi", "User");
		// Firing while locked drops the check and arms no next one.
		alarm("UPDATE_CELLS", true);
		assertEquals(-1, alarm("UPDATE_CELLS", false));
		send("unlock_wifi", "User");
		// Unlocking while asleep arms the check again.
		assertTrue(alarm("UPDATE_CELLS", false) > 0);
		// Cell updates not known to arrive while asleep: the screen is woken and the device locked again.
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(app, MyDeviceAdminReceiver.class));
		// With an active admin and sleep updates not marked supported, the fired check wakes the
		// screen and locks the device again.
		alarm("UPDATE_CELLS", true);
		// The wake lock's tag is the alarm's full action.
		assertEquals(P + "UPDATE_CELLS", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
		assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
		// Wi-Fi on: the alarm is dropped.
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		wifi.setWifiEnabled(true);
		alarm("UPDATE_CELLS", true);
		assertEquals(-1, alarm("UPDATE_CELLS", false));
	}

	@Test
	public void userTurningWifiOffLocksIt() {
		PreferenceHelper.putIntPref(app, "foreground_option", 1);
		start(toggle);
		wifiState(true);
		wifiState(false);
		assertTrue(WifiMonitorService.isLocked());
		// Once locked, the foreground notification shows the lock icon.
		assertEquals(R.drawable.lock, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
		// Turning it on again unlocks.
		wifiState(true);
		assertFalse(WifiMonitorService.isLocked());
		// Not while asleep with sleep_lock.
		PreferenceHelper.putIntPref(app, "sleep_lock", 1);
		// With sleep_lock on and the device not interactive, the user's switch-off is not taken as
		// a lock.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		wifiState(false);
		assertFalse(WifiMonitorService.isLocked());
		assertEquals(Arrays.asList("SR", "ENU", "DSU", "LKU", "ULU", "ENU", "DSU"), history());
	}

	@Test
	public void serviceLockUnlocksByTimerOrByLeavingTheCell() {
		long id = learnt("Home");
		// auto_lock 3 lets a Service lock end by its timer; auto_lock 1, set later, ends it on
		// leaving the cell.
		PreferenceHelper.putIntPref(app, "auto_lock", 3);
		start(toggle);
		signal(15);
		// The nearby check recorded Home as the network a lock refers to.
		assertEquals(id, WifiMonitorService.lockApId);
		send("lock_wifi", "Service");
		assertEquals(id, WifiMonitorService.getLockApId());
		// Same cell, timer not run out: kept.
		signal(16);
		assertTrue(WifiMonitorService.isLocked());
		// The timer runs out.
		PreferenceHelper.putLongPref(app, "auto_unlock_timer_started", System.currentTimeMillis() - 31 * 60000);
		signal(17);
		assertFalse(WifiMonitorService.isLocked());
		assertTrue(history().contains("ULS"));
		// auto_lock 1: leaving the cell unlocks.
		PreferenceHelper.putIntPref(app, "auto_lock", 1);
		send("lock_wifi", "Service");
		assertTrue(WifiMonitorService.isLocked());
		// Cell 201 has no node for Home, so with auto_lock 1 the next signal there ends the lock.
		cell(100, 201);
		signal(18);
		assertFalse(WifiMonitorService.isLocked());
	}
}
