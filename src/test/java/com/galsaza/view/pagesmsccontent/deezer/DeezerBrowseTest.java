package com.galsaza.view.pagesmsccontent.deezer;

import static com.galsaza.view.pagesmsccontent.deezer.DeezerScreens.hex;
import static com.galsaza.view.pagesmsccontent.deezer.DeezerScreens.pick;
import static com.galsaza.view.pagesmsccontent.deezer.DeezerScreens.rows;
import static com.galsaza.view.pagesmsccontent.deezer.DeezerScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.testing.Await;
import com.galsaza.testing.SpeakerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import deezer.DeezerServer;

/** Deezer from the source grid: sign-in through the speaker, the browse pages from the Deezer stand-in, play on the speaker. */
@RunWith(RobolectricTestRunner.class)
public class DeezerBrowseTest {
    private DeezerScreens d;

    @Before
    public void setUp() throws Exception {
        d = new DeezerScreens();
    }

    @After
    public void tearDown() throws Exception {
        d.close();
    }

    @Test
    public void signInBrowseChartsAndPlayATrack() throws Exception {
        DeezerMainFragment main = d.signIn("ana");
        DeezerTracksFragment tracks = d.chartTracks(main);
        // The first chart page holds exactly one server page of rows.
        assertEquals(DeezerServer.LIMIT, rows(tracks).getCount());
        tap(tracks, "Paper Sky"); // second of the first page
        // Polls the status until its plicurr field reads 2, matching the tapped second row.
        Await.until("the speaker playing it", 10000, () -> SpeakerStandIn.command(d.screens.ip, "getPlayerStatus").contains("\"plicurr\":\"2\""));
        String status = SpeakerStandIn.command(d.screens.ip, "getPlayerStatus");
        assertTrue(status, status.contains("\"status\":\"play\"") && status.contains("\"queue\":\"Top tracks\""));
        assertTrue("track 2's stream", status.contains(hex("/deezer/stream/2.mp3")));
    }

