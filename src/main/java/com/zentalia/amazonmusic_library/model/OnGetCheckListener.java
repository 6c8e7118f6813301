/*
 * Callbacks for a prompt that is answered either by cancelling or by taking its option.
 */
package com.zentalia.amazonmusic_library.model;

public interface OnGetCheckListener {
    void onCancle();

    void onOption();
}
