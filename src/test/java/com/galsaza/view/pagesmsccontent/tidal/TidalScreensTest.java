package com.galsaza.view.pagesmsccontent.tidal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import android.widget.RadioGroup;

import com.galsaza.action.tidal.TidalService;
import com.galsaza.action.tidal.TidalSessionManager;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.tidal.search.TidalSearchFragment;
import com.galsaza.view.pagesmsccontent.tidal.tracks.MyMusicFragment;
import com.pulltorefresh.library.view.PTRListView;
import java.util.List;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.jam.R;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.testing.Await;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.view.pagesmsccontent.SourceGrid;
import com.galsaza.view.pagesmsccontent.tidal.detail.GenreTracksFragment;
import com.galsaza.view.pagesmsccontent.tidal.detail.TidalDetailFragment;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.view.pagesmsccontent.tidal.whatsnew.TidalWhatsNewFragment;

import static com.galsaza.view.pagesmsccontent.tidal.TidalPages.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tidal.TidalServer;

/** TIDAL (first version) from the source grid: sign-in through the speaker, browse the stand-in cloud, play on the speaker. */
@RunWith(RobolectricTestRunner.class)
public class TidalScreensTest {
    /**
     * Same lifecycle as in the rules test: started and pointed at before each test, stopped after
     * it.
     */
    TidalServer cloud;

