/*
 * Holds a TCP link to a device with the same connect loop, selector loop and 20-byte packet
 * framing as the heart client, and turns replies into device state. A packet body holding a bass,
 * treble or JAM-mode marker is parsed; bass and treble are stored on the device item, and all
 * three are published as events. A failed or throwing connect calls reconnect, which closes the
 * channel and selector, waits a second and starts a new thread. startConnectThread records the
 * newest thread so only that one runs processEvents, and shutdown sets closed to end retries.
 */
package com.galsaza.utils.mcu.jam;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.mcu_obervable.MCUObservable;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.BytesUtils;
import com.galsaza.utils.mcu.MCUDispatchRegistry;
import com.galsaza.utils.mcu.mcu_model.McuEvent;
import com.galsaza.utils.mcu.mcu_model.McuValueParser;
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

public class NIOUartClient {
    public String logTag = "NIOUartClient";
    private String host;
    private int port;
    private String deviceName;

    private final int magicNumber = 538482200;

    private SocketChannel channel;
    private Selector selector;

    // 控制客户端关闭
    private boolean closed = false;
    private boolean running = false;
    private boolean taskRunning = false;

    /**
     * Stores the target only: no channel, thread or timer is started, so work begins only through
     * startConnectThread or connect.
     */
    public NIOUartClient(String deviceName, String host, int port) {
        this.host = host;
        this.port = port;
        this.deviceName = deviceName;
        running = true;
    }

