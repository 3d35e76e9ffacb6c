/*
 * Dismiss button handler for the sleep lock explanation shown by WiFiLockClickListener. It just
 * closes the dialog.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class WiFiLockNoticeListener implements DialogInterface.OnClickListener {

	final  WiFiLockClickListener parent;
		
	WiFiLockNoticeListener(WiFiLockClickListener obj) {
		this.parent=obj;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