    @Test
    public void theFlowAndAGenresTracksPlayOnTheSpeaker() throws Exception {
        DeezerMainFragment main = d.signIn("eli");
        // Row 0 of the main menu is the flow, and its own play button starts it without opening a
        // page.
        rows(main).getView(0, null, null).findViewById(R.id.vplay).performClick(); // the flow row's play button
        Await.until("the flow playing", 10000, () -> SpeakerStandIn.command(d.screens.ip, "getPlayerStatus").contains(hex("/deezer/stream/1.mp3")));
        tap(main, "Genres");
        DeezerGenresFragment genres = d.screens.await(DeezerGenresFragment.class);
        Await.until("the genres", 10000, () -> rows(genres, R.id.vgrid).getCount() == 2);
        tap(rows(genres, R.id.vgrid), "Rock");
        d.screens.await(DeezerGenreDetailFragment.class);
        Await.until("the genre's tracks", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the page places its sections after a delay
            // The tracks sit in a child fragment of the genre page, so it is looked up by
            // container id and may be absent or without a view on early polls.
            Fragment f = d.screens.activity.getSupportFragmentManager().findFragmentById(R.id.deezer_genre_tracks);
            return f instanceof GenreTracksFragment && f.getView() != null && rows(f, R.id.vlist_tracks).getCount() == 3;
        });
        tap(rows(d.screens.activity.getSupportFragmentManager().findFragmentById(R.id.deezer_genre_tracks), R.id.vlist_tracks), "Iron Coast");
        Await.until("the genre track playing", 10000, () -> SpeakerStandIn.command(d.screens.ip, "getPlayerStatus").contains(hex("/deezer/stream/4.mp3")));
        // A genre's tracks play under a queue named after the genre.
        assertTrue(SpeakerStandIn.command(d.screens.ip, "getPlayerStatus").contains("\"queue\":\"Rock top tracks\""));
    }

    @Test
    public void chartAlbumsPlaylistsAndArtistsOpenAndPlayOnTheSpeaker() throws Exception {
        DeezerMainFragment main = d.signIn("fay");
        d.chartTracks(main);
        DeezerChartsFragment charts = d.screens.await(DeezerChartsFragment.class);
        // tab, item, its queue, the track played, that track's id
        String[][] walk = {{"1", "Low Light", "Low Light", "Slow Tide", "5"}, {"3", "Road Trip", "Road Trip", "Iron Coast", "4"},
                {"2", "Kito Marr", "Kito Marr top tracks", "Low Light", "6"}};
        for (String[] w : walk) {
            ((RadioGroup) charts.getView().findViewById(R.id.rg_tab)).getChildAt(Integer.parseInt(w[0])).performClick();
            Await.until(w[1] + " listed", 10000, () -> {
                Fragment f = d.screens.activity.getSupportFragmentManager().findFragmentById(R.id.deezer_charts_container);
                // Right after a tab click the container may still hold the previous page or a page
                // without a grid, so those cases just poll again.
                if (f == null || f.getView() == null || f.getView().findViewById(R.id.vgrid) == null) return false;
                for (int i = 0; i < rows(f, R.id.vgrid).getCount(); i++) if (w[1].equals(((DeezerEntry) rows(f, R.id.vgrid).getItem(i)).title)) return true;
                return false;
            });
            // These grids react to item clicks rather than row clicks, so pick is used here
            // instead of tap.
            pick(d.screens.activity.getSupportFragmentManager().findFragmentById(R.id.deezer_charts_container), R.id.vgrid, w[1]);
            if (w[0].equals("2")) { // an artist's page lists its parts
                DeezerSectionFragment artist = d.screens.await(DeezerSectionFragment.class);
                // The artist page lists two parts, and its Top tracks part leads to the same
                // tracks page that albums and playlists open.
                Await.until("the artist's parts", 10000, () -> rows(artist).getCount() == 2);
                tap(artist, "Top tracks");
            }
            DeezerTracksFragment tracks = d.screens.await(DeezerTracksFragment.class);
            Await.until("the tracks", 10000, () -> rows(tracks).getCount() > 0);
            tap(tracks, w[3]);
            Await.until(w[3] + " playing from " + w[2], 10000, () -> {
                String status = SpeakerStandIn.command(d.screens.ip, "getPlayerStatus");
                return status.contains("\"queue\":\"" + w[2] + "\"") && status.contains(hex("/deezer/stream/" + w[4] + ".mp3"));
            });
            // Returns to the charts page before the next walk row, because the next tab click
            // reads the charts fragment's own view.
            while (!(d.screens.content() instanceof DeezerChartsFragment)) { // back, page by page
                Fragment page = d.screens.content();
                d.screens.click(page, R.id.vback);
                // Waiting for a different page with its view built makes each back click count
                // once, so the loop never clicks the same page twice.
                Await.until("the page before", 10000, () -> d.screens.content() != page && d.screens.content().getView() != null);
            }
        }
    }

    @Test
    public void searchListsMatchesAndAnEmptyPageForNone() throws Exception {
        DeezerMainFragment main = d.signIn("cy");
        d.screens.click(main, R.id.vmore);
        for (String word : new String[]{"north", "zzz"}) {
            // The More page is awaited anew each round, because the second round needs it back
            // after the first round's results.
            DeezerMoreFragment more = d.screens.await(DeezerMoreFragment.class);
            ((EditText) more.getView().findViewById(R.id.deezer_search_input)).setText(word);
            d.screens.click(more, R.id.deezer_search_button);
            DeezerSearchFragment results = d.screens.await(DeezerSearchFragment.class);
            if (word.equals("north")) {
                Await.until("the results", 10000, () -> rows(results).getCount() == 2); // the album and the track
                // Leaves the results page so that the next round finds the More page again.
                d.screens.click(results, R.id.vmore);
            } else {
                // A search with no match is judged by the empty layout becoming visible rather
                // than by the row count alone, which is also zero before any answer arrives.
                Await.until("the empty page", 10000, () -> results.getView().findViewById(R.id.emtpy_layout).getVisibility() == android.view.View.VISIBLE);
                assertEquals(0, rows(results).getCount());
            }
        }
    }
}
