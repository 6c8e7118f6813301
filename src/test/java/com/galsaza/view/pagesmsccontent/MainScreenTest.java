/*
 * Checks the main screen and also provides the helpers that the package's other tests use. open
 * builds, shows and drains MusicContentPagersActivity; await polls a condition while advancing the
 * app's clock; tab finds a page fragment by class; and row finds the laid-out device-list row for
 * an address. TABS lists the page classes in tab order, so TABS[i] is the page that tab i must
 * show.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.ServiceManager;
import com.galsaza.testing.Await;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.view.pagesmsccenter.PlayControlFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The main screen: its four tabs, the mini bar and large player, and picking a speaker in the device list. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The order matters: tests index it by tab position, and other tests click tabs by these
     * positions.
     */
    static final Class<?>[] TABS = {SpeakerGroupFragment.class, LeftMenuFragment.class, BottomPlayerFragment.class, IntercomFragment.class};

    static MusicContentPagersActivity open() {
        MusicContentPagersActivity a = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().visible().get();
        // Draining the main looper after setup runs the work the screen posted, before callers
        // look at its views.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Waits with the app's clock running (its handlers post with delays). */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        // Each poll first advances the main looper's clock by 100 ms, so delayed handler posts get
        // to run while the test waits up to 20 s.
        Await.until(what, 20000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /**
     * Returns the first attached fragment of that class, or null when none is attached.
     */
    static Fragment tab(MusicContentPagersActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f;
        return null;
    }

    @Test
    public void comesUpWithFourTabsEachShowingItsPage() throws Exception {
        String ip = "127.0.0.20";
        try (SpeakerStandIn speaker = new SpeakerStandIn(ip + "=Study")) {
            MusicContentPagersActivity a = open();
            TitleIndicator bar = a.getTitleIndicator();
            assertEquals(4, bar.getTabCount());
            assertTrue(a.getSupportFragmentManager().findFragmentByTag("play control up") instanceof PlayControlFragment);
            // the first speaker found becomes the current one
            await("Study in the device list", () -> row(a, ip) != null && WAApplication.instance.currentDevice != null);
            // For each tab, the pager must move to that index and the page must be added with a
            // view. The mini bar must be GONE only for i == 2, the player tab.
            for (int i = TABS.length - 1; i >= 0; i--) {
                bar.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(i, a.viewPager.getCurrentItem());
                Fragment page = tab(a, TABS[i]);
                assertNotNull(TABS[i].getSimpleName(), page);
                assertTrue(TABS[i].getSimpleName(), page.isAdded() && page.getView() != null);
                // the mini bar makes way for the player tab
                assertEquals(i == 2 ? View.GONE : View.VISIBLE, a.findViewById(R.id.vminiheader).getVisibility());
            }
            a.miniHeader.findViewById(R.id.vfooter).performClick(); // the mini bar opens the large player
            assertEquals(View.VISIBLE, a.findViewById(R.id.vlarge_plyctrl_frame).getVisibility());
            // The back arrow of the tagged play-control fragment must hide the large player again.
            a.getSupportFragmentManager().findFragmentByTag("play control up").getView().findViewById(R.id.vimg_back).performClick();
            assertEquals(View.GONE, a.findViewById(R.id.vlarge_plyctrl_frame).getVisibility());
        }
    }

    @Test
    public void aSecondMainScreenComesUpWithItsPlayerTab() {
        // The first screen stays open, and the second must still build its own player tab.
        open();
        MusicContentPagersActivity second = open(); // the setup wizard opens one more
        assertNotNull(tab(second, BottomPlayerFragment.class).getView().findViewById(R.id.vplayctrl));
    }

    @Test
    public void pickingAnotherSpeakerMakesItCurrentAndRebuildsTheSourceGrid() throws Exception {
        try (SpeakerStandIn speakers = new SpeakerStandIn("127.0.0.21=Attic", "127.0.0.22=Porch")) {
            MusicContentPagersActivity a = open();
            await("both speakers listed", () -> row(a, "127.0.0.21") != null && row(a, "127.0.0.22") != null
                    && WAApplication.instance.currentDevice != null);
            // Whichever of the two speakers did not become current is the one to pick.
            String other = WAApplication.instance.currentDevice.IP.equals("127.0.0.21") ? "127.0.0.22" : "127.0.0.21";
            GridView grid = a.findViewById(R.id.gview);
            // The old adapter is kept so that "rebuilt" can mean a different adapter object with
            // more than one entry.
            Object before = grid.getAdapter();
            row(a, other).findViewById(R.id.vsong_album).performClick();
            DeviceItem picked = WAApplication.instance.currentDevice;
            assertEquals(other, picked.IP);
            // Picking also switches the app's controller to the one ServiceManager holds for the
            // picked uuid.
            assertEquals(ServiceManager.getInstance().getController(picked.uuid), WAApplication.instance.getDeviceController());
            await("the source grid rebuilt", () -> grid.getAdapter() != before && grid.getAdapter().getCount() > 1);
        }
    }

    /** The row of the device list (tab 0) showing the speaker at ip. */
    static View row(MusicContentPagersActivity a, String ip) {
        // Returns null until the page, its adapter and the adapter's list all exist, so it can be
        // polled safely.
        SpeakerGroupFragment page = (SpeakerGroupFragment) tab(a, SpeakerGroupFragment.class);
        android.widget.ListView list = a.findViewById(R.id.vdslv);
        if (page == null || page.deviceAdapter == null || page.deviceAdapter.getDeviceList() == null)
            return null;
        // An exact 1080×1920 measure and layout makes the ListView create child views without a
        // real window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        java.util.List<DeviceItem> rows = page.deviceAdapter.getDeviceList();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Maps child i to its adapter position: with the first visible position 0 and one
            // header, child 1 is row 0. Only rows that are laid out can be found.
            int at = list.getFirstVisiblePosition() + i - list.getHeaderViewsCount();
            if (at >= 0 && at < rows.size() && ip.equals(rows.get(at).IP))
                return list.getChildAt(i);
        }
        return null;
    }
}
