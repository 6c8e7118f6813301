package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.UpLoadMessage;

/**
 * Outcome of fetching the upload configuration.
 */
public interface OnGetUpLoadMessageListener {
    void onSuccess(UpLoadMessage message);

    void onFaile(Exception e);
}
