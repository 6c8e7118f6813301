package com.galsaza.view.pagesmsccontent.easylink.directlink;

import static com.galsaza.view.pagesmsccontent.easylink.Phone.device;
import static com.galsaza.view.pagesmsccontent.easylink.Phone.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.ApScanItem;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.utils.BytesUtils;
import com.galsaza.view.dialog.LoadingDialog2;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.Phone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import config.AppConfig;

/** Soft-AP setup: the phone on the speaker's hotspot tells the speaker which router to join. */
@RunWith(RobolectricTestRunner.class)
public class DirectLinkTest {
    static final String IP = "127.0.0.50";

    @After
    public void restore() {
        // deviceApIp is static and the tests change it, so its default is restored for later
        // tests.
        AppConfig.deviceApIp = "10.10.10.254";
    }

    @Test
    public void theSpeakerJoinsThePickedRouterAndTheWizardShowsSuccess() throws Exception {
        try (SpeakerStandIn speaker = new SpeakerStandIn("-Dspeaker.wifi=", IP + "=Den")) {
            LinkDeviceAddActivity activity = onHotspot();
            Phone.until("the model list", 5000, () -> step(activity) instanceof DirectDeviceListFragment);
            ListView models = step(activity).getView().findViewById(R.id.vlist);
            // Picks the first speaker model on the list.
            models.performItemClick(null, 0, 0);
            Phone.until("the power-on step", 5000, () -> step(activity) instanceof SpeakerPrepareFragment);
            step(activity).getView().findViewById(R.id.vbtn_next).performClick();
            // the select step sees the phone on the hotspot and waits for the speaker
            Phone.until("the network list", 40000, () -> step(activity) instanceof ChooseNetworkFragment && networks(activity) != null);
            pick(activity, "HomeNet", "homenet123");
            Phone.until("the connecting step", 5000, () -> step(activity) instanceof DirectAlmostDoneFragment);
            // Moves the phone off the hotspot onto HomeNet only after the speaker has been sent
            // that network.
            Phone.onWifi("HomeNet", "127.0.0.1");
            Phone.until("the success step", 60000, () -> step(activity) instanceof DirectConnectSuccessFragment);
            JSONObject st = new JSONObject(SpeakerStandIn.command(IP, "getStatusEx"));
            assertEquals("2", st.getString("netstat"));
            assertEquals("HomeNet", BytesUtils.hexToText(st.getString("essid")));
            assertEquals("Den", ((TextView) step(activity).getView().findViewById(R.id.tv_label0)).getText().toString());
        }
    }

