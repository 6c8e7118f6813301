package com.galsaza.view.pagesmsccontent.speakersetting;

import static com.galsaza.view.pagesmsccontent.speakersetting.SpeakerSettingsTest.open;
import static com.galsaza.view.pagesmsccontent.speakersetting.SpeakerSettingsTest.openSettings;
import static com.galsaza.view.pagesmsccontent.speakersetting.SpeakerSettingsTest.page;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.service.DeviceController;
import com.galsaza.service.ServiceManager;
import com.galsaza.testing.Await;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.utils.mcu.jam.NIOUartClient;
import com.galsaza.view.pagesmsccontent.DeviceList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.channels.SocketChannel;

/** The speaker's MCU settings (bass/treble page, the mode page) over its UART pass-through. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SpeakerEqTest {

    static JSONObject mcu(String ip) throws Exception {
        return new JSONObject(SpeakerStandIn.command(ip, "standin:mcu"));
    }

    /** The settings of the speaker at ip, once a speaker is current (the app drops MCU replies till then) and the app's UART link to it is up. */
    static DeviceInfoHomeActivity settings(String ip) throws Exception {
        DeviceInfoHomeActivity home = openSettings(ip);
        // The UPnP uuid from the speaker's status is the key under which ServiceManager holds its
        // controller.
        String uuid = SpeakerSettingsTest.status(ip).getString("upnp_uuid");
        // The UART client keeps its socket in a private field, so reflection is the only way to
        // see whether it is connected.
        java.lang.reflect.Field channel = NIOUartClient.class.getDeclaredField("channel");
        channel.setAccessible(true);
        Await.until("the UART link to " + ip, 15000, () -> {
            DeviceController c = ServiceManager.getInstance().getController(uuid);
            // The controller or its UART client may not exist yet, which counts as not connected
            // rather than an error.
            SocketChannel ch = c == null || c.getUartClient() == null ? null : (SocketChannel) channel.get(c.getUartClient());
            return ch != null && ch.isConnected() && WAApplication.instance.currentDevice != null;
        });
        return home;
    }

    static SpeakerEqFragment eqPage(DeviceInfoHomeActivity home) {
        // The option button vbtn4 leads to the menu, and vbtn2 on the menu leads to the EQ page.
        return (SpeakerEqFragment) open(home, open(home, page(home), R.id.vbtn4), R.id.vbtn2);
    }

    @Test
    public void eqPageShowsAndSetsTheSpeakersBassAndTreble() throws Exception {
        String ip = "127.0.0.110";
        try (SpeakerStandIn s = new SpeakerStandIn(ip + "=Den")) {
            SpeakerStandIn.command(ip, "standin:mcu:bass:6");
            View eq = eqPage(settings(ip)).getView();
            SeekBar bass = eq.findViewById(R.id.vseekbar1), treble = eq.findViewById(R.id.vseekbar2);
            Await.until("the speaker's levels shown", 10000, () -> bass.getProgress() == 6 && treble.getProgress() == 4);

            eq.findViewById(R.id.vbtn2).performClick(); // bass +
            Await.until("bass 7 on the speaker", 10000, () -> mcu(ip).getInt("bass") == 7);
            // DeviceList.slide sets the seek bar to 2 as a user drag would, so the page's change
            // listener sends the value.
            DeviceList.slide(treble, 2);
            Await.until("treble 2 on the speaker", 10000, () -> mcu(ip).getInt("treble") == 2);
            eq.findViewById(R.id.vbtn5).performClick(); // reset
            // Reset sets both bass and treble to 4, and the bass bar must follow.
            Await.until("both back to 4", 10000, () -> mcu(ip).getInt("bass") == 4 && mcu(ip).getInt("treble") == 4);
            assertEquals(4, bass.getProgress());
        }
    }

    @Test
    public void thePageFollowsTheSpeakersKnobAndStopsAtTheTop() throws Exception {
        String ip = "127.0.0.111";
        try (SpeakerStandIn s = new SpeakerStandIn(ip + "=Hall")) {
            View eq = eqPage(settings(ip)).getView();
            SeekBar bass = eq.findViewById(R.id.vseekbar1);
            Await.until("the speaker's bass shown", 10000, () -> bass.getProgress() == 4);
            // The value changes on the speaker alone, so the page can only learn it from the MCU.
            SpeakerStandIn.command(ip, "standin:mcu:bass:8"); // turned on the speaker itself
            Await.until("the page following the knob", 10000, () -> bass.getProgress() == 8);
            eq.findViewById(R.id.vbtn2).performClick(); // bass + at the top
            Await.until("the press on the speaker", 10000, () -> mcu(ip).getString("last").startsWith("MCU+PAS+EQSETbass"));
            // At the top of 8, bass + still sends a command, but with the value 08 rather than 09.
            assertEquals("MCU+PAS+EQSETbass+08&", mcu(ip).getString("last"));
        }
    }

    @Test
    public void modePageShowsAndSetsTheSpeakersMode() throws Exception {
        String ip = "127.0.0.112";
        try (SpeakerStandIn s = new SpeakerStandIn(ip + "=Porch")) {
            // Mode 0 is seeded, and the page shows it by selecting image 2.
            SpeakerStandIn.command(ip, "standin:mcu:mode:0");
            DeviceInfoHomeActivity home = settings(ip);
            Fragment mode = open(home, page(home), R.id.vbtn2);
            ImageView two = mode.getView().findViewById(R.id.vimg2);
            // The drawable resource of the background tells which choice is shown as selected.
            Await.until("the speaker's mode shown", 10000, () -> two.getBackground() != null
                    && shadowOf(two.getBackground()).getCreatedFromResId() == R.drawable.deviceaddflow_speakerset_002_selected);
            mode.getView().findViewById(R.id.vimg1).performClick();
            // The mode is sent only on Done, not when the image is tapped.
            mode.getView().findViewById(R.id.vbtn1).performClick(); // Done
            Await.until("mode 1 on the speaker", 10000, () -> mcu(ip).getInt("mode") == 1);
        }
    }
}
