/*
 * Shows one playlist's tracks in a pull-to-refresh list whose header holds a cover montage and
 * option, preset and play buttons, and lets the user play, preset, save, delete or trim the
 * playlist. A caller sets the playlist (setPlaylist or setPostInfo) and optionally the tracks, the
 * editable flag and a listener before the view is created. onCreateView then builds the views
 * once, and onEnterAnimationEnd shows the handed-in tracks or fetches them. showTracks updates the
 * header, the adapter and the play button together. Remote work goes through RhapsodyApi with
 * lazily created callbacks kept in fields and reused, and the callbacks that dismiss the popup or
 * navigate do so through handler.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.action.rhapsody.RhapsodyUrls;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.DataCallback;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.ItemCallback;
import com.galsaza.adapter.rhapsody.RhapsodyBaseAdapter;
import com.galsaza.adapter.rhapsody.TrackAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.PostInfo;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.view.dialog.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.dialogs.DialogHelper;
import com.galsaza.view.pagesmsccontent.preset.PresetSaver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class RhapsodyPlaylistFragment extends RhapsodyContentFragment {
    private LayoutInflater inflater = null;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;

    // 当前播单和歌曲
    private RhapsodyPlaylist playlist = null;

    /**
     * Header row added to the list; it stays GONE until showTracks receives at least one track.
     */
    private View headerView = null;
    private Button optionButton = null;
    private Button presetButton = null;
    private Button playButton = null;
    private ImageView headerImage = null;

    private TrackAdapter adapter = null;
    /**
     * Null or empty means onEnterAnimationEnd fetches the tracks from the server; a non-empty list
     * is shown as given. showTracks and RemoveTrackCallback replace it.
     */
    private List<RhapsodyTrack> tracks = null;
    /**
     * Gates deleting the playlist (onRhapsodyOption1) and removing a track (onRhapsodyOption3),
     * and picks which of options 0 and 1 the playlist popup shows.
     */
    private boolean editable = false;

    // 列表响应监听
    private RhapsodyMyPlaylistsFragment listener = null;

    public void setPlaylist(RhapsodyPlaylist playlist) {
        this.playlist = playlist;
    }

    /** Shows the first playlist a post presents (the post itself when it names none). */
    public void setPostInfo(PostInfo post) {
        if (post.playlists != null && post.playlists.size() > 0) {
            this.playlist = post.playlists.get(0);
        } else {
            this.playlist = new RhapsodyPlaylist();
            this.playlist.id = post.id;
            this.playlist.name = post.name;
        }
    }

    public void setTracks(List<RhapsodyTrack> tracks) {
        this.tracks = tracks;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setListener(RhapsodyMyPlaylistsFragment listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        // The view is built only once and reused on later calls. initView must run before
        // bindListeners because the latter attaches listeners to the buttons it finds.
        if (null == contentView) {
            contentView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            // A separate inflater taken from the activity is kept for initHeaderViews, which needs
            // it after this method's parameter is out of scope.
            this.inflater = LayoutInflater.from(getActivity());
            initView();
            bindListeners();
            onViewsReady();
        }
        return contentView;
    }

    @Override
    public void initView() {
        contentView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(playlist.name);

        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setBackgroundResource(R.drawable.select_icon_favorite_search);
        moreButton.setVisibility(View.VISIBLE);

        pullListView = (PTRListView) contentView.findViewById(R.id.vlist);
        // The divider drawable is set but its height is zero, so no divider line is drawn between
        // rows.
        pullListView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
        pullListView.getRefreshableView().setDividerHeight(0);

        initHeaderViews();
    }

    /**
     * Builds the header and the adapter. The header goes into the inner list before the adapter is
     * set, and the adapter's more-click goes to adapterListener.
     */
    private void initHeaderViews() {
        headerView = inflater.inflate(R.layout.rhapsody_header_layout, null);
        // The header spans the full screen width and is px150 tall; AbsListView.LayoutParams are
        // needed because it lives inside a list.
        headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.screenWidth, resources
                .getDimensionPixelOffset(R.dimen.px150)));
        headerImage = (ImageView) headerView.findViewById(R.id.vcontent_header_img);
        optionButton = (Button) headerView.findViewById(R.id.voption);
        presetButton = (Button) headerView.findViewById(R.id.vpreset);
        playButton = (Button) headerView.findViewById(R.id.vplay);

        // 设备不支持预置时隐藏预置按钮（只显示播放按钮）
        if (!DeviceProjectChecker.getInstance().isPresetSupported(WAApplication.instance.currentDevice)) {
            // With the preset button gone, the play button is pinned to the parent's right edge
            // with a px40 margin, so it takes the freed place.
            presetButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = resources.getDimensionPixelSize(R.dimen.px40);
            playButton.setLayoutParams(params);
        }

        pullListView.getRefreshableView().addHeaderView(headerView);
        headerView.setVisibility(View.GONE);

        adapter = new TrackAdapter(this);
        adapter.setListener(adapterListener);
        pullListView.setAdapter(adapter);

        loadHeaderImage();
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        optionButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);

        // Taps on rows queue the whole playlist by its server search URL and start at the tapped
        // track, then switch to the music page.
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (isSubscriptionInvalid()) {
                    return;
                }

                // List positions count header rows, so they are shifted to track indexes; with one
                // header, raw position 3 becomes track 2, and a tap on the header gives -1 and is
                // ignored.
                pos = pos - pullListView.getRefreshableView().getHeaderViewsCount();
                if ((pos >= 0) && (pos < tracks.size())) {
                    DebugLog.logVerbose("RHAPSODY", "pos: " + pos);
                } else {
                    return;
                }

                if (null == playlist) {
                    return;
                }

                org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase node =
                        new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                node.name = playlist.name;
                node.source = "Rhapsody";
                node.searchUrl = String.format(RhapsodyUrls.httpBaseUrl + "playlists/%s/tracks?apikey=%s", playlist.id,
                        "YOUR_RHAPSODY_API_KEY");

                // One new AlbumInfo is added per track so the list length matches the playlist and
                // pos indexes into it.
                List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
                for (int i = 0; i < tracks.size(); i++) {
                    albums.add(new AlbumInfo());
                }

                PlaylistQueueController.playAlbumList(node, albums, pos);
                switchToMusicPage(true);
            }
        });
    }

    @Override
    public void onViewsReady() {
        contentView.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    /**
     * Opens the per-track popup for the track at pos in the list the adapter passes. Playlist
     * options 0 and 1 are hidden, option 2 and options 9 and 10 shown, and option 3 (remove) only
     * when editable. The track and favorite buttons are first drawn for this track and then have
     * their status loaded.
     */
    RhapsodyBaseAdapter.OnMoreClickListener adapterListener = new RhapsodyBaseAdapter.OnMoreClickListener() {
        @Override
        public void onMoreClick(int pos, List<RhapsodyTrack> tracks) {
            if ((null == tracks) || (tracks.size() == 0)) {
                return;
            }

            List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
            for (RhapsodyTrack track : tracks) {
                albums.add(RhapsodyAlbumInfo.convert(track));
            }

            // 弹出options窗口
            setAlbums(albums, pos);

            setOptionVisible(0, false);
            setOptionVisible(1, false);
            setOptionVisible(2, true);
            setOptionVisible(3, editable);

            refreshTrackButtons(tracks.get(pos));
            loadTrackStatus(tracks.get(pos));
            refreshFavoriteButtons(tracks.get(pos));
            loadFavoriteStatus(tracks.get(pos));
            updatePlayMediumState();

            setOptionVisible(9, true);
            setOptionVisible(10, true);

            showOptionsAt(contentView);
        }
    };

    /**
     * Dispatches on the clicked view's identity; the more button opens the search fragment in
     * R.id.vfrag, passing true to replaceFragment.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentHelper.popBackStack(getActivity());
            } else if (v == moreButton) {
                RhapsodySearchFragment f = new RhapsodySearchFragment();
                replaceFragment(getActivity(), R.id.vfrag, f, true);
            } else if (v == optionButton) {
                openPlaylistOptions();
            } else if (v == playButton) {
                togglePlayback();
            } else if (v == presetButton) {
                openPresetMenu();
            }
        }
    };

    /**
     * Saves the playlist as a preset through PresetSaver. The item carries the same track search
     * URL used for playback and a 1x1 montage cover URL, and it has no album list, URL or
     * metadata.
     */
    private void openPresetMenu() {
        if (null == playlist) {
            return;
        }

        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = contentView;
        item.search_id = 0;
        item.searchUrl = String.format(RhapsodyUrls.httpBaseUrl + "playlists/%s/tracks?apikey=%s", playlist.id,
                "YOUR_RHAPSODY_API_KEY");
        item.title = playlist.name;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = String.format(RhapsodyUrls.imageBaseUrl + "v2/playlists/%s/albums/images/500x500.jpeg?montage=1x1",
                playlist.id);
        item.albumlist = null;
        item.queueName = playlist.name;
        item.sourceType = "Rhapsody";
        item.Url = null;
        item.Metadata = null;
        item.isRadio = false;

        PresetSaver saver = new PresetSaver();
        saver.saveRadioPreset(item);
    }

    /**
     * When a track of this playlist is playing on the current device, the button cycles the
     * device: STOPPED and PAUSED_PLAYBACK call play, PLAYING calls pause. Otherwise it queues the
     * playlist from its first entry.
     */
    private void togglePlayback() {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (null == device) {
            return;
        }

        DeviceInfoExt devInfoExt = device.devInfoExt;
        if (isPlayingThisPlaylist(tracks)) {
            String playStatus = devInfoExt.getDlnaPlayStatus();
            if (playStatus.equals("STOPPED")) {
                WAApplication.instance.getDeviceController().play();
                playStatus = "PLAYING";
            } else if (playStatus.equals("PLAYING")) {
                WAApplication.instance.getDeviceController().pause();
                playStatus = "PAUSED_PLAYBACK";
            } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                WAApplication.instance.getDeviceController().play();
                playStatus = "PLAYING";
            }

            // The new state is stored locally right away, so the icon changes before the device
            // reports back; a status other than the three listed is stored unchanged.
            devInfoExt.setDlnaPlayStatusByLocal(playStatus);
            updatePlayButton(playStatus);
        } else {
            if (isSubscriptionInvalid()) {
                return;
            }

            if (null == playlist) {
                return;
            }

            org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase node =
                    new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
            node.name = playlist.name;
            node.source = "Rhapsody";
            node.searchUrl = String.format(RhapsodyUrls.httpBaseUrl + "playlists/%s/tracks?apikey=%s", playlist.id,
                    "YOUR_RHAPSODY_API_KEY");

            // A single AlbumInfo at index 0 starts the queue; the tracks themselves come from
            // node.searchUrl.
            PlaylistQueueController.playAlbumList(node, Arrays.asList(new AlbumInfo()), 0);
            switchToMusicPage(true);
        }
    }

    /**
     * Besides answering, this redraws the play button as a side effect. It is true only when the
     * device's track source contains "Rhapsody" and isTrackPlaying reports one of the given track
     * ids. An empty or null list resets the icon to STOPPED, and a non-matching source leaves the
     * icon untouched.
     */
    private boolean isPlayingThisPlaylist(List<RhapsodyTrack> tracks) {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (null == device) {
            return false;
        }

        DeviceInfoExt devInfoExt = device.devInfoExt;
        if (devInfoExt.getDlnaTrackSource().contains("Rhapsody")) {
            if ((null == tracks) || (tracks.size() == 0)) {
                updatePlayButton("STOPPED");
                return false;
            }

            for (int i = 0; i < tracks.size(); i++) {
                if (isTrackPlaying(tracks.get(i).id)) {
                    // 更新播放状态图标
                    updatePlayButton(devInfoExt.getDlnaPlayStatus());

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * STOPPED and PAUSED_PLAYBACK share one icon and PLAYING another; any other status keeps the
     * current icon.
     */
    private void updatePlayButton(String playStatus) {
        if (playStatus.equals("STOPPED")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause1);
        } else if (playStatus.equals("PLAYING")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play1);
        } else if (playStatus.equals("PAUSED_PLAYBACK")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause1);
        }
    }

    /**
     * Playlist-level popup: the single entry converted from this playlist, with option 1 (delete)
     * when editable, otherwise option 0 (save), and options 2 to 14 hidden.
     */
    private void openPlaylistOptions() {
        List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        albums.add(RhapsodyAlbumInfo.convert(playlist));

        // 弹出options窗口
        setAlbums(albums, 0);

        setOptionVisible(1, editable);
        setOptionVisible(0, !editable);
        setOptionsVisible(false, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);

        showOptionsAt(contentView);
    }

    @Override
    public void onRhapsodyOption1() {
        if (!isActive()) {
            return;
        }

        if (!editable) {
            return;
        }

        if (null == playlist) {
            return;
        }

        RhapsodyPlaylist playlist = this.playlist;
        confirmDelete(playlist);
    }

    /**
     * The playlist is passed in as a final parameter so the dialog's anonymous listener can read
     * it when the user confirms.
     */
    private void confirmDelete(final RhapsodyPlaylist playlist) {
        DialogHelper.showOption(getActivity(),
                resources.getString(R.string.delete_playlist),
                resources.getString(R.string.are_you_sure_you_want_to_delete_this_playlist),
                resources.getString(R.string.Cancel),
                resources.getString(R.string.Delete),
                new MessageDialog.DialogClickListener() {
                    @Override
                    public void clickCancel() {
                        DialogHelper.dismissCurrent();
                    }

                    @Override
                    public void clickOption() {
                        DialogHelper.dismissCurrent();

                        if (null == deleteCallback) {
                            deleteCallback = new DeleteCallback();
                        }

                        // Deleting uses the current device's uuid; success is handled by
                        // DeleteCallback, which leaves this page.
                        RhapsodyApi.deleteFromLibrary(WAApplication.instance.currentDevice.uuid,
                                playlist.id, deleteCallback);
                    }
                });
    }

    @Override
    public void onRhapsodyOption0() {
        if (!isActive()) {
            return;
        }

        if (null == playlist) {
            return;
        }

        if (null == playlistCallback) {
            playlistCallback = new PlaylistCallback();
        }

        RhapsodyApi.createPlaylistAndAddToLibrary(WAApplication.instance.currentDevice.uuid, playlist.name, playlistCallback);
    }

    /**
     * Second step of saving: sends the tracks to the new playlist's id with SaveCallback. An empty
     * list returns before the popup is dismissed or any request is made.
     */
    private void saveTracksToPlaylist(List<RhapsodyTrack> tracks, RhapsodyPlaylist playlist) {
        if ((null == tracks) || (tracks.size() == 0)) {
            return;
        }

        // The popup is dismissed through handler rather than directly from the calling thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ((null != optionsPopup) && optionsPopup.isShowing()) {
                    optionsPopup.dismiss();
                }
            }
        });

        if (null == saveCallback) {
            saveCallback = new SaveCallback();
        }

        RhapsodyApi.addTracksToPlaylist(WAApplication.instance.currentDevice.uuid, tracks, playlist.id, saveCallback);
    }

    /**
     * Created on first save and reused for later ones.
     */
    PlaylistCallback playlistCallback = null;

    class PlaylistCallback implements ItemCallback<RhapsodyPlaylist> {
        @Override
        public void onSuccess(RhapsodyPlaylist data) {
            // A null playlist or no loaded tracks stops the save silently, leaving no toast and
            // the popup open.
            if (null == data) {
                return;
            }

            if ((null == tracks) || (tracks.size() == 0)) {
                return;
            }

            saveTracksToPlaylist(tracks, data);
        }

        @Override
        public void onFailure(Throwable error) {
            // On failure the popup is closed and nothing else is shown.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if ((null != optionsPopup) && optionsPopup.isShowing()) {
                        optionsPopup.dismiss();
                    }
                }
            });
        }
    }

    SaveCallback saveCallback = null;

    class SaveCallback extends EmptyCallback {
        @Override
        public void onSuccess(Object data) {
            // The toast says the playlist was saved to My Music once addTracksToPlaylist succeeds.
            super.onSuccess(data);

            String title = resources.getString(R.string.playlist_saved_to_my_music);
            WAApplication.instance.showToast(getActivity(), true, title);
        }

        @Override
        public void onFailure(Exception error) {
            super.onFailure(error);
        }
    }

    DeleteCallback deleteCallback = null;

    /**
     * Ends the delete flow: after a successful delete it posts to handler to close the popup,
     * notify the listener with the deleted playlist and pop back to the previous page.
     */
    class DeleteCallback extends EmptyCallback {
        @Override
        public void onSuccess(Object data) {
            super.onSuccess(data);
            // Without a handler there is no way to post the UI steps, so nothing after the request
            // succeeds happens.
            if (null == handler) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if ((null != optionsPopup) && optionsPopup.isShowing()) {
                        optionsPopup.dismiss();
                    }

                    if (null != listener) {
                        listener.updatePlaylist(playlist);
                    }

                    // 删除成功则退到上一级play list
                    FragmentHelper.popBackStack(getActivity());
                }
            });
        }

        @Override
        public void onFailure(Exception error) {
            super.onFailure(error);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();

        if (null == playlist) {
            return;
        }

        // The loading indicator is cleared in each branch of the delayed task or by
        // TracksCallback.
        showLoading(resources.getString(R.string.loading), true, 5000);
        // Tracks handed in through setTracks are shown directly. Otherwise they are fetched 150 ms
        // later through getPlaylistTracks.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 加载tracks
                if ((null == tracks) || (tracks.size() == 0)) {
                    if (null == tracksCallback) {
                        tracksCallback = new TracksCallback();
                    }

                    RhapsodyApi.getPlaylistTracks(playlist.id, tracksCallback, true);
                } else {
                    showTracks(tracks);
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }
        }, 150);
    }

    /**
     * One instance is shared by the initial load and the reload after a track removal, so its
     * failureCount adds up across both.
     */
    TracksCallback tracksCallback = null;

    /**
     * Loads the playlist's tracks and retries on failure up to three attempts in total.
     */
    class TracksCallback implements DataCallback<RhapsodyTrack> {
        private int failureCount = 0;

        @Override
        public void onSuccess(List<RhapsodyTrack> data) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // The failure count is not reset here: a cached answer arrives before each retry.
            showTracks(data);
        }

        @Override
        public void onFailure(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            failureCount++;
            // First and second failures retry with the same callback; on the third, the current
            // tracks field is shown instead, and null or empty there gives the empty view.
            if (failureCount >= 3) {
                showTracks(tracks);
                return;
            }

            RhapsodyApi.getPlaylistTracks(playlist.id, this, true);
        }
    }

    /**
     * Empty or null data hides the header, shows the no-tracks message and clears the adapter
     * without replacing the tracks field. Non-empty data becomes the tracks field and the
     * adapter's list; in both cases the play button is refreshed.
     */
    private void showTracks(List<RhapsodyTrack> data) {
        if ((null == data) || (data.size() == 0)) {
            headerView.setVisibility(View.GONE);
            showEmptyView(contentView, true, resources.getString(R.string.no_tracks_in_this_playlist));
            adapter.setTracks(null);

            isPlayingThisPlaylist(null);
            return;
        }

        headerView.setVisibility(View.VISIBLE);
        showEmptyView(contentView, false, null);
        tracks = data;
        adapter.setTracks(tracks);

        isPlayingThisPlaylist(tracks);
    }

    /**
     * The header cover is a 3x1 montage of the playlist's album images, while the preset uses a
     * 1x1 montage.
     */
    private void loadHeaderImage() {
        if (null == playlist) {
            return;
        }

        String url = String.format(RhapsodyUrls.imageBaseUrl + "v2/playlists/%s/albums/images/500x500.jpeg?montage=3x1", playlist.id);
        loadBitmapInto(headerImage, url);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject msgObj = (MessageMenuObject) data;
            // When a TYPE_FRAGMENT_HIDE message arrives, the rows and the play icon are redrawn on
            // handler, since the playing track may have changed while this fragment was covered.
            if (msgObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        isPlayingThisPlaylist(tracks);
                    }
                });
            }
        }
    }

    /**
     * Ends a track removal. Its tracks field is the list with the removed track left out, not the
     * fragment's list, and track is the removed one, used only for the toast.
     */
    class RemoveTrackCallback extends EmptyCallback {
        private List<RhapsodyTrack> tracks = null;
        private RhapsodyTrack track = null;

        public RemoveTrackCallback(List<RhapsodyTrack> tracks, RhapsodyTrack track) {
            this.tracks = tracks;
            this.track = track;
        }

        @Override
        public void onSuccess(Object data) {
            super.onSuccess(data);

            // On success the shortened list becomes the fragment's list and is drawn at once. The
            // playlist tracks are then fetched again with the flag set to false. The toast fills
            // removed_from with the track name and the lower-cased "Playlists" string.
            RhapsodyPlaylistFragment.this.tracks = tracks;
            showTracks(RhapsodyPlaylistFragment.this.tracks);

            if (null == tracksCallback) {
                tracksCallback = new TracksCallback();
            }

            RhapsodyApi.getPlaylistTracks(playlist.id, tracksCallback, false);

            String name = track.name;
            String text = resources.getString(R.string.removed_from);
            String list = resources.getString(R.string.Playlists).toLowerCase();

            text = String.format(text, name, list);
            WAApplication.instance.showToast(getActivity(), true, text);
        }

        @Override
        public void onFailure(Exception error) {
            super.onFailure(error);
        }
    }

    @Override
    public void onRhapsodyOption3() {
        if (!isActive()) {
            return;
        }

        if (!editable) {
            return;
        }

        if ((null == tracks) || (tracks.size() == 0)) {
            return;
        }

        int selectedIndex = optionsPopup.position;

        List<RhapsodyTrack> newTracks = new ArrayList<RhapsodyTrack>();
        RhapsodyTrack track = null;
        for (int i = 0; i < tracks.size(); i++) {
            if (selectedIndex == i) {
                track = tracks.get(i);
            } else {
                newTracks.add(tracks.get(i));
            }
        }

        if (newTracks.size() == 0) {
            RhapsodyApi.deleteFromLibrary(WAApplication.instance.currentDevice.uuid, playlist.id,
                    new RemoveTrackCallback(newTracks, track));
        } else {
            RhapsodyApi.addTracksToPlaylist(WAApplication.instance.currentDevice.uuid, newTracks,
                    playlist.id, new RemoveTrackCallback(newTracks, track));
        }

        // The popup is closed as soon as the request is sent, without waiting for the result.
        if ((null != optionsPopup) && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
        }
    }

}
