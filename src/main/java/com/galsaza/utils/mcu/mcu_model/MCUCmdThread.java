/*
 * Sends status queries to a device's MCU through the MCUDispatchThread command queue and turns its
 * replies into McuEvent notifications on the MCUObservable singleton. The mode string chooses both
 * which queries onStart queues and which handler onResponse uses, so the two stay paired:
 * orientation queries with applyJamMode, EQ queries with applyEq.
 */
package com.galsaza.utils.mcu.mcu_model;

import com.galsaza.model.mcu_obervable.MCUObservable;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.mcu.MCUDispatchThread;

public class MCUCmdThread extends MCUDispatchThread {
    /**
     * Only "Type_Orien_Hor" and "Type_EQ" have an effect; any other value, including the initial
     * empty string, makes onStart queue nothing and onResponse drop every reply.
     */
    private String mode = "";

    public MCUCmdThread(String devID, String ipaddr, int numOfRetry) {
        super(devID, ipaddr, numOfRetry);
    }

    public void requestJamMode() {
        addCommand("MCU+PAS+JAMModeGet&");
    }

    /**
     * Queues bass and treble as two separate commands, bass first.
     */
    public void requestEq() {
        addCommand("MCU+PAS+EQGETbass&");
        addCommand("MCU+PAS+EQGETtreble&");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mode.equals("Type_Orien_Hor")) {
            requestJamMode();
        } else if (mode.equals("Type_EQ")) {
            requestEq();
        }
    }

    private void applyJamMode(String key, String value ) {
        if (key.equals("JAMMode") ) {
            // A non-numeric value throws NumberFormatException, which propagates out of
            // onResponse.
            int orientation_new_value = Integer.parseInt( value );

            McuEvent event = new McuEvent( "type_orientation_or_hov", orientation_new_value );
            MCUObservable.getInstance().notifyOrientation( event );
        }
    }

    private void applyEq(String key, String value) {
        // The key is trimmed here, so surrounding whitespace is tolerated for EQ keys but not for
        // "JAMMode".
        if (key.trim().equals("EQSETbass")) {
            int bass = Integer.parseInt(value);
            McuEvent event = new McuEvent("Key_Bass", bass);
            MCUObservable.getInstance().notifyEq(event);

        } else if (key.trim().equals("EQSETtreble")) {
            int treble = Integer.parseInt(value);
            McuEvent event = new McuEvent("Key_Treble", treble);
            MCUObservable.getInstance().notifyEq(event);
        }
    }

    @Override
    public void onResponse(String strRsp) {
        super.onResponse(strRsp);
        // The superclass handler sees every reply, including empty ones, before this check.
        if (StringUtils.isEmpty(strRsp)) return;
        // Trace: "MCU+PAS+EQSETbass+5&" becomes "EQSETbass+5&", splits into "EQSETbass" and "5&",
        // the value becomes "5", and applyEq sends McuEvent("Key_Bass", 5).
        strRsp = strRsp.replace("MCU+PAS+", "");
        String[] group = strRsp.split("\\+");
        // Replies without exactly one '+' after the prefix is removed, such as "EQSETbass&" or
        // "a+b+c", are ignored.
        if (group.length != 2) return;
        String key = group[0];
        String value = group[1];
        value = value.replace("&", "");

        if (mode.equals("Type_Orien_Hor")) {
            applyJamMode(  key,  value );
        } else if (mode.equals("Type_EQ")) {
            applyEq(key, value);
        }
    }
}
