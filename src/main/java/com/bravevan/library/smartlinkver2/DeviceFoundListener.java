/*
 * Callback that receives the data map describing one found device.
 */
package com.bravevan.library.smartlinkver2;

import java.util.Map;

public interface DeviceFoundListener {

    void onDeviceFound(Map<String,Object> data);
}
