package com.belderex.smartwifitoggler;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class HopperServiceConnection implements ServiceConnection {
	
		final PreferencesWiFiHopper preferences;
		
		HopperServiceConnection(PreferencesWiFiHopper  activity) {
			
			this.preferences = activity;
		}

		/**
		 * Clearing the reference tells users of service that the service is gone.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Connection with the service was lost, drop the reference.
			this.preferences.service = null;


		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service is local, so its IBinder can be cast to the
			// concrete binder class to get the service object.
			WifiMonitorBinder binder = (WifiMonitorBinder) service;
			// service is set here and becomes null again on disconnection, so code using it
			// must handle null.
			preferences.service = binder.getService();

		}
	}
