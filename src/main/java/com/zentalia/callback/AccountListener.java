package com.zentalia.callback;

/**
 * Outcome of handing a login to the speaker: its answer and the speaker's uuid.
 */
public interface AccountListener {
    void onSuccess(String body, String uuid);

    void onError(Exception e);
}
