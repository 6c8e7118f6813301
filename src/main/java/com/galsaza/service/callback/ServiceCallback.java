package com.galsaza.service.callback;

import java.util.Map;

/**
 * Result of a UPnP action on a speaker: the output arguments by name, or the failure.
 */
public interface ServiceCallback {
    void onSuccess(Map result);

    void onFailure(Throwable t);
}
