/*
 * Prepares the main screen for tests that enter a music service. The constructor waits until
 * DeviceManager lists the address with a devStatus, makes that device current and sets its
 * controller, builds MusicContentPagersActivity, switches to the source tab, and notifies menu
 * support. open then finds a grid entry by type through the adapter's private items list, and page
 * returns the fragment in vfrag.
 */
package com.galsaza.view.pagesmsccontent;

import android.widget.GridView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.ServiceManager;
import com.galsaza.testing.Await;

import org.robolectric.Robolectric;

/** The main screen with a stand-in speaker picked, its source grid on show (tests' way in to a music service). */
public class SourceGrid {
    public final MusicContentPagersActivity activity;
    public final DeviceItem device;

    public SourceGrid(String ip) throws Exception {
        // Waits for devStatus as well as the device, since the device alone is not enough here.
        Await.until("speaker " + ip, 20000, () -> find(ip) != null && find(ip).devStatus != null);
        device = find(ip);
        // The controller and current device are set before the activity is built, so the screen
        // starts with this speaker.
        WAApplication.instance.setDeviceController(ServiceManager.getInstance().getController(device.uuid));
        WAApplication.instance.currentDevice = device;
        activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        activity.selectSourceTab(true);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        com.galsaza.model.menuslide.MenuSlideManager.getInstance().notifyMenuSupport();
    }

    /** Taps the grid entry of that type ("TiDal", "Rhapsody", ...). */
    public void open(String type) throws Exception {
        Await.until("the source grid", 5000, () -> grid() != null && grid().getAdapter() != null && grid().getAdapter().getCount() > 0);
        GridView g = grid();
        // The adapter's private field "items" is read by reflection; if it is absent,
        // getDeclaredField throws NoSuchFieldException.
        java.lang.reflect.Field f = g.getAdapter().getClass().getDeclaredField("items");
        f.setAccessible(true);
        java.util.List<MenuSlideItem> items = (java.util.List<MenuSlideItem>) f.get(g.getAdapter());
        for (int i = 0; i < items.size(); i++)
            if (type.equals(items.get(i).type)) {
                // Clicks with a null view, using the list index as both position and id.
                g.performItemClick(null, i, i);
                return;
            }
        // A missing type fails the test with its name.
        throw new AssertionError("no " + type + " in the source grid");
    }

    GridView grid() {
        return (GridView) activity.findViewById(R.id.gview);
    }

    /** The page shown in the content frame (the last one added). */
    public androidx.fragment.app.Fragment page() {
        androidx.fragment.app.Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.vfrag);
        return f;
    }

    /**
     * Returns the first listed device at that address, or null.
     */
    static DeviceItem find(String ip) {
        for (DeviceItem d : DeviceManager.getInstance().getDeviceList())
            if (ip.equals(d.IP))
                return d;
        return null;
    }
}
