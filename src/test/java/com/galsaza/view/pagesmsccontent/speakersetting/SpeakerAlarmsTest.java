package com.galsaza.view.pagesmsccontent.speakersetting;

import static com.galsaza.view.pagesmsccontent.speakersetting.SpeakerSettingsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.testing.Await;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.LiveRadioFragment;
import com.pulltorefresh.library.view.PTRGridView;

import iheart.IHeartServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

import java.util.Map;

/** The speaker's alarms page (added with an iHeartRadio station, listed, edited, deleted) and its factory reset, from the settings home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SpeakerAlarmsTest {

    /** Drags the picker so that it settles on that row: up past the first row, then down to it. */
    static void pick(PickerScrollView picker, int row) {
        // A fifth of the height is used as one row. For a 500 px picker, h = 100: the first drag
        // moves 10000 px, far past any end, and then row 6 moves back 600 px.
        float h = picker.getHeight() / 5f;
        drag(picker, 100 * h);
        drag(picker, -row * h);
    }

    static void drag(android.view.View v, float dy) {
        // All three events share one down time; the move and up come 50 and 100 ms later, so they
        // form a single gesture.
        long t = android.os.SystemClock.uptimeMillis();
        // The touch starts at mid-height, so the whole dy is applied from the centre.
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    /** The message of the dialog shown last, then it is closed. */
    static String message() {
        // Idling the main looper first lets a dialog that was only posted be created before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        String text = ((TextView) d.findViewById(R.id.valias)).getText().toString();
        // Dismissing it keeps the next call from finding this same dialog again.
        d.dismiss();
        return text;
    }

    @Test
    public void anAlarmAddedIsListedEditedAndDeletedThenTheSpeakerIsRestored() throws Exception {
        // Each test uses its own loopback address, so the speakers of different tests are kept
        // apart.
        String ip = "127.0.0.37";
        IHeartServer cloud = new IHeartServer(0);
        // start() returns the port it bound, which becomes the iHeartRadio base URL the app calls.
        IHeartRadioApi.BASE_URL = "http://127.0.0.1:" + cloud.start();
        try (SpeakerStandIn s = new SpeakerStandIn(ip + "=Nursery")) {
            DeviceInfoHomeActivity home = openSettings(ip);
            // The rename makes the factory restore at the end visible, since it must bring back
            // "Nursery".
            SpeakerStandIn.command(ip, "setDeviceName:Playroom");
            Fragment menu = open(home, page(home), R.id.vbtn4);
            AlarmClockFragment alarms = (AlarmClockFragment) open(home, menu, R.id.vbtn3);
            ListView list = alarms.getView().findViewById(R.id.vlist);

            // add: the footer row, a label, then Save asks for what is missing
            Await.until("the alarms fetched", 10000, () -> list.getChildCount() == 1);
            // Tapping the footer row opens the add page.
            list.performItemClick(list.getChildAt(0), 0, 0);
            SpeakerAlarmAddFragment add = (SpeakerAlarmAddFragment) page(home);
            ListView rows = add.getView().findViewById(R.id.vlist);
            // Row 0 of the add page is the label; it opens a dialog with a text field.
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.valias)).setText("Breakfast");
            d.findViewById(R.id.vconfirm).performClick();
            // Idle so the dialog's confirm has been handled before Save is pressed.
            shadowOf(Looper.getMainLooper()).idle();
            android.view.View save = add.getView().findViewById(R.id.vbtn1);
            // The save button is kept, because the same add page is saved again after each part is
            // filled in.
            save.performClick();
            assertEquals(home.getString(R.string.Please_select_the_clock_frequency), message());

            // repeat: Monday and Thursday
            rows.performItemClick(rows.getChildAt(1), 1, 1);
            AlarmRepeatFragment repeat = (AlarmRepeatFragment) page(home);
            ListView days = repeat.getView().findViewById(R.id.vlist);
            // getView with a null convert view builds a fresh row for adapter positions 2 and 5,
            // and its toggle is clicked; the page stores these as "1:0:0:1:0:0:0".
            days.getAdapter().getView(2, null, days).findViewById(R.id.vbtn1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            days.getAdapter().getView(5, null, days).findViewById(R.id.vbtn1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(clickText(repeat.getView(), home.getString(R.string.settings_save))); // the rows' toggles share its id
            // The repeat row is compared with AlarmInfo's own text for that weekly pattern, so the
            // test does not depend on the wording.
            assertTrue(page(home) == add && rowText(rows, 1).contains(new AlarmInfo().getRepeatTime(home.getResources(), AlarmInfo.AlarmTrigger.EveryWeek, "1:0:0:1:0:0:0")));
            save.performClick();
            assertEquals(home.getString(R.string.Please_select_the_alarm_clock_song), message());

            // station: the iHeartRadio row opens its live stations; the one tapped comes back
            rows.performItemClick(rows.getChildAt(2), 2, 2);
            Fragment stations = page(home);
            ListView sources = stations.getView().findViewById(R.id.vlist);
            sources.performItemClick(sources.getChildAt(0), 0, 0);
            LiveRadioFragment live = (LiveRadioFragment) page(home);
            GridView grid = ((PTRGridView) live.getView().findViewById(R.id.vgrid)).getRefreshableView();
            // The local server gives the first genre one station, so a count of 1 means the grid
            // is filled.
            Await.until("the first genre's stations", 10000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
            grid.getAdapter().getView(0, null, grid).performClick();
            // The trailing "|" comes from rowText's separator and makes sure the name ends there.
            assertTrue(page(home) == add && rowText(rows, 2).contains("Smooth Jazz 101|"));

            // 06:45, Save
            pick(add.getView().findViewById(R.id.vscrollview1), 6);
            pick(add.getView().findViewById(R.id.vscrollview2), 45);
            save.performClick();
            Await.until("Breakfast listed", 10000, () -> page(home) == alarms && list.getChildCount() > 1
                    && rowText(list, 0).startsWith("06:45|AM|Breakfast|"));
            // The alarm the speaker holds is checked, not just the list, for label, days and
            // station.
            String held = SpeakerStandIn.soap(ip, "RenderingControl", "GetAlarmList", "InstanceID", "0");
            assertTrue(held, held.contains("<Name>Breakfast</Name>") && held.contains("<DaysSpecial>1:0:0:1:0:0:0</DaysSpecial>")
                    && held.contains("<Context>Smooth Jazz 101</Context>"));
            // The speaker also gets a play queue named after the station, whose search URL is the
            // station's live address on the local server.
            String queue = SpeakerStandIn.soap(ip, "PlayQueue", "BrowseQueue", "QueueName", "Smooth Jazz 101");
            assertTrue(queue, queue.contains("<SearchUrl>" + IHeartRadioApi.BASE_URL + "/api/v2/stations/live/1002</SearchUrl>"));

            // edit: a new label
            list.getChildAt(0).findViewById(R.id.vbtn2).performClick();
            SpeakerAlarmAddFragment edit = (SpeakerAlarmAddFragment) page(home);
            // rows is reassigned so that it refers to the edit page's list, not the add page's.
            rows = edit.getView().findViewById(R.id.vlist);
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.valias)).setText("Rise");
            d.findViewById(R.id.vconfirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            edit.getView().findViewById(R.id.vbtn1).performClick(); // Save
            // Row 1 must not still read Breakfast, so the edit replaced the alarm rather than
            // adding a second one.
            Await.until("Rise listed instead", 10000, () -> page(home) == alarms && list.getChildCount() > 1
                    && rowText(list, 0).contains("Rise|") && !rowText(list, 1).contains("Breakfast|"));

            // delete from the row
            list.getChildAt(0).findViewById(R.id.vbtn1).performClick();
            Await.until("no alarm left", 10000, () -> list.getAdapter().getCount() == 1); // the footer row only
            boolean[] empty = {false};
            // The app's controller is asked for the speaker's alarms directly; the callback fills
            // a one-element array because lambdas can only capture final variables.
            ServiceManager.getInstance().getController(WAApplication.instance.secondaryDevice.uuid).getAlarmList(new ServiceCallback() {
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
            // "Nursery" is the name the speaker was created with, so seeing it proves the restore
            // undid the rename.
            Await.until("the speaker back to its first name", 10000, () -> "Nursery".equals(status(ip).getString("DeviceName")));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void anAlarmAtNoonKeepsItsTimeWhenEdited() throws Exception {
        String ip = "127.0.0.236";
        try (SpeakerStandIn s = new SpeakerStandIn(ip + "=Porch")) {
            AlarmInfo noon = new AlarmInfo();
            noon.setName("Lunch");
            noon.setTrigger(AlarmInfo.AlarmTrigger.EveryDay);
            noon.setDaysSpecial("1:1:1:1:1:1:1");
            noon.setContext("Smooth Jazz 101");
            // The local 12:30 is converted to UTC and formatted the way the speaker stores times,
            // so the page must convert it back.
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.set(java.util.Calendar.HOUR_OF_DAY, 12);
            c.set(java.util.Calendar.MINUTE, 30);
            noon.setUTCTime(com.galsaza.model.alarm.util.AlarmTimeUtil.formatTime(com.galsaza.model.alarm.util.AlarmTimeUtil.toUtc(c)));
            // The alarm is put on the speaker over SOAP before settings open, so the page's first
            // fetch finds it.
            SpeakerStandIn.soap(ip, "RenderingControl", "SetAlarm", "InstanceID", "0", "AlarmContext", AlarmInfo.convert2AlarmXml(noon));
            DeviceInfoHomeActivity home = openSettings(ip);
            AlarmClockFragment alarms = (AlarmClockFragment) open(home, open(home, page(home), R.id.vbtn4), R.id.vbtn3);
            ListView list = alarms.getView().findViewById(R.id.vlist);
            Await.until("Lunch listed", 10000, () -> list.getChildCount() > 1 && rowText(list, 0).startsWith("12:30|PM|Lunch|"));

            // edit: a new label only, the time left as shown; an "&" in it is sent as XML text
            list.getChildAt(0).findViewById(R.id.vbtn2).performClick();
            SpeakerAlarmAddFragment edit = (SpeakerAlarmAddFragment) page(home);
            ListView rows = edit.getView().findViewById(R.id.vlist);
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.valias)).setText("Bread & Jam");
            d.findViewById(R.id.vconfirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            edit.getView().findViewById(R.id.vbtn1).performClick(); // Save
            Await.until("Bread & Jam listed", 10000, () -> page(home) == alarms && list.getChildCount() > 1 && rowText(list, 0).contains("Bread & Jam|"));
            // After the save the row must still start 12:30 PM, so an edit that changes only the
            // label keeps the stored time.
            assertTrue(rowText(list, 0), rowText(list, 0).startsWith("12:30|PM|Bread & Jam|"));
        }
    }

    @Test
    public void aRestoreThatFailsIsNotReportedAsDone() throws Exception {
        String ip = "127.0.0.237";
        try (SpeakerStandIn s = new SpeakerStandIn(ip + "=Shed")) {
            DeviceInfoHomeActivity home = openSettings(ip);
            Fragment restore = open(home, page(home), R.id.vbtn3);
            // Closing the speaker before confirming makes the restore request fail.
            s.close(); // the speaker no longer answers
            restore.getView().findViewById(R.id.vbtn1).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            // The loading dialog closing marks the end of the failed attempt.
            Await.until("the restore failed", 10000, () -> !loading.isShowing());
            restore.getView().findViewById(R.id.vbtn1).performClick(); // still the confirm button: tries again
            // A restore reported as done would finish the activity; it must still be open.
            assertTrue(!home.isFinishing());
        }
    }
}
