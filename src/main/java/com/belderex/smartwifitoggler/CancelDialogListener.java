/*
 * Dialog button handler that closes the dialog on click and does nothing else.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final Statistics statistics;
	
	CancelDialogListener(final Statistics s) {
		statistics = s;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
