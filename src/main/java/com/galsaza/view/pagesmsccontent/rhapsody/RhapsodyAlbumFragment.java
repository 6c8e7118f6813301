/*
 * Shows one Rhapsody album as a pull-to-refresh track list under two header rows: a cover image
 * with option, preset and play buttons, and a details row with name, tag, artist, release date and
 * label. Callers set the album, an optional track id to scroll to, and library mode before the
 * view is built. After the enter animation, RhapsodyApi fetches the album detail, plus the library
 * track list in library mode, and two retrying callbacks fill the adapter. Tapping a track or the
 * play button queues the album on the current device, and showTrackListPending tells the album
 * menu from a track menu.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.DataCallback;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.IdItemCallback;
import com.galsaza.adapter.rhapsody.RhapsodyBaseAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyTracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.preset.PresetSaver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

public class RhapsodyAlbumFragment extends RhapsodyContentFragment {
    /**
     * Set together with libraryMode through setLibraryMode. It may be null, in which case
     * onAlbumRemoved only pops the back stack.
     */
    private RhapsodyFragment2 listener;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;

    /**
     * The album being shown. It must be set before onCreateView, because initHeaderViews attaches
     * the headers and the adapter only when it is non-null. Outside library mode the album detail
     * response replaces it.
     */
    private RhapsodyAlbum album = null;
    /**
     * Id of a track to bring into view once tracks arrive; null or empty means no scrolling.
     */
    private String selectedTrackId = null;
    private boolean libraryMode = false;
    /**
     * True from openAlbumOptions until option 2 is handled or a track menu opens. While it is
     * true, onRhapsodyOption2 acts on the whole album instead of deferring to the superclass.
     */
    private boolean showTrackListPending = false;

    /**
     * Cover row, added as the first list header.
     */
    private View headerView = null;
    private Button optionButton = null;
    private Button presetButton = null;
    private Button playButton = null;
    private ImageView headerImage = null;

    /**
     * Details row, kept invisible until showAlbumInfo fills it and hidden again whenever the
     * detail request fails.
     */
    private View header1View = null;
    private TextView nameView = null;
    private TextView tagView = null;
    private ImageButton viewMoreButton = null;
    private TextView artistNameView = null;
    private TextView releaseDateView = null;
    private TextView labelView = null;

    private LayoutInflater inflater = null;
    private RhapsodyTracksAdapter trackAdapter = null;

    /**
     * Opens the options popup for one track. Every track in the passed list is converted, so the
     * menu gets the whole list with pos marking the chosen one; for example, pos 2 in a five-track
     * list gives five AlbumInfo entries and selects the third. Clearing showTrackListPending makes
     * a later option 2 go to the superclass handling.
     */
    RhapsodyBaseAdapter.OnMoreClickListener selectListener = new RhapsodyBaseAdapter.OnMoreClickListener() {
        @Override
        public void onMoreClick(int pos, List<RhapsodyTrack> tracks) {
            // A null or empty list would make tracks.get(pos) fail below, so the menu is not
            // opened.
            if(tracks == null || tracks.size() == 0) {
                return;
            }

            List<AlbumInfo> albums = new ArrayList<>();
            for(RhapsodyTrack track : tracks) {
                AlbumInfo info = RhapsodyAlbumInfo.convert(track);
                albums.add(info);
            }

            setAlbums(albums, pos);
            setOptionEnabled(2, true);
            refreshTrackButtons(tracks.get(pos));
            loadTrackStatus(tracks.get(pos));
            refreshFavoriteButtons(tracks.get(pos));
            loadFavoriteStatus(tracks.get(pos));
            updatePlayMediumState();
            setOptionEnabled(9, false);
            setOptionEnabled(10, true);
            setOptionEnabled(13, false);
            setOptionEnabled(14, false);

            showTrackListPending = false;
            showOptionsAt(contentView);
        }
    };

    /**
     * One listener serves all six header buttons and tells them apart by identity, so
     * bindListeners must register it on each of them.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == backButton) {
                FragmentHelper.popBackStack(getActivity());
            } else if(view == moreButton) {
                RhapsodySearchFragment fragment = new RhapsodySearchFragment();
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            } else if(view == viewMoreButton) {
                // The artist page needs an artist object, so albums without one ignore the tap.
                if(album.artist == null) {
                    return;
                }

                ArtistInfoFragment fragment = new ArtistInfoFragment();
                fragment.setArtist(album.artist);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            } else if(view == optionButton) {
                openAlbumOptions();
            } else if(view == playButton) {
                togglePlayback();
            } else if(view == presetButton) {
                openPresetMenu();
            }
        }
    };

    /**
     * Affects the views only if called before onCreateView. Later calls change which album the
     * loads and menus use, but not whether the headers are attached.
     */
    public void setAlbum(RhapsodyAlbum album) {
        this.album = album;
    }

    public void setSelectedTrackId(String s) {
        selectedTrackId = s;
    }

    /**
     * The fragment passed in is notified only from onAlbumRemoved, and only when library mode is
     * on.
     */
    public void setLibraryMode(boolean libraryModeEnabled, RhapsodyFragment2 libraryUsedFragment) {
        libraryMode = libraryModeEnabled;
        listener = libraryUsedFragment;
    }

    /**
     * Created lazily in onEnterAnimationEnd and kept for the fragment's life, so its retry counter
     * is shared by every load.
     */
    AlbumLoadCallback albumCallback;
    /**
     * Used only in library mode, and created lazily like albumCallback.
     */
    TrackLoadCallback trackCallback = null;

    /**
     * Receives the album detail response. Success fills the details header and the track list, and
     * failure retries the same request with itself as the callback.
     */
    class AlbumLoadCallback implements IdItemCallback<RhapsodyAlbum> {
        private int retryCount = 0;

        @Override
        public void onSuccess(RhapsodyAlbum res, String id) {
            // Each outcome hides the indicator shown in onEnterAnimationEnd before anything else,
            // so a retry loop does not leave it up.
            WAApplication.instance.showLoading(getActivity(), false, null);

            // The callbacks are created once and reused across loads, so retryCount carries over.
            // A success does not reset it: a cached answer arrives before each retry.
            // In library mode the album object passed in is kept and only its label is taken from
            // the detail response. Its tracks come from the library request and go to the adapter
            // as original tracks. Otherwise the fetched album replaces the current one.
            if(libraryMode) {
                album.label = res.label;
                updateTracks(res.tracks);
            } else {
                album = res;
                trackAdapter.setTracks(res.tracks);
            }

            // These three calls use res, not album, so in library mode the details, the scroll
            // target and the play state come from the detail response even though album keeps its
            // own object.
            showAlbumInfo(res);
            scrollToSelectedTrack(res);
            isPlayingFromList(res.tracks);
        }

        @Override
        public void onFailure(Throwable th, String error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // The first two failures each send a new detail request. From the third failure on,
            // the callback stops and the details row stays hidden.
            retryCount ++;
            header1View.setVisibility(View.INVISIBLE);
            if(retryCount >= 3) {
                return;
            }
            RhapsodyApi.getAlbumDetail(album.id, this);
        }
    }

    /**
     * Receives the library track list in library mode. It replaces album.tracks, so the list, item
     * taps and the play button all use the library tracks.
     */
    class TrackLoadCallback implements DataCallback<RhapsodyTrack> {
        private int retryCount = 0;

        @Override
        public void onSuccess(List<RhapsodyTrack> tracks) {
            WAApplication.instance.showLoading(getActivity(), false, null);

            album.tracks = tracks;
            trackAdapter.setTracks(album.tracks);
            scrollToSelectedTrack(album);
            isPlayingFromList(album.tracks);
        }

        @Override
        public void onFailure(Throwable e) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // Same retry rule as AlbumLoadCallback: two retries, after which the list stays as it
            // was.
            retryCount ++;
            if(retryCount >= 3) {
                return;
            }
            // Retries with the current device's uuid, read again at retry time.
            RhapsodyApi.getAlbumsTracksInLibrary(WAApplication.instance.currentDevice.uuid, album.id, true, this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView survives view recreation, so the view is inflated and wired only once; later
        // calls return the same view with its existing state.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            // The headers are inflated with an inflater taken from the activity rather than the
            // one passed in.
            this.inflater = LayoutInflater.from(getActivity());
            initView();
            // This must run after initView, because it wires listeners onto the views found
            // there.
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
        // album may still be null here. showAlbumInfo later overwrites the title with the fetched
        // name.
        titleView.setText((album == null)? "" : album.name);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setBackgroundResource(R.drawable.select_icon_favorite_search);
        moreButton.setVisibility(View.VISIBLE);


        pullListView = (PTRListView) contentView
                .findViewById(R.id.vlist);
        pullListView.getRefreshableView().setDivider(
                new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
        // A height of 0 hides the divider set just above.
        pullListView.getRefreshableView().setDividerHeight(0);
        initHeaderViews();
    }

    private void initHeaderViews() {
        headerView = inflater.inflate(R.layout.rhapsody_header_layout, null);
        // The header takes the width from screenWidth and a fixed height of px150.
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                WAApplication.instance.screenWidth,
                resources.getDimensionPixelOffset(
                        R.dimen.px150)));
        headerImage = (ImageView) headerView.findViewById(R.id.vcontent_header_img);
        optionButton = (Button) headerView.findViewById(R.id.voption);
        presetButton = (Button) headerView.findViewById(R.id.vpreset);
        playButton = (Button) headerView.findViewById(R.id.vplay);

        // Without preset support the play button takes the preset button's place on the right
        if(!DeviceProjectChecker.getInstance().isPresetSupported(WAApplication.instance.currentDevice)) {
            presetButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.rightMargin = resources.getDimensionPixelSize(R.dimen.px40);
            playButton.setLayoutParams(lp);
        }

        header1View = inflater.inflate(R.layout.rhapsody_header1_layout, null);
        header1View.setVisibility(View.INVISIBLE);
        nameView = (TextView) header1View.findViewById(R.id.name);
        tagView = (TextView) header1View.findViewById(R.id.tag);
        viewMoreButton = (ImageButton) header1View.findViewById(R.id.view_more);

        artistNameView = (TextView) header1View.findViewById(R.id.artist_name);
        releaseDateView = (TextView) header1View.findViewById(R.id.release_date);
        labelView = (TextView) header1View.findViewById(R.id.label);

        // Without an album, the header views exist but are never added to the list, and no adapter
        // is created, so trackAdapter stays null.
        if(album == null) {
            return;
        }

        // Both headers are added before setAdapter, which older ListView versions require. This
        // order makes headerView row 0 and header1View row 1, and item positions count these rows.
        pullListView.getRefreshableView().addHeaderView(headerView);
        pullListView.getRefreshableView().addHeaderView(header1View);
        trackAdapter = new RhapsodyTracksAdapter();
        trackAdapter.setListener(selectListener);
        pullListView.setAdapter(trackAdapter);

        loadHeaderImage();
    }

    private void loadHeaderImage() {
        if(album == null) {
            return;
        }


        // The cover is requested at 500x500 from the image host for the album id. openPresetMenu
        // builds the same URL for the preset image.
        String headerImageUrl = String.format(
                RhapsodyUrls.imageBaseUrl + "v2/albums/%s/images/500x500.png?montage=1x1",
                album.id
        );

        loadBitmapInto(headerImage, headerImageUrl);
    }

    /**
     * Fills both the title bar and the details row from the given album rather than the field. The
     * tag view shows only the first tag name and stays hidden when there is none. The artist text
     * is left unchanged when there is no artist.
     */
    private void showAlbumInfo(RhapsodyAlbum album) {
        titleView.setText(album.name);
        nameView.setText(album.name);
        tagView.setVisibility(View.GONE);
        if(album.tags != null && album.tags.names != null && album.tags.names.size() > 0) {
            tagView.setText(album.tags.names.get(0));
            tagView.setVisibility(View.VISIBLE);
        }
        if(album.artist != null) {
            artistNameView.setText(album.artist.name);
        }

        releaseDateView.setText(resources.getString(R.string.release_date) + ": " +
                formatDate(album.releaseDate)
        );
        labelView.setText(
                resources.getString(R.string.label) + ": " + (album.label == null? "" : album.label)
        );

        header1View.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        viewMoreButton.setOnClickListener(clickListener);
        optionButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);

        // Row taps start playback of the whole album from the tapped track.
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Taps are ignored while isSubscriptionInvalid() reports true.
                if(isSubscriptionInvalid()) {
                    return;
                }

                // List positions include the header rows, so the header count is subtracted first.
                // For example, with two headers a tap on row 5 plays track index 3, and taps on
                // the headers give negative values that are rejected below.
                position -= pullListView.getRefreshableView().getHeaderViewsCount();
                if (album == null || album.tracks == null || album.tracks.size() == 0) {
                    return;
                }

                if (position < 0 || position >= album.tracks.size()) {
                    return;
                }

                org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase itemSource =
                        new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                itemSource.name = album.name;
                itemSource.source = "Rhapsody";
                // Library albums are queued by the library tracks path, and other albums by the
                // public album tracks endpoint with an apikey parameter. openPresetMenu and
                // togglePlayback build the same two URLs, so all three must change together.
                if (libraryMode) {
                    itemSource.searchUrl = String.format(
                            RhapsodyUrls.baseUrl + "me/library/albums/%s/tracks",
                            album.id
                    );
                } else {
                    itemSource.searchUrl = String.format(
                            RhapsodyUrls.httpBaseUrl + "albums/%s/tracks?apikey=%s",
                            album.id,
                            "YOUR_RHAPSODY_API_KEY"
                    );
                }

                // One new empty AlbumInfo per track, so the list has album.tracks.size() entries
                // and position indexes into it.
                List<AlbumInfo> infos = new ArrayList<>();
                for (int i = 0; i < album.tracks.size(); i++) {
                    infos.add(new AlbumInfo());
                }
                PlaylistQueueController.playAlbumList(itemSource, infos, position);
                switchToMusicPage(true);
            }
        });
    }

    @Override
    public void onViewsReady() {
        contentView.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    /**
     * Saves the album as a preset through PresetSaver, choosing the tracks URL by library mode.
     * Nothing happens when no album is set.
     */
    private void openPresetMenu() {
        if(album == null) {
            return;
        }

        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = contentView;
        item.search_id = 0L;
        if (libraryMode) {
            item.searchUrl = String.format(
                    RhapsodyUrls.baseUrl + "me/library/albums/%s/tracks",
                    album.id
            );
        } else {
            item.searchUrl = String.format(
                    RhapsodyUrls.httpBaseUrl + "albums/%s/tracks?apikey=%s",
                    album.id,
                    "YOUR_RHAPSODY_API_KEY"
            );
        }

        item.title = album.name;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = String.format(
                RhapsodyUrls.imageBaseUrl + "v2/albums/%s/images/500x500.png?montage=1x1",
                album.id
        );

        item.albumlist = null;
        item.queueName = album.name;

        item.sourceType = "Rhapsody";
        item.Url = null;
        item.Metadata = null;
        item.isRadio = false;

        PresetSaver saver = new PresetSaver();
        saver.saveRadioPreset(item);
    }

    /**
     * When the device is already playing one of these tracks, the button cycles the device state.
     * Otherwise it queues the album.
     */
    private void togglePlayback() {
        DeviceItem device = WAApplication.instance.currentDevice;
        if(device == null) {
            return;
        }
        DeviceInfoExt deviceInfo = device.devInfoExt;

        if(isPlayingFromList(album.tracks)) {
            // The status is read from the cached device info. STOPPED and PAUSED_PLAYBACK both
            // lead to play, and PLAYING leads to pause; any other status sends nothing and is
            // written back unchanged.
            String newStatus = deviceInfo.getDlnaPlayStatus();
            if(newStatus.equals("STOPPED")) {
                WAApplication.instance.getDeviceController().play();
                newStatus = "PLAYING";
            } else if(newStatus.equals("PLAYING")) {
                WAApplication.instance.getDeviceController().pause();
                newStatus = "PAUSED_PLAYBACK";
            } else if(newStatus.equals("PAUSED_PLAYBACK")) {
                WAApplication.instance.getDeviceController().play();
                newStatus = "PLAYING";
            }

            // The new status is stored locally and shown at once, without waiting for the device
            // to report it.
            deviceInfo.setDlnaPlayStatusByLocal(newStatus);
            updatePlayButton(newStatus);
        } else {
            // Only the queueing path checks the subscription; toggling an album that is already
            // playing does not.
            if(isSubscriptionInvalid()) {
                return;
            }

            if (album == null || album.tracks == null || album.tracks.size() == 0) {
                return;
            }

            org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase itemSource =
                    new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
            itemSource.name = album.name;
            itemSource.source = "Rhapsody";
            if(libraryMode) {
                itemSource.searchUrl = String.format(
                        RhapsodyUrls.baseUrl + "me/library/albums/%s/tracks",
                        album.id
                );
            } else {
                itemSource.searchUrl = String.format(
                        RhapsodyUrls.httpBaseUrl + "albums/%s/tracks?apikey=%s",
                        album.id,
                        "YOUR_RHAPSODY_API_KEY"
                );
            }

            // Unlike the item tap, this passes a one-entry list with index 0.
            PlaylistQueueController.playAlbumList(itemSource, Arrays.asList(new AlbumInfo()), 0);
            switchToMusicPage(true);
        }
    }

    /**
     * Opens the options popup for the album as a whole, as one converted entry at index 0.
     */
    private void openAlbumOptions() {
        if(album == null) {
            return;
        }
        List<AlbumInfo> albums = new ArrayList<>();
        AlbumInfo info = RhapsodyAlbumInfo.convert(album);
        albums.add(info);
        setAlbums(albums, 0);
        setOptionEnabled(2, true);
        refreshAlbumButtons(album);
        loadAlbumStatus(album);
        // Passes false with every option index from 0 to 12 except 2, which setOptionEnabled(2,
        // true) above keeps usable.
        setOptionsVisible(false, 0, 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);


        // Set just before the popup opens, so onRhapsodyOption2 routes option 2 to the album path.
        showTrackListPending = true;
        showOptionsAt(contentView);
    }

    /**
     * Sets the adapter's original track list. AlbumLoadCallback calls it in library mode with the
     * tracks from the detail response.
     */
    void updateTracks(List<RhapsodyTrack> tracks) {
        trackAdapter.setOriginalTracks(tracks);
    }

    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();

        // The loading indicator is capped at 5000 ms. The request itself starts 150 ms later.
        showLoading(resources.getString(R.string.loading), true, 5000L);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reusing existing callbacks keeps their retry counters, so once a callback has
                // failed three times, later loads get no retries on failure.
                if(albumCallback == null) {
                    albumCallback = new AlbumLoadCallback();
                }
                // Library mode issues two requests: library tracks through trackCallback and
                // album details through albumCallback. Their results can arrive in either order.
                if(libraryMode) {
                    if(trackCallback == null) {
                        trackCallback = new TrackLoadCallback();
                    }
                    RhapsodyApi.getAlbumsTracksInLibrary(WAApplication.instance.currentDevice.uuid, album.id, true, trackCallback);
                    RhapsodyApi.getAlbumDetail(album.id, albumCallback);
                } else {
                    RhapsodyApi.getAlbumDetail(album.id, albumCallback);
                }
            }
        }, 150L);
    }

    /**
     * Formats in English with the full month name and no space after the comma, using the default
     * time zone; for example, 0 gives "January 1,1970" where that zone is UTC.
     */
    private String formatDate(long millis) {
        return new SimpleDateFormat("MMMM d,yyyy", Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * Leaves this page first and then passes the removed album on to the library fragment. Outside
     * library mode, removal is ignored here.
     */
    @Override
    protected void onAlbumRemoved(RhapsodyAlbum album) {
        if(libraryMode) {
            FragmentHelper.popBackStack(getActivity());
            if(listener != null) {
                listener.onAlbumRemoved(album);
            }
        }
    }

    // Returns whether the device is playing one of these Rhapsody tracks and updates the play button
    private boolean isPlayingFromList(List<RhapsodyTrack> tracks) {
        DeviceItem device = WAApplication.instance.currentDevice;
        if(device == null) {
            return false;
        }
        DeviceInfoExt deviceInfo = device.devInfoExt;
        String source = deviceInfo.getDlnaTrackSource();
        // A source that is not Rhapsody returns false without touching the play button.
        if (!source.contains("Rhapsody")) {
            return false;
        }

        // An empty track list shows the stopped state even though no ids are compared.
        if(tracks == null || tracks.size() == 0) {
            updatePlayButton("STOPPED");
            return false;
        }

        // Stops at the first track whose id isTrackPlaying accepts and shows the device's current
        // status. If no track matches, the button keeps its previous image.
        for(int i = 0; i < tracks.size(); i++) {
            if(isTrackPlaying(tracks.get(i).id)) {
                updatePlayButton(deviceInfo.getDlnaPlayStatus());
                return true;
            }
        }
        return false;
    }

    /**
     * STOPPED and PAUSED_PLAYBACK share one drawable, and PLAYING uses the other. Any other status
     * leaves the background as it was.
     */
    private void updatePlayButton(String status) {
        if(status.equals("STOPPED")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause1);
        } else if(status.equals("PLAYING")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play1);
        } else if(status.equals("PAUSED_PLAYBACK")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause1);
        }
    }

    /**
     * Looks up selectedTrackId in the given album's tracks and selects the first matching row. An
     * id that is not found leaves the list where it is.
     */
    public void scrollToSelectedTrack(RhapsodyAlbum album) {
        if(StringUtils.isEmpty(selectedTrackId)) {
            return;
        }

        if(album == null || album.tracks == null || album.tracks.size() == 0) {
            return;
        }

        int pos = -1;
        for(int i = 0; i < album.tracks.size(); i++) {
            RhapsodyTrack track = album.tracks.get(i);
            if(selectedTrackId.equals(track.id)) {
                pos = i;
                break;
            }
        }

        if(pos != -1) {
            // Adds the header count, the reverse of the item click; for example, with two headers
            // the track at index 3 lands on row 5.
            pullListView.getRefreshableView().setSelection(
                    pos + pullListView.getRefreshableView().getHeaderViewsCount());
        }
    }

    /**
     * Option 2 from the album menu opens the playlist picker with the whole album as the pending
     * item. From a track menu, it is left to the superclass.
     */
    @Override
    public void onRhapsodyOption2() {
        if(!showTrackListPending) {
            super.onRhapsodyOption2();
        } else {
            // An album without tracks leaves the popup open and the flag set.
            if(album.tracks == null || album.tracks.size() == 0) {
                return;
            }

            RhapsodyMyPlaylistsFragment fragment = new RhapsodyMyPlaylistsFragment();
            fragment.setPendingItem(2, null, album);
            replaceFragment(getActivity(), R.id.vfrag, fragment, true);

            // Cleared before dismissing, so a later popup takes the track path unless
            // openAlbumOptions sets the flag again.
            showTrackListPending = false;
            if(optionsPopup != null && optionsPopup.isShowing()) {
                optionsPopup.dismiss();
            }
        }
    }

    /**
     * Besides the superclass handling, a fragment-hide menu message refreshes the track rows and
     * the play button, so they show the device state again.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if(data instanceof MessageMenuObject) {
            if(((MessageMenuObject) data).getType() ==
                    MessageMenuType.TYPE_FRAGMENT_HIDE) {
                // Posted to handler so the adapter refresh and button update run on that
                // handler's thread after the hide message.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        trackAdapter.notifyDataSetChanged();
                        isPlayingFromList(album.tracks);
                    }
                });
            }
        }
    }

}
