/*
 * Positive button of the location warning dialog: it opens the system location-source settings
 * screen only when some activity resolves that intent, and dismisses the dialog either way.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

class OpenLocationSettingsListener implements DialogInterface.OnClickListener {
	final ServiceToggleClickListener owner;
	
	OpenLocationSettingsListener(ServiceToggleClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		Intent gpsOptionsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Checking first avoids an ActivityNotFoundException from startActivity when no such
		// screen exists.
		if(!owner.activity.getPackageManager().queryIntentActivities(gpsOptionsIntent,
				PackageManager.MATCH_DEFAULT_ONLY).isEmpty())
		{
			owner.activity.startActivity(gpsOptionsIntent);
		}
		dialog.dismiss();
	}

}
