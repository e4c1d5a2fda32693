package com.google.android.gms.common.api;

import android.content.Context;

/** Stand-in for Play services' client: connecting signs in the player of its context. */
public class GoogleApiClient {
	private final Context mContext;
	private boolean mConnected;

	public GoogleApiClient(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Connects at once, not asynchronously.
	 */
	public void connect() {
		mConnected = true;
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
