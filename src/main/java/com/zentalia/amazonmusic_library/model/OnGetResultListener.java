package com.zentalia.amazonmusic_library.model;

/**
 * Result of a node request: the body, a 409 subscription offer, a 409 error report, or an error
 * with the HTTP code.
 */
public interface OnGetResultListener {
    void onSuccess(String result);

    void onNeedBuy(String result);

    void onShowMsg(String result);

    void onError(Exception e, int code);
}
