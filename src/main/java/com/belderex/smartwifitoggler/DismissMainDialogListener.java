/*
 * Button handler for a Main2 dialog that just closes the dialog and changes nothing else.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class DismissMainDialogListener implements DialogInterface.OnClickListener
{
		final Main2 owner;
		
		DismissMainDialogListener(Main2 owner)
		{
			this.owner = owner;
		}

		@Override
		public void onClick(DialogInterface dialog, int arg1) 
		{
			dialog.dismiss();
		}

}
