/*
 * Checks Alexa sign-in, sign-out and settings on SpeakerStandIn speakers. signIn runs an
 * AmazonServer on a free port, points ApiConfig's auth and token URLs at it, and plays out the
 * user's sign-in by requesting the page's URL and handing the 302 Location to the WebView client.
 * The finally block restores both URLs and stops the server, since the fields are static and
 * shared across tests. pickSpeaker, listed and top move through the fragments shown in vfrag, and
 * status asks the speaker for its "ALEXA" user info through AlexaManager, waiting for the
 * callback.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import static com.galsaza.view.pagesmsccontent.easylink.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.action.alexa.AlexaManager;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaAuthInfo;
import com.galsaza.service.ServiceManager;
import com.galsaza.testing.SourceScreens;
import com.galsaza.testing.SpeakerStandIn;
import com.zentalia.amazonmusic_library.utils.ApiConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import amazon.AmazonServer;

/** Alexa on a speaker: sign in with Amazon from the source grid, sign out, and the speaker's Alexa settings. */
@RunWith(RobolectricTestRunner.class)
public class AlexaTest {

    @Test
    public void signingInWithAmazonHandsTheTokensToTheSpeaker() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.52")) {
            // After signing in, the speaker must report "login" when the app reads it back.
            signIn(s, AlexaLoginSuccessFragment.class);
            assertEquals("login", status(s));
        }
    }

    @Test
    public void theFarFieldPagesNameTheAppToContinueTo() throws Exception {
        // The second argument is passed to SourceScreens as given, and the success page expected
        // afterwards is the far-field one.
        try (SourceScreens s = new SourceScreens("127.0.0.211", "-Dspeaker.project=HX_W120")) {
            signIn(s, AlexaLoginSuccessFarFieldFragment.class);
            Button next = top(s).getView().findViewById(R.id.vbtn1);
            assertEquals("Continue to the jam speaker app", next.getText().toString());
            next.performClick();
            until("the far-field page", 10000, () -> top(s) instanceof AlexaFarFieldFragment && top(s).getView() != null);
            assertEquals("Continue to the jam speaker app", ((Button) top(s).getView().findViewById(R.id.vbtn1)).getText().toString());
        }
    }

    @Test
    public void signingOutLeavesTheSpeakerSignedOut() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.53")) {
            // Tokens set on the speaker beforehand make the app find it already signed in, so the
            // logout page appears.
            SpeakerStandIn.command(s.ip, "setAlexaToken:access-1:refresh-1");
            pickSpeaker(s);
            until("the signed-in page", 10000, () -> top(s) instanceof AlexaLogoutFragment);
            top(s).getView().findViewById(R.id.vbtn_next).performClick();
            // Sign-out goes through a confirm dialog, reached as the most recent dialog.
            ShadowDialog.getLatestDialog().findViewById(R.id.vconfirm).performClick();
            until("the sign-in offer", 10000, () -> top(s) instanceof AlexaReadyInfoFragment);
            assertEquals("not login", status(s));
        }
    }

    @Test
    public void settingsShowAndChangeTheSpeakersLanguageAndRequestSound() throws Exception {
        try (SpeakerStandIn speaker = new SpeakerStandIn("127.0.0.54")) {
            // The settings screen takes the speaker's address from the "ip" extra.
            AlexaSettingsActivity a = Robolectric.buildActivity(AlexaSettingsActivity.class,
                    new Intent().putExtra("ip", "127.0.0.54")).setup().get();
            TextView language = a.findViewById(R.id.curr_lan);
            until("the language", 10000, () -> language.getText().toString().equals(a.getString(R.string.choose_alexa_language_1_simple)));
            until("the request sound", 10000, () -> a.findViewById(R.id.rl_sound).getVisibility() == View.VISIBLE);
            a.findViewById(R.id.choose_lan).performClick();
            // Clicks the dialog option whose text is choose_alexa_language_3.
            LinearLayout items = ShadowDialog.getLatestDialog().findViewById(R.id.vlinearlayout1);
            for (int i = 0; i < items.getChildCount(); i++)
                if (items.getChildAt(i) instanceof TextView && ((TextView) items.getChildAt(i)).getText().toString()
                        .equals(a.getString(R.string.choose_alexa_language_3)))
                    items.getChildAt(i).performClick();
            // One click on the request-sound switch must leave have_prompt at 0 on the speaker.
            a.findViewById(R.id.request_sound).performClick();
            until("German shown", 10000, () -> language.getText().toString().equals(a.getString(R.string.choose_alexa_language_3)));
            // The chosen language must reach the speaker as de-DE.
            assertEquals("de-DE", SpeakerStandIn.command("127.0.0.54", "getAlexaLanguage"));
            until("request sound off", 10000, () -> new JSONObject(SpeakerStandIn.command("127.0.0.54", "getAlexaAsrStatus")).getInt("have_prompt") == 0);
        }
    }

    /** Signs in with Amazon from the source grid, the user's steps on the Amazon page included, until that page shows. */
    static void signIn(SourceScreens s, Class<? extends Fragment> page) throws Exception {
        // Port 0 lets start() pick a free port and return it.
        AmazonServer amazon = new AmazonServer(0);
        // The old URLs are kept so the finally block can restore them, even if the sign-in fails.
        String auth = ApiConfig.AUTH_URL, token = ApiConfig.TOKEN_URL;
        int port = amazon.start();
        ApiConfig.AUTH_URL = "http://127.0.0.1:" + port + "/ap/oa";
        ApiConfig.TOKEN_URL = "http://127.0.0.1:" + port + "/auth/o2/token/";
        try {
            pickSpeaker(s);
            until("the sign-in offer", 10000, () -> top(s) instanceof AlexaReadyInfoFragment);
            // vbtn_prev on the offer page starts the Amazon sign-in.
            top(s).getView().findViewById(R.id.vbtn_prev).performClick();
            until("the Amazon page", 10000, () -> top(s) instanceof AlexaLoginFragment
                    && shadowOf((WebView) top(s).getView().findViewById(R.id.id_webView)).getLastLoadedUrl() != null);
            WebView web = top(s).getView().findViewById(R.id.id_webView);
            // the user signs in on the page; Amazon sends the browser back to the profile's redirect_uri
            HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&user=tester").openConnection();
            c.setInstanceFollowRedirects(false);
            assertEquals(302, c.getResponseCode());
            // The Location is given to the WebView client as a browser would follow it, which
            // finishes the sign-in in the app.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
            until("signed in", 15000, () -> page.isInstance(top(s)) && top(s).getView() != null);
        } finally {
            ApiConfig.AUTH_URL = auth;
            ApiConfig.TOKEN_URL = token;
            amazon.stop();
        }
    }

    /** The Alexa source in the grid, then the speaker in its list. */
    static void pickSpeaker(SourceScreens s) throws Exception {
        // Clicks every adapter row at the speaker's address, each built fresh with getView.
        s.open("amazon");
        until("the Alexa speakers", 10000, () -> top(s) instanceof AlexaSelectSpeakerFragment
                && listed(s));
        ListView list = top(s).getView().findViewById(R.id.vlist1);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (s.ip.equals(((DeviceItem) list.getAdapter().getItem(i)).IP))
                list.getAdapter().getView(i, null, list).performClick();
    }

    /**
     * True once the speaker appears in the Alexa speaker list.
     */
    static boolean listed(SourceScreens s) {
        ListView list = top(s).getView().findViewById(R.id.vlist1);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (s.ip.equals(((DeviceItem) list.getAdapter().getItem(i)).IP))
                return true;
        return false;
    }

    /**
     * The fragment now in vfrag, or null while none is there.
     */
    static Fragment top(SourceScreens s) {
        return s.activity.getSupportFragmentManager().findFragmentById(R.id.vfrag);
    }

    /** The speaker's Alexa sign-in state as the app reads it (GetUserInfo "ALEXA"). */
    static String status(SourceScreens s) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        // The callback sets the status, or "error " followed by the code, and the wait returns
        // once either arrives.
        AlexaManager.fetchUserInfo(ServiceManager.getInstance().getController(s.device.uuid), "ALEXA", new AlexaManager.AlexaCallback() {
            @Override
            public void onLoginStatus(AlexaAuthInfo info) {
                result.set(info.status);
            }

            @Override
            public void onError(int code, Exception e) {
                result.set("error " + code);
            }
        });
        until("the sign-in state", 10000, () -> result.get() != null);
        return result.get();
    }
}
