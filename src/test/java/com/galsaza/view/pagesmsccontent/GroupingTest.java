/*
 * Checks multi-room grouping from the device list against SpeakerStandIn speakers. Each test
 * starts its speakers in a try-with-resources block so they close when the test ends, opens the
 * main screen with MainScreenTest.open, acts on list rows through the statically imported
 * DeviceList helpers, and polls with Await.until. Each change is confirmed first on the speaker,
 * through its slave list or a status command, and only then in the list's DeviceItem rows, which
 * get the longer timeouts. The last test skips the screen and calls
 * MultiroomApi.getNetworkSecurity directly, counting its callbacks.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.galsaza.view.pagesmsccontent.DeviceList.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.galsaza.action.MultiroomApi;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.SlaveDeviceManager;
import com.galsaza.testing.Await;
import com.galsaza.testing.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Multi-room from the device list: drag a speaker onto another to group, the slave's row buttons, ungroup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class GroupingTest {

    @Test
    public void draggingASpeakerOntoAnotherGroupsThemAndTheGroupButtonUngroups() throws Exception {
        // Each constructor argument pairs an address with the speaker's name, as in
        // "address=Kitchen".
        String kitchen = "127.0.0.30", bedroom = "127.0.0.31";
        try (SpeakerStandIn s = new SpeakerStandIn(kitchen + "=Kitchen", bedroom + "=Bedroom")) {
            MusicContentPagersActivity a = MainScreenTest.open();
            // Both rows must be laid out before the drag can reach them.
            Await.until("both speakers listed", 30000, () -> row(a, kitchen) != null && row(a, bedroom) != null);
            drag(a, kitchen, bedroom);
            // The speaker's own slave list is checked before the list, so a failure points at the
            // grouping itself rather than at the screen.
            Await.until("Kitchen in Bedroom's slave list", 20000, () -> slaveOf(bedroom, kitchen));
            // Kitchen must sit directly below its master and be marked "slave": with Bedroom at
            // index 3, Kitchen must be at 4.
            Await.until("Kitchen shown under Bedroom", 40000, () -> {
                List<DeviceItem> r = rows(a);
                int m = index(r, bedroom), k = index(r, kitchen);
                return m >= 0 && k == m + 1 && "slave".equals(r.get(k).pendSlave);
            });
            List<DeviceItem> r = rows(a);
            // The row just above the master is the group header, so with Bedroom at 3 the header
            // is at 2.
            assertEquals("group master", r.get(index(r, bedroom) - 1).pendSlave); // the group's header row
            // The regex keeps only the GroupName value of the status JSON, so …,"GroupName":"Group
            // 1",… yields Group 1; without that key replaceAll leaves the whole string and the
            // assertion fails.
            assertEquals("Group 1", SpeakerStandIn.command(bedroom, "getStatusEx").replaceAll(".*\"GroupName\":\"([^\"]*)\".*", "$1"));

            // the group's name, from the gear of its header row
            View header = ((ListView) a.findViewById(R.id.vdslv)).getChildAt(index(rows(a), bedroom) - 1);
            // The gear starts an activity; the started intent is handed to buildActivity so
            // Robolectric creates DeviceInfoHomeActivity with it.
            header.findViewById(R.id.vmenu_setting_device).performClick();
            com.galsaza.view.pagesmsccontent.speakersetting.DeviceInfoHomeActivity home = Robolectric.buildActivity(
                    com.galsaza.view.pagesmsccontent.speakersetting.DeviceInfoHomeActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
            home.findViewById(R.id.vbtn4).performClick();
            // Idling commits the fragment transaction started by vbtn4, so vedit_device_frame
            // holds its fragment before the lookup below.
            shadowOf(Looper.getMainLooper()).idle();
            home.getSupportFragmentManager().findFragmentById(R.id.vedit_device_frame).getView().findViewById(R.id.vbtn1).performClick();
            // The rename dialog opened by vbtn1 is reached as the most recent dialog.
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((android.widget.EditText) d.findViewById(R.id.valias)).setText("Upstairs");
            d.findViewById(R.id.vconfirm).performClick();
            // The new name is read back from the master's status.
            Await.until("the group name on the master", 10000, () -> SpeakerStandIn.command(bedroom, "getStatusEx").contains("\"GroupName\":\"Upstairs\""));
            // Closing the settings screen leaves later clicks on the main activity's list.
            home.finish();

            // the slave row's buttons go through the master: channel, volume
            row(a, kitchen).findViewById(R.id.vdevice_select_channel_bar).performClick();
            // One tap on the channel bar must leave Kitchen's entry in the master's slave list
            // with channel 1.
            Await.until("Kitchen on the left channel", 10000, () -> SpeakerStandIn.command(bedroom, "multiroom:getSlaveList").contains("\"channel\":1"));
            SeekBar bar = row(a, kitchen).findViewById(R.id.vdevice_select_volseeker);
            // The target is ten steps above the bar's current level, e.g. 40 becomes 50, and the
            // wait compares the speaker's vol string with it.
            int vol = bar.getProgress() + 10;
            slide(bar, vol);
            Await.until("Kitchen's volume set", 10000, () -> SpeakerStandIn.command(kitchen, "getPlayerStatus").contains("\"vol\":\"" + vol + "\""));

            // the group button on the slave's row ends the group (it is the only slave)
            row(a, kitchen).findViewById(R.id.vdevice_solutiongroup).performClick();
            // The speaker side is confirmed first, as in the grouping step.
            Await.until("the group ended on the speaker", 20000, () -> !slaveOf(bedroom, kitchen));
            Await.until("both standalone in the list", 40000, () -> {
                List<DeviceItem> l = rows(a);
                // While SpeakerGroupFragment.ungroupPending is set, the list may still be
                // mid-update, so the check waits.
                if (SpeakerGroupFragment.ungroupPending)
                    return false;
                int k = index(l, kitchen), b = index(l, bedroom);
                return k >= 0 && b >= 0 && "master".equals(l.get(k).pendSlave) && "master".equals(l.get(b).pendSlave);
            });
            // After ungrouping, SlaveDeviceManager must hold no slaves under Bedroom's uuid.
            assertTrue(SlaveDeviceManager.getInstance().getDevicesByRouter(rows(a).get(index(rows(a), bedroom)).uuid).isEmpty());
        }
    }

    @Test
    public void aGroupOfThreeFoundOnTheNetworkLosesTheSlaveKickedOut() throws Exception {
        // Hall will be the master, Den and Porch its two slaves.
        String hall = "127.0.0.39", a1 = "127.0.0.30", a2 = "127.0.0.31";
        try (SpeakerStandIn s = new SpeakerStandIn(hall + "=Hall", a1 + "=Den", a2 + "=Porch")) {
            // grouped before the app looks: both join Hall's access point
            String ap = new org.json.JSONObject(SpeakerStandIn.command(hall, "getStatusEx")).getString("ssid");
            // Each slave is told directly to join Hall with ConnectMasterAp, the ssid passed
            // through BytesUtils.bytesToHex, so the group exists before the app starts.
            for (String ip : new String[]{a1, a2})
                SpeakerStandIn.command(ip, "ConnectMasterAp:ssid=" + com.galsaza.utils.BytesUtils.bytesToHex(ap.getBytes()) + ":ch=6:auth=OPEN:encry=NONE:pwd=:chext=0");
            Await.until("both in Hall's group", 20000, () -> slaveOf(hall, a1) && slaveOf(hall, a2));
            // The app opens only now, so it must discover a group that already exists.
            MusicContentPagersActivity a = MainScreenTest.open();
            // h > 0 requires a row above Hall, where the first test finds the group header, and
            // row(a, a1) != null ensures Den's view exists to be clicked.
            Await.until("the group shown", 40000, () -> {
                List<DeviceItem> r = rows(a);
                int h = index(r, hall);
                return h > 0 && index(r, a1) > h && index(r, a2) > h && "slave".equals(r.get(index(r, a1)).pendSlave)
                        && "slave".equals(r.get(index(r, a2)).pendSlave) && row(a, a1) != null;
            });
            row(a, a1).findViewById(R.id.vdevice_solutiongroup).performClick(); // one of two slaves: kicked out
            // With two slaves, only Den may leave, and Porch must stay in Hall's group.
            Await.until("Den out of the group", 20000, () -> !slaveOf(hall, a1) && slaveOf(hall, a2));
            Await.until("Den standalone, Porch still under Hall", 45000, () -> {
                List<DeviceItem> r = rows(a); // (after the preview: the change has settled)
                // While SpeakerGroupFragment.joinPending is set, the list is not yet final.
                if (SpeakerGroupFragment.joinPending)
                    return false;
                // Porch must sit directly below Hall, e.g. Hall at 2 and Porch at 3, while Den
                // stands alone as "master".
                int h = index(r, hall), d = index(r, a1), p = index(r, a2);
                return d >= 0 && "master".equals(r.get(d).pendSlave) && p == h + 1 && "slave".equals(r.get(p).pendSlave);
            });
        }
    }

    @Test
    public void theSpeakersWifiSecurityReachesTheJoinOnce() throws Exception {
        String ip = "127.0.0.29";
        try (SpeakerStandIn s = new SpeakerStandIn(ip + "=Kitchen")) {
            // Only the address is set on the DeviceItem handed to getNetworkSecurity.
            DeviceItem d = new DeviceItem();
            d.IP = ip;
            // An atomic counter is used because the callback may run on a thread other than the
            // test's.
            AtomicInteger answers = new AtomicInteger();
            MultiroomApi.getNetworkSecurity(d, new MultiroomApi.SecurityCallback() {
                public void onSecurity(String psk, String mode) { answers.incrementAndGet(); }
                public void onError(Throwable t) { }
            });
            // After the first answer, the main looper is drained so any answer posted there is
            // counted too, and the count must still be exactly one.
            Await.until("the security answer", 10000, () -> answers.get() > 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, answers.get());
        }
    }
}
