package com.google.android.gms.games.multiplayer.realtime;

import java.util.*;

/** Stand-in for a Play Games room; a participant's id is its player id. */
public final class Room {
	private final String mRoomId;
	final LinkedHashMap<String, RoomConfig> mParticipants = new LinkedHashMap<>();
	final HashMap<String, String> mInvitees = new HashMap<>();
	int mAutoMatchWanted;
	long mExclusiveBitMask;

	Room(String roomId) {
		mRoomId = roomId;
	}

	public String getRoomId() {
		return mRoomId;
	}

	public ArrayList<String> getParticipantIds() {
		return new ArrayList<>(mParticipants.keySet());
	}

	/**
	 * Unlike Play Games, returns the player id unchanged.
	 */
	public String getParticipantId(String playerId) {
		return playerId;
	}
}
