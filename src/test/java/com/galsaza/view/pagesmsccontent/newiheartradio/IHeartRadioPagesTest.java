/*
 * Drives the app's custom radio, podcast search and explicit-content pages in Robolectric, with an
 * IHeartServer on the local machine answering the app's API calls. Each test opens the main page
 * through IHeartBrowseTest.main and moves on with the IHeartPages helpers: menu, grid, list, row,
 * titles, pick and playing. It waits with Await.until for rows that load asynchronously. It then
 * checks the speaker's current queue through playing, or the server's favorites and customRadio
 * maps. A fresh server is started before every test and stopped after it.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import static com.galsaza.view.pagesmsccontent.newiheartradio.IHeartPages.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.jam.R;
import com.galsaza.testing.Await;
import com.galsaza.testing.SourceScreens;
import com.galsaza.view.dialog.MessageDialog;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.CustomRadioFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.IHeartRadioSearchFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.PodcastDetailFragment;

import iheart.IHeartServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Custom (artist) radio, podcasts and the explicit-content setting, against the iHeart stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioPagesTest {
    /**
     * The server of the running test. Setup, teardown and the test bodies share it, and the bodies
     * read its maps while holding a lock on this object.
     */
    private IHeartServer cloud;

    @Before
    public void cloud() throws Exception {
        // The value start() returns is used as the port of the API base address. BASE_URL is
        // static, so it is rewritten for every test before the app makes any request.
        cloud = new IHeartServer(0);
        IHeartRadioApi.BASE_URL = "http://127.0.0.1:" + cloud.start();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /**
     * The profile id the app stored for this device's uuid; the server's favorites and customRadio
     * maps are looked up by it.
     */
    String profile(SourceScreens s) {
        return IHeartAccountStore.getInstance().getUserInfo(s.device.uuid).profileId;
    }

    @Test
    public void customRadioPlaysAnArtistsStationAndAddsItToMyStations() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.133")) {
            CustomRadioFragment custom = menu(s, IHeartBrowseTest.main(s), 2, CustomRadioFragment.class);
            GridView grid = grid(custom);
            // titles puts ";" after every row title, so one row titled Miles Davis gives exactly
            // "Miles Davis;". Matching the whole string also fails if any extra row is present.
            Await.until("the first genre's artists", 10000, () -> titles(grid).equals("Miles Davis;")); // genres by name: Jazz, Pop, Rock
            row(grid, 0).performClick();
            // playing returns the current queue's XML only once the speaker's status names the
            // artist's queue; the artist station path with id 502 must appear in it.
            assertTrue(playing(s, "Miles Davis").contains("/api/v2/stations/artist/502"));
            row(grid, 0).findViewById(R.id.vmore).performClick();
            // pick waits until the popup is showing and offers option type 3 before tapping it.
            // The saved favourite is then expected under the key "CR/c502".
            pick(custom, 3); // Add to favorites: the artist's station is made, then saved
            Await.until("saved on the account", 10000, () -> {
                // getOrDefault with an empty map keeps the check false, not failing, while the
                // profile has no favourites yet.
                synchronized (cloud) {
                    return cloud.favorites.getOrDefault(profile(s), java.util.Map.of()).containsKey("CR/c502");
                }
            });
        }
    }

    @Test
    public void aPodcastFoundBySearchListsItsEpisodesAndATapPlaysOne() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.134")) {
            s.click(IHeartBrowseTest.main(s), R.id.vmore);
            IHeartRadioSearchFragment search = s.await(IHeartRadioSearchFragment.class);
            ((RadioButton) search.getView().findViewById(R.id.include_5_radiobutton).findViewById(R.id.radio_four)).setChecked(true);
            SourceScreens.search(search, "science");
            ListView results = list(search);
            Await.until("the podcast found", 10000, () -> titles(results).equals("Science Hour;"));
            // The tap on the only result must open PodcastDetailFragment, whose list is polled
            // next.
            row(results, 0).performClick();
            ListView episodes = list(s.await(PodcastDetailFragment.class));
            Await.until("its episodes", 10000, () -> titles(episodes).equals("Science Hour #1;Science Hour #2;Science Hour #3;"));
            // Position 1 is the second of the three episode rows; the queue that plays is named
            // after the podcast, not the episode.
            row(episodes, 1).performClick();
            assertTrue(playing(s, "Science Hour").contains("/api/v2/stations/talk/301/30102"));
        }
    }

    @Test
    public void explicitContentTurnedOffIsSavedOnTheAccountAndCustomRadioThenAsksFirst() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.135")) {
            IHeartMainFragment main = IHeartBrowseTest.main(s);
            shadowOf(list(menu(s, main, 3, IHeartRadioSettingsPage.class))).performItemClick(4); // Account, Logged in as, Options, Explicit Content
            ExplicitContentFragment explicit = s.await(ExplicitContentFragment.class);
            CheckBox box = explicit.getView().findViewById(R.id.btn_explicit);
            // The box starts checked, so the single click below turns explicit content off.
            assertTrue(box.isChecked()); // the speaker's account allows it
            box.performClick();
            Await.until("saved on the account", 10000, () -> {
                synchronized (cloud) {
                    // The server keeps the setting per profile as a string, and "0" means turned
                    // off.
                    return "0".equals(cloud.customRadio.get(profile(s)));
                }
            });
            // The app's own copy in IHeartAccountStore must also read "0" before the test leaves
            // the page.
            Await.until("kept by the app", 10000, () -> "0".equals(IHeartAccountStore.getInstance().getUserInfo(s.device.uuid).customRadio));
            // Two back taps, from the explicit page and then from the settings page, return to
            // IHeartMainFragment.
            s.click(explicit, R.id.vback);
            s.click(s.await(IHeartRadioSettingsPage.class), R.id.vback);
            CustomRadioFragment custom = menu(s, s.await(IHeartMainFragment.class), 2, CustomRadioFragment.class);
            Await.until("the artists", 10000, () -> titles(grid(custom)).equals("Miles Davis;"));
            row(grid(custom), 0).performClick();
            // Instead of playing, the tap shows a MessageDialog. The speaker status still not
            // naming the artist shows that no queue was started.
            assertTrue(SourceScreens.dialog(MessageDialog.class).isShowing()); // Explicit Content Restricted
            assertFalse(IHeartBrowseTest.SpeakerStandIn_status(s).contains("Miles Davis"));
        }
    }
}
