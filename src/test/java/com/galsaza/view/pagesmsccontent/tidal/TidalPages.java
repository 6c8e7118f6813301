package com.galsaza.view.pagesmsccontent.tidal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import android.widget.RadioGroup;

import com.galsaza.action.tidal.TidalService;
import com.galsaza.action.tidal.TidalSessionManager;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.tidal.search.TidalSearchFragment;
import com.galsaza.view.pagesmsccontent.tidal.tracks.MyMusicFragment;
import com.pulltorefresh.library.view.PTRListView;
import java.util.List;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.jam.R;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.testing.Await;
import com.galsaza.testing.SpeakerStandIn;
import com.galsaza.view.pagesmsccontent.SourceGrid;
import com.galsaza.view.pagesmsccontent.tidal.detail.TidalDetailFragment;
import com.galsaza.view.pagesmsccontent.tidal.whatsnew.TidalWhatsNewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tidal.TidalServer;

/** Ways through the TIDAL pages shared by the TIDAL tests. */
class TidalPages {
    /** Types the words into the search box's popup; the results list (three header rows first: refresh, search box, tabs). */
    static ListView search(SourceGrid s, String words) {
        // The pull-to-refresh wrapper holds the real ListView. getView(1, null, ...) builds a
        // fresh header row rather than reading one on screen, and clicking its box opens a popup
        // window.
        ListView results = ((PTRListView) s.page().getView().findViewById(R.id.vlist)).getRefreshableView();
        results.getAdapter().getView(1, null, results).findViewById(R.id.vsearch_box).performClick();
        // The popup is the latest one Robolectric recorded for the application. Inside its search
        // view, child 0 must be the text field and child 1 the submit control, so reordering that
        // layout breaks this helper.
        ViewGroup box = (ViewGroup) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.vsearch_view);
        ((EditText) box.getChildAt(0)).setText(words);
        box.getChildAt(1).performClick();
        // The same list is returned so callers can wait on its adapter count while results arrive.
        return results;
    }

    /** Signed in on the speaker already: the grid opens TIDAL's home. */
    static SourceGrid home(String ip) throws Exception {
        SourceGrid s = new SourceGrid(ip);
        // The array lets the anonymous callback set a value this method can read. onError does
        // nothing, so a failed login surfaces only when the wait runs out.
        TiDalGetUserInfoItem[] done = {null};
        TidalService.getInstance().login("Tidal", "bob@example.com", "pw", "", new TidalService.LoginCallback() {
            // The stored item only marks success; the login reply itself is not kept.
            public void onResult(com.galsaza.model.tidal.TiDalLoginBaseItem r) { done[0] = new TiDalGetUserInfoItem(); }
            public void onError(Throwable e) { }
        });
        Await.until("signed in", 20000, () -> done[0] != null);
        s.open("TiDal");
        Await.until("home page", 20000, () -> s.page() instanceof TidalHomeFragment);
        return s;
    }

    /** Signs in on the login page that s shows, as a user types it. */
    static void signIn(SourceGrid s, String user) {
        // The page shown must already be the login page. The password is always "secret", so
        // callers vary only the user name.
        View login = s.page().getView();
        ((EditText) login.findViewById(R.id.veditname)).setText(user);
        ((EditText) login.findViewById(R.id.veditpwd)).setText("secret");
        login.findViewById(R.id.vconfirm).performClick();
    }

    static TiDalGetUserInfoItem userInfo() throws Exception {
        // Returns whatever the service reports, including the signed-out state that tests read
        // from msg.
        TiDalGetUserInfoItem[] info = {null};
        TidalService.getInstance().fetchUserInfo("Tidal", new TidalService.UserInfoCallback() {
            public void onResult(TiDalGetUserInfoItem i) { info[0] = i; }
            public void onError(Throwable e) { }
        });
        Await.until("user info", 20000, () -> info[0] != null);
        return info[0];
    }

    static void clickRow(AdapterView<?> list, int i) {
        // Passes a freshly built row view and uses the position as the id as well, so a listener
        // keyed on either one sees i.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** The grid/list inside a section row whose items include that text. */
    static AdapterView<?> nested(View row, String text) {
        // Searches depth-first. An AdapterView with an adapter matches when an item's string form,
        // or a row built for it, contains the text. Otherwise its children are searched in order,
        // the first match wins, and null means nothing matched.
        if (row instanceof AdapterView && ((AdapterView<?>) row).getAdapter() != null) {
            AdapterView<?> a = (AdapterView<?>) row;
            for (int i = 0; i < a.getAdapter().getCount(); i++)
                if (String.valueOf(a.getAdapter().getItem(i)).contains(text) || has(a.getAdapter().getView(i, null, a), text))
                    return a;
        }
        if (row instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                AdapterView<?> a = nested(((ViewGroup) row).getChildAt(i), text);
                if (a != null) return a;
            }
        return null;
    }

    /**
     * Returns true when v or any TextView under it holds the text; the search is recursive and
     * stops at the first hit.
     */
    static boolean has(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
