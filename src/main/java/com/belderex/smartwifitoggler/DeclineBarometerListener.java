package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class DeclineBarometerListener implements DialogInterface.OnClickListener {
	final Main2 owner;
	
	DeclineBarometerListener(Main2 owner)
	{
		this.owner = owner;            		
	}
	
	 /**
	  * Closes the dialog with no other effect.
	  */
	 @Override
     public void onClick(DialogInterface dialog, int which) {
         dialog.dismiss();            		 
     }   
}
