/*
 * Counterpart of AwakeOnlyDisableListener. On click it stores 1 under awake_only_asa through
 * PreferenceHelper and then dismisses the dialog.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class AwakeOnlyEnableListener  implements DialogInterface.OnClickListener{
	final PreferencesWiFiHopper preferences;
	
	AwakeOnlyEnableListener(PreferencesWiFiHopper activity) {
		this.preferences = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PreferenceHelper.putIntPref(preferences,"awake_only_asa",1);
		dialog.dismiss();
	}

}
