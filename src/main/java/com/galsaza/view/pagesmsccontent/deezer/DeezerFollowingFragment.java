/*
 * Lists entries fetched by a Deezer entry's link in a pull-to-refresh list, under a header with
 * back and "more" buttons; tapping a row opens a DeezerUserLibraryFragment for it. onResume starts
 * a fetch when the list is empty and shows a loading message. The value fetchEntry returns at once
 * goes through applyResult silently, and later FollowingFetchCallback results go through it with
 * their own "more" flag. applyResult replaces or appends the adapter's rows, shows or clears the
 * empty view and hides the loading indicator. entryId and loadCallback persist across resumes so
 * that retries refetch the same link.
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
import com.galsaza.adapter.deezer.DeezerEntryListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;
import java.util.Observable;

/**
 * 显示FoLLoWING 列表
 */
public class DeezerFollowingFragment extends DeezerBaseFragment {
    // data
    private DeezerEntry entry = null;
    View headerView;

    // UI
    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    private DeezerEntryListAdapter listAdapter = null;

    public DeezerFollowingFragment() {

    }

    String title = "";

    /**
     * A null title is ignored, which keeps the previous one (empty at first).
     */
    public void setTitle(String title) {
        if (title != null) {
            this.title = title;
        }
    }

    public void setEntry(DeezerEntry entry) {
        this.entry = entry;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Built only once; later calls return the cached view and skip initView and bindListeners.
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
        // title is read only here, so setTitle must be called before the view is created.
        titleView.setText(title);
        backButton = (Button) contentView2.findViewById(R.id.vback);
        moreButton = (Button) contentView2.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        ptrListView = (PTRListView) contentView2.findViewById(R.id.vlist);
        // Removes the row dividers of the underlying ListView.
        ptrListView.getRefreshableView().setDivider(null);

        listAdapter = new DeezerEntryListAdapter();
        ptrListView.setAdapter(listAdapter);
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

        listAdapter.setItemClickListener(new BaseListAdapter.ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> entries) {
                // A null row is skipped; otherwise the row and its upper-cased title go to a new
                // library page placed in R.id.vfrag.
                DeezerEntry current = entries.get(position);
                if (current == null) {
                    return;
                }
                DeezerUserLibraryFragment detail = new DeezerUserLibraryFragment();
                detail.setTitle(current.title.toUpperCase());
                detail.setEntry(current);
                replaceFragment(getActivity(), R.id.vfrag, detail, true);
            }
        });
    }

    private void completeRefresh() {
        // Posted to handler so the refresh control is updated on that handler's thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                ptrListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logVerbose("Deezer", "onResume....");

        if (entry == null) {
            return;
        }

        // Only an empty list triggers a fetch, so rows already shown survive a return to this
        // page.
        if ((listAdapter.getItems() == null || listAdapter.getItems().size() == 0)) {
            // The callback is kept across resumes, so its retryCount carries over between fetches.
            if (loadCallback == null) {
                loadCallback = new FollowingFetchCallback();
            }
            String text = resources.getString(R.string.loading);
            showLoadingMessage(text, true, 15000);
            // entryId is stored before the fetch because the callback's retries read it.
            entryId = entry.link;
            DeezerEntry result = DeezerEntryService.fetchEntry(entryId, false, loadCallback);

            // The immediate result is applied as a first page (more false) and silently, so a null
            // or empty answer neither clears the list nor shows the empty view.
            applyResult(result, false, true);
        }
    }

    String entryId = "";
    FollowingFetchCallback loadCallback = null;

    private void applyResult(DeezerEntry result, boolean more, boolean silent) {
        if (result == null) {
            if (!silent) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
            return;
        }

        // The fetched entry replaces the one given by setEntry.
        entry = result;
        // hasMore is true only when this response has at least one row; it decides both whether to
        // append and whether the list counts as empty.
        boolean hasMore = false;
        if (result != null && result.content != null && result.content.entries != null
                && result.content.entries.size() > 0) {
            hasMore = true;
        }

        // A load-more response either appends to the rows already shown or, when empty, shows a
        // No_more toast. Example: with 20 rows shown and 10 returned, the list ends with 30 rows.
        if (more) {
            if (!hasMore) {
                WAApplication.instance.showToast(getActivity(), true,
                        resources.getString(R.string.No_more));
            } else {
                List<DeezerEntry> oldEntris = listAdapter.getItems();
                if (oldEntris != null) {
                    // The adapter's own list is extended in place and then handed back so the
                    // adapter redraws.
                    oldEntris.addAll(result.content.entries);
                    listAdapter.setItems(oldEntris);
                }
            }
        } else {
            // For a first page, an empty response clears the list and shows no_results, but only
            // outside silent mode.
            if (!hasMore) {
                if (!silent) {
                    List<DeezerEntry> oldEntris = null;
                    listAdapter.setItems(oldEntris);
                    showEmptyView(contentView2, true, resources.getString(R.string.no_results));
                }
            } else {
                listAdapter.setItems(result.content.entries);
                showEmptyView(contentView2, false, null);
            }
        }
        // Every non-null result reaches this line, silent or not, so the loading indicator is
        // hidden even when a silent empty result left the list unchanged.
        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    class FollowingFetchCallback implements DeezerEntryService.LoadCallback<DeezerEntry> {
        /**
         * Counts consecutive errors; a non-null success or giving up resets it.
         */
        private int retryCount = 0;

        @Override
        public void onSuccess(DeezerEntry t, boolean more) {
            if (t == null) {
                return;
            }
            retryCount = 0;
            // completeRefresh is queued before the list is updated, so the pull indicator stops
            // whatever the result holds.
            completeRefresh();
            applyResult(t, more, false);
        }

        @Override
        public void onError(Throwable e, boolean more) {
            retryCount++;

            // Errors 1 to 3 refetch with the same more flag; the 4th resets the count, stops the
            // refresh indicator, hides loading and calls checkDeezerUser.
            if(retryCount <= 3) {
                DeezerEntryService.fetchEntry(entryId, more, this);
            } else {
                retryCount = 0;
                // Unlike completeRefresh, this calls onRefreshComplete directly on the thread that
                // delivers the error.
                ptrListView.onRefreshComplete();
                WAApplication.instance.showLoading(getActivity(), false, null);
                DebugLog.logVerbose("Deezer", "FragDeezerFollowing中获取Entry失败超过3次");
                checkDeezerUser(null);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // Only a TYPE_FRAGMENT_HIDE message redraws the list, on handler's thread; every message
        // is still passed to super first.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject message = (MessageMenuObject) data;
            if (message.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onViewsReady() {
    }
}
