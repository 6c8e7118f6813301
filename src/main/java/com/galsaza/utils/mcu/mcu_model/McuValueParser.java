/*
 * Extracts an integer from a whole MCU reply by deleting the "MCU+PAS+" prefix, the field name and
 * every '&', then parsing what remains. Each method returns 0 for null or empty input and whenever
 * the remainder is not an int, so 0 cannot be told apart from a failed parse.
 */
package com.galsaza.utils.mcu.mcu_model;

import android.text.TextUtils;

public class McuValueParser {
    public static int parseTreble(String strMcu) {
        if (TextUtils.isEmpty(strMcu)) return 0;
        // replace removes every occurrence, not only a leading one.
        String treble = strMcu.replace("MCU+PAS+", "");
        treble = treble.replace("EQSETtreble", "");
        treble = treble.replace("&", "");

        int iTreble = 0;
        try {
            iTreble = Integer.valueOf(treble);
        } catch (Exception e) {
        }
        return iTreble;
    }

    public static int parseBass(String strMcu) {
        if (TextUtils.isEmpty(strMcu)) return 0;
        String bass = strMcu.replace("MCU+PAS+", "");
        bass = bass.replace("EQSETbass", "");
        bass = bass.replace("&", "");

        int iBass = 0;
        try {
            iBass = Integer.valueOf(bass);
        } catch (Exception e) {
        }
        return iBass;
    }

    public static int parseJamMode(String strMcu) {
        // Trace: "MCU+PAS+JAMMode&" leaves an empty string after the removals, which fails to
        // parse and yields 0.
        if (TextUtils.isEmpty(strMcu)) return 0;
        String jamMode = strMcu.replace("MCU+PAS+", "");
        jamMode = jamMode.replace("JAMMode", "");
        jamMode = jamMode.replace("&", "");

        int iMode = 0;
        try {
            iMode = Integer.valueOf(jamMode);
        } catch (Exception e) {
        }
        return iMode;
    }
}
