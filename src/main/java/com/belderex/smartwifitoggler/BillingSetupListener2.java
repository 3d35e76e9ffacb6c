/*
 * Receives the outcome of the in-app billing setup started by LicenseChecker.checkGoogleLicense
 * and turns it into the stored license flag. On success it records today's MMdd as the check day.
 * It then queries the inventory through the checker's billingHelper and sets license to 1 only
 * when the license purchase exists with purchase state 0.
 */
package com.belderex.smartwifitoggler;

import android.util.Log;

import com.belderex.smartwifitoggler.billing.IabResult;
import com.belderex.smartwifitoggler.billing.Inventory;
import com.belderex.smartwifitoggler.billing.OnIabSetupFinishedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class BillingSetupListener2 implements OnIabSetupFinishedListener {
	final LicenseChecker checker;

	BillingSetupListener2(LicenseChecker checker) {
		this.checker = checker;
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (!result.isSuccess()) {
			// Oh noes, there was a problem.
			Log.d("SWT", "In-app Billing setup failed: " + result);
			// A setup failure clears both the license flag and the check day.
			checker.resetLicense(true);
		} else {
			Log.d("SWT", "In-app Billing is set up OK");
			
            try {
                
				SimpleDateFormat mdf = new SimpleDateFormat("MMdd");
				PreferenceHelper.putStringPref(checker.context, "license_check_day", 
						mdf.format(Calendar.getInstance().getTime()));
                
                Inventory inventory = checker.billingHelper.queryInventory(false, null);

                if (inventory.hasPurchase("appdev.swt.license")
                		&& inventory.getPurchase("appdev.swt.license").getPurchaseState() == 0) {
                	PreferenceHelper.putIntPref(checker.context, "license", 1);
					Main2.log("License is valid on Google Play");
                } else {
                	// With no owned purchase the flag goes to 0, but the check day written above
                	// is kept.
                	checker.resetLicense(false);
                }
                
            } catch (Exception ex) {
        		Main2.log("Inventory query exception: " + ex.getMessage());
            	checker.resetLicense(true);
            }
		}
	}
}
