// Stand-in for the Play in-app billing helper: the setup-finished listener of LicenseChecker.
package com.belderex.smartwifitoggler.billing;

public interface OnSetupFinishedListener {
	void onSetupFinished(BillingResult result);
}
