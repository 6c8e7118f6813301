package com.galsaza.view.pageintercomview;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Streams recorded audio to speakers over TCP. Each target speaker is asked first with one
 * request line; it answers one line, "FREE", "BUSY" or "NO MEMORY", reported through the
 * RecordCallback. Raw PCM (16 kHz, mono, 16 bit) then goes to every speaker started with
 * startSending. Finishing closes the stream normally so the speaker plays the message; cancelling
 * resets the connection so it drops it.
 */
public class IntercomSender {
    /** Speaker port for intercom messages (a setting, so runs can point it at a stand-in). */
    public static int port = 8819;
    public static int timeoutMs = 3000;
    public static final int SAMPLE_RATE = 16000;

    private static IntercomSender instance = null;

    private List<IntercomDevice> devices = new ArrayList<IntercomDevice>();
    private int sendType = 0;
    private RecordCallback callback = null;
    private final List<Link> links = new ArrayList<Link>();

    private static class Link {
        IntercomDevice device;
        Socket socket;
        OutputStream out;
        boolean sending = false;
    }

    public static synchronized IntercomSender getInstance() {
        if (instance == null)
            instance = new IntercomSender();
        return instance;
    }

    public void setDevices(List<IntercomDevice> devices) {
        this.devices = devices;
    }

    /**
     * 0 talks to the selected speakers, 1 broadcasts to all listed speakers.
     */
    public void setSendType(int type) {
        this.sendType = type;
    }

    /**
     * Setting the callback starts a new request to the target speakers; their answers come back
     * through it on a worker thread.
     */
    public void setRecordCallback(RecordCallback cb) {
        this.callback = cb;
        cancelSending();
        final List<IntercomDevice> targets = new ArrayList<IntercomDevice>();
        if (devices != null) {
            for (IntercomDevice d : devices) {
                if (d != null && (sendType == 1 || d.selected))
                    targets.add(d);
            }
        }
        for (final IntercomDevice d : targets) {
            new Thread("intercom-" + d.ip) {
                @Override
                public void run() {
                    request(d, cb);
                }
            }.start();
        }
    }

    private void request(IntercomDevice d, RecordCallback cb) {
        IntercomDevice answer = new IntercomDevice(d.ip);
        answer.name = d.name;
        answer.uuid = d.uuid;
        answer.selected = d.selected;
        Link link = new Link();
        link.device = answer;
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(d.ip, port), timeoutMs);
            socket.setSoTimeout(timeoutMs);
            link.socket = socket;
            link.out = socket.getOutputStream();
            String req = (sendType == 1 ? "BROADCAST" : "TALK") + " " + SAMPLE_RATE + " 1 16\n";
            link.out.write(req.getBytes("UTF-8"));
            link.out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line = in.readLine();
            answer.status = line == null ? "BUSY" : line.trim().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            answer.status = "BUSY";
        }
        if (cb != callback) {
            close(link, true);
            return;
        }
        synchronized (links) {
            links.add(link);
        }
        if (answer.status.contains("FREE"))
            cb.onFree(answer);
        else if (answer.status.contains("NO MEMORY"))
            cb.onNoMemory(answer);
        else
            cb.onBusy(answer);
    }

    /**
     * Audio written from now on also goes to this speaker.
     */
    public void startSending(IntercomDevice device) {
        synchronized (links) {
            for (Link l : links) {
                if (l.device.ip.equals(device.ip) && l.socket != null)
                    l.sending = true;
            }
        }
    }

    /**
     * Closes the connections of speakers that were not started (they refused).
     */
    public void stopSending() {
        synchronized (links) {
            for (int i = links.size() - 1; i >= 0; i--) {
                Link l = links.get(i);
                if (!l.sending) {
                    close(l, true);
                    links.remove(i);
                }
            }
        }
    }

    public void write(byte[] buf, int off, int len) {
        synchronized (links) {
            for (int i = links.size() - 1; i >= 0; i--) {
                Link l = links.get(i);
                if (!l.sending)
                    continue;
                try {
                    l.out.write(buf, off, len);
                } catch (Exception e) {
                    close(l, true);
                    links.remove(i);
                }
            }
        }
    }

    public void finishSending() {
        closeAll(false);
    }

    public void cancelSending() {
        closeAll(true);
    }

    private void closeAll(boolean abort) {
        synchronized (links) {
            for (Link l : links)
                close(l, abort);
            links.clear();
        }
    }

    private static void close(Link l, boolean abort) {
        if (l.socket == null)
            return;
        try {
            if (abort) {
                l.socket.setSoLinger(true, 0);
            } else {
                l.out.flush();
                l.socket.shutdownOutput();
            }
            l.socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
