package com.google.android.gms.games.multiplayer.realtime;

/** Stand-in for Play Games' message listener. */
public interface RealTimeMessageReceivedListener {
	void onRealTimeMessageReceived(RealTimeMessage message);
}
