// Stand-in for the Play in-app billing helper: setup succeeds, the inventory holds no purchase and
// every purchase flow ends as cancelled by the user. Only a test's call to addPurchaseForTest puts
// a purchase in the inventory.
package com.belderex.smartwifitoggler.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
	// Play billing response code for a purchase the user cancelled.
	static final int RESULT_USER_CANCELED = 1;

	private static final List<Purchase> testPurchases = new ArrayList<Purchase>();

	public IabHelper(Context context, String base64PublicKey) {
	}

	// Test seam, used by nothing in the app: the next queryInventory returns this purchase.
	public static synchronized void addPurchaseForTest(Purchase purchase) {
		testPurchases.add(purchase);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Calls the listener at once, before startSetup returns; the real helper binds to the
		// billing service and reports later.
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
		Inventory inventory = new Inventory();
		synchronized (IabHelper.class) {
			for (Purchase purchase : testPurchases)
				inventory.addPurchase(purchase);
			testPurchases.clear();
		}
		return inventory;
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener,
			String extraData) {
		listener.onPurchaseFinished(new IabResult(RESULT_USER_CANCELED, "User canceled."), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Always false, even for the purchase flow's request code; the real helper returns true
		// for that code.
		return false;
	}

	public void dispose() {
	}
}
