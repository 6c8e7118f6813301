// Stand-in for the speaker's UART pass-through: its MCU's bass, treble and mode, reached over TCP in framed text commands.
package speaker;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A packet is a 20-byte header of little-endian ints (magic 0x20189618, body length, 0, 8 zero bytes) and a text body.
 * The app sends MCU+PAS+EQGETbass&, MCU+PAS+EQSETbass+NN& (and treble; levels 0-8), MCU+PAS+JAMModeGet&,
 * MCU+PAS+JAMModeSet+NNN& (0 or 1). The MCU answers each with the value it now holds (MCU+PAS+EQSETbass+NN&,
 * MCU+PAS+JAMMode+NNN&; a value out of range is refused, so the old one comes back), and tells every connected phone
 * when its own knob turns (standin:mcu:bass:N). Frames with another magic are skipped.
 */
class Uart implements Runnable {
    static final int PORT = Integer.getInteger("speaker.uartPort", 8899), MAGIC = 0x20189618;
    private final Speaker speaker;
    private final ServerSocket server;
    private final List<Socket> phones = new CopyOnWriteArrayList<>();
    private int bass = 4, treble = 4, mode = 1;
    private String last = "";

    Uart(Speaker speaker) throws Exception {
        this.speaker = speaker;
        server = new ServerSocket();
        server.bind(new InetSocketAddress(speaker.ip, PORT));
        Thread t = new Thread(this, "uart " + speaker.ip);
        t.setDaemon(true);
        t.start();
    }

    void close() { try { server.close(); } catch (Exception ignored) { } }

    /** For standin:mcu: the MCU's values, the last command it got and the phones connected. */
    synchronized String status() { return Main.json("bass", bass, "treble", treble, "mode", mode, "last", last, "phones", phones.size()); }

    /** standin:mcu:<bass|treble|mode>:<n>: the speaker's own knob; the change goes to every phone. */
    String knob(String key, int value) {
        String r;
        synchronized (this) { r = set(key, value) ? report(key) : null; }
        if (r == null) return "Failed";
        for (Socket p : phones) send(p, r);
        return "OK";
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Main.pool.execute(() -> serve(s));
            } catch (Exception e) {
                if (!server.isClosed()) Main.log(speaker.ip + " uart: " + e);
            }
        }
    }

    private void serve(Socket s) {
        phones.add(s);
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[20];
            while (true) {
                in.readFully(head);
                ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                int length = h.getInt(4);
                if (length < 0 || length > 2028) return; // the app never sends more; the stream is out of step
                byte[] body = new byte[length];
                in.readFully(body);
                String r = h.getInt(0) == MAGIC ? answer(new String(body, StandardCharsets.UTF_8)) : null;
                if (r != null) send(socket, r);
            }
        } catch (Exception e) {
            // the phone went away
        } finally {
            phones.remove(s);
        }
    }

    /** The MCU's answer to one command, or null for one it does not know. */
    private String answer(String body) {
        String[] c = body.startsWith("MCU+PAS+") && body.endsWith("&") ? body.substring(8, body.length() - 1).split("\\+") : new String[]{""};
        String key = c[0].matches("EQ(GET|SET)(bass|treble)") ? c[0].substring(5) : c[0].matches("JAMMode(Get|Set)") ? "mode" : null;
        boolean changed = key != null && c[0].matches("EQSET.*|JAMModeSet") && c.length == 2 && c[1].matches("\\d{1,3}");
        synchronized (this) {
            last = body;
            changed = changed && set(key, Integer.parseInt(c[1]));
        }
        if (changed) speaker.log("mcu " + key + " set to " + c[1]); // logged outside this lock: knob takes it under the speaker's
        return key == null ? null : report(key);
    }

    private boolean set(String key, int v) {
        if (v < 0 || v > (key.equals("mode") ? 1 : 8)) return false;
        if (key.equals("bass")) bass = v;
        else if (key.equals("treble")) treble = v;
        else if (key.equals("mode")) mode = v;
        else return false;
        return true;
    }

    private synchronized String report(String key) {
        return key.equals("mode") ? String.format("MCU+PAS+JAMMode+%03d&", mode)
                : String.format("MCU+PAS+EQSET%s+%02d&", key, key.equals("bass") ? bass : treble);
    }

    private static void send(Socket s, String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(20 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(MAGIC).putInt(body.length).putInt(0).put(new byte[8]).put(body);
        try {
            synchronized (s) { OutputStream o = s.getOutputStream(); o.write(b.array()); o.flush(); }
        } catch (Exception ignored) {
            // the phone went away; its reader ends
        }
    }
}
