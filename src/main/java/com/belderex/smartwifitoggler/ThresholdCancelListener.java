/*
 * Cancel handler for the hop threshold dialog. It closes the dialog and leaves hop_threshold and
 * its summary unchanged.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class ThresholdCancelListener implements DialogInterface.OnClickListener {

	final ThresholdDialogClickListener parent;

	ThresholdCancelListener(ThresholdDialogClickListener obj) {
		this.parent = obj;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
