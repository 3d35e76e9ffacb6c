// Stand-in for the Play in-app billing helper: receives the end of a purchase flow.
package com.belderex.smartwifitoggler.billing;

public interface BillingService {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
