/*
 * Checks whether a host accepts TCP connections, compares addresses by their /24 prefix, and keeps
 * one cache file per Wi-Fi SSID in the "ipscan" folder of the app's files directory.
 */
package com.galsaza.service.ipscan.util;

import com.galsaza.app.WAApplication;
import com.galsaza.service.ipscan.model.ScanEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TCP probe and the per-SSID cache file of the IP scan.
 */
public class IpProber {
    private static final int CONNECT_TIMEOUT_MS = 1500;

    /** Entries the user dismissed, by uuid: never announced again, but kept in the cache. */
    public static Map<String, ScanEntity> cancelledEntities = new ConcurrentHashMap<String, ScanEntity>();

    public static boolean isReachable(String ip, int port) {
        // Each probe uses a fresh socket, which is closed on every path. A refused connection, an
        // unknown host or the 1500 ms timeout all count as unreachable.
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Same /24 network: the first three parts of both addresses are equal. */
    public static boolean isSameSubnet(String ip1, String ip2) {
        if (ip1 == null || ip2 == null || ip1.lastIndexOf('.') < 0 || ip2.lastIndexOf('.') < 0) {
            return false;
        }
        return ip1.substring(0, ip1.lastIndexOf('.')).equals(ip2.substring(0, ip2.lastIndexOf('.')));
    }

    public static File getCacheFile(String ssid) {
        // Any character other than a letter, digit, "_" or "-" becomes "_", so the SSID "My Wifi!"
        // maps to My_Wifi_.txt.
        String name = (ssid == null ? "" : ssid).replaceAll("[^A-Za-z0-9_-]", "_");
        File dir = new File(WAApplication.instance.getFilesDir(), "ipscan");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name + ".txt");
    }

    public static void clearCache(String ssid) {
        File file = getCacheFile(ssid);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void writeCacheFile(String content, String ssid) {
        // With append set to false the file is truncated, so each write replaces the whole cache
        // with content encoded as UTF-8.
        try (FileOutputStream out = new FileOutputStream(getCacheFile(ssid), false)) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
