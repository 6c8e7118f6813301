/*
 * Checks how PrimeModel fetches a node over HTTP, using a local HttpServer whose answers depend on
 * the path prefix. start saves a token and points ApiConfig.BASE_URL at the server. load runs one
 * request and pumps the main looper until a listener callback fires. The tests compare the
 * returned strings against the server's request counter, which shows whether an answer came from
 * the network or from the cache. The tests also check the Authorization header the server records.
 */
package com.zentalia.amazonmusic_library.model.prime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.model.OnGetResultListener;
import com.zentalia.amazonmusic_library.utils.ApiConfig;
import com.zentalia.amazonmusic_library.utils.PrimeMusicCacheHelper;
import com.zentalia.amazonmusic_library.utils.ToolUtils;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Node requests against a stand-in music service on this machine (ApiConfig.BASE_URL). */
@RunWith(RobolectricTestRunner.class)
public class PrimeModelTest {
    private HttpServer server;
    /**
     * Authorization header of each request, in arrival order; its size doubles as the request
     * counter written into plain answers.
     */
    private final List<String> auth = new ArrayList<>();
    /**
     * BASE_URL as it was before the test, put back in stop so later tests see the normal value.
     */
    private String saved;
    private Context context;

    @Before
    public void start() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AMTokenBean token = new AMTokenBean();
        token.setAccess_token("tok");
        // Saving the token first lets requests carry it; the first test expects the header "Bearer
        // tok".
        ToolUtils.SaveTokenInfo2Local(context, token);
        // Port 0 lets the system pick a free port, which is read back below to build BASE_URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            auth.add(exchange.getRequestHeaders().getFirst("Authorization"));
            String path = exchange.getRequestURI().getPath();
            // Paths starting with /buy or /error get 409, and every other path gets 200.
            int code = path.startsWith("/buy") || path.startsWith("/error") ? 409 : 200;
            String body = path.startsWith("/buy") ? "{\"generalErrorReports\":{\"upsell_banner\":{}}}"
                    : path.startsWith("/error") ? "{\"result\":\"#e1\",\"generalErrorReports\":{\"e1\":\"explain\"}}" : "{\"n\":" + auth.size() + "}";
            if (path.startsWith("/cached")) exchange.getResponseHeaders().add("Cache-Control", "max-age=300");
            if (path.startsWith("/public")) exchange.getResponseHeaders().add("Cache-Control", "max-age=300, public");
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        saved = ApiConfig.BASE_URL;
        ApiConfig.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
        ApiConfig.BASE_URL = saved;
        // Cached answers are shared between helper instances, so they are cleared here; otherwise
        // a cached "cached/node" would leak into the next test.
        new PrimeMusicCacheHelper().removeAllCacheItem();
    }

    private String load(String url) throws InterruptedException {
        // One-element array so the anonymous listener can write the outcome back to this method.
        final String[] result = {null};
        new PrimeModel(context).getPrimeNodeData(url, new OnGetResultListener() {
            public void onSuccess(String r) { result[0] = "ok " + r; }
            public void onNeedBuy(String r) { result[0] = "buy"; }
            public void onShowMsg(String r) { result[0] = "msg " + r; }
            public void onError(Exception e, int code) { result[0] = "error " + code; }
        });
        // Up to 200 rounds of 20 ms, about 4 s, then null is returned if no callback ran; idling
        // the main looper lets callbacks posted to the main thread run.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void answersWithMaxAgeAreServedFromTheCache() throws Exception {
        assertEquals("ok {\"n\":1}", load("cached/node"));
        // Still n=1: the max-age=300 answer came from the cache without reaching the server. The
        // next plain request is only the second one the server sees.
        assertEquals("ok {\"n\":1}", load("cached/node"));
        assertEquals("ok {\"n\":2}", load("plain/node"));
        // n=3, because an answer without a Cache-Control header is fetched again.
        assertEquals("ok {\"n\":3}", load("plain/node"));
        assertEquals("Bearer tok", auth.get(0));
    }

    @Test
    public void aMaxAgeFollowedByOtherDirectivesIsCachedToo() throws Exception {
        assertEquals("ok {\"n\":1}", load("public/node"));
        // Also n=1: "max-age=300, public" is still read as cacheable.
        assertEquals("ok {\"n\":1}", load("public/node"));
    }

    @Test
    public void conflictAnswersOfferTheSubscriptionOrExplain() throws Exception {
        // A 409 with an upsell_banner report goes to onNeedBuy. A 409 whose result points at
        // another report ("#e1") goes to onShowMsg with that report's text.
        assertEquals("buy", load("buy"));
        assertEquals("msg explain", load("error"));
    }
}
