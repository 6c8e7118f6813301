package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.EventBackData;

/**
 * Outcome of one event upload; onExpire hands back the message when the credentials expired.
 */
public interface OnUpEventListener {
    void onSuccess(EventBackData data);

    void onError(String error);

    void onExpire(String message);
}
