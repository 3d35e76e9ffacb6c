/*
 * Dialog button handler used by WifiPolicyListener. It opens the system wireless settings screen
 * from the misc activity and then closes the dialog.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class WirelessSettingsListener implements DialogInterface.OnClickListener
{
	final WifiPolicyListener owner;
		WirelessSettingsListener(WifiPolicyListener obj){
			this.owner=obj;
		}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.misc.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		dialog.dismiss();
	}

}
