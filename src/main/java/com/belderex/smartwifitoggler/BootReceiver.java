/*
 * Handles the boot broadcast: it logs the start through Main2.writeLog, then asks for
 * WifiMonitorService with the startup action.
 */
package com.belderex.smartwifitoggler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Boot receiver: sends the startup action without "force", so the service honours boot_option.
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, WifiMonitorService.class);
		serviceIntent.setAction("com.belderex.smartwifitoggler.startup");
		// Logged before the service is asked to start.
		Main2.writeLog(context, "Boot Startup...");
		context.startService(serviceIntent);
	}
}
