/*
 * Dialog button handler that starts the InAppBilling activity from the given activity and then
 * dismisses the dialog.
 */
package com.belderex.smartwifitoggler;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class InAppBillingDialogListener implements DialogInterface.OnClickListener {
	final Activity activity;

	InAppBillingDialogListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent serviceIntent = new Intent(this.activity, InAppBilling.class);
		this.activity.startActivity(serviceIntent);
		dialog.dismiss();	
	}
}
