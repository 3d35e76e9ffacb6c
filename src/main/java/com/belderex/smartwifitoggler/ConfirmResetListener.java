package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class ConfirmResetListener implements DialogInterface.OnClickListener {
	final Main2 owner;
	
	 ConfirmResetListener(Main2 owner)
	    {
	    	this.owner = owner;
	    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Order: start RefreshTask, clear historyFragment if it exists, then close the dialog.
		new RefreshTask(owner).execute((Void[]) null);
		if (owner.historyFragment != null)
			owner.historyFragment.clearRecords();
		dialog.dismiss();
	}
}
