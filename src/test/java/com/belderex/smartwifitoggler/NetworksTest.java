/*
 * Drives the app's screens and WifiMonitorService through Robolectric. Each test seeds
 * WifiDatabase and the shadowed WifiManager, opens a screen from Main2's menu or the hopper
 * preferences, then checks list rows, dialogs, preferences, database rows and the signal-check
 * alarm. The helpers share the fields set in setUp. srv keeps the service controller so that
 * tearDown can destroy it and clear the service's static fields, which would otherwise carry over
 * into the next test. Hopper tests must take the intent the preferences screen starts with
 * hopperIntent, and hand it to the service, before any check runs.
 */
package com.belderex.smartwifitoggler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Known networks, statistics, Advanced and the Wi-Fi hopper, each from where the app starts it.
 * AsyncTasks run in place (or, for the traffic checks, from a queue the test empties).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworksTest {
	/**
	 * Action of the alarm intent behind each hopper signal check; signalCheck finds the pending
	 * alarm by matching this action.
	 */
	static final String SIGNALCHECK = "com.belderex.smartwifitoggler.signalcheck";
	Context ctx;
	WifiManager wifi;
	WifiDatabase db;
	ServiceController<WifiMonitorService> srv;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		db = new WifiDatabase(ctx);
		// AsyncTasks run at once on the calling thread, so their results are visible as soon as
		// the triggering call returns; the traffic test swaps this for a queue.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// These statics live on the class and survive between tests in one run, so a later test
		// would otherwise see a hopper or the cell values left by an earlier one.
		if (srv != null) srv.destroy();
		WifiMonitorService.wifiHopper = null;
		WifiMonitorService.serviceRunning = false;
		WifiMonitorService.lastOperator = null;
		WifiMonitorService.lastLac = WifiMonitorService.lastCid = WifiMonitorService.lastSignalLevel = 0;
	}

	/** Starts the service with intent (null: none), as startService does; tearDown destroys it. */
	private WifiMonitorService start(Intent intent) {
		// Flags 0 and start id 1; the hopper test later sends further commands through the same
		// controller with ids 2 and 3.
		srv = Robolectric.buildService(WifiMonitorService.class, intent).create().startCommand(0, 1);
		return srv.get();
	}

	private int save(String ssid) {
		WifiConfiguration c = new WifiConfiguration();
		// WifiConfiguration keeps SSIDs in quotes; the id addNetwork returns is what connect takes
		// as netId.
		c.SSID = "\"" + ssid + "\"";
		return wifi.addNetwork(c);
	}

	private <T extends Activity> T open(int menuId, Class<T> type) {
		// Idling after setup lets Main2's posted startup work finish before the menu click.
		Main2 main = Robolectric.buildActivity(Main2.class).setup().get();
		ShadowLooper.idleMainLooper();
		shadowOf(main).clickMenuItem(menuId);
		Intent next = shadowOf(main).getNextStartedActivity();
		// Fails unless the menu item started exactly the expected screen; that screen is then
		// built from the same intent, so its extras carry through.
		assertEquals(type.getName(), next.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, next).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	private String row(ListView list, int pos, int id) {
		// A null convertView makes the adapter inflate a fresh row, so the text reflects the
		// adapter's state at the time of the call.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a row, then the given item of the list dialog it opens. */
	private void pick(ListView list, int pos, int item) {
		// No view is passed; the position doubles as the row id.
		list.performItemClick(null, pos, pos);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	private void button(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void clickPref(ListView prefs, int pos) {
		// Passes the adapter's own row view, then idles so any dialog or service start caused by
		// the click is queued before the caller looks.
		prefs.performItemClick(prefs.getAdapter().getView(pos, null, prefs), pos, pos);
		ShadowLooper.idleMainLooper();
	}

	private Intent hopperIntent(Activity a) {
		Intent it;
		while ((it = shadowOf(a).getNextStartedService()) != null && it.getAction() == null) ;
		assertEquals("com.belderex.smartwifitoggler.wifihopper", it.getAction());
		return it;
	}

	private void connect(String ssid, String bssid, int rssi, int netId) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setRssi(rssi);
		shadowOf(info).setNetworkId(netId);
		// The WifiInfo, the connected NetworkInfo and the NETWORK_STATE_CHANGED broadcast together
		// make the receivers and later getConnectionInfo calls agree on the new network.
		shadowOf(wifi).setConnectionInfo(info);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
		ctx.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
		ShadowLooper.idleMainLooper();
	}

	private void scanFinds(int cafeLevel) {
		// Home is listed at -75 and Cafe at cafeLevel on the same channel; after connect at -75
		// the gap is cafeLevel + 75, for example -60 gives 15 dB.
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Home", "aa:aa", "", -75, 2412),
				ShadowScanResult.newInstance("Cafe", "cc:cc", "", cafeLevel, 2412)));
	}

	/** The pending signal check alarm, or null. */
	private ShadowAlarmManager.ScheduledAlarm signalCheck() {
		// Goes through every scheduled alarm and returns the first whose saved intent has the
		// signal-check action.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (SIGNALCHECK.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		return null;
	}

	private void fireSignalCheck() {
		// Fires the pending check, then idles so the service's handler runs the check and its
		// scan.
		shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).fireAlarm(signalCheck());
		ShadowLooper.idleMainLooper();
	}

	private boolean onCafe() {
		// Uses contains because the reported SSID may carry quotes.
		return wifi.getConnectionInfo().getSSID().contains("Cafe");
	}

	@Test
	public void knownNetworksListAndOptions() {
		// Home is saved in Android, learned and connected; Office is saved but never learned.
		connect("Home", "aa:aa", -60, save("Home"));
		save("Office");
		long home = db.insertAccessPoint("Home", "aa:aa", 1);
		db.insertNodeB(home, "26201", 10, 100, 5, 9);
		db.insertNodeB(home, "26201", 10, 101, 5, 9);
		// Gone is learned with a cell but not saved in Android.
		long gone = db.insertAccessPoint("Gone", "bb:bb", 1);
		db.insertNodeB(gone, "26201", 10, 102, 5, 9);

		ConnectionManager cm = open(R.id.networks, ConnectionManager.class);
		ListView list = cm.wifiList;
		// Rows come from Android's saved networks, so only Home and Office appear.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Home", row(list, 0, R.id.text1));
		assertEquals("2 " + ctx.getString(R.string.conn_manager_cells), row(list, 0, R.id.text2));
		assertEquals(ctx.getString(R.string.conn_manager_auto_conn_enabled), row(list, 0, R.id.text3));
		// Office has no learned data, so its cell line reads unknown.
		assertEquals(ctx.getString(R.string.conn_manager_unknown), row(list, 1, R.id.text2));
		// A learned network Android no longer saves is dropped with its cells.
		assertEquals(1, db.getAccessPoints().size());
		// The total counts only Home's two cells once Gone is gone.
		assertEquals("2 " + ctx.getString(R.string.conn_manager_cells), text(cm, R.id.total_cells));

		// In a learned network's dialog, item 1 toggles auto-connect.
		pick(cm.wifiList, 0, 1);
		assertFalse(db.getAccessPointByName("Home", "").auto);
		assertEquals(ctx.getString(R.string.conn_manager_auto_conn_disabled), row(cm.wifiList, 0, R.id.text3));

		// With the admin active, item 2 toggles the keyguard option directly instead of asking for
		// admin rights.
		shadowOf((DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(ctx, MyDeviceAdminReceiver.class));
		pick(cm.wifiList, 0, 2);
		assertEquals(1, db.getDisableKeyguard("Home"));
		assertEquals(0, PreferenceHelper.getIntPref(ctx, "show_keyguard_runmode_warning"));
		// The screen tells the service through a keyguardOptionChanged start; fed to the service
		// while on Home, it turns the keyguard off.
		Intent kg = shadowOf(cm).getNextStartedService();
		assertEquals("com.belderex.smartwifitoggler.keyguardOptionChanged", kg.getAction());
		assertTrue(start(kg).keyguardDisabled);

		// Item 3 adds the network to the sleep-managed list and shows the sleep warning.
		pick(cm.wifiList, 0, 3);
		assertTrue(PreferenceHelper.isSleepManageEntry(ctx, "Home"));
		// A row that showed the managed Home in red shows Office in the name's own colour.
		View managed = cm.wifiList.getAdapter().getView(0, null, cm.wifiList);
		assertEquals(((TextView) cm.wifiList.getAdapter().getView(1, null, cm.wifiList).findViewById(R.id.text1)).getCurrentTextColor(),
				((TextView) cm.wifiList.getAdapter().getView(1, managed, cm.wifiList).findViewById(R.id.text1)).getCurrentTextColor());
		assertEquals(ctx.getString(R.string.xml_pref_misc_sleep_wifi_manager_warning),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Forget asks twice: the first confirmation deletes the learned network and its cells, the
		// second removes Android's saved configuration, which leaves only Office.
		pick(cm.wifiList, 0, 0);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, db.getAccessPoints().size());
		assertEquals(0, db.getAllNodes().size());
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, wifi.getConfiguredNetworks().size());
		assertEquals(1, cm.wifiList.getAdapter().getCount());
		assertEquals("Office", row(cm.wifiList, 0, R.id.text1));
	}

	@Test
	public void knownNetworksUnlearnedEntryAdminRequestAndWifiBackOff() {
		save("Home");
		save("Office");
		db.insertAccessPoint("Home", "aa:aa", 1);
		// Wi-Fi is off before the screen opens and must still be off once it is set up.
		wifi.setWifiEnabled(false);
		ConnectionManager cm = open(R.id.networks, ConnectionManager.class);
		assertEquals(2, cm.wifiList.getAdapter().getCount());
		assertFalse(wifi.isWifiEnabled());

		// An entry never learned offers only forget and the sleep option.
		cm.wifiList.performItemClick(null, 1, 1);
		// The dialog of an unlearned entry has two items, so the sleep option sits at index 1 here
		// rather than 3.
		assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertTrue(PreferenceHelper.isSleepManageEntry(ctx, "Office"));

		// Without device admin the keyguard option only asks for it.
		pick(cm.wifiList, 0, 2);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(cm).getNextStartedActivity().getAction());
		assertEquals(0, db.getDisableKeyguard("Home"));
	}

	@Test
	public void statisticsPerNetworkInfoAndReset() {
		int home = (int) db.insertAccessPoint("Home", "aa:aa", 1);
		int office = (int) db.insertAccessPoint("Office", "cc:cc", 1);
		// Three hours on Home and one on Office give the 75 and 25 percent shares and a 4 hour
		// total.
		db.incrementConnTime(3 * 3600 * 1000, home);
		db.incrementConnTime(3600 * 1000, office);
		// Home's two samples average 3; Office has one sample of 6.
		db.updateAverageFailed(home, 2);
		db.updateAverageFailed(home, 4);
		db.updateAverageFailed(office, 6);
		db.incrementTotalFailed(home);
		db.incrementAutoLocks(office);

		Statistics st = open(R.id.stat, Statistics.class);
		ListView list = (ListView) st.findViewById(R.id.stat_list);
		String percent = ctx.getString(R.string.main_percent);
		assertEquals("Home", row(list, 0, R.id.tvAPName));
		assertEquals("75 " + percent, row(list, 0, R.id.tvPercent));
		assertEquals("25 " + percent, row(list, 1, R.id.tvPercent));
		// formatDuration takes seconds here: 4 * 3600.
		assertEquals(Main2.formatDuration(ctx, 4 * 3600, false), text(st, R.id.tvConnTotal));
		// Averages weighted by their sample counts: (3 * 2 + 6 * 1) / 3.
		assertEquals("4", text(st, R.id.tvAvgAtt));
		assertEquals("1", text(st, R.id.tvTotFail));
		assertEquals("1", text(st, R.id.tvTotLocks));

		// Tapping the average row explains the figure in a dialog.
		st.findViewById(R.id.llAvgAtt).performClick();
		assertEquals(ctx.getString(R.string.stat_afatc_exp), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		list.performItemClick(null, 1, 1);
		ShadowAlertDialog detail = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Office", detail.getTitle().toString());
		// The detail dialog shows Office's own average, not the weighted one.
		assertEquals("6", ((TextView) detail.getView().findViewById(R.id.tvAvgAtt)).getText().toString());

		shadowOf(st).clickMenuItem(R.id.stat_reset);
		// After the reset is confirmed, totals, averages and shares all read zero.
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Main2.formatDuration(ctx, 0, false), text(st, R.id.tvConnTotal));
		assertEquals("0", text(st, R.id.tvAvgAtt));
		assertEquals("0", text(st, R.id.tvTotLocks));
		assertEquals("0 " + percent, row(list, 0, R.id.tvPercent));
	}

	@Test
	public void advancedListsCellNetworksEveryTwoSeconds() {
		long home = db.insertAccessPoint("Home", "aa:aa", 1);
		// Stored bounds 12 and 18 show as [9:21], 3 wider on each side; the current level 15 lies
		// inside, so the row reads in range.
		db.insertNodeB(home, "26201", 10, 100, 12, 18);
		WifiMonitorService.lastOperator = "26201";
		WifiMonitorService.lastLac = 10;
		WifiMonitorService.lastCid = 100;
		WifiMonitorService.lastSignalLevel = 15;

		Advanced adv = open(R.id.advanced, Advanced.class);
		ListView list = (ListView) adv.findViewById(R.id.adv_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(ctx.getString(R.string.advanced_siginrange), row(list, 0, R.id.cell));
		// No altitude is stored and the barometer option is still off.
		assertEquals("[9:21]", row(list, 0, R.id.cellValue));
		assertEquals(ctx.getString(R.string.advanced_altdisabled), row(list, 0, R.id.altitude));

		long cafe = db.insertAccessPoint("Cafe", "cc:cc", 0);
		// Cafe's bounds widen to [22:31], which level 15 misses; its cell 999 is not the current
		// cell, so it adds no row.
		db.insertNodeB(cafe, "26201", 10, 100, 25, 28);
		db.insertNodeB(cafe, "26201", 10, 999, 12, 18);
		PreferenceHelper.putIntPref(ctx, "barometer", 1);
		// The list refreshes every 2 seconds, which picks up Cafe and the barometer option.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Cafe", row(list, 1, R.id.name));
		assertEquals(ctx.getString(R.string.advanced_sig_outofrange), row(list, 1, R.id.cell));
		assertEquals("[22:31]", row(list, 1, R.id.cellValue));
		assertEquals(ctx.getString(R.string.advanced_altnone), row(list, 1, R.id.altitude));
	}

	@Test
	public void hopperOnJoinsStrongerNetworkBlacklistsFailuresAndOffStops() {
		wifi.setWifiEnabled(true);
		int home = save("Home");
		save("Cafe");
		connect("Home", "aa:aa", -75, home);
		start(null);
		ShadowLooper.idleMainLooper();
		// Binding to the service returns the running instance's binder, so the preferences screen
		// talks to the same service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(ctx, WifiMonitorService.class), srv.get().onBind(null));

		PreferencesWiFiHopper p = Robolectric.buildActivity(PreferencesWiFiHopper.class).setup().get();
		// Two failed hops put a network on the blacklist.
		p.blacklistPref.setText("2");
		clickPref(p.getListView(), 0);
		srv.withIntent(hopperIntent(p)).startCommand(0, 2);
		assertTrue(WifiMonitorService.wifiHopper.running);
		// The first signal check comes 5 minutes after the hopper starts.
		assertEquals(5 * 60 * 1000, signalCheck().triggerAtTime - SystemClock.elapsedRealtime());

		// A scan that finds nothing waits for the next check.
		shadowOf(wifi).setScanResults(Arrays.<ScanResult>asList());
		fireSignalCheck();
		ctx.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		ShadowLooper.idleMainLooper();
		assertTrue(signalCheck() != null);

		// Cafe is 15 dB stronger (threshold 10); each hop ends back on Home.
		scanFinds(-60);
		// Each check hops to the stronger Cafe; the return to Home counts as a failed hop for
		// Cafe's blacklist entry.
		for (int attempt = 1; attempt <= 2; attempt++) {
			fireSignalCheck();
			assertTrue(onCafe());
			connect("Home", "aa:aa", -75, home);
			assertEquals(attempt, ((BlacklistEntry) WifiMonitorService.wifiHopper.blacklist.get(0)).attempts);
		}
		// With two attempts Cafe is blacklisted, so this check stays on Home and schedules the
		// next one.
		fireSignalCheck();
		assertFalse(onCafe());
		assertTrue(signalCheck() != null);

		// A second click turns the hopper off; the service drops it and cancels the check.
		clickPref(p.getListView(), 0);
		srv.withIntent(hopperIntent(p)).startCommand(0, 3);
		assertNull(WifiMonitorService.wifiHopper);
		assertNull(signalCheck());
	}

	@Test
	public void hopperThresholdAndTrafficRecheckSettings() throws Exception {
		wifi.setWifiEnabled(true);
		int home = save("Home");
		save("Cafe");
		connect("Home", "aa:aa", -75, home);
		PreferencesWiFiHopper p = Robolectric.buildActivity(PreferencesWiFiHopper.class).setup().get();
		ListView prefs = p.getListView();
		clickPref(prefs, 0);
		// The service is started with the on intent and not bound.
		start(hopperIntent(p));

		// A blacklist that is no number is set back to 3, and the screen opens again.
		p.blacklistPref.setText("99999999999");
		// The stored value is put back to 3.
		assertEquals("3", PreferenceHelper.getStringPref(ctx, "blacklist"));
		Robolectric.buildActivity(PreferencesWiFiHopper.class).setup();

		clickPref(prefs, 6);
		// Progress 3 is stored as a threshold of 20, so Cafe at 15 dB stronger is not joined.
		p.thresholdBar.setProgress(3);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(20, PreferenceHelper.getIntPref(ctx, "hop_threshold"));
		scanFinds(-60);
		fireSignalCheck();
		assertFalse(onCafe());

		// Wait 1 s without traffic; on traffic check again 1 more time, 1 s later.
		clickPref(prefs, 5);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		p.dialogInput.setText("1");
		button(AlertDialog.BUTTON_POSITIVE);
		((EditText) p.hopLayout.findViewById(R.id.wifihopper_x)).setText("1");
		((EditText) p.hopLayout.findViewById(R.id.wifihopper_y)).setText("1");
		button(AlertDialog.BUTTON_POSITIVE);
		// The dialogs stored a recheck count of 1.
		assertEquals(1, PreferenceHelper.getIntPref(ctx, "wifihopper_traffic_no_of_attempts"));

		ArrayDeque<Runnable> background = new ArrayDeque<Runnable>();
		// Background work now waits in a queue, so the test can change the byte counter between
		// runs.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		// Cafe at -50 is now 25 dB stronger, above the threshold of 20.
		scanFinds(-50);
		int bytes = 0;
		fireSignalCheck();
		// Traffic in each of the three checks: no hop, the next scan is scheduled instead.
		for (int check = 1; check <= 5; check++) {
			// Received bytes rise before runs 1, 3 and 5, to 5000, 10000 and 15000; each run
			// queues the next until the queue empties.
			if (check % 2 == 1)
				ShadowTrafficStats.setTotalRxBytes(bytes += 5000);
			background.poll().run();
			ShadowLooper.idleMainLooper();
		}
		assertTrue(background.isEmpty());
		assertFalse(onCafe());
		// Three traffic checks were made, and none of them hopped.
		assertEquals(3, WifiMonitorService.wifiHopper.trafficAttempts);
		// Quiet line: hops after the wait.
		fireSignalCheck();
		background.poll().run();
		ShadowLooper.idleMainLooper();
		assertTrue(onCafe());
	}

	@Test
	public void hopperAwakeOnly() {
		wifi.setWifiEnabled(true);
		int home = save("Home");
		connect("Home", "aa:aa", -75, home);
		PreferencesWiFiHopper p = Robolectric.buildActivity(PreferencesWiFiHopper.class).setup().get();
		ListView prefs = p.getListView();
		clickPref(prefs, 0);
		Intent on = hopperIntent(p);
		// Item 1 asks for confirmation; the positive button stores awake-only.
		clickPref(prefs, 1);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, PreferenceHelper.getIntPref(ctx, "awake_only_asa"));
		start(on);
		// As soon as awake: the first check comes after 1 s.
		assertEquals(1000, signalCheck().triggerAtTime - SystemClock.elapsedRealtime());

		// With the screen off, the next check stops the hopper without scheduling another.
		shadowOf((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
		fireSignalCheck();
		assertFalse(WifiMonitorService.wifiHopper.running);
		assertNull(signalCheck());
	}
}
