package com.zentalia.lpmstidal.callback;

/**
 * End of a subscription check.
 */
public interface PremiumCallback {
    void onComplete(String type, String message);

    void onRefreshToken(AccessTokenCallback callback);
}
