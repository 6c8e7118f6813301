/*
 * Callback for a search result: either an error message or a found device's data map.
 */
package com.bravevan.library.smartlinkver2;

import java.util.Map;

public interface SearchCallback {

    void onError(String message);
    void  onDeviceFound(Map<String,Object> data);
}
