package com.zentalia.callback;

/**
 * Result a page asked the host for.
 */
public interface FragmentListener {
    void onResult(String result);
}