    @Test
    public void theWaitForTheSpeakerEndsOnceTheNetworkStepShows() throws Exception {
        String ip = "127.0.0.180";
        try (SpeakerStandIn speaker = new SpeakerStandIn("-Dspeaker.wifi=", ip + "=Loft")) {
            AppConfig.deviceApIp = ip;
            // The phone is on this speaker's own hotspot, whose address also serves as its router.
            Phone.onWifi(new JSONObject(SpeakerStandIn.command(ip, "getStatusEx")).getString("ssid"), ip);
            Phone.until("the speaker discovered", 25000, () -> device(ip) != null);
            LinkDeviceAddActivity activity = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup().get();
            activity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            Phone.until("the network step", 40000, () -> step(activity) instanceof ChooseNetworkFragment);
            // Scans the live threads: none may still be a WaitForSpeakerThread once the network
            // step is up.
            Phone.until("the wait for the speaker ended", 5000, () -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t instanceof SelectDeviceFragment.WaitForSpeakerThread));
        }
    }

    @Test
    public void aShortPasswordStaysAndAWrongOneEndsInFailure() throws Exception {
        try (SpeakerStandIn speaker = new SpeakerStandIn("-Dspeaker.wifi=", IP + "=Den")) {
            LinkDeviceAddActivity activity = onHotspot();
            // The wizard is entered at the network step, so the hotspot name and the device it
            // would have chosen are set by hand.
            LinkDeviceAddActivity.linkSsid = hotspot();
            com.galsaza.app.WAApplication.instance.secondaryDevice = device(IP);
            activity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
            Phone.until("the network list", 20000, () -> step(activity) instanceof ChooseNetworkFragment && networks(activity) != null);
            pick(activity, "HomeNet", "home");
            // Lets a second pass on the clock, so that any page change the short password could
            // cause would have happened before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(step(activity) instanceof ChooseNetworkFragment); // under 5 characters: not sent
            pick(activity, "HomeNet", "wrong-password");
            Phone.until("the failure step", 40000, () -> step(activity) instanceof DirectConnectFailedFragment);
            assertEquals("0", new JSONObject(SpeakerStandIn.command(IP, "getStatusEx")).getString("netstat"));
        }
    }

    @Test
    public void anEmptyScanClosesTheLoadingDialog() throws Exception {
        String ip = "127.0.0.181";
        try (SpeakerStandIn speaker = new SpeakerStandIn("-Dspeaker.wifi=", "-Dspeaker.emptyScan=true", ip + "=Porch")) {
            AppConfig.deviceApIp = ip;
            Phone.onWifi(new JSONObject(SpeakerStandIn.command(ip, "getStatusEx")).getString("ssid"), ip);
            Phone.until("the speaker discovered", 25000, () -> device(ip) != null);
            LinkDeviceAddActivity activity = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup().get();
            com.galsaza.app.WAApplication.instance.secondaryDevice = device(ip);
            activity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
            Phone.until("the network step", 5000, () -> step(activity) instanceof ChooseNetworkFragment);
            // The latest dialog is taken as soon as the network step shows, before the empty
            // answer can close it.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof LoadingDialog2);
            Phone.until("the loading dialog closed", 10000, () -> !loading.isShowing());
        }
    }

    @Test
    public void backOnTheFirstStepLeavesTheWizard() throws Exception {
        LinkDeviceAddActivity activity = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup().get();
        Phone.until("the model list", 5000, () -> step(activity) instanceof DirectDeviceListFragment);
        // Sends a full press of the back key, down and then up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back on the model list finishes the activity instead of stepping back.
        assertTrue(activity.isFinishing());
    }

    /** AppConfig.deviceApIp points at the stand-in; the phone joins its hotspot; the app has discovered it. */
    static LinkDeviceAddActivity onHotspot() throws Exception {
        AppConfig.deviceApIp = IP;
        Phone.onWifi(hotspot(), IP);
        Phone.until("the speaker discovered", 25000, () -> device(IP) != null);
        return Robolectric.buildActivity(LinkDeviceAddActivity.class).setup().get();
    }

    static String hotspot() throws Exception {
        return new JSONObject(SpeakerStandIn.command(IP, "getStatusEx")).getString("ssid");
    }

    static ListView networks(LinkDeviceAddActivity activity) {
        // Returns null until the step has a view and its list has an adapter, which the wait
        // conditions use as the sign that the scan has been listed.
        ListView list = step(activity).getView() == null ? null : step(activity).getView().findViewById(R.id.vlist);
        return list == null || list.getAdapter() == null ? null : list;
    }

    static void pick(LinkDeviceAddActivity activity, String ssid, String password) {
        // The list lookup needs networks to be non-null, so callers wait for that first.
        ListView list = networks(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ApScanItem ap = (ApScanItem) list.getAdapter().getItem(i);
            // Network names come hex-encoded, and every matching row is clicked, not just the
            // first.
            if (ap.ssid != null && ssid.equals(BytesUtils.hexToText(ap.ssid)))
                list.performItemClick(null, i, i);
        }
        ((EditText) step(activity).getView().findViewById(R.id.input_password)).setText(password);
        step(activity).getView().findViewById(R.id.setting_pwd).performClick();
    }
}
