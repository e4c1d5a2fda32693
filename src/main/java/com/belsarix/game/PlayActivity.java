/*
 * Cocos2d-x activity that hosts the game and handles the requests JniEntry forwards: banner and
 * interstitial ads, Google Play Games leaderboards and real-time multiplayer, sharing, and in-app
 * billing through MyLiker. onCreate stores the instance in mThis, builds the ads and gives the
 * analytics tracker its context. The lifecycle callbacks pass pause, resume, start, stop and
 * activity results on to the ad view, the multiplayer object and the helpers. Billing runs in two
 * steps: InitIt sets up MyLiker and queries owned items, and doIt launches a purchase. Both steps
 * end in faActionFinished, which runs on the GL thread with the callback address last stored in
 * mCallback_address.
 */
package com.belsarix.game;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.belsarix.game.util.Base64;
import com.belsarix.game.util.IabResult;
import com.belsarix.game.util.Inventory;
import com.belsarix.game.util.LikeResult;
import com.belsarix.game.util.MyLiker;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PlayActivity extends Cocos2dxActivity {
	/**
	 * Set in onCreate and never cleared; JniEntry reaches the activity only through this field.
	 */
	public static PlayActivity mThis;

	private InterstitialAd interstitial;
	private AdView adView;
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	private GameHelper mGoogleGameHelper;
	private GoogleMultiPlayer mGoogleMultiPlayer;
		
	/**
	 * Implemented in native code. It receives one of the FA_ codes below, plus the developer
	 * payload, the base64 original JSON and the signature, which are null unless a purchase was
	 * found.
	 */
	public static native void faActionFinished(long callback_address,
			int result, String payload, String signedData, String signature);
	
	/**
	 * Request code for the purchase flow; onActivityResult offers every result to mHelper first.
	 */
	static final int RC_REQUEST = 80001;
	static final String SKU_PREMIUM = "tap_premium";
	static final int FA_NOT_SUPPORTED = 0;
	static final int FA_NOT_PURCHASED = 1;
	static final int FA_PURCHASED = 2;
	
	/**
	 * Callback address for the next billing report. InitIt and doIt overwrite it, so the listeners
	 * answer only the latest caller.
	 */
	long mCallback_address;
	
	MyLiker mHelper;
	
	public static native void setIpValues(final int[] ip_values);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mThis = this;
		
		createAds();
		
		EasyTracker.getInstance().setContext(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // mHelper gets the first chance at each result. If it consumes the result, the activity,
	    // the game helper and the multiplayer object never see it. Any exception thrown here is
	    // logged and handling continues.
	    try {						
			if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
				return;
			}		
		} catch (Exception ex) {
			android.util.Log.d("PlayActivity", ex.toString(), ex);
		}
	    
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    if(mGoogleGameHelper != null)
	    	mGoogleGameHelper.onActivityResult(requestCode, resultCode, data);
	    if(mGoogleMultiPlayer != null)
	    	mGoogleMultiPlayer.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(adView != null)
			adView.resume();
	}
	
	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();
		
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		if(mGoogleMultiPlayer != null)
			mGoogleMultiPlayer.onStart();
		
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		if(mGoogleMultiPlayer != null)
			mGoogleMultiPlayer.onStop();
		super.onStop();
		
		EasyTracker.getInstance().activityStop(this);
	}

	private boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // Returns true only when an active network exists and is connected; a null NetworkInfo
	    // means there is none.
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}
	
	public void submitLeaderBoard(final String id, final long score) {
		// The game helper is created lazily and reused on later calls, unless createMultiPlayer
		// has replaced it.
		if(mGoogleGameHelper == null) {
			mGoogleGameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
			mGoogleGameHelper.enableDebugLog(true);		
		}
		
		if(mGoogleGameHelper.isSignedIn()) {
			submitScore(id, score);
		} else {
			GameHelper.GameHelperListener listener = new GameHelper.GameHelperListener() {

				@Override
				public void onSignInFailed() {

				}

				@Override
				public void onSignInSucceeded() {
					submitScore(id, score);
				}
				
			};
			
			// If setup throws, the listener is stored directly in the helper's field, so a
			// successful sign-in still submits the score.
			try{
				mGoogleGameHelper.setup(listener);
			} catch(Exception ex){
				mGoogleGameHelper.mListener = listener;
			}
			
			// Sign-in finishes asynchronously; if it fails, the listener does nothing and the
			// score is not submitted.
			mGoogleGameHelper.beginUserInitiatedSignIn();
		}
	}
	
	private void submitScore(final String id, final long score) {
		// A negative score skips submission, so a call with -1 only opens the leaderboard screen.
		if(score >= 0)
			Games.Leaderboards.submitScore(mGoogleGameHelper.getApiClient(), id, score);

		// An id of "all", in any letter case, opens the list of every leaderboard instead of a
		// single one; both screens use request code 5001.
		if(id.equalsIgnoreCase("all"))
			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleGameHelper.getApiClient()), 5001);
		else 
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleGameHelper.getApiClient(), id), 5001);
	}
	
	public void startQuickGame(final int minOpponents, final int maxOpponents, final long exclusiveBitMask) {
		createMultiPlayer();	
		mGoogleMultiPlayer.startQuickGame(minOpponents, maxOpponents, exclusiveBitMask);
	}
	
	public void invitePlayers(final int minOpponents, final int maxOpponents, final long exclusiveBitMask) {
		createMultiPlayer();		
		mGoogleMultiPlayer.invitePlayers(minOpponents, maxOpponents, exclusiveBitMask);
	}
	
	public void acceptInvite() {
		createMultiPlayer();		
		mGoogleMultiPlayer.acceptInvite();	
	}
	
	public void leaveRoom() {
		if(mGoogleMultiPlayer != null)
			mGoogleMultiPlayer.leaveRoom();
	}
	
	public void broadcastMessage(final byte[] msg, final boolean reliable) {
		mGoogleMultiPlayer.broadcastMessage(msg, reliable);
	}
	
	/**
	 * Each call builds a new game helper and multiplayer object, replacing any pair from an
	 * earlier call.
	 */
	private void createMultiPlayer() {
		mGoogleGameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);		
		mGoogleGameHelper.enableDebugLog(true);			
		mGoogleMultiPlayer = new GoogleMultiPlayer(this, mGoogleGameHelper);		
	}
	
	private void createAds() {
		if (adView == null) {
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(AD_UNIT_ID);
			
			// The banner sits over the content frame at bottom centre. It loads at once but stays
			// hidden until showAds makes it visible.
			FrameLayout mainLayout = findViewById(android.R.id.content);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			mainLayout.addView(adView, lp);
			adView.loadAd(getAdRequest());
			adView.setVisibility(View.INVISIBLE);
		} 
		
		// The interstitial is preloaded here so showFullScreenAds can show it at once if loading
		// has finished.
		if (interstitial == null) {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(AD_UNIT_ID);
			interstitial.loadAd(getAdRequest());
		}
	}
	
	private AdRequest getAdRequest() {
		// Every request marks the emulator and one further device id as test devices.
		return  new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("YOUR_TEST_DEVICE_ID")
		.build();
	}
	
	public void showAds() {
		// The banner reloads each time it is shown, so a new ad replaces the last one.
		adView.setVisibility(View.VISIBLE);
		adView.loadAd(getAdRequest());
	}
	
	public void showFullScreenAds() {		
		// If no interstitial has finished loading, nothing is shown on this call.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
		// Load the next interstitial for a later call.
		interstitial.loadAd(getAdRequest());
	}
	
	public void hideAds() {
		adView.setVisibility(View.INVISIBLE);
	}
	
    /**
     * Streams in 1 KB chunks.
     */
    public void copy(File src, File dst) throws IOException {
        // Both streams close when the block exits, even on error, and dst is overwritten. A
        // 2500-byte file goes out as 1024, 1024 and 452 bytes; the loop ends when read returns -1.
        try (InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dst)) {

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }
    
	public void shareImage(final String imageName, final String message) {
		try {
			File filePath = new File(imageName);
			// The image is copied under its own file name into a temp folder in external storage,
			// overwriting any earlier copy there, and the share intent points at that copy.
			File tempDir = new File(Environment.getExternalStorageDirectory(), "temp");
			try {
				// If the folder cannot be created, copy throws and the outer catch logs the error.
				tempDir.mkdir();
			} catch (Exception e) {}	
			File tempFile = new File(tempDir, filePath.getName());	    
		    copy(filePath, tempFile);
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_TITLE, "");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Piano 4 Hands - Multiplayer");
			String url = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
			intent.putExtra(Intent.EXTRA_TEXT, "This realtime multiplayer game is awesome! " + url);
			// The image is sent as a stream extra, together with a fixed subject and a text that
			// carries the store link for this package.
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));

			Intent chooserIntent = Intent.createChooser(intent, "Select app to share");
			if (chooserIntent != null) {
				try {
					startActivity(chooserIntent);
				} catch (ActivityNotFoundException e) {}
			}
		} catch (Exception e) {
			android.util.Log.e("PlayActivity", e.getMessage(), e);
		}
	}
	
	public void InitIt(long callback_address) {
		// Stored before setup starts, because the inventory listener reads this field and not the
		// parameter.
		mCallback_address = callback_address;
		
		String base64EncodedPublicKey = "MIIBIjANBgkijlkG9w0BAQEFAAO987AAMIIBCgKCAQEAjRz1oilGdDMtIBCz5GCMLlgaM93yxQo55xA6BKt1uiErnv9WxgmawX0DmazrHdEPa+hr9neYWSAQf2J2NnTlN7TFEBzFXbQh5wEGQYAxnZU4d2ekFiFXc7UmFSb7y5fOLYpRxf9ZP39IuZPEF6j0IoblnPGfCH16GW/JTz4F6qdIDNnwfqSU3ZgRqUP03WO9RR8nJjsWJPBx+D3RjRV5jMm2XPc7ikIy5mDaLyK9adTjoHJqwcMYKl0ay+7j5YrwQqI3NPKeaRUT/N2VRqwhpZPSeHhL+b0naTvuu2mhy59PFJQbfctUlTg8YdWLZR2KvBdDVUpxwNnYQ22SyRIyJQIDAQAB";

		mHelper = new MyLiker(this, base64EncodedPublicKey);
		mHelper.startSetup(new MyLiker.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// A failed setup reports FA_NOT_SUPPORTED at once. A successful one queries the
				// inventory, whose listener sends the final report.
				if (!result.isSuccess()) {
					callFaActionFinished(callback_address, FA_NOT_SUPPORTED, "");
				} else {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}

			}
		});
	}
	
	public void doIt(long callback_address, final String payload) {	
		final long callback_address1 = callback_address;
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Set on the UI thread just before the purchase starts, so the purchase listener
				// answers this caller.
				mCallback_address = callback_address1;
				// Without a connection only a toast appears, and native code gets no report for
				// this call.
				if (!isNetworkAvailable()) {
					Toast.makeText(PlayActivity.this, "Please check your network connection", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					mHelper.launchPurchaseFlow(PlayActivity.this, SKU_PREMIUM, RC_REQUEST,
							mPurchaseFinishedListener, payload);
				} catch (Exception ex) {
					android.util.Log.d("ex", ex.toString());
				}
			}
		});	
	}
	
	MyLiker.QueryInventoryFinishedListener mGotInventoryListener = new MyLiker.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// Maps the query to one report. A failure gives FA_NOT_SUPPORTED, and no premium item
			// gives FA_NOT_PURCHASED. An owned premium item gives FA_PURCHASED with its payload,
			// signed data and signature.
			if (result.isFailure()) {
				callFaActionFinished(mCallback_address, FA_NOT_SUPPORTED, "");
				return;
			} else {
				LikeResult like = inventory.getPurchase(SKU_PREMIUM);
				if (like != null) {	
					String developerPayload = like.getDeveloperPayload();
					// The original JSON bytes are base64 encoded before they are passed to native
					// code.
					String signedData = Base64.encode(like.getOriginalJson().getBytes());
					String signature = like.getSignature();
					callFaActionFinished(mCallback_address, FA_PURCHASED, developerPayload, signedData, signature);
				} else {
					callFaActionFinished(mCallback_address, FA_NOT_PURCHASED, "");
				}
			}
		}
	};
	
	MyLiker.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new MyLiker.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, LikeResult purchase) {
			String developerPayload = null;
			String signedData = null;
			String signature = null;
			int faState = FA_NOT_PURCHASED;
			
			// A failed purchase, or one for another SKU, reports FA_NOT_PURCHASED with null
			// payload, data and signature.
			if (result.isFailure()) {		
			} else if (purchase.getSku().equals(SKU_PREMIUM)) {
				developerPayload = purchase.getDeveloperPayload();
				signedData = Base64.encode(purchase.getOriginalJson().getBytes());
				signature = purchase.getSignature();
				faState = FA_PURCHASED;				
			}
			
			callFaActionFinished(mCallback_address, faState, developerPayload, signedData, signature);
		}
	};	
	
	private void callFaActionFinished(final long callback_address, final int result, final String payload) {
		callFaActionFinished(callback_address, result, null, null, null);
	}
	
	// Reports the billing state back to native code on the GL thread.
	private void callFaActionFinished(final long callback_address, final int result, final String payload, final String data, final String signature) {
		// runOnGLThread queues the call, so native code runs later on the GL thread and not inside
		// the billing callback.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				faActionFinished(callback_address, result, payload, data, signature);
			}
		});
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null)
			adView.destroy();
			
		// The billing helper is released after the ad view, and the field is then cleared.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;		
	}
}
