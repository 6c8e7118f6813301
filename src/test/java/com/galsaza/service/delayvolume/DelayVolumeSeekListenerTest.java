/*
 * Drives DelayVolumeSeekListener with the SeekBar callbacks a user drag produces, in the order
 * start tracking, progress changed, stop tracking, and records what it reports to its
 * DelayVolumeListener. A 30→40 drag is expected to be applied as 40 after exactly one commit, and
 * a first jump of 25 is expected to be undone.
 */
package com.galsaza.service.delayvolume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DelayVolumeSeekListenerTest {

    static class Recorder implements DelayVolumeListener {
        /**
         * The latch opens on the first apply, and the value starts at -1, so an apply that never
         * arrives fails the checks.
         */
        final CountDownLatch applied = new CountDownLatch(1);
        final AtomicInteger value = new AtomicInteger(-1);
        int commits;
        public void onVolumeDragStart(int startValue) { }
        public void onVolumeDragging() { }
        public void onVolumeCommitted() { commits++; }
        public void onVolumeApplied(int finalValue) { value.set(finalValue); applied.countDown(); }
    }

    @Test
    public void releaseAppliesTheReleasedVolume() throws Exception {
        Recorder r = new Recorder();
        DelayVolumeSeekListener l = new DelayVolumeSeekListener(r);
        SeekBar bar = new SeekBar(RuntimeEnvironment.getApplication());
        bar.setMax(100);
        bar.setProgress(30);
        l.onStartTrackingTouch(bar);
        bar.setProgress(40);
        l.onProgressChanged(bar, 40, true);
        l.onStopTrackingTouch(bar);
        // The test waits up to 2 s for the apply instead of expecting it inside
        // onStopTrackingTouch.
        assertTrue(r.applied.await(2, TimeUnit.SECONDS));
        assertEquals(40, r.value.get());
        assertEquals(1, r.commits);
    }

    @Test
    public void aFirstJumpOfMoreThanTwentySnapsBackAndCommitsNothing() {
        Recorder r = new Recorder();
        DelayVolumeSeekListener l = new DelayVolumeSeekListener(r);
        SeekBar bar = new SeekBar(RuntimeEnvironment.getApplication());
        bar.setMax(100);
        bar.setProgress(30);
        l.onStartTrackingTouch(bar);
        bar.setProgress(55);
        l.onProgressChanged(bar, 55, true);
        // Moving from 30 to 55 is a jump of 25, over the limit of 20, so the bar is expected back
        // at 30 at once and still after release.
        assertEquals(30, bar.getProgress());
        l.onStopTrackingTouch(bar);
        assertEquals(30, bar.getProgress());
        assertEquals(0, r.commits);
    }
}
