package com.galsaza.view.pagesmsccontent;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.SeekBar;

import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.testing.SpeakerStandIn;

import java.time.Duration;
import java.util.List;

/** The device list (tab 0) as a finger and an eye use it, for the tests. */
public class DeviceList {

    /** Long-presses the drag handle of the row showing ip and drops it on the row showing toIp. */
    public static void drag(MusicContentPagersActivity a, String ip, String toIp) {
        ListView list = a.findViewById(R.id.vdslv);
        View from = row(a, ip), to = row(a, toIp);
        View handle = from.findViewById(R.id.drag_handle);
        int x = list.getWidth() / 2, y = from.getTop() + handle.getTop() + handle.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        int toY = to.getTop() + (y - from.getTop());
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** The row on screen showing the speaker at ip (the screen is tall enough for every row), or null. */
    public static View row(MusicContentPagersActivity a, String ip) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.vdslv);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getChildCount(); i++)
            if (ip.equals(rows(a).get(list.getFirstVisiblePosition() + i).IP))
                return list.getChildAt(i);
        return null;
    }

    /** Slides a seek bar to progress to, as a finger would. */
    public static void slide(SeekBar bar, int to) {
        int w = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x0 = bar.getPaddingLeft() + w * bar.getProgress() / (float) bar.getMax(), x1 = bar.getPaddingLeft() + w * to / (float) bar.getMax();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x1, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x1, bar.getHeight() / 2f, 0));
    }

    /** The rows of the device list, as the adapter has them. */
    public static List<DeviceItem> rows(MusicContentPagersActivity a) {
        return ((com.galsaza.adapter.DeviceListAdapter) ((ListView) a.findViewById(R.id.vdslv)).getAdapter()).getDeviceList();
    }

    public static int index(List<DeviceItem> rows, String ip) {
        for (int i = 0; i < rows.size(); i++)
            if (ip.equals(rows.get(i).IP))
                return i;
        return -1;
    }

    public static boolean slaveOf(String masterIp, String slaveIp) {
        String l = SpeakerStandIn.command(masterIp, "multiroom:getSlaveList");
        return l != null && l.contains("\"ip\":\"" + slaveIp + "\"");
    }
}
