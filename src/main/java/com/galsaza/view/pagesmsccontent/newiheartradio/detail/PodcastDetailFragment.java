/*
 * Shows one podcast's episodes in a pull-to-refresh list, under a header with the podcast image
 * and a play button that controls the current device. Episodes come from
 * IHeartRadioApi.getPodcastEpisodes in pages of 50. LoadCallback replaces the list for the first
 * page and appends later pages, then refreshes the adapter and the play button. setStation must be
 * called before the view is built, because the title, header and every load check the station and
 * skip their work when it is null. Playing from the header or a row builds a SourceItemBase from
 * the podcast URL format and hands it to PlaylistQueueController.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.action.iheart.api.IHeartRadioUrls;
import com.galsaza.adapter.iheart.EpisodeAdapter;
import com.galsaza.adapter.iheart.listener.ItemPlayListener;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.Episode;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.StationDetail;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.preset.PresetSaver;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class PodcastDetailFragment extends BaseIHeartRadioFragment {
    /**
     * Podcast shown by this screen. While null there is no header, no title and no request.
     */
    private StationDetail station;
    public TextView titleView = null;
    public Button backButton = null;
    public Button moreButton = null;

    private View headerView = null;
    private Button presetButton = null;
    private Button playButton = null;
    private ImageView headerImage = null;
    /**
     * Episodes loaded so far; null or empty means nothing is loaded. After the first page this is
     * the list object passed to LoadCallback, and later pages are added to it in place.
     */
    private List<Episode> stations = null;
    private EpisodeAdapter adapter;
    /**
     * Created once in bindListeners and kept, so rebinding reuses the same listener for the
     * adapter.
     */
    ItemClickListener itemClickListener = null;

    public void setStation(StationDetail station) {
        this.station = station;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept, so a later call returns the same view without inflating,
        // wiring or loading again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_niheartradio_podcast_detail, null);
            // Order matters: initView creates the header and its buttons, and bindListeners
            // attaches listeners to them.
            initView();
            bindListeners();
            onViewsReady();
        }

        return contentView;
    }

    @Override
    public void initView() {
        listView = (PTRListView) contentView.findViewById(R.id.vlist);
        // A divider height of 0 draws episode rows with no separator lines.
        listView.getRefreshableView().setDividerHeight(0);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        backButton = (Button) contentView.findViewById(R.id.vback);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
        // The title is set only if setStation has already run. Otherwise it stays as the layout
        // defines it.
        if (station != null) {
            titleView.setText(station.title.toUpperCase());
        }

        // The header goes in before setAdapter, because older ListView versions accept header
        // views only before an adapter is attached.
        initHeaderView();
        adapter = new EpisodeAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                IHeartRadioSearchFragment f = new IHeartRadioSearchFragment();
                replaceFragment(getActivity(), R.id.vfrag, f, true);
            }
        });

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack(getActivity());
            }
        });

        // With no station, initHeaderView returns early and the play and preset buttons stay null,
        // so this guard avoids touching them.
        if (headerView != null) {
            playButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    togglePlayback();
                }
            });

            presetButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Saves the whole podcast as a radio preset rather than playing it.
                    openStationList();
                }
            });
        }

        if (itemClickListener == null) {
            itemClickListener = new ItemClickListener();
        }

        // Row play taps from the adapter go to itemClickListener.onItemPlay, which checks the
        // account and starts that episode.
        adapter.setItemPlayListener(itemClickListener);
    }

    @Override
    public void onViewsReady() {
        loadStations();
    }

    private void initHeaderView() {
        if (station == null) {
            return;
        }
        // The layout is inflated with no parent, so its layout params are set by hand in the next
        // lines.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.iheartradio_header_layout, null);
        // The header spans screenWidth pixels across and px150 high.
        AbsListView.LayoutParams p = new AbsListView.LayoutParams(WAApplication.instance.screenWidth, resources.getDimensionPixelOffset(R.dimen.px150));
        headerView.setLayoutParams(p);

        headerImage = (ImageView) headerView.findViewById(R.id.vcontent_header_img);
        presetButton = (Button) headerView.findViewById(R.id.vpreset);
        playButton = (Button) headerView.findViewById(R.id.vplay);

        // The preset button is hidden, and the play button is pinned to the right edge with a px40
        // margin to take its place.
        presetButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = resources.getDimensionPixelSize(R.dimen.px40);
        playButton.setLayoutParams(layoutParams);

        // Added to the inner ListView, so the header scrolls with the episodes as the first row.
        listView.getRefreshableView().addHeaderView(headerView);

        loadHeaderImage();
    }

    private void loadHeaderImage() {
        // station is non-null here, because the only caller has already returned when it is null.
        String url = station.imageUrl;
        super.loadImage(headerImage, url);
    }

    private void openStationList() {
        if (station == null) {
            return;
        }

        PresetModeItem presetItem = new PresetModeItem();
        presetItem.activity = getActivity();
        presetItem.parent = contentView;
        presetItem.search_id = 0;
        // The podcast URL format gets the station id and an empty episode id, so the preset refers
        // to the podcast as a whole rather than to one episode.
        presetItem.searchUrl = String.format(IHeartRadioUrls.getPodcastUrlFormat(), this.station.id, "");
        presetItem.title = this.station.title;
        presetItem.search_page = 0;
        presetItem.page_count = 0;
        presetItem.strImgUrl = "";
        presetItem.albumlist = null;
        presetItem.queueName = this.station.title;
        presetItem.sourceType = "iHeartRadio";
        presetItem.Url = null;
        presetItem.Metadata = null;
        presetItem.isRadio = false;

        // The item carries no album list, page data or image URL. PresetSaver gets only the title,
        // source type and search URL of the podcast.
        new PresetSaver().saveRadioPreset(presetItem);
    }

    private void togglePlayback() {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) {
            return;
        }
        DeviceInfoExt devInfoExt = device.devInfoExt;

        // When an episode of this list is what the device is playing, a tap changes the device
        // state. Otherwise it starts the first episode.
        if (isListPlaying(stations)) {
            String status = devInfoExt.getDlnaPlayStatus();

            // STOPPED plays and becomes PLAYING, PLAYING pauses and becomes PAUSED_PLAYBACK,
            // PAUSED_PLAYBACK plays and becomes PLAYING. Any other status sends no command and is
            // stored unchanged.
            if (status.equals("STOPPED")) {
                WAApplication.instance.getDeviceController().play();
                status = "PLAYING";
            } else if (status.equals("PLAYING")) {
                WAApplication.instance.getDeviceController().pause();
                status = "PAUSED_PLAYBACK";
            } else if (status.equals("PAUSED_PLAYBACK")) {
                WAApplication.instance.getDeviceController().play();
                status = "PLAYING";
            }
            // The new status is stored locally at once, so the next tap cycles from it and the
            // icon matches it.
            devInfoExt.setDlnaPlayStatusByLocal(status);
            updatePlayButton(status);

        } else {
            // With no episodes loaded there is nothing to start.
            if (stations == null || stations.size() == 0) {
                return;
            }
            NIHeartRadioGetUserInfoItem userInfoItem = IHeartAccountStore.getInstance().getUserInfo();

            // If the account's customRadio value is "0", playback is refused and a dialog with
            // Cancel and Options buttons is shown instead.
            if (userInfoItem != null && userInfoItem.customRadio.equals("0")) {
                showOptionDialog(resources.getString(R.string.Explicit_Content_Restricted),
                        resources.getString(R.string.Custom_Radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_options),
                        resources.getString(R.string.Cancel), resources.getString(R.string.Options));
                return;
            }
            // The header button always starts index 0, the first episode in the loaded order.
            Episode station = stations.get(0);

            org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
            sourceItem.name = station.artist;
            sourceItem.source = "iHeartRadio";
            // The episode is identified by filling the podcast URL format with its station id and
            // song id. The queue gets one empty AlbumInfo and start index 0.
            sourceItem.searchUrl = String.format(IHeartRadioUrls.getPodcastUrlFormat(), station.stationId, station.songId);
            sourceItem.disabled = false;
            sourceItem.quality = "0";
            sourceItem.visible = false;
            PlaylistQueueController.playAlbumList(sourceItem, Arrays.asList(new AlbumInfo()), 0);
            switchToContentTab(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a station the screen stays empty and no request is made.
        if (station == null) {
            return;
        }

        // Loads only when nothing is loaded yet. A first request asks for offset 0 and count 50
        // with loadMore false, so the result replaces the list.
        if (stations == null || stations.size() == 0) {
            showLoading(resources.getString(R.string.Loading____), true, 5000L);
            if (loadCallback == null) {
                loadCallback = new LoadCallback();
            }
            IHeartRadioApi.getPodcastEpisodes(this.station.id, 0, 50, false, loadCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the normal pull-up paging mode, which onError switches to BOTH with
        // just-scrolling on.
        listView.setJustScrolling(false);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * Only pulling from the end does any work. The pull-down handler is empty, and the mode set in
     * onResume allows only pull-up anyway.
     */
    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            if (stations == null || stations.size() == 0) {
                // With nothing loaded, the first page is requested again.
                if (station != null) {
                    showLoading(resources.getString(R.string.Loading____), true, 5000L);
                    if (loadCallback == null) {
                        loadCallback = new LoadCallback();
                    }
                    IHeartRadioApi.getPodcastEpisodes(station.id, 0, 50, false, loadCallback);
                    return;
                }
                // With no station there is nothing to load, so the refresh spinner is just
                // closed. Posting it lets the closing run after the pull callback has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                });
                return;
            }

            showLoading(resources.getString(R.string.Loading____), true, 5000L);
            if (loadCallback == null) {
                loadCallback = new LoadCallback();
            }

            // The offset is the number of episodes already loaded. For example, after one full
            // page of 50 the next request asks for 50 more starting at 50. loadMore true makes the
            // callback append them.
            int offset = stations == null ? 0 : stations.size();
            IHeartRadioApi.getPodcastEpisodes(station.id, offset, 50, true, loadCallback);
        }
    };

    LoadCallback loadCallback = null;

    /**
     * Receives every page result. The loadMore flag picks between appending and replacing.
     */
    class LoadCallback implements IHeartRadioApi.ListCallback<Episode> {
        @Override
        public void onResult(List<Episode> t, boolean loadMore) {
            // An empty extra page only shows a No more toast and keeps the current list. A
            // non-empty one is appended to stations, which is non-empty whenever a loadMore
            // request is sent.
            if (loadMore) {
                if (t == null || t.size() == 0) {
                    WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.No_more));
                } else {
                    stations.addAll(t);
                }
            } else {
                // An empty first page clears the list and shows the No Result view. A non-empty
                // one hides that view and becomes the list.
                if (t == null || t.size() == 0) {
                    stations = null;
                    showEmptyView(contentView, true, resources.getString(R.string.No_Result));

                } else {
                    showEmptyView(contentView, false, null);
                    stations = t;
                }
            }

            // On both paths the refresh spinner closes and the adapter gets the current list.
            // isListPlaying is called for its side effect of updating the play button; its result
            // is not used.
            listView.onRefreshComplete();
            adapter.setData(stations);
            isListPlaying(stations);

            WAApplication.instance.showLoading(getActivity(), false, null);
        }

        @Override
        public void onError(Throwable t) {
            // Episodes already loaded are kept on failure. Only an empty screen is cleared and
            // shows No Result.
            if (stations == null || stations.size() == 0) {
                stations = null;
                adapter.setData((List<Episode>) null);
                showEmptyView(contentView, true, resources.getString(R.string.No_Result));
            }

            WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Load_fail));
            listView.onRefreshComplete();
            WAApplication.instance.showLoading(getActivity(), false, null);
            // After a failure both pull directions and just-scrolling are turned on, until
            // onResume restores pull-up mode.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);
        }
    }

    private void loadStations() {
    }

    // 判断队列中正播放的电台是属于该队列,
    protected boolean isNowPlaying(Episode station) {
        // Returns true only when all of these hold: the device's track source is classed as
        // iHeartRadio, its album info is an IHeartRadioAlbumInfo, and station id, song id, title
        // and artist all match. The numeric song_id is compared as text, so 123 matches "123".
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) {
            return false;
        }
        DeviceInfoExt devInfoExt = device.devInfoExt;

        if (org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isIHeartRadio(devInfoExt.getDlnaTrackSource())) {
            IHeartRadioAlbumInfo infoNow = devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo ? (IHeartRadioAlbumInfo) devInfoExt.albumInfo : null;
            if (infoNow == null) {
                return false;
            }

            if (station.stationId.equals(infoNow.StationID) && station.songId.equals(infoNow.song_id + "") && station.title.equals(infoNow.title) && station.artist.equals(infoNow.artist)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A PLAYING status shows the play1 drawable. STOPPED and PAUSED_PLAYBACK show the pause1
     * drawable, and any other status leaves the button unchanged.
     */
    private void updatePlayButton(String status) {
        if (status.equals("STOPPED")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause1);
        } else if (status.equals("PLAYING")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play1);
        } else if (status.equals("PAUSED_PLAYBACK")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause1);
        }
    }

    /**
     * Returns true at the first episode that matches the device's current track, and sets the icon
     * from the device's play status. If the device source is iHeartRadio but the list is empty,
     * the icon shows the stopped look. Any other source leaves the icon unchanged.
     */
    private boolean isListPlaying(List<Episode> t) {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) {
            return false;
        }
        DeviceInfoExt devInfoExt = device.devInfoExt;

        if (devInfoExt.getDlnaTrackSource().contains("iHeartRadio")) {
            if (t == null || t.size() == 0) {

                updatePlayButton("STOPPED");
                return false;
            }

            for (int i = 0; i < t.size(); i++) {
                if (isNowPlaying(t.get(i))) {
                    updatePlayButton(devInfoExt.getDlnaPlayStatus());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Plays the tapped episode under the same account check as the header button. An episode that
     * is already playing only switches tabs and is not queued again.
     */
    class ItemClickListener implements ItemPlayListener<Episode> {
        @Override
        public void onItemPlay(int position, List<Episode> t) {
            NIHeartRadioGetUserInfoItem userInfoItem = IHeartAccountStore.getInstance().getUserInfo();

            if (userInfoItem != null && userInfoItem.customRadio.equals("0")) {
                showOptionDialog(resources.getString(R.string.Explicit_Content_Restricted),
                        resources.getString(R.string.Custom_Radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_options), resources.getString(R.string.Cancel),
                        resources.getString(R.string.Options));
                return;
            }
            // position indexes into the list the adapter passes in, not necessarily stations.
            Episode station = t.get(position);

            if (station == null) {
                return;
            }

            if (isNowPlaying(station)) {
                switchToContentTab(false);
                return;
            }

            org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
            sourceItem.name = station.artist;
            sourceItem.source = "iHeartRadio";
            sourceItem.searchUrl = String.format(IHeartRadioUrls.getPodcastUrlFormat(), station.stationId, station.songId);
            sourceItem.disabled = false;
            sourceItem.quality = "0";
            sourceItem.visible = false;
            PlaylistQueueController.playAlbumList(sourceItem, Arrays.asList(new AlbumInfo()), 0);
            switchToContentTab(true);
        }
    }

    /**
     * When a fragment-hide menu message arrives, the rows and the play icon are redrawn. The work
     * is posted to the handler so it runs after the notification returns.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            MessageMenuObject mes = (MessageMenuObject) data;
            MessageMenuType type = mes.getType();
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // adapter exists only after the view has been built, so messages before
                        // that change nothing.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            isListPlaying(stations);
                        }
                    }
                });
            }
        }
    }
}
