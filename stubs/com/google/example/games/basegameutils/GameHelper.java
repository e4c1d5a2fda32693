/*
 * Ties a GoogleApiClient's connection to activity start and stop.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for BaseGameUtils' GameHelper: every sign-in is accepted. */
public class GameHelper {
	public static final int CLIENT_GAMES = 1;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	public GameHelperListener mListener;
	private final GoogleApiClient mApiClient;

	public GameHelper(Activity activity, int clientsToUse) {
		mApiClient = new GoogleApiClient(activity);
	}

	public void enableDebugLog(boolean enabled) {
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
	}

	public boolean isSignedIn() {
		return mApiClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		mApiClient.connect();
		// Reports success at once, without waiting for a connection result.
		mListener.onSignInSucceeded();
	}

	public GoogleApiClient getApiClient() {
		return mApiClient;
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}

	public void onStart(Activity activity) {
		mApiClient.connect();
	}

	public void onStop() {
		mApiClient.disconnect();
	}
}
