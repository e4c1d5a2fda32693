/*
 * Purchases are owned only after confirmPurchase, and each instance signs with its own fresh RSA
 * key, unlike the Play Store, which signs with the app's licensing key.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.*;
import java.util.ArrayList;

/** Stand-in for the Play Store's billing: owns nothing until a test confirms a purchase. */
public class InAppBillingService extends IInAppBillingService.Stub {
	private final Context mContext;
	private final KeyPair mKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	private final ArrayList<String> mPurchases = new ArrayList<>();
	private final ArrayList<String> mSignatures = new ArrayList<>();

	public InAppBillingService(Context context) throws Exception {
		mContext = context;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent("PURCHASE").putExtra("packageName", packageName).putExtra("sku", sku)
				.putExtra("developerPayload", developerPayload);
		Bundle buy = new Bundle();
		buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return buy;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle owned = new Bundle();
		owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(mPurchases));
		owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(mSignatures));
		return owned;
	}

	public synchronized Intent confirmPurchase(Intent screen) throws Exception {
		String purchase = new JSONObject().put("packageName", screen.getStringExtra("packageName"))
				.put("productId", screen.getStringExtra("sku")).put("purchaseTime", System.currentTimeMillis())
				.put("developerPayload", screen.getStringExtra("developerPayload")).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(mKeys.getPrivate());
		signer.update(purchase.getBytes());
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		mPurchases.add(purchase);
		mSignatures.add(signature);
		return new Intent().putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", signature);
	}
}
