/*
 * Keeps a TCP link to a device over a non-blocking socket channel, sending framed text commands
 * and logging framed replies. A timer started by the constructor checks every 2 seconds. After
 * more than 7 seconds without a read, with the app in the foreground, it calls reconnect, which
 * closes the selector, waits a second and starts a thread that runs connect and then
 * processEvents. connect opens a fresh channel, waits for the connection, queues a registration
 * message and registers for reads. processEvents then selects until running is cleared or the
 * selector closes, and once shutdown sets closed no further connect thread starts.
 */
package com.galsaza.utils.mcu.jam;

import android.annotation.TargetApi;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BytesUtils;
import com.galsaza.utils.mcu.MCUDispatchRegistry;
import com.galsaza.utils.unsigned.UnsignedInts;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.wireme.mediaserver.MediaServerConfig;

public class NIOHeartClient {
    public static String usbCommand = "AXX+USB+000";
    public static String mmcCommand1 = "AXX+MMC+001";
    public static String mmcCommand0 = "AXX+MMC+000";
    private String host;
    private int port;
    private String deviceName;

    private final int magicNumber = 538482200;

    private SocketChannel channel;
    private Selector selector;

    // 控制客户端关闭
    private boolean closed = false;
    /**
     * Loop flag for processEvents: it is set by the constructor and by each connect, and cleared
     * by stopLoop and reconnect so that the current selector loop ends at its next check.
     */
    private boolean running = false;
    /**
     * Set by the heartbeat task just before it calls reconnect and cleared when the connect thread
     * finishes, so ticks in between skip starting a second attempt.
     */
    private boolean taskRunning = false;

    /**
     * Only records the target and starts the heartbeat, and no connection is opened here.
     * lastActiveTime starts at construction time, so with ticks at 0, 2, 4, 6 and 8 s the tick at
     * 8 s is the first past 7 seconds. That tick triggers the first reconnect if the app is in the
     * foreground.
     */
    public NIOHeartClient(String deviceName, String host, int port) {
        DebugLog.logVerbose("MUZO-UI", Thread.currentThread().getId() + " NIOHeartClient construct " + deviceName + " " + host + " " + port);
        this.host = host;
        this.port = port;
        this.deviceName = deviceName;
        running = true;
        startHeartbeat();
    }

