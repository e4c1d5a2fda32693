package com.belsarix.game.util;

/** A billing response code; 0 is success. */
public class IabResult {
	final int mResponse;

	public IabResult(int response) {
		mResponse = response;
	}

	/**
	 * Any nonzero code, including MyLiker's own, is a failure.
	 */
	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
