/*
 * Tests My Stations, live radio by genre, and adding and removing live favourites, against an
 * IHeartServer on the local machine. Picks are checked through the speaker's queue using the
 * IHeartPages helpers. saveFavourite signs the speaker in over SOAP and posts a favourite straight
 * to the server, so the app finds it already saved when it loads. favourite reads the server's
 * favorites map under the server's lock. The last test makes the speaker's GetUserInfo fail, then
 * starts a station from outside the app. It counts the failed requests in the speaker's log to
 * check that they are not repeated without bound.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import static com.galsaza.view.pagesmsccontent.newiheartradio.IHeartPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.jam.R;
import com.galsaza.testing.Await;
import com.galsaza.testing.SourceScreens;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.LiveRadioFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.MyStationsFragment;

import iheart.IHeartServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My Stations, live radio by genre and live favourites, against the iHeart stand-in; picks land in the speaker's queue. */
@RunWith(RobolectricTestRunner.class)
public class IHeartStationsTest {
    /**
     * The server of the running test; favourite locks on it.
     */
    private IHeartServer cloud;

    @Before
    public void cloud() throws Exception {
        cloud = new IHeartServer(0);
        // The static API base is set before any app request, so both the app and saveFavourite's
        // POST reach this test's server.
        IHeartRadioApi.BASE_URL = "http://127.0.0.1:" + cloud.start();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /** A favourite saved on the speaker's account elsewhere (the service's own POST), before the app loads its stations. */
    static void saveFavourite(SourceScreens s, String type, String id) throws Exception {
        // The Login reply is searched for a numeric profileId. A reply without one fails the
        // assertTrue that follows.
        String account = s.soap("PlayQueue", "Login", "UserName", "ann@example.com", "Password", "x", "SessionId", "iHeartRadio", "Region", "");
        java.util.regex.Matcher profile = java.util.regex.Pattern.compile("\"profileId\":\"(\\d+)\"").matcher(account);
        assertTrue(profile.find());
        // With type "LR" and id "1003" the URL becomes
        // .../api/v2/profile/favorites/LR/1003?profileId=N. The request has no body;
        // getResponseCode sends it and must return 200.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(IHeartRadioApi.BASE_URL
                + "/api/v2/profile/favorites/" + type + "/" + id + "?profileId=" + profile.group(1)).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
    }

    /**
     * A profile with no favorites map yet gives false instead of throwing. Keys have the form
     * type/id, such as "LR/1002".
     */
    boolean favourite(SourceScreens s, String key) {
        synchronized (cloud) {
            Map<String, String> f = cloud.favorites.get(IHeartAccountStore.getInstance().getUserInfo(s.device.uuid).profileId);
            return f != null && f.containsKey(key);
        }
    }

