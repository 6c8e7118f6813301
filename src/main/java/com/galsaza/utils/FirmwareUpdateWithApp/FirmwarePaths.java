/*
 * Firmware storage paths, all built from AppConfig.firmwareDir, plus the format of the products
 * list URL, whose %s is filled with a host.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import config.AppConfig;

public class FirmwarePaths {
    public static String productsUrlFormat = "http://%s/wifi_audio_image_v2/products.xml";

    public static final String baseDir = AppConfig.firmwareDir;
    public static final String downloadRecordFile = baseDir + "/downloadrecord.txt";
    public static String productsXmlFile = baseDir + "/products.xml";



}
