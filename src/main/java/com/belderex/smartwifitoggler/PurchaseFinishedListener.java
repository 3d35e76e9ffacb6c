/*
 * Acts on the result of the license purchase flow. A successful purchase of the license SKU
 * records today as the license check day and sets license to 1. A failure with response 7 is
 * handled the same way, and the billing stays open until the dialog button finishes it. Any other
 * failure clears the license. Every path except response 7 ends by calling finish on the
 * InAppBilling.
 */
package com.belderex.smartwifitoggler;

import android.app.AlertDialog;

import com.belderex.smartwifitoggler.billing.IabResult;
import com.belderex.smartwifitoggler.billing.OnPurchaseFinishedListener;
import com.belderex.smartwifitoggler.billing.Purchase;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class PurchaseFinishedListener implements OnPurchaseFinishedListener
{

	final InAppBilling billing;
	PurchaseFinishedListener(InAppBilling billing)
	{
		this.billing=billing;
	}
	@Override
	public void onPurchaseFinished(IabResult result, Purchase purchase)
	{
    	// A successful purchase of any other SKU stores nothing but still reaches finish.
    	if (!result.isFailure()) 
    	{
    		if (purchase.getSku().equals("appdev.swt.license"))
    		{
    			// MMdd keeps only the month and day, as four digits, without a year.
    			SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
    			PreferenceHelper.putStringPref(billing, "license_check_day", sdf.format(Calendar.getInstance().getTime()));
               	PreferenceHelper.putIntPref(billing, "license", 1);
	            Main2.log("License successfully purchased from Google Play");
    		}
        }
    	else
    	{
    		Main2.log("Google Play purchase failed with response ("+result.getResponse()+"): "+result.getMessage());
    		if (result.getResponse()==7 /* user owns the item */)
        	{
    			AlertDialog.Builder builder=new AlertDialog.Builder(billing);
               	builder.setMessage(billing.getResources().getString(R.string.gps_already_owned));
               	builder.setPositiveButton(billing.getResources().getText(R.string.ads_clickme_button_dis),
        			    new PurchaseDismissListener(this));
    			builder.show();
    			SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
    			PreferenceHelper.putStringPref(billing, "license_check_day", sdf.format(Calendar.getInstance().getTime()));
               	PreferenceHelper.putIntPref(billing, "license", 1);
	            Main2.log("License a;ready owned on Google Play");
	            // Returning early leaves the dialog on screen; PurchaseDismissListener finishes
	            // the billing when its button is tapped.
	            return;
        	}
    		else
    			billing.clearLicense(true);
		}
    	billing.finish();
    	return;
     }

}
