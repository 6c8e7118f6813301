/*
 * Lowercases a device name, deletes a fixed substring and then one leading dot or hyphen; null
 * maps to a fixed fallback string.
 */
package com.galsaza.action.firmware;

public class DeviceNameFormatter {


    public static String normalizeName(String iName){
        if(iName==null) return "10.10.10";
        String deviceName = iName.toLowerCase();
        if(deviceName.contains("acmeaudio")){
            deviceName = deviceName.replace("acmeaudio", "");
        }
        // For example "AcmeAudio-Hub" becomes "-hub" and then "hub"; a lone "." or "-" is left
        // unchanged.
        if(deviceName.length()>1 && (deviceName.startsWith(".") || deviceName.startsWith("-"))){
            deviceName = deviceName.substring(1);
        }
        return deviceName;
    }


}
