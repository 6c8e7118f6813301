package com.galsaza.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.testing.Await;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.testing.Ui;
import com.galsaza.view.pagesmsccontent.DeviceList;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start (not a test: `mvn -B test` leaves it out): the app from its launcher against stand-in
 * speakers. Starts those of -Dspeakers ("ip=Name ...", as stubs/speaker/run.sh takes them) that do not answer yet
 * (-Dspeakers= starts none and waits for any), opens Splash2Activity, goes on to the main screen it starts, waits
 * until the device list shows them, prints them and saves the device list and the source grid under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        List<String> ips = new ArrayList<>(), missing = new ArrayList<>();
        for (String s : System.getProperty("speakers", "127.0.0.2=Kitchen 127.0.0.3=Bedroom").trim().split("\\s+"))
            if (!s.isEmpty()) {
                ips.add(s.split("=")[0]);
                if (SpeakerStandIn.command(s.split("=")[0], "getStatusEx") == null)
                    missing.add(s);
            }
        try (SpeakerStandIn started = missing.isEmpty() ? null : new SpeakerStandIn(missing.toArray(new String[0]))) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Splash2ActivityTest.PERMISSIONS);
            Splash2Activity splash = Robolectric.buildActivity(Splash2Activity.class).setup().get();
            Intent[] main = new Intent[1];
            Await.until("the splash to open the main screen", 5000, () -> {
                for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; )
                    if (i.getComponent().getClassName().equals(MusicContentPagersActivity.class.getName()))
                        main[0] = i;
                return main[0] != null;
            });
            MusicContentPagersActivity a = Robolectric.buildActivity(MusicContentPagersActivity.class, main[0]).setup().visible().get();
            Await.until((ips.isEmpty() ? "a speaker (-Dspeakers= starts none)" : "the speakers " + ips) + " in the main screen's device list", 30000, () -> {
                Ui.layout(a);
                boolean shown = ((ListView) a.findViewById(R.id.vdslv)).getAdapter() != null && !speakers(a).isEmpty();
                for (String ip : ips)
                    shown &= DeviceList.row(a, ip) != null;
                return shown;
            });
            Ui.layout(a);
            for (DeviceItem d : speakers(a)) {
                View row = DeviceList.row(a, d.IP);
                String singer = text(row, R.id.vsong_singer);
                System.out.println("speaker: " + text(row, R.id.drag_handle_title) + "  " + d.IP + "  plays: "
                        + text(row, R.id.vsong_title) + (singer.isEmpty() ? "" : " - " + singer));
            }
            save(a, "target/app-start-devices.png");
            a.getTitleIndicator().getChildAt(1).performClick(); // the source tab
            GridView grid = a.findViewById(R.id.gview);
            Await.until("the source grid", 5000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
            save(a, "target/app-start-sources.png");
        }
    }

    /** The rows showing a speaker (the list ends with an add-speaker row and two exit rows; a group has a title row). */
    static List<DeviceItem> speakers(MusicContentPagersActivity a) {
        List<DeviceItem> found = new ArrayList<>();
        for (DeviceItem d : DeviceList.rows(a))
            if (!"end release".equals(d.pendSlave) && !"group master".equals(d.pendSlave))
                found.add(d);
        return found;
    }

    static String text(View row, int id) {
        TextView t = row == null ? null : row.findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    /** Draws the window as the screen shows it into a PNG. */
    static void save(MusicContentPagersActivity a, String path) throws Exception {
        Ui.layout(a);
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: " + new File(path).getAbsolutePath());
    }
}
