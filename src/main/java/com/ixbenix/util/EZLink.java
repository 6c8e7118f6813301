/*
 * Sends UDP broadcasts whose sizes follow a given sequence, on one background thread at a time.
 * start replaces any running sender, and stop and finished clear the shared sender field under the
 * class lock, so a run reports onTimeout or onSendFailure at most once and a stopped run reports
 * nothing. Example: lengths {3, 7}, maxCycles 2 and gapMs 50 send packets of 3, 7, 3 and 7 bytes,
 * sleeping 50 ms after each, and then call onTimeout.
 */
package com.ixbenix.util;

import com.bravevan.library.smartlinkver2.EasyLinkListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;

/**
 * The EasyLink transmitter: one sender thread at a time sends UDP packets of the given lengths,
 * cycle after cycle, until stopped or maxCycles are done (then onTimeout).
 */
public class EZLink {
    private static Sender sender;

    public static synchronized void start(int[] lengths, SocketAddress target, int maxCycles, int gapMs, EasyLinkListener listener) {
        stop();
        sender = new Sender(lengths, target, maxCycles, gapMs, listener);
        sender.start();
    }

    /** Stops sending; true if a sender was running. */
    public static synchronized boolean stop() {
        Sender s = sender;
        sender = null;
        if (s == null)
            return false;
        s.running = false;
        s.interrupt();
        return true;
    }

    /**
     * True only for the sender still registered; clearing the field here means a later stop no
     * longer interrupts this finished thread.
     */
    private static synchronized boolean finished(Sender s) {
        if (sender != s)
            return false;
        sender = null;
        return true;
    }

    static class Sender extends Thread {
        final int[] lengths;
        final SocketAddress target;
        final int maxCycles;
        final int gapMs;
        final EasyLinkListener listener;
        /**
         * Volatile because stop sets it from another thread; both loops check it before each
         * packet.
         */
        volatile boolean running = true;

        Sender(int[] lengths, SocketAddress target, int maxCycles, int gapMs, EasyLinkListener listener) {
            super("EZLink");
            this.lengths = lengths;
            this.target = target;
            this.maxCycles = maxCycles;
            this.gapMs = gapMs;
            this.listener = listener;
        }

        @Override
        public void run() {
            int max = 0;
            for (int l : lengths)
                max = Math.max(max, l);
            // Sized to the longest length so one buffer serves every packet; its bytes are never
            // written, so only the lengths differ.
            byte[] buffer = new byte[max];
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setBroadcast(true);
                for (int cycle = 0; cycle < maxCycles && running; cycle++) {
                    for (int i = 0; i < lengths.length && running; i++) {
                        socket.send(new DatagramPacket(buffer, lengths[i], target));
                        Thread.sleep(gapMs);
                    }
                }
            } catch (InterruptedException e) {
                // The interrupt comes from stop, which has already cleared the sender, so nothing
                // is reported.
                return;
            } catch (IOException e) {
                if (finished(this) && listener != null)
                    listener.onSendFailure(e);
                return;
            }
            // With no lengths, the cycles pass without sending anything and onTimeout follows at
            // once.
            if (running && finished(this) && listener != null)
                listener.onTimeout();
        }
    }
}
