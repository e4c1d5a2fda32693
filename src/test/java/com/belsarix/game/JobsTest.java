/*
 * Robolectric tests that drive the game through JniEntry, as native code would, and check the
 * views, the logs and what reaches native code. The shadows replace the native methods of
 * PlayActivity and GoogleMultiPlayer with recorders that queue each call as a string in HEARD, and
 * heard() pumps the main looper until one arrives. Ads and analytics here only log, while billing
 * and Play Games keep their state in memory, so purchases, scores and rooms can all be checked in
 * one process. One test can start several activities, and each one is a separate player.
 */
package com.belsarix.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.os.*;
import android.view.View;
import android.widget.FrameLayout;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

// Plays the native game: calls JniEntry; the shadows record what native code hears.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobsTest.NativePlayActivity.class, JobsTest.NativeMultiPlayer.class})
public class JobsTest {
	// Holds each call native code would hear, in order, as strings such as [connected, 2].
	static final LinkedBlockingQueue<String> HEARD = new LinkedBlockingQueue<>();

	static void hear(Object... call) {
		// Calls made on the main looper thread are dropped; only calls from other threads are
		// recorded.
		if (!Looper.getMainLooper().isCurrentThread()) HEARD.add(Arrays.toString(call));
	}

	@Implements(PlayActivity.class)
	public static class NativePlayActivity extends ShadowActivity {
		/**
		 * Records faActionFinished's arguments instead of running the native method.
		 */
		@Implementation
		protected static void faActionFinished(long address, int result, String payload, String data, String signature) {
			hear(address, result, payload, data, signature);
		}
	}

	@Implements(GoogleMultiPlayer.class)
	public static class NativeMultiPlayer {
		@Implementation
		protected static void roomConnected(int participants) {
			hear("connected", participants);
		}

		@Implementation
		protected static void messageReceived(byte[] msg) {
			// A message is recorded as its text, so [reliable] means the bytes of "reliable"
			// arrived.
			hear(new String(msg));
		}

		@Implementation
		protected static void roomLeft() {
			hear("left");
		}
	}

	final Application app = RuntimeEnvironment.getApplication();

	PlayActivity start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Checks that the manifest makes PlayActivity the launcher activity before starting it.
		assertEquals(PlayActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(PlayActivity.class, launch).setup();
		// Returns PlayActivity.mThis rather than the controller's own instance.
		return PlayActivity.mThis;
	}

	static String heard() throws Exception {
		// Waits for up to 300 rounds of idling the main looper and sleeping 10 ms, about 3
		// seconds; returns null if nothing arrives, which tests use to assert that nothing was
		// heard.
		for (int i = 0; i < 300 && HEARD.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return HEARD.poll();
	}

	static String logs(String tag) {
		// Joins the messages logged under a tag, for example [banner load, interstitial load].
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).toList().toString();
	}

