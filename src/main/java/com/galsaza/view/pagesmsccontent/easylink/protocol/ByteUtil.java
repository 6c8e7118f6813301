package com.galsaza.view.pagesmsccontent.easylink.protocol;

public class ByteUtil {
    /** Convert a byte to an unsigned int */
    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }

}
