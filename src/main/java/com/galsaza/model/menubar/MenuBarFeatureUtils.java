/*
 * Static helpers that test single bits of DeviceFeatures fields, turn a hex id into a non-negative
 * value, and map a play-medium string to the source-type code that MenuSlideManager stores in
 * MenuBarController.
 */
package com.galsaza.model.menubar;

import com.galsaza.model.menuslide.MenuSlideManager;

public class MenuBarFeatureUtils {

    public static boolean isStreamFeatureSupported(DeviceFeatures features, int f) {
        if (f >= 32)
            return false;
        // For f = 9, m is 512, so the result is true only when bit 9 is set; a negative f is not
        // rejected and shifts by its low five bits.
        int m = 1 << f;
        return  ((features.streams & m) == m);
    }

    public static boolean isCapabilityFeatureSupported(DeviceFeatures features, int f) {
        if (f >= 32)
            return false;
        int m = 1 << f;
        return ((features.capability & m) == m);
    }


    public static boolean isMaskFeatureSupported(DeviceFeatures features, int f) {
        if (f >= 32)
            return false;
        int m = 1 << f;
        return ((features.featureMask & m) == m);
    }


    public static long parseHexId(String id) {
        String idWK = id.replaceAll("^0[x|X]", "");

        long value = Long.parseLong(idWK,16);
        long mask = Long.parseLong("7FFFFFFF", 16);
        // Clears bit 31 and above: "0x80000005" parses to 2147483653 and returns 5.
        return (value & mask);
    }

    public static int parseSourceType(String raw) {
        // Matching ignores case; null or unknown input returns the default -1, and "UDisk" or
        // "external_usb" gives 3.
        int st = MenuSlideManager.getInstance().getMenuBarState().defaultValue();
        if (raw == null)
            return st;
        String lower = raw.toLowerCase();
        if (lower.equals("line-in")) {
            st = 1;
        } else if (lower.equals("bluetooth")) {
            st = 2;
        }
        if (lower.equals("udisk")) {
            st = 3;
        }
        if (lower.equals("external_usb")) {
            st = 3;
        }
        if (lower.equals("optical")) {
             st = 4;
        }
        return st;
    }
}