    public void connect(String ipAddress, int port) {

        running = true;
        try {
            // 打开通道
            channel = SocketChannel.open();
            channel.configureBlocking(false);// 使用非阻塞的方式
            // 打开选择器
            selector = Selector.open();

            channel.socket().setSoTimeout(10 * 1000);

            channel.connect(new InetSocketAddress(ipAddress, port));

            // 如果连接超时未成功，重新连接
            int connCount = 0;
            boolean finish = false;
            // Any exception while connecting leads to reconnect, with no reset of
            // lastActiveTime. Two failed finishConnect checks also lead to reconnect.
            try {
                // At most two finishConnect checks, one second apart: false, sleep, false gives
                // connCount 2 and leaves finish false. Between the checks a connect is re-issued
                // only if none is pending.
                while (true) {
                    if (channel.finishConnect()) {
                        finish = true;
                        break;
                    }
                    if (++connCount >= 2) {
                        break;
                    }
                    Thread.sleep(1000);
                    if (!channel.isConnectionPending()) {
                        channel.connect(new InetSocketAddress(ipAddress, port));
                    }
                }
            } catch (AssertionError error) {
                error.printStackTrace();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                // This runs on the connect thread. reconnect sleeps 1 s there and starts a
                // replacement thread, which becomes connectThread, so this thread skips
                // processEvents after it returns.
                reconnect();
                return;
            }

            if (finish) {
                // Only the read interest is registered; unlike the heart client, no registration
                // message is sent on success.
                channel.register(selector, SelectionKey.OP_READ);
                DebugLog.logVerbose(logTag, ipAddress + " " + deviceName + " 连接成功");
            } else {
                DebugLog.logVerbose(logTag, ipAddress + " " + deviceName + " 连接不成功");
                // Retries until shutdown, with about 2 s of sleeps per failed cycle. After
                // reconnect returns, the line below still resets lastActiveTime.
                reconnect();
            }

            lastActiveTime = System.currentTimeMillis();
        } catch (AssertionError error) {
            error.printStackTrace();
            DebugLog.logInfo(logTag, "initClient AssertionError " + error.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logInfo(logTag, "initClient Exception " + e.getMessage());
        }
    }

    /**
     * Blocks the connect thread until running is cleared or the selector is closed or null. The
     * 1-second select timeout bounds how late a change is seen.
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
     * Takes a single read of up to 256 bytes, and nothing is carried over between reads. Each
     * packet's header has magic at 0, body length at 4 and result at 8, and its body follows.
     */
    public void readMessage(SelectionKey key) throws IOException {
        SocketChannel ch = (SocketChannel) key.channel();
        // 读取服务器发送来的数据到缓冲区中
        byte[] bs = new byte[256];
        ByteBuffer bb = ByteBuffer.wrap(bs);

        try {
            int n = ch.read(bb);
            if (n > 0) {

                int magic, result, length;
                // One read may hold several packets (replies sent back to back): each is handled.
                for (int at = 0; at + 20 <= n; at += 20 + length) {
                // Walks packets by their headers. For example, with n = 60 and two 10-byte bodies,
                // it reads one packet at 0 (body bytes 20–29) and one at 30 (body bytes 50–59). At
                // at = 60 the 20-byte header check fails and the loop stops, and fewer than 20
                // leftover bytes are ignored.
                magic = BytesUtils.readInt(bs, at);
                length = BytesUtils.readInt(bs, at + 4);
                result = BytesUtils.readInt(bs, at + 8);

                // The body must fit in what was read (at most 256 − 20 = 236 bytes); a longer or
                // cut-off one is silently dropped with the rest of the read.
                if (length < 0 || length > n - 20 - at)
                    return;

                byte[] bsBody = new byte[length];
                for (int i = 0; i < length; i++) {
                    bsBody[i] = bs[at + i + 20];
                }

                String body = new String(bsBody, "utf-8");
                DebugLog.logVerbose(logTag, Thread.currentThread().getId() + " " + host + " " + deviceName + " " + body);
                DebugLog.logVerbose("AMAZON-ALEXA", Thread.currentThread().getId() + " " + host + " " + deviceName + " " + body);

                // The device item is looked up by deviceName for each packet. With no current
                // device or no matching item, the return ends the whole read, so later packets in
                // it are skipped.
                DeviceItem devitem = DeviceManager.getInstance().getDeviceItem(deviceName);
                if (WAApplication.instance.currentDevice == null || devitem == null) return;
                // Markers are matched as substrings and tested in this order, so a body holding
                // both the bass and the treble marker is handled as bass only.
                if (body.contains("MCU+PAS+EQSETbass")) {
                    int bass = McuValueParser.parseBass(body);
                    devitem.bass = bass;
                    DebugLog.logVerbose(logTag, "bass: " + bass);

                    McuEvent mcuEvent = new McuEvent("Key_Bass", bass);
                    MCUObservable.getInstance().notifyEq(mcuEvent);
                } else if (body.contains("MCU+PAS+EQSETtreble")) {
                    int treble = McuValueParser.parseTreble(body);
                    devitem.treble = treble;
                    DebugLog.logVerbose(logTag, "treble: " + treble);

                    McuEvent mcuEvent = new McuEvent("Key_Treble", treble);
                    MCUObservable.getInstance().notifyEq(mcuEvent);
                } else if (body.contains("MCU+PAS+JAMMode")) {
                    // The mode is only published, not stored on the device item.
                    int mode = McuValueParser.parseJamMode(body);
                    DebugLog.logVerbose(logTag, "mode: " + mode);

                    McuEvent mcuEvent = new McuEvent("type_orientation_or_hov", mode);
                    MCUObservable.getInstance().notifyOrientation(mcuEvent);
                }
                }
            } else {
                // A read of 0 bytes, or end of stream (-1), ends the loop; here stopLoop also
                // closes the channel.
                stopLoop();
            }
        } catch (SocketException e) {
            e.printStackTrace();
            stopLoop();
        }

        bb.clear();
    }

    /**
     * Permanent stop: closed makes reconnect and startConnectThread return at once, and the timer
     * is cancelled only if one was set.
     */
    public void shutdown() {
        this.closed = true;
        closeChannel();
        if (timer != null) {
            timer.cancel();
            timer = null;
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

    /**
     * Unlike reconnect, this starts no new thread, so the connection stays down until
     * startConnectThread is called again.
     */
    public void stopLoop() {
        this.running = false;
        closeChannel();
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
     * Can run on a connect thread (from connect) as well as from other callers. Closing the
     * channel and selector first ends any old loop before the new thread opens fresh ones.
     */
    public void reconnect() {
        if (closed) return;
        this.running = false;
        closeChannel();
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

    /**
     * Records the new thread in connectThread before starting it, so an older thread still inside
     * connect sees that it is no longer current.
     */
    public void startConnectThread() {
        if (closed) return;
        Thread thread = new Thread() {
            @Override
            public void run() {
                DebugLog.logVerbose(logTag, "doTask");
                try {
                    connect(host, port);
                    // Only the most recent thread enters the selector loop. A thread replaced
                    // while inside connect, for example through reconnect on failure, ends here
                    // instead of running a second loop.
                    if (connectThread == this) processEvents();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                taskRunning = false;
            }
        };
        connectThread = thread;
        thread.start();
    }

    /**
     * The channel field is read when the executor runs, so the command goes to the channel current
     * at that moment. A null channel drops it, and a closed one is skipped by the isConnected
     * check.
     */
    public void sendCommand(final String command) {

        DebugLog.logVerbose(logTag, "command: " + command);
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
     * Frame layout: magic, body length, a zero field, 8 zero bytes, then the body at offset 20.
     * For example, a 5-byte body gives a 25-byte frame, and header plus body have to fit in 2048
     * bytes.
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

    private Timer timer;
    private long lastActiveTime = System.currentTimeMillis();
    private volatile Thread connectThread;

    /**
     * Closes without clearing the field, so sendCommand still finds a non-null channel and relies
     * on writePacket's isConnected check.
     */
    private void closeChannel() {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
