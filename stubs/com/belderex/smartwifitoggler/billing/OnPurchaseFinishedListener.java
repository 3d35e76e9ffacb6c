// Stand-in for the Play in-app billing helper: receives the end of a purchase flow.
package com.belderex.smartwifitoggler.billing;

public interface OnPurchaseFinishedListener {
	void onPurchaseFinished(IabResult result, Purchase purchase);
}
