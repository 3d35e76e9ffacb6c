/*
 * Button handler for the purchase result dialog: it closes the dialog and then calls finish on the
 * parent listener's InAppBilling.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class PurchaseDismissListener implements DialogInterface.OnClickListener
{
	final PurchaseFinishedListener parent;
	PurchaseDismissListener(PurchaseFinishedListener parent)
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
