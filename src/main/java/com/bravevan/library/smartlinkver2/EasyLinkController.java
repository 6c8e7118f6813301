package com.bravevan.library.smartlinkver2;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.bravevan.library.smartlinkver2.easylink.udp.NetUtil;
import com.ixbenix.util.EZLink;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * EasyLink sender. A speaker without a network cannot be reached, but it listens to the air and
 * sees the lengths of the UDP packets the phone sends; the router's SSID, its password and the
 * phone's address travel as packet lengths, cycle after cycle.
 * Payload: ssid length, key length, ssid, key, phone IPv4 (4 bytes), checksum (sum of the bytes
 * before it, mod 256). One cycle: the sync lengths 0x5AA 0x5AB 0x5AC, then for payload byte i the
 * lengths 0x500 + i and 0x100 + byte.
 */
public class EasyLinkController {
    /** Where the packets go (a setting: the broadcast address, or a stand-in's address). */
    public static String broadcastAddress = "255.255.255.255";
    public static int port = 65123;

    static final int[] SYNC = { 0x5AA, 0x5AB, 0x5AC };
    static final int INDEX_BASE = 0x500;
    static final int DATA_BASE = 0x100;
    static final int PACKET_GAP_MS = 10;

    private int maxCycleCount = 200;
    private EasyLinkListener listener;

    public void setMaxCycleCount(int count) {
        maxCycleCount = count;
    }

    public void setOnLinkingListener(EasyLinkListener listener) {
        this.listener = listener;
    }

    /** Starts sending the phone's current Wi-Fi with key as its password. */
    public void beginSearch(Context context, String key) throws Exception {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wm.getConnectionInfo().getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
            ssid = ssid.substring(1, ssid.length() - 1);
        byte[] ip = InetAddress.getByName(NetUtil.getLocalIp(context)).getAddress();
        int[] lengths = encode(bytes(ssid), bytes(key), ip);
        EZLink.start(lengths, new InetSocketAddress(InetAddress.getByName(broadcastAddress), port),
                maxCycleCount, PACKET_GAP_MS, listener);
    }

    public void stopSearch() {
        if (EZLink.stop() && listener != null)
            listener.onStop();
    }

    private static byte[] bytes(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    /** Packet lengths of one cycle. */
    public static int[] encode(byte[] ssid, byte[] key, byte[] ip) {
        if (ssid.length > 32 || key.length > 64 || ip.length != 4)
            throw new IllegalArgumentException("ssid <= 32, key <= 64 bytes, IPv4 only");
        byte[] payload = new byte[2 + ssid.length + key.length + 4 + 1];
        int n = 0;
        payload[n++] = (byte) ssid.length;
        payload[n++] = (byte) key.length;
        System.arraycopy(ssid, 0, payload, n, ssid.length);
        n += ssid.length;
        System.arraycopy(key, 0, payload, n, key.length);
        n += key.length;
        System.arraycopy(ip, 0, payload, n, 4);
        n += 4;
        int sum = 0;
        for (int i = 0; i < n; i++)
            sum += payload[i] & 0xFF;
        payload[n] = (byte) sum;

        int[] lengths = new int[SYNC.length + 2 * payload.length];
        System.arraycopy(SYNC, 0, lengths, 0, SYNC.length);
        for (int i = 0; i < payload.length; i++) {
            lengths[SYNC.length + 2 * i] = INDEX_BASE + i;
            lengths[SYNC.length + 2 * i + 1] = DATA_BASE + (payload[i] & 0xFF);
        }
        return lengths;
    }
}
