/*
 * Tests Napster pages past the home page against a NapsterServer on the local machine, with the
 * speaker signing in for the app. signIn opens the login page, waits until the app would show
 * toasts, and confirms; every test then works from the returned SourceScreens, which the test
 * closes. Checks are made in three places: the server's favorites, library and request log, the
 * speaker's player status and presets, and the app's toasts. choose and row find a popup option by
 * type in the list the popup shows at that moment. The server is started before each test, with
 * both Napster base URLs set to it, and stopped after.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;
import androidx.fragment.app.Fragment;

import com.galsaza.action.rhapsody.RhapsodyUrls;
import com.galsaza.adapter.SongOptionAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.rhapsody.*;
import com.galsaza.testing.Await;
import com.galsaza.testing.Playing;
import com.galsaza.testing.SourceScreens;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.testing.Ui;
import com.galsaza.view.dialog.MessageDialog;
import com.galsaza.view.dialog.SongOptionsPopup;
import com.galsaza.view.pagesmsccontent.AbstractSongOptionsFragment;
import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import java.util.List;
import napster.NapsterServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Napster jobs past the home page: search and album play, favourite tracks (add, list, remove), library tracks saved as a preset, sign-out, a refused sign-in. */
@RunWith(RobolectricTestRunner.class)
public class NapsterJobsTest {
    /**
     * Masking with 0x7fffffff clears the sign bit, so the number in the token is never negative.
     * For example, a hash of -5 becomes 2147483643. cloud.favorites is looked up by this token.
     */
    static final String USER = "cat@example.com", TOKEN = "token-" + (USER.hashCode() & 0x7fffffff); // the speaker stand-in's token
    NapsterServer cloud;

    @Before
    public void cloud() throws Exception {
        (cloud = new NapsterServer(0)).start();
        // Both the API base and the plain-HTTP base point at this test's server.
        RhapsodyUrls.baseUrl = RhapsodyUrls.httpBaseUrl = cloud.baseUrl();
    }

    @After public void stop() { cloud.stop(); }