    @Test
    public void myStationsListsTheAccountsFavouritesAndATapPlaysOne() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.130")) {
            // Saved before the main page opens, so the My Stations load already includes it.
            saveFavourite(s, "LR", "1003");
            IHeartMainFragment main = IHeartBrowseTest.main(s);
            ((RadioButton) main.getView().findViewById(R.id.radio_two)).setChecked(true);
            // tab waits up to 10 s until MyStationsFragment is the visible, laid-out fragment in
            // the container.
            RecyclerView list = (RecyclerView) tab(s, MyStationsFragment.class).getView().findViewById(R.id.vlist);
            // A count of 2 means the header plus exactly one favourite.
            Await.until("the favourite listed", 10000, () -> list.getAdapter().getItemCount() == 2); // header, Rock 92
            // row binds a new view holder at position 1, so the click runs whatever listener the
            // adapter sets while binding.
            row(list, 1).performClick();
            assertTrue(playing(s, "Rock 92").contains("/api/v2/stations/live/1003"));
        }
    }

    @Test
    public void liveRadioListsTheChosenGenresStationsAndATapPlaysOne() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.131")) {
            LiveRadioFragment live = menu(s, IHeartBrowseTest.main(s), 1, LiveRadioFragment.class);
            GridView grid = grid(live);
            Await.until("the first genre's stations", 10000, () -> titles(grid).equals("Smooth Jazz 101;")); // genres by name: Jazz, Rock, Top 40
            // The pull_down tap must show the genre list before a genre can be chosen.
            s.click(live, R.id.pull_down);
            ListView genres = live.getView().findViewById(R.id.type_list);
            assertEquals(View.VISIBLE, genres.getVisibility());
            // Position 1 follows the name order noted above; the grid is then expected to change
            // to that genre's one station.
            shadowOf(genres).performItemClick(1);
            Await.until("Rock's stations", 10000, () -> titles(grid).equals("Rock 92;"));
            row(grid, 0).performClick();
            assertTrue(playing(s, "Rock 92").contains("/api/v2/stations/live/1003"));
        }
    }

    @Test
    public void aLiveStationAddedToFavouritesIsSavedOnTheAccountAndThenOffersRemoval() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.132")) {
            LiveRadioFragment live = menu(s, IHeartBrowseTest.main(s), 1, LiveRadioFragment.class);
            GridView grid = grid(live);
            Await.until("the stations", 10000, () -> titles(grid).equals("Smooth Jazz 101;"));
            row(grid, 0).findViewById(R.id.vmore).performClick();
            // pick reads the page's popup by reflection and taps option type 3 once it is offered.
            pick(live, 3); // Add to favorites
            Await.until("saved on the account", 10000, () -> favourite(s, "LR/1002"));
            // Waiting for the popup to close keeps the next pick from acting on the popup that is
            // still open from the add.
            Await.until("the options closed", 10000, () -> !popup(live).isShowing());
            row(grid, 0).findViewById(R.id.vmore).performClick();
            // Option type 8 is looked for only after the favourite is on the account.
            pick(live, 8); // Remove from My Stations
            Await.until("removed from the account", 10000, () -> !favourite(s, "LR/1002"));
        }
    }

    @Test
    public void aPlayingStationWhoseAccountTheSpeakerCannotGiveIsNotAskedForItAgainAndAgain() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.242")) {
            // From here on, the speaker's GetUserInfo answers fail.
            SpeakerStandIn.command(s.ip, "standin:fail:GetUserInfo"); // the speaker's answer for its account fails
            // a station started from another phone, with the metadata the speaker reports
            String url = IHeartRadioApi.BASE_URL + "/api/v2/stations/live/1001", didl = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
                    + "xmlns:song=\"www.wiimu.com/song/\"><item id=\"1001\"><dc:title>Z100</dc:title><song:subid>1001</song:subid><res>" + url + "</res></item></DIDL-Lite>";
            // In the metadata only "&" and "<" are escaped. "&" is replaced first so that the "&"
            // of each "&lt;" is not turned into "&amp;lt;".
            s.soap("PlayQueue", "CreateQueue", "QueueContext", "<PlayList><ListName>Z100</ListName><ListInfo><Radio>1</Radio><SourceName>iHeartRadio</SourceName>"
                    + "</ListInfo><Tracks><Track1><URL>" + url + "</URL><Source>iHeartRadio</Source><Metadata>" + didl.replace("&", "&amp;").replace("<", "&lt;")
                    + "</Metadata></Track1></Tracks></PlayList>");
            // Index 1 plays the queue's single track.
            s.soap("PlayQueue", "PlayQueueWithIndex", "QueueName", "Z100", "Index", "1");
            // the play screen asks for the account (for its favourite heart); the failures are counted in the speaker's log
            java.util.concurrent.Callable<Integer> asked = () -> SpeakerStandIn.command(s.ip, "standin:log").split("SOAP GetUserInfo failed", -1).length - 1;
            // asked splits the log on the failure text with limit -1, which keeps trailing empty
            // pieces, so the failure count is the piece count minus one. For example, a log ending
            // in two failure lines gives 3 pieces, which is a count of 2.
            Await.until("the account asked for", 15000, () -> asked.call() > 0);
            long t = System.currentTimeMillis();
            Await.until("five seconds", 1000, () -> System.currentTimeMillis() > t + 5000);
            // Fewer than 100 logged failures passes; a count past that bound fails with the count
            // in the message.
            assertTrue("asked " + asked.call() + " times", asked.call() < 100);
        }
    }
}
