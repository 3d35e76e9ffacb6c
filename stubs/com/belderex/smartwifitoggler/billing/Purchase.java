// Stand-in for the Play in-app billing helper: one purchase (state 0 is purchased). Only tests create one.
package com.belderex.smartwifitoggler.billing;

public class Purchase {
	private final String sku;
	private final int purchaseState;

	public Purchase(String sku, int purchaseState) {
		this.sku = sku;
		this.purchaseState = purchaseState;
	}

	public String getSku() {
		return sku;
	}

	public int getPurchaseState() {
		return purchaseState;
	}
}
