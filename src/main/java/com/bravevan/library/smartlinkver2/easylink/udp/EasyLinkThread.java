/*
 * Owns the port 5789 listener and handles what it receives. startSocket opens an EasyLinkSocket
 * and runs its receive loop on a cached thread pool, and each packet is then decoded and handled
 * as a separate pool task. A STOP_EZLINK message naming this device's IP disables handling, closes
 * the socket, calls EZLink.stop and posts STOP_EASY_LINK on the notifier, and SmartLinkManager
 * turns that into a stop of its search.
 */
package com.bravevan.library.smartlinkver2.easylink.udp;

import android.content.Context;

import com.galsaza.action.log.core.DebugLog;
import com.ixbenix.util.EZLink;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EasyLinkThread extends Thread {

    EasyLinkSocket socketHandler;
    private boolean enabled = true;
    ExecutorService executor = Executors.newCachedThreadPool();
    Context context;

    public EasyLinkThread(Context context) {
        this.context = context;
    }

    /**
     * If open fails, the receive loop is not started; socketHandler is still set, so stopSocket
     * can still be called.
     */
    public void startSocket(InetAddress bindAddress) {
        socketHandler = new EasyLinkSocket();
        try {
            socketHandler.open(bindAddress, this);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        getExecutor().execute(socketHandler);
    }

    public EasyLinkSocket getSocketHandler() {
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

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                // The whole 640-byte buffer is decoded; the zero bytes after the datagram become
                // characters that trim later removes, because trim drops every character at or
                // below space.
                String response = new String(packet.getData());

                handleMessage(response);
            }
        });
    }

    /**
     * Synchronized, so messages are handled one at a time; once disabled, every later message is
     * ignored until enable.
     */
    private synchronized void handleMessage(final String content) {
        if(!isEnabled()) return;

        String trimmed = content.trim();


        DebugLog.logWarn("EZLINK","received----for5789---" + trimmed);

        if (trimmed.startsWith("STOP_EZLINK")) {

            try {
                String ipParam = trimmed.split(":")[1].trim();
                String deviceIp = NetUtil.getLocalIp(context);
                DebugLog.logWarn("EZLINK","received-- to compare ip " +  ipParam +"," + deviceIp);
                // Only a stop that names the IP returned by NetUtil.getLocalIp acts; other stops
                // are ignored.
                if (ipParam.equals(deviceIp)) {
                    setEnabled(false);
                    stopSocket();
                    DebugLog.logDebug("EZLINK","设备收到密码，停止发密码 ， EZLink.STOP()");
                    EZLink.stop();
                    EasyLinkNotifier.getInstance().notifyStopEasyLink();
                    DebugLog.logWarn("EZLINK","received--"+ipParam+","+trimmed);
                }



            } catch (Exception e) {
                DebugLog.logWarn("EZLINK","failed to handle stop message: " + trimmed + ", " + e);
            }
        }

    }

    private ExecutorService getExecutor() {
        return executor;
    }
}
