/*
 * Keeps at most one pending wake-up broadcast for the keep_alive action, set to fire 1,200,000 ms
 * (20 minutes) of elapsed realtime after it is armed. A non-null alarmIntent doubles as the
 * running flag. start arms an alarm only when it is null, stop cancels and clears it, and
 * reschedule replaces it unconditionally.
 */
package com.belderex.smartwifitoggler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class KeepAliveAlarm {
	
	Context context = null;
	AlarmManager alarmManager = null;
	PendingIntent alarmIntent = null;
	
	final WifiMonitorService service;
	
	public KeepAliveAlarm(WifiMonitorService service, Context context) {
		this.service = service;
		this.context = context;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
	
	public synchronized void start() {
		Main2.log("KeepAlive: Starting...");
		// This branch is also taken after the one-shot alarm has fired, because nothing in this
		// class clears alarmIntent on firing; reschedule re-arms it.
		if (alarmIntent != null) {
			Main2.log("KeepAlive: already running.");
		} else {
			
			scheduleAlarm();
		}
	}
	
	private synchronized void scheduleAlarm() {
		if (alarmIntent != null) {
			try {
				// Cancelling first keeps a single alarm pending.
				alarmManager.cancel(alarmIntent);
				alarmIntent.cancel();
			} catch (Exception ex) {}
		}
		
		Main2.log("KeepAlive: Alarm set.");
		alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				"com.belderex.smartwifitoggler.keep_alive"), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1200000, alarmIntent);
	}
	
	public synchronized void stop() {
		Main2.log("KeepAlive: Stopping...");
		if (alarmIntent != null) {
			Main2.log("KeepAlive: Stopped.");
			alarmManager.cancel(alarmIntent);
			alarmIntent.cancel();
			alarmIntent = null;
		}
	}

	/**
	 * Reschedules the alarm.
	 */
	public void reschedule() {
		scheduleAlarm();
	}
}
