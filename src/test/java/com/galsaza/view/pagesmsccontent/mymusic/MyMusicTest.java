/*
 * Checks playlists and favourites kept through MusicFolderDao and AlbumDao, as the playlist menu,
 * its add mode and a playlist's queue page change them. song builds the one track all tests use,
 * enter answers the name dialog, rows reads the menu's list, and option picks an entry from a
 * song's options popup. Steps that post work to the main looper are followed by idling it, so the
 * DAO reads after them see the result. The favourites check runs inside SourceScreens, where a
 * playlist's rows show against a chosen speaker.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.AlbumDao;
import com.galsaza.action.MusicFolderDao;
import com.galsaza.adapter.SongOptionAdapter;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SongOptionItem;
import com.galsaza.testing.SourceScreens;
import com.galsaza.testing.Ui;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.teleal.cling.support.playqueue.callback.source.SourceNames;

import java.util.List;

/** My Music: playlists (PlaylistMenuFragment), favourites (a song's options in a playlist). */
@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {

    /**
     * A track on a fixed remote phone address; the add test later checks that the stored copy no
     * longer holds that address.
     */
    static AlbumInfo song(String title) {
        AlbumInfo a = new AlbumInfo();
        a.title = title;
        a.artist = a.creator = "Coltrane";
        a.album = "Live";
        a.playUri = "http://192.168.1.20:8192/audio-item-7";
        a.sourceType = SourceNames.REMOTE_LOCAL;
        return a;
    }

    /**
     * Fills the name field of the latest dialog and confirms; idling the main looper runs the work
     * the confirm posts before the caller checks the DAOs.
     */
    static void enter(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.valias)).setText(name);
        d.findViewById(R.id.vconfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds each row from the adapter instead of reading laid-out children, so rows are read even
     * before a layout pass.
     */
    static List<String> rows(PlaylistMenuFragment page) {
        ListView list = page.getView().findViewById(R.id.vlist);
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.vtitle)).getText().toString());
        return out;
    }

    @Test
    public void aPlaylistIsCreatedFilledRenamedAndDeleted() {
        MusicContentPagersActivity activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        PlaylistMenuFragment menu = Ui.openSource(activity, new PlaylistMenuFragment());
        // With no playlists the label shows; the test ends by checking it shows again once the
        // last playlist is deleted.
        assertEquals(View.VISIBLE, menu.getView().findViewById(R.id.tv_playlist_label).getVisibility());
        menu.getView().findViewById(R.id.vmore).performClick(); // Edit
        menu.getView().findViewById(R.id.vback).performClick(); // + in edit mode
        enter("Road");
        assertTrue(new MusicFolderDao().folderExists("Road"));
        assertEquals(List.of("Road"), rows(menu));
        menu.getView().findViewById(R.id.vback).performClick();
        // A second Road: the name is taken, so the dialog stays open and the folder list still
        // holds a single Road.
        enter("Road");
        assertTrue("a taken name keeps the dialog open", ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(List.of("Road"), new MusicFolderDao().getFolderNames());

        // "add to playlist" from a song's options: the menu in add mode, the song pending
        for (int i = 0; i < 2; i++) {
            PlaylistMenuFragment add = new PlaylistMenuFragment();
            add.setAddMode(true);
            add.setPendingAlbum(song("Afro Blue"));
            // The commit and the idle after it put the page on screen, so its list exists before
            // it is read.
            activity.getSupportFragmentManager().beginTransaction().add(R.id.vfrag, add).addToBackStack(null).commitAllowingStateLoss();
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = add.getView().findViewById(R.id.vlist);
            // Row 0 is Road, the only playlist.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, new AlbumDao().countAlbumsInFolder("Road"));
        // the stored phone address follows the phone's current one
        assertFalse(new AlbumDao().getAlbumsInFolder("Road").get(0).playUri.contains("192.168.1.20"));

        ListView list = menu.getView().findViewById(R.id.vlist);
        // vedit opens the rename dialog; renaming to Night keeps the song, as the counts show.
        list.getAdapter().getView(0, null, list).findViewById(R.id.vedit).performClick();
        enter("Night");
        assertEquals(List.of("Night"), new MusicFolderDao().getFolderNames());
        assertEquals(1, new AlbumDao().countAlbumsInFolder("Night"));
        // vdel removes the folder and its songs at once, with no confirm step here.
        list.getAdapter().getView(0, null, list).findViewById(R.id.vdel).performClick();
        assertTrue(new MusicFolderDao().getFolderNames().isEmpty());
        assertEquals(0, new AlbumDao().countAlbumsInFolder("Night"));
        assertTrue(rows(menu).isEmpty());
        assertEquals(View.VISIBLE, menu.getView().findViewById(R.id.tv_playlist_label).getVisibility());
    }

    @Test
    public void aPlaylistShowsItsSongsBeforeASpeakerIsChosen() {
        MusicContentPagersActivity activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        new MusicFolderDao().insertFolder("Road");
        new AlbumDao().insertAlbum(song("Afro Blue"), "Road");
        PlayingQueueFragment queue = new PlayingQueueFragment();
        queue.setQueueName("Road");
        queue.setDetailTitle("Road");
        Ui.openSource(activity, queue);
        ListView list = queue.getView().findViewById(R.id.vlist);
        // The first song row sits after the header views, hence the index.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Afro Blue", ((TextView) row.findViewById(R.id.vsong_name)).getText().toString());
    }

    /** Taps the option of that type in the song options popup; false when it is not offered. */
    static boolean option(int type) {
        // The popup's list wraps the SongOptionAdapter in a HeaderViewListAdapter, so options are
        // read from the wrapped adapter while clicks use the outer positions.
        ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.vlist);
        List<SongOptionItem> items = ((SongOptionAdapter) ((HeaderViewListAdapter) options.getAdapter()).getWrappedAdapter()).getOptions();
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).option_Type == type) { // below the popup's header row
                options.performItemClick(options.getAdapter().getView(i + 1, null, options), i + 1, i + 1);
                return true;
            }
        return false;
    }

    @Test
    public void aSongIsAddedToFavouritesOnceAndRemoved() throws Exception {
        // a playlist's rows show against the chosen speaker (its track source)
        try (SourceScreens screens = new SourceScreens("127.0.0.91")) {
            favourites(screens.activity);
        }
    }

    /**
     * Static and given an activity, so it can run inside SourceScreens; it also sets Road as the
     * queue's favourite key.
     */
    static void favourites(MusicContentPagersActivity activity) {
        new MusicFolderDao().insertFolder("Road");
        new AlbumDao().insertAlbum(song("Afro Blue"), "Road");
        PlayingQueueFragment queue = new PlayingQueueFragment();
        queue.setQueueName("Road");
        queue.setDetailTitle("Road");
        queue.setFavoriteKey("Road");
        Ui.openSource(activity, queue);
        ListView list = queue.getView().findViewById(R.id.vlist);
        int row = list.getHeaderViewsCount();
        AlbumDao favourites = new AlbumDao();
        list.getAdapter().getView(row, null, list).findViewById(R.id.vmore).performClick();
        // Type 3 is the option that, by the next assertion, puts the song among the favourites.
        assertTrue(option(3));
        assertTrue(favourites.existsInDefaultFolder(song("Afro Blue")));
        // a favourite is not offered again; "remove" takes it out of this playlist
        list.getAdapter().getView(row, null, list).findViewById(R.id.vmore).performClick();
        // Once the song is a favourite its options no longer offer type 3, and type 0 then takes
        // it out of Road.
        assertFalse(option(3));
        assertTrue(option(0));
        // The favourite keeps its one row while Road is left empty.
        assertEquals(1, favourites.countAlbumsInFolder("@Favorite5_@_2_@_0Default"));
        assertEquals(0, favourites.countAlbumsInFolder("Road"));
    }
}
