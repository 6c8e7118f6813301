package com.bravevan.library.smartlinkver2.net.util;

/**
 * IPv4 helpers.
 */
public class IpUtils {
    /** WifiInfo.getIpAddress() value (little-endian) to dotted form. */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
