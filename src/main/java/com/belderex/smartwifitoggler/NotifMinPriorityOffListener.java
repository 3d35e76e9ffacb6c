/*
 * Dialog button handler that stores notif_min_priority as 0, asks the bound monitor service, when
 * one is set, to refresh its notification, then dismisses.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class NotifMinPriorityOffListener implements DialogInterface.OnClickListener {
	
	final PreferencesMain main;
	
	NotifMinPriorityOffListener(PreferencesMain main) {
		this.main = main;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		PreferenceHelper.putIntPref(this.main, "notif_min_priority", 0);
		if (this.main.monitorService != null) {
			this.main.monitorService.refreshNotification();
		}
        dialog.dismiss();			
	}

}
