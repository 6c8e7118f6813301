package com.galsaza.view.pagesmsccontent.deezer;

import static com.galsaza.view.pagesmsccontent.deezer.DeezerScreens.rows;
import static com.galsaza.view.pagesmsccontent.deezer.DeezerScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Adapter;
import android.widget.EditText;

import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.dialog.LoadingDialog;

import com.galsaza.jam.R;
import com.galsaza.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Deezer account jobs: favourites kept by the service and listed in the user's library, a refused sign-in, logout. */
@RunWith(RobolectricTestRunner.class)
public class DeezerAccountTest {
    private DeezerScreens d;

    @Before
    public void setUp() throws Exception {
        d = new DeezerScreens();
    }

    @After
    public void tearDown() throws Exception {
        d.close();
    }

    @Test
    public void aFavouriteAddedFromTheChartsIsListedInTheLibrary() throws Exception {
        DeezerMainFragment main = d.signIn("bo");
        DeezerTracksFragment tracks = d.chartTracks(main);
        Adapter a = rows(tracks);
        a.getView(2, null, null).performLongClick(); // "Northbound": its options
        tracks.onDeezerOption(0); // add to favourites
        String user = Integer.toString("bo".hashCode() & 0x7fffffff);
        Await.until("the favourite kept", 10000, () -> d.server.favoritesOf(user).contains("3"));
        d.screens.click(d.screens.content(), R.id.vback);
        DeezerMainFragment back = d.screens.await(DeezerMainFragment.class);
        tap(back, "My Library");
        DeezerUserLibraryFragment library = d.screens.await(DeezerUserLibraryFragment.class);
        Await.until("the library menu", 10000, () -> rows(library).getCount() > 0);
        tap(library, "Favourite tracks");
        DeezerTracksFragment favourites = d.screens.await(DeezerTracksFragment.class);
        // Exactly one row is expected, since this fresh user has favourited nothing else.
        Await.until("the favourite listed", 10000, () -> rows(favourites).getCount() == 1);
        assertEquals("Northbound", ((DeezerEntry) rows(favourites).getItem(0)).title);
    }

    @Test
    public void logoutLeadsToTheLoginPageAndARefusedSignInStaysThereForgettingTheKeptLogin() throws Exception {
        DeezerMainFragment main = d.signIn("dee");
        tap(main, "Logout");
        ShadowDialog.getLatestDialog().findViewById(R.id.vconfirm).performClick();
        DeezerLoginFragment login = d.screens.await(DeezerLoginFragment.class);
        // The speaker itself, asked over SOAP, must also report no login once the logout has been
        // confirmed.
        assertTrue(d.screens.soap("PlayQueue", "GetUserInfo", "ServiceName", "Deezer", "Version", "").contains("not login"));
        EditText user = login.getView().findViewById(R.id.et_username);
        assertEquals("dee", user.getText().toString()); // the last sign-in, kept for the page
        user.setText("nobody"); // the speaker refuses it as a wrong password
        d.screens.click(login, R.id.vconfirm);
        // Both conditions are needed: the user name clears once the refusal comes back, and the
        // loading dialog must be gone before the page check below, or that check could run while
        // the sign-in is still pending.
        Await.until("the refusal handled", 10000, () -> DeezerAccountManager.getInstance().getUser().user_name.isEmpty()
                && ShadowDialog.getShownDialogs().stream().noneMatch(x -> x instanceof LoadingDialog && x.isShowing()));
        assertTrue(d.screens.content() instanceof DeezerLoginFragment);
    }

}
