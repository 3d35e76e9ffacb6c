/*
 * Dialog button handler that stores notif_min_priority as 1, asks the bound monitor service, when
 * one is set, to refresh its notification, then dismisses.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class NotifMinPriorityOnListener implements DialogInterface.OnClickListener {

	final PreferencesMain main;
	
	NotifMinPriorityOnListener(PreferencesMain main) {
		this.main = main;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		PreferenceHelper.putIntPref(this.main, "notif_min_priority", 1);
		if (this.main.monitorService != null) {
			this.main.monitorService.refreshNotification();
		}
		dialog.dismiss();
	}
	
}
