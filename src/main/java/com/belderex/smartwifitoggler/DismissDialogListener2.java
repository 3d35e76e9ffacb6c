/*
 * Positive button handler of the access point detail dialog built by StatisticsItemClickListener;
 * a click closes that dialog.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
	final StatisticsItemClickListener parent;
	
	DismissDialogListener2(final StatisticsItemClickListener p) {
		parent = p;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
