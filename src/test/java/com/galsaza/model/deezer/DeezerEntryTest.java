package com.galsaza.model.deezer;

import static org.junit.Assert.assertEquals;

import com.galsaza.action.deezer.DeezerConfig;
import com.google.gson.Gson;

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
        assertEquals("/p/7?p=2", entry.page.next.href);
        assertEquals(20, entry.page.paging.limit);
        assertEquals("/p/7?p=2", entry.data.paging.next);
    }

    @Test
    public void relativeAddressesUseTheListHost() {
        DeezerConfig.listUrl = "http://127.0.0.1:8080/deezer/root?user=1";
        assertEquals("http://127.0.0.1:8080/img/a.jpg", DeezerEntry.resolveArtUri("/img/a.jpg"));
        assertEquals("https://cdn.example/a.jpg", DeezerEntry.resolveArtUri("//cdn.example/a.jpg"));
        assertEquals("http://other/x.jpg", DeezerEntry.resolveArtUri("http://other/x.jpg"));
        assertEquals("", DeezerEntry.resolveArtUri(null));
        assertEquals("http://127.0.0.1:8080/image/deezer/track/12",
                DeezerEntry.buildFlowUrl("[\"deezer\",\"track\",\"12\"]"));
    }
}
