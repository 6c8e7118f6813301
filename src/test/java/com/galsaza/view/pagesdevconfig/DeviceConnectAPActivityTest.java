/*
 * Tests the page that tells a speaker to join a Wi-Fi network, using a SpeakerStandIn named Studio
 * whose state is polled through its getStatusEx command. The join helper finds a scanned network
 * by its hex-decoded SSID, taps its row and confirms the password dialog, and status parses the
 * JSON reply. The test expects three networks and a hint naming HomeNet. A wrong password must
 * leave netstat at 0 for at least 2.5 seconds. The right password must reach netstat 2 on
 * Office-2G, with a joining line in the speaker's log.
 */
package com.galsaza.view.pagesdevconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.galsaza.adapter.WifiListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.ApScanItem;
import com.galsaza.testing.Await;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.utils.BytesUtils;
import com.galsaza.view.pagesdevcenter.AliasSettingActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The speaker joins a router: its scan lists the networks, the right password joins, a wrong one does not. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectAPActivityTest {

    /**
     * ApScanItem.ssid holds hex-encoded text, so names are compared after hexToText. The row is
     * clicked at its adapter position, and an SSID that is not listed fails the test with an
     * AssertionError.
     */
    static void join(DeviceConnectAPActivity page, String ssid, String password) {
        ListView list = page.findViewById(R.id.vlist);
        List<ApScanItem> aps = ((WifiListAdapter) list.getAdapter()).getWifiList();
        for (int i = 0; i < aps.size(); i++)
            if (ssid.equals(BytesUtils.hexToText(aps.get(i).ssid))) {
                list.performItemClick(null, i, i);
                // The password dialog is the one most recently shown after the row click.
                Dialog d = ShadowDialog.getLatestDialog();
                ((EditText) d.findViewById(R.id.upnp_psd_inputer)).setText(password);
                d.findViewById(R.id.upnp_confirm).performClick();
                return;
            }
        throw new AssertionError(ssid + " not listed");
    }

    static JSONObject status(String ip) throws Exception {
        return new JSONObject(SpeakerStandIn.command(ip, "getStatusEx"));
    }

    @Test
    public void theSpeakerJoinsTheRouterPickedWithItsPasswordAndNotWithAWrongOne() throws Exception {
        String ip = "127.0.0.36";
        try (SpeakerStandIn s = new SpeakerStandIn(ip + "=Studio")) {
            // Discovery is given up to 30 s before the page is built for this device.
            Await.until("the speaker found", 30000, () -> AliasSettingActivityTest.find(ip) != null);
            WAApplication.instance.secondaryDevice = AliasSettingActivityTest.find(ip);
            DeviceConnectAPActivity page = Robolectric.buildActivity(DeviceConnectAPActivity.class).setup().get();
            ListView list = page.findViewById(R.id.vlist);
            Await.until("the networks listed", 10000, () -> list.getAdapter() instanceof WifiListAdapter
                    && ((WifiListAdapter) list.getAdapter()).getWifiList().size() == 3);
            // The hint must be the Device_has_connected_to string, a space and HomeNet.
            assertEquals(page.getString(R.string.Device_has_connected_to) + " HomeNet",
                    ((android.widget.TextView) page.findViewById(R.id.vdevice_select_namedhint)).getText().toString());

            join(page, "Office-2G", "wrong-pass");
            // Waiting for 0 and then sleeping 2.5 s checks that netstat stays at 0, so a passing
            // state that merely flickers through 0 is not enough.
            Await.until("the speaker off any router", 10000, () -> "0".equals(status(ip).getString("netstat")));
            Thread.sleep(2500);
            assertEquals("0", status(ip).getString("netstat"));

            join(page, "Office-2G", "office2024");
            // Both conditions are checked in one poll: netstat 2, and an essid that decodes from
            // hex to Office-2G.
            Await.until("the speaker on Office-2G", 10000, () -> "2".equals(status(ip).getString("netstat"))
                    && "Office-2G".equals(BytesUtils.hexToText(status(ip).getString("essid"))));
            assertTrue(SpeakerStandIn.command(ip, "standin:log").contains("joining Office-2G"));
        }
    }
}
