package com.galsaza.view.pagesmsccontent.newiheartradio;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.adapter.SongOptionAdapter;
import com.galsaza.jam.R;
import com.galsaza.model.SongOptionItem;
import com.galsaza.testing.Await;
import com.galsaza.testing.SourceScreens;
import com.galsaza.view.dialog.SongOptionsPopup;
import com.galsaza.view.pagesmsccontent.AbstractSongOptionsFragment;
import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;

import java.util.List;

/** Steps through the iHeartRadio pages for the jobs' tests. */
class IHeartPages {
    /** The tab page of the main page that is shown (in its container). */
    static <T extends Fragment> T tab(SourceScreens s, Class<T> type) throws Exception {
        Await.until(type.getSimpleName() + " shown", 10000, () -> type.isInstance(shownTab(s)));
        return type.cast(shownTab(s));
    }

    private static Fragment shownTab(SourceScreens s) {
        for (Fragment f : s.activity.getSupportFragmentManager().getFragments())
            if (f.getId() == R.id.container && f.isAdded() && !f.isHidden() && f.getView() != null)
                return f;
        return null;
    }

    /** A page of the main page's slide menu (1 Live Radio, 2 Custom Radio, 3 Settings). */
    static <T extends Fragment> T menu(SourceScreens s, IHeartMainFragment main, int item, Class<T> page) throws Exception {
        shadowOf(((PTRListView) main.getView().findViewById(R.id.vcombox_list)).getRefreshableView()).performItemClick(item);
        return s.await(page);
    }

    /** The row at that adapter position of a RecyclerView, bound as the list binds it. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter a = list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    static GridView grid(Fragment page) {
        return ((PTRGridView) page.getView().findViewById(R.id.vgrid)).getRefreshableView();
    }

    static ListView list(Fragment page) {
        return ((PTRListView) page.getView().findViewById(R.id.vlist)).getRefreshableView();
    }

    /** The row views of a list's adapter (headers left out), as the adapter makes them. */
    static View row(android.widget.AbsListView list, int position) {
        android.widget.ListAdapter a = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        return a.getView(position, null, list);
    }

    /** The titles of the rows, ";" after each. */
    static String titles(android.widget.AbsListView list) {
        StringBuilder b = new StringBuilder();
        android.widget.ListAdapter a = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++)
            b.append(((android.widget.TextView) row(list, i).findViewById(R.id.vtitle)).getText()).append(';');
        return b.toString();
    }

    static SongOptionsPopup popup(Fragment page) throws Exception {
        java.lang.reflect.Field f = AbstractSongOptionsFragment.class.getDeclaredField("optionsPopup");
        f.setAccessible(true);
        return (SongOptionsPopup) f.get(page);
    }

    /** The list row of an option type in the popup (-1: not offered). */
    static int option(SongOptionsPopup p, int type) {
        ListView list = p.getContentView().findViewById(R.id.vlist);
        List<SongOptionItem> items = ((SongOptionAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getOptions();
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).option_Type == type)
                return i + 1; // after the header
        return -1;
    }

    /** Waits until the page's options popup shows and offers that option, then taps it. */
    static void pick(Fragment page, int type) throws Exception {
        SongOptionsPopup p = popup(page);
        Await.until("option " + type + " offered", 10000, () -> p.isShowing() && option(p, type) > 0);
        shadowOf((ListView) p.getContentView().findViewById(R.id.vlist)).performItemClick(option(p, type));
    }

    /** Waits until the speaker plays the queue of that name; its current queue's XML. */
    static String playing(SourceScreens s, String queue) throws Exception {
        Await.until(queue + " playing", 10000, () -> IHeartBrowseTest.SpeakerStandIn_status(s).contains("\"queue\":\"" + queue + "\""));
        return s.soap("PlayQueue", "BrowseQueue", "QueueName", "CurrentQueue");
    }
}
