package com.galsaza.view.pagesmsccontent.easylink;

import static com.galsaza.view.pagesmsccontent.easylink.Phone.step;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.bravevan.library.smartlinkver2.EasyLinkController;
import com.galsaza.jam.R;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.utils.BytesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** EasyLink: from the WPS tips page the phone sends its router and password; the speaker joins and answers. */
@RunWith(RobolectricTestRunner.class)
public class EasyLinkTest {
    static final String IP = "127.0.0.51";

    @After
    public void restore() {
        // broadcastAddress is static, so the test's redirect is put back for later tests.
        EasyLinkController.broadcastAddress = "255.255.255.255";
    }

    @Test
    public void theSpeakerHearsTheRouterPasswordJoinsAndTheWizardGoesOn() throws Exception {
        try (SpeakerStandIn speaker = new SpeakerStandIn("-Dspeaker.wifi=", IP + "=Attic")) {
            EasyLinkController.broadcastAddress = IP;
            Phone.onWifi("HomeNet", "127.0.0.1");
            LinkDeviceAddActivity activity = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup().get();
            activity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_PRESS_WPS);
            Phone.until("the WPS tips", 5000, () -> step(activity) instanceof SpeakerWpsTipsFragment);
            step(activity).getView().findViewById(R.id.vbtn_next).performClick();
            Dialog password = ShadowDialog.getLatestDialog();
            ((EditText) password.findViewById(R.id.valias)).setText("homenet123");
            password.findViewById(R.id.vconfirm).performClick();
            Phone.until("the EasyLink step", 5000, () -> step(activity) instanceof EasySpeakerConfigFragment);
            Phone.until("the speaker online", 60000, () -> step(activity) instanceof LinkAlexaSuccessFragment);
            JSONObject st = new JSONObject(SpeakerStandIn.command(IP, "getStatusEx"));
            assertEquals("2", st.getString("netstat"));
            // The status reports the network name hex-encoded.
            assertEquals("HomeNet", BytesUtils.hexToText(st.getString("essid")));
            assertEquals(IP, activity.getSelectedDevice().IP);
        }
    }
}
