package com.google.android.gms.games.multiplayer;

/** Stand-in for Play Games' multiplayer keys. */
public interface Multiplayer {
	String EXTRA_INVITATION = "invitation";
	String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
	String EXTRA_EXCLUSIVE_BIT_MASK = "exclusive_bit_mask";
}
