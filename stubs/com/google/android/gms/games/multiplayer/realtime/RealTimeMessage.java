package com.google.android.gms.games.multiplayer.realtime;

/** Stand-in for a Play Games real-time message. */
public final class RealTimeMessage {
	private final byte[] mMessageData;

	RealTimeMessage(byte[] messageData) {
		mMessageData = messageData;
	}

	public byte[] getMessageData() {
		return mMessageData;
	}
}