    /** The Napster login page, filled in and confirmed (the speaker signs in). */
    static SourceScreens signIn(String ip, String user) throws Exception {
        // The returned SourceScreens is owned by the caller, which closes it; no sign-in outcome
        // is awaited here.
        SourceScreens s = new SourceScreens(ip);
        s.open("Rhapsody");
        View login = s.await(RhapsodyLoginFragment.class).getView();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_passwd)).setText("secret");
        // currentDialogTime is read reflectively. Without this wait, the refusal toast in the last
        // test could be dropped.
        Await.until("the app's toasts on (it drops those of its first 2 s)", 5000, () -> System.currentTimeMillis()
                - (long) ReflectionHelpers.getField(WAApplication.instance, "currentDialogTime") > 2000);
        login.findViewById(R.id.vconfirm).performClick();
        return s;
    }

    /** Taps the option of that type (RhapsodyOptionListener) in the page's option popup, once the popup offers it. */
    static void choose(AbstractSongOptionsFragment page, int type) throws Exception {
        // optionsPopup is private to the page, so it is read by reflection.
        SongOptionsPopup popup = (SongOptionsPopup) ReflectionHelpers.getField(page, "optionsPopup");
        ListView list = popup.getContentView().findViewById(R.id.vlist);
        // The row is looked up again on every poll and again for the tap, because the popup
        // rebuilds its list.
        Await.until("option " + type + " offered", 10000, () -> popup.isShowing() && row(list, type) > 0);
        shadowOf(list).performItemClick(row(list, type));
    }

    /**
     * Position 0 is the header, so index i maps to row i + 1; for example, an option at index 2 is
     * row 3. An absent type gives -1, which fails the > 0 check in choose.
     */
    static int row(ListView list, int type) { // in the options shown now (the popup rebuilds its list), after its header
        List<SongOptionItem> items = ((SongOptionAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getOptions();
        for (int i = 0; i < items.size(); i++) if (items.get(i).option_Type == type) return i + 1;
        return -1;
    }

    static PopupWindow popup() {
        // The popup most recently shown in the application; the preset-slot grid is read from it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static ListView list(Fragment page) {
        return ((PTRListView) page.getView().findViewById(R.id.vlist)).getRefreshableView();
    }

    @Test
    public void searchFindsATrackWhoseAlbumPlaysFromItOnTheSpeaker() throws Exception {
        try (SourceScreens s = signIn("127.0.0.120", USER)) {
            s.click(s.await(RhapsodyFragment.class), R.id.vmore);
            View search = s.await(RhapsodySearchFragment.class).getView();
            ((EditText) search.findViewById(R.id.et_search)).setText("sun");
            ListView tracks = search.findViewById(R.id.vlist_search_result_tracks), albums = search.findViewById(R.id.vlist_search_result_albums);
            // View.GONE is 8, and no visibility exceeds it, so a sum of 16 holds only when both
            // the artists and the playlists sections are gone.
            Await.until("tracks and albums found, no artists or playlists", 10000, () -> tracks.getAdapter().getCount() == 1 && albums.getAdapter().getCount() == 1
                    && search.findViewById(R.id.layout_artists_search_result).getVisibility() + search.findViewById(R.id.layout_playlists_search_result).getVisibility() == 2 * View.GONE);
            assertEquals("Morning Sun", ((com.galsaza.adapter.rhapsody.RhapsodySearchAdapter) tracks.getAdapter()).getTracks().get(0).name);
            tracks.performItemClick(null, 0, 0);
            RhapsodyAlbumFragment album = s.await(RhapsodyAlbumFragment.class);
            ListView list = list(album);
            Await.until("the album's tracks", 10000, () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 3);
            assertEquals("Sunward", ((TextView) album.getView().findViewById(R.id.vtitle)).getText().toString());
            // The position skips the headers to reach the third track. The regex then requires
            // three tracks, the third current, and the queue named after the album.
            list.performItemClick(null, list.getHeaderViewsCount() + 2, 0); // Golden Hour: the speaker fetches the album, plays its third track
            Await.until("the album playing", 10000, () -> String.valueOf(SpeakerStandIn.command(s.ip, "getPlayerStatus"))
                    .matches(".*\"plicount\":\"3\",\"plicurr\":\"3\".*\"queue\":\"Sunward\".*"));
        }
    }

    @Test
    public void aTrackMadeFavouriteIsListedInMyMusicAndRemovedThere() throws Exception {
        try (SourceScreens s = signIn("127.0.0.121", USER)) {
            s.click(s.await(RhapsodyFragment.class), R.id.new_for_you);
            GridView grid = ((PTRGridView) s.await(RhapsodyNewReleasesFragment.class).getView().findViewById(R.id.vgrid)).getRefreshableView();
            Await.until("new albums", 10000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
            grid.performItemClick(null, 1, 1); // Undertow
            RhapsodyAlbumFragment album = s.await(RhapsodyAlbumFragment.class);
            ListView list = list(album);
            Await.until("the album's tracks", 10000, () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
            // headers + 1 is the second track; its item_more view opens the options popup used by
            // choose.
            list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.item_more).performClick(); // Deep Water
            choose(album, 7); // add to favourites
            // The track id must show up in the favorites the server keeps under this account's
            // token.
            Await.until("the favourite kept", 10000, () -> cloud.favorites(TOKEN).contains("Tra.5"));
            // Two back taps return to RhapsodyFragment, whose slide menu is used next.
            s.click(album, R.id.vback);
            s.click(s.await(RhapsodyNewReleasesFragment.class), R.id.vback);
            ListView menu = s.await(RhapsodyFragment.class).getView().findViewById(R.id.slide_menu_list);
            menu.performItemClick(null, menu.getHeaderViewsCount(), 0); // My Music
            ListView myMusic = list(s.await(RhapsodyMyMusicFragment.class));
            // Position 0 of this adapter is the refresh header, so the first menu entry is item 1.
            assertEquals("Favorite tracks", ((RhapsodyMenuItem) myMusic.getAdapter().getItem(1)).title); // the entry that opens them, under the refresh header
            myMusic.performItemClick(null, 1, 0);
            ListView rows = list(s.await(RhapsodyFragment2.class));
            Await.until("the favourite listed", 10000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 1);
            assertEquals("Deep Water", ((RhapsodyTrack) rows.getAdapter().getItem(rows.getHeaderViewsCount())).name);
            rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.item_more).performClick();
            // The current content page is the favourites list itself, cast for choose.
            choose((RhapsodyFragment2) s.content(), 8); // remove from favourites, offered once the app has looked the track up
            // The remove must reach both the server and the list, which is left with only its
            // header views.
            Await.until("the favourite removed", 10000, () -> cloud.favorites(TOKEN).isEmpty() && rows.getAdapter().getCount() == rows.getHeaderViewsCount());
        }
    }

    @Test
    public void libraryTracksSavedAsAPresetAfterTwoPagesPointTheSpeakerAtTheLastPageLoaded() throws Exception {
        // 150 library entries cycle through seven ids: i = 0 gives Tra.1, i = 6 gives Tra.7, and i
        // = 7 starts again at Tra.1.
        for (int i = 0; i < 150; i++) cloud.library.add("Tra." + (i % 7 + 1));
        try (SourceScreens s = signIn("127.0.0.200", USER)) {
            ListView menu = s.await(RhapsodyFragment.class).getView().findViewById(R.id.slide_menu_list);
            menu.performItemClick(null, menu.getHeaderViewsCount(), 0); // My Music
            list(s.await(RhapsodyMyMusicFragment.class)).performItemClick(null, 2, 0); // Tracks
            RhapsodyFragment2 page = s.await(RhapsodyFragment2.class);
            ListView rows = list(page);
            // The app's first load shows 100 of the 150 entries.
            Await.until("the first page", 10000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 100);
            rows.setSelection(rows.getAdapter().getCount() - 1); // scrolled to the end, then pulled up
            // Idling lets the list lay out at its new selection before the touch events are sent.
            shadowOf(Looper.getMainLooper()).idle();
            View pull = page.getView().findViewById(R.id.vlist);
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i < 5; i++) // a finger down on the last row, moved up, then lifted
                pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10, Math.max(280 - i * 90, 10), 0));
            // 150 rows means the second load added the remaining 50.
            Await.until("the second page", 10000, () -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 150);
            rows.getAdapter().getView(1, null, rows).findViewById(R.id.vpreset).performClick(); // the list's header
            Await.until("the preset slots", 10000, () -> popup() != null && popup().isShowing()
                    && ((GridView) popup().getContentView().findViewById(R.id.vgrid)).getAdapter().getCount() == 4);
            GridView slots = popup().getContentView().findViewById(R.id.vgrid);
            // Index 1 is the second slot, which Playing.presetName reads back with index 1.
            slots.getAdapter().getView(1, null, slots).performClick();
            Await.until("slot 2 saved on the speaker", 10000, () -> Playing.presetName(s.ip, 1).startsWith("Napster my tracks"));
            // Collects the server's library-track requests that carry no access_token; the app's
            // own loads carry one.
            java.util.function.Supplier<List<String>> bySpeaker = () -> cloud.requests.stream() // the app's own loads carry its token
                    .filter(r -> r.startsWith("GET /v1/me/library/tracks?") && !r.contains("access_token")).toList();
            Await.until("the speaker fetching the preset's page", 10000, () -> !bySpeaker.get().isEmpty());
            // Exactly one such request is expected, with offset 100 and limit 100, which is the
            // second page, the last one the app loaded.
            assertEquals(List.of("GET /v1/me/library/tracks?limit=100&offset=100"), bySpeaker.get()); // the second page, as shown
        }
    }

    @Test
    public void newAlbumsThatLoadAfterThreeFailedLoadsHideTheNoResultsMessage() throws Exception {
        try (SourceScreens s = signIn("127.0.0.124", USER)) {
            RhapsodyFragment home = s.await(RhapsodyFragment.class);
            // The working base is kept so it can be restored after the third failure.
            String up = RhapsodyUrls.baseUrl;
            RhapsodyUrls.baseUrl = "http://127.0.0.1:1/v1/"; // nothing listens there: the loads fail
            s.click(home, R.id.new_for_you);
            RhapsodyNewReleasesFragment page = s.await(RhapsodyNewReleasesFragment.class);
            View empty = page.getView().findViewById(R.id.emtpy_layout);
            for (int failed = 1; failed <= 3; failed++) {
                // A copy of the loop variable, since the lambda can only capture an effectively
                // final value.
                int f = failed;
                // errorCount is private to the albums listener and read by reflection; it must
                // reach exactly the round's number.
                Await.until(f + " failed loads", 10000, () -> (int) ReflectionHelpers.getField(page.albumsListener, "errorCount") == f);
                if (f == 3) {
                    // After three failed loads the empty layout shows. With the base restored, the
                    // next reload can succeed.
                    assertEquals(View.VISIBLE, empty.getVisibility());
                    RhapsodyUrls.baseUrl = up;
                }
                // Each round goes to the search page and back, and returning makes the page load
                // its albums again.
                s.click(page, R.id.vmore); // to the search page and back: the page loads its albums again
                s.click(s.await(RhapsodySearchFragment.class), R.id.search_cancel);
                s.await(RhapsodyNewReleasesFragment.class);
            }
            GridView grid = ((PTRGridView) page.getView().findViewById(R.id.vgrid)).getRefreshableView();
            Await.until("new albums", 10000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
            // Albums that load after the failures must hide the empty layout again.
            assertEquals(View.GONE, empty.getVisibility());
        }
    }

    @Test
    public void signingOutForgetsTheAccountOnTheSpeakerAndShowsTheLoginPage() throws Exception {
        try (SourceScreens s = signIn("127.0.0.122", USER)) {
            RhapsodyFragment home = s.await(RhapsodyFragment.class);
            s.click(home, R.id.slide_menu);
            Ui.layout(s.activity);
            home.getView().findViewById(R.id.logout).performClick();
            // Confirming the MessageDialog signs out and brings back the login page.
            SourceScreens.dialog(MessageDialog.class).findViewById(R.id.voption).performClick();
            s.await(RhapsodyLoginFragment.class);
            // The speaker itself no longer holds a Napster account.
            assertTrue(s.soap("PlayQueue", "GetUserInfo", "ServiceName", "Rhapsody", "Version", "").contains("not login"));
        }
    }

    @Test
    public void aSignInTheServiceRefusesShowsItsMessageAndStaysOnTheLoginPage() throws Exception {
        try (SourceScreens s = signIn("127.0.0.123", "nobody")) { // the speaker stand-in refuses this account
            // The refusal text is read from the toast's vtitle view.
            Await.until("the refusal shown", 10000, () -> ShadowToast.getLatestToast() != null && "wrong user name or password"
                    .equals(String.valueOf(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.vtitle)).getText())));
            assertTrue(s.content() instanceof RhapsodyLoginFragment);
            // The refused sign-in leaves the speaker without an account.
            assertTrue(s.soap("PlayQueue", "GetUserInfo", "ServiceName", "Rhapsody", "Version", "").contains("not login"));
        }
    }
}
