/*
 * Mutable holder for the chosen device and two integer state values.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import com.galsaza.model.DeviceItem;

public class DeviceSelection {
    public DeviceItem device;
    public int state = 0;
    public int lastState = -1;
}
