/*
 * Drives TuneInListenerImpl through SourceScreens sessions, one per test with its own address,
 * each closed by try-with-resources. TuneInUtils.playStation must start the station on the
 * speaker. requestDeviceToken must fail until a Login SOAP action has been sent, and succeed
 * afterwards.
 */
package com.galsaza.action.tuneIn;

import static org.junit.Assert.assertEquals;

import com.galsaza.testing.Await;
import com.galsaza.testing.SourceScreens;
import com.zentalia.tuneIn.client.callback.TokenCallback;
import com.zentalia.tuneIn.utils.TuneInUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The new TuneIn module's calls into the app: a station to play, the speaker's TuneIn token. */
@RunWith(RobolectricTestRunner.class)
public class TuneInListenerTest {

    static String token(SourceScreens s) throws Exception {
        AtomicReference<String> result = new AtomicReference<String>();
        new TuneInListenerImpl().requestDeviceToken(s.activity, new TokenCallback() {
            // The two callbacks map to "ok" and "failed", so each answer is one comparable string.
            public void onSuccess() { result.set("ok"); }
            public void onFailure() { result.set("failed"); }
        });
        // Waits for up to ten seconds for either callback.
        Await.until("the token answer", 10000, () -> result.get() != null);
        return result.get();
    }

    @Test
    public void aStationTheModulePicksPlaysOnTheSpeaker() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.81")) {
            TuneInUtils.Companion.playStation(s.activity, "http://127.0.0.1/stream/jazz.mp3", "Jazz FM");
            // Both must hold: the player status names the queue "Jazz FM", and the CurrentQueue
            // browse result contains the stream URL.
            Await.until("Jazz FM playing", 10000, () -> String.valueOf(com.galsaza.testing.SpeakerStandIn.command(s.ip, "getPlayerStatus"))
                    .contains("\"queue\":\"Jazz FM\"") && s.soap("PlayQueue", "BrowseQueue", "QueueName", "CurrentQueue").contains("http://127.0.0.1/stream/jazz.mp3"));
        }
    }

    @Test
    public void theSpeakerGivesItsTokenOnlyWhenItsTuneInAccountIsSignedIn() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.82")) {
            assertEquals("failed", token(s));
            // Signs in with SessionId "newTuneIn"; after this the same token request succeeds.
            s.soap("PlayQueue", "Login", "UserName", "ann@example.com", "Password", "x", "SessionId", "newTuneIn", "Region", "");
            assertEquals("ok", token(s));
        }
    }
}
