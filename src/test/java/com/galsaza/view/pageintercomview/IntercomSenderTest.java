/*
 * Checks that IntercomSender talks to a free speaker and reports a busy one, using a loopback
 * ServerSocket whose background thread plays the speaker side. On its first connection the thread
 * records the request line, answers FREE and copies every audio byte until end of stream. On its
 * second connection it answers BUSY. The test points the sender's static port at that server,
 * gives it one selected device and a RecordCallback, and waits on latches for each answer. The
 * received latch opens only after the first socket reaches end of stream, so the audio check
 * depends on finishSending ending that connection's output.
 */
package com.galsaza.view.pageintercomview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class IntercomSenderTest {

    @Test
    public void freeSpeakerGetsTheRecordedAudioAndBusyOneIsReported() throws Exception {
        // Port 0 lets the OS choose a free loopback port, with a backlog of 5. The chosen port
        // goes into IntercomSender's static port, which has to happen before the sender opens any
        // connection.
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        IntercomSender.port = server.getLocalPort();
        final AtomicReference<String> request = new AtomicReference<String>();
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        // Opened only after the first connection's audio is fully read and its socket closed, so
        // the audio buffer is complete when it is compared.
        final CountDownLatch received = new CountDownLatch(1);
        // stand-in speaker: first connection is free and records, second one is busy
        new Thread() {
            public void run() {
                try {
                    Socket s = server.accept();
                    InputStream in = s.getInputStream();
                    StringBuilder line = new StringBuilder();
                    // Reads the request line byte by byte up to the newline, taking each byte as a
                    // char, so only single-byte text comes through unchanged.
                    for (int c; (c = in.read()) != '\n'; ) line.append((char) c);
                    request.set(line.toString());
                    OutputStream out = s.getOutputStream();
                    out.write("FREE\n".getBytes("UTF-8"));
                    out.flush();
                    byte[] buf = new byte[256];
                    // Copies chunks of up to 256 bytes until read returns -1 or 0, which happens
                    // once the sender ends its output.
                    for (int n; (n = in.read(buf)) > 0; ) audio.write(buf, 0, n);
                    s.close();
                    received.countDown();
                    // The second connection gets BUSY at once, and the single read then keeps the
                    // socket open until the sender sends a byte or closes.
                    Socket s2 = server.accept();
                    s2.getOutputStream().write("BUSY\n".getBytes("UTF-8"));
                    s2.getInputStream().read();
                    s2.close();
                } catch (Exception ignored) {
                }
            }
        }.start();

        final IntercomSender sender = IntercomSender.getInstance();
        final IntercomDevice speaker = new IntercomDevice("127.0.0.1");
        speaker.selected = true;
        final AtomicReference<String> answer = new AtomicReference<String>();
        final CountDownLatch answered = new CountDownLatch(1);
        RecordCallback cb = new RecordCallback() {
            public void onFree(IntercomDevice d) { answer.set(d.status); answered.countDown(); }
            public void onBusy(IntercomDevice d) { answer.set(d.status); answered.countDown(); }
            public void onNoMemory(IntercomDevice d) { answer.set(d.status); answered.countDown(); }
        };
        sender.setDevices(Collections.singletonList(speaker));
        sender.setSendType(0);
        sender.setRecordCallback(cb);
        // Any of the three callbacks can open the latch, so the status check that follows is what
        // tells FREE apart from the other answers.
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        assertEquals("FREE", answer.get());
        assertEquals("TALK 16000 1 16", request.get());

        sender.startSending(speaker);
        // Offset 1 and length 3 of {1,2,3,4} must send exactly {2,3,4}, which is what the server's
        // recorded bytes are compared against.
        sender.write(new byte[] {1, 2, 3, 4}, 1, 3);
        sender.finishSending();
        assertTrue(received.await(5, TimeUnit.SECONDS));
        assertArrayEquals(new byte[] {2, 3, 4}, audio.toByteArray());

        final CountDownLatch busy = new CountDownLatch(1);
        // Swapping the callback is how the second connection's BUSY answer is caught. Only onBusy
        // opens this latch, so a FREE or no-memory answer makes the wait time out.
        sender.setRecordCallback(new RecordCallback() {
            public void onFree(IntercomDevice d) { }
            public void onBusy(IntercomDevice d) { answer.set(d.status); busy.countDown(); }
            public void onNoMemory(IntercomDevice d) { }
        });
        assertTrue(busy.await(5, TimeUnit.SECONDS));
        assertEquals("BUSY", answer.get());
        sender.cancelSending();
        server.close();
    }
}
