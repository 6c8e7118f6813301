package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.EventBackData;

import java.util.List;

/**
 * Outcome of a batch upload; onExpire hands back the messages when the credentials expired.
 */
public interface OnUpEventsListener {
    void onSuccess(EventBackData data);

    void onError(String error);

    void onExpire(List<String> messages);
}
