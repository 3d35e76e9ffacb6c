// Stand-in for the Play in-app billing helper: the setup-finished listener of IabHelper.
package com.belderex.smartwifitoggler.billing;

public interface OnIabSetupFinishedListener {
	void onIabSetupFinished(IabResult result);
}
