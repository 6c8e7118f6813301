/*
 * Runs IHeartRadioApi.getFavoriteStations against a local HttpServer that BASE_URL is pointed at,
 * with a profile and session saved in IHeartAccountStore. The handler records the query and counts
 * requests. This lets the test check what was sent, how the JSON keys land in FavoriteStation
 * fields, and that a cached second call reaches no server.
 */
package com.galsaza.action.iheart.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.FavoriteStation;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The cloud API on its base-URL setting, serving the screens' field names. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class IHeartRadioApiTest {
    private HttpServer server;
    /**
     * Both of these are written on the server's thread and read by the test thread, hence the
     * atomic holders.
     */
    private final AtomicReference<String> query = new AtomicReference<String>();
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void startService() throws Exception {
        // Port 0 picks a free port, which is read back when BASE_URL is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v2/profile/favorites", exchange -> {
            requests.incrementAndGet();
            query.set(exchange.getRequestURI().getQuery());
            // The station carries both artistSeed and seedShow, so both artistId and podcastId can
            // be asserted.
            byte[] body = "[{\"id\":\"5\",\"name\":\"Mine\",\"type\":\"CR\",\"stationType\":\"ARTIST\",\"artistSeed\":\"77\",\"seedShow\":\"3\"}]"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        IHeartRadioApi.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        NIHeartRadioGetUserInfoItem user = new NIHeartRadioGetUserInfoItem();
        user.profileId = "p1";
        user.sessionId = "s1";
        // This saved account supplies the profileId and sessionId expected in the request query.
        IHeartAccountStore.getInstance().saveUserInfo(user, "dev");
    }

    @After
    public void stopService() {
        server.stop(0);
    }

    /**
     * With the looper paused, posted callbacks run only while the main looper is idled. The loop
     * idles and sleeps for up to 5 s, and on timeout it returns null, so the caller fails.
     */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    private List<FavoriteStation> favourites(boolean useCache, final AtomicReference<Boolean> cached) throws InterruptedException {
        final AtomicReference<List<FavoriteStation>> result = new AtomicReference<List<FavoriteStation>>();
        IHeartRadioApi.getFavoriteStations("dev", 999, 0, useCache, new IHeartRadioApi.ListCallback<FavoriteStation>() {
            @Override
            public void onResult(List<FavoriteStation> list, boolean fromCache) {
                cached.set(fromCache);
                result.set(list);
            }

            @Override
            public void onError(Throwable error) {
                // Thrown during idle() on the test thread, so any error fails the test.
                throw new AssertionError(error);
            }
        });
        return await(result);
    }

    @Test
    public void favouritesComeFromTheSettingWithTheAccountAndScreenNames() throws Exception {
        AtomicReference<Boolean> cached = new AtomicReference<Boolean>();
        // useCache false forces a request, so fromCache must be false.
        FavoriteStation station = favourites(false, cached).get(0);
        assertTrue(query.get().contains("profileId=p1&sessionId=s1"));
        assertFalse(cached.get());
        assertEquals("CR", station.code);
        assertEquals("ARTIST", station.customType);
        assertEquals("77", station.artistId);
        assertEquals("3", station.podcastId);

        // With useCache true, the list comes back flagged as cached and the counter stays at 1,
        // which shows the first call filled the cache.
        favourites(true, cached);
        assertTrue(cached.get());
        assertEquals(1, requests.get());
    }
}
