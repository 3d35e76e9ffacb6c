package com.belderex.smartwifitoggler;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps main.monitorService set while bound and null after an unexpected disconnect; the notification
 * listeners check it before use.
 */
class MainServiceConnection implements ServiceConnection {

	final PreferencesMain main;
	
	MainServiceConnection(PreferencesMain main) {
		this.main = main;
	}
	
	// Called when the connection with the service disconnects unexpectedly
	public void onServiceDisconnected(ComponentName className) {
		this.main.monitorService = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// This is called when the connection with the service has been
		// established, giving us the object we can use to
		// interact with the service.
		WifiMonitorBinder binder = (WifiMonitorBinder) service;

		this.main.monitorService = binder.getService();
	}
}
