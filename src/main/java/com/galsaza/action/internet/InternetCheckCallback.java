package com.galsaza.action.internet;

/**
 * Result of ConnectionWaiter: whether the speaker reached the internet.
 */
public interface InternetCheckCallback {
	void onResult(boolean internetAvailable);
}
