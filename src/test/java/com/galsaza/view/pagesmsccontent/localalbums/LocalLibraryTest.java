/*
 * Drives the phone-library pages against a MediaStore filled through PhoneMediaStore, with the
 * activity built by Robolectric and the tabs fragment opened through Ui. The helpers list, titles
 * and shownArt read what a page shows from its RecyclerView after a layout pass. Each test
 * installs the store before adding songs, then polls with Await because the lists fill some time
 * after the page opens. One test goes further: it plays a song on a speaker through SourceScreens,
 * fetches it from the phone's media server over HTTP and checks that it is recorded as recently
 * played.
 */
package com.galsaza.view.pagesmsccontent.localalbums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.action.AlbumCollector;
import com.galsaza.action.LastPlayedDao;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.testing.Await;
import com.galsaza.testing.PhoneMediaStore;
import com.galsaza.testing.SourceScreens;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.testing.Ui;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowWifiInfo;
import org.json.JSONObject;
import org.teleal.cling.support.model.container.Container;
import org.wireme.mediaserver.ContentTree;
import org.wireme.mediaserver.MediaServerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/** The phone's own music (MediaStore) in the "Phone" pages: songs, artists, albums. */
@RunWith(RobolectricTestRunner.class)
public class LocalLibraryTest {
    MusicContentPagersActivity activity;

    /**
     * Lays out the activity first so the child fragments have views, then returns the list of the
     * first child fragment of the given page class that has a view; null when that page is not
     * created yet or has no view.
     */
    public static RecyclerView list(LocalMusicTabsFragment tabs, Class<?> page) {
        Ui.layout(tabs.getActivity());
        for (Fragment f : tabs.getChildFragmentManager().getFragments())
            if (page.isInstance(f) && f.getView() != null)
                return f.getView().findViewById(R.id.list_music);
        return null;
    }

