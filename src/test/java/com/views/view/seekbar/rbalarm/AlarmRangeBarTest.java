/*
 * Checks that the range bar reports a value only when the thumb is released, and that it reports
 * the tick nearest the release point.
 */
package com.views.view.seekbar.rbalarm;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmRangeBarTest {

    @Test
    public void releasingTheThumbReportsTheNearestTick() {
        AlarmRangeBar bar = new AlarmRangeBar(RuntimeEnvironment.getApplication());
        HashMap<Integer, String> labels = new HashMap<Integer, String>();
        // Five labels, 0hr to 4hr, give the bar five ticks.
        for (int i = 0; i < 5; i++) labels.put(i, i + "hr");
        bar.setBarTexts(labels);
        bar.layout(0, 0, 212, 60); // ticks at 12, 62, 112, 162, 200 (density 1)
        final int[] chosen = {-1};
        // The listener's a records the reported value; b is left empty.
        bar.setOnRangeBarChangeListener(new AlarmRangeBar.a() {
            public void a(AlarmRangeBar b, int value) { chosen[0] = value; }
            public void b(AlarmRangeBar b, int leftValue) { }
        });
        long t = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10, 0));
        // Down and move alone report nothing, so the value stays at -1.
        assertEquals(-1, chosen[0]);
        bar.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 10, 0));
        // Released at x=120, the thumb is 8 px from the tick at 112 and 42 px from the one at 162,
        // so tick index 2 is reported.
        assertEquals(2, chosen[0]);
    }
}
