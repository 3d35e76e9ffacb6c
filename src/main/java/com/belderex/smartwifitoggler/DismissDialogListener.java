/*
 * Dialog button handler for Main2 that only dismisses the dialog it belongs to, with no other
 * effect on state or preferences.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final Main2 owner;
	
	DismissDialogListener(Main2 owner)
	{
		this.owner = owner;            		
	}
	
	 @Override
     public void onClick(DialogInterface dialog, int which) {
         dialog.dismiss();            		 
     }   
}
