/*
 * Cancel button of the interval dialog; it only dismisses the dialog, so the timer keeps its
 * current interval.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class IntervalCancelListener implements DialogInterface.OnClickListener
{
	final IntervalClickListener parent;
	IntervalCancelListener(IntervalClickListener par) {parent = par;}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.dismiss();
	}
}
