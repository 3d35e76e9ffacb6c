/*
 * Dialog click handler whose onClick does nothing. An AlertDialog button still closes its dialog
 * by default.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class WiFiLockNoopListener implements DialogInterface.OnClickListener{
	
		final PreferencesWiFiLock preferences;
		
		WiFiLockNoopListener(PreferencesWiFiLock activity) {
			this.preferences = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

		}

	}
