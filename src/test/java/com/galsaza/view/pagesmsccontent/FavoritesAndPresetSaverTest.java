/*
 * Tests adding a song to favourites from its options popup, and saving the favourites as a speaker
 * preset, with SourceScreens providing the speaker and the source screens. Tracks are put in place
 * through AlbumDao under a folder name before any page opens. The first test finds the option of
 * type 3 for dusk in a Road Trip folder, opens the favourites page and taps dusk. It expects the
 * speaker to play MyFavouriteQueue from dusk's URL. The second test fills the FAVORITES folder,
 * saves it into slot 2 from the preset popup, presses the speaker's key 2 and expects as many
 * queued tracks as the folder holds.
 */
package com.galsaza.view.pagesmsccontent;

import static com.galsaza.testing.Playing.awaitPlayer;
import static com.galsaza.testing.Playing.player;
import static com.galsaza.testing.Playing.presetName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.action.AlbumDao;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.testing.Playing;
import com.galsaza.testing.Await;
import com.galsaza.testing.SourceScreens;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.testing.Ui;
import com.galsaza.view.pagesmsccontent.mymusic.PlayingQueueFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favourites added from the song options are listed and played; the favourites saved as a preset land in a speaker slot. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAndPresetSaverTest {
    /**
     * The AlbumDao folder the second test fills before opening the favourites page, and whose
     * track count it later compares with the speaker's plicount.
     */
    static final String FAVORITES = "@Favorite5_@_2_@_0Default";

    /**
     * The most recent PopupWindow Robolectric recorded for the application, null before any is
     * shown.
     */
    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The row of the list (after its header) that shows that title. */
    static View row(ListView list, String title) {
        // The rows are laid out first. Children without a vsong_name view, such as the header, are
        // skipped, and null is returned when no visible row shows the title.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.vsong_name);
            if (t != null && title.equals(t.getText().toString()))
                return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void aSongAddedToFavouritesFromItsOptionsIsListedAndPlays() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.45")) {
            // Both tracks go into the Road Trip folder, and the fragment is pointed at that folder
            // by queue name, title and favourite key before it opens.
            AlbumDao dao = new AlbumDao();
            for (AlbumInfo a : Playing.tracks("dawn", "dusk"))
                dao.insertAlbum(a, "Road Trip");
            PlayingQueueFragment folder = new PlayingQueueFragment();
            folder.setQueueName("Road Trip");
            folder.setDetailTitle("Road Trip");
            folder.setFavoriteKey("Road Trip");
            Ui.openSource(s.activity, folder);
            row(folder.getView().findViewById(R.id.vlist), "dusk").findViewById(R.id.vmore).performClick();
            // optionsPopup is the popup that the row's more button just opened.
            ListView options = folder.optionsPopup.getContentView().findViewById(R.id.vlist);
            java.util.List<com.galsaza.model.SongOptionItem> items = ((com.galsaza.adapter.SongOptionAdapter)
                    ((android.widget.HeaderViewListAdapter) options.getAdapter()).getWrappedAdapter()).getOptions();
            // Holds the position of the option with type 3 plus one, since the popup list has a
            // header in front. If several options match, the last one wins, and if none does, add
            // stays -1 and the assert fails.
            int add = -1;
            for (int i = 0; i < items.size(); i++)
                if (items.get(i).option_Type == 3)
                    add = i + 1; // after the popup's header
            assertTrue("an add-to-favourites option", add > 0);
            shadowOf(options).performItemClick(add);

            s.activity.selectSourceTab(true); // back to the source grid
            FavoriteAlbumsFragment favorites = s.open("favorite", FavoriteAlbumsFragment.class);
            row(favorites.getView().findViewById(R.id.vlist), "dusk").performClick();
            awaitPlayer(s.ip, "the favourites playing", "queue", "MyFavouriteQueue");
            // The uri in the player status is hex-encoded and must decode to dusk's URL.
            assertEquals("http://127.0.0.1:9/dusk.mp3", com.galsaza.utils.BytesUtils.hexToText(player(s.ip).getString("uri")));
        }
    }

    @Test
    public void theFavouritesSavedAsAPresetFillTheChosenSlot() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.46")) {
            for (AlbumInfo a : Playing.tracks("north", "south"))
                new AlbumDao().insertAlbum(a, FAVORITES);
            FavoriteAlbumsFragment favorites = s.open("favorite", FavoriteAlbumsFragment.class);
            // vpreset opens a popup whose grid must show four cells before a slot is picked.
            favorites.getView().findViewById(R.id.vpreset).performClick();
            Await.until("the preset slots", 10000, () -> latestPopup() != null && latestPopup().isShowing()
                    && ((GridView) latestPopup().getContentView().findViewById(R.id.vgrid)).getAdapter().getCount() == 4); // the app shows four preset keys
            GridView slots = latestPopup().getContentView().findViewById(R.id.vgrid);
            // getView(1, null, slots) builds the second cell from the adapter and clicks it,
            // writing slot index 1. The stored name only has to begin with MyFavouriteQueue.
            slots.getAdapter().getView(1, null, slots).performClick();
            Await.until("slot 2 saved on the speaker", 10000, () -> presetName(s.ip, 1).startsWith("MyFavouriteQueue"));

            SpeakerStandIn.command(s.ip, "MCUKeyShortClick:2"); // the speaker's preset key 2
            // The expected queue name is read back from slot index 1, so pressing key 2 must play
            // exactly what was saved.
            awaitPlayer(s.ip, "the preset playing", "queue", presetName(s.ip, 1));
            // plicount must equal the number of tracks AlbumDao holds in FAVORITES.
            assertEquals(new AlbumDao().getAlbumsInFolder(FAVORITES).size(), player(s.ip).getInt("plicount"));
        }
    }
}
