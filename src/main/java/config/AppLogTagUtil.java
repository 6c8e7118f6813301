/*
 * Holds the string tags that label app log output, and builds the ordered tag list that
 * getTagsList returns.
 */
package config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppLogTagUtil implements Serializable {
    public static final String ALEXA_TAG = "AMAZON-ALEXA";
    public static final String AWSService_TAG = "AWS-TAG";
    public final static String BLE_TAG = "BLE-SETUP";
    public final static String BONJOUR_TAG = "LPServiceManager";
    public final static String BT_TAG = "BLUETOOTH";
    public final static String DEVICE_TAG = "DEVICE-OPRATION";
    public static final String DIRECT_TAG = "DIRECT-LINK";
    public static final String Dueros_TAG = "DUEROS_TAG";
    public static final String EZLink_TAG = "EZLINK";
    public static final String FEEDBACK = "FEEDBACK";
    public final static String Firmware_TAG = "FIRMWARE-UPDATE";
    public static final boolean bFilterCustomTag = true;
    public static final String LogTag = "JAM-UI";
    public static final String NSDService_TAG = "NSD-SERVICE";
    public static final String IPScan_Tag = "IPSCAN";
    public static final String UPNPSearch_TAG = "UPNP-SEARCH";
    public static final String UPNP_REQUEST = "UPNP-REQUEST";


    /**
     * Builds a new list on each call, so a caller may change it without affecting others. The list
     * holds every string constant above except UPNP_REQUEST, with LogTag first and two literal
     * tags last, 17 entries in all.
     */
    public static List<String> getTagsList() {
        List<String> lt = new ArrayList<>();
        lt.add(LogTag);
        lt.add(ALEXA_TAG);
        lt.add(Dueros_TAG);
        lt.add(DIRECT_TAG);
        lt.add(EZLink_TAG);
        lt.add(UPNPSearch_TAG);
        lt.add(IPScan_Tag);
        lt.add(Firmware_TAG);
        lt.add(BLE_TAG);
        lt.add(NSDService_TAG);
        lt.add(AWSService_TAG);
        lt.add(DEVICE_TAG);
        lt.add(BT_TAG);
        lt.add(BONJOUR_TAG);
        lt.add(FEEDBACK);
        lt.add("LPMSTidal");
        lt.add("LPMSTidalUI");
        return lt;
    }
}
