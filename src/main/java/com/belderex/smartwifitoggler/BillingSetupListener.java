/*
 * Receives the outcome of billing helper setup for an InAppBilling. On failure it logs the message
 * and shows it in a dialog whose only button, through BillingSetupDismissListener, calls finish on
 * the InAppBilling. On success it starts the purchase flow for the license SKU through the shared
 * InAppBilling.mLicenseChecker, passing billing.mBillingService.
 */
package com.belderex.smartwifitoggler;

import android.app.AlertDialog;

import com.belderex.smartwifitoggler.billing.IabResult;
import com.belderex.smartwifitoggler.billing.OnIabSetupFinishedListener;

class BillingSetupListener implements OnIabSetupFinishedListener
{
	final InAppBilling billing;
	BillingSetupListener(InAppBilling billing)
	{
		this.billing=billing;
	}
	@Override
	public void onIabSetupFinished(IabResult result) 
	{
	      if (!result.isSuccess())
	      {
	    	  Main2.log("Failed to set up GPS in-app billing helper: " + result.getMessage());
        	  AlertDialog.Builder builder=new AlertDialog.Builder(billing);
        	  builder.setMessage(result.getMessage());
        	  builder.setPositiveButton(billing.getResources().getText(R.string.ads_clickme_button_dis),
        			    new BillingSetupDismissListener(this));
        	  builder.show();
	      }
	      else
	    	  InAppBilling.mLicenseChecker.launchPurchaseFlow(billing, "appdev.swt.license", 10001, billing.mBillingService, "mypurchasetoken");
	}
	
}
