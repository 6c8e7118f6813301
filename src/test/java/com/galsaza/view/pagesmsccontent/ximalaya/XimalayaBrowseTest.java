/*
 * Tests Ximalaya category browsing against a local Ximalaya server whose URL is written into
 * XimalayaApi2.HOST_URL before each test. audiobooks opens the first category from the main page.
 * title and tap work on fresh row views that the adapter builds with the header offset applied,
 * and playing waits until both the play queue and the transport position report a URL. The tests
 * cover the tag tab and the host tab of a category, a race in which the host tab is picked before
 * the tags arrive, the sort switch on a genre page, and the empty view when the server is down.
 */
package com.galsaza.view.pagesmsccontent.ximalaya;

import static com.galsaza.view.pagesmsccontent.ximalaya.XimalayaJobsTest.rows;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galsaza.action.ximalaya.XimalayaApi2;
import com.galsaza.jam.R;
import com.galsaza.testing.Await;
import com.galsaza.testing.SourceScreens;
import com.galsaza.view.pagesmsccontent.ximalaya.anchor.XmlyAlbumDetailFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.anchor.XmlyAnchorDetailFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.detail.XmlyGenreAlbumFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ximalaya.XimalayaServer;

/** Ximalaya categories: a tag's albums, all albums and their tabs, a host's albums to a playing track; the cloud unreachable. */
@RunWith(RobolectricTestRunner.class)
public class XimalayaBrowseTest {
    private XimalayaServer cloud;
    private String base;

    @Before
    public void cloud() throws Exception {
        cloud = new XimalayaServer(0);
        // The chained assignment sets the static host URL and the local base from the same string.
        base = XimalayaApi2.HOST_URL = "http://127.0.0.1:" + cloud.start();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /** The first category ("Audiobooks") opened from the Ximalaya main page. */
    static XmlyClassifyFragment audiobooks(SourceScreens s) throws Exception {
        XmlyMainFragment main = s.open("Ximalaya", XmlyMainFragment.class);
        // Two category rows must load before the first data row, after any headers, is clicked.
        ListView categories = rows(main, 2);
        categories.performItemClick(null, categories.getHeaderViewsCount(), 0);
        return s.await(XmlyClassifyFragment.class);
    }

    /**
     * row is a 0-based data index; header views are skipped before the adapter builds a fresh row
     * view, and its vtitle text is read.
     */
    static String title(ListView l, int row) {
        return ((TextView) l.getAdapter().getView(l.getHeaderViewsCount() + row, null, l).findViewById(R.id.vtitle)).getText().toString();
    }

    static void tap(ListView l, int row) {
        // The click goes to a detached row view from the adapter, so only that row view's own
        // click listener reacts, not the ListView's item click.
        l.getAdapter().getView(l.getHeaderViewsCount() + row, null, l).performClick();
    }

    static void playing(SourceScreens s, String url) throws Exception {
        // Both the BrowseQueue reply and AVTransport GetPositionInfo must contain the URL within
        // 10 s.
        Await.until(url + " playing", 10000, () -> s.soap("PlayQueue", "BrowseQueue", "QueueName", "CurrentQueue").contains(url)
                && s.soap("AVTransport", "GetPositionInfo", "InstanceID", "0").contains(url));
    }

    @Test
    public void aTagListsTheAlbumsOfThatTag() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.140")) {
            // Index 2 is the third tag after All and Classics.
            ListView tags = rows(audiobooks(s), 3); // All, Classics, Mystery
            assertEquals("Mystery", title(tags, 2));
            tap(tags, 2);
            ListView albums = rows(s.await(XmlyGenreAlbumFragment.class), 1);
            assertEquals("Detective Di", title(albums, 0));
        }
    }

    @Test
    public void aHostsAlbumsOpenAndItsTrackPlaysOnTheSpeaker() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.141")) {
            XmlyClassifyFragment classify = audiobooks(s);
            // Waits for the tag rows first, so the host tab is picked after the tags have landed.
            rows(classify, 3); // the tag tab has landed
            ((RadioButton) classify.getView().findViewById(R.id.radio_album)).performClick();
            // rows finds the first ListView again, which now holds the single host row.
            ListView hosts = rows(classify, 1);
            assertEquals("Storyteller Li", title(hosts, 0));
            tap(hosts, 0);
            ListView albums = rows(s.await(XmlyAnchorDetailFragment.class), 2);
            assertEquals("Detective Di", title(albums, 1));
            tap(albums, 1);
            ListView tracks = rows(s.await(XmlyAlbumDetailFragment.class), 3);
            tap(tracks, 0);
            // Track row 0 of the host's second album must play this URL.
            playing(s, base + "/audio/64/80201.mp3");
        }
    }

    @Test
    public void theHostsTabPickedBeforeTheTagsLandListsTheHosts() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.148")) {
            // With false, the callback sees only fragments of this manager, not nested ones; the
            // host tab is clicked as soon as the category page starts, before its tag request
            // returns.
            s.activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentStarted(FragmentManager fm, Fragment f) {
                    if (f instanceof XmlyClassifyFragment) // the tags are still on their way
                        ((RadioButton) f.getView().findViewById(R.id.radio_album)).performClick();
                }
            }, false);
            // Ending with one host row shows that the tags arriving later did not replace the host
            // list.
            assertEquals("Storyteller Li", title(rows(audiobooks(s), 1), 0));
        }
    }

    @Test
    public void allOfACategoryListsItsAlbumsAndRecentUpdateShowsTheLatestFirst() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.144")) {
            // Row 0 of the three tags is "All".
            tap(rows(audiobooks(s), 3), 0); // "All"
            XmlyGenreAlbumFragment genre = s.await(XmlyGenreAlbumFragment.class);
            ListView albums = rows(genre, 2);
            assertEquals("Journey to the West", title(albums, 0));
            ((RadioButton) genre.getView().findViewById(R.id.radio_album)).performClick();
            // Asserted without a wait, so the new order must already be in place when the click
            // returns.
            assertEquals("Detective Di", title(albums, 0));
        }
    }

    @Test
    public void withTheCloudUnreachableTheMainPageShowsItsEmptyText() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.146")) {
            // Stopped after the screens open but before the Ximalaya page loads, so its first
            // request fails.
            cloud.stop();
            XmlyMainFragment main = s.open("Ximalaya", XmlyMainFragment.class);
            // emtpy_layout is the resource id as the layout names it.
            Await.until("the empty text", 10000, () -> main.getView().findViewById(R.id.emtpy_layout).getVisibility() == View.VISIBLE);
        }
    }
}
