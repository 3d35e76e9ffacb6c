/*
 * Dialog button handler that stores 0 under awake_only_asa through the PreferencesWiFiHopper
 * screen and then closes the dialog. AwakeOnlyEnableListener stores 1 instead.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class AwakeOnlyDisableListener implements DialogInterface.OnClickListener
{
	
		final PreferencesWiFiHopper preferences;
		
		AwakeOnlyDisableListener(PreferencesWiFiHopper activity) {
			this.preferences = activity;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			PreferenceHelper.putIntPref(preferences,"awake_only_asa",0);
			dialog.dismiss();
			
		}

	}
