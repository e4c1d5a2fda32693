/*
 * Connects the game to Play Games real-time rooms and relays their events to native code. Each
 * request goes through runSignedIn, which keeps the action in mPendingAction and runs it once
 * GameHelper reports a sign-in. Room callbacks set or clear mRoom, and every event for native code
 * (connected, message, left) is posted with runOnGLThread. The activity must forward
 * onActivityResult so that the player picker and invitation inbox can create or join a room, and
 * forward onStart and onStop, where stopping leaves any room first.
 */
package com.belsarix.game;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.*;
import com.google.example.games.basegameutils.GameHelper;

import java.util.List;

/** Play Games real-time rooms; native code hears of them on the GL thread. */
public class GoogleMultiPlayer implements GameHelper.GameHelperListener, RoomUpdateListener,
		RoomStatusUpdateListener, RealTimeMessageReceivedListener {
	/**
	 * onActivityResult tells the picker's result from the inbox's result by these two request
	 * codes.
	 */
	static final int RC_SELECT_PLAYERS = 10000;
	static final int RC_INVITATION_INBOX = 10001;

	/**
	 * Native code gets this on the GL thread with the number of participants in the room, this
	 * player included, so a one-to-one game gives 2.
	 */
	public static native void roomConnected(int participants);

	public static native void messageReceived(byte[] msg);

	/** Left, a peer left, or the room could not be made. */
	public static native void roomLeft();

	private final PlayActivity mActivity;
	private final GameHelper mHelper;
	/**
	 * At most one action waits for sign-in, so a newer request replaces an older one that is still
	 * waiting.
	 */
	private Runnable mPendingAction;
	/**
	 * Set only when a room is created or joined with STATUS_OK, and cleared in onLeftRoom; null
	 * means there is no room.
	 */
	private Room mRoom;

	public GoogleMultiPlayer(PlayActivity activity, GameHelper helper) {
		mActivity = activity;
		mHelper = helper;
		mHelper.setup(this);
	}

	public void startQuickGame(int minOpponents, int maxOpponents, long exclusiveBitMask) {
		// Auto-match only: players are matched only when their exclusive bit masks share no bit,
		// so masks 1 and 2 match but 4 and 4 do not.
		runSignedIn(() -> Games.RealTimeMultiplayer.create(mHelper.getApiClient(), roomConfig().setAutoMatchCriteria(
				RoomConfig.createAutoMatchCriteria(minOpponents, maxOpponents, exclusiveBitMask)).build()));
	}

	public void invitePlayers(int minOpponents, int maxOpponents, long exclusiveBitMask) {
		// The ids chosen in the picker come back to onActivityResult under RC_SELECT_PLAYERS.
		runSignedIn(() -> mActivity.startActivityForResult(Games.RealTimeMultiplayer.getSelectOpponentsIntent(
				mHelper.getApiClient(), minOpponents, maxOpponents), RC_SELECT_PLAYERS));
	}

	public void acceptInvite() {
		runSignedIn(() -> mActivity.startActivityForResult(
				Games.Invitations.getInvitationInboxIntent(mHelper.getApiClient()), RC_INVITATION_INBOX));
	}

	public void leaveRoom() {
		// With no room nothing is left, so native code hears no roomLeft either.
		if (mRoom != null)
			Games.RealTimeMultiplayer.leave(mHelper.getApiClient(), this, mRoom.getRoomId());
	}

	public void broadcastMessage(byte[] msg, boolean reliable) {
		// A room must be joined first, because mRoom is read here without a check.
		String myId = mRoom.getParticipantId(Games.Players.getCurrentPlayerId(mHelper.getApiClient()));
		for (String participantId : mRoom.getParticipantIds()) {
			// Every participant except this player gets its own copy, so a room of 3 means 2
			// sends.
			if (participantId.equals(myId))
				continue;
			if (reliable)
				Games.RealTimeMultiplayer.sendReliableMessage(mHelper.getApiClient(), null, msg, mRoom.getRoomId(), participantId);
			else
				Games.RealTimeMultiplayer.sendUnreliableMessage(mHelper.getApiClient(), msg, mRoom.getRoomId(), participantId);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or inbox does nothing and sends no callback to native code.
		if (resultCode != Activity.RESULT_OK)
			return;
		if (requestCode == RC_SELECT_PLAYERS) {
			Games.RealTimeMultiplayer.create(mHelper.getApiClient(),
					roomConfig().addPlayersToInvite(data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS)).build());
		} else if (requestCode == RC_INVITATION_INBOX) {
			Games.RealTimeMultiplayer.join(mHelper.getApiClient(),
					roomConfig().setInvitationIdToAccept(data.getStringExtra(Multiplayer.EXTRA_INVITATION)).build());
		}
	}

	public void onStart() {
		mHelper.onStart(mActivity);
	}

	public void onStop() {
		// Leaves while the helper's client is still connected; mHelper.onStop comes after.
		leaveRoom();
		mHelper.onStop();
	}

	private RoomConfig.Builder roomConfig() {
		// Every room this class creates or joins reports updates, status and messages back to this
		// object.
		return RoomConfig.builder(this).setMessageReceivedListener(this).setRoomStatusUpdateListener(this);
	}

	private void runSignedIn(Runnable action) {
		mPendingAction = action;
		// When the player is already signed in, the action runs at once on the calling thread.
		if (mHelper.isSignedIn())
			onSignInSucceeded();
		else
			mHelper.beginUserInitiatedSignIn();
	}

	@Override
	public void onSignInSucceeded() {
		Runnable action = mPendingAction;
		// Cleared before the action runs, so a later sign-in callback does not run it a second
		// time.
		mPendingAction = null;
		if (action != null)
			action.run();
	}

	@Override
	public void onSignInFailed() {
		// A failed sign-in drops the waiting action, and it is not retried.
		mPendingAction = null;
	}

	@Override
	public void onRoomCreated(int statusCode, Room room) {
		onJoinedRoom(statusCode, room);
	}

	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		// Any other status is passed to onLeftRoom, so native code hears roomLeft for a room that
		// could not be made.
		if (statusCode == GamesStatusCodes.STATUS_OK)
			mRoom = room;
		else
			onLeftRoom(statusCode, null);
	}

	@Override
	public void onRoomConnected(int statusCode, Room room) {
		// The count is read here, so the posted lambda carries an int and does not read the room
		// later.
		int participants = room.getParticipantIds().size();
		mActivity.runOnGLThread(() -> roomConnected(participants));
	}

	@Override
	public void onLeftRoom(int statusCode, String roomId) {
		// Cleared before the post, so mRoom is already null when native code hears roomLeft.
		mRoom = null;
		mActivity.runOnGLThread(() -> roomLeft());
	}

	@Override
	public void onPeerLeft(Room room, List<String> participantIds) {
		// One peer leaving ends the game for this player as well, through leave and then
		// onLeftRoom.
		leaveRoom();
	}

	@Override
	public void onRealTimeMessageReceived(RealTimeMessage message) {
		byte[] msg = message.getMessageData();
		mActivity.runOnGLThread(() -> messageReceived(msg));
	}
}
