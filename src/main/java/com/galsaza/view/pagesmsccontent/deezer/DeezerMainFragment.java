/*
 * Builds a Deezer main menu for the signed-in user and opens a sub-screen for each menu row.
 * loadData asks DeezerEntryService for the user's root entry. processEntries runs once on the
 * value returned at once and again on whatever MainCallback later receives. It fills MenuAdapter
 * with the recognised rows and prefetches the flow, charts, listen and programs entries, so a
 * later click finds them already loaded. Each load has a callback that stores its result in a
 * shared field, retries on error and finally calls checkDeezerUser. The logout, logged-out and
 * account-changed dialogs share the logout dialog fields and the DeezerConfig.logoutFromMainPage
 * flag.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.deezer.DeezerConfig;
import com.galsaza.action.deezer.DeezerEntryService;
import com.galsaza.action.deezer.DeezerUserManager;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.view.dialog.LinkOkDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * contentView, ptrListView, resources, handler and helpers such as replaceFragment,
 * showLoadingMessage and checkDeezerUser are not declared here; they come through
 * DeezerBaseFragment.
 */
public class DeezerMainFragment extends DeezerBaseFragment {

    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    private View headerView = null;

    /**
     * Each field first holds the child entry found by title, then what loadEntry returns, then any
     * later callback result. The set methods compare its url to skip reloading the same entry, and
     * the click handler requires it to have children.
     */
    private DeezerEntry flowEntry = null;
    private DeezerEntry chartsEntry = null;
    private DeezerEntry recommendationsEntry = null;
    private DeezerEntry mixesEntry = null;

    /**
     * Read in loadData; MainCallback.onError also reuses its list_url for retries.
     */
    DeezerUserInfoItem userInfo = null;

    /**
     * Callbacks are created lazily and then reused, so each keeps its own error counter between
     * loads.
     */
    MainCallback mainCallback = null;
    FlowCallback flowCallback = null;
    ChartsCallback chartsCallback = null;
    RecommendationsCallback recommendationsCallback = null;
    MixesCallback mixesCallback = null;

    MenuAdapter menuAdapter;

    /**
     * Kept as fields so showLoggedOutDialog and hideProgressWithMessage can dismiss whichever one
     * is showing.
     */
    LinkOkDialog logoutDialog = null;
    LinkOkDialog logoutNoticeDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once per fragment instance; on later calls the same
        // contentView is returned and none of the setup below runs again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_rhapsody_listview, null);

