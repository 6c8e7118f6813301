/*
 * Tests the alias page of the speaker settings against two speakers started through SpeakerStandIn
 * with the arguments ip=Hallway and other=Cellar. The shared find helper, which other test classes
 * also call, looks a speaker up by IP in DeviceManager's list. The test picks the custom entry and
 * confirms the other speaker's name, expecting the editor to stay open. It then confirms a new
 * name and polls until both the speaker's getStatusEx reply and the app's DeviceItem carry it.
 */
package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.testing.Await;
import com.galsaza.testing.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Naming a speaker from the alias page: a typed name goes to the speaker, a name in use is refused. */
@RunWith(RobolectricTestRunner.class)
public class AliasSettingActivityTest {

    /**
     * Linear search by IP. It returns null until discovery has listed the speaker, which is why
     * callers poll it inside Await.until.
     */
    public static DeviceItem find(String ip) {
        for (DeviceItem d : DeviceManager.getInstance().getDeviceList())
            if (ip.equals(d.IP))
                return d;
        return null;
    }

    @Test
    public void aCustomNameReachesTheSpeakerAndAUsedOneIsRefused() throws Exception {
        String ip = "127.0.0.33", other = "127.0.0.34";
        try (SpeakerStandIn s = new SpeakerStandIn(ip + "=Hallway", other + "=Cellar")) {
            Await.until("both speakers found", 30000, () -> find(ip) != null && find(other) != null);
            WAApplication.instance.secondaryDevice = find(ip);
            AliasSettingActivity page = Robolectric.buildActivity(AliasSettingActivity.class).setup().get();
            ListView list = page.findViewById(R.id.vlist);

            // Position 0 of the list is taken as the custom entry. The editor it opens is fetched
            // as the most recently shown dialog.
            list.performItemClick(null, 0, 0); // "Custom..."
            Dialog editor = ShadowDialog.getLatestDialog();
            ((EditText) editor.findViewById(R.id.valias)).setText("Cellar"); // the other speaker's name
            editor.findViewById(R.id.vconfirm).performClick();
            // A dialog that is still showing means the confirm refused Cellar, the name the second
            // speaker already has.
            assertEquals(true, editor.isShowing());

            ((EditText) editor.findViewById(R.id.valias)).setText("Pantry");
            editor.findViewById(R.id.vconfirm).performClick();
            page.findViewById(R.id.vmore).performClick(); // Done
            // The name is checked on both sides: first the speaker's status JSON, then the app's
            // DeviceItem, which may update later.
            Await.until("the name on the speaker", 10000,
                    () -> SpeakerStandIn.command(ip, "getStatusEx").contains("\"DeviceName\":\"Pantry\""));
            Await.until("the name in the app", 10000, () -> "Pantry".equals(find(ip).Name));
        }
    }
}
