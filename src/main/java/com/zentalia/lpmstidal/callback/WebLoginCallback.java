package com.zentalia.lpmstidal.callback;

/**
 * Outcome of the OAuth login page.
 */
public interface WebLoginCallback {
    void onAuthCode(String code);

    void onAccessDenied();

    void onFailure(Exception e);
}
