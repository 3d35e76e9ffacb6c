/*
 * Closes a Main2 dialog without doing anything else; unlike ConfirmResetListener it starts no
 * RefreshTask and clears no history.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class DismissResetDialogListener implements DialogInterface.OnClickListener {
	final Main2 owner;
	
	 DismissResetDialogListener(Main2 owner)
	    {
	    	this.owner = owner;
	    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
	}
}
