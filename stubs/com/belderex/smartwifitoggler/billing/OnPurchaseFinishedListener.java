// Stand-in for the Play in-app billing helper: the purchase-finished listener (its method is in BillingService).
package com.belderex.smartwifitoggler.billing;

public interface OnPurchaseFinishedListener extends BillingService {
}
