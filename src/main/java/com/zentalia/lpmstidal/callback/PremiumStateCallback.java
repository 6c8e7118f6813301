package com.zentalia.lpmstidal.callback;

/**
 * A subscription check callback of the UI pages.
 */
public interface PremiumStateCallback extends PremiumCallback {
}
