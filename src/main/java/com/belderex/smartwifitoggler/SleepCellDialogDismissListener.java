/*
 * Close button of the sleep detection notice. It only dismisses the dialog, since the preference
 * was already written before the dialog was shown.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class SleepCellDialogDismissListener implements DialogInterface.OnClickListener
{
	final SleepCellClickListener parent;
	SleepCellDialogDismissListener(SleepCellClickListener par){parent = par;}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.dismiss();
	}
}
