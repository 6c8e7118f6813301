/*
 * Asks the device at a given IP to stop its link reply, by sending an HTTP GET to httpapi.asp with
 * command EasyLinkResponseStop. A failed attempt is logged and followed by a 3-second pause and a
 * single retry, whose failure is only logged. No exception reaches the caller. BroadcastThread
 * calls this method when a reply matches.
 */
package com.bravevan.library.smartlinkver2.matcheasylink;

import com.bravevan.library.smartlinkver2.SsdpLogger;
import com.ixbenix.util.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StopRequestSender {

    public static void sendStopRequest(String ip) {

        // A null IP sends nothing.
        if (ip==null ) return;
        String url = "http://" + ip + "/httpapi.asp?command=EasyLinkResponseStop";
        HttpURLConnection uRLConnection = null;
        try {
            uRLConnection = (HttpURLConnection) new URL(url).openConnection();
            uRLConnection.setRequestMethod("GET");
            // Each attempt allows 3 s to connect and 3 s to read, so a call that fails twice can
            // block for about 15 s, counting the pause.
            uRLConnection.setConnectTimeout(3000);
            uRLConnection.setReadTimeout(3000);
            uRLConnection.connect();
            InputStream inputStream = uRLConnection.getInputStream();
            byte[] bufferrc = new byte[100];
            // A single read of at most 100 bytes; the unused bytes stay zero, and trim removes
            // them before logging.
            inputStream.read(bufferrc);
            inputStream.close();

            String res = new String(bufferrc).trim();
            LogUtil.logGeneral("EasyLinkResponseStop   " + res);
            SsdpLogger.log("--------from ---stophttp---" + new String(bufferrc).trim());
        } catch (Exception e) {

            e.printStackTrace();
            SsdpLogger.log(ip+"--------from ---stophttp--- failure:" + e.getMessage());
            // The failed connection is released before the pause so the retry opens a new one.
            if (uRLConnection != null) {

                try {
                    uRLConnection.disconnect();
                } catch (Exception ex) {

                }

            }
            try {
                // Pause before the single retry; an interrupt only ends the pause early, and the
                // retry still runs.
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }


            HttpURLConnection uRLConnection2 = null;
            try {
                uRLConnection2 = (HttpURLConnection) new URL(url).openConnection();
                uRLConnection2.setRequestMethod("GET");
                uRLConnection2.setConnectTimeout(3000);
                uRLConnection2.setReadTimeout(3000);
                uRLConnection2.connect();
                InputStream inputStream = uRLConnection2.getInputStream();
                byte[] bufferrc = new byte[100];
                inputStream.read(bufferrc);
                inputStream.close();
                SsdpLogger.log("--------from ---stophttp---#3" + new String(bufferrc).trim());
            } catch (Exception ex2) {
                SsdpLogger.log(ip + "--------from ---stophttp--- failure #3:" + ex2.getMessage());
            } finally {
                if (uRLConnection2!=null) {
                    try {
                        uRLConnection2.disconnect();
                    } catch (Exception e7) {

                    }
                }
            }

        } finally {

            // Runs on every path, including after the catch has already disconnected this
            // connection.
            if (uRLConnection != null) {
                try {
                    uRLConnection.disconnect();
                } catch (Exception e1) {

                }
            }
        }

    }
}
