/*
 * Exercises the preset pages against speakers run through SourceScreens or SpeakerStandIn, with
 * helpers that build a preset QueueItem and read a list row's text. One test writes two presets
 * through the device controller, expects them listed, deletes the second through its swipe menu
 * and plays the first. Another opens the page for a DeviceItem that no speaker answers to and
 * expects a Failed message. A third plays a two-track album and saves the playing track into slot
 * 3 from the large player. It then checks that both the settings' presets page and the speaker's
 * key 3 restart that slot from its first track. The last test checks that Back finishes the preset
 * picker.
 */
package com.galsaza.view.pagesdevcenter;

import static com.galsaza.testing.Playing.awaitPlayer;
import static com.galsaza.testing.Playing.presetName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.testing.Playing;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.testing.Await;
import com.galsaza.testing.SourceScreens;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.testing.Ui;
import com.galsaza.view.pagesmsccenter.PresetOrFavoriteActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.PlayerScreenTest;
import com.galsaza.view.pagesmsccontent.speakersetting.DeviceInfoHomeActivity;
import com.galsaza.view.pagesmsccontent.speakersetting.SpeakerSettingsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymap.QueueItem;

import java.util.ArrayList;
import java.util.List;

/** The speaker's presets: listed, played by a tap, deleted by a swipe; the playing track saved into a slot. */
@RunWith(RobolectricTestRunner.class)
public class PresetScreensTest {

    static QueueItem station(String name) {
        QueueItem q = new QueueItem();
        q.name = name;
        q.source = "newTuneIn";
        q.url = "http://127.0.0.1:9/" + name.replace(' ', '_');
        q.detailed = true;
        return q;
    }

