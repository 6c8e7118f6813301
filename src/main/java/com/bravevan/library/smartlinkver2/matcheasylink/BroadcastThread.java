/*
 * Receives device replies on port 18983 and turns the first matching one into a device-found
 * event. startSocket runs a BroadcastSocket loop on a cached pool, and each packet is decoded and
 * then handled on that pool. ResponseParser decides whether a reply matches. A match disables
 * further handling, tells the device over HTTP to stop, and posts DEVICE_ON_LINE with the parsed
 * map on EasyLinkNotifier. SmartLinkManager calls enable at each start so the next match is
 * accepted.
 */
package com.bravevan.library.smartlinkver2.matcheasylink;

import android.content.Context;

import com.bravevan.library.smartlinkver2.SsdpLogger;
import com.bravevan.library.smartlinkver2.easylink.udp.EasyLinkNotifier;
import com.ixbenix.util.LogUtil;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BroadcastThread  extends Thread {

    BroadcastSocket socketHandler;
    private boolean enabled = true;
    ExecutorService executor = Executors.newCachedThreadPool();
    Context context;
    public BroadcastThread(Context context) {
        this.context = context;
    }

    public void startSocket(InetAddress bindAddress) {
        socketHandler = new BroadcastSocket();
        try {
            socketHandler.open(bindAddress, this);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        getExecutor().execute(socketHandler);
    }

    public BroadcastSocket getSocketHandler() {
        return socketHandler;
    }

    @Override
    public void run() {
        super.run();
        enable();
    }

    public void stopSocket() {
        getSocketHandler().close();
    }

    public void enable() {
        setEnabled(true);
    }

    public synchronized void setEnabled(boolean t) {
        this.enabled = t;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onPacket(final DatagramPacket packet) {

        // Decodes only the received bytes, using offset and length, so no buffer padding reaches
        // the parser.
        final String response = new String(packet.getData(), packet.getOffset(), packet.getLength());

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                handleMessage(response);
            }
        });


    }

    /**
     * Synchronized, so only one reply is parsed at a time and the enabled check cannot race with
     * setEnabled(false).
     */
    private synchronized void handleMessage(final String content) {
        if(!isEnabled()) return;

        SsdpLogger.log("received--" + content);

        Map<String, Object> data = ResponseParser.parse(content);
        if(data == null) return;
        // Handling is disabled before the HTTP call, so replies queued behind this one are
        // dropped, and one device is reported per enable.
        setEnabled(false);

        // parse returns a map only when it holds IP, so this lookup always finds a value.
        String ip = data.get("IP").toString();

        LogUtil.logEasyLink("获得设备IP,  通知设备 command=EasyLinkResponseStop");

        // Runs synchronously; with its retry and timeouts it can hold this lock for seconds before
        // DEVICE_ON_LINE is posted.
        StopRequestSender.sendStopRequest(ip);
        EasyLinkNotifier.getInstance().notifyDeviceOnLine(data);

    }

    private ExecutorService getExecutor() {
        return executor;
    }
}
