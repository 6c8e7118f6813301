/*
 * Covers three paths of DeezerEntry: Gson mapping of a nested browse document, resolution of image
 * and flow addresses against the static DeezerConfig.listUrl, and a fetch that succeeds after a
 * 503. listUrl is process-wide state, so the @After resets it to keep it out of other tests. The
 * fetch test runs a JDK HttpServer on an ephemeral loopback port and idles the main looper while
 * it waits, so a callback posted to the main thread can run.
 */
package com.galsaza.model.deezer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsaza.action.deezer.DeezerConfig;
import com.galsaza.action.deezer.DeezerEntryService;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browse documents as the pages read them, and addresses taken on the speaker's list host. */
@RunWith(RobolectricTestRunner.class)
public class DeezerEntryTest {

    @After
    public void clearListUrl() {
        DeezerConfig.listUrl = "";
    }

    @Test
    public void documentMapsByTheNamesThePagesRead() {
        // The id fields are JSON arrays, yet the assertions expect each as its raw JSON text, not
        // as a list.
        String json = "{\"id\":[\"deezer\",\"playlist\",\"7\"],\"title\":\"Hits\",\"url\":\"/p/7\","
                + "\"page\":{\"items\":[{\"id\":[\"deezer\",\"track\",\"12\"],\"title\":\"One\",\"duration\":215,"
                + "\"artist\":{\"id\":[\"deezer\",\"artist\",\"3\"],\"name\":\"Band\"}}],"
                + "\"next\":{\"href\":\"/p/7?p=2\"},\"paging\":{\"limit\":20}},"
                + "\"data\":{\"paging\":{\"next\":\"/p/7?p=2\"}}}";
        DeezerEntry entry = new Gson().fromJson(json, DeezerEntry.class);
        assertEquals("[\"deezer\",\"playlist\",\"7\"]", entry.id);
        DeezerEntry track = entry.page.items.get(0);
        assertEquals("[\"deezer\",\"track\",\"12\"]", track.id);
        assertEquals("Band", track.artist.name);
        assertEquals(215, track.duration);
        // Two paging forms are read, page.next.href and data.paging.next; here both hold the same
        // next-page path.
        assertEquals("/p/7?p=2", entry.page.next.href);
        assertEquals(20, entry.page.paging.limit);
        assertEquals("/p/7?p=2", entry.data.paging.next);
    }

    @Test
    public void relativeAddressesUseTheListHost() {
        DeezerConfig.listUrl = "http://127.0.0.1:8080/deezer/root?user=1";
        // Only scheme, host and port of listUrl serve relative paths: its path /deezer/root and
        // its query are dropped.
        assertEquals("http://127.0.0.1:8080/img/a.jpg", DeezerEntry.resolveArtUri("/img/a.jpg"));
        // A protocol-relative address gets https, not the list host's http.
        assertEquals("https://cdn.example/a.jpg", DeezerEntry.resolveArtUri("//cdn.example/a.jpg"));
        assertEquals("http://other/x.jpg", DeezerEntry.resolveArtUri("http://other/x.jpg"));
        // null gives an empty string rather than an exception.
        assertEquals("", DeezerEntry.resolveArtUri(null));
        // The flow URL joins the id array's elements with slashes under /image on the list host:
        // ["deezer","track","12"] becomes /image/deezer/track/12.
        assertEquals("http://127.0.0.1:8080/image/deezer/track/12",
                DeezerEntry.buildFlowUrl("[\"deezer\",\"track\",\"12\"]"));
    }

    @Test
    public void aPageTheServerIsBusyForComesOnTheRetry() throws Exception {
        final AtomicInteger asked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p/7", exchange -> {
            // Only the first request gets 503; every later one gets the JSON body, so a "Hits"
            // result proves the fetch asked again.
            boolean busy = asked.incrementAndGet() == 1;
            byte[] body = (busy ? "busy" : "{\"title\":\"Hits\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(busy ? 503 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Holds the entry or the error, whichever callback fires; atomic because it is set and
            // read on different threads.
            final AtomicReference<Object> result = new AtomicReference<Object>();
            DeezerEntryService.fetchEntry("http://127.0.0.1:" + server.getAddress().getPort() + "/p/7",
                    new DeezerEntryService.DeezerGenreCallback<DeezerEntry>() {
                        @Override
                        public void onSuccess(DeezerEntry entry) {
                            result.set(entry);
                        }

                        @Override
                        public void onError(Throwable error) {
                            result.set(error);
                        }
                    });
            // Polls up to five seconds, idling the main looper each round and sleeping briefly so
            // the fetch thread can progress.
            long end = System.currentTimeMillis() + 5000;
            while (result.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            Object got = result.get();
            // An error is shown by its text and a timeout as "null", so a failure names its cause
            // in the assertion message.
            assertEquals("Hits", got instanceof DeezerEntry ? ((DeezerEntry) got).title : String.valueOf(got));
        } finally {
            server.stop(0);
        }
    }
}
