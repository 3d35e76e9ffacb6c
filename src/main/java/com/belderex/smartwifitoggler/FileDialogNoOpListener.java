/*
 * Dialog button listener whose click does nothing, so the button has no effect beyond the dialog's
 * own handling.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class FileDialogNoOpListener implements DialogInterface.OnClickListener
{
	final FileDialog dialog;
	FileDialogNoOpListener(FileDialog dialog)
	{
		this.dialog=dialog;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		return;	
	}
	
}
