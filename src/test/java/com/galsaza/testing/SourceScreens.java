package com.galsaza.testing;

import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.ServiceManager;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A speaker stand-in chosen as the current device, and the music screen open on its source grid. */
public class SourceScreens implements AutoCloseable {
    public final SpeakerStandIn speaker;
    public final String ip;
    public final DeviceItem device;
    public final MusicContentPagersActivity activity;

    /** settings: speaker settings "-Dspeaker.x=v" (see SpeakerStandIn). */
    public SourceScreens(String ip, String... settings) throws Exception {
        this.ip = ip;
        List<String> args = new ArrayList<>(Arrays.asList(settings));
        args.add(ip + "=Radio");
        speaker = new SpeakerStandIn(args.toArray(new String[0]));
        try {
            Await.until("the speaker in DeviceManager", 20000, () -> find(ip) != null
                    && ServiceManager.getInstance().getController(find(ip).uuid) != null);
            device = find(ip);
            activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
            // chosen as the device list does it
            WAApplication.instance.setDeviceController(ServiceManager.getInstance().getController(device.uuid));
            WAApplication.instance.currentDevice = device;
            MenuSlideManager.getInstance().setUuid(device.uuid);
            activity.selectSourceTab(true);
        } catch (Exception | Error e) {
            speaker.close();
            throw e;
        }
    }

    static DeviceItem find(String ip) {
        for (DeviceItem d : DeviceManager.getInstance().getDeviceList())
            if (ip.equals(d.IP))
                return d;
        return null;
    }

    /** Taps the source of that type in the grid. */
    public void open(String type) throws Exception {
        open(activity, type);
    }

    /** Taps the source of that type in the grid of the main screen a. */
    public static void open(MusicContentPagersActivity a, String type) throws Exception {
        Await.until("the source grid", 10000, () -> {
            GridView grid = a.findViewById(R.id.gview);
            return grid != null && grid.getAdapter() != null && position(grid, type) >= 0;
        });
        GridView grid = a.findViewById(R.id.gview);
        int p = position(grid, type);
        grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
    }

    /** Taps the source of that type in the grid and waits for the page it opens, laid out. */
    public <T extends Fragment> T open(String type, Class<T> page) throws Exception {
        open(type);
        T shown = await(page);
        Ui.layout(activity);
        return shown;
    }

    @SuppressWarnings("unchecked")
    private static int position(GridView grid, String type) throws Exception {
        java.lang.reflect.Field f = grid.getAdapter().getClass().getDeclaredField("items");
        f.setAccessible(true);
        java.util.List<MenuSlideItem> items = (java.util.List<MenuSlideItem>) f.get(grid.getAdapter());
        for (int i = 0; i < items.size(); i++)
            if (type.equals(items.get(i).type))
                return i;
        return -1;
    }

    /** The page shown in the content frame. */
    public Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.vfrag);
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T await(Class<T> page) throws Exception {
        try {
            Await.until(page.getSimpleName() + " shown", 15000, () -> page.isInstance(content()) && content().getView() != null);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (the page shown: " + content() + ")");
        }
        return (T) content();
    }

    public void click(Fragment page, int id) {
        View v = page.getView().findViewById(id);
        v.performClick();
    }

    /** Types the words into the page's search box (its SearchHistoryPopup) and taps Search. */
    public static void search(Fragment page, String words) throws Exception {
        for (Class<?> c = page.getClass(); c != null; c = c.getSuperclass())
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getType() == com.galsaza.view.dialog.SearchHistoryPopup.class) {
                    f.setAccessible(true);
                    com.galsaza.view.dialog.SearchHistoryPopup popup = (com.galsaza.view.dialog.SearchHistoryPopup) f.get(page);
                    com.galsaza.view.SearchView box = popup.getContentView().findViewById(R.id.vsearch_view);
                    box.setInputText(words);
                    box.getChildAt(1).performClick();
                    return;
                }
        throw new AssertionError("no search box on " + page);
    }

    /** The last shown dialog of that type, once it shows. */
    @SuppressWarnings("unchecked")
    public static <T extends android.app.Dialog> T dialog(Class<T> type) throws Exception {
        Await.until(type.getSimpleName() + " shown", 10000, () -> last(type) != null);
        return (T) last(type);
    }

    private static android.app.Dialog last(Class<?> type) {
        android.app.Dialog found = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (type.isInstance(d) && d.isShowing())
                found = d;
        return found;
    }

    /** A SOAP action on the speaker, as a test reads its state; the response envelope. */
    public String soap(String service, String action, String... args) throws Exception {
        return SpeakerStandIn.soap(ip, service, action, args);
    }

    public String status() {
        return SpeakerStandIn.command(ip, "getStatusEx");
    }

    @Override
    public void close() throws Exception {
        WAApplication.instance.currentDevice = null;
        speaker.close();
    }
}
