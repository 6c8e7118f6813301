/*
 * Tests the current play list screen against a speaker run by SpeakerStandIn, reading the
 * speaker's player status through Playing. The first test queues three tracks as MyFavouriteQueue
 * and waits until both the speaker and the app's playback state agree. It then checks a row's
 * text, a tap on the third row, and a delete made on a newly built screen. The second test plays a
 * two-track SPOTIFY album, opens the more button's popup of four preset slots and expects slot
 * index 2 on the speaker to hold a fixed name. latestPopup returns the most recent PopupWindow
 * Robolectric recorded for the application.
 */
package com.galsaza.view.pagesmsccenter;

import static com.galsaza.testing.Playing.awaitPlayer;
import static com.galsaza.testing.Playing.player;
import static com.galsaza.testing.Playing.presetName;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.testing.Playing;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.testing.Await;
import com.galsaza.testing.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/** The current play list screen shows the speaker's queue, plays a tapped row and deletes a row on the speaker; a Spotify queue is saved as a preset. */
@RunWith(RobolectricTestRunner.class)
public class CurrPlayListActivityTest {

    @Test
    public void theSpeakersQueueIsListedPlayedAndTrimmed() throws Exception {
        String ip = "127.0.0.43";
        try (SpeakerStandIn speaker = new SpeakerStandIn(ip)) {
            Playing.select(ip);
            SourceItemBase src = new SourceItemBase();
            // A chained assignment sets both name and source to MyFavouriteQueue.
            src.name = src.source = "MyFavouriteQueue";
            PlaylistQueueController.playAlbumList(src, Playing.tracks("red", "green", "blue"), 0);
            Await.until("three tracks on the speaker", 10000, () -> player(ip).getInt("plicount") == 3);
            // The screen is built only after the speaker reports plicount 3 and the app reports
            // SONGLIST-NETWORK, so both sides hold the queue before it is listed.
            Await.until("the app to see the list playing", 10000,
                    () -> "SONGLIST-NETWORK".equals(com.galsaza.app.WAApplication.instance.currentDevice.devInfoExt.getDlnaPlayMedium()));

            CurrPlayListActivity activity = Robolectric.buildActivity(CurrPlayListActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.vlist);
            Await.until("the queue on screen", 10000, () -> list.getAdapter().getCount() == 3);
            shadowOf(list).populateItems();
            // Child 1 must read green, the second of red, green and blue.
            assertEquals("green", ((TextView) list.getChildAt(1).findViewById(R.id.vsong_name)).getText().toString());

            shadowOf(list).performItemClick(2);
            // Tapping position 2 must give plicurr 3, because the speaker counts tracks from 1
            // while list positions count from 0.
            awaitPlayer(ip, "the tapped row playing", "plicurr", "3");

            CurrPlayListActivity again = Robolectric.buildActivity(CurrPlayListActivity.class).setup().get();
            ListView list2 = again.findViewById(R.id.vlist);
            // The delete runs on a newly built screen that first waits until its own adapter holds
            // three rows.
            Await.until("the queue on screen again", 10000, () -> list2.getAdapter().getCount() == 3);
            shadowOf(list2).populateItems();
            list2.getChildAt(0).findViewById(R.id.vimg_del).performClick();
            // The delete of row 0 is checked on the speaker first (plicount from 3 to 2), then on
            // the screen's adapter.
            Await.until("the row gone from the speaker's queue", 10000, () -> player(ip).getInt("plicount") == 2);
            Await.until("the row gone from the screen", 10000, () -> list2.getAdapter().getCount() == 2);
        }
    }

    @Test
    public void theSpotifyQueueSavedFromTheMoreButtonFillsTheChosenPresetSlot() throws Exception {
        String ip = "127.0.0.244";
        try (SpeakerStandIn speaker = new SpeakerStandIn(ip)) {
            Playing.select(ip);
            SourceItemBase src = new SourceItemBase();
            src.name = "Daily Mix";
            src.source = "SPOTIFY";
            PlaylistQueueController.playAlbumList(src, Playing.tracks("sunrise", "noon"), 0);
            // The screen is built only once the app reports SPOTIFY as the track source and
            // sunrise as the title.
            Await.until("the app to see Spotify playing", 10000,
                    () -> "SPOTIFY".equals(com.galsaza.app.WAApplication.instance.currentDevice.devInfoExt.getDlnaTrackSource())
                            && "sunrise".equals(com.galsaza.app.WAApplication.instance.currentDevice.devInfoExt.albumInfo.title));

            CurrPlayListActivity activity = Robolectric.buildActivity(CurrPlayListActivity.class).setup().get();
            // Idling the main looper runs the posted work before the more button's visibility is
            // asserted.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View more = activity.findViewById(R.id.vmore);
            assertEquals(View.VISIBLE, more.getVisibility());
            more.performClick();
            Await.until("the preset slots", 10000, () -> latestPopup() != null && latestPopup().isShowing()
                    && ((GridView) latestPopup().getContentView().findViewById(R.id.vgrid)).getAdapter().getCount() == 4);
            GridView slots = latestPopup().getContentView().findViewById(R.id.vgrid);
            // getView(2, null, slots) builds the third cell from the adapter rather than taking it
            // from the laid-out grid, and clicking it saves into slot index 2.
            slots.getAdapter().getView(2, null, slots).performClick();
            // presetName is zero-based, so index 2 is the third slot, and its stored name must
            // equal the exact string given.
            Await.until("slot 3 saved on the speaker", 10000, () -> "sunrise_#~spotify".equals(presetName(ip, 2)));
        }
    }

    /**
     * Relies on the popup being the most recent one the application recorded, so any later popup
     * would take its place.
     */
    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
