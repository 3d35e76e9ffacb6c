/*
 * Runs a long-lived Android service that switches WiFi on and off according to the mobile cell the
 * phone is in. It records which cells were seen while connected to each access point, and later
 * enables WiFi only when the current cell and signal match a known auto-connect AP. onStartCommand
 * dispatches on intent actions coming from alarms, notifications and other components, and it runs
 * the full startup path for a null or unmatched action. WiFi state changes go through
 * handleWifiState, which either saves the current cell, arms a disable alarm or starts a nearby-AP
 * check. Lock and unlock requests, on and connected time counters, and the foreground notification
 * live in static fields shared with the rest of the app.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WifiMonitorService extends Service {

  /**
   * Set to true only near the end of the startup path and back to false in onDestroy, and
   * isServiceRunning returns this flag, so lock, unlock and trigger requests that arrive before
   * startup finishes are ignored.
   */
  public static boolean serviceRunning = false;
  /**
   * Sentinel "RESET" values mean no state has been recorded yet; the enable and disable helpers
   * compare against these to avoid writing duplicate EN, DS or DC stats.
   */
  static String lastConnectionState = "RESET";
  static String lastWifiState = "RESET";
  static int lastCid;
  static int lastLac;
  static int lastSignalLevel;
  static boolean wifiOffOnStart;
  static boolean connectedOnStart;
  static boolean enabledOnStart;
  static boolean lockWifiOption;
  static int signalStrength;
  static int signalInfluence;
  static long screenOffTime;
  public static long screenOnTime;
  static String lastOperator;
  static Handler scanHandler = null;
  static boolean scanStopped;
  static boolean reconnectStopped;
  static boolean toggling;
  /**
   * Counts failed connection attempts for lockApId only; resetLockState and setLockApIdIfChanged
   * both zero it.
   */
  static int failedAttempts;
  /**
   * Id of the access point whose failures are being counted; 0 means no AP, and
   * showFailedAttemptNotification then treats the attempt as the user's and does not count it.
   */
  static int lockApId;
  /**
   * True when the current lock came from the service (LockedBy "Service"); it is persisted as
   * auto_locked_status so loadLockState can restore it after a restart.
   */
  private static boolean autoLocked;
  private static boolean notificationSuppressed;
  static boolean locked;
  private static boolean periodicStopped;
  private static Handler reconnectHandler = null;
  static Handler sleepCheckHandler = null;
  boolean sleepCheckStopped;
  static Notification serviceNotification;
  /**
   * Accumulated milliseconds plus the elapsedRealtime at which the current interval opened; a
   * "since" value of 0 means no interval is open, and connectionTimeLock guards all four.
   */
  static long wifiOnTime, wifiOnSince;
  static long wifiConnectedTime, connectedSince;
  public static long lastWifiCheckTime = 0;
  static float lastPressure = 0;
  long apConnSince = -1;
  long previousApId = -1;
  long lastDisconnectTime = -1;
  /**
   * Holds the toast flag of the last enable request; disableWifiInternal clears it.
   */
  static Boolean wifiEnableOverride = false;
  boolean sleepCellUpdatePossible;
  boolean unlockPending;
  static WifiHopper wifiHopper = null;
  static long sleepCellUpdateTime;
  static int listenRetries = 0;
  KeyguardManager.KeyguardLock keyguardLock;
  static long serviceStartTime = 0;
  TelephonyManager telephonyManager;
  long lastCheckTime;
  PowerManager.WakeLock nearbyWakeLock;
  WifiManager wifiManager;
  ConnectivityManager connectivityManager;
  KeyguardManager keyguardManager;
  WifiDatabase apDatabase;
  BroadcastReceiver wifiReceiver;
  BroadcastReceiver userPresentReceiver;
  /**
   * Non-null exactly while a disable alarm is armed, so hasDisableAlarm reads it under alarmLock
   * instead of asking AlarmManager.
   */
  PendingIntent disableAlarmIntent;
  PowerManager powerManager;
  NotificationManager notificationManager;
  PhoneStateListener signalListener;
  CheckNearWifiTask nearbyCheckTask;
  boolean wifiRecovering;
  boolean keyguardDisabled;
  boolean keyguardDeferred = false;
  boolean keyguardReset = false;
  boolean startupInProgress = false;
  boolean p2pConnected = false;
  int lastNetworkId = -1;
  SleepPolicy sleepPolicy = null;
  public BarometerSensor barometerMonitor = null;
  long lastScreenOffSignalTime;
  LicenseChecker modemWatcher = null;
  NetworkModeToggler networkModeToggler = null;
  KeepAliveAlarm keepAliveAlarm = null;
  /**
   * Cache for hasAdsInHosts: -1 unknown, 0 not found, 1 found.
   */
  private static int adsDetected = -1;
  private TriggerScheduler triggerHandler;
  /**
   * Non-null while a periodic UPDATE_CELLS alarm is believed armed; setPeriodicAlarm arms nothing
   * while it is set.
   */
  private PendingIntent periodicAlarmIntent;
  List<AccessPoint> knownAps;

  public static String getContextString(Context context, int strId) {
    return context.getResources().getString(strId);
  }

  public boolean isScreenOff() {
    // The PowerManager is fetched lazily, so this works even if it is called before onCreate
    // assigns the field.
    if (powerManager == null) powerManager = (PowerManager) getSystemService(POWER_SERVICE);
    return !powerManager.isScreenOn();
  }

  /**
   * Clears everything tied to the failed-attempt counter; the persisted locked flag is left alone,
   * so WiFi can still be locked after this runs.
   */
  static void resetLockState() {
    notificationSuppressed = false;
    autoLocked = false;
    lockApId = 0;
    failedAttempts = 0;
  }

  public static int getLockApId() {
    // Callers see an AP id only for service-made locks; a user or trigger lock reports 0.
    if (autoLocked) return lockApId;
    else return 0;
  }

  private static void suppressNotification() {
    notificationSuppressed = true;
  }

  static void setLockApIdIfChanged(int apId) {
    // Switching to a different AP restarts the count: with 2 failures on AP 5, a call with 7
    // zeroes the counter and suppression and stores 7, while a repeat call with 5 changes nothing.
    if (lockApId != apId) {
      resetLockState();
      lockApId = apId;
    }
  }

  /**
   * Counts one failed attempt for lockApId and, once the count reaches the wifi_trails_max
   * preference, posts warning notification 98. A max of 0 disables counting entirely, and lockApId
   * 0 skips it. With a max of 3 the first two failures only bump the counter and the database
   * total, and the third posts the warning. If auto_lock is non-zero the service is also asked to
   * lock with LockedBy "Service". An unlocked warning lets the user lock with a tap, while
   * dismissing it sends stop_warning_update, which suppresses further warnings until the lock
   * state is reset.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  static void showFailedAttemptNotification(Context context) {
    NotificationManager notificationManager;
    Notification serviceNotification;
    PendingIntent pendingIntent;
    PendingIntent deleteIntent;

    int maxTrials = PreferenceHelper.getIntPref(context, "wifi_trails_max");

    if (maxTrials == 0) return;

    if (lockApId == 0) {
      Main2.log("Not incrementing trials. Attempt was by user.");
      return;
    }
    boolean wifiLocked;
    WifiDatabase db = new WifiDatabase(context);

    // The in-memory counter and the stored total both grow on every counted failure, even when the
    // notification is suppressed, so stats keep accumulating.
    failedAttempts++;
    Main2.log("Incrementing trials: " + failedAttempts);
    db.incrementTotalFailed(lockApId);
    if (notificationSuppressed) return;
    if (failedAttempts < maxTrials) return;

    wifiLocked = false;
    if (PreferenceHelper.getIntPref(context, "auto_lock") != 0) {
      Intent i = new Intent("com.belderex.smartwifitoggler.lock_wifi", null, context, WifiMonitorService.class);
      i.putExtra("LockedBy", "Service");
      context.startService(i);
      wifiLocked = true;
      db.incrementAutoLocks(lockApId);
    }
    // A lock that already exists, for example from an earlier user request, also makes the warning
    // say locked and open the main screen.
    if (isLocked()) wifiLocked = true;

    Intent i = new Intent("com.belderex.smartwifitoggler.lock_wifi", null, context, WifiMonitorService.class);
    i.putExtra("LockedBy", "User");

    Intent i2 = new Intent("com.belderex.smartwifitoggler.stop_warning_update", null, context, WifiMonitorService.class);
    pendingIntent = null;
    deleteIntent = null;

    // Both service PendingIntents use request code 0, but their actions differ, so the system
    // keeps them as separate intents.
    if (wifiLocked) pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, Main2.class), 0);
    else {
      pendingIntent = PendingIntent.getService(context, 0, i, 0);
      deleteIntent = PendingIntent.getService(context, 0, i2, 0);
    }

    String contentText, ssid;
    ssid = new WifiDatabase(context).getSsidById(lockApId);

    contentText = ssid + (wifiLocked
        ? " - " + getContextString(context, R.string.srv_notif_wifi_locked)
        : " - " + getContextString(context, R.string.srv_notif_click_to_lock)
    );

    String title = Integer.toString(failedAttempts) + " " + getContextString(context, R.string.srv_notif_failed_attempts);
    String ticker = getContextString(context, R.string.srv_notif_ticker_warning);
    int icon_id = 0;
    int icon_small_id = 0;

    // Before Honeycomb the older warning icons are used, and from Honeycomb on the newer ones.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      icon_id = R.drawable.icon_warning;
      icon_small_id = R.drawable.icon_warning_s;
    } else {
      icon_id = R.drawable.icon_notif_s_new;
      icon_small_id = R.drawable.icon_warning_s_new;
    }

    // Before Jelly Bean the deprecated Notification constructor and setLatestEventInfo are used;
    // newer releases go through Notification.Builder. Both paths add lights and auto-cancel.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      serviceNotification = new Notification(icon_id, ticker, System.currentTimeMillis());
      serviceNotification.setLatestEventInfo(context, title, contentText, pendingIntent);
      if (deleteIntent != null) serviceNotification.deleteIntent = deleteIntent;
      serviceNotification.defaults |= Notification.DEFAULT_LIGHTS;
      serviceNotification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
      serviceNotification.icon = icon_small_id;
    } else {
      Notification.Builder builder = new Notification.Builder(context);
      builder.setContentIntent(pendingIntent);
      if (deleteIntent != null) builder.setDeleteIntent(deleteIntent);
      builder.setContentTitle(title);
      builder.setContentText(contentText);
      builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon_id));
      builder.setSmallIcon(icon_small_id);
      builder.setWhen(System.currentTimeMillis());
      builder.setTicker(ticker);
      serviceNotification = builder.build();
      serviceNotification.defaults |= Notification.DEFAULT_LIGHTS;
      serviceNotification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
    }

    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Id 98 is the warning slot that cancelWarningNotification clears; the ongoing service
    // notification uses 99.
    notificationManager.notify(98, serviceNotification);
  }

  public static void cancelWarningNotification(Context context) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(98);
  }

  private void loadStoredTimes() {
    // Open intervals are discarded rather than credited, so time from before a restart is counted
    // only if it was already saved to the preferences.
    connectedSince = 0;
    wifiOnSince = 0;
    wifiConnectedTime = PreferenceHelper.getLongPref(this, "wifi_connected_time");
    wifiOnTime = PreferenceHelper.getLongPref(this, "wifi_on_time");

    Main2.log("Total WiFi on time: " + wifiOnTime);
    Main2.log("Total WiFi connected time: " + wifiConnectedTime);
  }

  /**
   * Zeroes both totals in memory and in preferences. If the service is running, new intervals
   * start now for whatever WiFi is currently doing: an enabled radio opens the on interval and a
   * non-null BSSID opens the connected interval.
   */
  public static void initWifiTimes(Context context) {
    wifiConnectedTime = 0;
    wifiOnTime = 0;
    connectedSince = 0;
    wifiOnSince = 0;
    WifiManager wifiManager = null;

    if (isServiceRunning(context)) {

      wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      if (wifiManager == null) wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

      if (wifiManager.isWifiEnabled()) wifiOnSince = SystemClock.elapsedRealtime();
      if (wifiManager.getConnectionInfo().getBSSID() != null) connectedSince = SystemClock.elapsedRealtime();
    }

    PreferenceHelper.putLongPref(context, "wifi_on_time", 0);
    PreferenceHelper.putLongPref(context, "wifi_connected_time", 0);
  }

  /**
   * One monitor per piece of shared state. Each pair of start and stop methods locks the same
   * object, so a start racing a stop cannot leave a handler or PendingIntent half-cleared.
   */
  private static Object alarmLock = new Object();
  static Object syncLock = new Object();
  private static Object lockedStateLock = new Object();
  private static Object periodicCheckLock = new Object();
  private static Object cellLock = new Object();
  private static Object nearbyCheckLock = new Object();
  private static Object connectionTimeLock = new Object();
  private static Object sleepCheckLock = new Object();
  private static Object scanLock = new Object();
  private static int pendingSignal = -1;
  private static Object stateLock = new Object();

  final void accumulateConnectedTime() {
    // Closes the open interval into the total. For example, connectedSince 10,000 with the clock
    // at 25,000 adds 15,000 ms and resets the marker to 0, so a second call adds nothing.
    synchronized (connectionTimeLock) {
      if (connectedSince != 0) {
        wifiConnectedTime += (SystemClock.elapsedRealtime() - connectedSince);
        connectedSince = 0;
      }
    }
  }

  final void accumulateWifiOnTime() {
    synchronized (connectionTimeLock) {
      if (wifiOnSince != 0) {
        wifiOnTime += SystemClock.elapsedRealtime() - wifiOnSince;
        wifiOnSince = 0;
      }
    }
  }

  /**
   * Any open interval is credited before a new one begins, so repeated connect events never lose
   * or double-count time; the nested synchronized on the same monitor is reentrant.
   */
  final void markConnected() {
    synchronized (connectionTimeLock) {
      accumulateConnectedTime();
      connectedSince = SystemClock.elapsedRealtime();
    }
  }

  final void markWifiOn() {
    synchronized (connectionTimeLock) {
      accumulateWifiOnTime();
      wifiOnSince = SystemClock.elapsedRealtime();
    }
  }

  final void setPendingSignal(int sig) {
    synchronized (cellLock) {
      pendingSignal = sig;
    }
  }

  /**
   * Resets sleep-time cell update tracking, using -1 as the none value for both the time and the
   * pending signal.
   */
  final void clearSleepCellUpdate() {
    sleepCellUpdatePossible = false;
    sleepCellUpdateTime = -1;
    setPendingSignal(-1);
  }

  final int getPendingSignal() {
    synchronized (cellLock) {
      return pendingSignal;
    }
  }

  /**
   * At most one disable alarm exists at a time; a second call returns without changing it. Nothing
   * is armed while WiFi is off, nor for a delay of 0. delay is in seconds: 30 gives an alarm
   * 30,000 ms ahead on the elapsed clock, waking the device.
   */
  private void setDisableAlarm(int delay) {
    synchronized (alarmLock) {
      // A delay of 0 comes from a trial_timeout of 0, which the callers use to mean no disable
      // timer at all.
      if (disableAlarmIntent != null || delay == 0) return;

      if (!wifiManager.isWifiEnabled()) {
        Main2.log("Inside setAlarm: WiFi is not enabled. Not setting anything");
      } else {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The DISABLE_WIFI action is handled in onStartCommand, which decides there whether to
        // disconnect, re-arm or do nothing.
        disableAlarmIntent = PendingIntent.getService(this, 0, new Intent("com.belderex.smartwifitoggler.DISABLE_WIFI", null, this, WifiMonitorService.class), 0);

        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (delay * 1000), disableAlarmIntent);
      }
    }
  }

  final boolean hasDisableAlarm() {
    synchronized (alarmLock) {
      return (disableAlarmIntent != null);
    }
  }

  final void cancelDisableAlarm() {
    synchronized (alarmLock) {

      // Both the alarm and the PendingIntent itself are cancelled, then the field is cleared so
      // setDisableAlarm can arm again.
      if (disableAlarmIntent != null) {
        AlarmManager am;
        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(disableAlarmIntent);
        disableAlarmIntent.cancel();
        disableAlarmIntent = null;
      }
    }
  }

  /**
   * The cancel must come first: after an alarm has fired, disableAlarmIntent is still set, and
   * setDisableAlarm would otherwise return without arming a new one.
   */
  final void rescheduleDisableAlarm(int delay) {
    cancelDisableAlarm();
    setDisableAlarm(delay);
  }

  public static void lockWifi(Context context) {
    // The flag is persisted as locked_status (1 or 0) so loadLockState can restore it when the
    // service starts again.
    synchronized (lockedStateLock) {
      locked = true;
      PreferenceHelper.putIntPref(context, "locked_status", 1);
    }
  }

  public static void unlockWifi(Context context) {
    // Clearing the auto-unlock start time means autoUnlockIfNeeded cannot fire for a lock that no
    // longer exists.
    PreferenceHelper.putLongPref(context, "auto_unlock_timer_started", 0);

    synchronized (lockedStateLock) {
      locked = false;
      PreferenceHelper.putIntPref(context, "locked_status", 0);
    }
  }

  public static boolean isLocked() {
    return locked;
  }

  private static void loadLockState(Context context) {
    synchronized (lockedStateLock) {
      // autoLocked is read only while locked; when unlocked it keeps its previous value, which
      // resetLockState normally clears.
      locked = PreferenceHelper.getIntPref(context, "locked_status") == 1;
      if (locked) {
        autoLocked = PreferenceHelper.getIntPref(context, "auto_locked_status") == 1;
      }
      Main2.writeLog(context, locked ? "WiFi is locked" : "WiFi is unlocked");
    }
  }

  public static boolean isServiceRunning(Context context) {
    return serviceRunning;
  }

  // Caches whether the hosts file blocks ad hosts (-1 unknown, 0 no, 1 yes)
  public static boolean hasAdsInHosts() {

    // A cached answer is returned at once. A read failure leaves the cache at -1, so the next call
    // tries again rather than caching false.
    if (adsDetected != -1) {
      return (adsDetected == 1) ? true : false;
    }

    boolean found = false;

    BufferedReader br = null;
    try {
      br = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts")));

      String line = null;

      while ((line = br.readLine()) != null) {
        // This is a plain substring test on each line, so a commented-out entry also counts as a
        // match.
        if (line.contains("admob")) {
          found = true;
          break;
        }
      }

      br.close();

      adsDetected = (found) ? 1 : 0;

    } catch (Exception e) {
      found = false;
      adsDetected = -1;

      if (br != null) {
        try {
          br.close();
        } catch (IOException ee) {
        }

      }
    }
    return found;
  }

  public void startSleepCheck() {
    Main2.log("Starting periodic wifi-disc-during-sleep check");

    // With WiFi off there is nothing to watch during sleep, so any running check is also stopped.
    if (!wifiManager.isWifiEnabled()) {
      Main2.log("Wifi is not enabled");
      stopSleepCheck();
      return;
    }

    synchronized (sleepCheckLock) {
      if (sleepCheckHandler != null) {
        Main2.log("Already started");
        return;
      }

      sleepCheckStopped = false;
      sleepCheckHandler = new WifiStateHandler(this);
      // Message 0 is the only message this handler is sent here; stopSleepCheck removes that same
      // message.
      sleepCheckHandler.sendEmptyMessageDelayed(0, 1000);
    }
  }

  public void stopSleepCheck() {
    Main2.log("Stopping disc during sleep check");
    synchronized (sleepCheckLock) {
      if (sleepCheckHandler != null && sleepCheckHandler.hasMessages(0))
        sleepCheckHandler.removeMessages(0);
      sleepCheckHandler = null;
      sleepCheckStopped = true;
      Main2.log("Stopped");
    }
  }

  public void startForcedScan() {

    // ENABLING counts as on, so a scan can be queued while the radio is still coming up.
    if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED
        && wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
      Main2.writeLog(this, "WiFi is disabled. Forced scan aborted.");
      return;
    }

    Main2.writeLog(this, "WiFi scan starting...");

    synchronized (scanLock) {
      if (scanHandler == null) {
        Main2.log("started");
        scanStopped = false;
        scanHandler = new WifiScanHandler(this);
        // The first scan message (what 1) is posted 15 seconds after the start.
        scanHandler.sendEmptyMessageDelayed(1, 15000);
      } else {
        Main2.log("already running");
      }
    }
  }

  public void stopForcedScan() {
    if (!scanStopped) Main2.writeLog(this, "Stopping WiFi scan");
    synchronized (scanLock) {
      if (scanHandler != null) {
        Main2.log("Stopped");
        scanStopped = true;
        if (scanHandler.hasMessages(1)) scanHandler.removeMessages(1);
        scanHandler = null;
      } else {
        Main2.log("Already stopped");
      }
    }
  }

  public void startPeriodicChecks() {
    Main2.log("Starting Period checks");

    // Periodic cell checks only make sense while WiFi is off and unlocked; otherwise any pending
    // alarm is removed.
    if (wifiManager.isWifiEnabled() || isLocked()) {
      Main2.log(isLocked() ? "WiFi is locked" : "WiFi is already enabled ");
      cancelPeriodicAlarm();
      return;
    }

    cancelPeriodicAlarm();
    synchronized (periodicCheckLock) {
      periodicStopped = false;
      setPeriodicAlarm();
    }
  }

  /**
   * Called after the periodic alarm has fired. Dropping the stale PendingIntent reference lets
   * setPeriodicAlarm arm the next one, unless cancelPeriodicAlarm has set periodicStopped in the
   * meantime.
   */
  public void resumePeriodicAlarm() {
    synchronized (periodicCheckLock) {
      if (!periodicStopped) {
        periodicAlarmIntent = null;
        setPeriodicAlarm();
      }
    }
  }

  private boolean isWifiIdleAndUnlocked() {
    // True only when WiFi is off, the screen is off and there is no lock, which is the state in
    // which the UPDATE_CELLS handler does its work.
    return !isLocked() && isScreenOff() && !wifiManager.isWifiEnabled();
  }

  public void setPeriodicAlarm() {
    Calendar cal = null;

    // A null time from the database means no timer is scheduled, and nothing is armed.
    cal = apDatabase.getNextTimerTime();

    if (cal != null) {
      PowerManager.WakeLock pwakeLock = null;
      pwakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PeriodicCheck");
      pwakeLock.acquire();
      try {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // The wall-clock gap is added to elapsedRealtime so the alarm survives clock changes. For
        // example, a next time of 14:30 seen at 14:00 gives 1,800,000 ms ahead.
        long callIn = cal.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();

        Main2.writeLog(this, "Next recurring alarm is at " + sdf.format(cal.getTime()) + ". That's in " + callIn + "msecs");

        if (periodicAlarmIntent == null) {

          AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

          // Request code 1 together with the UPDATE_CELLS action keeps this PendingIntent apart
          // from the disable alarm, which uses code 0 and a different action.
          periodicAlarmIntent = PendingIntent.getService(this,
              1,
              new Intent("com.belderex.smartwifitoggler.UPDATE_CELLS", null, this, WifiMonitorService.class),
              0);
          am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, callIn + SystemClock.elapsedRealtime(), periodicAlarmIntent);
          Main2.log("Alarm set");
        } else {
          Main2.log("Alarm already set");
        }

      } catch (Exception e) {
        Main2.writeLog(this, "setPeriodicAlarm Exception: " + e.getMessage());
      }

      // The partial wake lock covers the database read and alarm setup, and it is released even if
      // arming throws.
      pwakeLock.release();
    }

  }

  public void cancelPeriodicAlarm() {
    Main2.log("Stopping periodic check");

    // Setting periodicStopped first stops resumePeriodicAlarm from re-arming after this cancel.
    periodicStopped = true;
    synchronized (periodicCheckLock) {
      if (periodicAlarmIntent != null) {
        Main2.log("Periodic check stopped");
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(periodicAlarmIntent);
        periodicAlarmIntent.cancel();
        periodicAlarmIntent = null;
      }
    }
  }


  public void startReconnectCheck() {
    // A non-null handler means a check is already scheduled; stopReconnectCheck clears it so this
    // can run again.
    if (reconnectHandler != null) return;

    int delay = 10;

    reconnectStopped = false;
    reconnectHandler = new TrafficUpdateHandler(this);
    // With the screen off the first check (what 2) comes after 5 seconds; with the screen on it
    // comes after 10 seconds.
    delay = (isScreenOff() ? 5 : 10);

    reconnectHandler.sendEmptyMessageDelayed(2, (delay * 1000));
  }

  public void stopReconnectCheck() {
    reconnectStopped = true;
    if (reconnectHandler != null && reconnectHandler.hasMessages(2))
      reconnectHandler.removeMessages(2);
    reconnectHandler = null;
  }

  public NetworkType getCellNetworkType() {
    return detectNetworkType(telephonyManager);
  }

  public static NetworkType detectNetworkType(TelephonyManager tm) {
    // The type is inferred from which cast of getCellLocation succeeds: a ClassCastException moves
    // on to CDMA, and a second one gives UNKNOWN. A null location casts without error and
    // therefore reports GSM.
    try {
      GsmCellLocation cell = (GsmCellLocation) tm.getCellLocation();
      return NetworkType.GSM;
    } catch (Exception e) {
      try {
        CdmaCellLocation cell2 = (CdmaCellLocation) tm.getCellLocation();
        return NetworkType.CDMA;
      } catch (Exception e2) {
        return NetworkType.UNKNOWN;
      }

    }

  }

  /**
   * Only fetches system services, restores persisted lock state and time totals, and builds the
   * helper objects. The receivers and phone listener created here are registered later by the
   * startup path in onStartCommand, not here.
   */
  @Override
  public void onCreate() {
    Main2.migratePreferences(this);
    telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    powerManager = (PowerManager) getSystemService(POWER_SERVICE);
    keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    keyguardLock = keyguardManager.newKeyguardLock("SWT");

    // Toggling and sleep-cell state are cleared so that a fresh instance starts from a clean state
    // even though these fields are static.
    setToggling(false);
    clearSleepCellUpdate();
    signalStrength = -1;
    signalInfluence = 0;

    // periodicStopped starts out true, so resumePeriodicAlarm does nothing until
    // startPeriodicChecks has run.
    periodicStopped = true;

    loadLockState(this);
    loadStoredTimes();

    apDatabase = new WifiDatabase(this);

    triggerHandler = new TriggerScheduler(this, this, apDatabase);

    Main2.log("Phone type: " + telephonyManager.getPhoneType());
    Main2.log("Network type: " + telephonyManager.getNetworkType());

    signalListener = new CellStateListener(this);
    wifiReceiver = new WifiStateReceiver(this);
    modemWatcher = new LicenseChecker(this);
    userPresentReceiver = new UserPresentReceiver(this);
  }

  @Override
  public IBinder onBind(Intent intent) {

    return new WifiMonitorBinder(this);
  }

  /**
   * Dispatches on the intent action. Each recognised action except startup does its work under a
   * partial wake lock and returns START_STICKY. A null intent (a sticky restart), an unrecognised
   * action, or a startup that is allowed to proceed all fall through to the full initialisation
   * below. Apart from startup and wifisleeppolicy, actions are matched with contains, so a longer
   * action such as one ending in trigger.refresh still reaches its branch.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  @Override
  public int onStartCommand(Intent intent, int flags, int startID) {
    if (intent != null && intent.getAction() != null)
      Main2.writeLog(this, "onStart intent with action: " + intent.getAction());

    // Startup is the only branch that does not return on success: after the toast, control
    // continues into the reset and registration steps.
    if (intent != null && intent.getAction() != null && intent.getAction().equals("com.belderex.smartwifitoggler.startup")) {
      boolean forced = false;
      try {
        if (intent.hasExtra("force")) forced = intent.getBooleanExtra("force", false);
      } catch (Exception e) {
      }

      PowerManager.WakeLock startupWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Startup");

      startupWakeLock.acquire();
      try {
        Main2.writeLog(this, "Startup " + (forced ? "(forced)" : "") + " received...");
        // Without the force extra, a boot_option of 0 stops the service before anything is
        // registered.
        if (!forced && PreferenceHelper.getIntPref(this, "boot_option") == 0) {

          Main2.writeLog(this, "Automatic startup is diabled");
          Main2.writeLog(this, "Quitting...");
          stopSelf();
          startupWakeLock.release();
          return START_STICKY;
        }

        Toast.makeText(this, "Smart Wifi Toggler " + getString(R.string.srv_toast_started), Toast.LENGTH_SHORT).show();
      } catch (Exception e) {
        Main2.writeLog(this, "Failed to fetch startup option");
        stopSelf();
        startupWakeLock.release();
        return START_STICKY;
      }
      startupWakeLock.release();

    } else if (intent != null && intent.getAction() != null && intent.getAction().contains("com.belderex.smartwifitoggler.lock_wifi")) {

      PowerManager.WakeLock wakeLock = null;
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LockWiFi");
      wakeLock.acquire();
      Main2.log("Lock request received");

      // A repeat lock request or a request before startup has finished is dropped.
      if (isLocked() || !isServiceRunning(this)) {
        wakeLock.release();
        return START_STICKY;
      }

      String lockedBy;
      suppressNotification();
      lockWifi(this);
      // The LockedBy extra maps to a one-letter source: "Service" gives S, "Trigger" gives T, and
      // anything else, including a missing extra, gives U.
      if (intent.hasExtra("LockedBy") && intent.getStringExtra("LockedBy").equals("Service")) lockedBy = "S";
      else if (intent.hasExtra("LockedBy") && intent.getStringExtra("LockedBy").equals("Trigger")) lockedBy = "T";
      else lockedBy = "U";
      apDatabase.insertStat("LK", lockedBy);

      // Only a user lock passes toast true, which makes disableWifiInternal run resetLockState.
      // autoLocked is assigned after this call so that reset cannot clear it.
      requestDisableWifi(this, (lockedBy.equals("U")) ? true : false);

      autoLocked = lockedBy.equals("S");
      if (autoLocked) {
        PreferenceHelper.putIntPref(this, "auto_locked_status", 1);
      } else PreferenceHelper.putIntPref(this, "auto_locked_status", 0);

      // An auto_lock setting of 3 or more starts the auto-unlock timer that autoUnlockIfNeeded
      // compares against auto_unlock_timer minutes.
      if (autoLocked && PreferenceHelper.getIntPref(this, "auto_lock") >= 3) {
        PreferenceHelper.putLongPref(this, "auto_unlock_timer_started", System.currentTimeMillis());
      }

      refreshNotification();
      Main2.log("Wifi disabled and locked");

      wakeLock.release();
      return START_STICKY;

    } else if (intent != null && intent.getAction() != null && intent.getAction().contains("com.belderex.smartwifitoggler.stop_warning_update")) {


      PowerManager.WakeLock wakeLock = null;
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StopWarningUpdate");
      wakeLock.acquire();
      // Dismissing the warning only stops further warnings; the failure counter keeps counting.
      suppressNotification();
      wakeLock.release();
      return START_STICKY;

    } else if (intent != null && intent.getAction() != null && intent.getAction().contains("com.belderex.smartwifitoggler.unlock_wifi")) {


      PowerManager.WakeLock wakeLock = null;
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnlockWiFi");
      wakeLock.acquire();
      String unlockedBy;

      // The timer is cleared before the guard, so even a request that is ignored stops a pending
      // auto-unlock.
      PreferenceHelper.putLongPref(this, "auto_unlock_timer_started", 0);

      Main2.log("Unlock request received");

      if (!isLocked() || !isServiceRunning(this)) {
        wakeLock.release();
        return START_STICKY;
      }

      unlockWifi(this);
      if (intent.hasExtra("LockedBy") && intent.getStringExtra("LockedBy").equals("Service")) unlockedBy = "S";
      else if (intent.hasExtra("LockedBy") && intent.getStringExtra("LockedBy").equals("Trigger")) unlockedBy = "T";
      else unlockedBy = "U";
      apDatabase.insertStat("UL", unlockedBy);

      resetLockState();
      cancelWarningNotification(this);
      refreshNotification();
      Main2.log("Wifi unlocked");

      // After unlocking, periodic cell checks restart and the current WiFi state is re-evaluated
      // straight away, so a known AP nearby can turn WiFi back on.
      startPeriodicChecks();

      handleWifiState();


      wakeLock.release();
      return START_STICKY;
    } else if (intent != null && intent.getAction() != null && intent.getAction().contains("com.belderex.smartwifitoggler.disable_data")) {
      // disable mobile data

      PowerManager.WakeLock wakeLock = null;
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DisableData");
      wakeLock.acquire();

      try {

        // From Lollipop on, mobile data is switched through a root shell running svc data; on
        // older releases the hidden setMobileDataEnabled is called by reflection. The DF stat is
        // written only when neither path throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          Process su = Runtime.getRuntime().exec("su");
          DataOutputStream outputStream = new DataOutputStream(su.getOutputStream());
          outputStream.writeBytes("svc data disable\n");
          outputStream.flush();
          outputStream.writeBytes("exit\n");
          outputStream.flush();
          su.waitFor();
        } else {
          ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
          ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class).invoke(cm, false);
        }
        apDatabase.insertStat("DF", "T");
      } catch (Exception e) {
        Main2.log(e.getMessage());
      }

      wakeLock.release();
      return START_STICKY;

    } else if (intent != null && intent.getAction() != null && intent.getAction().contains("com.belderex.smartwifitoggler.enable_data")) {
      // enable mobile data

      PowerManager.WakeLock wakeLock = null;
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EnableData");
      wakeLock.acquire();

      try {
        // This mirrors the disable branch, with svc data enable or setMobileDataEnabled(true), and
        // the DO stat is written on success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          Process su = Runtime.getRuntime().exec("su");
          DataOutputStream outputStream = new DataOutputStream(su.getOutputStream());
          outputStream.writeBytes("svc data enable\n");
          outputStream.flush();
          outputStream.writeBytes("exit\n");
          outputStream.flush();
          su.waitFor();
        } else {
          ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
          ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class).invoke(cm, true);
        }

        apDatabase.insertStat("DO", "T");
      } catch (Exception e) {
        Main2.log(e.getMessage());
      }

      wakeLock.release();
      return START_STICKY;

    } else if (intent != null && intent.getAction() != null && intent.getAction().contains("com.belderex.smartwifitoggler.start_barom")) {
      // The barometer monitor is created once and reused across repeated start_barom requests.
      if (barometerMonitor == null) barometerMonitor = new BarometerSensor(this, this);
      barometerMonitor.startPolling();
      return (START_STICKY);
    } else if (intent != null && intent.getAction() != null && intent.getAction().contains("com.belderex.smartwifitoggler.DISABLE_WIFI")) {

      PowerManager.WakeLock dwlock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DisableWiFi");
      dwlock.acquire();

      Main2.writeLog(this, "Disconnection alarm triggered.");

      AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

      NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

      if (networkInfo != null) {
        Main2.log("SSID is: " + wifiManager.getConnectionInfo().getSSID());
        Main2.log("BSSID is: " + wifiManager.getConnectionInfo().getBSSID());

        // Fired by the disable alarm: a full connection with a BSSID leaves WiFi alone, a
        // connection still in progress (or a P2P link) re-arms the timer, and anything else turns
        // WiFi off and restarts periodic cell checks.
        if (networkInfo.isConnected() && wifiManager.getConnectionInfo().getBSSID() != null) {
          Main2.writeLog(this, "Trigger - WIFI is connected.");
          Main2.writeLog(this, "Trigger - Doing nothing");

        } else if (p2pConnected
            ||
            (
                networkInfo.isConnectedOrConnecting()
                    && wifiManager.getConnectionInfo().getBSSID() != null
            )) {
          Main2.writeLog(this, "Trigger - WIFI is connecting");
          Main2.writeLog(this, "Restarting alarm.");

          int delay = PreferenceHelper.getIntPref(this, "trial_timeout");

          // A delay of 0 cancels the alarm and arms none.
          if (delay == 0) Main2.writeLog(this, "Delay is 0. Aborting alarm reset.");

          // rescheduleDisableAlarm is needed here because the fired alarm's PendingIntent is still
          // stored. This path returns early, so the cleanup below cannot cancel the alarm it has
          // just re-armed.
          rescheduleDisableAlarm(delay);
          Main2.writeLog(this, "Alarm reset at TRIGGER -- CONNECTING");

          dwlock.release();
          return START_STICKY;

        } else {
          Main2.writeLog(this, "No WIFI connection. Disabling Wifi.");
          if (wifiManager.isWifiEnabled()) {
            disableWifi(this);
            Main2.writeLog(this, "Wifi disabled.");
            startPeriodicChecks();

          } else Main2.writeLog(this, "WIFI already disabled");
        }
      } else {
        Main2.writeLog(this, "Failed to get network info");
      }

      // On the connected, disabled and no-info paths the spent alarm is cleared so a later
      // setDisableAlarm can arm a new one.
      if (hasDisableAlarm()) {
        cancelDisableAlarm();
        Main2.writeLog(this, "Alarm canceled at TRIGGER -- DISABLE WIFI");
      }

      dwlock.release();
      return START_STICKY;

    } else if (intent != null && intent.getAction() != null && intent.getAction().contains("com.belderex.smartwifitoggler.UPDATE_CELLS")) {

      PowerManager.WakeLock pwakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UpdateCells");
      pwakeLock.acquire();

      Main2.writeLog(this, "Update cell intent received");

      // Only acts while WiFi is off, the screen is off and there is no lock; otherwise the
      // periodic alarm is cancelled, since a later startPeriodicChecks arms it again.
      if (isWifiIdleAndUnlocked()) {
        // When sleep_cell_info_update_supported is 0, the screen is briefly lit for one second,
        // presumably so the radio refreshes its cell data, and the device is then locked again
        // through device admin if that admin is active.
        if (PreferenceHelper.getIntPref(this, "sleep_cell_info_update_supported") == 0) {

          Main2.writeLog(this, "waking the device up!");

          // turn on the screen and then lock device immediately
          PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
              PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "com.belderex.smartwifitoggler.UPDATE_CELLS");

          wakeLock.acquire();
          try {
            Thread.sleep(1000);
          } catch (Exception e) {
          }
          wakeLock.release();

          // lock device
          DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
          ComponentName deviceAdminRec = new ComponentName(this, MyDeviceAdminReceiver.class);

          if (dpm.isAdminActive(deviceAdminRec)) {
            dpm.lockNow();
          }

        } else {
          // When cell info updates during sleep, the WiFi decision is made at once and the next
          // periodic alarm is armed.
          handleWifiState();

          resumePeriodicAlarm();
        }
      } else {
        cancelPeriodicAlarm();
      }

      pwakeLock.release();
      return START_STICKY;

    } else if (intent != null && intent.getAction() != null && intent.getAction().contains("com.belderex.smartwifitoggler.trigger")) {

      PowerManager.WakeLock pwakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Trigger");
      pwakeLock.acquire();

      if (!isServiceRunning(this)) {
        pwakeLock.release();
        return (START_STICKY);
      }

      // A trigger.refresh action reschedules triggers; any other trigger action is handed to the
      // scheduler with its full action string.
      if (intent.getAction().contains("trigger.refresh")) {
        triggerHandler.refresh();
      } else {

        triggerHandler.dispatchTrigger(intent.getAction());

      }
      pwakeLock.release();
      return (START_STICKY);

    } else if (intent != null && intent.getAction() != null
        && intent.getAction().contains("com.belderex.smartwifitoggler.keyguardOptionChanged")) {

      // The SSID is compared after stripping quote characters, since getSSID can return it quoted.
      // If the connected AP has keyguard disabled (value 1) the keyguard is turned off and an
      // analytics event is sent; otherwise the keyguard is re-enabled.
      if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
          && (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()
          && wifiManager.getConnectionInfo() != null
          && wifiManager.getConnectionInfo().getSSID() != null
          && apDatabase.getDisableKeyguard(wifiManager.getConnectionInfo().getSSID().replace("\"", "")
          .replace("'", "")) == 1)) {

        Main2.log("Keyguard - The connected hotspot has keyguard disabled");
        if (keyguardLock != null) {
          keyguardDisabled = true;
          keyguardReset = false;
          keyguardLock.disableKeyguard();

          Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.tracker);
          tracker.enableAdvertisingIdCollection(true);
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("Keyguard")
              .setAction("Service")
              .setLabel("Disabled")
              .setValue(1).build());
        }

        return (START_STICKY);
      } else {
        Main2.log("Keyguard - The connected hotspot has keyguard enabled");
        if (keyguardLock != null) {
          keyguardLock.reenableKeyguard();
          keyguardDisabled = false;
          keyguardReset = false;
        }
        return (START_STICKY);
      }

    } else if (intent != null && intent.getAction() != null && intent.getAction().contains("com.belderex.smartwifitoggler.wifihopper")) {
      // is_enabled 1 starts the hopper, creating it if needed; any other value stops it and drops
      // the instance.
      if (PreferenceHelper.getIntPref(this, "is_enabled") == 1) {
        if (wifiHopper == null) wifiHopper = new WifiHopper(this);
        wifiHopper.start();
      } else {
        if (wifiHopper != null) {
          wifiHopper.stop();
        }
        wifiHopper = null;
      }

      return START_STICKY;
    } else if (intent != null && intent.getAction() != null && intent.getAction().equals("com.belderex.smartwifitoggler.wifisleeppolicy")) {

      Main2.log("SleepPolicy: wifisleeppolicy triggered");
      disableWifi(this);

      return START_STICKY;
    }

    // 1- Reset variables
    resetLockState();
    loadStoredTimes();
    loadLockState(this);
    lastConnectionState = "RESET";
    lastWifiState = "RESET";

    //2- Refresh preferences
    Main2.loggingEnabled = PreferenceHelper.getIntPref(this, "logging_option") == 1;

    String version = "[NO_VERSION_INFO]";

    try {
      version = getPackageManager().getPackageInfo("com.belderex.smartwifitoggler", 0).versionName;
    } catch (Exception e) {
    }

    //3- Register phone state listeners
    Main2.writeLog(this, "Starting service... v" + version);

    // Cell location and signal strength changes go to CellStateListener; onDestroy unregisters it
    // with LISTEN_NONE.
    telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

    //4- Mark initial state of wifi
    wifiOffOnStart = true;
    connectedOnStart = true;
    enabledOnStart = true;
    if (!wifiManager.isWifiEnabled()) {
      enabledOnStart = false;
      connectedOnStart = false;
    } else {
      wifiOffOnStart = false;
      // A null BSSID counts as not connected, even when the radio is on.
      if (wifiManager.getConnectionInfo().getBSSID() == null) connectedOnStart = false;
      // WiFi turned on while the service was stopped overrides a stored lock. The notification is
      // cleared so it is rebuilt without the lock icon.
      if (isLocked()) {
        Main2.log("WiFi enabled while service was stopped and locked");
        unlockWifi(this);
        apDatabase.insertStat("UL", "S");
        serviceNotification = null;
      }
    }

    //5- Register more listeners
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // P2P connection changes are only registered from Ice Cream Sandwich on; they feed
      // p2pConnected, which counts as connecting in the disable logic.
      registerReceiver(wifiReceiver, new IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
    }
    registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    registerReceiver(wifiReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    registerReceiver(wifiReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    registerReceiver(wifiReceiver, new IntentFilter("com.belderex.smartwifitoggler.start_stop"));
    registerReceiver(wifiReceiver, new IntentFilter("com.belderex.smartwifitoggler.toast_wifi_enabled"));
    registerReceiver(wifiReceiver, new IntentFilter("com.belderex.smartwifitoggler.toast_wifi_disabled"));
    registerReceiver(wifiReceiver, new IntentFilter("com.belderex.smartwifitoggler.CID"));
    registerReceiver(wifiReceiver, new IntentFilter("com.android.vending.INSTALL_REFERRER"));
    registerReceiver(userPresentReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    registerReceiver(wifiReceiver, new IntentFilter("com.belderex.smartwifitoggler.keepalive_setalarm"));

    if (barometerMonitor == null) barometerMonitor = new BarometerSensor(this, this);
    barometerMonitor.startPolling();

    Main2.writeLog(this, "Service started");

    //6- Mark graceful shutdown and show notification
    if (PreferenceHelper.getIntPref(this, "graceful_shutdown") == 1) {
      apDatabase.insertStat("SR", "");
    }
    PreferenceHelper.putIntPref(this, "graceful_shutdown", 0);

    showForegroundNotification();

    //7- Finally handle the wifi state.
    handleWifiState();

    //8- Init some more variables
    signalInfluence = PreferenceHelper.getIntPref(this, "signal_strength");
    serviceStartTime = SystemClock.elapsedRealtime();
    lockWifiOption = PreferenceHelper.getIntPref(this, "lock_wifi") == 1;
    wifiRecovering = false;
    screenOffTime = 0;

    clearSleepCellUpdate();

    //9- Start periodic check
    startPeriodicChecks();
    startReconnectCheck();

    triggerHandler.refresh();
    keyguardReset = false;
    keyguardDisabled = false;
    p2pConnected = false;

    if (PreferenceHelper.getIntPref(this, "is_enabled") == 1) {
      wifiHopper = new WifiHopper(this);
      wifiHopper.start();
    }

    apDatabase.deleteInvalidNodes();
    // The flag is set only after all registrations and timers, so the lock, unlock and trigger
    // branches reject requests until here.
    serviceRunning = true;

    if (keepAliveAlarm == null) keepAliveAlarm = new KeepAliveAlarm(this, this);

    keepAliveAlarm.start();

    RateNotifier.scheduleRateNotification(this);
    try {
      // Cell location updates are requested so the listener gets a first cell without waiting; a
      // failure is only logged.
      CellLocation.requestLocationUpdate();
    } catch (Exception e) {
      Main2.log("CellLocation.requestLocationUpdate() threw an exception: " + e.getMessage());
    }

    return (START_STICKY);
  }

  /**
   * Schedules a one-shot restart of this service one second after the app's task is removed.
   * Request code 1 matches the periodic alarm's code, but the intent has no action, so the system
   * keeps the two PendingIntents apart. ELAPSED_REALTIME does not wake the device, so while asleep
   * the restart waits for the next wake.
   */
  @Override
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public void onTaskRemoved(Intent intent) {
    try {

      Log.e("FLAGX : ", "1");
      Intent restartService = new Intent(getApplicationContext(),
          this.getClass());
      restartService.setPackage(getPackageName());
      PendingIntent restartServicePI = PendingIntent.getService(
          getApplicationContext(), 1, restartService,
          PendingIntent.FLAG_ONE_SHOT);

      // Restart the service one second after the task is removed
      AlarmManager alarmService = (AlarmManager) getApplicationContext()
          .getSystemService(Context.ALARM_SERVICE);
      alarmService.set(AlarmManager.ELAPSED_REALTIME,
          SystemClock.elapsedRealtime() + 1000, restartServicePI);


    } catch (Exception e) {
    }

    super.onTaskRemoved(intent);
  }

  /**
   * Undoes startup in roughly reverse order. It marks a graceful shutdown, stops helpers, handlers
   * and alarms, credits any open time intervals, and removes both notifications. Receivers and the
   * phone listener are unregistered inside try blocks because a run that stopped early, for
   * example when automatic startup is disabled, never registered them.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    serviceRunning = false;
    if (keepAliveAlarm != null) keepAliveAlarm.stop();

    if (wifiHopper != null) wifiHopper.stop();

    if (networkModeToggler != null) networkModeToggler.cancelCallStateListener();

    if (sleepPolicy != null) sleepPolicy.cancelSleep();

    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

    Main2.writeLog(this, "Service stop request received");
    apDatabase.insertStat("ST", "");
    PreferenceHelper.putIntPref(this, "graceful_shutdown", 1);

    if (nearbyCheckTask != null) nearbyCheckTask.cancel(true);

    // A keyguard that the service disabled is re-enabled so the device is not left without its
    // lock screen.
    if (keyguardDisabled) keyguardLock.reenableKeyguard();

    stopForcedScan();
    cancelPeriodicAlarm();
    stopSleepCheck();
    stopReconnectCheck();
    triggerHandler.cancelAlarm();

    accumulateWifiOnTime();
    accumulateConnectedTime();

    cancelWarningNotification(this);
    if (barometerMonitor != null) barometerMonitor.stopPolling();

    notificationManager.cancel(99);
    Main2.writeLog(this, "Destroying");
    if (hasDisableAlarm()) {
      Main2.writeLog(this, "Alarm cancelled at -- DESTROY");
      cancelDisableAlarm();
    }
    try {
      unregisterReceiver(userPresentReceiver);
    } catch (Exception e) {
    }
    try {
      unregisterReceiver(wifiReceiver);
    } catch (Exception e) {
    }

    try {
      telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
    } catch (Exception e) {
    }

    serviceStartTime = 0;
    resetCellInfo();
    if (modemWatcher != null) modemWatcher.unbindLicenseService();
  }

  public void resetCellInfo() {
    // -1 and an empty operator mark the last cell as unknown, so the next reading counts as a
    // change.
    lastLac = -1;
    lastCid = -1;
    lastOperator = "";
    lastSignalLevel = -1;
    lastPressure = 0;
    clearSleepCellUpdate();
  }

  public static boolean isLteCellReady(TelephonyManager tm) {

    // Only LTE on Jelly Bean MR1 or later can report LTE identities through getAllCellInfo.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
        || tm.getNetworkType() != TelephonyManager.NETWORK_TYPE_LTE) {
      return false;
    }

    int[] cellInfo = readLteCellIds(tm);

    if (cellInfo[0] == -1 || cellInfo[1] == -1) return false;
    // CellIdentityLte reports Integer.MAX_VALUE for a field it does not know, so such ids are
    // rejected just like the -1 failure marker.
    if (cellInfo[0] == Integer.MAX_VALUE || cellInfo[1] == Integer.MAX_VALUE) return false;

    return true;
  }

  public boolean isLteConnected() {
    return isLteCellReady(telephonyManager);
  }

  public int[] getLteCellIds() {
    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    return readLteCellIds(tm);
  }

  /**
   * Returns the TAC and cell id of the first CellInfoLte in getAllCellInfo, as {tac, ci}. Old
   * releases, a null list, no LTE entry or any exception give {-1, -1}.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public static int[] readLteCellIds(TelephonyManager tm) {
    try {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
        Main2.log("getCellLte: < JB_MR1");
        return new int[]{-1, -1};
      }

      List<CellInfo> neighbors = tm.getAllCellInfo();

      if (neighbors == null) {
        Main2.log("getCellLte: getAllCellInfo returned null");
        return new int[]{-1, -1};
      }

      for (int i = 0; i < neighbors.size(); i++) {
        if (neighbors.get(i) instanceof CellInfoLte) {
          CellIdentityLte cl = ((CellInfoLte) neighbors.get(i)).getCellIdentity();
          Main2.log("getCellLte: found cell [TAC:" + cl.getTac() + ",GIC:" + cl.getCi() + "]");

          return new int[]{cl.getTac(), cl.getCi()};
        }
      }
      Main2.log("getCellLte: no LTE cells");
    } catch (Exception e) {
      Main2.log("getCellLte: exception - " + e.getMessage());
    }

    return new int[]{-1, -1};
  }

  /**
   * Reads the ASU level of the first LTE cell and scales it by 31/97 with truncation. For example,
   * an ASU of 50 gives 50 * 0.3196 ≈ 15.98, so 15 is returned. Every failure path returns the same
   * 99 value as the unknown case.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public int getLteSignalLevel() {
    try {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
        Main2.log("getCellSigLte: < JB_MR1");
        return 0x63;
      }

      TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
      List<CellInfo> neighbors = tm.getAllCellInfo();

      if (neighbors == null) {
        Main2.log("getCellSigLte: getAllCellInfo returned null");
        return 0x63;
      }

      for (int i = 0; i < neighbors.size(); i++) {
        if (neighbors.get(i) instanceof CellInfoLte) {
          int sigLevel = ((CellInfoLte) neighbors.get(i)).getCellSignalStrength().getAsuLevel();
          if (sigLevel == 0 || sigLevel == 99) {
            // signal is 0 or unknown: return 99 (unknown)
            Main2.log("getCellSigLte: signal asu level = " + Integer.toString(sigLevel));
            return 0x63;
          }

          return (int) ((float) sigLevel * ((float) 0x1F / (float) 0x61));
        }
      }
      Main2.log("getCellSigLte: no LTE cells");
    } catch (Exception e) {
      Main2.log("getCellLte: exception - " + e.getMessage());
    }

    return 0x63;
  }

  static void setInfluence(int i) {
    signalInfluence = i;
  }

  static void setLockWifiOption(boolean _option) {
    lockWifiOption = _option;
  }

  public void refreshNotification() {
    // Clearing the cached notification makes showForegroundNotification build a new one that
    // reflects the current lock state.
    serviceNotification = null;
    showForegroundNotification();
  }

  /**
   * Builds the ongoing notification 99. It always cancels and discards a previous one first, so
   * each call builds from scratch. Locked state swaps in a lock icon, unlock text and no ticker.
   * Icons are monochrome from Honeycomb on unless colored_icons is 1.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static Notification buildNotification(Context ctx) {
    PendingIntent pendingIntent;

    int icon;
    String text;
    String ticker = null;
    int smallIcon = 0;

    if (serviceNotification != null) {
      NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
      mNM.cancel(99);
      serviceNotification = null;
    }

    if (serviceNotification == null) {
      pendingIntent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, Main2.class), 0);
      text = getContextString(ctx, R.string.srv_notif_click_here);
      ticker = getContextString(ctx, R.string.app_name);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && PreferenceHelper.getIntPref(ctx, "colored_icons") != 1) {
        icon = R.drawable.icon_notif_s_new;
        smallIcon = R.drawable.icon_notif_s_new;
      } else {
        icon = R.drawable.icon;
        smallIcon = R.drawable.icon_s;
      }

      if (isLocked()) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && PreferenceHelper.getIntPref(ctx, "colored_icons") != 1) {
          smallIcon = R.drawable.lock;
        } else {
          icon = R.drawable.icon_locked;
          smallIcon = R.drawable.icon_locked_s;
        }

        text = getContextString(ctx, R.string.srv_toast_click_to_unlock);
        ticker = null;
      }

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

        serviceNotification = new Notification(icon, ticker, System.currentTimeMillis());
        serviceNotification.setLatestEventInfo(ctx, getContextString(ctx, R.string.app_name), text, pendingIntent);
        serviceNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        serviceNotification.icon = smallIcon;

      } else {

        Notification.Builder builder = new Notification.Builder(ctx);

        builder.setContentIntent(pendingIntent)
            .setContentTitle(getContextString(ctx, R.string.app_name));
        builder.setContentTitle(getContextString(ctx, R.string.app_name));
        builder.setContentText(text);
        builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), icon));
        builder.setSmallIcon(smallIcon);
        builder.setOngoing(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(ticker);

        serviceNotification = builder.build();
      }
    }

    // Priority is set only on releases above Jelly Bean; notif_min_priority 1 selects minimum
    // priority.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
      if (PreferenceHelper.getIntPref(ctx, "notif_min_priority") == 1)
        serviceNotification.priority = Notification.PRIORITY_MIN;
      else
        serviceNotification.priority = Notification.PRIORITY_DEFAULT;
    }

    return serviceNotification;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void showForegroundNotification() {

    serviceNotification = buildNotification(this);


    // Only with foreground_option 1 does the service become foreground with id 99; otherwise it
    // just raises its thread priority and the notification built here is not posted.
    if (PreferenceHelper.getIntPref(this, "foreground_option") == 1) {
      startForeground(99, serviceNotification);
    } else {
      try {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
      } catch (Exception e) {
      }
    }
  }

  public void refreshForeground() {
    showForegroundNotification();
  }

  public void stopForegroundMode() {
    // Passing true removes notification 99 along with foreground status.
    stopForeground(true);
    try {
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
    } catch (Exception e) {
    }
  }

  public void autoUnlockIfNeeded() {
    Main2.writeLog(this, "Checking if auto-unlock is required");

    // unlock when the unlock timer has elapsed
    if (autoLocked && PreferenceHelper.getIntPref(this, "auto_lock") >= 3 && PreferenceHelper.getLongPref(this, "auto_unlock_timer_started") != 0
        && (System.currentTimeMillis() - PreferenceHelper.getLongPref(this, "auto_unlock_timer_started")) > (PreferenceHelper.getIntPref(this, "auto_unlock_timer") * 60 * 1000)) {
      Intent i = new Intent("com.belderex.smartwifitoggler.unlock_wifi", null, this, WifiMonitorService.class);
      i.putExtra("LockedBy", "Service");
      startService(i);

      try {
        Thread.sleep(1000);
      } catch (Exception e) {
      }
    } else if (autoLocked && (PreferenceHelper.getIntPref(this, "auto_lock") == 1 || PreferenceHelper.getIntPref(this, "auto_lock") == 3)) {
      // get current cell id
      int lac, cid;
      String oper;

      if (getCellNetworkType() == NetworkType.GSM) {
        oper = telephonyManager.getNetworkOperator();

        // An LTE serving cell replaces the GSM or CDMA location with its TAC and cell id, matching
        // how saveConnectedCell stored cells.
        if (isLteConnected()) {
          int[] cl = getLteCellIds();
          cid = cl[1];
          lac = cl[0];

          Main2.writeLog(this, "Connected cell: [TAC:" + lac + "], [GCI:" + cid + "]");
        } else {

          GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();

          if (location == null) {
            Main2.writeLog(this, "Failed to get cell info.");
            return;
          }

          lac = location.getLac();
          cid = normalizeCellId(telephonyManager, location.getCid());

          Main2.writeLog(this, "Connected cell: [LAC:" + lac + "], [CID:" + cid + "]");
        }

      } else if (getCellNetworkType() == NetworkType.CDMA) {
        oper = "CDMA";

        if (isLteConnected()) {
          int[] cl = getLteCellIds();
          cid = cl[1];
          lac = cl[0];

          Main2.writeLog(this, "Connected cell: [TAC:" + lac + "], [GCI:" + cid + "]");
        } else {

          CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) telephonyManager.getCellLocation();

          if (cdmaCellLocation == null) {
            Main2.writeLog(this, "Failed to get cell info.");
            return;
          }
          lac = cdmaCellLocation.getNetworkId();
          cid = normalizeCellId(telephonyManager, cdmaCellLocation.getBaseStationId());

          Main2.writeLog(this, "Connected cell: [NID:" + lac + "], [BID:" + cid + "]");
        }

      } else {
        return;
      }
      ArrayList rows = null;
      rows = apDatabase.getAccessPointsForCell(oper, lac, cid);

      if (rows == null || rows.size() <= 0) Main2.log("No APs for this cell");
      else {
        Main2.log("This cell has " + rows.size() + " aps");
        Main2.log("AP which caused the auto-lock is: " + lockApId);
        // Each row is an Object[] whose first element is the AP id as an Integer; only the first
        // row is compared.
        int ap = (Integer) ((Object[]) rows.get(0))[0];

        Main2.log("Found AP is " + ap);
        if (ap == lockApId) {
          Main2.log("Same AP. Keeping lock...");
          return;
        }

      }
      Intent i = new Intent("com.belderex.smartwifitoggler.unlock_wifi", null, this, WifiMonitorService.class);
      i.putExtra("LockedBy", "Service");
      startService(i);

      try {
        Thread.sleep(1000);
      } catch (Exception e) {
      }
    }
  }

  /**
   * Picks one of three paths. A connection with a BSSID records the current cell for that AP. A
   * connection in progress or a P2P link arms the disable timer if none is pending. No connection
   * runs the auto-unlock rules and, when unlocked, a nearby known-AP check. A trial_timeout of 0
   * or an active mobile hotspot skips the last path entirely.
   */
  public void handleWifiState() {
    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

    if (networkInfo.isConnected() && wifiManager.getConnectionInfo() != null
        && wifiManager.getConnectionInfo().getBSSID() != null) {
      Main2.writeLog(this, "WIFI connected. Saving cells.");
      try {
        saveConnectedCell();
      } catch (Exception e) {
      }
    } else if (p2pConnected
        ||
        (
            networkInfo.isConnectedOrConnecting()
                && wifiManager.getConnectionInfo() != null
                && wifiManager.getConnectionInfo().getBSSID() != null
        )) {
      if (p2pConnected) Main2.log("WiFiP2P is connected");
      else Main2.writeLog(this, "WIFI status: Connecting...");

      // An already armed timer is left running, so repeated connecting events do not push the
      // deadline back.
      if (!hasDisableAlarm()) {
        Main2.writeLog(this, "Disable timer rescheduled.");
        int delay = PreferenceHelper.getIntPref(this, "trial_timeout");
        if (delay == 0) Main2.writeLog(this, "delay 0");

        rescheduleDisableAlarm(delay);
        Main2.writeLog(this, "Alarm started at HANDLE WAKE -- CONNECTING");
      } else Main2.writeLog(this, "Disable timer already started.");
    } else {
      Main2.writeLog(this, "No WIFI.");
      Main2.writeLog(this, "Checking if near known cells associated with auto-connect enabled wifis");

      if (PreferenceHelper.getIntPref(this, "trial_timeout") == 0) {

        Main2.writeLog(this, "Trial TO is zero. Aborting wake handle.");
        return;
      }

      if (isWifiApEnabled(wifiManager)) {

        Main2.writeLog(this, "Mobile hot spot is active. Aborting wake handle");
        return;
      }

      autoUnlockIfNeeded();

      if (!isLocked())
        startNearbyCheck();
    }
  }


  private void startNearbyCheck() {
    synchronized (nearbyCheckLock) {
      // A check starts only when none is running, WiFi is unlocked, and the radio is neither
      // enabled nor enabling; the log lines below report which of these conditions failed.
      if (!(nearbyCheckTask == null && !isLocked() &&
          (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) &&
          (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING))) {

        if (nearbyCheckTask != null) Main2.writeLog(this, "Already checking");
        if (isLocked()) Main2.log("wifi is locked");
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
          Main2.log("WiFi already enabled");
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING)
          Main2.log("WiFi is enabling");

        return;
      }

      Main2.writeLog(this, "Nearby WiFi check started");

      if (nearbyWakeLock != null) {

        if (nearbyWakeLock.isHeld()) Main2.log("isheld: true");
        else Main2.log("isheld: false");
      }

      // A new partial wake lock is taken only when none is held, so overlapping starts do not
      // stack locks that finishNearbyCheck would release just once.
      if (nearbyWakeLock == null || (nearbyWakeLock != null && !nearbyWakeLock.isHeld())) {
        nearbyWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WiFiCheck");
        nearbyWakeLock.acquire();
        Main2.log("Partial wakelock acquired");
      }
      nearbyCheckTask = new CheckNearWifiTask(this);
      nearbyCheckTask.execute((Void[]) null);


    }
  }

  /**
   * Counterpart to startNearbyCheck: it releases the wake lock and frees the task slot. Until it
   * runs, new checks are refused as already checking.
   */
  final void finishNearbyCheck() {
    synchronized (nearbyCheckLock) {
      Main2.writeLog(this, "Nearby WiFi check complete");
      if (nearbyWakeLock != null && nearbyWakeLock.isHeld()) nearbyWakeLock.release();
      nearbyWakeLock = null;
      nearbyCheckTask = null;
    }
  }

  public static synchronized void setToggling(boolean toggle) {
    toggling = toggle;
  }

  public static boolean requestEnableWifi(Context c, boolean toast) {
    return enableWifiInternal(c, toast);
  }

  /**
   * Returns true without any side effects when WiFi is already on. Otherwise it marks toggling,
   * and on success broadcasts toast_wifi_enabled and records an EN stat with source S. A false
   * return from setWifiEnabled or an exception gives false.
   */
  static boolean enableWifiInternal(Context c, boolean toast) {
    try {
      WifiManager m = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);

      if (m.isWifiEnabled()) return true;
      wifiEnableOverride = toast;

      setToggling(true);
      if (m.setWifiEnabled(true)) {
        c.sendBroadcast(new Intent("com.belderex.smartwifitoggler.toast_wifi_enabled"));
        WifiDatabase apDatabase = new WifiDatabase(c);

        if (lastWifiState != "ENABLED") apDatabase.insertStat("EN", "S");
        lastWifiState = "ENABLED";

        Main2.writeLog(c, "Service is enabling WiFi");
        return true;
      }
      return false;
    } catch (Exception e) {
      Main2.log("enableWiFi Exception: " + e.getMessage());
      return false;
    }
  }

  public static boolean requestDisableWifi(Context c, boolean toast) {
    return disableWifiInternal(c, toast);
  }

  static boolean disableWifi(Context c) {
    return disableWifiInternal(c, false);
  }

  private static boolean disableWifiInternal(Context c, boolean toast) {
    try {
      WifiManager m = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);

      // Only the DISABLED state short-circuits; a radio that is already disabling is asked again.
      if (m.getWifiState() == WifiManager.WIFI_STATE_DISABLED) return true;

      wifiEnableOverride = false;

      // A user-requested disable (toast true) also clears the failed-attempt state and the lock
      // AP.
      if (toast) resetLockState();
      setToggling(true);

      if (m.setWifiEnabled(false)) {
        c.sendBroadcast(new Intent("com.belderex.smartwifitoggler.toast_wifi_disabled"));
        WifiDatabase apDatabase = new WifiDatabase(c);

        if (lastWifiState != "DISABLED") {
          // When WiFi goes off while connected, a DC disconnect stat is written first, followed by
          // DS tagged U for a user request or S for the service.
          if (lastConnectionState == "CONNECTED") {
            apDatabase.insertStat("DC", "");
          }

          lastConnectionState = "DISCONNECTED";

          apDatabase.insertStat("DS", (toast) ? "U" : "S");
          lastWifiState = "DISABLED";
        }

        Main2.writeLog(c, "Service is disabling WiFi");
        return true;
      }

      return false;
    } catch (Exception e) {
      Main2.log("disableWiFi Exception: " + e.getMessage());
      return false;
    }
  }

  public boolean isAirplaneModeOn() {
    // Airplane mode moved from Settings.System to Settings.Global in Jelly Bean MR1, so the
    // setting is read from whichever table the running release uses, with 0 as the default.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
      return (Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0);
    else
      return (Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
  }

  public static boolean isWifiApEnabled(WifiManager wifiManager) {
    try {
      // The hotspot check uses a hidden WifiManager method through reflection; any failure,
      // including the method being absent, reports false.
      Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
      method.setAccessible(true);
      return (Boolean) method.invoke(wifiManager);
    } catch (Throwable ignored) {
      return false;
    }
  }

  /**
   * Returns the auto-connect APs recorded for the current cell when at least one of them fits the
   * current signal. It returns null when no cell can be read, the network type is unknown, the
   * cell is not in the database, or no auto AP matches.
   */
  public ArrayList findKnownAps() {

    Main2.writeLog(this, "Checking for known WIFI auto-connect enabled APs for connected cell.");

    String oper;
    int lac, cid;

    if (getCellNetworkType() == NetworkType.GSM) {
      oper = telephonyManager.getNetworkOperator();

      if (isLteConnected()) {
        int[] cl = getLteCellIds();
        cid = cl[1];
        lac = cl[0];

        Main2.writeLog(this, "Connected cell: [TAC:" + lac + "], [GCI:" + cid + "]");
      } else {

        GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();

        if (location == null) {
          Main2.writeLog(this, "Failed to get cell info.");
          return null;
        }

        lac = location.getLac();
        cid = normalizeCellId(telephonyManager, location.getCid());

        Main2.writeLog(this, "Connected cell: [LAC:" + lac + "], [CID:" + cid + "]");
      }

    } else if (getCellNetworkType() == NetworkType.CDMA) {
      oper = "CDMA";

      if (isLteConnected()) {
        int[] cl = getLteCellIds();
        cid = cl[1];
        lac = cl[0];

        Main2.writeLog(this, "Connected cell: [TAC:" + lac + "], [GCI:" + cid + "]");
      } else {

        CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) telephonyManager.getCellLocation();

        if (cdmaCellLocation == null) {
          Main2.writeLog(this, "Failed to get cell info.");
          return null;
        }
        lac = cdmaCellLocation.getNetworkId();
        cid = normalizeCellId(telephonyManager, cdmaCellLocation.getBaseStationId());

        Main2.writeLog(this, "Connected cell: [NID:" + lac + "], [BID:" + cid + "]");
      }

    } else return null;


    Main2.log("Checkcells with " + oper + ", " + lac + ", " + cid);

    // An unknown cell ends the check before any signal comparison.
    if (!apDatabase.hasNodeInCell(oper, lac, cid)) {
      Main2.writeLog(this, "Unknown cell");
      return null;
    }

    Boolean found = false;
    // The influence setting widens each recorded range: 1 by 7 on each side, 2 by 3, 3 by nothing,
    // and 0 skips the range test entirely.
    int strength = WifiMonitorService.signalInfluence;

    Main2.writeLog(this, "Cell exists. Influence setting is " + strength);
    if (isLteConnected()) Main2.log("LTE!");


    String network = "";

    if (getCellNetworkType() == NetworkType.CDMA) {
      network = "CDMA";
    } else {
      network = telephonyManager.getNetworkOperator();
    }


    // The NodeCell objects in this list have their bounds changed in place below, so the widened
    // values apply only to this call.
    ArrayList cells = apDatabase.getNodesForCell(network, lac, cid);

    for (int i = 0; i < cells.size(); i++) {
      Main2.writeLog(this, "ap=" + ((NodeCell) cells.get(i)).accessPointId + " sig=" + signalStrength +
          " min=" + ((NodeCell) cells.get(i)).minSignal + "; max=" + ((NodeCell) cells.get(i)).maxSignal);

      // ignore range if signal level is unknown or if one of the bounds is unknown
      if ((signalStrength == 99 || signalStrength == 0 || ((NodeCell) cells.get(i)).maxSignal < 0 || ((NodeCell) cells.get(i)).minSignal < 0)
          && ((NodeCell) cells.get(i)).accessPointId != 0) {
        if (apDatabase.isAccessPointAuto(((NodeCell) cells.get(i)).accessPointId)) {
          found = true;
          break;
        }
        continue;
      }

      // Entries skipped above because their AP id is 0 reach here; with an unknown signal they are
      // passed over too.
      if (signalStrength == 99 || signalStrength == 0) continue;

      if (strength == 1) {
        ((NodeCell) cells.get(i)).minSignal -= 7;
        ((NodeCell) cells.get(i)).maxSignal += 7;
      } else if (strength == 2) {
        ((NodeCell) cells.get(i)).minSignal -= 3;
        ((NodeCell) cells.get(i)).maxSignal += 3;
      } else if (strength == 3) {
        ((NodeCell) cells.get(i)).minSignal -= 0;
        ((NodeCell) cells.get(i)).maxSignal += 0;
      }


      // For example, a recorded range of 10 to 20 with influence 1 becomes 3 to 27, so a signal of
      // 25 matches. A match requires the AP to be auto-connect, and the first such match stops the
      // loop.
      if (strength == 0 || (signalStrength >= ((NodeCell) cells.get(i)).minSignal && signalStrength <= ((NodeCell) cells.get(i)).maxSignal)) {
        if (apDatabase.isAccessPointAuto(((NodeCell) cells.get(i)).accessPointId)) {
          found = true;
          break;
        }
      }
    }

    if (found == true) {
      // On a match, all auto-connect APs of the cell are returned, not just the one that matched.
      ArrayList dbcells = apDatabase.getAutoAccessPointsForCell(oper, lac, cid);
      Main2.writeLog(this, "Found " + dbcells.size() + " APs");
      return dbcells;
    }

    return null;
  }

  /**
   * Links the currently connected AP to the serving cell. The AP row is created if needed, using
   * the autoconnect_option preference for new APs, and a node row is added for operator, area and
   * cell id unless that link already exists. Nothing is saved without a connection, an SSID and
   * BSSID, or usable cell data.
   */
  public void saveConnectedCell() {
    int lac, cid;
    String ssid, bssid;

    Main2.writeLog(this, "Saving connected cell.");


    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

    if (!networkInfo.isConnected()) {
      Main2.writeLog(this, "WIFI is not connected. Aborting save.");
      return;
    }

    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    ssid = wifiInfo.getSSID();

    if (ssid == null) return;
    // Quote characters are stripped so the SSID matches the form used in database lookups
    // elsewhere in this class.
    ssid = ssid.replace("\"", "").replace("'", "");
    bssid = wifiInfo.getBSSID();

    if (bssid == null) return;

    Main2.writeLog(this, "Connected to WIFI: [SSID:" + ssid + "], [BSSID:" + bssid + "]");

    String oper = null;
    CellLocation cellLocation = null;

    if (getCellNetworkType() == NetworkType.GSM) {
      oper = telephonyManager.getNetworkOperator();
      cellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
    } else if (getCellNetworkType() == NetworkType.CDMA) {
      oper = "CDMA";
      cellLocation = (CdmaCellLocation) telephonyManager.getCellLocation();
    }

    // Cell location is required only when not on LTE, since LTE ids come from getAllCellInfo
    // instead.
    if (!isLteConnected() && cellLocation == null) {
      Main2.writeLog(this, "Failed to get cell info.");
      return;
    }

    lac = 0;
    cid = 0;

    if (getCellNetworkType() == NetworkType.GSM) {
      if (isLteConnected()) {
        int[] cl = getLteCellIds();
        cid = cl[1];
        lac = cl[0];
        Main2.writeLog(this, "Connected to LTE Node B: [LAC:" + lac + "], [CID:" + cid + "]");
      } else {
        lac = ((GsmCellLocation) cellLocation).getLac();
        cid = normalizeCellId(telephonyManager, ((GsmCellLocation) cellLocation).getCid());
        Main2.writeLog(this, "Connected to Node B: [LAC:" + lac + "], [CID:" + cid + "]");
      }
    } else if (getCellNetworkType() == NetworkType.CDMA) {
      if (isLteConnected()) {
        int[] cl = getLteCellIds();
        cid = cl[1];
        lac = cl[0];
        Main2.writeLog(this, "Connected to LTE Node B: [LAC:" + lac + "], [CID:" + cid + "]");
      } else {
        lac = ((CdmaCellLocation) cellLocation).getNetworkId();
        cid = ((CdmaCellLocation) cellLocation).getBaseStationId();
        Main2.writeLog(this, "Connected to Node B: [NID:" + lac + "], [BID:" + cid + "]");
      }
    }
    // Negative ids and Integer.MAX_VALUE (the unknown marker) are rejected, so failures coming
    // back as {-1, -1} are never stored.
    if (cid < 0 || lac < 0 || (lac >= Integer.MAX_VALUE && !isLteConnected()) || cid == Integer.MAX_VALUE || lac == Integer.MAX_VALUE) {
      Main2.writeLog(this, "Bad cell data. Aborting save.");
      return;
    }


    long apId = apDatabase.getAccessPointId(ssid, bssid);

    if (apId < 0) {
      Main2.writeLog(this, "This is a new WIFI AP. Saving it in DB.");
      apId = apDatabase.insertAccessPoint(ssid, bssid, PreferenceHelper.getIntPref(this, "autoconnect_option"));
    }

    Main2.writeLog(this, "WIFI AP has id: " + apId);


    // A non-positive id after the insert attempt means the AP could neither be found nor stored,
    // and no cell link is written.
    if (apId <= 0) {
      Main2.writeLog(this, "Access point could not be saved or found in DB.");
      return;
    }

    Main2.writeLog(this, "Checking if this cell is already associated with AP");

    if (!apDatabase.hasNode(oper, lac, cid, apId)) {
      // lastSignalLevel is passed twice when above 1; otherwise -1 is passed for both.
      long nodeId = apDatabase.insertNodeB(apId, oper, lac, cid, (lastSignalLevel > 1) ? lastSignalLevel : -1, (lastSignalLevel > 1) ? lastSignalLevel : -1);
      Main2.writeLog(this, "New cell inserted at " + nodeId);
    } else
      Main2.writeLog(this, "Cell already exists for this wifi.");

  }

  // On UMTS/HSPA networks only the lower 16 bits identify the cell
  public int normalizeCellId(TelephonyManager tm, int oldCid) {
    // The remainder by 65536 keeps the low 16 bits of a non-negative id. For example, 26,000,123
    // becomes 47,867. Other network types return the id unchanged.
    int cid = oldCid;
    tm.getNetworkType();
    switch (tm.getNetworkType()) {
      case TelephonyManager.NETWORK_TYPE_UMTS:
      case TelephonyManager.NETWORK_TYPE_HSUPA:
      case TelephonyManager.NETWORK_TYPE_HSPA:
      case TelephonyManager.NETWORK_TYPE_HSPAP:
      case TelephonyManager.NETWORK_TYPE_HSDPA:
        cid %= 0x10000;
        break;
    }

    return cid;
  }


  /**
   * Returns {connected ms, on ms}, including any interval still open. It returns null only when
   * storedOnly is true and the service is not running. For example, 5,000 ms connected plus 2,000
   * ms open against 6,000 ms on gives 7,000, which is then capped to 6,000.
   */
  public static long[] getWifiTimes(Context context, boolean storedOnly) {
    long[] ret = null;
    if (!storedOnly || isServiceRunning(context)) {
      ret = new long[]{wifiConnectedTime, wifiOnTime};

      if (connectedSince != 0)
        ret[0] += (SystemClock.elapsedRealtime() - connectedSince);

      if (wifiOnSince != 0)
        ret[1] += (SystemClock.elapsedRealtime() - wifiOnSince);

      // connected time cannot exceed on time
      if (ret[0] > ret[1]) ret[0] = ret[1];
    }
    return ret;
  }

}
