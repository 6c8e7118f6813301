package com.zentalia.callback;

/**
 * Outcome of a token request.
 */
public interface ResultListener {
    void onError(Exception e);
}
