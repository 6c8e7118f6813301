package com.galsaza.view.pagesmsccontent.speakersetting;

import static com.galsaza.view.pagesmsccontent.speakersetting.SpeakerSettingsTest.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.testing.Await;
import com.galsaza.testing.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

import java.util.Map;

/** The speaker's alarms page (set, listed, edited, deleted) and its factory reset, from the settings home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SpeakerAlarmsTest {

    @Test
    public void anAlarmSetIsListedEditedAndDeletedThenTheSpeakerIsRestored() throws Exception {
        String ip = "127.0.0.37";
        try (SpeakerStandIn s = new SpeakerStandIn(ip + "=Nursery")) {
            DeviceInfoHomeActivity home = openSettings(ip);
            SpeakerStandIn.command(ip, "setDeviceName:Playroom");
            AlarmInfo wake = new AlarmInfo();
            wake.setName("Wake");
            wake.setTrigger(AlarmInfo.AlarmTrigger.Once);
            wake.setDaysSpecial("0:0:0:0:0:0:0");
            wake.setUTCTime(AlarmInfo.getUTCTimeFromNow(3600000));
            wake.setContext("Morning radio");
            boolean[] set = {false};
            ServiceManager.getInstance().getController(WAApplication.instance.secondaryDevice.uuid).setAlarm(wake, new ServiceCallback() {
                @Override public void onSuccess(Map m) { set[0] = true; }
                @Override public void onFailure(Throwable t) { }
            });
            Await.until("the alarm set", 10000, () -> set[0]);

            Fragment menu = open(home, page(home), R.id.vbtn4);
            AlarmClockFragment alarms = (AlarmClockFragment) open(home, menu, R.id.vbtn3);
            ListView list = alarms.getView().findViewById(R.id.vlist);
            Await.until("Wake listed", 10000, () -> list.getChildCount() > 1 && rowText(list, 0).contains("Wake|"));

            // edit: a new label
            list.getChildAt(0).findViewById(R.id.vbtn2).performClick();
            SpeakerAlarmAddFragment edit = (SpeakerAlarmAddFragment) page(home);
            ListView rows = edit.getView().findViewById(R.id.vlist);
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.valias)).setText("Rise");
            d.findViewById(R.id.vconfirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            edit.getView().findViewById(R.id.vbtn1).performClick(); // Save
            Await.until("Rise listed instead", 10000, () -> page(home) == alarms && list.getChildCount() > 1
                    && rowText(list, 0).contains("Rise|") && !rowText(list, 1).contains("Wake|"));

            // delete from the row
            list.getChildAt(0).findViewById(R.id.vbtn1).performClick();
            Await.until("no alarm left", 10000, () -> list.getAdapter().getCount() == 1); // the footer row only
            boolean[] empty = {false};
            ServiceManager.getInstance().getController(WAApplication.instance.secondaryDevice.uuid).getSystemStatus(new ServiceCallback() {
                @Override public void onSuccess(Map m) { empty[0] = ((java.util.List<?>) m.get("AlarmContext")).isEmpty(); }
                @Override public void onFailure(Throwable t) { }
            });
            Await.until("none on the speaker", 10000, () -> empty[0]);

            // restore factory settings: the info page's Settings button, then confirm
            home.getSupportFragmentManager().popBackStackImmediate();
            home.getSupportFragmentManager().popBackStackImmediate();
            Fragment restore = open(home, page(home), R.id.vbtn3);
            assertTrue(restore instanceof SpeakerRestoreFactory);
            restore.getView().findViewById(R.id.vbtn1).performClick();
            Await.until("the speaker back to its first name", 10000, () -> "Nursery".equals(status(ip).getString("DeviceName")));
        }
    }
}
