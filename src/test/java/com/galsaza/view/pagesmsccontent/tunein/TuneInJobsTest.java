/*
 * Tests TuneIn browse, search, My Stations and the failed-play report against a local OPML
 * directory server. Before each test the server is started, the static browse and search URLs in
 * TuneInConfig are pointed at it, and location permissions are granted, because the TuneIn entry
 * asks for them first. The list helper waits for a page's rows, ignoring header views, and playing
 * checks both the speaker's queue and its player state. The last test first joins a second speaker
 * to the first one's group, then stops the directory so that a play fails.
 */
package com.galsaza.view.pagesmsccontent.tunein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;

import com.galsaza.action.AlbumDao;
import com.galsaza.action.tune.model.TuneInConfig;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.testing.Await;
import com.galsaza.testing.SourceScreens;
import com.galsaza.view.pagesmsccontent.postcode.PostcodeDialog;
import com.pulltorefresh.library.view.PTRListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tunein.TuneInServer;

/** TuneIn's OPML directory from the TuneIn stand-in: browse, search, My Stations; a station plays on the speaker. */
@RunWith(RobolectricTestRunner.class)
public class TuneInJobsTest {
    /**
     * Started fresh for each test; its tuned map counts requests per station id.
     */
    private TuneInServer directory;
    /**
     * Root URL of the running directory, used to build the expected stream URLs.
     */
    private String base;

    @Before
    public void directory() throws Exception {
        directory = new TuneInServer(0);
        // start returns the port, and the base URL is built from it.
        base = "http://127.0.0.1:" + directory.start();
        TuneInConfig.BROWSE_URL = base + "/Browse.ashx";
        // The search URL ends in "query=", so the keyword is appended straight after it.
        TuneInConfig.SEARCH_URL = base + "/Search.ashx?query=";
        // the grid's TuneIn entry asks for location first: the user allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stop() {
        // Also runs after the failed-play test, which has already stopped the directory partway
        // through.
        directory.stop();
    }

    /**
     * Resolves vlist, unwrapping a PTRListView to its inner ListView, then waits until the
     * adapter's count minus the header views equals rows; for example, an adapter count of 3 with
     * one header gives 2 rows.
     */
    static ListView list(androidx.fragment.app.Fragment page, int rows) throws Exception {
        android.view.View v = page.getView().findViewById(R.id.vlist);
        ListView list = v instanceof PTRListView ? ((PTRListView) v).getRefreshableView() : (ListView) v;
        Await.until(rows + " rows", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == rows);
        return list;
    }

    /**
     * Both conditions must hold: the URL appears in the speaker's current queue, and the player
     * status reads play.
     */
    static boolean playing(SourceScreens s, String url) throws Exception {
        return s.soap("PlayQueue", "BrowseQueue", "QueueName", "CurrentQueue").contains(url)
                && String.valueOf(com.galsaza.testing.SpeakerStandIn.command(s.ip, "getPlayerStatus")).contains("\"status\":\"play\"");
    }

