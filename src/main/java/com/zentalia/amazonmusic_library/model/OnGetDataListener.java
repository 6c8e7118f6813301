/*
 * Result callback of an asynchronous load, carrying either the loaded object or the failure.
 */
package com.zentalia.amazonmusic_library.model;

public interface OnGetDataListener {
    void onSuccess(Object data);

    void onError(Exception e);
}
