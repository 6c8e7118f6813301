package com.galsaza.view.pagesmsccontent;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.testing.SpeakerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.List;

/** The player screens: their controls reach the speaker, and they show what the speaker plays. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    static final String IP = "127.0.0.100";

    static String player(String key) throws Exception {
        return new JSONObject(SpeakerStandIn.command(IP, "getPlayerStatus")).optString(key);
    }

    /** The play status the app holds for the current speaker. */
    static String app() {
        return WAApplication.instance.currentDevice.devInfoExt.getDlnaPlayStatus();
    }

    /** The main screen with the speaker at ip picked in the device list. */
    public static MusicContentPagersActivity pick(String ip) throws Exception {
        MusicContentPagersActivity a = MainScreenTest.open();
        MainScreenTest.await(ip + " picked in the device list", () -> {
            View row = MainScreenTest.row(a, ip);
            if (row != null)
                row.findViewById(R.id.vsong_album).performClick();
            return WAApplication.instance.currentDevice != null && ip.equals(WAApplication.instance.currentDevice.IP);
        });
        return a;
    }

    @Test
    public void controlsReachTheSpeakerAndTheScreenFollowsIt() throws Exception {
        try (SpeakerStandIn speaker = new SpeakerStandIn(IP + "=Lounge")) {
            MusicContentPagersActivity a = pick(IP);
            List<AlbumInfo> tracks = new ArrayList<AlbumInfo>();
            for (String t : new String[]{"one", "two", "three"}) {
                AlbumInfo info = new AlbumInfo();
                info.title = t;
                info.artist = "Band";
                info.playUri = "http://127.0.0.1:9/" + t + ".mp3";
                info.duration = 200000;
                tracks.add(info);
            }
            SourceItemBase src = new SourceItemBase();
            src.name = src.source = "MyFavouriteQueue";
            PlaylistQueueController.playAlbumList(src, tracks, 0);

            // the mini bar follows the speaker, and opens the large player
            TextView miniTitle = a.miniHeader.findViewById(R.id.vsong_singer);
            MainScreenTest.await("the mini bar showing the track", () -> miniTitle.getText().toString().startsWith("one"));
            a.miniHeader.findViewById(R.id.vfooter).performClick();
            View p = a.getSupportFragmentManager().findFragmentByTag("play control up").getView();
            TextView song = p.findViewById(R.id.vsong_name);
            MainScreenTest.await("the player showing the track playing", () -> "one".equals(song.getText().toString()) && "PLAYING".equals(app()));

            p.findViewById(R.id.vsong_play).performClick(); // this player's button stops
            MainScreenTest.await("stopped", () -> "stop".equals(player("status")) && "STOPPED".equals(app()));
            p.findViewById(R.id.vsong_play).performClick();
            MainScreenTest.await("playing", () -> "play".equals(player("status")));
            p.findViewById(R.id.vsong_next).performClick();
            MainScreenTest.await("the next track", () -> "2".equals(player("plicurr")) && "two".equals(song.getText().toString()));
            p.findViewById(R.id.vsong_prev).performClick();
            MainScreenTest.await("the previous track", () -> "1".equals(player("plicurr")) && "one".equals(song.getText().toString()));

            SeekBar time = p.findViewById(R.id.vseek_time);
            MainScreenTest.await("the track length on the seek bar", () -> time.getMax() > 100);
            shadowOf(time).getOnSeekBarChangeListener().onStartTrackingTouch(time);
            time.setProgress(95);
            shadowOf(time).getOnSeekBarChangeListener().onStopTrackingTouch(time);
            MainScreenTest.await("position 1:35", () -> Long.parseLong(player("curpos")) >= 95000);

            MainScreenTest.await("the app knowing the loop mode", () -> player("loop").equals("" + WAApplication.instance.currentDevice.devInfoExt.getDlnaPlayMode()));
            int mode = Integer.parseInt(player("loop"));
            p.findViewById(R.id.vsong_mode).performClick();
            MainScreenTest.await("another loop mode", () -> Integer.parseInt(player("loop")) != mode);

            p.findViewById(R.id.vsong_more).performClick(); // the volume bubble
            SeekBar vol = ((View) p.findViewById(R.id.bubble_center_container)).findViewById(R.id.vseek_vol);
            int to = vol.getProgress() + 15;
            shadowOf(vol).getOnSeekBarChangeListener().onStartTrackingTouch(vol);
            vol.setProgress(to);
            shadowOf(vol).getOnSeekBarChangeListener().onStopTrackingTouch(vol);
            MainScreenTest.await("volume " + to, () -> Integer.parseInt(player("vol")) == to);

        }
    }

    @Test
    public void theMiniBarNamesAnInputInsteadOfATrack() throws Exception {
        String ip = "127.0.0.101";
        try (SpeakerStandIn speaker = new SpeakerStandIn(ip + "=Den")) {
            MusicContentPagersActivity a = pick(ip);
            TextView miniTitle = a.miniHeader.findViewById(R.id.vsong_singer);
            MainScreenTest.await("No song", () -> a.getString(R.string.No_song).equals(miniTitle.getText().toString()));
            SpeakerStandIn.command(ip, "setPlayerCmd:switchmode:line-in"); // switched on the speaker itself
            MainScreenTest.await("Line In", () -> a.getString(R.string.Line_In).equals(miniTitle.getText().toString()));
        }
    }
}
