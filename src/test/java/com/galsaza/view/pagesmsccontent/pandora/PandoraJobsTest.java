/*
 * Tests Pandora sign-in made on the speaker through the app's login page. login opens the source
 * straight on PandoraLoginFragment, fills in email and password, and taps login; each test then
 * waits for its own outcome. Outcomes checked are the station list and a tapped station playing,
 * the app staying alive when the activity is recreated mid sign-in, and the wrong-credentials
 * toast.
 */
package com.galsaza.view.pagesmsccontent.pandora;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.pandora.PandoraLoginSessions;
import com.galsaza.jam.R;
import com.galsaza.testing.Await;
import com.galsaza.testing.SourceScreens;
import com.galsaza.testing.SpeakerStandIn;
import com.pulltorefresh.library.view.PTRListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pandora signs in on the speaker: the app backs up a queue with the account and reads the speaker's stations. */
@RunWith(RobolectricTestRunner.class)
public class PandoraJobsTest {

    /**
     * The await in open fails if the speaker already shows a Pandora account, because no login
     * page would appear.
     */
    static void login(SourceScreens s, String email, String password) throws Exception {
        PandoraLoginFragment page = s.open("pandora", PandoraLoginFragment.class); // the speaker holds no Pandora account yet
        ((EditText) page.getView().findViewById(R.id.vpandora_name)).setText(email);
        ((EditText) page.getView().findViewById(R.id.vpandora_pwd)).setText(password);
        s.click(page, R.id.vpandora_login);
    }

    @Test
    public void theRightAccountListsTheSpeakersStationsAndATapPlaysOne() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.85")) {
            login(s, "listener@example.com", "pandora1");
            PandoraStationsFragment stations = s.await(PandoraStationsFragment.class);
            ListView list = ((PTRListView) stations.getView().findViewById(R.id.vlist)).getRefreshableView();
            // Header views are subtracted, so exactly three station rows must load within 20 s.
            Await.until("three stations", 20000, () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 3);
            ListAdapter adapter = list.getAdapter();
            // The position skips the headers and takes the second station row; its click must make
            // the speaker play the queue named next.
            adapter.getView(list.getHeaderViewsCount() + 1, null, list).performClick();
            Await.until("the station playing", 10000, () -> String.valueOf(SpeakerStandIn.command(s.ip, "getPlayerStatus"))
                    .contains("\"queue\":\"Jazz Classics Radio\""));
        }
    }

    @Test
    public void turningThePhoneWhileSigningInLeavesTheAppRunning() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.210")) {
            // Clears any saved session, so the isLoginOK wait below can only be met by this
            // sign-in.
            PandoraLoginSessions.logout();
            login(s, "listener@example.com", "pandora1");
            s.activity.recreate(); // the page that sent the login is gone when the answer comes
            Await.until("the account saved", 20000, PandoraLoginSessions::isLoginOK);
            // The pause lets the answer's follow-up work be posted. Idling the main looper then
            // runs it on the recreated activity, and the test passes if nothing throws.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle(); // the answer's step to the stations
        }
    }

    @Test
    public void aWrongPasswordShowsTheSpeakersCode3Message() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.86")) {
            login(s, "listener@example.com", "wrong");
            // The expected text comes from the app's resources, so it matches the locale the test
            // runs in.
            String expected = s.activity.getString(R.string.Wrong_email_address_or_password);
            Await.until("the code 3 message", 20000, () -> ShadowToast.getLatestToast() != null
                    && expected.equals(String.valueOf(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.vtitle)).getText())));
            // After the toast the app is still on the login page.
            assertTrue(s.content() instanceof PandoraLoginFragment);
        }
    }
}
