package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.galsaza.testing.Playing.*;

import android.content.Intent;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.testing.Await;
import com.galsaza.testing.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.Map;

/** The engine under every screen: status events from the speaker, and the controls the screens send. */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    @Test
    public void changesOnTheSpeakerReachDeviceInfoExt() throws Exception {
        try (SpeakerStandIn speaker = new SpeakerStandIn("127.0.0.40=Den")) {
            DeviceItem item = select("127.0.0.40");
            SpeakerStandIn.command("127.0.0.40", "setPlayerCmd:vol:17");
            Await.until("volume 17 in DeviceInfoExt", 10000, () -> item.devInfoExt.getDlnaCurrentVolume() == 17);
            SourceItemBase src = new SourceItemBase();
            src.name = src.source = "MyFavouriteQueue";
            // Index 0 starts with "one", which the track URI check relies on.
            PlaylistQueueController.playAlbumList(src, tracks("one", "two"), 0);
            Await.until("PLAYING in DeviceInfoExt", 10000, () -> "PLAYING".equals(item.devInfoExt.getDlnaPlayStatus()));
            assertTrue(item.devInfoExt.getDlnaTrackURI().endsWith("one.mp3"));
            SpeakerStandIn.command("127.0.0.40", "setPlayerCmd:next");
            Await.until("the next track in DeviceInfoExt", 10000, () -> "two".equals(item.devInfoExt.getAlbumInfo().title));
            SpeakerStandIn.command("127.0.0.40", "setPlayerCmd:pause");
            // The pause arrives as the UPnP state name PAUSED_PLAYBACK.
            Await.until("PAUSED in DeviceInfoExt", 10000, () -> "PAUSED_PLAYBACK".equals(item.devInfoExt.getDlnaPlayStatus()));
            SpeakerStandIn.command("127.0.0.40", "setPlayerCmd:loopmode:1");
            Await.until("loop single in DeviceInfoExt", 10000, () -> item.devInfoExt.getDlnaPlayMode() == 1);
        }
    }

    @Test
    public void controlsSentThroughTheControllerLandOnTheSpeaker() throws Exception {
        String ip = "127.0.0.41";
        try (SpeakerStandIn speaker = new SpeakerStandIn(ip + "=Hall")) {
            select(ip);
            DeviceController c = WAApplication.instance.getDeviceController();
            SourceItemBase src = new SourceItemBase();
            src.name = src.source = "MyFavouriteQueue";
            // Index 2 picks "c" of the four tracks.
            PlaylistQueueController.playAlbumList(src, tracks("a", "b", "c", "d"), 2);
            awaitPlayer(ip, "the queue playing", "status", "play");
            Await.until("all four tracks queued", 10000, () -> player(ip).getInt("plicount") == 4);
            assertEquals("MyFavouriteQueue", player(ip).getString("queue"));
            assertEquals(1, player(ip).getInt("plicurr")); // the chosen track goes first
            c.pause();
            awaitPlayer(ip, "paused", "status", "pause");
            c.play();
            awaitPlayer(ip, "playing again", "status", "play");
            c.nextTrack();
            awaitPlayer(ip, "the next track", "plicurr", "2");
            c.previousTrack();
            awaitPlayer(ip, "the previous track", "plicurr", "1");
            c.seekToTime(95);
            // seekToTime takes seconds while curpos is in milliseconds, so 95 s is 95000; >=
            // allows for playback moving on since the seek.
            Await.until("position 1:35", 10000, () -> player(ip).getLong("curpos") >= 95000);
            c.setVolume(55);
            c.setVolume(90); // within 150 ms of the last: dropped
            awaitPlayer(ip, "volume 55", "vol", "55");
            // Waits a second so a late 90 from the dropped call would have landed before the
            // check.
            Thread.sleep(1000);
            assertEquals(55, player(ip).getInt("vol"));
            c.setLoopMode(2);
            awaitPlayer(ip, "loop mode shuffle", "loop", "2");
            c.setChannel(1);
            awaitPlayer(ip, "left channel", "ch", "1");
            c.stop();
            awaitPlayer(ip, "stopped", "status", "stop");
        }
    }

    @Test
    public void aStationQueuePlaysItsUrl() throws Exception {
        // Started with no name after the address.
        try (SpeakerStandIn speaker = new SpeakerStandIn("127.0.0.44")) {
            select("127.0.0.44");
            SourceItemBase station = new SourceItemBase();
            station.name = "Jazz FM";
            station.source = "newTuneIn";
            station.searchUrl = "http://127.0.0.1:9/jazz?id=1&fmt=aac";
            PlaylistQueueController.playRadioQueue(station);
            awaitPlayer("127.0.0.44", "the station playing", "queue", "Jazz FM");
            assertEquals(station.searchUrl.replace("&amp;", "&"), com.galsaza.utils.BytesUtils.hexToText(player("127.0.0.44").getString("uri")));
        }
    }

    @Test
    public void aSpeakerThatLeavesIsDroppedAndDeviceLosedIsBroadcast() throws Exception {
        DeviceItem item;
        DeviceController c;
        try (SpeakerStandIn speaker = new SpeakerStandIn("127.0.0.42")) {
            item = select("127.0.0.42");
            c = WAApplication.instance.getDeviceController();
            // Cleared while the speaker is still there, so losed sees only broadcasts sent after
            // it left.
            shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        }
        // The longest wait here, since dropping depends on the app noticing the speaker is gone.
        Await.until("the speaker and its controller dropped", 20000, () -> DeviceManager.getInstance().getDeviceItem(item.uuid) == null
                && ServiceManager.getInstance().getController(item.uuid) == null);
        assertNull(WAApplication.instance.currentDevice);
        assertTrue(losed());
        final Throwable[] failure = {null};
        // The controller captured before the drop still takes calls; its poll must end in
        // onFailure rather than succeed or never answer.
        c.refreshStatus(new ServiceCallback() {
            public void onSuccess(Map result) { }
            public void onFailure(Throwable t) { failure[0] = t; }
        });
        Await.until("the poll of a vanished speaker to fail", 10000, () -> failure[0] != null);
    }

    /**
     * Scans the broadcasts sent since the last clear for the action "device losed", spelled as the
     * app sends it.
     */
    static boolean losed() {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("device losed".equals(i.getAction()))
                return true;
        return false;
    }
}
