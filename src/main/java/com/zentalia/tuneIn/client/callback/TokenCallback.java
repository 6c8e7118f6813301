package com.zentalia.tuneIn.client.callback;

/**
 * Result of asking the speaker for its TuneIn token.
 */
public interface TokenCallback {
    void onSuccess();

    void onFailure();
}
