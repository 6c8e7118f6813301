/*
 * Listens for UDP datagrams, broadcasts included, on port 18983 of all local interfaces and hands
 * each one to its BroadcastThread. open binds the socket, and run is the blocking receive loop
 * started on the thread's executor. close clears running and closes the socket, which makes
 * receive throw and ends the loop. send reuses the same socket, and open, close and send are
 * synchronized on this object.
 */
package com.bravevan.library.smartlinkver2.matcheasylink;

import com.galsaza.action.log.core.DebugLog;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

public class BroadcastSocket implements Runnable {

    final protected int port = 18983;


    protected InetSocketAddress localAddress;
    protected MulticastSocket socket;

    boolean running = true;

    /**
     * bindAddress is only logged. A failure to create or bind becomes an IllegalArgumentException,
     * which startSocket catches, leaving the loop unstarted.
     */
    public synchronized void open(InetAddress bindAddress, BroadcastThread listener)  {
        this.listener = listener;
        running = true;
        try {
            DebugLog.logWarn("EZLINK","Creating bound socket (for datagram input/output) on: " + bindAddress);
            DebugLog.logVerbose("UPNP-SEARCH", "DatagramIOImpl18983 init");
            localAddress = new InetSocketAddress(InetAddress.getByName("0.0.0.0"), port);
            socket = new MulticastSocket(null); // We will bind explicitly
            // Set before bind so the socket can send and receive broadcast datagrams.
            socket.setBroadcast(true);
            socket.bind(localAddress);
            DebugLog.logWarn("EZLINK",""+"18983 , open success :" + socket.getBroadcast());
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not initialize " + getClass().getSimpleName() + ": " + e);
        }
    }

    /**
     * Safe to call before open or twice: a null or already closed socket is skipped.
     */
    public synchronized void close() {
        running = false;
        if (socket!=null && !socket.isClosed()) socket.close();
        DebugLog.logWarn("EZLINK"," UDP datagram 18983 stop");
    }

    private BroadcastThread listener;
    BroadcastThread getListener() {

        return listener;
    }

    @Override
    public void run() {
        DebugLog.logWarn("EZLINK", " Entering blocking receiving loop, 18983 listening for UDP datagrams on: " + socket.getLocalAddress() + socket.isConnected());
        while (running) {
            try {
                // Each datagram gets a new buffer, so the packet the listener keeps is not reused;
                // anything beyond 640 bytes is truncated.
                final byte[] buffer = new byte[640];
                final DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);

                socket.receive(datagram);
                String str = new String(datagram.getData());

                DebugLog.logWarn("EZLINK"," UDP datagram 18983 received from: " + datagram.getAddress().getHostAddress() + ":" + datagram.getPort() + " on: " + localAddress);
                getListener().onPacket(datagram);
            } catch (SocketException ex) {
                DebugLog.logWarn("EZLINK" ,"Socket closed " + ex.getMessage());
                break;
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        try {
            if (!socket.isClosed()) {
                DebugLog.logWarn("EZLINK","Closing unicast socket");
                socket.close();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }


    /**
     * A failed send, or a send before open, is printed and swallowed, so the caller never sees the
     * error.
     */
    public synchronized  void send(DatagramPacket dgram) {
        try {

            socket.send(dgram);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
