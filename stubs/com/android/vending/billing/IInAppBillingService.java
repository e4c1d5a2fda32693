package com.android.vending.billing;

import android.os.*;

/** Stand-in for the Play Store's billing interface, version 3; its Stub is an in-process binder. */
public interface IInAppBillingService {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		public static IInAppBillingService asInterface(IBinder binder) {
			// Casts only; real stubs proxy remote binders.
			return (IInAppBillingService) binder;
		}
	}
}
