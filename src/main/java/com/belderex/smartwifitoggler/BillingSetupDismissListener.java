/*
 * Button handler for the billing setup error dialog: it closes the dialog and then calls finish on
 * the parent listener's InAppBilling.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class BillingSetupDismissListener implements DialogInterface.OnClickListener
{
	final BillingSetupListener parent;
	
	BillingSetupDismissListener(BillingSetupListener parent)
	{
		this.parent=parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		parent.billing.finish();
	}
}