    /** The rows shown (title of each, footer left out). */
    public static List<String> titles(LocalMusicTabsFragment tabs, Class<?> page) {
        RecyclerView list = list(tabs, page);
        List<String> out = new ArrayList<>();
        // Only rows holding a vsongs view count as entries, which is what leaves the footer out; a
        // null list gives an empty result, so Await can keep polling.
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.vsongs) != null)
                out.add(((TextView) list.getChildAt(i).findViewById(R.id.vtitle)).getText().toString());
        return out;
    }

    /**
     * Returns the drawable resource id the row's icon was made from, so a placeholder from
     * resources can be told apart from art decoded from a file.
     */
    static int shownArt(RecyclerView list, int row) {
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.vicon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void songsArtistsAndAlbumsOfThePhoneShowWithTheirArt() throws Exception {
        // The store must be installed before songs are added and before the activity queries it.
        PhoneMediaStore.install();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a file that is no picture decodes to nothing, as on a phone
        File cover = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            // Writes a real 8 by 8 PNG so the first album has art that decodes.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Three songs: one with readable art, one whose art path points to no file, and one of 5 s
        // with no art at all.
        PhoneMediaStore.addSong("Blue Train", "Coltrane", "Blue Train", 140, cover.getPath());
        PhoneMediaStore.addSong("Afro Blue", "Coltrane", "Live", 140, "/sdcard/gone/cover.png");
        PhoneMediaStore.addSong("Ringtone", "Phone", "Tones", 5, null);
        activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        LocalMusicTabsFragment tabs = Ui.openSource(activity, new LocalMusicTabsFragment());
        // songs: only real music (over a minute and 1 MB), by title
        Await.until("songs", 5000, () -> titles(tabs, LocalMusicFragment.class).size() == 2);
        assertEquals(List.of("Afro Blue", "Blue Train"), titles(tabs, LocalMusicFragment.class));

        // radio_two and radio_three switch the tabs to artists and albums; each page fills on its
        // own, so each is awaited.
        tabs.getView().findViewById(R.id.radio_two).performClick();
        Await.until("artists", 5000, () -> titles(tabs, LocalArtistsFragment.class).size() == 2);
        assertEquals(List.of("Coltrane", "Phone"), titles(tabs, LocalArtistsFragment.class));

        tabs.getView().findViewById(R.id.radio_three).performClick();
        Await.until("albums", 5000, () -> titles(tabs, LocalAlbumsFragment.class).size() == 3);
        assertEquals(List.of("Blue Train", "Live", "Tones"), titles(tabs, LocalAlbumsFragment.class));
        RecyclerView albums = list(tabs, LocalAlbumsFragment.class);
        // Rows come in title order: row 0 is Blue Train with the PNG, row 1 is Live with a missing
        // file, row 2 is Tones with no art.
        int placeholder = R.drawable.devicemanage_devicelist_003;
        assertNotEquals("the album's own art", placeholder, shownArt(albums, 0));
        assertEquals("art file gone: placeholder", placeholder, shownArt(albums, 1));
        assertEquals("no art: placeholder", placeholder, shownArt(albums, 2));
    }

    @Test
    public void songsOpenedTwiceAreServedOnce() throws Exception {
        PhoneMediaStore.install();
        PhoneMediaStore.addSong("Blue Train", "Coltrane", "Blue Train", 140, null);
        PhoneMediaStore.addSong("Afro Blue", "Coltrane", "Live", 140, null);
        activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        // The same tabs fragment is opened twice in one activity, and the checks below read the
        // media server's shared root container, so the second load must not add the same items
        // again.
        for (int i = 0; i < 2; i++) {
            LocalMusicTabsFragment tabs = Ui.openSource(activity, new LocalMusicTabsFragment());
            Await.until("songs", 5000, () -> titles(tabs, LocalMusicFragment.class).size() == 2);
        }
        Container served = ContentTree.getRootNode().getContainer();
        List<String> ids = new ArrayList<>();
        served.getItems().forEach(item -> ids.add(item.getId()));
        // A set as large as the list means no id repeats; on failure the message prints the ids.
        assertEquals(ids.toString(), new HashSet<>(ids).size(), ids.size());
        assertEquals(ids.size(), (int) served.getChildCount());
    }

    @Test
    public void anEmptyLibraryShowsTheEmptyNotice() throws Exception {
        PhoneMediaStore.install();
        activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        LocalMusicTabsFragment tabs = Ui.openSource(activity, new LocalMusicTabsFragment());
        // The first child fragment is taken as the songs page; the layout on each poll gives it a
        // view, and the wait ends once its empty layout is visible.
        Await.until("the empty notice", 5000, () -> {
            Ui.layout(activity);
            View songs = tabs.getChildFragmentManager().getFragments().isEmpty() ? null
                    : tabs.getChildFragmentManager().getFragments().get(0).getView();
            return songs != null && songs.findViewById(R.id.emtpy_layout).getVisibility() == View.VISIBLE;
        });
        assertTrue(titles(tabs, LocalMusicFragment.class).isEmpty());
    }

    @Test
    public void aSongPlaysFromThePhonesMediaServerOnTheSpeaker() throws Exception {
        // phoneSongs sets the Wi-Fi address the app reads, and that address decides the host of
        // the served URL checked below.
        phoneSongs("Blue Train", "Afro Blue");
        try (SourceScreens s = new SourceScreens("127.0.0.90")) {
            s.open("my_music_lib");
            LocalMusicTabsFragment tabs = s.await(LocalMusicTabsFragment.class);
            Await.until("songs", 5000, () -> titles(tabs, LocalMusicFragment.class).size() == 2);
            // Titles come sorted, so child 1 is Blue Train, the album asserted at the end.
            list(tabs, LocalMusicFragment.class).getChildAt(1).performClick();
            Await.until("the song on the speaker", 10000, () -> uri(s.ip).contains("audio-item-"));
            String url = uri(s.ip);
            assertTrue(url, url.startsWith("http://127.0.0.1:" + MediaServerConfig.port + "/audio-item-"));
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, c.getResponseCode());
            // The body length is 140 times 8000 plus 44, that is 1,120,044 bytes.
            assertEquals(140 * 8000 + 44, c.getInputStream().readAllBytes().length);
            assertEquals("play", new JSONObject(SpeakerStandIn.command(s.ip, "getPlayerStatus")).getString("status"));
            // what the speaker reports playing goes to "recently played", which the next start serves again
            Await.until("recently played", 10000, () -> new LastPlayedDao().getRecentPlayUris().contains(url.substring(url.lastIndexOf('-') + 1)));
            // The first album served is the one just played.
            Collection<AlbumInfo> served = AlbumCollector.getAllAlbums();
            assertEquals("Blue Train", served.iterator().next().title);
        }
    }

    /** The phone's MediaStore with these songs (140 s each) and the phone on Wi-Fi, whose address (as the app reads it) is loopback here. */
    public static void phoneSongs(String... titles) throws Exception {
        // Every song gets the same artist, its own title as album, 140 s and no art.
        PhoneMediaStore.install();
        for (String t : titles)
            PhoneMediaStore.addSong(t, "Coltrane", t, 140, null);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // Loopback as the Wi-Fi address makes the phone's media server reachable from the test's
        // own HTTP request.
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    static String uri(String ip) throws Exception {
        String hex = new JSONObject(SpeakerStandIn.command(ip, "getPlayerStatus")).getString("uri");
        // The status field holds the hex digits of the URI's UTF-8 bytes, which BigInteger turns
        // back into bytes; an empty field, while nothing plays, yields an empty string instead of
        // the parse error BigInteger would throw.
        return hex.isEmpty() ? "" : new String(new java.math.BigInteger(hex, 16).toByteArray(), "UTF-8");
    }
}
