/*
 * Shows the account's iHeartRadio "For You" recommendations in a grid and lets the user play them,
 * add them to favorites or remove them. onCreateView inflates the layout once, then runs initView
 * and bindListeners. onActivityCreated fetches up to 50 items through ForYouLoadCallback when none
 * are held yet. That callback fills CR items' sublabels from the cache and requests any still
 * missing; the replies reach updateArtistImage through ArtistNameCallback. Grid taps go through
 * onItemSelected to playItem, while adapter clicks build the options popup whose selection
 * addFavorite and onLocalOption8 act on.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.detail;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.action.iheart.api.IHeartRadioUrls;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.iheartradio.ForYouAdapter;
import com.galsaza.adapter.iheart.listener.AdapterItemClickListener;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.FavoriteStation;
import com.galsaza.model.newiheartradio.model.ForYouContent;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.utils.DeviceProjectChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class ForYouFragment extends BaseIHeartRadioFragment {
    /**
     * Read once in initView; when it is null, loadForYou returns before showing the loading
     * indicator or sending any request.
     */
    private NIHeartRadioGetUserInfoItem userInfo = null;

    /**
     * Starts empty and is replaced by the list handed to ForYouLoadCallback on a non-empty result;
     * sublabel updates then modify its elements in place, and grid positions index it directly.
     */
    private List<ForYouContent> forYouItems = new ArrayList<>();
    private ForYouAdapter adapter = null;

    private RelativeLayout container = null;

    @Override
    public void onViewsReady() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (gridView != null) {
            // Pull-to-refresh is switched off again on every resume, so the grid only scrolls; the
            // null check covers a resume before the view has been built.
            gridView.setMode(PullToRefreshBase.Mode.DISABLED);
            gridView.setJustScrolling(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and reused when the fragment view is recreated.
        // initView must run before bindListeners, because bindListeners uses the gridView and
        // adapter it creates.
        if (contentView == null) {
            DebugLog.logInfo("IHEART_NEW", "NFragForYou  onCreateView... null");
            contentView = inflater.inflate(R.layout.frag_niheartradio_listview, null);

            initView();
            bindListeners();
            onViewsReady();
        }
        return contentView;
    }

    @Override
    public void initView() {
        userInfo = IHeartAccountStore.getInstance().getUserInfo();

        container = (RelativeLayout) contentView.findViewById(R.id.container);

        gridView = (PTRGridView) contentView.findViewById(R.id.vgrid);
        adapter = new ForYouAdapter(this);
        gridView.setAdapter(adapter);
        // Both horizontal paddings and the column spacing use the same px20 dimension, while
        // vertical spacing is set to zero.
        gridView.setPadding((int) resources.getDimension(R.dimen.px20), 0, (int) resources.getDimension(R.dimen
                .px20), 0);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.px20));
    }

    @Override
    public void bindListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemSelected(position);
            }
        });

        if (clickCallback == null) {
            clickCallback = new PlayQueueCallback();
        }
        adapter.setOnItemClickListener(clickCallback);
    }

    /**
     * Shows exactly one of option 8 and option 3, depending on whether the item is found in the
     * cached favorites of the current device.
     */
    private void updateFavoriteState(ForYouContent item) {
        // 更新收藏状态 从本地库取
        List<FavoriteStation> stationList = IHeartRadioApi.getCachedFavoriteStations(
                WAApplication.instance.currentDevice.uuid);
        boolean isCollected = false;

        // A null or empty cache counts as not collected.
        if (stationList == null || stationList.size() == 0) {
            // 未收藏
            setOption8Visible(false);
            setOption3Visible(true);
        } else {
            int i = 0;
            while (i < stationList.size()) {
                FavoriteStation fs = stationList.get(i);
                boolean checkId = false;
                // Matching is case-insensitive: a LIVE item matches a favorite whose code contains
                // LR or DL by comparing contentId with id, and an ARTIST item matches an ARTIST
                // favorite by artistId. For example, LIVE item 123 against a favorite with code
                // "LR" and id 123 shows option 8.
                if (item.subType.toUpperCase().contains("LIVE") && (fs.code.toUpperCase().contains("LR") || fs.code
                        .toUpperCase().contains("DL"))) {
                    checkId = item.contentId.equals(fs.id);
                } else if (item.subType.toUpperCase().contains("ARTIST") && fs.type.toUpperCase().contains("ARTIST")) {
                    checkId = item.contentId.equals(fs.artistId);
                }

                if (checkId) {
                    isCollected = true;
                    break;
                }

                i += 1;
            }

            setOption8Visible(isCollected);
            setOption3Visible(!isCollected);
        }
    }

    private void refreshAfterAdd(final ForYouContent item) {
        // Requests up to 999 favorites from offset 0; the returned list itself is not used,
        // because updateFavoriteState re-reads the cached favorites instead.
        IHeartRadioApi.getFavoriteStations(WAApplication.instance.currentDevice.uuid, 999, 0, false,
                new IHeartRadioApi.ListCallback<FavoriteStation>() {
                    @Override
                    public void onResult(List<FavoriteStation> objects, boolean isCached) {
                        // A popup that exists but has been dismissed is not reopened when the
                        // slower fetch returns. Errors are ignored, so the options first shown
                        // from the cache stay as they are.
                        if (dialog != null && !dialog.isShowing()) {
                            return;
                        }

                        updateFavoriteState(item);

                        showOptionsAt(container);
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Items that are already loaded are kept, so recreating the activity does not fetch the
        // list again.
        if (forYouItems == null || forYouItems.size() == 0) {
            loadForYou();
        }
    }

    private void loadForYou() {
        if (userInfo == null) {
            return;
        }

        // The loading indicator is given a 10000 ms limit in case the callback never hides it.
        showLoading(resources.getString(R.string.loading), true, 10000L);
        if (loadCallback == null) {
            loadCallback = new ForYouLoadCallback();
        }
        // Offset 0 and a page of 50 items; the lazily created callback is reused for later loads.
        IHeartRadioApi.getForYou(WAApplication.instance.currentDevice.uuid, 0, 50, true, loadCallback);
    }

    class ForYouLoadCallback implements IHeartRadioApi.ListCallback<ForYouContent> {

        @Override
        public void onResult(List<ForYouContent> results, boolean isCached) {
            // An empty or null result clears the adapter, shows the No_Result view and hides the
            // loading indicator straight away.
            if (results == null || results.size() == 0) {
                adapter.setItems((List) null);
                showEmptyView(contentView, true, resources.getString(R.string.No_Result));
                WAApplication.instance.showLoading(getActivity(), false, null);

            } else {
                forYouItems = results;

                showEmptyView(contentView, false, null);

                // Cached sublabels are filled before the items reach the adapter, so the first
                // draw already shows them, and loadMissingArtists then requests only the items
                // still missing one.
                loadCoverUrls();

                adapter.setItems(forYouItems);

                loadMissingArtists();

                final int delay = 300;
                // The loading indicator is hidden 300 ms after the items are handed to the
                // adapter.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                }, delay);

            }
        }

        @Override
        public void onError(Throwable error) {

            // A failure leaves any previously shown items unchanged; it only shows a toast and
            // hides the loading indicator.
            String fail = resources.getString(R.string.Load_fail);

            // api fail
            WAApplication.instance.showToast(getActivity(), true, fail);
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    private void loadCoverUrls() {
        if (forYouItems == null || forYouItems.size() <= 0) {
            return;
        }

        for (int i = 0; i < forYouItems.size(); i++) {
            ForYouContent mForYouContent = forYouItems.get(i);
            // Selects items whose type contains "CR" and whose subLabel is null or empty, the same
            // test loadMissingArtists uses.
            if (!StringUtils.isEmpty(mForYouContent.type) && mForYouContent.type.contains("CR") && (mForYouContent.subLabel == null || mForYouContent.subLabel.length() <= 0)) {
                String mCacheSublabel = IHeartRadioApi.getCachedArtistSublabel(mForYouContent.contentId);
                if (!StringUtils.isEmpty(mCacheSublabel)) {
                    mForYouContent.subLabel = mCacheSublabel;
                    forYouItems.set(i, mForYouContent);
                }
            }
        }
    }

    //选中有tagsCR的但是没有sublabel，主动去请求sublabel
    private void loadMissingArtists() {
        if (forYouItems == null || forYouItems.size() <= 0) {
            return;
        }
        // Sends one sublabel request per selected item, and all the replies share one
        // ArtistNameCallback.
        for (int i = 0; i < forYouItems.size(); i++) {
            ForYouContent mForYouContent = forYouItems.get(i);
            if (!StringUtils.isEmpty(mForYouContent.type) && mForYouContent.type.contains("CR") && (mForYouContent.subLabel == null || mForYouContent.subLabel.length() <= 0)) {
                if (nameCallback == null) {
                    nameCallback = new ArtistNameCallback();
                }
                IHeartRadioApi.getArtistSublabel(mForYouContent.contentId, false, nameCallback);
            }
        }
    }

    /**
     * Updates items by contentId and an ARTIST subType, although requests are chosen by a type
     * containing "CR", so a reply changes only items that pass both tests.
     */
    private void updateArtistImage(String artistId, String label) {
        if (forYouItems == null || forYouItems.size() == 0) {
            return;
        }

        for (int i = 0; i < forYouItems.size(); i++) {
            ForYouContent content = forYouItems.get(i);
            if (content.contentId.equals(artistId) && content.subType.toUpperCase().contains("ARTIST")) {
                content.subLabel = label;
                forYouItems.set(i, content);
            }
        }
        // The whole list is pushed to the adapter again even when no item matched.
        adapter.setItems(forYouItems);
    }

    class ArtistNameCallback implements IHeartRadioApi.DetailCallback<String> {
        @Override
        public void onResult(String id, String sublabel, boolean isCached) {
            // Empty answers are dropped, so the item keeps its blank sublabel.
            if (StringUtils.isEmpty(sublabel)) {
                return;
            }

            updateArtistImage(id, sublabel);
        }

        @Override
        public void onError(Throwable error, String id) {

        }
    }

    /**
     * Custom explicit content check
     */
    private void onItemSelected(int position) {
        // Assumes the grid shows forYouItems in the same order, so the position indexes the list
        // directly.
        final ForYouContent item = forYouItems.get(position);

        NIHeartRadioGetUserInfoItem info = IHeartAccountStore.getInstance().getUserInfo();
        // When the account's customRadio is "0", every non-LIVE item, including LINK items, opens
        // the restriction dialog instead of playing.
        if (info != null && info.customRadio.equals("0") && !item.subType.toUpperCase().contains("LIVE")) {
            showOptionDialog(resources.getString(R.string.Explicit_Content_Restricted), resources.getString(R
                            .string.Custom_Radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_options),
                    resources.getString(R.string.Cancel), resources.getString(R.string.Options));
        } else {
            playItem(item);
        }
    }

    private void playItem(final ForYouContent item) {
        // Tapping the station that is already playing only switches tabs, passing false instead of
        // the true used after queueing.
        if (isStationPlaying(item.contentId)) {
            switchToContentTab(false);
            return;
        }

        // Subtypes are tested in the order LINK, ARTIST, LIVE, so the first match wins; any other
        // subtype does nothing.
        if (item.subType.toUpperCase().contains("LINK")) {
            if (handler == null) return;
            // If no installed app can handle the link, a toast is shown instead of starting an
            // activity.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse(item.link);
                    DebugLog.logInfo("IHEART_NEW", "link:  " + item.link);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Resources rs = WAApplication.instance.getResources();
                        WAApplication.instance.showToast(null, true, rs.getString(R.string
                                .Have_not_installed_the_corresponding_APP));
                    }
                }
            });

        } else if (item.subType.toUpperCase().contains("ARTIST")) {
            // station description handed to the play queue
            final org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase iheartModel =
                    new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
            iheartModel.name = item.label;
            iheartModel.source = "iHeartRadio";
            // The ARTIST and LIVE branches differ only in the URL format filled with item.contentId and
            // in the value of o.
            iheartModel.searchUrl = String.format(IHeartRadioUrls.getCustomStationUrlFormat(), item.contentId);
            // The ARTIST source is queued with disabled set to false, while the LIVE source below
            // sets it to true.
            iheartModel.disabled = false;
            iheartModel.quality = "0";
            iheartModel.visible = false;

            AlbumInfo albumInfo = new AlbumInfo();
            // A single blank AlbumInfo is queued at index 0 together with the source item.
            PlaylistQueueController.playAlbumList(iheartModel, Arrays.asList(albumInfo), 0);

            switchToContentTab(true);

        } else if (item.subType.toUpperCase().contains("LIVE")) {
            // station description handed to the play queue
            final org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase iheartModel =
                    new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
            iheartModel.name = item.label;
            iheartModel.source = "iHeartRadio";
            iheartModel.searchUrl = String.format(IHeartRadioUrls.getLiveStationUrlFormat(), item.contentId);
            iheartModel.disabled = true;
            iheartModel.quality = "0";
            iheartModel.visible = false;

            AlbumInfo albumInfo = new AlbumInfo();
            PlaylistQueueController.playAlbumList(iheartModel, Arrays.asList(albumInfo), 0);

            switchToContentTab(true);
        }
    }

    /**
     * Converts every adapter item so the popup's albums and position point at the clicked entry;
     * addFavorite and onLocalOption8 later read that entry back from optionsPopup.
     */
    class PlayQueueCallback implements AdapterItemClickListener<ForYouContent> {

        @Override
        public void onItemClick(int position, List<ForYouContent> items) {
            List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
            for (int i = 0; i < items.size(); i++) {
                albums.add(IHeartRadioAlbumInfo.convert(items.get(i)));
            }

            setAlbums(albums, position);
            // The preset option is shown only when DeviceProjectChecker reports an Hmdx device.
            setPresetVisible(DeviceProjectChecker.getInstance().isHmdxDevice(WAApplication.instance.currentDevice));
            ForYouContent item = items.get(position);
            // The options are first shown from cached favorites, and refreshAfterAdd then fetches
            // the favorites and shows them again.
            updateFavoriteState(item);
            refreshAfterAdd(item);
            showOptionsAt(container);
        }
    }

    /**
     * These callbacks are created on first use and then reused by every later request of the same
     * kind.
     */
    ForYouLoadCallback loadCallback = null;
    PlayQueueCallback clickCallback = null;
    ArtistNameCallback nameCallback = null;

    @Override
    public void addFavorite() {
        if (!isActive()) return;

        // Uses the entry chosen in the options popup; entries that are not IHeartRadioAlbumInfo
        // are ignored.
        AlbumInfo selected = optionsPopup.albums.get(optionsPopup.position);
        if (selected == null || !(selected instanceof IHeartRadioAlbumInfo)) {
            return;
        }

        showLoading(resources.getString(R.string.Adding), true, 5000L);
        IHeartRadioAlbumInfo info = (IHeartRadioAlbumInfo) selected;
        // Without a linked ForYouItem the loading indicator is hidden at once and nothing is
        // added.
        if (info.ForYouItem != null) {
            addToLibrary(info.ForYouItem);
        } else {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    private void addToLibrary(ForYouContent item) {
        if (addCallback == null) {
            addCallback = new AddCallback();
        }

        // LIVE items are added by contentId directly, while ARTIST items first need a station id,
        // which addArtistToLibrary resolves.
        if (item.subType.toUpperCase().contains("LIVE")) {
            IHeartRadioApi.addToFavorites(item.contentId, addCallback);

        } else if (item.subType.toUpperCase().contains("ARTIST")) {
            addArtistToLibrary(item.contentId);
        }
    }

    private void addArtistToLibrary(String contentId) {
        if (fetchCallback == null) {
            fetchCallback = new FetchCallback();
        }
        // The station-id lookup is passed null for both extra arguments, and its result is handled
        // by FetchCallback.
        IHeartRadioApi.getRadioStationId(contentId, null, null, fetchCallback);
    }


    @Override
    public void onLocalOption8() {
        if (!isActive()) return;

        AlbumInfo selected = optionsPopup.albums.get(optionsPopup.position);
        if (selected == null || !(selected instanceof IHeartRadioAlbumInfo)) {
            return;
        }

        showLoading(resources.getString(R.string.Deleting____), true, 5000L);
        IHeartRadioAlbumInfo info = (IHeartRadioAlbumInfo) selected;
        if (info.ForYouItem != null) {
            ForYouContent item = info.ForYouItem;
            // LIVE stations are deleted under code "LR" with their contentId, and artist stations
            // under "CR" with the id returned by findArtistId.
            if (item.subType.toUpperCase().contains("LIVE")) {
                removeFromLibrary("LR", item.contentId);

            } else if (item.subType.toUpperCase().contains("ARTIST")) {
                removeFromLibrary("CR", findArtistId(item.contentId));
            }

        } else {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    private void removeFromLibrary(String code, String contentId) {
        if (deleteCallback == null) {
            deleteCallback = new BaseIHeartRadioFragment.DeleteCallback();
        }
        IHeartRadioApi.deleteStation(code, contentId, deleteCallback);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // When a fragment-hide menu message arrives, the adapter is refreshed on the handler's
        // thread.
        if (data instanceof MessageMenuObject && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
