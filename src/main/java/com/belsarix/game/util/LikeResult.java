/*
 * Holds one store purchase: the raw JSON and signature as given, for signature checks, plus a
 * parsed copy for reading fields. A missing field reads as an empty string, and JSON that cannot
 * be parsed makes the constructor throw.
 */
package com.belsarix.game.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, read from the store's signed JSON. */
public class LikeResult {
	private final String mOriginalJson;
	private final String mSignature;
	private final JSONObject mPurchase;

	public LikeResult(String json, String signature) throws JSONException {
		mOriginalJson = json;
		mSignature = signature;
		mPurchase = new JSONObject(json);
	}

	public String getSku() {
		return mPurchase.optString("productId");
	}

	public String getDeveloperPayload() {
		return mPurchase.optString("developerPayload");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
