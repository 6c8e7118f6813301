/*
 * Helpers for the BLE provisioning text protocol. parseName pulls manufacturer-specific data out
 * of an advertising record. parseResult turns a device reply into a ConnectResult. buildPayload
 * builds the one-line SSID and encrypted-password command for the speaker.
 */
package com.galsaza.view.pagesmsccontent.easylink.protocol;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.utils.BytesUtils;
import com.galsaza.view.pagesmsccontent.easylink.model.ConnectResult;

import java.util.Arrays;

public class BleUtils {
    public static String parseName(byte[] scanRecord) {
        String name = "";
        int index = 0;

        // Walk the length/type/data records of the advertising data
        while (index < scanRecord.length) {
            // Each record starts with a length byte that counts type plus data. For 05 FF 41 42 43
            // 44 at index 3, index becomes 4 and the type is 0xFF. The data is then copied from 5
            // to 9, four bytes, and index += 5 lands on the next length byte.
            int length = scanRecord[index++];

            if (length == 0) {
                break;
            }

            int type = ByteUtil.toUnsigned(scanRecord[index]);

            if (type == 0) {
                break;
            }

            byte[] nameBytes = Arrays.copyOfRange(scanRecord, index + 1, index + length);

            DebugLog.logVerbose("APP-UI", "BRANDNAME-index: " + index + " type: " + type + " length: " + length);
            // Type 0xFF is manufacturer-specific data; its bytes become the name and the walk
            // stops. With no such record the result stays empty.
            if (type == 0xFF) {
                name = new String(nameBytes);
                break;
            }
            index += length;
        }

        return name;
    }

    public static ConnectResult parseResult(String text) {
        ConnectResult connResult = new ConnectResult();
        if (text.startsWith("LP0.1:NETRES:DHCPOK:IP")) {
            // The IP is the text after IP: up to one character before UUID:, which drops the
            // separating colon. The UUID runs to the end of the text.
            String ip = text.substring(text.indexOf("IP:") + "IP:".length(), text.indexOf("UUID:") - 1);
            String uuid = text.substring(text.indexOf("UUID:") + "UUID:".length());
            connResult.setIp(ip);
            connResult.setUuid(uuid);
        } else if (text.startsWith("LP0.1:NETRES:ERR:CODE:")) {
            // A tail of 03 parses to 3, and a non-numeric tail throws NumberFormatException.
            // Replies with neither prefix return a result with every field unset.
            int code = Integer.parseInt(text.substring(text.indexOf("CODE:") + "CODE:".length()));
            connResult.setMessage(text);
            connResult.setCode(code);
        }
        return connResult;
    }

    public static String buildPayload(String ssid, String password) {
        String payload = null;
        try {
            String enc = AesHelper.getInstance().encrypt(password, "ascii", "PLACEHOLDER_KEY!", "0000000000000000");
            payload = String.format("LP0.1:NET:SSID:%s:PASS:%s", BytesUtils.bytesToHex(ssid.getBytes()), enc);
            // Base64.DEFAULT output contains newlines that would split the command. Any exception,
            // such as a null password, is printed and null is returned.
            payload = payload.replace("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payload;
    }
}
