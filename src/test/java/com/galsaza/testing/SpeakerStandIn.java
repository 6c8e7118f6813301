package com.galsaza.testing;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs stubs/speaker (compiled into the test classes) in a process of its own, for the jobs' tests. */
public class SpeakerStandIn implements AutoCloseable {
    private final Process process;
    private final List<String> ips = new ArrayList<String>();

    /** Each argument is "ip" or "ip=Name", as for stubs/speaker/run.sh, or a setting "-Dspeaker.x=v". */
    public SpeakerStandIn(String... speakers) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dspeaker.quiet=true"));
        for (String s : speakers)
            if (s.startsWith("-D"))
                cmd.add(s);
        cmd.addAll(Arrays.asList("-cp", new File("target/test-classes").getAbsolutePath(), "speaker.Main"));
        for (String s : speakers)
            if (!s.startsWith("-D")) {
                cmd.add(s);
                ips.add(s.split("=")[0]);
            }
        process = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(new File("target/speaker-standin.log")).start();
        // a test JVM that ends early must not leave the speakers holding their addresses
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 30000;
        for (String ip : ips) {
            while (command(ip, "getStatusEx") == null) {
                if (System.currentTimeMillis() > end || !process.isAlive())
                    throw new IllegalStateException("speaker stand-in did not start, see target/speaker-standin.log");
                Thread.sleep(100);
            }
        }
    }

    /** Sends an httpapi command the way a test checks the speaker's state; null when it does not answer. */
    public static String command(String ip, String command) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + ip + "/httpapi.asp?command=" + command).openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(3000);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** A SOAP action on the speaker, as a test reads its state; the response envelope. */
    public static String soap(String ip, String service, String action, String... args) throws Exception {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:")
                .append(action).append(" xmlns:u=\"urn:schemas-ixbenix-com:service:").append(service).append(":1\">");
        for (int i = 0; i + 1 < args.length; i += 2)
            b.append('<').append(args[i]).append('>').append(args[i + 1].replace("&", "&amp;").replace("<", "&lt;")).append("</").append(args[i]).append('>');
        b.append("</u:").append(action).append("></s:Body></s:Envelope>");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + ip + "/upnp/control/" + service).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        c.getOutputStream().write(b.toString().getBytes("UTF-8"));
        java.io.InputStream in = c.getResponseCode() < 300 ? c.getInputStream() : c.getErrorStream();
        return android.text.Html.fromHtml(new String(in.readAllBytes(), "UTF-8"), 0).toString();
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
