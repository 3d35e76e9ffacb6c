// Stand-in for the Play in-app billing helper used by the licence check: setup succeeds and the
// inventory holds no purchase. Only a test's call to addPurchaseForTest puts a purchase in it.
package com.belderex.smartwifitoggler.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
	private static final List<Purchase> testPurchases = new ArrayList<Purchase>();

	public IabHelper(Context context, String base64PublicKey) {
	}

	// Test seam, used by nothing in the app: the next queryInventory returns this purchase.
	public static synchronized void addPurchaseForTest(Purchase purchase) {
		testPurchases.add(purchase);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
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
}
