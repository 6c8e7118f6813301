// Stand-in for the speaker's intercom receiver: takes a talk or broadcast request line, then the phone's raw PCM message.
package speaker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The app's IntercomSender: "TALK|BROADCAST rate channels bits\n"; the speaker answers "FREE\n" (or "BUSY\n" while it is
 * taking another message), then reads PCM until the phone closes its side (message played) or resets (message dropped).
 */
class Intercom implements Runnable {
    static final int PORT = Integer.getInteger("speaker.intercomPort", 8819);
    private final Speaker speaker;
    private final ServerSocket server;
    private boolean busy;
    private int played;
    private String last = "";
    private long lastBytes;

    Intercom(Speaker speaker) throws Exception {
        this.speaker = speaker;
        server = new ServerSocket();
        server.bind(new InetSocketAddress(speaker.ip, PORT));
        Thread t = new Thread(this, "intercom " + speaker.ip);
        t.setDaemon(true);
        t.start();
    }

    void close() { try { server.close(); } catch (Exception ignored) { } }

    /** For standin:intercom: messages played so far, and the last one's request and size. */
    synchronized String status() { return Main.json("played", played, "last", last, "bytes", lastBytes, "busy", busy ? "1" : "0"); }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Main.pool.execute(() -> take(s));
            } catch (Exception e) {
                if (!server.isClosed()) Main.log(speaker.ip + " intercom: " + e);
            }
        }
    }

    private void take(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            StringBuilder line = new StringBuilder();
            for (int c; (c = in.read()) != '\n'; ) { if (c < 0) return; line.append((char) c); }
            String[] req = line.toString().trim().split(" ");
            if (!req[0].equals("TALK") && !req[0].equals("BROADCAST")) return;
            OutputStream out = socket.getOutputStream();
            synchronized (this) {
                if (busy) { out.write("BUSY\n".getBytes(StandardCharsets.UTF_8)); return; }
                busy = true;
            }
            out.write("FREE\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            try {
                in.transferTo(pcm);
                synchronized (this) { played++; last = line.toString().trim(); lastBytes = pcm.size(); }
                speaker.log("intercom " + req[0].toLowerCase() + " message of " + pcm.size() + " bytes played");
            } catch (Exception e) {
                speaker.log("intercom message dropped");
            } finally {
                synchronized (this) { busy = false; }
            }
        } catch (Exception e) {
            Main.log(speaker.ip + " intercom: " + e);
        }
    }
}