    @Before
    public void cloud() throws Exception {
        cloud = new TidalServer(0);
        cloud.start();
        TidalUrlBuilder.baseUrl = cloud.baseUrl();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    @Test
    public void signInOnTheSpeakerOpensHomeAndSignOutReturnsToLogin() throws Exception {
        try (SpeakerStandIn speaker = new SpeakerStandIn("127.0.0.60=Tidal")) {
            SourceGrid s = new SourceGrid("127.0.0.60");
            s.open("TiDal");
            Await.until("login page", 20000, () -> s.page() instanceof TidalLoginFragment);
            signIn(s, "ann@example.com");
            Await.until("home page", 20000, () -> s.page() instanceof TidalHomeFragment);
            // After sign-in the service reports "Auto_Define" and the typed user name. Each
            // userInfo() call makes a fresh request.
            assertEquals("Auto_Define", userInfo().msg);
            assertEquals("ann@example.com", userInfo().username);

            ListView menu = (ListView) s.page().getView().findViewById(R.id.content_view);
            // The last menu row is the account row, which holds the logout control.
            View account = menu.getAdapter().getView(menu.getAdapter().getCount() - 1, null, menu);
            ((ViewGroup) account).findViewById(R.id.vlogout).performClick();
            Await.until("login page again", 20000, () -> s.page() instanceof TidalLoginFragment);
            // After sign-out the same query must report "not login".
            assertEquals("not login", userInfo().msg);
        }
    }

    @Test
    public void whatsNewAlbumPlaysOnTheSpeaker() throws Exception {
        try (SpeakerStandIn speaker = new SpeakerStandIn("127.0.0.61=Tidal")) {
            SourceGrid s = home("127.0.0.61");
            clickRow((ListView) s.page().getView().findViewById(R.id.content_view), 0);
            Await.until("what's new", 20000, () -> s.page() instanceof TidalWhatsNewFragment);
            ListView sections = (ListView) s.page().getView().findViewById(R.id.vlist);
            // Sections load asynchronously, so the test waits until the adapter has rows.
            Await.until("sections", 20000, () -> sections.getAdapter() != null && sections.getAdapter().getCount() > 0);
            AdapterView<?> albums = null;
            // Section rows are scanned from the top until one holds a nested list showing
            // "Northern Lights". The loop ends only on a match, so the album must appear in some
            // section.
            for (int i = 0; albums == null; i++) albums = nested(sections.getAdapter().getView(i, null, sections), "Northern Lights");
            // Clicks position 0 of that nested list with a null view and id 0.
            albums.performItemClick(null, 0, 0);
            Await.until("album page", 20000, () -> s.page() instanceof TidalDetailFragment);
            View play = s.page().getView().findViewById(R.id.vplay);
            // Play is pressed only after all 3 album tracks are listed, so the whole album is
            // sent.
            Await.until("album tracks", 20000, () -> ((AdapterView<?>) s.page().getView().findViewById(R.id.vtracks)).getCount() == 3);
            play.performClick();
            // A plicount of "3" means the speaker queued all three tracks, and the queue is named
            // after the album.
            Await.until("the album queued on the speaker", 20000, () -> String.valueOf(SpeakerStandIn.command("127.0.0.61", "getPlayerStatus")).contains("\"plicount\":\"3\""));
            assertTrue(SpeakerStandIn.command("127.0.0.61", "getPlayerStatus").contains("\"queue\":\"Northern Lights\""));
        }
    }

    @Test
    public void albumFavouriteAddedIsListedThenRemoved() throws Exception {
        try (SpeakerStandIn speaker = new SpeakerStandIn("127.0.0.62=Tidal")) {
            SourceGrid s = home("127.0.0.62");
            // The signed-in user's id is the key under which the cloud stores favourites.
            String user = TidalSessionManager.getInstance().getUserInfo().userId;
            TidalDetailFragment album = new TidalDetailFragment();
            TiDalTracksBaseItem item = new TiDalTracksBaseItem();
            // Album 203 goes into both song_id and album_id, and setItem marks the item as an
            // album.
            item.song_id = item.album_id = 203;
            item.title = "Strings at Dawn";
            album.setItem(item, "albums");
            FragmentHelper.addFragment(s.activity, R.id.vfrag, album, true);
            Await.until("album page", 20000, () -> s.page() == album && album.getView() != null);
            // the heart flips on each reply, so it is pressed once the page's favourite lookup has set it
            Await.until("favourite looked up", 20000, () -> heart(album) == R.drawable.sourcemanage_tidal_favorite_016_default);
            album.getView().findViewById(R.id.vheart).performClick();
            // The cloud's album favourites must be exactly ["203"].
            Await.until("favourite on the cloud", 20000, () -> cloud.favorites(user, "albums").equals(List.of("203")));
            // My Music's static albumItems must then hold one entry with this album's title.
            Await.until("listed in My Music", 20000, () -> MyMusicFragment.albumItems != null && MyMusicFragment.albumItems.size() == 1
                    && "Strings at Dawn".equals(MyMusicFragment.albumItems.get(0).title));
            // The heart switches to its selected drawable only after the reply arrives, so the
            // second press waits for it.
            Await.until("heart set", 20000, () -> heart(album) == R.drawable.sourcemanage_tidal_favorite_016_selected);
            album.getView().findViewById(R.id.vheart).performClick();
            // The second press removes the favourite, leaving the cloud's list empty.
            Await.until("favourite removed", 20000, () -> cloud.favorites(user, "albums").isEmpty());
        }
    }

    @Test
    public void theSearchPageShownAgainHasOneSearchBox() throws Exception {
        try (SpeakerStandIn speaker = new SpeakerStandIn("127.0.0.166=Tidal")) {
            SourceGrid s = home("127.0.0.166");
            s.page().getView().findViewById(R.id.vmore).performClick();
            Await.until("search page", 20000, () -> s.page() instanceof TidalSearchFragment && s.page().getView() != null);
            androidx.fragment.app.Fragment search = s.page();
            ListView list = ((PTRListView) search.getView().findViewById(R.id.vlist)).getRefreshableView();
            // The header count is captured on first display. The login page then replaces the
            // search page, and Back rebuilds the search page's view, which must end with the same
            // number of header rows, not an extra search box.
            int headers = list.getHeaderViewsCount();
            FragmentHelper.replaceFragment(s.activity, R.id.vfrag, new TidalLoginFragment(), true);
            Await.until("login page", 20000, () -> s.page() instanceof TidalLoginFragment);
            FragmentHelper.popBackStack(s.activity);
            Await.until("search page again", 20000, () -> s.page() == search && search.getView() != null);
            assertEquals(headers, list.getHeaderViewsCount());
        }
    }

    @Test
    public void twoGenresGetTabsAndTheSecondTabListsItsOwnTracks() throws Exception {
        try (SpeakerStandIn speaker = new SpeakerStandIn("127.0.0.168=Tidal")) {
            SourceGrid s = home("127.0.0.168");
            List<TiDalMainBaseItem> genres = new java.util.ArrayList<>();
            // Two genres, each with tracks, with paths "pop" and "jazz".
            for (String g : new String[]{"Pop", "Jazz"}) {
                TiDalMainBaseItem i = new TiDalMainBaseItem();
                i.name = g;
                i.path = g.toLowerCase();
                i.hasTracks = true;
                genres.add(i);
            }
            GenreTracksFragment page = new GenreTracksFragment();
            // The genre list, the title "GENRES" and the kind "tracks" are given before the page
            // is added.
            page.setItems(genres, "GENRES", "tracks");
            FragmentHelper.addFragment(s.activity, R.id.vfrag, page, true);
            Await.until("genre page", 20000, () -> s.page() == page && page.getView() != null);
            ListView list = ((PTRListView) page.getView().findViewById(R.id.vlist)).getRefreshableView();
            // The first tab lists Pop's "Snowfield", and with two genres the tab bar is visible.
            Await.until("pop tracks", 20000, () -> lists(list, "Snowfield"));
            assertEquals(View.VISIBLE, page.getView().findViewById(R.id.tabhost_layout).getVisibility());
            ((RadioGroup) page.getView().findViewById(R.id.radiogroup)).check(R.id.radio_two);
            Await.until("jazz tracks", 20000, () -> lists(list, "Dawn Chorus"));
        }
    }

    /**
     * True when any row the adapter builds holds the text; false while the adapter is still null.
     */
    static boolean lists(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (has(list.getAdapter().getView(i, null, list), text)) return true;
        return false;
    }

    @Test
    public void theHeartOnAnArtistPageDoesNotCrash() throws Exception {
        try (SpeakerStandIn speaker = new SpeakerStandIn("127.0.0.169=Tidal")) {
            SourceGrid s = home("127.0.0.169");
            TidalDetailFragment artist = new TidalDetailFragment();
            TiDalTracksBaseItem item = new TiDalTracksBaseItem();
            // Artist 101 goes into both song_id and Singer_ID, and the page is opened as an
            // artist.
            item.song_id = item.Singer_ID = 101;
            item.title = "Aurora Lane";
            artist.setItem(item, "artists");
            FragmentHelper.addFragment(s.activity, R.id.vfrag, artist, true);
            Await.until("artist page", 20000, () -> s.page() == artist && artist.getView() != null);
            artist.getView().findViewById(R.id.vheart).performClick();
            // The click must return with the artist page still on top, with no exception thrown.
            assertTrue(s.page() == artist);
        }
    }

    /**
     * Returns the resource id the heart's background was created from, or 0 when it has no
     * background, so callers can compare it with the heart drawables.
     */
    static int heart(TidalDetailFragment album) {
        android.graphics.drawable.Drawable d = album.getView().findViewById(R.id.vheart).getBackground();
        return d == null ? 0 : org.robolectric.Shadows.shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void searchFindsTracksAndPlaysThePickedOne() throws Exception {
        try (SpeakerStandIn speaker = new SpeakerStandIn("127.0.0.63=Tidal")) {
            SourceGrid s = home("127.0.0.63");
            s.page().getView().findViewById(R.id.vmore).performClick();
            Await.until("search page", 20000, () -> s.page() instanceof TidalSearchFragment && s.page().getView() != null);
            ListView results = search(s, "light");
            // The search opens on artists, and no artist matches "light", so the empty hint shows.
            Await.until("no artist called light", 20000, () -> s.page().getView().findViewById(R.id.vemptyHint).getVisibility() == View.VISIBLE);
            ((RadioGroup) results.getAdapter().getView(2, null, results).findViewById(R.id.radiogroup)).check(R.id.radio_two);
            // 5 rows = 3 header rows + 2 matching tracks, so row 4 is the second track.
            Await.until("tracks found", 20000, () -> results.getAdapter().getCount() == 5);
            // "Northern Lights" tracks do not match; the search filters titles: "Lighthouse", "First Light"
            View row = results.getAdapter().getView(4, null, results);
            assertTrue(has(row, "First Light"));
            row.performClick();
            // A plicount of "2" means both matching tracks were queued.
            Await.until("the track queued", 20000, () -> String.valueOf(SpeakerStandIn.command("127.0.0.63", "getPlayerStatus")).contains("\"plicount\":\"2\""));
            String st = SpeakerStandIn.command("127.0.0.63", "getPlayerStatus");
            // the queue starts at the picked track (id 306, "306" in hex), the other one follows
            assertTrue(st, st.contains("\"queue\":\"First Light\"") && st.contains("333036\""));
        }
    }

    @Test
    public void theSearchResultsAreStillListedWhenTheSearchPageIsShownAgain() throws Exception {
        try (SpeakerStandIn speaker = new SpeakerStandIn("127.0.0.245=Tidal")) {
            SourceGrid s = home("127.0.0.245");
            s.page().getView().findViewById(R.id.vmore).performClick();
            Await.until("search page", 20000, () -> s.page() instanceof TidalSearchFragment && s.page().getView() != null);
            androidx.fragment.app.Fragment search = s.page();
            ListView results = search(s, "aurora");
            // 4 rows = 3 header rows + 1 artist, so the artist sits at row 3.
            Await.until("the artist found", 20000, () -> results.getAdapter().getCount() == 4);
            // the login page takes the frame as the home page's sign-in answer does; Back builds the search page's view again
            FragmentHelper.replaceFragment(s.activity, R.id.vfrag, new TidalLoginFragment(), true);
            Await.until("login page", 20000, () -> s.page() instanceof TidalLoginFragment);
            FragmentHelper.popBackStack(s.activity);
            Await.until("search page again", 20000, () -> s.page() == search && search.getView() != null);
            // The list captured before the page was shown again must still hold those 4 rows, with
            // "Aurora Lane" in row 3.
            assertEquals(4, results.getAdapter().getCount());
            assertTrue(has(results.getAdapter().getView(3, null, results), "Aurora Lane"));
        }
    }
}
