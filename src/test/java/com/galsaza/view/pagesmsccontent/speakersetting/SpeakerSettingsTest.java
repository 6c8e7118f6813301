/*
 * Provides the navigation helpers the settings tests share and tests the settings home itself.
 * openSettings builds the main screen, taps the gear of the speaker's row and then starts the
 * activity from the resulting intent by hand. page and open idle the main looper and return the
 * fragment in the settings frame, and rowText lays out a list and joins the texts of one row. The
 * tests check the info list, language, rename and sleep timer, and that the feedback page saves
 * the speaker's syslog.
 */
package com.galsaza.view.pagesmsccontent.speakersetting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;
import com.galsaza.testing.Await;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.view.pagesmsccontent.DeviceList;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/** A speaker's settings home, opened with the gear of its row in the device list, and its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SpeakerSettingsTest {

    /** Opens the main screen, waits for the speaker's row and taps its gear. */
    public static DeviceInfoHomeActivity openSettings(String ip) throws Exception {
        // setup() and visible() take the activity through its lifecycle and attach it, so its
        // device list can lay out rows.
        return openSettings(Robolectric.buildActivity(MusicContentPagersActivity.class).setup().visible().get(), ip);
    }

    /** Waits for the speaker's row in that main screen and taps its gear. */
    public static DeviceInfoHomeActivity openSettings(MusicContentPagersActivity a, String ip) throws Exception {
        Await.until("the row of " + ip, 30000, () -> DeviceList.row(a, ip) != null);
        // The tap records the intent in Robolectric rather than starting the activity.
        DeviceList.row(a, ip).findViewById(R.id.vmenu_setting_device).performClick();
        Intent i;
        do {
            // Activities started earlier are skipped until the settings intent comes up.
            i = shadowOf(a).getNextStartedActivity();
        } while (!DeviceInfoHomeActivity.class.getName().equals(i.getComponent().getClassName()));
        // The settings activity is built by hand from that intent, with its extras intact.
        return Robolectric.buildActivity(DeviceInfoHomeActivity.class, i).setup().visible().get();
    }

    public static Fragment page(DeviceInfoHomeActivity home) {
        // Idle first, so fragment transactions posted by a previous tap have been applied.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.vedit_device_frame);
    }

    public static JSONObject status(String ip) throws Exception {
        return new JSONObject(SpeakerStandIn.command(ip, "getStatusEx"));
    }

    /** Taps the view (under root) whose text is text. */
    static boolean clickText(View root, String text) {
        // contentEquals compares the text even when getText returns a styled CharSequence.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root.performClick();
        // The search is depth-first and stops at the first view whose text matches, returning that
        // click's result.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            if (clickText(((ViewGroup) root).getChildAt(i), text))
                return true;
        return false;
    }

    public static String rowText(ListView list, int row) {
        // Measuring 720 px wide and up to 4000 px tall, then laying out, creates child views for
        // every row that fits; otherwise getChildAt could return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 4000);
        StringBuilder b = new StringBuilder();
        // Row 0 is the first child on screen, which is the first adapter row only while the list
        // is not scrolled.
        collect(list.getChildAt(row), b);
        return b.toString();
    }

    static void collect(View v, StringBuilder b) {
        if (v instanceof TextView)
            b.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            collect(((ViewGroup) v).getChildAt(i), b);
    }

    @Test
    public void infoLanguageRenameAndSleepTimerReachTheSpeaker() throws Exception {
        String ip = "127.0.0.32";
        try (SpeakerStandIn s = new SpeakerStandIn(ip + "=Garage")) {
            DeviceInfoHomeActivity home = openSettings(ip);
            SpeakerInfoFragment info = (SpeakerInfoFragment) page(home);
            ListView list = home.findViewById(R.id.vlist);
            // Row 4 shows 1.2.300 once the speaker's info has arrived.
            Await.until("the speaker's info", 10000, () -> rowText(list, 4).contains("1.2.300"));
            assertTrue(rowText(list, 3), rowText(list, 3).contains(ip));

            // language: its row opens a choice, German goes to the speaker
            list.performItemClick(list.getChildAt(6), 6, 6);
            assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.German)));
            // The speaker reports German as "Ger_de" in its status.
            Await.until("German on the speaker", 10000, () -> "Ger_de".equals(status(ip).getString("language")));
            Await.until("German in the info list", 5000, () -> rowText(list, 6).contains(home.getString(R.string.German)));

            // the option page: rename
            home.findViewById(R.id.vbtn4).performClick();
            SpeakerSettingMenu menu = (SpeakerSettingMenu) page(home);
            menu.getView().findViewById(R.id.vbtn1).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.valias)).setText("Workshop");
            d.findViewById(R.id.vconfirm).performClick();
            Await.until("the new name on the speaker", 10000, () -> "Workshop".equals(status(ip).getString("DeviceName")));

            // sleep timer: the panel's bar, half an hour
            menu.getView().findViewById(R.id.vbtn7).performClick();
            com.views.view.seekbar.rbalarm.AlarmRangeBar bar = menu.getView().findViewById(R.id.valarmbar);
            shadowOf(Looper.getMainLooper()).idle();
            // The tap lands one eighth of the way along the track, measured inside a 12 dp inset
            // at each end of the padded width; the page maps that to half an hour.
            float x = bar.getPaddingLeft() + 12 * bar.getResources().getDisplayMetrics().density
                    + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - 24 * bar.getResources().getDisplayMetrics().density) / 8f;
            long t = android.os.SystemClock.uptimeMillis();
            bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
            bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, 10, 0));
            // 1700 leaves room for the seconds that pass before the value is read, and the
            // countdown starting with "29:" fits the same half hour.
            Await.until("the sleep timer on the speaker", 10000, () -> Integer.parseInt(SpeakerStandIn.command(ip, "getShutdown").trim()) > 1700);
            TextView timer = menu.getView().findViewById(R.id.vtimer1);
            Await.until("the countdown shown", 5000, () -> timer.getVisibility() == View.VISIBLE && timer.getText().toString().startsWith("29:"));
        }
    }

    public static Fragment open(DeviceInfoHomeActivity home, Fragment from, int button) {
        // The click is made on the given page's view, and the page that replaces it is then
        // returned.
        from.getView().findViewById(button).performClick();
        return page(home);
    }

    @Test
    public void feedbackFetchesTheSpeakersSyslog() throws Exception {
        String ip = "127.0.0.38";
        try (SpeakerStandIn s = new SpeakerStandIn(ip + "=Library")) {
            DeviceInfoHomeActivity home = openSettings(ip);
            // The %20 is sent for the space, so the speaker's log reads "Reading room".
            SpeakerStandIn.command(ip, "setDeviceName:Reading%20room"); // something in its log
            Fragment feedback = open(home, open(home, page(home), R.id.vbtn4), R.id.vbtn10);
            assertTrue(feedback instanceof FeedbackFragment);
            // the page fetches every speaker's syslog (getsyslog, then /data/sys.log) for the report
            java.io.File log = new java.io.File(com.galsaza.action.log.LogPaths.syslogDir, ip.replace('.', '_') + "_sys.log");
            Await.until("the speaker's syslog saved", 30000, () -> log.exists()
                    && new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("httpapi setDeviceName:Reading room"));
        }
    }
}
