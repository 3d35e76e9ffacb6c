// Stand-in for the Play in-app billing helper used by the purchase screen: setup succeeds and
// every purchase flow ends as cancelled by the user; it never reports a purchase.
package com.belderex.smartwifitoggler.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class LicenseChecker {
	// Play billing response code for a purchase the user cancelled.
	static final int RESULT_USER_CANCELED = 1;

	public LicenseChecker(Context context, String base64PublicKey) {
	}

	public void startSetup(OnSetupFinishedListener listener) {
		listener.onSetupFinished(new BillingResult(0, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, BillingService listener,
			String extraData) {
		listener.onPurchaseFinished(new BillingResult(RESULT_USER_CANCELED, "User canceled."), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
