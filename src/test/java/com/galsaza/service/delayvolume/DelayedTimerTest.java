/*
 * Checks DelayedTimer(300). It is valid at first, and stays invalid during a drag even past 300
 * ms. After release it stays invalid until 300 ms have passed since the last updateStartTime.
 */
package com.galsaza.service.delayvolume;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DelayedTimerTest {

    @Test
    public void speakerValuesWaitWhileDraggingAndForTheHoldOffAfter() throws Exception {
        DelayedTimer timer = new DelayedTimer(300);
        assertTrue(timer.isValidate());

        timer.setRefreshTime(true);
        timer.updateStartTime();
        assertFalse(timer.isValidate());
        Thread.sleep(350);
        assertFalse("still dragging", timer.isValidate());

        timer.setRefreshTime(false);
        timer.updateStartTime();
        assertFalse(timer.isValidate());
        Thread.sleep(350);
        assertTrue(timer.isValidate());
    }
}
