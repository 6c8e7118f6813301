/*
 * Runs the radio service's browse and search pages against IHeartServer, a local server started
 * before each test on a free port whose address replaces IHeartRadioApi.BASE_URL, and stopped
 * after it. Each test opens a speaker through SourceScreens, signs it in with a PlayQueue Login
 * call, opens the service and then reads tiles or search rows, polling with Await because the
 * answers come over HTTP. The last test holds the server object's lock so answers wait until a tab
 * change, to check that results arriving for a hidden tab are kept.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListAdapter;

import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.jam.R;
import com.galsaza.testing.Await;
import com.galsaza.testing.SourceScreens;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.ForYouFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.IHeartRadioSearchFragment;
import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;

import iheart.IHeartServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** iHeartRadio pages of a signed-in speaker, from the iHeart stand-in; a pick lands in the speaker's queue. */
@RunWith(RobolectricTestRunner.class)
public class IHeartBrowseTest {
    private IHeartServer cloud;

    @Before
    public void cloud() throws Exception {
        // Port 0 lets the server pick a free port, which start returns; BASE_URL has to be set
        // before any page builds a request.
        cloud = new IHeartServer(0);
        IHeartRadioApi.BASE_URL = "http://127.0.0.1:" + cloud.start();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /** The speaker signed in (as the Login page does it), the iHeart menu opened. */
    static IHeartMainFragment main(SourceScreens s) throws Exception {
        // Signs the speaker in through its PlayQueue service, then opens the service's menu and
        // waits for its main fragment.
        s.soap("PlayQueue", "Login", "UserName", "ann@example.com", "Password", "x", "SessionId", "iHeartRadio", "Region", "");
        s.open("IHeartRadio");
        return s.await(IHeartMainFragment.class);
    }

    static ListAdapter filled(GridView grid, int count) throws Exception {
        // Waits until the adapter exists and holds exactly count tiles; a grid still loading has
        // no adapter or a smaller count.
        Await.until(count + " tiles", 10000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return grid.getAdapter();
    }

    @Test
    public void forYouListsTheCatalogueAndATappedLiveStationPlaysOnTheSpeaker() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.83")) {
            main(s);
            ForYouFragment forYou = (ForYouFragment) s.activity.getSupportFragmentManager().findFragmentById(R.id.container);
            GridView grid = ((PTRGridView) forYou.getView().findViewById(R.id.vgrid)).getRefreshableView();
            filled(grid, 6); // three live stations, three artist radios
            // Tile 0 is the live station whose queue name the next wait looks for in the speaker's
            // status.
            grid.performItemClick(null, 0, 0);
            // String.valueOf turns a null reply into text, so the poll keeps going instead of
            // failing.
            Await.until("Z100 playing", 10000, () -> String.valueOf(SpeakerStandIn_status(s)).contains("\"queue\":\"Z100\""));
            // The queued item's URL lies under BASE_URL, so it points at the local server.
            assertTrue(s.soap("PlayQueue", "BrowseQueue", "QueueName", "CurrentQueue").contains(IHeartRadioApi.BASE_URL + "/api/v2/stations/live/1001"));
        }
    }

    @Test
    public void searchFindsStationsByNameAndAnUnknownWordFindsNothing() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.84")) {
            s.click(main(s), R.id.vmore);
            IHeartRadioSearchFragment search = s.await(IHeartRadioSearchFragment.class);
            android.widget.ListView list = ((PTRListView) search.getView().findViewById(R.id.vlist)).getRefreshableView();
            SourceScreens.search(search, "z10");
            // Counts leave out the list's header views; z10 matches one station and the unknown
            // word none.
            Await.until("one station found", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
            SourceScreens.search(search, "nothing-like-it");
            Await.until("nothing found", 10000, () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 0);
        }
    }

    @Test
    public void stationsFoundWhileAnotherTabShowsAreThereOnComingBack() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.220")) {
            s.click(main(s), R.id.vmore);
            IHeartRadioSearchFragment search = s.await(IHeartRadioSearchFragment.class);
            android.widget.RadioGroup tabs = search.getView().findViewById(R.id.include_5_radiobutton).findViewById(R.id.radiogroup);
            android.widget.ListView list = IHeartPages.list(search);
            synchronized (cloud) { // the answers wait until the Artists tab shows
                SourceScreens.search(search, "a");
                ((android.widget.RadioButton) tabs.findViewById(R.id.radio_two)).setChecked(true);
            }
            // Only the artists answer shows while that tab is checked.
            Await.until("the artists", 10000, () -> IHeartPages.titles(list).equals("Adele;Miles Davis;"));
            // Waits about a second so the stations answer lands while the artists tab is still
            // showing.
            long t = System.currentTimeMillis();
            Await.until("the stations' answer too", 1000, () -> System.currentTimeMillis() > t + 1000);
            ((android.widget.RadioButton) tabs.findViewById(R.id.radio_one)).setChecked(true);
            Await.until("the station", 10000, () -> IHeartPages.titles(list).equals("Smooth Jazz 101;"));
        }
    }

    /**
     * Returns the speaker's raw status JSON as text.
     */
    static String SpeakerStandIn_status(SourceScreens s) {
        return com.galsaza.testing.SpeakerStandIn.command(s.ip, "getPlayerStatus");
    }
}