	static Intent sent(PlayActivity activity) {
		// Reads the shared intent from EXTRA_INTENT of the next started activity's intent.
		return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static String screen(PlayActivity activity) {
		var screen = shadowOf(activity).getNextStartedActivityForResult();
		// Gives a screen started for a result as its request code and extras, for example 5001
		// Bundle[{leaderboard=weekly, score=42}].
		return screen.requestCode + " " + screen.intent.getExtras();
	}

	@Test
	public void startShowsAdsAndTellsAnalytics() throws Exception {
		PlayActivity activity = start();
		FrameLayout content = activity.findViewById(android.R.id.content);
		View banner = content.getChildAt(content.getChildCount() - 1);
		assertEquals(81, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		JniEntry.showAds();
		assertEquals(View.VISIBLE, banner.getVisibility());
		JniEntry.hideAds();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		JniEntry.showFullScreenAds();
		// The order shows that a shown interstitial is followed by a new load.
		assertEquals("[banner load, interstitial load, banner load, interstitial show, interstitial load]", logs("Ads"));
		JniEntry.sendTrackEvent("game", "won", "level", 7);
		activity.onStop();
		// Stopping the activity ends the analytics session; the event arrives with its value 7.
		assertEquals("[start com.belsarix.blackwhite, event game/won/level/7, stop com.belsarix.blackwhite]", logs("EasyTracker"));
		// Log resolves to a class of this package rather than android.util.Log, and what it
		// receives does not reach the log.
		Log.e("Silent", "x");
		assertEquals("[]", logs("Silent"));
	}

	@Test
	public void sharesTextAndImageAndRatesApp() throws Exception {
		PlayActivity activity = start();
		JniEntry.shareText("subject", "body");
		Intent send = sent(activity);
		assertEquals("text/plain subject body", send.getType() + " " + send.getStringExtra(Intent.EXTRA_SUBJECT) + " " + send.getStringExtra(Intent.EXTRA_TEXT));
		// Shares a one-byte file from the cache and expects a copy under temp on external storage,
		// sent by file URI.
		JniEntry.shareImage(Files.write(activity.getCacheDir().toPath().resolve("a.png"), new byte[] {7}).toString(), "look");
		File copy = new File(Environment.getExternalStorageDirectory(), "temp/a.png");
		assertEquals(Uri.fromFile(copy), sent(activity).getParcelableExtra(Intent.EXTRA_STREAM));
		assertArrayEquals(new byte[] {7}, Files.readAllBytes(copy.toPath()));
		JniEntry.shareImage("missing.png", "look");
		JniEntry.rateApp();
		// A missing image, and a rate request with no handler for market links, start nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		var market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belsarix.blackwhite"));
		// Once something resolves the market link, rateApp opens it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
		JniEntry.rateApp();
		assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void billingIsNotSupportedThenCancelledThenPurchasedAndOwned() throws Exception {
		PlayActivity activity = start();
		JniEntry.initIt(1);
		// No billing service resolves yet, so address 1 gets result 0 and no purchase data.
		assertEquals("[1, 0, null, null, null]", heard());
		var bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, new ResolveInfo());
		var store = new InAppBillingService(app);
		// The in-memory store becomes the service that the BIND intent resolves to and binds to.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("", ""), store);
		JniEntry.initIt(2);
		assertEquals("[2, 1, null, null, null]", heard());
		JniEntry.doIt(3, "payload");
		// The buy screen starts with request code 80001, which the later results must carry.
		assertEquals(80001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		activity.onActivityResult(80001, Activity.RESULT_CANCELED, null);
		assertEquals("[3, 1, null, null, null]", heard());
		JniEntry.doIt(4, "payload");
		// The store signs and records the purchase built from the buy screen's extras.
		var bought = store.confirmPurchase(shadowOf(app).getNextStartedActivity());
		activity.onActivityResult(80001, Activity.RESULT_OK, bought);
		String json = bought.getStringExtra("INAPP_PURCHASE_DATA");
		// A purchase is reported as result 2 with the payload given to doIt, the purchase JSON in
		// Base64, and its signature.
		String purchased = ", 2, payload, " + Base64.getEncoder().encodeToString(json.getBytes()) + ", " + bought.getStringExtra("INAPP_DATA_SIGNATURE") + "]";
		assertEquals("[4" + purchased, heard());
		JniEntry.initIt(5);
		// initIt now finds the owned purchase in the inventory and reports the same values.
		assertEquals("[5" + purchased, heard());
		// With no active network, doIt only shows a toast and nothing is reported.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		JniEntry.doIt(6, "payload");
		assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast());
		assertNull(heard());
	}

	@Test
	public void leaderboardGetsScoresAndOpens() throws Exception {
		PlayActivity activity = start();
		JniEntry.postLeaderBoard("weekly", 42);
		// -1 submits no score, so daily opens with score null and is missing from the list of all
		// scores.
		JniEntry.postLeaderBoard("daily", -1);
		JniEntry.postLeaderBoard("all", 5);
		assertEquals("5001 Bundle[{scores={all=5, weekly=42}}]", screen(activity));
		assertEquals("5001 Bundle[{leaderboard=daily, score=null}]", screen(activity));
		assertEquals("5001 Bundle[{leaderboard=weekly, score=42}]", screen(activity));
	}

	// Two activities are two players, and each asks for a one-opponent quick game with its own
	// exclusive mask.
	void quickGame(long maskA, long maskB) {
		start();
		JniEntry.startQuickGame(1, 1, maskA);
		start();
		JniEntry.startQuickGame(1, 1, maskB);
	}

	@Test
	public void quickGameMatchesMasksThatDoNotOverlapAndPassesMessages() throws Exception {
		start();
		// Broadcasting with no room shows up only as one log entry under JniEntry, with no
		// exception reaching the test.
		JniEntry.broadcastMessage("early".getBytes(), true);
		assertEquals(1, ShadowLog.getLogsForTag("JniEntry").size());
		// Masks 1 and 2 share no bit, so the second player joins the first player's room and both
		// hear a count of 2.
		quickGame(1, 2);
		assertEquals("[connected, 2][connected, 2]", heard() + heard());
		// Each message reaches only the other player, so each one is heard once.
		JniEntry.broadcastMessage("reliable".getBytes(), true);
		JniEntry.broadcastMessage("unreliable".getBytes(), false);
		assertEquals("[reliable][unreliable]", heard() + heard());
		// The leaver hears roomLeft through onLeftRoom, and the peer hears it through onPeerLeft,
		// which makes it leave too.
		JniEntry.leaveRoom();
		assertEquals("[left][left]", heard() + heard());
		// Masks 4 and 4 overlap, so two separate rooms wait and nothing is heard.
		quickGame(4, 4);
		assertNull(heard());
	}

	@Test
	public void invitedPlayerAcceptsIntoOneRoom() throws Exception {
		PlayActivity invitee = start();
		// The invitee's player id is taken from a client on its own activity, since ids here are
		// given per context.
		String inviteeId = Games.Players.getCurrentPlayerId(new GoogleApiClient(invitee));
		PlayActivity inviter = start();
		JniEntry.invitePlayers(1, 1, 0);
		Intent select = shadowOf(inviter).getNextStartedActivityForResult().intent;
		// Returns the picker with the invitee chosen, which creates a room that invites that
		// player.
		shadowOf(inviter).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(List.of(inviteeId))));
		// Points PlayActivity.mThis at the invitee before it accepts.
		PlayActivity.mThis = invitee;
		JniEntry.acceptInvite();
		Intent inbox = shadowOf(invitee).getNextStartedActivityForResult().intent;
		// Accepts the first invitation in the inbox; joining completes the room, so both players
		// hear 2.
		shadowOf(invitee).receiveResult(inbox, Activity.RESULT_OK, new Intent().putExtra("invitation", inbox.getStringArrayListExtra("invitation").get(0)));
		assertEquals("[connected, 2][connected, 2]", heard() + heard());
	}
}
