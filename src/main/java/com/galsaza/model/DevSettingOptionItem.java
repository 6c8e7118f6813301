/*
 * Holds one device setting option: a byte action code from the constants below, an icon id, a
 * title, and visibility and enabled flags.
 */
package com.galsaza.model;

import java.io.Serializable;

public class DevSettingOptionItem implements Serializable {
    public static final byte OPTION_NONE = -1;
    public static final byte OPTION_RENAME = 0x00;
    public static final byte OPTION_CHANGE_COLOR = 0x01;
    public static final byte OPTION_SPEAKER_INFO = 0x02;
    public static final byte OPTION_SPEAKER_CONNECT = 0x03;
    public static final byte OPTION_LIGHT_CTRL = 0x04;
    public static final byte OPTION_SET_ALARM = 0x05;
    public static final byte OPTION_SHUTDOWM_DEVICE = 0x06;

    /**
     * Defaults to OPTION_NONE (-1), so an item with no type set matches none of the action codes.
     */
    public byte option_Type = OPTION_NONE;
    public int icon_ID = 0;
    public String strTitle = "";
    public boolean bVisible = false;
    public boolean bEnable = true;
}
