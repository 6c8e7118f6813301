package com.galsaza.view.pagesmsccontent.rhapsody;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.galsaza.action.rhapsody.RhapsodyUrls;
import com.galsaza.jam.R;
import com.galsaza.testing.Await;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.view.pagesmsccontent.SourceGrid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import napster.NapsterServer;

/** Napster from the source grid: sign-in through the speaker, the home page from the stand-in cloud, play on the speaker. */
@RunWith(RobolectricTestRunner.class)
public class NapsterScreensTest {
    /**
     * Recreated for each test by cloud() and stopped by stop(); its requests list records the
     * paths the app called.
     */
    NapsterServer cloud;

    @Before
    public void cloud() throws Exception {
        // Port 0 lets the server take any free port, so baseUrl() is only known after start().
        cloud = new NapsterServer(0);
        cloud.start();
        // Both the plain and the HTTP base URL must name the local server, or some app calls would
        // miss it.
        RhapsodyUrls.baseUrl = RhapsodyUrls.httpBaseUrl = cloud.baseUrl();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    @Test
    public void signInThenTopTracksPlayOnTheSpeaker() throws Exception {
        // The speaker is given as address=name; try-with-resources shuts it down even when a wait
        // times out.
        try (SpeakerStandIn speaker = new SpeakerStandIn("127.0.0.68=Napster")) {
            SourceGrid s = new SourceGrid("127.0.0.68");
            s.open("Rhapsody");
            // The page being the login fragment is not enough: its view must exist before its
            // fields can be found.
            Await.until("login page", 20000, () -> s.page() instanceof RhapsodyLoginFragment && s.page().getView() != null);
            View login = s.page().getView();
            ((EditText) login.findViewById(R.id.et_username)).setText("cat@example.com");
            ((EditText) login.findViewById(R.id.et_passwd)).setText("secret");
            login.findViewById(R.id.vconfirm).performClick();
            Await.until("home page", 20000, () -> s.page() instanceof RhapsodyFragment && s.page().getView() != null);
            // The recorded requests show when the home page has asked for its top tracks.
            Await.until("top tracks loaded", 20000, () -> cloud.requests.stream().anyMatch(r -> r.contains("/v1/tracks/top")));
            View play = s.page().getView().findViewById(R.id.listener_network_play);
            // the page ignores the tap until its top tracks are in; the speaker then fetches the list from the cloud
            Await.until("queued on the speaker", 20000, () -> {
                // The tap is repeated on each poll, because taps made before the tracks arrive are
                // dropped.
                play.performClick();
                return String.valueOf(SpeakerStandIn.command("127.0.0.68", "getPlayerStatus")).contains("\"queue\":\"rhapsody top tracks\"");
            });
            String st = SpeakerStandIn.command("127.0.0.68", "getPlayerStatus");
            // The full status is the assertion message, so a failure shows what the speaker
            // reported.
            assertTrue(st, st.contains("\"plicount\":\"7\""));
        }
    }
}
