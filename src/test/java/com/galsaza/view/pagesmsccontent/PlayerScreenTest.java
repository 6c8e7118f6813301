/*
 * Checks the player screens against one SpeakerStandIn speaker. It picks the speaker, starts the
 * phone's songs from the source grid, and then checks each control in two ways: on the speaker
 * through getPlayerStatus, read by player, and in the app through app and the on-screen texts.
 * pick is public and is used by other tests to open the main screen with a given speaker current.
 * Every wait goes through MainScreenTest.await, so the app's delayed posts run while it polls.
 */
package com.galsaza.view.pagesmsccontent;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.testing.SourceScreens;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.view.pagesmsccontent.localalbums.LocalLibraryTest;
import com.galsaza.view.pagesmsccontent.localalbums.LocalMusicFragment;
import com.galsaza.view.pagesmsccontent.localalbums.LocalMusicTabsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player screens: their controls reach the speaker, and they show what the speaker plays. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    /**
     * The address of the first test's speaker; the second test uses its own.
     */
    static final String IP = "127.0.0.100";

    static String player(String key) throws Exception {
        // optString gives "" for a missing key, so comparisons simply fail until the speaker
        // reports that key.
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
            // the phone's songs, started from the source grid's My Music entry as a user does
            LocalLibraryTest.phoneSongs("one", "three", "two");
            // Tab 1 is LeftMenuFragment in MainScreenTest.TABS.
            a.getTitleIndicator().getChildAt(1).performClick();
            SourceScreens.open(a, "my_music_lib");
            MainScreenTest.await("the phone's songs", () -> {
                Fragment page = a.getSupportFragmentManager().findFragmentById(R.id.vfrag);
                return page instanceof LocalMusicTabsFragment && LocalLibraryTest.titles((LocalMusicTabsFragment) page, LocalMusicFragment.class).size() == 3;
            });
            LocalMusicTabsFragment songs = (LocalMusicTabsFragment) a.getSupportFragmentManager().findFragmentById(R.id.vfrag);
            // The first row is "one", which the mini bar must then show.
            LocalLibraryTest.list(songs, LocalMusicFragment.class).getChildAt(0).performClick();

            // the mini bar follows the speaker, and opens the large player
            TextView miniTitle = a.miniHeader.findViewById(R.id.vsong_singer);
            MainScreenTest.await("the mini bar showing the track", () -> miniTitle.getText().toString().startsWith("one"));
            a.miniHeader.findViewById(R.id.vfooter).performClick();
            View p = a.getSupportFragmentManager().findFragmentByTag("play control up").getView();
            TextView song = p.findViewById(R.id.vsong_name);
            MainScreenTest.await("the player showing the track playing", () -> "one".equals(song.getText().toString()) && "PLAYING".equals(app()));
            // the player offers these controls for the phone's songs
            MainScreenTest.await("play, next and previous enabled", () -> p.findViewById(R.id.vsong_play).isEnabled()
                    && p.findViewById(R.id.vsong_next).isEnabled() && p.findViewById(R.id.vsong_prev).isEnabled());

            p.findViewById(R.id.vsong_play).performClick(); // this player's button stops
            // Both sides must agree: the speaker reports "stop" and the app holds "STOPPED".
            MainScreenTest.await("stopped", () -> "stop".equals(player("status")) && "STOPPED".equals(app()));
            p.findViewById(R.id.vsong_play).performClick();
            MainScreenTest.await("playing", () -> "play".equals(player("status")));
            p.findViewById(R.id.vsong_next).performClick();
            // plicurr counts from 1, so "next" from "one" gives 2 and "three".
            MainScreenTest.await("the next track", () -> "2".equals(player("plicurr")) && "three".equals(song.getText().toString()));
            p.findViewById(R.id.vsong_prev).performClick();
            MainScreenTest.await("the previous track", () -> "1".equals(player("plicurr")) && "one".equals(song.getText().toString()));

            SeekBar time = p.findViewById(R.id.vseek_time);
            // A max above 100 keeps 95 inside the bar's range.
            MainScreenTest.await("the track length on the seek bar", () -> time.getMax() > 100);
            // Calling the listener by hand around setProgress plays out a drag, so the app seeks
            // once on release.
            shadowOf(time).getOnSeekBarChangeListener().onStartTrackingTouch(time);
            time.setProgress(95);
            shadowOf(time).getOnSeekBarChangeListener().onStopTrackingTouch(time);
            // Progress 95 must reach the speaker as a curpos of at least 95000, i.e. 1:35.
            MainScreenTest.await("position 1:35", () -> Long.parseLong(player("curpos")) >= 95000);

            // Waiting until the app holds the speaker's loop mode makes the click below start from
            // a known mode.
            MainScreenTest.await("the app knowing the loop mode", () -> player("loop").equals("" + WAApplication.instance.currentDevice.devInfoExt.getDlnaPlayMode()));
            int mode = Integer.parseInt(player("loop"));
            p.findViewById(R.id.vsong_mode).performClick();
            MainScreenTest.await("another loop mode", () -> Integer.parseInt(player("loop")) != mode);

            p.findViewById(R.id.vsong_more).performClick(); // the volume bubble
            SeekBar vol = ((View) p.findViewById(R.id.bubble_center_container)).findViewById(R.id.vseek_vol);
            // The volume is raised 15 steps with the same start, set and stop sequence as the seek
            // bar.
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
            // With nothing playing, the mini bar shows the No_song text.
            MainScreenTest.await("No song", () -> a.getString(R.string.No_song).equals(miniTitle.getText().toString()));
            // The input is changed on the speaker alone, so the mini bar must pick up the change
            // from the speaker's state.
            SpeakerStandIn.command(ip, "setPlayerCmd:switchmode:line-in"); // switched on the speaker itself
            MainScreenTest.await("Line In", () -> a.getString(R.string.Line_In).equals(miniTitle.getText().toString()));
        }
    }
}
