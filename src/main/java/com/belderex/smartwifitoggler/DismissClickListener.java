package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

/**
* Generic click listener that simply dismisses the parent dialog
*
*/ 
final class DismissClickListener implements DialogInterface.OnClickListener
{
	/**
	 * Used where a button only needs to close its dialog, with no other effect.
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.dismiss();
	}
}
