/*
 * Runs the TIDAL second path under Robolectric against a local TIDAL server whose base and auth
 * URLs are written into the static ApiUrls fields before the TIDAL source opens. The sign-in
 * page's URL is fetched over HTTP with redirects turned off, so the server's 302 Location can be
 * handed to the web view client by hand, which moves the app to the home page. Rows are then found
 * through action by list title and button label, and playback and queueing are checked through the
 * speaker's player status and a SOAP BrowseQueue reply.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.galsaza.view.pagesmsccontent.tidal.TidalPages.has;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.galsaza.testing.Await;
import com.galsaza.testing.SourceScreens;
import com.galsaza.testing.SpeakerStandIn;
import com.zentalia.lpmstidal.util.ApiUrls;
import com.zentalia.lpmstidalui.page.TidalHomeFragment;
import com.zentalia.lpmstidalui.page.TidalLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import tidal.TidalServer;

/** TIDAL's second path (a speaker with tidal_version 2.x): sign-in on TIDAL's page, the TIDAL pages' lists played on the speaker. */
@RunWith(RobolectricTestRunner.class)
public class TidalSecondPathTest {

    @Test
    public void signInOnTidalsPageThenAListPlaysAndAnotherIsAddedToTheQueue() throws Exception {
        // Port 0 is passed, and the URLs used below are read back from the server only after
        // start, so they carry the port it actually listens on.
        TidalServer cloud = new TidalServer(0);
        cloud.start();
        // These are static fields, so they stay set for any later test in the same JVM; the
        // finally block stops the server but does not reset them.
        ApiUrls.apiBaseUrl = cloud.baseUrl();
        ApiUrls.authBaseUrl = cloud.authUrl();
        // The try-with-resources closes the screens before the finally block stops the server; the
        // second argument gives the speaker a tidal_version of 2.0, which selects this second
        // path.
        try (SourceScreens s = new SourceScreens("127.0.0.165", "-Dspeaker.tidalVersion=2.0")) {
            s.open("TiDal");
            TidalLoginFragment login = s.await(TidalLoginFragment.class);
            // Child index 2 depends on the layout order back button, progress, web view; any
            // change to that order breaks this cast.
            WebView web = (WebView) ((ViewGroup) login.getView()).getChildAt(2); // back, progress, web view
            // the person signs in on the page the web view shows; TIDAL sends it to the speaker's redirect address
            HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&user=ann").openConnection();
            // With redirects off, the 302 and its Location header stay visible instead of being
            // followed to the speaker's redirect address.
            c.setInstanceFollowRedirects(false);
            assertEquals(302, c.getResponseCode());
            // Passing the redirect URL to the client does what the web view would do on
            // navigation, and that is what opens the home fragment.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
            TidalHomeFragment home = s.await(TidalHomeFragment.class);
            // The album's "Play next" button appears only once the lists have loaded, so it serves
            // as the readiness signal.
            Await.until("the lists", 20000, () -> action(home.getView(), "Northern Lights", "Play next") != null);

            action(home.getView(), "Chill Evening", "Play").performClick();
            // The regex requires these fields in this order in the status text: state play, 3
            // items, and the queue named after the playlist.
            Await.until("the playlist playing", 20000, () -> String.valueOf(SpeakerStandIn.command(s.ip, "getPlayerStatus"))
                    .matches(".*\"status\":\"play\".*\"plicount\":\"3\".*\"queue\":\"Chill Evening\".*"));
            action(home.getView(), "Northern Lights", "Play next").performClick();
            // Play next adds one track to the three already queued, so the count goes from 3 to 4.
            Await.until("the album's first track in the queue", 20000, () -> String.valueOf(SpeakerStandIn.command(s.ip, "getPlayerStatus")).contains("\"plicount\":\"4\""));
            String queue = s.soap("PlayQueue", "BrowseQueue", "QueueName", "CurrentQueue");
            assertTrue(queue, queue.contains("Polar Sky") && queue.contains("Chill Evening"));
        } finally {
            cloud.stop();
        }
    }

    /** The button of that label in the row of that list. */
    static View action(View v, String list, String label) {
        // Depth-first search in child order: a Button matches only if its text equals label and
        // its parent view contains the list title, so the first match wins and null means no such
        // row.
        if (v instanceof Button && ((Button) v).getText().toString().equals(label) && has((View) v.getParent(), list)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = action(((ViewGroup) v).getChildAt(i), list, label);
                if (found != null) return found;
            }
        return null;
    }
}
