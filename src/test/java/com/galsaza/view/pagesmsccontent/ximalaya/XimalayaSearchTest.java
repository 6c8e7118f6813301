/*
 * Tests Ximalaya search against a local server: search opens the main page, waits for its two
 * category rows, taps the search button and enters a keyword, returning the search page. tab waits
 * for a child fragment with a given tag and then for its rows. The tests cover the album, track
 * and host tabs down to a playing track, new and unmatched keywords, releasing the tracks page
 * after back, and the search activity declared on its own with its three pages.
 */
package com.galsaza.view.pagesmsccontent.ximalaya;

import static com.galsaza.view.pagesmsccontent.ximalaya.XimalayaBrowseTest.playing;
import static com.galsaza.view.pagesmsccontent.ximalaya.XimalayaBrowseTest.title;
import static com.galsaza.view.pagesmsccontent.ximalaya.XimalayaJobsTest.rows;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galsaza.action.ximalaya.XimalayaApi2;
import com.galsaza.jam.R;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.testing.Await;
import com.galsaza.testing.SourceScreens;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.XmlyPageSearchMainActivity;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.XmlySearchAlbumFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.XmlySearchMainFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.XmlySearchVoiceFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.XmlySearchZhuboFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.XmlySearchAlbumTracksFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.XmlySearchZhuboAlbumsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ximalaya.XimalayaServer;

/** Ximalaya search from the main page's search button: albums, tracks and hosts found by keyword, down to a playing track. */
@RunWith(RobolectricTestRunner.class)
public class XimalayaSearchTest {
    private XimalayaServer cloud;
    private String base;

    @Before
    public void cloud() throws Exception {
        cloud = new XimalayaServer(0);
        base = XimalayaApi2.HOST_URL = "http://127.0.0.1:" + cloud.start();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    static ListView tab(XmlySearchMainFragment search, String tag, int count) throws Exception {
        // The tab fragments are added under string tags by the search page's child fragment
        // manager, so they are looked up by tag once present.
        Await.until(tag, 10000, () -> search.getChildFragmentManager().findFragmentByTag(tag) != null);
        return rows(search.getChildFragmentManager().findFragmentByTag(tag), count);
    }

    static XmlySearchMainFragment search(SourceScreens s, String words) throws Exception {
        XmlyMainFragment main = s.open("Ximalaya", XmlyMainFragment.class);
        // Waiting for the main page's two categories ensures it has loaded before its search
        // button is clicked.
        rows(main, 2);
        s.click(main, R.id.vmore);
        XmlySearchMainFragment search = s.await(XmlySearchMainFragment.class);
        SourceScreens.search(search, words);
        return search;
    }

    @Test
    public void searchedAlbumsAndTracksAreThoseMatchingAndATrackPlays() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.142")) {
            XmlySearchMainFragment search = search(s, "detective");
            ListView albums = tab(search, "search album", 1);
            assertEquals("Detective Di", title(albums, 0));
            ((RadioButton) search.getView().findViewById(R.id.vxmly_search_tracks)).performClick();
            ListView tracks = tab(search, "search tracks", 3);
            // Header offset plus 2 is the third track, whose stream path ends in 80203.
            tracks.performItemClick(null, tracks.getHeaderViewsCount() + 2, 0);
            playing(s, base + "/audio/64/80203.mp3");
        }
    }

    @Test
    public void searchedAlbumsShowAloneUntilAnotherTabIsPicked() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.149")) {
            XmlySearchMainFragment search = search(s, "detective");
            tab(search, "search album", 1);
            // The tracks and hosts tabs exist as fragments but stay GONE until their radio button
            // is picked.
            for (String tag : new String[] {"search tracks", "search zhubos"})
                assertEquals(tag + " shown", View.GONE, search.getChildFragmentManager().findFragmentByTag(tag).getView().getVisibility());
        }
    }

    @Test
    public void aSearchedHostOpensItsAlbumsAndAnAlbumsTrackPlays() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.143")) {
            XmlySearchMainFragment search = search(s, "wang");
            ((RadioButton) search.getView().findViewById(R.id.vxmly_search_zhubos)).performClick();
            ListView hosts = tab(search, "search zhubos", 1);
            assertEquals("DJ Wang", title(hosts, 0));
            hosts.performItemClick(null, hosts.getHeaderViewsCount(), 0);
            // Clicking the first host opens a page of that host's albums, then an album's track
            // page with three rows.
            ListView albums = rows(s.await(XmlySearchZhuboAlbumsFragment.class), 1);
            assertEquals("Jazz Evenings", title(albums, 0));
            albums.performItemClick(null, albums.getHeaderViewsCount(), 0);
            ListView tracks = rows(s.await(XmlySearchAlbumTracksFragment.class), 3);
            // The second track row must play the stream ending in 80302.
            tracks.performItemClick(null, tracks.getHeaderViewsCount() + 1, 0);
            playing(s, base + "/audio/64/80302.mp3");
        }
    }

    @Test
    public void aNewKeywordReplacesTheRowsNoMatchShowsEmptyAndClosedPagesAreLetGo() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.145")) {
            XmlySearchMainFragment search = search(s, "detective");
            ListView albums = tab(search, "search album", 1);
            SourceScreens.search(search, "jazz");
            // The same ListView is reused for the new keyword; the raw adapter count is compared
            // here, with no header offset.
            Await.until("only the jazz album", 10000, () -> albums.getAdapter().getCount() == 1 && title(albums, 0).equals("Jazz Evenings"));
            // A keyword with no matches must show the album tab's empty view and leave zero data
            // rows.
            SourceScreens.search(search, "no such words");
            View empty = search.getChildFragmentManager().findFragmentByTag("search album").getView().findViewById(R.id.vprt_list_box_empty);
            Await.until("the empty view", 10000, () -> empty.getVisibility() == View.VISIBLE);
            assertEquals(0, albums.getAdapter().getCount() - albums.getHeaderViewsCount());

            // Taken before back is pressed, so the fragment object can still be checked after it
            // is removed.
            Fragment tracks = search.getChildFragmentManager().findFragmentByTag("search tracks");
            s.click(search, R.id.vback);
            Await.until("the tracks page gone", 10000, () -> !tracks.isAdded());
            // If the closed tracks page were still registered, deleteObserver would lower the
            // count; an equal count shows it was already unregistered. The cast needs the fragment
            // to implement java.util.Observer.
            int observers = MenuSlideManager.getInstance().countObservers();
            MenuSlideManager.getInstance().deleteObserver((java.util.Observer) tracks);
            assertEquals("a closed page still observed", observers, MenuSlideManager.getInstance().countObservers());
        }
    }

    @Test
    public void theDeclaredSearchActivityOpensOnItsThreePages() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.147")) {
            // setup drives the activity through create, start and resume, apart from the activity
            // that SourceScreens uses.
            XmlyPageSearchMainActivity page = Robolectric.buildActivity(XmlyPageSearchMainActivity.class).setup().get();
            ViewPager pager = page.findViewById(R.id.viewpager);
            assertEquals(3, pager.getAdapter().getCount());
            List<Class<?>> pages = new ArrayList<>();
            // The order of fragments in the manager must be exactly album, voice, host, with no
            // others.
            for (Fragment f : page.getSupportFragmentManager().getFragments()) pages.add(f.getClass());
            assertEquals(Arrays.asList(XmlySearchAlbumFragment.class, XmlySearchVoiceFragment.class, XmlySearchZhuboFragment.class), pages);
        }
    }
}
