package com.galsaza.view.pagesdevconfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.testing.Await;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.view.pagesmsccontent.speakersetting.DeviceInfoHomeActivity;
import com.galsaza.view.pagesmsccontent.speakersetting.FirmwareUpdateFragment;
import com.galsaza.view.pagesmsccontent.speakersetting.SpeakerSettingsTest;

import org.json.JSONObject;
import org.junit.Test;
import java.time.Duration;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A speaker offering new firmware: the settings' firmware page starts the update, its progress is followed to the end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class FirmwareUpdateTest {

    @Test
    public void theOfferedFirmwareIsDownloadedInstalledAndReported() throws Exception {
        String ip = "127.0.0.35";
        try (SpeakerStandIn s = new SpeakerStandIn("-Dspeaker.newFirmware=1.3.400", ip + "=Loft")) {
            DeviceInfoHomeActivity home = SpeakerSettingsTest.openSettings(ip);
            // the speaker's status events tell the app an update is there
            Await.until("the update flag", 30000, () -> com.galsaza.app.WAApplication.instance.secondaryDevice.devInfoExt.getVerUpdateFlag() == 1);
            home.findViewById(R.id.vbtn1).performClick(); // Edit: the firmware page
            shadowOf(Looper.getMainLooper()).idle();
            FirmwareUpdateFragment page = (FirmwareUpdateFragment) home.getSupportFragmentManager().findFragmentById(R.id.vedit_device_frame);
            TextView version = page.getView().findViewById(R.id.vtxt3);
            Await.until("the offered version shown", 10000, () -> version.getText().toString().contains("1.3.400"));
            page.getView().findViewById(R.id.vbtn1).performClick(); // Download and Install
            Intent i = shadowOf(home).getNextStartedActivity();
            assertEquals(DeviceUpgradeActivity.class.getName(), i.getComponent().getClassName());

            DeviceUpgradeActivity upgrade = Robolectric.buildActivity(DeviceUpgradeActivity.class, i).setup().get();
            // (the status replies come on the main thread, so the download percentages pass within one idle)
            Await.until("the speaker on the new firmware", 60000,
                    () -> "1.3.400".equals(new JSONObject(SpeakerStandIn.command(ip, "getStatusEx")).getString("firmware")));
            // it reboots and is found again; the wheel then runs to 100 in 350 ms steps of the main looper's clock
            Await.until("the update finished", 60000, () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
                return upgrade.findViewById(R.id.id_btn_finish).getVisibility() == View.VISIBLE;
            });
        }
    }
}
