package com.zentalia.lpmstidal.callback;

/**
 * Outcome of reading the TIDAL access token; onRefreshToken when it must be fetched again.
 */
public interface AccessTokenCallback {
    void onSuccess(String token);

    void onRefreshToken(AccessTokenCallback callback);

    void onFailure(Exception e);
}
