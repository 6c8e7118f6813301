/*
 * Widens signed values to unsigned by masking; for example, byte -1 gives 255, short -1 gives
 * 65535 and int -1 gives 4294967295.
 */
package com.bravevan.library.smartlinkver2;

public class Unsigned {

    public static int toUnsigned(byte x) {
        return ((int) x) & 0xff;
    }

    public static int toUnsigned(short x) {
        return ((int) x) & 0xffff;
    }

    public static long toUnsigned(int x) {
        return ((long) x) & 0xffffffffL;
    }
}
