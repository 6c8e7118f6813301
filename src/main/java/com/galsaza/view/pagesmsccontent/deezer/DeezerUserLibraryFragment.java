/*
 * Shows the sections of a Deezer user's library as a plain list of titles, under a header with
 * back and "more" buttons. setEntry sets the user entry, and onResume fetches its sections by link
 * when the entry carries none. applyEntries hands the sections to MenuAdapter, which draws one
 * text line per row. Tapping a row routes by the lower-cased row id to a tracks, playlists,
 * albums, artists or programs page. loadCallback is kept between resumes and rebuilt only when the
 * link changes, so its retry count belongs to one user.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.action.deezer.DeezerEntryService;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;

public class DeezerUserLibraryFragment extends DeezerBaseFragment {
    // data
    private String title = "";
    private DeezerEntry entry = null;

    View headerView;
    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    MenuAdapter adapter;

    public DeezerUserLibraryFragment() {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEntry(DeezerEntry entry) {
        if (entry == null) {
            return;
        }

        // An entry with the same link as the current one is ignored and the existing object stays;
        // link must be non-null once an entry is set. Example: setting a second entry whose link
        // equals the first keeps the first.
        if (this.entry != null && this.entry.link.equals(entry.link)) {
            return;
        }

        this.entry = entry;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Built once, so initView, and with it the title, runs only on the first creation.
        if (contentView2 == null) {
            contentView2 = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindListeners();
            onViewsReady();
        }
        return contentView2;
    }

    @Override
    public void initView() {
        headerView = contentView2.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = (TextView) contentView2.findViewById(R.id.vtitle);
        titleView.setText(title);
        backButton = (Button) contentView2.findViewById(R.id.vback);
        moreButton = (Button) contentView2.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        ptrListView = (PTRListView) contentView2.findViewById(R.id.vlist);
        ptrListView.getRefreshableView().setDivider(null);

        adapter = new MenuAdapter();
        ptrListView.setAdapter(adapter);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentHelper.popBackStack(getActivity());
            } else if (v == moreButton) {
                DeezerMoreFragment frag = new DeezerMoreFragment();
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        adapter.setItemClickListener(new BaseListAdapter.ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> entries) {
                // A null list or a null row does nothing.
                if (entries == null) {
                    return;
                }
                DeezerEntry current = entries.get(position);
                if (current == null) {
                    return;
                }

                // The id is lower-cased so the patterns below match regardless of case.
                String id = current.id.toLowerCase();

                // matches needs the whole id to fit, so each pattern is wrapped in .* to accept
                // surrounding text; [.] is a literal dot and [0-9]+ needs at least one digit.
                // Example: "User.42.Library.Albums" lowers to "user.42.library.albums", fails the
                // tracks and playlists tests and opens AlbumsFragment, while
                // "user..library.albums" matches nothing. The first matching branch wins, and an
                // id matching none opens nothing.
                if (id.matches(".*user[.][0-9]+[.]library[.]tracks.*")) {
                    DeezerTracksFragment frag = new DeezerTracksFragment();
                    frag.setLoadMoreEnabled(true);
                    frag.setEntry(current);
                    frag.setTitle(current.title.toUpperCase());
                    frag.setSubtitle("");
                    replaceFragment(getActivity(), R.id.vfrag, frag, true);
                } else if (id.matches(".*user[.][0-9]+[.]library[.]playlists.*")) {
                    PlaylistsFragment frag = new PlaylistsFragment();
                    frag.setEntry(current);
                    frag.setLoadMoreEnabled(true);
                    // Only the playlists page is marked as the user's own.
                    frag.setOwnPlaylists(true);
                    frag.setTitle(current.title.toUpperCase());
                    frag.setSubtitle("");
                    replaceFragment(getActivity(), R.id.vfrag, frag, true);
                } else if (id.matches(".*user[.][0-9]+[.]library[.]albums.*")) {
                    AlbumsFragment frag = new AlbumsFragment();
                    frag.setLoadMoreEnabled(true);
                    frag.setTitle(current.title.toUpperCase());
                    frag.setSubtitle("");
                    frag.setEntry(current);
                    replaceFragment(getActivity(), R.id.vfrag, frag, true);
                } else if (id.matches(".*user[.][0-9]+[.]library[.]artists.*")) {
                    DeezerArtistsFragment frag = new DeezerArtistsFragment();
                    frag.setLoadMoreEnabled(true);
                    frag.setTitle(current.title.toUpperCase());
                    frag.setSubtitle("");
                    // The artists page takes the row through setContent rather than setEntry.
                    frag.setContent(current);
                    replaceFragment(getActivity(), R.id.vfrag, frag, true);
                } else if (id.matches(".*user[.][0-9]+[.]library[.]programs.*")) {
                    // Programs is the one destination opened without load-more enabled.
                    ProgramsFragment frag = new ProgramsFragment();
                    frag.setTitle(current.title.toUpperCase());
                    frag.setSubtitle("");
                    frag.setEntry(current);
                    replaceFragment(getActivity(), R.id.vfrag, frag, true);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        if (entry == null) {
            return;
        }

        // A fetch runs only while the entry carries no sections. applyEntries fills the adapter
        // but does not store the result in entry, so an entry that arrived without sections is
        // fetched again on every resume.
        if (entry.content == null || entry.content.entries == null
                || entry.content.entries.size() == 0) {
            String userId = entry.link;
            if (loadCallback == null || !userId.equals(loadCallback.userId)) {
                // Recreated when setEntry supplies an entry with another link, so retries fetch
                // the current userId.
                loadCallback = new UserInfoCallback(userId);
            }
            String text = resources.getString(R.string.loading);
            showLoadingMessage(text, true, 15000);
            DeezerEntry user = DeezerEntryService.fetchEntry(userId, loadCallback);
            // The entry returned at once is applied silently, so a null or empty one leaves the
            // loading message for the callback to close.
            applyEntries(user, true);
        }
    }

    UserInfoCallback loadCallback = null;

    /**
     * retryCount counts consecutive errors and is reset by a non-null success or on giving up.
     * Errors 1 to 3 refetch, and the 4th hides the loading indicator and stops.
     */
    class UserInfoCallback implements DeezerEntryService.DeezerGenreCallback<DeezerEntry> {
        String userId;
        private int retryCount = 0;

        UserInfoCallback(String userId) {
            this.userId = userId;
        }

        @Override
        public void onSuccess(DeezerEntry t) {
            if (t == null) {
                return;
            }

            retryCount = 0;
            applyEntries(t, false);
        }

        @Override
        public void onError(Throwable e) {
            retryCount++;

            if(retryCount <= 3) {
                DeezerEntryService.fetchEntry(userId, this);
            } else {
                retryCount = 0;
                DebugLog.logVerbose("Deezer", "FragDeezerUserInfo中获取userEntry失败超过3次");
                WAApplication.instance.showLoading(getActivity(), false, null);
                checkDeezerUser(null);
            }
        }
    }

    private void applyEntries(DeezerEntry user, boolean silent) {
        // A non-silent call hides the loading indicator in both outcomes, while a silent call
        // hides it only when there are rows to show.
        if (user == null || user.content == null || user.content.entries == null
                || user.content.entries.size() == 0) {
            if (!silent) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
            return;
        }

        List<DeezerEntry> entries = user.content.entries;
        // Rows are replaced, not appended.
        adapter.setItems(entries);
        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    @Override
    public void onViewsReady() {
    }

    class MenuAdapter extends BaseListAdapter {
        /**
         * Held by reference: the list passed in is the one drawn and the one handed to the click
         * listener.
         */
        List<DeezerEntry> items;
        private LayoutInflater inflater = (LayoutInflater) LayoutInflater
                .from(WAApplication.instance);

        public void setItems(List<DeezerEntry> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so setItems(null) clears the rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            TextView tt;

            // The row's TextView is kept as the view tag so a recycled row skips findViewById.
            if (convertView == null) {
                // Inflated without a parent, so the row's XML layout params are dropped.
                view = inflater.inflate(R.layout.rhapsody_menu_item1, null);
                tt = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(tt);
            } else {
                view = convertView;
                tt = (TextView) view.getTag();
            }

            tt.setText(items.get(position).title);

            // The listener is set again on every bind because a recycled row may now show a
            // different position; it passes that position and the current list.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap does nothing until an item click listener has been set.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, items);
                    }
                }
            });
            return view;
        }
    }
}
