/*
 * Tests Amazon Music against a local server whose auth, token, profile and catalogue URLs are
 * written into ApiConfig before each test. signIn opens the source, fetches the login page's URL
 * with redirects off and hands the 302 Location to the web view client, then waits for the first
 * catalogue page. The speaker's account is read over SOAP GetUserInfo, and tap binds a fresh
 * holder for a titled row and clicks it. The tests cover the purchase page for an unpaid account,
 * playing a track from a playlist for a subscriber, and refreshing an expired token before it is
 * resent to the speaker.
 */
package com.zentalia.amazonmusic_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.testing.Await;
import com.galsaza.testing.SourceScreens;
import com.galsaza.testing.SpeakerStandIn;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.custom.pullLoadMoreRecyclerView.PullLoadMoreRecyclerView;
import com.zentalia.amazonmusic_library.utils.ApiConfig;
import com.zentalia.amazonmusic_library.view.account.AMLogin;
import com.zentalia.amazonmusic_library.view.account.AMVipBuy;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;
import com.zentalia.amazonmusic_library.view.index.PrimeIndex;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import amazon.AmazonServer;

/** Amazon Music from the source grid: Login with Amazon, the token handed to the speaker, browse, play, the subscription gate. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class AmazonMusicJobsTest {
    private AmazonServer server;
    /**
     * Opened in setUp and closed in tearDown before the server stops.
     */
    private SourceScreens screens;

    @Before
    public void setUp() throws Exception {
        server = new AmazonServer(0);
        String base = "http://127.0.0.1:" + server.start();
        // Each URL is a path on the same local server, which handles auth, token, profile and
        // music requests.
        ApiConfig.AUTH_URL = base + "/ap/oa";
        ApiConfig.TOKEN_URL = base + "/auth/o2/token/";
        ApiConfig.PROFILE_URL = base + "/user/";
        ApiConfig.BASE_URL = base + "/music/";
        screens = new SourceScreens("127.0.0.71");
    }

    @After
    public void tearDown() throws Exception {
        screens.close();
        server.stop();
    }

    /** Opens Amazon Music and signs in on the Login with Amazon page; the first catalogue page. */
    private PrimeIndex signIn(String user) throws Exception {
        screens.open("Prime");
        AMLogin login = screens.await(AMLogin.class);
        WebView web = login.getView().findViewById(R.id.primemusic_webview);
        // the person signs in on the page the web view shows; the service sends it to the app's redirect address
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&user=" + user).openConnection();
        // With redirects off, the 302 and its Location header can be read and given to the web
        // view client by hand.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
        // The first catalogue page replaces the login page once the redirect is handled.
        return screens.await(PrimeIndex.class);
    }

    private String speakerAccount() throws Exception {
        // The SOAP reply shows which account and token the speaker holds for the Prime service;
        // the Version field is sent empty.
        return screens.soap("PlayQueue", "GetUserInfo", "ServiceName", "Prime", "Version", "");
    }

    static NodeItemAdapter rows(PrimeIndex page) {
        // The adapter of the recycler view inside the page's pull-to-load list.
        return (NodeItemAdapter) ((PullLoadMoreRecyclerView) page.getView().findViewById(R.id.primemusic_list)).getRecyclerView().getAdapter();
    }

    /** Taps the row with that title, once the page lists it. */
    private void tap(PrimeIndex page, String title) throws Exception {
        // Waits only for some rows to load, not for this title; a missing title ends in the
        // AssertionError below.
        Await.until(title + " listed", 10000, () -> rows(page).getItemCount() > 0);
        NodeItemAdapter a = rows(page);
        RecyclerView list = ((PullLoadMoreRecyclerView) page.getView().findViewById(R.id.primemusic_list)).getRecyclerView();
        for (int i = 0; i < a.getItemCount(); i++) {
            NodeInfo n = a.getItems().get(i);
            if (title.equals(n.getTitle())) {
                // The raw type lets the adapter create and bind a holder for view type 0 at the
                // matching index, whose item view is then clicked.
                RecyclerView.Adapter raw = a;
                RecyclerView.ViewHolder h = raw.onCreateViewHolder(list, 0);
                raw.onBindViewHolder(h, i);
                h.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void signInHandsTheTokenToTheSpeakerAndAnUnpaidAccountIsAskedToBuy() throws Exception {
        signIn("ana");
        Await.until("the speaker signed in", 10000, () -> speakerAccount().contains("amzn1.account.ana"));
        // The speaker's account info must include the refresh token as well as the account id.
        assertTrue(speakerAccount().contains("refresh_token"));
        Await.until("the purchase page", 10000, () -> shadowOf(screens.activity).peekNextStartedActivity() != null);
        Intent buy = shadowOf(screens.activity).getNextStartedActivity();
        // An unpaid account leads to the purchase activity, whose buyUrl ends with the server's
        // subscribe path.
        assertEquals(AMVipBuy.class.getName(), buy.getComponent().getClassName());
        assertTrue(buy.getStringExtra("buyUrl").endsWith("/music/subscribe?later=1"));
    }

    @Test
    public void aSubscriberBrowsesAPlaylistAndPlaysATrackOnTheSpeaker() throws Exception {
        // Subscribed before sign-in, so the account is never sent to the purchase page.
        server.subscribe("bo");
        tap(signIn("bo"), "Playlists");
        // The new content page must list both playlists before one is tapped.
        Await.until("the playlists page", 10000, () -> screens.content() instanceof PrimeIndex && rows((PrimeIndex) screens.content()).getItemCount() == 2);
        tap((PrimeIndex) screens.content(), "Easy Evening");
        Await.until("the tracks page", 10000, () -> rows((PrimeIndex) screens.content()).getItemCount() == 3);
        tap((PrimeIndex) screens.content(), "Tin Roof"); // second track
        // plicurr counts from 1, so 2 is the second track tapped here.
        Await.until("the speaker playing it", 10000, () -> SpeakerStandIn.command(screens.ip, "getPlayerStatus").contains("\"plicurr\":\"2\""));
        String status = SpeakerStandIn.command(screens.ip, "getPlayerStatus");
        // The status carries the stream path as uppercase hex, so it is compared in that form.
        assertTrue(status, status.contains("\"queue\":\"Easy Evening\"") && status.contains(hex("/music/stream/3.mp3")));
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeItGoesToTheSpeakerAndASearchWithoutMatchesShowsTheErrorView() throws Exception {
        server.subscribe("cy");
        PrimeIndex first = signIn("cy");
        Await.until("the speaker signed in", 10000, () -> speakerAccount().contains("amzn1.account.cy"));
        // The speaker is logged out while the app keeps its now soon-expired token.
        screens.soap("PlayQueue", "Logout", "ServiceName", "Prime"); // the speaker forgot the account; the app kept its token
        // Every token issued so far is made invalid, so reopening the source must use the refresh
        // grant before the speaker is signed in again.
        server.expireTokens();
        screens.click(first, R.id.primemusic_back);
        screens.open("Prime");
        Await.until("the speaker signed in again", 10000, () -> speakerAccount().contains("amzn1.account.cy"));
        // The server records the grant types it received, and a refresh_token grant must be among
        // them.
        assertTrue(server.grants.contains("refresh_token"));
        // the first sign-in's page stays in the frame until the app, told by the speaker, shows the new one
        Await.until("the page of the new sign-in", 10000, () -> screens.content() != first);
        PrimeIndex home = screens.await(PrimeIndex.class);
        EditText search = home.getView().findViewById(R.id.primemusic_search);
        search.setText("zzz");
        // The search runs from the IME search action, and a keyword with no matches opens a new
        // page whose error view is visible.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Await.until("the error view of the empty result", 10000, () -> screens.content() != home
                && screens.content().getView().findViewById(R.id.primemusic_error).getVisibility() == View.VISIBLE);
    }

    /**
     * Two uppercase hex digits per byte of the default-charset bytes; for example, "/mu" becomes
     * "2F6D75".
     */
    static String hex(String s) {
        StringBuilder b = new StringBuilder();
        for (byte x : s.getBytes()) b.append(String.format("%02X", x));
        return b.toString();
    }
}
