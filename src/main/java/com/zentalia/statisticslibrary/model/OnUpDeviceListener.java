package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.DeviceBackData;

/**
 * Outcome of registering this installation.
 */
public interface OnUpDeviceListener {
    void onSuccess(DeviceBackData data);

    void onError(String error);
}
