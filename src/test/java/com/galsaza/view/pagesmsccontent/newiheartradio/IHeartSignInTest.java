/*
 * Tests sign-in, sign-up and a refused sign-up on the app's iHeartRadio pages, with an
 * IHeartServer on the local machine. Each test opens the source on IHeartRadioIndexPage, fills the
 * login or sign-up fields with type, and taps the confirm button. It then checks three places: the
 * app's IHeartAccountStore, the speaker's GetUserInfo SOAP reply, and the server's users map. The
 * server is started before every test, its port goes into the static IHeartRadioApi.BASE_URL, and
 * it is stopped afterwards.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.jam.R;
import com.galsaza.testing.Await;
import com.galsaza.testing.SourceScreens;
import com.galsaza.view.dialog.LinkOkDialog;
import com.pulltorefresh.library.view.PTRListView;

import iheart.IHeartServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** iHeartRadio accounts: signed in through the speaker, signed up on the cloud, signed out. */
@RunWith(RobolectricTestRunner.class)
public class IHeartSignInTest {
    /**
     * The server of the running test, created anew in setup.
     */
    private IHeartServer cloud;

    @Before
    public void cloud() throws Exception {
        cloud = new IHeartServer(0);
        // Pointing the app's static API base at this test's server is what routes the sign-up
        // request to it.
        IHeartRadioApi.BASE_URL = "http://127.0.0.1:" + cloud.start();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /**
     * Asks the speaker over SOAP for its iHeartRadio account with an empty Version. The tests only
     * search the reply text, for "Auto_Define", the new email, or "not login".
     */
    static String userInfo(SourceScreens s) throws Exception {
        return s.soap("PlayQueue", "GetUserInfo", "ServiceName", "iHeartRadio", "Version", "");
    }

    /**
     * Sets the text directly on the EditText; no key events are sent.
     */
    static void type(android.view.View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void signInThroughTheSpeakerOpensTheMainPageAndSettingsSignOut() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.80")) {
            s.open("IHeartRadio");
            s.click(s.await(IHeartRadioIndexPage.class), R.id.btn_log_in);
            IHeartRadioLoginFragment login = s.await(IHeartRadioLoginFragment.class);
            type(login.getView(), R.id.iheart_accont_edit, "ann@example.com");
            type(login.getView(), R.id.iheart_password_edit, "secret1");
            s.click(login, R.id.btn_iheart_login);
            IHeartMainFragment main = s.await(IHeartMainFragment.class);
            // After sign-in, the app's stored user info carries the message "Auto_Define", and the
            // speaker's reply carries the same text.
            assertEquals("Auto_Define", IHeartAccountStore.getInstance().getUserInfo(s.device.uuid).msg);
            assertTrue(userInfo(s).contains("Auto_Define"));

            ListView menu = ((PTRListView) main.getView().findViewById(R.id.vcombox_list)).getRefreshableView();
            // Position 3 opens the settings page, whose list is read next.
            shadowOf(menu).performItemClick(3); // Live Radio, Custom Radio, Settings
            ListView settings = ((PTRListView) s.await(IHeartRadioSettingsPage.class).getView().findViewById(R.id.vlist)).getRefreshableView();
            shadowOf(settings).performItemClick(2); // the Account header, Logged in as
            // Confirming the LinkOkDialog is what signs out; the index page then returns.
            SourceScreens.dialog(LinkOkDialog.class).findViewById(R.id.vconfirm).performClick();
            s.await(IHeartRadioIndexPage.class);
            // Both sides are cleared: the speaker reports "not login", and the store has no entry
            // for this uuid.
            assertTrue(userInfo(s).contains("not login"));
            assertNull(IHeartAccountStore.getInstance().getUserInfo(s.device.uuid));
        }
    }

    @Test
    public void signUpMakesTheAccountOnTheCloudThenSignsInOnTheSpeaker() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.81")) {
            s.open("IHeartRadio");
            s.click(s.await(IHeartRadioIndexPage.class), R.id.btn_sign_in);
            SignUpFragment signUp = s.await(SignUpFragment.class);
            type(signUp.getView(), R.id.iheart_accont_edit, "bob@example.com");
            type(signUp.getView(), R.id.iheart_password_edit, "secret2");
            type(signUp.getView(), R.id.et_zip_code, "10001");
            type(signUp.getView(), R.id.et_birth_year, "1990");
            ((CheckBox) signUp.getView().findViewById(R.id.cb_agree)).setChecked(true);
            s.click(signUp, R.id.btn_sign_in);
            s.await(IHeartMainFragment.class);
            // The server's users map gains the new email as a key.
            assertTrue(cloud.users.containsKey("bob@example.com"));
            assertTrue(userInfo(s).contains("bob@example.com"));
        }
    }

    @Test
    public void aTakenEmailIsRefusedAndNothingSignsIn() throws Exception {
        // The email is put in the server's users map before the app starts, so the sign-up below
        // is refused.
        cloud.users.put("bob@example.com", new String[]{"x", "1"});
        try (SourceScreens s = new SourceScreens("127.0.0.82")) {
            s.open("IHeartRadio");
            s.click(s.await(IHeartRadioIndexPage.class), R.id.btn_sign_in);
            SignUpFragment signUp = s.await(SignUpFragment.class);
            type(signUp.getView(), R.id.iheart_accont_edit, "bob@example.com");
            type(signUp.getView(), R.id.iheart_password_edit, "secret2");
            type(signUp.getView(), R.id.et_zip_code, "10001");
            type(signUp.getView(), R.id.et_birth_year, "1990");
            ((CheckBox) signUp.getView().findViewById(R.id.cb_agree)).setChecked(true);
            s.click(signUp, R.id.btn_sign_in);
            // Polls the latest dialog until it is showing and its collected text contains "already
            // exists".
            Await.until("the refusal shown", 10000, () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing() && dialogText(ShadowDialog.getLatestDialog()).contains("already exists"));
            // The speaker stays signed out, and the current page is still the sign-up page.
            assertFalse(userInfo(s).contains("Auto_Define"));
            assertTrue(s.content() instanceof SignUpFragment);
        }
    }

    /**
     * Joins the text of every TextView in the dialog's window, one per line.
     */
    static String dialogText(android.app.Dialog d) {
        StringBuilder b = new StringBuilder();
        collect(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    /**
     * Depth-first, in child order: a TextView's text is appended, and a ViewGroup is walked
     * through its children by index.
     */
    static void collect(android.view.View v, StringBuilder b) {
        if (v instanceof android.widget.TextView)
            b.append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                collect(((android.view.ViewGroup) v).getChildAt(i), b);
    }
}
