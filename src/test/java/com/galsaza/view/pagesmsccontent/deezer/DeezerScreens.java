package com.galsaza.view.pagesmsccontent.deezer;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.testing.Await;
import com.galsaza.testing.SourceScreens;
import com.pulltorefresh.library.view.PullToRefreshBase;

import deezer.DeezerServer;

/** For the Deezer tests: the Deezer stand-in, a speaker that uses it, and the music screen; taps on the pages' rows. */
class DeezerScreens implements AutoCloseable {
    /**
     * Port 0 lets start pick a free port, which it returns for the speaker's property.
     */
    final DeezerServer server = new DeezerServer(0);
    final SourceScreens screens;

    DeezerScreens() throws Exception {
        int port = server.start();
        screens = new SourceScreens("127.0.0.150", "-Dspeaker.deezer=http://127.0.0.1:" + port + "/deezer");
    }

    @Override
    public void close() throws Exception {
        screens.close();
        server.stop();
    }

    /** Signs in on the login page (the speaker says no one is) and waits for the main menu. */
    DeezerMainFragment signIn(String user) throws Exception {
        screens.open("Deezer");
        DeezerLoginFragment login = screens.await(DeezerLoginFragment.class);
        ((EditText) login.getView().findViewById(R.id.et_username)).setText(user);
        ((EditText) login.getView().findViewById(R.id.et_passwd)).setText("secret");
        screens.click(login, R.id.vconfirm);
        DeezerMainFragment main = screens.await(DeezerMainFragment.class);
        Await.until("the Deezer menu", 10000, () -> main.menuAdapter.getCount() > 0);
        return main;
    }

    /** Main menu, Charts (the row opens once the charts entry is loaded): the top tracks tab. */
    DeezerTracksFragment chartTracks(DeezerMainFragment main) throws Exception {
        // Tapping inside the condition retries Charts on each poll until the charts page takes
        // over; the true result then stops further taps.
        Await.until("the charts page", 10000, () -> {
            if (screens.content() instanceof DeezerChartsFragment) return true;
            tap(main, "Charts");
            return false;
        });
        Await.until("the top tracks", 10000, () -> {
            Fragment f = screens.activity.getSupportFragmentManager().findFragmentById(R.id.deezer_charts_container);
            return f instanceof DeezerTracksFragment && f.getView() != null && rows(f).getCount() > 0;
        });
        return (DeezerTracksFragment) screens.activity.getSupportFragmentManager().findFragmentById(R.id.deezer_charts_container);
    }

    static Adapter rows(Fragment page) {
        return rows(page, R.id.vlist);
    }

    static Adapter rows(Fragment page, int id) {
        View v = page.getView().findViewById(id);
        // Unwraps a pull-to-refresh wrapper to its inner list; the view must be an AbsListView or
        // wrap one, or the cast fails.
        Adapter a = (v instanceof PullToRefreshBase ? (AbsListView) ((PullToRefreshBase<?>) v).getRefreshableView() : (AbsListView) v).getAdapter();
        // Strips any header wrapping so that positions index the page's own items.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static void tap(Fragment page, String title) {
        tap(rows(page), title);
    }

    static void tap(Adapter a, String title) {
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, null);
            Object item = a.getItem(i);
            // A row matches on a DeezerEntry's title, otherwise on the row's tv_name text; the
            // first match wins, and no match fails the test.
            if (title.equals(item instanceof DeezerEntry ? ((DeezerEntry) item).title : ((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                // A freshly built row view is clicked, so this only reaches pages whose adapter
                // puts click listeners on the row views.
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps the item of that title in the page's grid or list through the list's item click (pages that listen there). */
    static void pick(Fragment page, int id, String title) {
        View v = page.getView().findViewById(id);
        AbsListView list = v instanceof PullToRefreshBase ? (AbsListView) ((PullToRefreshBase<?>) v).getRefreshableView() : (AbsListView) v;
        Adapter a = rows(page, id);
        for (int i = 0; i < a.getCount(); i++)
            if (title.equals(((DeezerEntry) a.getItem(i)).title)) {
                // The index serves as both the position and the id for the list's item click
                // listener.
                list.performItemClick(a.getView(i, null, list), i, i);
                return;
            }
        throw new AssertionError("no item " + title);
    }

    static String hex(String s) {
        StringBuilder b = new StringBuilder();
        // Writes each byte of the string as two upper-case hex digits, so "/d" becomes "2F64".
        for (byte x : s.getBytes()) b.append(String.format("%02X", x));
        return b.toString();
    }
}
