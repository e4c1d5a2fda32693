package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

/** Stand-in for Play Games' room status listener: only a peer's leaving. */
public interface RoomStatusUpdateListener {
	void onPeerLeft(Room room, List<String> participantIds);
}
