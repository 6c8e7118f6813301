/*
 * Checks XimalayaApi2's album search. buildQueryKey gives null for an all-space keyword.
 * searchAlbums sends its query to the HOST_URL setting, here a local HttpServer, and returns the
 * parsed page through ResultCallback once the paused main looper is idled. HOST_URL is saved first
 * and restored in finally.
 */
package com.galsaza.action.ximalaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsaza.model.ximalaya.XmlySearchAlbumItem;
import com.galsaza.model.ximalaya.XmlySearchPageResults;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Ximalaya search requests built on the HOST_URL setting. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class XimalayaApi2Test {

    @Test
    public void blankKeywordsSendNothing() {
        // A keyword of only spaces yields null, so no request is made.
        assertNull(XimalayaApi2.buildQueryKey("p", "  ", null, 1, 10, "u"));
    }

    @Test
    public void albumSearchGoesToTheHostSettingWithItsQuery() throws Exception {
        final AtomicReference<String> request = new AtomicReference<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/search/albums", exchange -> {
            // The raw query keeps the encoding exactly as sent.
            request.set(exchange.getRequestURI().getRawQuery());
            // One album and a total_count of 1, enough to check the parsed page.
            byte[] body = "{\"albums\":[{\"id\":7,\"title\":\"Stories\"}],\"total_count\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String host = XimalayaApi2.HOST_URL;
        try {
            XimalayaApi2.HOST_URL = "http://127.0.0.1:" + server.getAddress().getPort();
            final AtomicReference<XmlySearchPageResults<XmlySearchAlbumItem>> result = new AtomicReference<XmlySearchPageResults<XmlySearchAlbumItem>>();
            // Keyword "story", page 2, 10 per page.
            XimalayaApi2.searchAlbums("story", 2, 10, new ResultCallback<XmlySearchAlbumItem>() {
                @Override
                public void onSuccess(XmlySearchPageResults<XmlySearchAlbumItem> r) {
                    result.set(r);
                }

                @Override
                public void onFailure(Throwable t) {
                    throw new AssertionError(t);
                }
            });
            long end = System.currentTimeMillis() + 5000;
            // Idles the main looper for up to 5 s until the callback has stored the page.
            while (result.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            // The query string is compared whole, so parameter order matters: the fixed uni and
            // i_am pair first, then q, per_page 10 and page 2.
            assertEquals("uni=xxx&i_am=YOUR_PARTNER_ID&q=story&per_page=10&page=2", request.get());
            // The album title reaches the first entry of resultList.
            assertEquals("Stories", result.get().resultList.get(0).title);
        } finally {
            // Restored so later tests see the original host, and the server is stopped even when
            // an assertion fails.
            XimalayaApi2.HOST_URL = host;
            server.stop(0);
        }
    }
}
