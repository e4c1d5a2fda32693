package com.belsarix.game.util;

import java.util.HashMap;

/** The owned purchases by SKU. */
public class Inventory {
	final HashMap<String, LikeResult> mPurchases = new HashMap<>();

	/**
	 * Null for a SKU not owned; one entry per SKU.
	 */
	public LikeResult getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
