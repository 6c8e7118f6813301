/*
 * Bit sets of device support flags tested by MenuBarFeatureUtils; each constructor fills either
 * the capability, plmSupport and streams triple or featureMask, leaving the others zero.
 */
package com.galsaza.model.menubar;

public class DeviceFeatures {
    public int streams;
    public int plmSupport;
    public int capability;
    public int featureMask;

    public DeviceFeatures() {}

    public DeviceFeatures(int capability, int plmSupport, int streams) {
        this.capability = capability;
        this.plmSupport = plmSupport;
        this.streams = streams;
    }

    public DeviceFeatures(int featureMask) {
        this.featureMask = featureMask;
    }
}
