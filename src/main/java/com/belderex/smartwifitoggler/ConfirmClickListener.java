/*
 * Dialog button handler that asks for device admin through Main2.requestDeviceAdmin and then
 * dismisses its dialog.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener
{
	final PeriodicWiFiCheck activity;
	ConfirmClickListener(PeriodicWiFiCheck act) {activity = act;}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		Main2.requestDeviceAdmin(activity);
		arg0.dismiss();
	}
}
