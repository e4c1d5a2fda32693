/*
 * Talks to the Play Store billing service through a bound AIDL interface. startSetup binds the
 * service, and queryInventoryAsync and launchPurchaseFlow depend on that connection being made,
 * because they use mService without a check. A purchase takes two calls: launchPurchaseFlow starts
 * the store screen and remembers the request code and listener, and the activity must then pass
 * its result to handleActivityResult. Listeners run on the main thread, except for
 * launchPurchaseFlow's early failure and for handleActivityResult, which call them on the caller's
 * thread.
 */
package com.belsarix.game.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.*;
import android.os.*;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/** Play Store billing, version 3; listeners run on the UI thread; native code checks signatures. */
public class MyLiker {
	/**
	 * Response codes used locally: user-cancelled for a flow that did not return OK, unavailable
	 * when binding fails, and error when a service call fails.
	 */
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ERROR = 6;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, LikeResult info);
	}

	private final Context mContext;
	/**
	 * Posting through this handler makes a listener run on the main thread after the current call
	 * has returned.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public MyLiker(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The intent is limited to the Play Store package, so only that package's billing service
		// can be bound.
		serviceIntent.setPackage("com.android.vending");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response = RESULT_ERROR;
				try {
					// Asks for API version 3 for in-app items; if the call throws, response stays
					// RESULT_ERROR.
					response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
				} catch (RemoteException e) {
				}
				listener.onIabSetupFinished(new IabResult(response));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		// If no service matches the intent or the bind is refused, the listener still hears back
		// with RESULT_BILLING_UNAVAILABLE, posted so that it runs after startSetup returns.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Cleared so that dispose does not unbind a connection that was never made.
			mServiceConn = null;
			mHandler.post(() -> listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE)));
		}
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		// getPurchases is a blocking binder call, so it runs off the main thread.
		new Thread(() -> {
			Inventory inventory = new Inventory();
			// Stays RESULT_ERROR unless the whole read succeeds; a missing list or bad JSON gives
			// an error, and any purchases parsed before the failure stay in the inventory.
			int response = RESULT_ERROR;
			try {
				Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
				ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The two lists are paired by index, so the i-th signature belongs to the i-th
				// purchase; a later purchase with the same SKU replaces the earlier one.
				for (int i = 0; i < purchases.size(); i++) {
					LikeResult purchase = new LikeResult(purchases.get(i), signatures.get(i));
					inventory.mPurchases.put(purchase.getSku(), purchase);
				}
				// Read last, after all parsing; if the bundle has no RESPONSE_CODE, the default 0
				// counts as success.
				response = owned.getInt("RESPONSE_CODE");
			} catch (Exception e) {
			}
			IabResult result = new IabResult(response);
			mHandler.post(() -> listener.onQueryInventoryFinished(result, inventory));
		}).start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		int response = RESULT_ERROR;
		try {
			// extraData is passed as the developer payload, which comes back later inside the
			// purchase JSON.
			Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
			response = buy.getInt("RESPONSE_CODE");
			if (response == 0) {
				PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
				act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				// Stored only after the screen has started, so a failed start leaves no flow for
				// handleActivityResult to match.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				return;
			}
		} catch (RemoteException | IntentSender.SendIntentException e) {
		}
		// Reached on a non-zero response or a failed call; the listener is called at once with no
		// purchase.
		listener.onIabPurchaseFinished(new IabResult(response), null);
	}

	/** True only for the result of the purchase flow under way. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with another request code, or one that arrives with no flow under way, is left
		// for the caller to handle.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared first, so the same result arriving twice is reported only once.
		mPurchaseListener = null;
		// Any result code other than RESULT_OK counts as a user cancel.
		int response = RESULT_USER_CANCELED;
		LikeResult purchase = null;
		try {
			if (resultCode == Activity.RESULT_OK)
				response = data.getIntExtra("RESPONSE_CODE", 0);
			// On success, missing data or JSON that will not parse turns the response into
			// RESULT_ERROR.
			if (response == 0)
				purchase = new LikeResult(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
		} catch (Exception e) {
			response = RESULT_ERROR;
		}
		listener.onIabPurchaseFinished(new IabResult(response), purchase);
		return true;
	}

	public void dispose() {
		// Unbinds only a connection that startSetup made; a second call does nothing.
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
	}
}