    @Test
    public void browsingToAStationAndTappingItPlaysItsStreamOnTheSpeaker() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.87")) {
            TuneInMenuFragment menu = s.open("newTuneIn", TuneInMenuFragment.class);
            ListView categories = list(menu, 2);
            // Position getHeaderViewsCount() is the first data row, the Music category.
            categories.performItemClick(null, categories.getHeaderViewsCount(), 0); // Music
            TuneInFragment music = s.await(TuneInFragment.class);
            ListView stations = list(music, 2);
            stations.performItemClick(null, 1, 0); // Jazz Radio, under the refresh header
            // Waits up to 10 s for the speaker to queue and play the first station's stream from
            // the local directory.
            Await.until("the stream playing", 10000, () -> playing(s, base + "/stream/s1001.mp3"));
            // Exactly one tune request reached the directory for this station id.
            assertEquals(Integer.valueOf(1), directory.tuned.get("s1001"));
        }
    }

    @Test
    public void searchListsMatchingStationsAndNoneForAnUnknownWord() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.88")) {
            s.click(s.open("newTuneIn", TuneInMenuFragment.class), R.id.vmore);
            TuneInSearchFragment search = s.await(TuneInSearchFragment.class);
            // One row must match "rock"; a keyword with no match must then hide the list and show
            // the empty hint.
            SourceScreens.search(search, "rock");
            list(search, 1);
            SourceScreens.search(search, "nothing-like-it");
            Await.until("the nothing-found hint", 10000, () -> search.getView().findViewById(R.id.vemptyHint).getVisibility() == android.view.View.VISIBLE
                    && search.getView().findViewById(R.id.vlist).getVisibility() == android.view.View.GONE);
        }
    }

    @Test
    public void myStationsListsTheSavedStationsAndATapPlaysOne() throws Exception {
        AlbumInfo saved = new AlbumInfo();
        saved.title = "Saved Jazz";
        saved.playUri = base + "/stream/s1001.mp3";
        // The station is saved before the screens open, so My Stations finds it on its first load;
        // the key string is passed as it stands.
        new AlbumDao().saveAlbum(saved, "@TuneInStation5_@_2_@_0Default");
        try (SourceScreens s = new SourceScreens("127.0.0.89")) {
            TuneInMenuFragment menu = s.open("newTuneIn", TuneInMenuFragment.class);
            ListView categories = list(menu, 2);
            // This click passes a real row view from the adapter rather than null, at position 1.
            categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 0); // the My Station row, under the refresh header
            ListView mine = list(s.await(MyStationFragment.class), 1);
            mine.performItemClick(null, mine.getHeaderViewsCount(), 0);
            Await.until("the saved station playing", 10000, () -> playing(s, base + "/stream/s1001.mp3"));
            // Checks that the screens still show a content page once the station plays.
            assertTrue(s.content() != null);
        }
    }

    @Test
    public void aFailedPlayIsReportedEvenWhenTheGroupMastersLogCannotBeDownloaded() throws Exception {
        String master = "127.0.0.240", slave = "127.0.0.241";
        // The second address carries "=Den" as the slave's name in the screens setup.
        try (SourceScreens s = new SourceScreens(master, slave + "=Den")) {
            String ap = new org.json.JSONObject(s.status()).getString("ssid"); // Den joins the Radio's group
            // The master's ssid is sent as hex from the platform's default charset, with channel
            // 6, an open network and an empty password.
            com.galsaza.testing.SpeakerStandIn.command(slave, "ConnectMasterAp:ssid=" + com.galsaza.utils.BytesUtils.bytesToHex(ap.getBytes())
                    + ":ch=6:auth=OPEN:encry=NONE:pwd=:chext=0");
            // Polls for up to 40 s until the device manager lists a device under the master's
            // uuid, meaning the group has formed.
            Await.until("Den in the Radio's group", 40000, () -> !com.galsaza.service.SlaveDeviceManager.getInstance().getDevicesByRouter(s.device.uuid).isEmpty());
            ListView categories = list(s.open("newTuneIn", TuneInMenuFragment.class), 2);
            categories.performItemClick(null, categories.getHeaderViewsCount(), 0); // Music
            ListView stations = list(s.await(TuneInFragment.class), 2);
            // With the directory stopped, the station cannot be reached, which is what raises the
            // postcode report dialog; @After calls stop again.
            directory.stop(); // TuneIn cannot be reached: the station fails to play
            stations.performItemClick(null, 1, 0);
            PostcodeDialog report = SourceScreens.dialog(PostcodeDialog.class);
            // Moves the main looper clock 10 s forward before the postcode is typed, so the report
            // runs after a delay.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10)); // the user takes a while over the postcode
            ((android.widget.EditText) report.findViewById(R.id.edit_postcode)).setText("10115");
            report.findViewById(R.id.vconfirm).performClick();
            android.app.Dialog loading = SourceScreens.dialog(com.galsaza.view.dialog.LoadingDialog.class);
            // Waits until the master has received the system log request.
            Await.until("the master's log fetched", 20000, () -> String.valueOf(com.galsaza.testing.SpeakerStandIn.command(master, "standin:log")).contains("httpapi getsyslog\n"));
            long t = System.currentTimeMillis();
            // Busy-waits about a second after the log request so that its answer is in before the
            // speakers shut down.
            Await.until("its answer in", 1000, () -> System.currentTimeMillis() > t + 1000);
            s.speaker.close(); // the speakers go off before the master's log is downloaded, five seconds on
            // The loading dialog must still close, even though the log download fails once the
            // speakers are off.
            Await.until("the report done", 30000, () -> !loading.isShowing());
        }
    }
}
