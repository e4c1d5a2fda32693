/*
 * Rooms live in this one in-memory object, and every listener is called synchronously before
 * create, join, leave or a send returns, unlike Play Games, which delivers these callbacks later;
 * participants are keyed by player id.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.*;

/** Stand-in for Play Games' room server, in memory: auto-match fits masks that do not overlap. */
public class RealTimeMultiplayer {
	public interface ReliableMessageSentCallback {
	}

	private final LinkedHashMap<String, Room> mRooms = new LinkedHashMap<>();
	private int mNextId;

	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
		ArrayList<String> others = Games.Players.getPlayerIds();
		others.remove(Games.Players.getCurrentPlayerId(client));
		return new Intent("SELECT_OPPONENTS").putExtra(Games.EXTRA_PLAYER_IDS, others);
	}

	public Intent getInvitationInboxIntent(GoogleApiClient client) {
		String playerId = Games.Players.getCurrentPlayerId(client);
		ArrayList<String> invitations = new ArrayList<>();
		for (Room room : mRooms.values())
			for (String invitation : room.mInvitees.keySet())
				if (room.mInvitees.get(invitation).equals(playerId)) invitations.add(invitation);
		return new Intent("SHOW_INVITATIONS").putExtra(Multiplayer.EXTRA_INVITATION, invitations);
	}

	public void create(GoogleApiClient client, RoomConfig config) {
		Bundle criteria = config.mAutoMatchCriteria;
		long mask = criteria == null ? 0 : criteria.getLong(Multiplayer.EXTRA_EXCLUSIVE_BIT_MASK);
		Room room = null;
		for (Room waiting : mRooms.values())
			if (room == null && criteria != null && config.mInvitees.isEmpty() && waiting.mAutoMatchWanted > 0
					&& (waiting.mExclusiveBitMask & mask) == 0) room = waiting;
		if (room == null) {
			room = new Room("room" + ++mNextId);
			mRooms.put(room.getRoomId(), room);
			room.mAutoMatchWanted = criteria == null ? 0 : criteria.getInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS);
			for (String invitee : config.mInvitees) room.mInvitees.put("invitation" + ++mNextId, invitee);
		} else {
			room.mAutoMatchWanted--;
		}
		room.mExclusiveBitMask |= mask;
		room.mParticipants.put(Games.Players.getCurrentPlayerId(client), config);
		config.mUpdateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, room);
		connectIfComplete(room);
	}

	public void join(GoogleApiClient client, RoomConfig config) {
		for (Room room : mRooms.values())
			if (room.mInvitees.remove(config.mInvitationId) != null) {
				room.mParticipants.put(Games.Players.getCurrentPlayerId(client), config);
				config.mUpdateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
				connectIfComplete(room);
			}
	}

	private void connectIfComplete(Room room) {
		if (room.mInvitees.isEmpty() && room.mAutoMatchWanted == 0)
			for (RoomConfig participant : new ArrayList<>(room.mParticipants.values()))
				participant.mUpdateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
	}

	public void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
		String playerId = Games.Players.getCurrentPlayerId(client);
		Room room = mRooms.get(roomId);
		if (room != null && room.mParticipants.remove(playerId) != null) {
			if (room.mParticipants.isEmpty()) mRooms.remove(roomId);
			for (RoomConfig peer : new ArrayList<>(room.mParticipants.values()))
				peer.mStatusListener.onPeerLeft(room, Collections.singletonList(playerId));
		}
		listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
	}

	public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] messageData,
			String roomId, String recipientParticipantId) {
		// The sent callback is ignored and never called, unlike Play Games, which reports delivery
		// through it.
		return sendUnreliableMessage(client, messageData, roomId, recipientParticipantId);
	}

	public int sendUnreliableMessage(GoogleApiClient client, byte[] messageData, String roomId, String recipientParticipantId) {
		RoomConfig recipient = mRooms.get(roomId).mParticipants.get(recipientParticipantId);
		recipient.mMessageListener.onRealTimeMessageReceived(new RealTimeMessage(messageData.clone()));
		return GamesStatusCodes.STATUS_OK;
	}
}
