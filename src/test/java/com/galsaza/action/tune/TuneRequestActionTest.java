/*
 * Serves a fixed OPML page from a local HttpServer at TuneInConfig.BROWSE_URL and calls
 * TuneRequestAction.fetchOpml, whose callback runs only while the paused main looper is idled. The
 * test checks that nested outline elements are flattened into one audioList in document order. It
 * also checks that neither the container outline nor the type="text" row is included.
 */
package com.galsaza.action.tune;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsaza.action.tune.model.TuneInConfig;
import com.galsaza.action.tune.model.TuneRadioItem;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** TuneIn's OPML directory, fetched from the BROWSE_URL setting. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TuneRequestActionTest {

    @Test
    public void outlinesAreFlattenedAndPlainTextRowsSkipped() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Browse.ashx", exchange -> {
            // The page holds a link outline and a typeless container; inside the container are an
            // audio station and a text row.
            byte[] body = ("<opml version=\"1\"><head><title>Browse</title></head><body>"
                    + "<outline text=\"Local\" type=\"link\" URL=\"http://x/local\" key=\"local\"/>"
                    + "<outline text=\"Stations\" key=\"stations\">"
                    + "<outline type=\"audio\" text=\"Jazz FM\" URL=\"http://x/tune?id=s1\" image=\"http://x/s1.png\" subtext=\"Smooth\" guide_id=\"s1\"/>"
                    + "<outline type=\"text\" text=\"No stations here\"/>"
                    + "</outline></body></opml>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            TuneInConfig.BROWSE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/Browse.ashx";
            final AtomicReference<TuneRadioItem> result = new AtomicReference<TuneRadioItem>();
            TuneRequestAction.fetchOpml(TuneInConfig.BROWSE_URL, new TuneRequestAction.OpmlCallback() {
                @Override
                public void onSuccess(String body, TuneRadioItem item) {
                    result.set(item);
                }

                @Override
                public void onFailure(Throwable error) {
                    // Thrown during idle() on the test thread, so a failed fetch fails the test.
                    throw new AssertionError(error);
                }
            });
            // Idles the main looper for up to 5 s until the callback has stored its item.
            long end = System.currentTimeMillis() + 5000;
            while (result.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            // Two entries: the link and the audio station. The container and the text row are
            // dropped.
            assertEquals(2, result.get().audioList.size());
            assertEquals("link", result.get().audioList.get(0).type);
            TuneRadioItem audio = result.get().audioList.get(1);
            assertEquals("Jazz FM", audio.text);
            assertEquals("http://x/tune?id=s1", audio.url);
            // subtext lands in artist and guide_id in guideId.
            assertEquals("Smooth", audio.artist);
            assertEquals("s1", audio.guideId);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
