/*
 * Checks the intercom tab against one SpeakerStandIn speaker whose "standin:intercom" command
 * reports its state as JSON with busy, played, last and bytes. The test grants RECORD_AUDIO, gives
 * Robolectric's AudioRecord a paced source, deselects every other speaker in the intercom list,
 * and then holds the talk button with a pair of touch events. The button and rowNamed helpers
 * search the page's views and the list's adapter, and the finally block clears the audio source so
 * later tests do not inherit it.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.testing.SpeakerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;

/** The intercom tab: holding the talk button sends the microphone to the selected speaker, which plays it. */
@RunWith(RobolectricTestRunner.class)
public class IntercomScreenTest {
    /**
     * The address used both by the test's speaker and by intercom().
     */
    static final String IP = "127.0.0.24";

    /**
     * Each call asks the speaker again, so polls see its latest state.
     */
    static JSONObject intercom() throws Exception {
        return new JSONObject(SpeakerStandIn.command(IP, "standin:intercom"));
    }

    @Test
    public void holdingTalkSendsAMessageToTheSelectedSpeaker() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] data, int off, int len, boolean blocking) {
                // Each read sleeps 20 ms and reports the full length, so recording runs at a paced
                // rate instead of spinning.
                SystemClock.sleep(20);
                return len; // a quiet microphone
            }
        });
        try (SpeakerStandIn speaker = new SpeakerStandIn(IP + "=Nursery")) {
            MusicContentPagersActivity a = MainScreenTest.open();
            MainScreenTest.await("Nursery in the device list", () -> MainScreenTest.row(a, IP) != null);
            // Child 3 of the title indicator is the intercom tab, matching the order of
            // MainScreenTest.TABS.
            a.getTitleIndicator().getChildAt(3).performClick();
            View page = MainScreenTest.tab(a, IntercomFragment.class).getView();
            ListView list = page.findViewById(R.id.vlist);
            MainScreenTest.await("Nursery in the intercom list", () -> rowNamed(list, "Nursery") >= 0);
            // every speaker starts selected: talk to Nursery only (the others belong to other tests)
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (i != rowNamed(list, "Nursery"))
                    list.getAdapter().getView(i, null, list).findViewById(R.id.vbtn1).performClick();

            // The button is found by walking the page, because the list rows reuse the id vbtn1.
            View talk = button(page, list);
            // The down event starts the hold, and the speaker must report busy before the clock
            // moves on.
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            MainScreenTest.await("Nursery taking the message", () -> "1".equals(intercom().getString("busy")));
            // idleFor moves the app's clock 2.5 s, and the real 500 ms sleep gives background
            // threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500)); // held for 2.5 s
            Thread.sleep(500);
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            MainScreenTest.await("Nursery playing the message", () -> intercom().getInt("played") == 1);
            // The speaker's last command must begin with "TALK 16000", and some audio bytes must
            // have arrived.
            assertTrue(intercom().getString("last").startsWith("TALK 16000"));
            assertTrue(intercom().getLong("bytes") > 0);
        } finally {
            ShadowAudioRecord.clearSource();
        }
    }

    /** The talk button (vbtn1 outside the list, whose rows reuse the id). */
    static View button(View v, ListView list) {
        // The walk stops at the list, so a row's vbtn1 is never matched. It is depth-first, and
        // the first match wins.
        if (v == list)
            return null;
        if (v.getId() == R.id.vbtn1)
            return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = button(((android.view.ViewGroup) v).getChildAt(i), list);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Each row is built fresh with getView(i, null, list) and matched on vtxt1. The first match is
     * returned, and -1 comes back when there is no adapter or no match.
     */
    static int rowNamed(ListView list, String name) {
        if (list.getAdapter() == null)
            return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.vtxt1)).getText().toString()))
                return i;
        }
        return -1;
    }
}