    public void connect(String ipAddress, int port) {

        running = true;
        try {
            // 打开通道
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
            }
            channel = SocketChannel.open();
            channel.configureBlocking(false);// 使用非阻塞的方式
            // 打开选择器
            selector = Selector.open();

            channel.socket().setSoTimeout(10 * 1000);

            channel.connect(new InetSocketAddress(ipAddress, port));

            // 如果连接超时未成功，重新连接
            int connCount = 0;
            boolean finish = false;
            boolean firstAttempt = true;
            // Checks at most twice. If finishConnect is false, connCount becomes 1 and the thread
            // sleeps 1 s; if it is false again, connCount becomes 2 and the loop breaks with
            // finish false. Any exception also ends the loop as a failure.
            while (true) {
                try {
                    if (channel.finishConnect()) {
                        finish = true;
                        break;
                    }
                    if (++connCount >= 2) {
                        break;
                    }
                } catch (AssertionError error) {
                    error.printStackTrace();
                    return;
                } catch (Exception ex) {
                    // a failure on any check means the connect did not succeed
                    finish = false;
                    ex.printStackTrace();
                    break;
                }
                try {
                    Thread.sleep(1000);
                    if (!channel.isConnectionPending()) {
                        channel.connect(new InetSocketAddress(ipAddress, port));
                    }
                    firstAttempt = false;
                } catch (AssertionError error) {
                    error.printStackTrace();
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }
            }
            // On success the action-1002 JSON goes out through sendCommand, which writes it later
            // on the executor. Registering for OP_READ is what lets processEvents see replies.
            if (finish) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("action", "1002");
                    obj.put("uuid", org.teleal.cling.support.playqueue.callback.source.SourceNames.REMOTE_LOCAL);
                    obj.put("media_port", MediaServerConfig.port);
                    sendCommand(obj.toString());
                } catch (JSONException eje) {
                    eje.printStackTrace();
                }
                channel.register(selector, SelectionKey.OP_READ);
                DebugLog.logVerbose("MUZO-UI", ipAddress + " " + deviceName + " 连接成功");
            } else {
                DebugLog.logVerbose("MUZO-UI", ipAddress + " " + deviceName + " 连接不成功");
                // Clears running and closes the selector so processEvents returns at once; the
                // next attempt then comes from the heartbeat timer.
                stopLoop();
            }
            lastActiveTime = System.currentTimeMillis();
        } catch (AssertionError error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logInfo("MUZO-UI", "initClient Exception " + e.getMessage());
        }
    }

    /**
     * Blocks the calling thread. The 1-second select timeout bounds how late a cleared running
     * flag is noticed, and keys are removed from the selected set as they are handled so none is
     * processed twice.
     */
    public void processEvents() throws IOException {
        while (running) {
            if (selector == null || !selector.isOpen()) {
                break;
            }
            if (selector.select(1000) < 1) {
                continue;
            }
            Set<SelectionKey> keys = selector.selectedKeys();
            Iterator<SelectionKey> keyIterator = keys.iterator();

            while (keyIterator.hasNext()) {
                SelectionKey key = keyIterator.next();
                keyIterator.remove();

                if (key.isConnectable()) {// 当 server 返回第二次握手时
                    SocketChannel ch = (SocketChannel) key.channel();
                    if (ch.isConnectionPending()) {
                        ch.finishConnect();
                    }

                    ch.configureBlocking(false);
                    ch.register(selector, SelectionKey.OP_READ);
                } else if (key.isReadable()) {// 读消息
                    lastActiveTime = System.currentTimeMillis();
                    readMessage(key);
                }
            }
        }
    }

    /**
     * Does one read of at most 256 bytes and expects a 20-byte header: magic at 0, body length at
     * 4, result at 8, and the body from byte 20. For example, length 30 logs bytes 20 to 49 as
     * UTF-8, while a length below 0 or above 236 drops the read. The body is only logged.
     */
    @TargetApi(21)
    public void readMessage(SelectionKey key) throws IOException {
        SocketChannel ch = (SocketChannel) key.channel();
        // 读取服务器发送来的数据到缓冲区中
        byte[] bs = new byte[256];
        ByteBuffer bb = ByteBuffer.wrap(bs);

        try {
            if (ch.read(bb) > 0) {

                int magic, result, length;
                magic = BytesUtils.readInt(bs, 0);
                length = BytesUtils.readInt(bs, 4);
                result = BytesUtils.readInt(bs, 8);

                if (length < 0 || length > bs.length - 20)
                    return;

                byte[] bsBody = new byte[length];
                for (int i = 0; i < length; i++) {
                    bsBody[i] = bs[i + 20];
                }

                String body = new String(bsBody, "utf-8");
                DebugLog.logVerbose("MUZO-UI", Thread.currentThread().getId() + " " + host + " " + deviceName + " " + body);
            } else {
                // A read of 0 bytes, or -1 at end of stream, ends the loop.
                stopLoop();
            }
        } catch (SocketException e) {
            e.printStackTrace();
            stopLoop();
        }

        bb.clear();
    }

    /**
     * Permanent stop: closed makes reconnect and startConnectThread return at once and the timer
     * is cancelled. Closing the selector ends the selector loop even though running stays set.
     */
    public void shutdown() {
        this.closed = true;
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        if (selector != null && selector.isOpen()) {
            try {
                selector.close();
                selector = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopLoop() {
        this.running = false;
        if (selector != null && selector.isOpen()) {
            try {
                selector.close();
                selector = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the heartbeat calls it, this runs on the timer thread, so its 1-second sleep delays
     * later ticks. Closing the selector first lets the old loop exit before the new thread opens a
     * fresh selector and channel.
     */
    public void reconnect() {
        if (closed) return;
        this.running = false;
        if (selector != null && selector.isOpen()) {
            try {
                selector.close();
                selector = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        startConnectThread();
    }

    public void startConnectThread() {
        if (closed) return;
        Thread thread = new Thread() {
            @Override
            public void run() {
                DebugLog.logVerbose("MUZO-UI", "doTask");
                try {
                    connect(host, port);
                    processEvents();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                taskRunning = false;
            }
        };
        thread.start();
    }

    /**
     * Asynchronous: the channel field is read when the executor runs the task, so the command goes
     * to whatever channel is current then, and a null channel drops it.
     */
    public void sendCommand(final String command) {

        DebugLog.logVerbose("MUZO-UI", "command: " + command);
        MCUDispatchRegistry.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (channel != null)
                    sendMessage(channel, command);
            }
        });
    }

    private void sendMessage(SocketChannel sc, String msg) {
        int msgType = magicNumber;

        byte[] bsMag = msg.getBytes();
        int msgLength = bsMag.length;
        int msgContent = 0;

        writePacket(sc, msg, msgType, msgLength, msgContent);
    }

    /**
     * Frame layout: magic (4 bytes), body length (4), a zero field (4), 8 zero bytes, then the
     * body at offset 20. For example, the 11-byte AXX+USB+000 gives a 31-byte frame with length
     * 11. Header plus body have to fit the 2048-byte array.
     */
    private void writePacket(SocketChannel sc, String msg, int msgType, int msgLength, int msgContent) {
        byte[] bs = new byte[2048];
        int offset = 0;

        msgType = (int) UnsignedInts.toUnsignedLong(msgType);
        msgLength = (int) UnsignedInts.toUnsignedLong(msgLength);
        msgContent = (int) UnsignedInts.toUnsignedLong(msgContent);

        // magic number
        BytesUtils.writeInt(bs, offset, msgType);
        offset += 4;
        BytesUtils.writeInt(bs, offset, msgLength);
        offset += 4;
        BytesUtils.writeInt(bs, offset, msgContent);
        offset += 4;
        for (int i = offset; i < 8 * 2 + 4; i++) {
            bs[i] = 0;
        }
        offset = 8 * 2 + 4;

        // cmd body
        byte[] bsBody = msg.getBytes();
        for (int i = 0; i < bsBody.length; i++) {
            bs[i + offset] = bsBody[i];
        }
        offset += bsBody.length;

        char[] str = new char[offset];
        for (int i = 0; i < str.length; i++) {
            str[i] = (char) bs[i];
        }

        ByteBuffer bb = ByteBuffer.wrap(bs, 0, offset);
        try {
            // Nothing is written if the channel is not connected. The loop repeats because a
            // non-blocking write may take only part of the buffer.
            if (sc.isConnected()) {
                while (bb.hasRemaining()) {
                    sc.write(bb);
                }
            }
        } catch (AssertionError error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        bb.clear();
    }

    private Timer heartbeatTimer;
    private long lastActiveTime = System.currentTimeMillis();

    /**
     * Ticks every 2 seconds starting now. lastActiveTime is reset before the foreground and
     * taskRunning checks, so in the background, or while an attempt runs, an expiry only restarts
     * the 7-second window. For example, if the link is idle since 0 s, the tick at 8 s resets the
     * window and the next candidate tick is at 16 s.
     */
    private void startHeartbeat() {
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                if (now - lastActiveTime > 7000) {
                    lastActiveTime = now;
                    if (!WAApplication.isForeground) return;
                    if (taskRunning) return;
                    DebugLog.logVerbose("MUZO-UI", host + " " + deviceName + " 15s not received data");
                    taskRunning = true;
                    reconnect();
                }
            }
        }, 0, 2000);
    }
}
