/*
 * Static bridge that forwards each request to the one PlayActivity held in PlayActivity.mThis, so
 * the activity's onCreate must have set that field before any call here. Most methods post their
 * work to the UI thread with runOnUiThread and return at once, so the caller never sees a result
 * or an exception. The multiplayer methods also catch and log any exception thrown on the UI
 * thread. initIt, doIt and sendTrackEvent run on the caller's thread; doIt moves to the UI thread
 * inside PlayActivity.
 */
package com.belsarix.game;

import android.content.Intent;
import android.net.Uri;

import com.google.analytics.tracking.android.EasyTracker;

public class JniEntry {
	private static final String TAG = JniEntry.class.getSimpleName();
	
	/**
	 * Runs directly on the caller's thread; the billing setup it starts reports back later through
	 * the callback address.
	 */
	public static void initIt(long callback_address) {
		PlayActivity.mThis.InitIt(callback_address);
	}
	
	public static void doIt(long callback_address, String payload) {
		PlayActivity.mThis.doIt(callback_address, payload);
	}
	
	/**
	 * The arguments are final so the Runnable can capture them; the quick game starts later, on
	 * the UI thread.
	 */
	public static void startQuickGame(final int minOpponents, final int maxOpponents, final long exclusiveBitMask) {
		PlayActivity.mThis.runOnUiThread(new Runnable() {
			@Override
			public void run() {			
				try {			
					PlayActivity.mThis.startQuickGame(minOpponents, maxOpponents, exclusiveBitMask);
				} catch (Exception ex) {
					android.util.Log.e(TAG, ex.toString(), ex);
				}
			}
		});		
	}

	public static void invitePlayers(final int minOpponents, final int maxOpponents, final long exclusiveBitMask) {
		PlayActivity.mThis.runOnUiThread(new Runnable() {
			@Override
			public void run() {			
				try {			
					PlayActivity.mThis.invitePlayers(minOpponents, maxOpponents, exclusiveBitMask);
				} catch (Exception ex) {
					android.util.Log.e(TAG, ex.toString(), ex);
				}
			}
		});		
	}
	
	public static void acceptInvite() {
		PlayActivity.mThis.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					PlayActivity.mThis.acceptInvite();
				} catch (Exception ex) {
					android.util.Log.e(TAG, ex.toString(), ex);
				}
			}
		});
	}

	public static void leaveRoom() {
		PlayActivity.mThis.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					PlayActivity.mThis.leaveRoom();
				} catch (Exception ex) {
					android.util.Log.e(TAG, ex.toString(), ex);
				}
			}
		});	
	}
	
	/**
	 * The Runnable captures the array by reference, so any change to it before the UI thread runs
	 * changes what is broadcast.
	 */
	public static void broadcastMessage(final byte[] msg, final boolean reliable) {
		PlayActivity.mThis.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					PlayActivity.mThis.broadcastMessage(msg, reliable);
				} catch (Exception ex) {
					android.util.Log.e(TAG, ex.toString(), ex);
				}
			}
		});
	}
	
	public static void postLeaderBoard(final String id, final long score) {
		PlayActivity.mThis.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PlayActivity.mThis.submitLeaderBoard(id, score);
			}
		});
	}
	
	public static void showAds() {
		PlayActivity.mThis.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PlayActivity.mThis.showAds();
			}
		});
	}
	
	public static void shareText(final String subject, final String body) {
		PlayActivity.mThis.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
				// Wrapping the intent in a chooser lets the user pick any app that accepts plain
				// text.
				PlayActivity.mThis.startActivity(Intent.createChooser(sharingIntent, "Select Application"));
			}
		});
	}
	
	public static void shareImage(final String imageName, final String message) {
		PlayActivity.mThis.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PlayActivity.mThis.shareImage(imageName, message);
			}
		});
	}
		
	public static void rateApp() {
		PlayActivity.mThis.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Uri uri = Uri.parse("market://details?id=" + PlayActivity.mThis.getApplicationContext().getPackageName());
				Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
				// The store page opens only when at least one activity resolves the market URI;
				// otherwise the call does nothing.
				if (PlayActivity.mThis.getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) {
					PlayActivity.mThis.startActivity(rateAppIntent);
				}
			}
		});
	}
	
	public static void showFullScreenAds() {
		PlayActivity.mThis.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PlayActivity.mThis.showFullScreenAds();
			}
		});
	}
	
	public static void hideAds() {
		PlayActivity.mThis.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PlayActivity.mThis.hideAds();
			}
		});
	}
	
	/**
	 * Runs on the caller's thread; the int value is boxed to a Long for sendEvent, so 3 becomes
	 * 3L.
	 */
	public static void sendTrackEvent(String category, String action, String label, final int value) {
		EasyTracker.getTracker().sendEvent(category, action, label, Long.valueOf(value));
	}
}
