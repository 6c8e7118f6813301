package com.galsaza.view.pagesdevcenter;

import static com.galsaza.testing.Playing.awaitPlayer;
import static com.galsaza.testing.Playing.presetName;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.testing.Playing;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.testing.Await;
import com.galsaza.testing.SourceScreens;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.testing.Ui;
import com.galsaza.view.pagesmsccenter.PresetOrFavoriteActivity;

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
            final boolean[] set = {false};
            WAApplication.instance.getListener().setPresetList(keys, new com.galsaza.service.callback.ServiceCallback() {
                public void onSuccess(java.util.Map result) { set[0] = true; }
                public void onFailure(Throwable t) { }
            });
            Await.until("two presets on the speaker", 10000, () -> set[0]);
            WAApplication.instance.secondaryDevice = s.device; // the device whose settings are open

            PresetListFragment presets = Ui.openSource(s.activity, new PresetListFragment());
            ListView list = presets.getView().findViewById(R.id.vlist);
            Await.until("the preset rows", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
            assertEquals("Jazz FM", rowText(list, 0));
            assertEquals("Talk One", rowText(list, 1));

            View delete = ((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getChildAt(0); // the row's swipe menu
            delete.performClick();
            Await.until("slot 2 emptied on the speaker", 10000, () -> presetName(s.ip, 1).isEmpty());
            assertEquals("Jazz FM", presetName(s.ip, 0));

            shadowOf(list).performItemClick(0);
            awaitPlayer(s.ip, "preset 1 playing", "queue", "Jazz FM");
        }
    }

    @Test
    public void presetsOfASpeakerThatIsGoneEndInAFailedMessage() throws Exception {
        com.galsaza.model.DeviceItem gone = new com.galsaza.model.DeviceItem();
        gone.uuid = "uuid:no-such-speaker";
        WAApplication.instance.secondaryDevice = gone;
        com.galsaza.view.pagesmsccontent.MusicContentPagersActivity activity =
                Robolectric.buildActivity(com.galsaza.view.pagesmsccontent.MusicContentPagersActivity.class).setup().get();
        Ui.openSource(activity, new PresetListFragment());
        com.galsaza.view.dialog.MessageDialog failed = (com.galsaza.view.dialog.MessageDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(WAApplication.instance.getString(R.string.Failed), failed.titleView.getText().toString());
    }

    @Test
    public void thePlayingTrackSavedIntoASlotPlaysFromThePresetsPageAndTheSpeakersKey() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.48")) {
            SourceItemBase src = new SourceItemBase();
            src.name = src.source = "MyFavouriteQueue";
            PlaylistQueueController.playAlbumList(src, Playing.tracks("first", "second"), 0);
            Await.until("the app to see the track", 10000, () -> "first".equals(s.device.devInfoExt.getAlbumInfo().title));

            PresetOrFavoriteActivity activity = Robolectric.buildActivity(PresetOrFavoriteActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.vlist);
            Await.until("the preset rows", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
            shadowOf(list).populateItems();
            list.getChildAt(2).performClick();
            Await.until("slot 3 holding the track", 10000, () -> "first".equals(presetName(s.ip, 2)));

            WAApplication.instance.secondaryDevice = s.device;
            PresetListFragment presets = Ui.openSource(s.activity, new PresetListFragment());
            presets.setTargetIndex(R.id.vfrag); // as the speaker's settings page gives its frame
            ListView slots = presets.getView().findViewById(R.id.vlist);
            Await.until("the preset rows", 10000, () -> slots.getAdapter() != null && slots.getAdapter().getCount() == 4);
            shadowOf(slots).performItemClick(2);
            Ui.layout(s.activity);
            ListView tracks = s.activity.getSupportFragmentManager().findFragmentById(R.id.vfrag).getView().findViewById(R.id.vlist);
            Await.until("the slot's tracks", 10000, () -> tracks.getAdapter().getCount() == 2);
            shadowOf(tracks).populateItems();
            tracks.getChildAt(1).performClick();
            awaitPlayer(s.ip, "the slot's second track playing", "plicurr", "2");
            assertEquals("first", Playing.player(s.ip).getString("queue"));

            SpeakerStandIn.command(s.ip, "MCUKeyShortClick:3"); // the speaker's preset key 3
            awaitPlayer(s.ip, "the preset playing from its start", "plicurr", "1");
            assertEquals("http://127.0.0.1:9/first.mp3", com.galsaza.utils.BytesUtils.hexToText(Playing.player(s.ip).getString("uri")));
        }
    }
}
