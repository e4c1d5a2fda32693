/*
 * Each context gets its own player id, player1, player2 and so on in order of first use, and best
 * scores stay in memory, unlike Play Games' signed-in accounts and servers.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

import java.util.*;

/** Stand-in for Play Games, in memory; each context is one player. */
public final class Games {
	public static final String EXTRA_PLAYER_IDS = "players";
	public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();

	public static final class Players {
		private static final WeakHashMap<Context, String> sPlayerIds = new WeakHashMap<>();
		private static int sCount;

		public static String getCurrentPlayerId(GoogleApiClient client) {
			if (!sPlayerIds.containsKey(client.getContext())) sPlayerIds.put(client.getContext(), "player" + ++sCount);
			return sPlayerIds.get(client.getContext());
		}

		public static ArrayList<String> getPlayerIds() {
			return new ArrayList<>(sPlayerIds.values());
		}
	}

	public static final class Invitations {
		public static Intent getInvitationInboxIntent(GoogleApiClient client) {
			return RealTimeMultiplayer.getInvitationInboxIntent(client);
		}
	}

	public static final class Leaderboards {
		private static final HashMap<String, Long> sBest = new HashMap<>();

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			if (!sBest.containsKey(leaderboardId) || score > sBest.get(leaderboardId)) sBest.put(leaderboardId, score);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("LEADERBOARD").putExtra("leaderboard", leaderboardId).putExtra("score", sBest.get(leaderboardId));
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("LEADERBOARD").putExtra("scores", new HashMap<>(sBest));
		}
	}
}