    /**
     * populateItems lays out the ListView's children so getChildAt does not return null. The index
     * counts visible children, which matches the adapter position only while the list is scrolled
     * to the top.
     */
    static String rowText(ListView list, int i) {
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(i).findViewById(R.id.vtxt1)).getText().toString();
    }

    @Test
    public void theSpeakersPresetsAreListedPlayedAndDeleted() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.47")) {
            List<QueueItem> keys = new ArrayList<QueueItem>();
            keys.add(station("Jazz FM"));
            keys.add(station("Talk One"));
            // A one-element array lets the anonymous callback set a flag that the Await.until
            // lambda reads.
            final boolean[] set = {false};
            WAApplication.instance.getDeviceController().setPresetList(keys, new com.galsaza.service.callback.ServiceCallback() {
                public void onSuccess(java.util.Map result) { set[0] = true; }
                public void onFailure(Throwable t) { }
            });
            // The page is opened only after the speaker has acknowledged the write, so the rows it
            // loads include both entries.
            Await.until("two presets on the speaker", 10000, () -> set[0]);
            WAApplication.instance.secondaryDevice = s.device; // the device whose settings are open

            PresetListFragment presets = Ui.openSource(s.activity, new PresetListFragment());
            ListView list = presets.getView().findViewById(R.id.vlist);
            // The adapter is expected to hold 4 rows even though only two presets were written.
            // Only rows 0 and 1 are checked by text.
            Await.until("the preset rows", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
            assertEquals("Jazz FM", rowText(list, 0));
            assertEquals("Talk One", rowText(list, 1));

            // Child 1 of the second row is taken as its swipe menu, and that menu's first child as
            // the delete button. The path depends on how the row layout is nested.
            View delete = ((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getChildAt(0); // the row's swipe menu
            delete.performClick();
            // presetName takes a zero-based slot: index 1 (the second slot) must be empty while
            // index 0 still holds Jazz FM.
            Await.until("slot 2 emptied on the speaker", 10000, () -> presetName(s.ip, 1).isEmpty());
            assertEquals("Jazz FM", presetName(s.ip, 0));

            // Tapping row 0 must make the speaker's queue name Jazz FM.
            shadowOf(list).performItemClick(0);
            awaitPlayer(s.ip, "preset 1 playing", "queue", "Jazz FM");
        }
    }

    @Test
    public void presetsOfASpeakerThatIsGoneEndInAFailedMessage() throws Exception {
        // Only a uuid is set, and no speaker is started in this test, so loading the presets for
        // this device cannot succeed.
        com.galsaza.model.DeviceItem gone = new com.galsaza.model.DeviceItem();
        gone.uuid = "uuid:no-such-speaker";
        WAApplication.instance.secondaryDevice = gone;
        com.galsaza.view.pagesmsccontent.MusicContentPagersActivity activity =
                Robolectric.buildActivity(com.galsaza.view.pagesmsccontent.MusicContentPagersActivity.class).setup().get();
        Ui.openSource(activity, new PresetListFragment());
        // The most recent dialog is cast to MessageDialog, and its title must equal the app's
        // Failed string.
        com.galsaza.view.dialog.MessageDialog failed = (com.galsaza.view.dialog.MessageDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(WAApplication.instance.getString(R.string.Failed), failed.titleView.getText().toString());
    }

    /**
     * The URL of the track named first in Playing.tracks("first", "second"), compared with the
     * decoded player uri.
     */
    static final String FIRST = "http://127.0.0.1:9/first.mp3";

    /**
     * The player status carries the uri hex-encoded, so hexToText restores the URL before it is
     * compared with FIRST.
     */
    static String uri(String ip) throws Exception {
        return com.galsaza.utils.BytesUtils.hexToText(Playing.player(ip).getString("uri"));
    }

    @Test
    public void thePlayingTrackSavedIntoASlotPlaysFromThePresetsPageAndTheSpeakersKey() throws Exception {
        String ip = "127.0.0.48";
        try (SpeakerStandIn s = new SpeakerStandIn(ip + "=Radio")) {
            MusicContentPagersActivity a = PlayerScreenTest.pick(ip);
            SourceItemBase album = new SourceItemBase(); // an album of a service whose tracks the player lets preset
            album.name = "Night Tales";
            album.source = "Ximalaya";
            List<AlbumInfo> tracks = Playing.tracks("first", "second");
            for (AlbumInfo t : tracks)
                t.sourceType = "Ximalaya";
            // Index 0 starts the album at the track named first.
            PlaylistQueueController.playAlbumList(album, tracks, 0);

            // the large player's preset button saves the playing track into slot 3
            a.findViewById(R.id.vminiheader).findViewById(R.id.vfooter).performClick(); // the mini bar
            View player = a.getSupportFragmentManager().findFragmentByTag("play control up").getView();
            View preset = player.findViewById(R.id.vimg1);
            // Waits until the button is shown and enabled and the player shows first, so the track
            // that gets saved is the first one.
            Await.until("the player's preset button", 10000, () -> preset.isShown() && preset.isEnabled()
                    && "first".equals(((TextView) player.findViewById(R.id.vsong_name)).getText().toString()));
            preset.performClick();
            // The preset button starts an activity. That activity is built from the intent
            // Robolectric recorded, so it receives the same extras.
            PresetOrFavoriteActivity saver = Robolectric.buildActivity(PresetOrFavoriteActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
            ListView list = saver.findViewById(R.id.vlist);
            Await.until("the preset rows", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
            shadowOf(list).populateItems();
            // After populateItems the children start at position 0, so child 2 is slot index 2,
            // which is the third slot.
            list.getChildAt(2).performClick();
            Await.until("slot 3 holding the track", 10000, () -> "first".equals(presetName(ip, 2)));
            saver.findViewById(R.id.vbtn1).performClick();
            // Moving the album on to track 2 (plicurr 2) lets the later slot play be seen
            // restarting from first.
            player.findViewById(R.id.vsong_next).performClick();
            awaitPlayer(ip, "the album's next track", "plicurr", "2");
            player.findViewById(R.id.vimg_back).performClick();

            // the presets page of the speaker's settings: slot 3 picked
            DeviceInfoHomeActivity home = SpeakerSettingsTest.openSettings(a, ip);
            // Reaches the presets fragment in two steps: vbtn4 on the settings page, then vbtn6 on
            // the fragment that opens.
            Fragment presets = SpeakerSettingsTest.open(home, SpeakerSettingsTest.open(home, SpeakerSettingsTest.page(home), R.id.vbtn4), R.id.vbtn6);
            ListView slots = presets.getView().findViewById(R.id.vlist);
            Await.until("the preset rows", 10000, () -> slots.getAdapter() != null && slots.getAdapter().getCount() == 4);
            shadowOf(slots).performItemClick(2);
            // Picking slot index 2 must make the speaker play FIRST under the queue name first.
            Await.until("the slot playing", 10000, () -> FIRST.equals(uri(ip)));
            assertEquals("first", Playing.player(ip).getString("queue"));

            // The speaker is moved to track 2 with its own command, then its preset key 3 is
            // pressed, which must bring playback back to FIRST.
            SpeakerStandIn.command(ip, "setPlayerCmd:next");
            awaitPlayer(ip, "the slot's next track", "plicurr", "2");
            SpeakerStandIn.command(ip, "MCUKeyShortClick:3"); // the speaker's preset key 3
            Await.until("the preset playing from its start", 10000, () -> FIRST.equals(uri(ip)));
            assertEquals("first", Playing.player(ip).getString("queue"));
        }
    }

    @Test
    public void backLeavesThePresetPicker() throws Exception {
        String ip = "127.0.0.49";
        try (SpeakerStandIn s = new SpeakerStandIn(ip + "=Radio")) {
            PlayerScreenTest.pick(ip);
            PresetOrFavoriteActivity saver = Robolectric.buildActivity(PresetOrFavoriteActivity.class).setup().get();
            ListView list = saver.findViewById(R.id.vlist);
            Await.until("the preset rows", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
            // A full Back press is dispatched as a down event and an up event, after which the
            // picker must be finishing.
            saver.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            saver.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(saver.isFinishing());
        }
    }
}
