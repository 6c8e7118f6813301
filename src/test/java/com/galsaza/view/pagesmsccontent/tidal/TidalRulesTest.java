package com.galsaza.view.pagesmsccontent.tidal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.jam.R;
import com.galsaza.testing.Await;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.view.pagesmsccontent.SourceGrid;
import com.galsaza.view.pagesmsccontent.tidal.search.TidalSearchFragment;
import com.galsaza.view.pagesmsccontent.tidal.whatsnew.TidalWhatsNewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tidal.TidalServer;

/** TIDAL's refusals: a wrong account, a session the speaker lost, an empty search, no network. */
@RunWith(RobolectricTestRunner.class)
public class TidalRulesTest {
    /**
     * Replaced before every test; a test that stops it early is still stopped again in stop().
     */
    TidalServer cloud;

    @Before
    public void cloud() throws Exception {
        cloud = new TidalServer(0);
        cloud.start();
        // The base URL is static, so it is reset for every test and the app's TIDAL requests reach
        // this server; cloud.requests then records them.
        TidalUrlBuilder.baseUrl = cloud.baseUrl();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /** The text of the app's last toast (its own toast view). */
    static String toast() {
        // The app's toasts carry their own view with a vtitle text view. A toast without a view
        // falls back to the plain text Robolectric recorded.
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return ((android.widget.TextView) t.getView().findViewById(R.id.vtitle)).getText().toString();
    }

    @Test
    public void aRefusedAccountStaysOnTheLoginPage() throws Exception {
        // Each test in both TIDAL classes uses a different speaker address.
        try (SpeakerStandIn speaker = new SpeakerStandIn("127.0.0.64=Tidal")) {
            SourceGrid s = new SourceGrid("127.0.0.64");
            s.open("TiDal");
            Await.until("login page", 20000, () -> s.page() instanceof TidalLoginFragment);
            TidalPages.signIn(s, "nobody");
            // The cloud refuses "nobody". The page must stay on login, and the service must still
            // report "not login".
            Await.until("refusal shown", 20000, () -> "wrong user name or password".equals(toast()));
            assertTrue(s.page() instanceof TidalLoginFragment);
            assertEquals("not login", TidalPages.userInfo().msg);
        }
    }

    @Test
    public void aSessionTheSpeakerLostLeadsBackToLogin() throws Exception {
        try (SpeakerStandIn speaker = new SpeakerStandIn("127.0.0.65=Tidal")) {
            // a sign-out from the home page (static flag, never cleared by a new sign-in) would silence the notice
            TidalBaseFragment.tidalLoggedIn = false;
            SourceGrid s = TidalPages.home("127.0.0.65");
            // Row 0 of the home menu opens What's New.
            TidalPages.clickRow((ListView) s.page().getView().findViewById(R.id.content_view), 0);
            Await.until("what's new", 20000, () -> s.page() instanceof TidalWhatsNewFragment);
            assertEquals("ok", SpeakerStandIn.command("127.0.0.65", "standin:expire:Tidal").toLowerCase());
            Await.until("logged-out notice", 20000, () -> notice() != null);
            Dialog notice = notice();
            // Confirming the notice must take the grid back to the login page.
            notice.findViewById(R.id.vconfirm).performClick();
            Await.until("login page", 20000, () -> s.page() instanceof TidalLoginFragment);
        }
    }

    @Test
    public void aSignOutFromHomeThenASignInLeavesTheNoticeOn() throws Exception {
        try (SpeakerStandIn speaker = new SpeakerStandIn("127.0.0.167=Tidal")) {
            // This test leaves the static flag as the earlier sign-out and sign-in set it, and
            // still expects the expiry notice to appear.
            SourceGrid s = TidalPages.home("127.0.0.167");
            ListView menu = (ListView) s.page().getView().findViewById(R.id.content_view);
            // The last row of the home menu holds the account entry with the logout control.
            menu.getAdapter().getView(menu.getAdapter().getCount() - 1, null, menu).findViewById(R.id.vlogout).performClick();
            Await.until("login page", 20000, () -> s.page() instanceof TidalLoginFragment);
            TidalPages.signIn(s, "ann@example.com");
            Await.until("home page", 20000, () -> s.page() instanceof TidalHomeFragment);
            assertEquals("ok", SpeakerStandIn.command("127.0.0.167", "standin:expire:Tidal").toLowerCase());
            Await.until("logged-out notice", 20000, () -> notice() != null);
            notice().findViewById(R.id.vconfirm).performClick();
            Await.until("login page again", 20000, () -> s.page() instanceof TidalLoginFragment);
        }
    }

    /**
     * Returns the first recorded LinkOkDialog that is still showing, or null when there is none,
     * which lets Await.until poll on it.
     */
    static Dialog notice() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof com.galsaza.view.dialog.LinkOkDialog && d.isShowing()) return d;
        return null;
    }

    @Test
    public void anEmptySearchAsksForWordsAndSendsNothing() throws Exception {
        try (SpeakerStandIn speaker = new SpeakerStandIn("127.0.0.66=Tidal")) {
            SourceGrid s = TidalPages.home("127.0.0.66");
            // vmore on the home page opens the search page.
            s.page().getView().findViewById(R.id.vmore).performClick();
            Await.until("search page", 20000, () -> s.page() instanceof TidalSearchFragment && s.page().getView() != null);
            // Three spaces count as no words: the page shows the enter-a-key hint, and no request
            // path in cloud.requests contains "/search/".
            TidalPages.search(s, "   ");
            Await.until("the hint", 5000, () -> s.activity.getString(R.string.Please_enter_a_key).equals(toast()));
            assertTrue(cloud.requests.stream().noneMatch(r -> r.contains("/search/")));
        }
    }

    @Test
    public void withoutTheCloudWhatsNewShowsLoadFailure() throws Exception {
        try (SpeakerStandIn speaker = new SpeakerStandIn("127.0.0.67=Tidal")) {
            SourceGrid s = TidalPages.home("127.0.0.67");
            // The server stops only after home has loaded, so just the What's New load fails, and
            // emtpy_layout becomes visible.
            cloud.stop();
            TidalPages.clickRow((ListView) s.page().getView().findViewById(R.id.content_view), 0);
            Await.until("what's new", 20000, () -> s.page() instanceof TidalWhatsNewFragment);
            Await.until("load failure", 20000, () -> s.page().getView().findViewById(R.id.emtpy_layout).getVisibility() == View.VISIBLE);
        }
    }
}