            // initView must run first: bindListeners uses the buttons and menuAdapter it
            // creates.
            initView();
            bindListeners();
            onViewsReady();
        }

        return contentView;
    }

    @Override
    public void initView() {
        // Shows the shared header, sets the title and makes the more button visible with a
        // search-style icon.
        headerView = contentView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        titleView.setText(resources.getString(R.string.deezer));
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        moreButton.setBackgroundResource(R.drawable.select_icon_favorite_search);

        ptrListView = (PTRListView) contentView.findViewById(R.id.vlist);

        // The adapter must exist before loadData, because processEntries may run at once and call
        // menuAdapter.setItems.
        menuAdapter = new MenuAdapter();
        ptrListView.setAdapter(menuAdapter);

        loadData();
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        // Rows are matched by substring of the lowercased title, tested in this order, so the
        // first key found wins. For example, a row titled "Top Charts" opens DeezerChartsFragment.
        // The flow row never reaches here, because getView attaches no row click listener to the
        // flow header.
        menuAdapter.setItemClickListener(new BaseListAdapter.ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> data) {
                // data is the adapter's full item list and position is the clicked row index, so a
                // null slot is ignored.
                if (data == null || data.get(position) == null) {
                    return;
                }
                DeezerEntry entry = data.get(position);
                if (entry.title.toLowerCase().contains("charts")) {
                    // Charts, listen and programs open the prefetched entry rather than the
                    // clicked row, and the click is silently ignored until that entry has
                    // children.
                    if (!hasSubItems(chartsEntry)) {
                        return;
                    }
                    DeezerChartsFragment fragment = new DeezerChartsFragment();
                    fragment.setContent(chartsEntry);
                    replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                } else if (entry.title.toLowerCase().contains("listen")) {
                    if (!hasSubItems(recommendationsEntry)) {
                        return;
                    }
                    DeezerRecommendationFragment fragment = new DeezerRecommendationFragment();
                    fragment.setRecommendation(recommendationsEntry);
                    replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                } else if (entry.title.toLowerCase().contains("programs")) {
                    if (!hasSubItems(mixesEntry)) {
                        return;
                    }
                    ProgramsFragment fragment = new ProgramsFragment();
                    fragment.setEntry(mixesEntry);
                    replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                } else if (entry.title.toLowerCase().contains("genres")) {
                    // Genres and library pass the clicked row's own entry to the next fragment.
                    DeezerGenresFragment fragment = new DeezerGenresFragment();
                    fragment.setGenre(entry);
                    replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                } else if (entry.title.toLowerCase().contains("library")) {
                    DeezerUserLibraryFragment fragment = new DeezerUserLibraryFragment();
                    fragment.setEntry(entry);
                    replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                } else if (entry.title.toLowerCase().contains("logout")) {
                    showLogoutDialog();
                }
            }
        });
    }

    /**
     * Shared by both header buttons; v is compared by identity to choose the action.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Compared by identity against the two buttons wired in bindListeners.
            if (v == backButton) {
                FragmentHelper.popBackStack(getActivity());
            } else if (v == moreButton) {
                DeezerMoreFragment fragment = new DeezerMoreFragment();
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    };

    /**
     * True only for an entry whose group has at least one child; null at any level counts as
     * empty.
     */
    private boolean hasSubItems(DeezerEntry entry) {
        if (entry == null || entry.group == null || entry.group.children == null || entry.group.children.size() <= 0) {
            return false;
        }
        return true;
    }

    @Override
    public void onViewsReady() {
        // Sets an opaque white background and shows the activity's mini header and indicator.
        contentView.setBackgroundColor(Color.parseColor("#ffffffff"));

        ((MusicContentPagersActivity) getActivity()).setMiniHeaderVisible(true);
        ((MusicContentPagersActivity) getActivity()).setIndicatorVisible(true);
    }

    /**
     * With no stored user info the method returns before showing loading, leaving the menu empty.
     */
    private void loadData() {
        userInfo = DeezerAccountManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }

        if (mainCallback == null) {
            mainCallback = new MainCallback();
        }
        DebugLog.logVerbose("Deezer", "\u4e3b\u754c\u9762\u83b7\u53d6\u6570\u636e\u3002\u3002\u3002");
        // Shows the loading message, passing 15 * 1000, which is 15000.
        showLoadingMessage(resources.getString(R.string.loading), true, 15 * 1000);
        // Passing true means an empty immediate result leaves the loading indicator up while
        // MainCallback may still deliver. The callback passes false, so its result always hides
        // it.
        processEntries(DeezerEntryService.loadEntry(userInfo.list_url, mainCallback), true);
    }

    /**
     * An empty or null entry changes nothing in the menu. The loading indicator is hidden then
     * only when loadFailure is false.
     */
    private void processEntries(DeezerEntry entry, boolean loadFailure) {
        if (entry == null || entry.group == null || entry.group.children == null || entry.group.children.size() == 0) {
            if (!loadFailure) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
            return;
        }
        List<DeezerEntry> children = entry.group.children;
        // Only titles containing one of the seven menu keys become rows. For example, children
        // "Flow", "Search", "Charts" give rows Flow and Charts, while "Search" is kept only for
        // DeezerMoreFragment.
        List<DeezerEntry> items = filterEntries(children);
        menuAdapter.setItems(items);

        // Stored on a static field of DeezerMoreFragment, which the more button opens.
        DeezerMoreFragment.searchEntry = findEntry(children, "search");
        // Each setter ignores a null match and skips an entry whose url equals the stored one, so
        // the second run of processEntries does not reload it.
        setFlowEntry(findEntry(children, "flow"));
        setChartsEntry(findEntry(children, "charts"));
        setRecommendationsEntry(findEntry(children, "listen"));
        setMixesEntry(findEntry(children, "programs"));

        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    /**
     * Returns null for a null or empty list; setItems(null) makes getCount return 0.
     */
    private List<DeezerEntry> filterEntries(List<DeezerEntry> entries) {
        if (entries == null || entries.size() == 0) {
            return null;
        }
        List<DeezerEntry> items = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            DeezerEntry entry = entries.get(i);
            if (entry == null) {
                continue;
            }
            // Lowercasing makes the match case-insensitive, and contains makes it a substring
            // test: "My Library" matches "library".
            String str = entry.title.toLowerCase();
            if (str.contains("flow") || str.contains("charts") || str.contains("listen")
                    || str.contains("programs") || str.contains("genres") || str.contains("library")
                    || str.contains("logout")) {
                items.add(entry);
            }
        }
        return items;
    }

    /**
     * Returns the first non-null child whose lowercased title contains key. Because only the title
     * is lowercased, key must be given in lower case.
     */
    private DeezerEntry findEntry(List<DeezerEntry> entries, String key) {
        if (entries == null || entries.size() == 0) {
            return null;
        }
        for (int i = 0; i < entries.size(); i++) {
            DeezerEntry entry = entries.get(i);
            if (entry == null) {
                continue;
            }
            if (entry.title.toLowerCase().contains(key)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Stores the found entry, then loads its contents so the header image can be built from the
     * first child.
     */
    private void setFlowEntry(DeezerEntry entry) {
        if (entry == null) {
            return;
        }
        if (flowEntry != null && flowEntry.url.equals(entry.url)) {
            return;
        }
        flowEntry = entry;
        String url = entry.url;
        if (flowCallback == null) {
            flowCallback = new FlowCallback();
            flowCallback.owner = this;
            flowCallback.url = url;
        }
        // If the immediate result already has children, the image is set now; otherwise
        // FlowCallback sets it when the load finishes.
        DeezerEntry loaded = DeezerEntryService.loadEntry(url, flowCallback);
        if (hasSubItems(loaded)) {
            menuAdapter.setImageUrl(getFlowUrl(loaded));
        }
    }

    /**
     * Returns "" when there is no child. MenuAdapter treats an empty imageUrl as "load no image".
     */
    private String getFlowUrl(DeezerEntry entry) {
        if (entry == null || entry.group == null || entry.group.children == null || entry.group.children.size() == 0) {
            return "";
        }
        return DeezerEntry.buildFlowUrl(entry.group.children.get(0).id);
    }

    private void setChartsEntry(DeezerEntry entry) {
        if (entry == null) {
            return;
        }
        if (chartsEntry != null && chartsEntry.url.equals(entry.url)) {
            return;
        }
        chartsEntry = entry;
        String url = entry.url;
        if (chartsCallback == null) {
            chartsCallback = new ChartsCallback(url);
        }
        // Replaces the stored child entry with the loaded one, whose group children the click
        // handler checks. A later ChartsCallback result overwrites it again.
        chartsEntry = DeezerEntryService.loadEntry(url, chartsCallback);
    }

    private void setRecommendationsEntry(DeezerEntry entry) {
        if (entry == null) {
            return;
        }
        if (recommendationsEntry != null && recommendationsEntry.url.equals(entry.url)) {
            return;
        }
        recommendationsEntry = entry;
        String url = entry.url;
        if (recommendationsCallback == null) {
            recommendationsCallback = new RecommendationsCallback(url);
        }
        // Same pattern as charts: the loaded result, or a later callback result, becomes the
        // stored entry.
        recommendationsEntry = DeezerEntryService.loadEntry(url, recommendationsCallback);
    }

    private void setMixesEntry(DeezerEntry entry) {
        if (entry == null) {
            return;
        }
        if (mixesEntry != null && mixesEntry.url.equals(entry.url)) {
            return;
        }
        mixesEntry = entry;
        String url = entry.url;
        if (mixesCallback == null) {
            mixesCallback = new MixesCallback(url);
        }
        // Same pattern for the programs entry used by ProgramsFragment.
        mixesEntry = DeezerEntryService.loadEntry(url, mixesCallback);
    }

    /**
     * Delivers the root entry. A null success is ignored and leaves the loading indicator as it
     * is.
     */
    class MainCallback implements DeezerEntryService.DeezerGenreCallback<DeezerEntry> {

        private int errorCount = 0;

        @Override
        public void onSuccess(DeezerEntry entry) {
            if (entry == null) {
                return;
            }

            errorCount = 0;
            // Passing false makes processEntries hide the loading indicator even when the entry
            // turns out empty.
            processEntries(entry, false);
        }

        /**
         * Retries the same url while errorCount is 1, 2 or 3; the fourth consecutive error gives
         * up. That makes up to four attempts in total. The count is then reset, so a later load
         * starts fresh, loading is hidden and checkDeezerUser(null) runs.
         */
        @Override
        public void onError(Throwable error) {
            errorCount++;
            if (errorCount <= 3) {
                DeezerEntryService.loadEntry(userInfo.list_url, this);
            } else {
                errorCount = 0;
                DebugLog.logVerbose("Deezer", "\u4e3b\u754c\u9762\u83b7\u53d6MainEntry\u5931\u8d25\u8d85\u8fc73\u6b21" + error.getLocalizedMessage());
                WAApplication.instance.showLoading(getActivity(), false, null);
                checkDeezerUser(null);
            }
        }
    }

    /**
     * Holds an explicit owner reference to reach the fragment's adapter and getFlowUrl; owner must
     * be set before the load starts, as setFlowEntry does.
     */
    class FlowCallback implements DeezerEntryService.DeezerGenreCallback<DeezerEntry> {

        DeezerMainFragment owner;

        private String url;
        private int errorCount = 0;

        @Override
        public void onSuccess(DeezerEntry entry) {
            if (entry == null) {
                return;
            }

            errorCount = 0;
            // Sets the header image built from the first child of the loaded entry, or "" if it
            // has none.
            owner.menuAdapter.setImageUrl(owner.getFlowUrl(entry));
        }

        @Override
        public void onError(Throwable error) {
            // Same retry rule as MainCallback, but giving up does not hide the loading indicator.
            errorCount++;
            if (errorCount <= 3) {
                DeezerEntryService.loadEntry(url, this);
            } else {
                errorCount = 0;
                DebugLog.logVerbose("Deezer", "\u4e3b\u754c\u9762\u83b7\u53d6FlowEntry\u5931\u8d25\u8d85\u8fc73\u6b21" + error.getLocalizedMessage());
                owner.checkDeezerUser(null);
            }
        }
    }

    /**
     * Stores a successful result directly into chartsEntry, so a charts click made after the load
     * finds its children.
     */
    class ChartsCallback implements DeezerEntryService.DeezerGenreCallback<DeezerEntry> {

        private String url;
        private int retryCount = 0;

        ChartsCallback(String url) {
            this.url = url;
        }

        @Override
        public void onSuccess(DeezerEntry entry) {
            if (entry == null) {
                return;
            }

            retryCount = 0;
            chartsEntry = entry;
        }

        @Override
        public void onError(Throwable error) {
            // Retries while retryCount is 1 to 3; the fourth consecutive error resets the count
            // and calls checkDeezerUser(null).
            retryCount++;
            if (retryCount <= 3) {
                DeezerEntryService.loadEntry(url, this);
            } else {
                retryCount = 0;
                DebugLog.logVerbose("Deezer", "\u4e3b\u754c\u9762\u83b7\u53d6ChartsEntry\u5931\u8d25\u8d85\u8fc73\u6b21" + error.getLocalizedMessage());
                checkDeezerUser(null);
            }
        }
    }

    /**
     * Same as ChartsCallback, but for recommendationsEntry, which the listen row opens.
     */
    class RecommendationsCallback implements DeezerEntryService.DeezerGenreCallback<DeezerEntry> {

        private String url;
        private int retryCount = 0;

        RecommendationsCallback(String url) {
            this.url = url;
        }

        @Override
        public void onSuccess(DeezerEntry entry) {
            if (entry == null) {
                return;
            }

            retryCount = 0;
            recommendationsEntry = entry;
        }

        @Override
        public void onError(Throwable error) {
            retryCount++;
            if (retryCount <= 3) {
                DeezerEntryService.loadEntry(url, this);
            } else {
                retryCount = 0;
                DebugLog.logVerbose("Deezer", "\u4e3b\u754c\u9762\u83b7\u53d6RecommendationsEntry\u5931\u8d25\u8d85\u8fc73\u6b21" + error.getLocalizedMessage());
                checkDeezerUser(null);
            }
        }
    }

    /**
     * Same as ChartsCallback, but for mixesEntry, which the programs row opens.
     */
    class MixesCallback implements DeezerEntryService.DeezerGenreCallback<DeezerEntry> {

        private String url;
        private int retryCount = 0;

        MixesCallback(String url) {
            this.url = url;
        }

        @Override
        public void onSuccess(DeezerEntry entry) {
            if (entry == null) {
                return;
            }

            retryCount = 0;
            mixesEntry = entry;
        }

        @Override
        public void onError(Throwable error) {
            retryCount++;
            if (retryCount <= 3) {
                DeezerEntryService.loadEntry(url, this);
            } else {
                retryCount = 0;
                DebugLog.logVerbose("Deezer", "\u4e3b\u754c\u9762\u83b7\u53d6MixesEntry\u5931\u8d25\u8d85\u8fc73\u6b21" + error.getLocalizedMessage());
                checkDeezerUser(null);
            }
        }
    }

    /**
     * Any logout dialog already showing is dismissed first, so at most one is visible. A new one
     * is built on each call.
     */
    private void showLogoutDialog() {
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }

        logoutDialog = new LinkOkDialog(getActivity());
        logoutDialog.setTitleText(resources.getString(R.string.Logout));
        logoutDialog.setTitleColor(resources.getColor(R.color.blue_txt_normal));
        logoutDialog.setAliasText(resources.getString(R.string.Would_you_like_to_logout));
        logoutDialog.setAliasColor(resources.getColor(R.color.blue_txt_normal));
        logoutDialog.setButtonTexts(resources.getString(R.string.Cancel), resources.getString(R.string.Log_Out));
        logoutDialog.setListener(new LinkOkDialog.LinkOkListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                // Confirm dismisses the dialog before starting the logout request; cancel only
                // dismisses it.
                dialog.dismiss();
                logout();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        logoutDialog.show();
    }

    private void logout() {
        // logoutFromMainPage marks a logout started from this screen. onLoggedOut consumes it to skip
        // the logged-out notice, and onFailure or a reply that is not ok clears it.
        DeezerConfig.logoutFromMainPage = true;
        // Same loading call as loadData, with 15000 as the last value.
        showLoadingMessage(resources.getString(R.string.Log_Out), true, 15 * 1000);
        // Every outcome hides the loading indicator. Only a non-null reply whose msg equals "ok"
        // counts as success; anything else shows a Failed toast.
        DeezerUserManager.getInstance().logout("Deezer", new DeezerUserManager.DeezerUserCallback() {
            @Override
            public void onSuccess(DeezerUserInfoItem entry) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (entry != null && entry.msg.equals("ok")) {
                    // The screen change is posted through handler, and getActivity is checked
                    // again when it runs because the fragment may be detached by then.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                DeezerLoginFragment fragment = new DeezerLoginFragment();
                                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, false);
                                ((MusicContentPagersActivity) getActivity()).clearBackStack();
                            }
                        }
                    });
                } else {
                    DeezerConfig.logoutFromMainPage = false;
                    WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getString(R.string.Failed));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                DeezerConfig.logoutFromMainPage = false;
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getString(R.string.Failed));
            }
        });
    }

    @Override
    protected void onLoggedOut() {
        DebugLog.logVerbose("Deezer", "deezer account has logout.");
        // The base handling runs first, whether or not the notice is shown afterwards.
        super.onLoggedOut();
        // A logout started from this screen needs no notice.
        if (DeezerConfig.logoutFromMainPage) {
            DeezerConfig.logoutFromMainPage = false;
            return;
        }

        showLoggedOutDialog();
    }

    /**
     * Dismisses both logout dialogs so only the new notice is visible.
     */
    private void showLoggedOutDialog() {
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }

        if (logoutNoticeDialog != null && logoutNoticeDialog.isShowing()) {
            logoutNoticeDialog.dismiss();
            logoutNoticeDialog = null;
        }

        logoutNoticeDialog = new LinkOkDialog(getActivity());
        logoutNoticeDialog.setAliasText(resources.getString(R.string.deezer_account_has_logout));
        logoutNoticeDialog.setTitleColor(resources.getColor(R.color.blue_txt_normal));
        // The cancel button is hidden, so the notice offers only its confirm button.
        logoutNoticeDialog.setCancelVisible(false);
        logoutNoticeDialog.setButtonTexts(resources.getString(R.string.Cancel), resources.getString(R.string.I_got_it));
        logoutNoticeDialog.setListener(new LinkOkDialog.LinkOkListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                // Confirm swaps to DeezerLoginFragment and clears the activity's back stack, so
                // back does not return to this menu.
                dialog.dismiss();
                DeezerLoginFragment fragment = new DeezerLoginFragment();
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, false);
                ((MusicContentPagersActivity) getActivity()).clearBackStack();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        logoutNoticeDialog.show();
    }

    @Override
    protected void hideProgressWithMessage(String message) {
        super.hideProgressWithMessage(message);
        // With no activity there is nothing to show dialogs in, so only the base handling runs.
        if (getActivity() == null) {
            return;
        }

        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }

        if (logoutNoticeDialog != null && logoutNoticeDialog.isShowing()) {
            logoutNoticeDialog.dismiss();
            logoutNoticeDialog = null;
        }

        DeezerUserInfoItem info = DeezerUserManager.parseLoginResult(message);
        // The stored user info and the parsed info are both dereferenced here, so both must be
        // non-null.
        if (DeezerAccountManager.getInstance().getUserInfo().user_name.equals(info.user_name)) {
            return;
        }

        DeezerAccountManager.getInstance().setUserInfo(info);

        LinkOkDialog dialog = new LinkOkDialog(getActivity());
        dialog.setTitleText(resources.getString(R.string.deezer_account_has_been_changed));
        dialog.setTitleColor(resources.getColor(R.color.blue_txt_normal));
        dialog.setAliasText(String.format(resources.getString(R.string.the_current_user_is), info.user_name));
        dialog.setAliasColor(resources.getColor(R.color.blue_txt_normal));
        dialog.setCancelVisible(false);
        dialog.setButtonTexts(resources.getString(R.string.Cancel), resources.getString(R.string.I_got_it));
        dialog.setListener(new LinkOkDialog.LinkOkListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows two row kinds: view type 0 is the flow header with image, label, subtitle and play
     * button, and type 1 is a plain text row. Rows are chosen by whether the title contains
     * "flow".
     */
    public class MenuAdapter extends BaseListAdapter {

        /**
         * Empty means no header image is loaded yet; setImageUrl and setItems both refresh the
         * list.
         */
        private String imageUrl = "";

        private List<DeezerEntry> items;
        private LayoutInflater inflater;

        public MenuAdapter() {
            // Inflates from the application context, so the adapter does not depend on the
            // fragment's activity.
            inflater = LayoutInflater.from(WAApplication.instance);
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            notifyDataSetChanged();
        }

        public void setItems(List<DeezerEntry> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // With no items any position is treated as a plain row.
            if (items == null || items.size() == 0) {
                return 1;
            }
            DeezerEntry entry = items.get(position);
            if (entry.title.toLowerCase().contains("flow")) {
                return 0;
            }
            return 1;
        }

        @Override
        public Object getItem(int position) {
            // Assumes items is set; the list only asks for positions below getCount.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * New views get a ViewHolder stored as the view tag, and recycled views reuse it. Fields a
         * row kind does not use stay null, hence the null checks below.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                if (getItemViewType(position) == 0) {
                    convertView = inflater.inflate(R.layout.deezer_main_header, null);
                    holder = new ViewHolder();
                    holder.image = (ImageView) convertView.findViewById(R.id.vimg);
                    // The flow header is square: screenWidth wide and screenWidth high.
                    convertView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.screenWidth,
                            (WAApplication.instance.screenWidth)));

                    holder.playButton = (ImageButton) convertView.findViewById(R.id.vplay);
                    holder.textView = (TextView) convertView.findViewById(R.id.flow);

                    holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_header_lablel1);
                    convertView.setTag(holder);
                } else {
                    convertView = inflater.inflate(R.layout.rhapsody_menu_item1, null);
                    holder = new ViewHolder();
                    holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final DeezerEntry entry = items.get(position);
            if (getItemViewType(position) == 0) {
                if (holder.textView != null) {
                    holder.textView.setText(entry.label.toUpperCase());
                }

                if (holder.playButton != null) {
                    // A new listener is set on every bind, so it always uses the entry for the
                    // current position. It queues a source whose searchUrl is the flow entry's url
                    // with one empty AlbumInfo at index 0, then shows page loading.
                    holder.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase source =
                                    new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                            source.name = "Deezer flow";
                            source.source = "Deezer";
                            source.searchUrl = entry.url;
                            PlaylistQueueController.playAlbumList(source,
                                    Arrays.asList(new AlbumInfo[]{
                                            new AlbumInfo()
                                    }), 0);
                            showPageLoading(true);
                        }
                    });
                }

                if (holder.subtitleView != null) {
                    holder.subtitleView.setText(resources.getString(R.string.a_mix_based_on_your_favorites));
                }

                // Skips the image until setImageUrl has supplied a non-empty url.
                if (holder.image != null && !imageUrl.isEmpty()) {
                    loadImage(holder.image, imageUrl);
                }
            } else {
                if (holder.textView != null) {
                    holder.textView.setText(entry.label);
                }

                // Only plain rows get a click listener. It passes the position and the whole item
                // list, which is why the click handler indexes data itself.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position, items);
                        }
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Holds the child views of one row. Plain rows fill only textView; flow header rows fill all
     * four fields.
     */
    class ViewHolder {
        public ImageView image;
        public ImageButton playButton;
        public TextView textView;
        public TextView subtitleView;
    }
}
