package com.zentalia.lpmdpkit.callback;

/**
 * Receives the music kit's log lines (the app forwards them to its own log).
 */
public interface LogCallback {
    void verbose(String tag, String content);

    void info(String tag, String content);
}
