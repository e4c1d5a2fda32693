/*
 * Collects listeners, invitees, an invitation id and auto-match criteria through chained setters.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

/** Stand-in for Play Games' room configuration; the builder is the configuration. */
public class RoomConfig {
	final RoomUpdateListener mUpdateListener;
	RoomStatusUpdateListener mStatusListener;
	RealTimeMessageReceivedListener mMessageListener;
	Bundle mAutoMatchCriteria;
	final ArrayList<String> mInvitees = new ArrayList<>();
	String mInvitationId;

	private RoomConfig(RoomUpdateListener listener) {
		mUpdateListener = listener;
	}

	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(listener);
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
		// The maximum player count is dropped here, unlike Play Games, which also stores it.
		criteria.putLong(Multiplayer.EXTRA_EXCLUSIVE_BIT_MASK, exclusiveBitMask);
		return criteria;
	}

	public static final class Builder extends RoomConfig {
		private Builder(RoomUpdateListener listener) {
			super(listener);
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			mMessageListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			mStatusListener = listener;
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
			mAutoMatchCriteria = autoMatchCriteria;
			return this;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			mInvitees.addAll(playerIds);
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			mInvitationId = invitationId;
			return this;
		}

		public RoomConfig build() {
			return this;
		}
	}
}
