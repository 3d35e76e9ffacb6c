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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiMonitorServiceTest {

	static final String P = "com.belderex.smartwifitoggler.";
	Application app;
	WifiManager wifi;
	ServiceController<WifiMonitorService> controller;
	WifiMonitorService service;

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
		WifiMonitorService.wifiHopper = null;
		PreferenceHelper.putIntPref(app, "logging_option", 1);
	}

	@After
	public void tearDown() throws Exception {
		java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "SmartWiFiToggler");
		if (dir.listFiles() != null) for (java.io.File f : dir.listFiles()) System.out.println(new String(java.nio.file.Files.readAllBytes(f.toPath())));
		if (controller != null) controller.destroy();
	}

	private void cell(int lac, int cid) {
		GsmCellLocation location = new GsmCellLocation();
		location.setLacAndCid(lac, cid);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(location);
	}

	private void signal(int asu) {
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

		toggle.setEnabled(true);
		toggle.performClick();
		assertEquals(WifiMonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		controller.destroy();
		controller = null;
		assertFalse(WifiMonitorService.isServiceRunning(app));
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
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
		assertNotNull(WifiMonitorService.scanHandler);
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
		WifiTimer timer = new WifiTimer();
		timer.from.set(Calendar.HOUR_OF_DAY, 0);
		timer.from.set(Calendar.MINUTE, 0);
		timer.to.set(Calendar.HOUR_OF_DAY, 23);
		timer.to.set(Calendar.MINUTE, 59);
		timer.monday = timer.tuesday = timer.wednesday = timer.thursday = timer.friday = timer.saturday = timer.sunday = true;
		new WifiDatabase(app).insertTimer(timer);
		PreferenceHelper.putIntPref(app, "sleep_cell_info_update_supported", 1);
		start();
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		signal(15);
		assertNotNull(alarm("UPDATE_CELLS"));
		learnt("Home");
		fire("UPDATE_CELLS");
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void job6LockAndUnlock() {
		start();
		wifiState(true);
		send(action("lock_wifi", "User"));
		assertTrue(WifiMonitorService.isLocked());
		assertFalse(wifi.isWifiEnabled());
		assertEquals(1, PreferenceHelper.getIntPref(app, "locked_status"));
		send(action("unlock_wifi", "User"));
		assertFalse(WifiMonitorService.isLocked());
		assertEquals(Arrays.asList("SR", "ENU", "LKU", "DSU", "ULU"), history());
	}
}
