/*
 * Shows one Tidal album, playlist or artist page: a header with artwork, a track list, a grid of
 * the artist's other albums, and buttons to play, save a preset or mark a favourite. setItem
 * supplies the item and source type before the view is built. onCreateView then runs initView and
 * bindListeners, and onActivityCreated starts three loads through TidalDataLoader. The track reply
 * and the other-albums reply each bump a shared counter, and whichever reply brings it up to
 * pendingRequests hides the loading dialog and calls refreshContent, which fills both adapters on
 * uiHandler. The third load fetches the user's favourites only to set isFavorite and the heart
 * icon, while playback, preset saving and favourite changes all act on whatever trackAdapter
 * currently holds.
 */
package com.galsaza.view.pagesmsccontent.tidal.detail;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.adapter.tidal.TidalTracksAdapter;
import com.galsaza.adapter.tidal.WhatsNewAdapter;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.tidal.TidalDataLoader;
import com.galsaza.action.tidal.TidalSessionManager;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.action.albumart.AlbumArtLoader;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.view.ExpendGridView;
import com.galsaza.view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.preset.PresetSaver;
import com.galsaza.view.pagesmsccontent.tidal.TidalBaseFragment;
import com.galsaza.view.pagesmsccontent.tidal.TidalHomeFragment;
import com.galsaza.view.pagesmsccontent.tidal.search.TidalSearchFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Besides the lifecycle, update handles a fragment-hide menu message by redrawing the page from
 * the lists already stored, without new requests.
 */
public class TidalDetailFragment extends TidalBaseFragment implements Observer {

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private LinearLayout tabLayout = null;

    /**
     * Every view change made from a loader callback goes through this handler. onDestroy empties
     * its queue, so runnables still waiting there, such as the delayed loading-dialog dismissals,
     * are dropped.
     */
    private Handler uiHandler = new Handler();
    private TidalTracksAdapter trackAdapter = null;
    private ImageLoader artworkLoader = null;

    // The page is refreshed once both the track list and the artist's other albums have answered
    private volatile int pendingRequests = 0;
    /**
     * Each TidalDetailFragment has its own pair of counters. Each setItem call, including the one
     * in openAlbum for a nested page, resets the pair of that page only.
     */
    private volatile int completedRequests = 0;
    /**
     * Private and static, so it is shared by all instances and only this class can set it. Nothing
     * here assigns it, so it keeps the int default of 0 when it is passed to the URL builders.
     */
    private static int trackQuality;
    private TiDalTracksBaseItem currentItem = null;
    /**
     * Most branches compare this case-sensitively against "albums", "playlists" and "artists", or
     * against "ALBUMS", "EPSANDSINGLES" and "COMPILATIONS". initView is the only place that
     * compares it ignoring case.
     */
    private String sourceType = "";

    private Resources resources = null;
    /**
     * Set by checkFavorite from the favourites reply and flipped by the add and remove success
     * callbacks. The heart click reads it to choose between adding and removing.
     */
    private boolean isFavorite = false;
    private TiDalGetUserInfoItem userInfo = null;
    /**
     * Holds the last list given to checkFavorite and is read only inside that method.
     */
    private List<TiDalTracksBaseItem> fetchedTracks = null;

    private View headerView = null;
    private ImageView headerImage = null;
    private Button heartButton = null;
    private Button presetButton = null;
    private Button playButton = null;
    private TextView subtitleView = null;
    private TextView infoView = null;
    private ExpendListView tracksListView = null;

    private WhatsNewAdapter albumGridAdapter = null;
    private LinearLayout albumsContainer = null;
    private RelativeLayout albumsTitleLayout = null;
    private TextView albumsGroupLabel = null;
    private TextView albumsMoreView = null;
    private ExpendGridView albumsGridView = null;

    /**
     * The artist's other albums, with the current album removed by albumLoadCallback. openAlbum
     * indexes it by grid position, which matches because refreshContent hands this same list to
     * albumGridAdapter.
     */
    private List<TiDalTracksBaseItem> artistAlbums = null;
    /**
     * The track reply from loadTracks. It stays null until that reply succeeds, and refreshContent
     * treats null as empty.
     */
    private List<TiDalTracksBaseItem> trackResults = null;

    public void setItem(TiDalTracksBaseItem item, String type) {
        currentItem = item;
        sourceType = type;
        // Two counted replies are expected. trackLoadCallback and albumLoadCallback each add one
        // to completedRequests, on success or on error. The favourite lookup through
        // tracksCallback is not counted. setItem must be called before the view is built, because
        // initView and onActivityCreated read currentItem and sourceType straight away.
        pendingRequests = 2;
        completedRequests = 0;
    }

    /**
     * Synchronized because ++ on a volatile field is not atomic, and two replies counting at once
     * could otherwise both read the same old value and lose one count. Callers ignore the returned
     * value and read completedRequests afterwards.
     */
    private synchronized int countReply() {
        return ++completedRequests;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is kept when the view is rebuilt. A reused view is detached from its old
        // parent first, because a view can have only one parent and adding it to the new container
        // would otherwise fail.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_tidal_tracks_detail, null);
        } else {
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
        }

        // Order matters: initView creates trackAdapter and finds the buttons that bindListeners
        // then wires to listeners.
        initView();
        bindListeners();
        onViewsReady();

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImageLoader.ImageLoadCallback imgLoadCallback = new ImageLoader.ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(ImageView dest, Bitmap bmp) {
                BitmapUtils.setBitmap(dest, bmp);
            }

            @Override
            public void onDefaultImage(ImageView dest, int albumIcon) {
                AlbumArtLoader.setDefaultImage(dest, getActivity(), albumIcon);
            }
        };

        // artworkLoader is created in initView, so this needs onCreateView to have run first.
        artworkLoader.displayImage(currentItem.albumArtURI, headerImage, R.drawable.sourcemanage_tidalhome_014, imgLoadCallback);

        // The three requests start in this order, but their replies can come back in any order.
        // Only the first two are counted against pendingRequests.
        loadTracks();
        loadArtistAlbums();
        loadSectionTracks();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadArtistAlbums() {
        // Asks for the ALBUMS list of the artist in currentItem.Singer_ID. The reply goes to
        // albumLoadCallback, which is one of the two counted replies.
        TidalDataLoader.loadArtistAlbums("artists", "" + currentItem.Singer_ID,
                "160x160", "ALBUMS", 0, 50, albumLoadCallback);
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        headerView = contentView.findViewById(R.id.content_header);
        // The header height is two fifths of screenWidth. For example, 1080 * 2 / 5 = 432.
        headerView.setLayoutParams(new LinearLayout.LayoutParams(WAApplication.instance.screenWidth,
                WAApplication.instance.screenWidth * 2 / 5));

        headerImage = (ImageView) contentView.findViewById(R.id.vcontent_header_img);
        heartButton = (Button) contentView.findViewById(R.id.vheart);
        presetButton = (Button) contentView.findViewById(R.id.vpreset);
        playButton = (Button) contentView.findViewById(R.id.vplay);
        // The heart is always shown, but clickListener only acts on it for "albums" pages or
        // playlist items.
        heartButton.setVisibility(Button.VISIBLE);
        headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_014);

        // INVISIBLE rather than GONE keeps the button's space, so the other header buttons stay in
        // place on devices without presets.
        if (DeviceProjectChecker.getInstance().isPresetSupported(WAApplication.instance.currentDevice)) {
            presetButton.setVisibility(Button.VISIBLE);
        } else {
            presetButton.setVisibility(Button.INVISIBLE);
        }

        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setVisibility(Button.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
        tabLayout = (LinearLayout) contentView.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.GONE);

        // currentItem must already be set by setItem at this point.
        titleView.setText(currentItem.title.toUpperCase());

        tracksListView = (ExpendListView) contentView.findViewById(R.id.vtracks);

        albumsContainer = (LinearLayout) contentView.findViewById(R.id.content_albums);
        albumsTitleLayout = (RelativeLayout) contentView.findViewById(R.id.vtitle_albums);
        albumsGroupLabel = (TextView) contentView.findViewById(R.id.grounp_albums);
        albumsMoreView = (TextView) contentView.findViewById(R.id.vmore_albums);
        albumsGridView = (ExpendGridView) contentView.findViewById(R.id.vgrid_albums);
        albumGridAdapter = new WhatsNewAdapter(getActivity(), "ALBUMS", 4);
        albumsGridView.setAdapter(albumGridAdapter);

        albumsGroupLabel.setText(resources.getString(R.string.other_albums).toUpperCase());
        // The other-albums section stays hidden until refreshContent finds at least one album in
        // artistAlbums.
        albumsContainer.setVisibility(View.GONE);

        setEmptyText(contentView, resources.getString(R.string.Load_fail));
        setOptionsVisible(false);

        // Read once here. loadSectionTracks uses its userId and sessionId, while addToFavorites
        // and removeFromFavorites fetch the user info again from TidalSessionManager when they
        // run.
        userInfo = TidalSessionManager.getInstance().getUserInfo();
        artworkLoader = new ImageLoader(getActivity());
        trackAdapter = new TidalTracksAdapter(getActivity(), -1);

        // Comparing in upper case means both "albums" and "ALBUMS" call setShowIcons(false). Every
        // other type, for example "playlists" or "EPSANDSINGLES", calls setShowIcons(true).
        if (sourceType.toUpperCase().equals("albums".toUpperCase())) {
            trackAdapter.setShowIcons(false);
        } else {
            trackAdapter.setShowIcons(true);
        }

        trackAdapter.setImageLoader(artworkLoader);
        tracksListView.setAdapter(trackAdapter);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
        heartButton.setOnClickListener(clickListener);
        albumsMoreView.setOnClickListener(clickListener);

        // The grid index goes straight to openAlbum, which reads the entry at that index in
        // artistAlbums.
        albumsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                openAlbum(index);
            }
        });

        // A tapped row plays the whole current list, starting at that row.
        trackAdapter.setOnItemClickListener(new TidalTracksAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, List<TiDalTracksBaseItem> itemList) {
                playTrackAt(pos);
            }
        });

        trackAdapter.setOnMoreClickListener(new TidalTracksAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int pos, List<TiDalTracksBaseItem> itemList) {
                // Every row is turned into an AlbumInfo, and rows whose conversion gives null are
                // skipped. The list then goes to the options menu with pos unchanged, option 0
                // hidden and options 6 and 7 shown. An empty or null list opens no menu.
                if (itemList != null && itemList.size() > 0) {
                    int length = itemList.size();
                    List<AlbumInfo> albumlist = new ArrayList<AlbumInfo>();

                    for (int i = 0; i < length; i++) {
                        TiDalTracksBaseItem item = itemList.get(i);
                        AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(item);

                        if (info != null) {
                            albumlist.add(info);
                        }
                    }

                    setAlbums(albumlist, pos);
                    setOption0Visible(false);
                    refreshFavoriteVisibility();
                    setOption6Visible(true);
                    setOption7Visible(true);
                    showOptionsAt(albumsGridView);
                }
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are compared by identity with the fields set in initView.
            if (v == backButton) {
                FragmentHelper.popBackStack(getActivity());
            } else if (v == moreButton) {
                TidalSearchFragment frag = new TidalSearchFragment();
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, true);
            } else if (v == playButton) {
                togglePlayback();
            } else if (v == presetButton) {
                playAlbum(v);
            } else if (v == heartButton && (sourceType.equals("albums") || currentItem instanceof TiDalPlaylistsTracksItem)) {
                if (isFavorite) {
                    removeFromFavorites();
                } else {
                    addToFavorites();
                }
            } else if (v == albumsMoreView) {
                OtherAlbumsFragment frag = new OtherAlbumsFragment();
                // OtherAlbumsFragment receives the same artistAlbums list object, together with
                // this page's sourceType.
                frag.setItems(artistAlbums, sourceType);
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    private TidalDataLoader.TidalStringCallback removeFavoriteCallback = new TidalDataLoader.TidalStringCallback() {
        @Override
        public void onResult(final String response) {
            if (uiHandler == null) {
                return;
            }

            // The result may arrive on another thread. uiHandler was created without a looper
            // argument, so it runs work on the looper of the thread that created the fragment.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is flipped, not set to false. The heart click only starts a removal
                    // when isFavorite was true, so flipping leaves it false.
                    isFavorite = !isFavorite;
                    heartButton.setBackgroundResource(R.drawable.select_icon_heart);

                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Delete_success));
                    TidalHomeFragment.refreshMyMusicCache();
                }
            });
        }

        @Override
        public void onError(Throwable error) {
            if (uiHandler == null) {
                return;
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Delete_fail));
                }
            });
        }
    };

    /**
     * Opens a nested detail page for the tapped album. It copies song_id into album_id because
     * loadTracks asks for an "albums" page by album_id. albumLoadCallback only set album_id on the
     * entries its loop visited before the match, so later entries still need this copy. The item
     * is the same object held in artistAlbums, so the copy changes it there too.
     */
    private void openAlbum(int position) {
        TidalDetailFragment detailFrag = new TidalDetailFragment();
        TiDalTracksBaseItem item = new TiDalTracksBaseItem();
        item = artistAlbums.get(position);
        item.album_id = item.song_id;
        detailFrag.setItem(item, "albums");
        FragmentHelper.addFragment(getActivity(), R.id.vfrag, detailFrag, true);
    }

    /**
     * Saves the tracks shown on this page as a preset. The rows are turned into AlbumInfo entries,
     * a source id and URL are chosen from the page type, and everything is packed into a
     * PresetModeItem for PresetSaver.
     */
    private void playAlbum(View v) {
        if (trackAdapter == null) {
            return;
        }

        // With no adapter, or no rows loaded yet, nothing is saved.
        List<TiDalTracksBaseItem> items = trackAdapter.getItems();

        if (items == null || items.size() <= 0) {
            return;
        }

        List<AlbumInfo> albumlist = new ArrayList<AlbumInfo>();
        int len = items.size();

        for (int i = 0; i < len; i++) {
            TiDalTracksBaseItem item = items.get(i);
            AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(item);

            if (info != null) {
                albumlist.add(info);
            }
        }

        String sourceId = "";

        // Playlist items use their uuid. "albums" pages use album_id, and every other type uses
        // song_id, because both remaining branches give the same value. For example, an album
        // opened from the grid with song_id 123 has album_id 123 after openAlbum, so its id is
        // "123".
        if (currentItem instanceof TiDalPlaylistsTracksItem) {
            sourceId = ((TiDalPlaylistsTracksItem) currentItem).uuid;
        } else {
            if (sourceType.equals("albums")) {
                sourceId = currentItem.album_id + "";
            } else if (sourceType.equals("ALBUMS") || sourceType.equals("EPSANDSINGLES") || sourceType.equals("COMPILATIONS")) {
                sourceId = currentItem.song_id + "";
            } else {
                sourceId = currentItem.song_id + "";
            }
        }

        String tempUrl = "";

        // Playlists are built with buildPlaylistUrl and a fixed 0. All other types go through
        // buildAlbumUrl with trackQuality.
        if (sourceType.equals("playlists")) {
            tempUrl = TidalUrlBuilder.buildPlaylistUrl("playlists", sourceId, 0, currentItem.track);
        } else {
            tempUrl = TidalUrlBuilder.buildAlbumUrl(sourceId, trackQuality, currentItem.track);
        }

        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = v;
        item.search_id = 0;
        item.searchUrl = tempUrl;
        item.title = currentItem.title;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = currentItem.albumArtURI;
        item.albumlist = albumlist;
        // The local time text is added to the title, so saving the same page twice gives different
        // queue names whenever that text differs.
        item.queueName = currentItem.title + PresetModeItem.getLocalFormatTime();
        item.sourceType = "Tidal";
        item.isRadio = false;
        new PresetSaver().savePreset(item);
    }

    /**
     * Shows the wait dialog and also schedules its dismissal after 15000 ms, so the dialog closes
     * even if neither callback ever answers.
     */
    private void addToFavorites() {
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);
        setOptionsVisible(false);

        String userId = TidalSessionManager.getInstance().getUserInfo().userId;
        String sessionId = TidalSessionManager.getInstance().getUserInfo().sessionId;
        String objectId;
        String destType;
        String idType;

        // clickListener only reaches this method when sourceType is "albums" or currentItem is a
        // TiDalPlaylistsTracksItem, so the cast in the else branch holds. Albums are sent by
        // song_id under the "albumId" key, and playlists by uuid.
        if (sourceType.equals("albums")) {
            objectId = "" + currentItem.song_id;
            destType = "albums";
            idType = "albumId";
        } else {
            objectId = ((TiDalPlaylistsTracksItem) currentItem).uuid;
            destType = "playlists";
            idType = "uuid";
        }

        TidalDataLoader.addFavorite(userId, destType, idType, objectId, sessionId, addFavoriteCallback);
    }

    private void removeFromFavorites() {
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);
        setOptionsVisible(false);

        String userId = TidalSessionManager.getInstance().getUserInfo().userId;
        String sessionId = TidalSessionManager.getInstance().getUserInfo().sessionId;
        String objectId;
        String destType;

        // Albums are removed by album_id, and by song_id when album_id is 0. For example, album_id
        // 0 with song_id 123 sends "123".
        if (sourceType.equals("albums")) {
            objectId = "" + currentItem.album_id;

            if (currentItem.album_id == 0) {
                objectId = "" + currentItem.song_id;
            }

            destType = "albums";
        } else {
            objectId = ((TiDalPlaylistsTracksItem) currentItem).uuid;
            destType = "playlists";
        }

        TidalDataLoader.removeFavorite(userId, destType, objectId, sessionId, removeFavoriteCallback);
    }

    /**
     * Plays the current rows as a queue starting at position. It converts the rows, builds a play
     * URL for this page, hands both to PlaylistQueueController, switches the pager to indicator
     * tab 2 when the host is MusicContentPagersActivity, and then refreshes the play control.
     */
    private void playTrackAt(int position) {
        List<TiDalTracksBaseItem> items = trackAdapter.getItems();

        // With no rows loaded, nothing plays, so togglePlayback does nothing for an empty page.
        if (items == null || items.size() <= 0) {
            return;
        }

        int length = items.size();
        List<AlbumInfo> albumlist = new ArrayList<AlbumInfo>();

        for (int i = 0; i < length; i++) {
            TiDalTracksBaseItem item = items.get(i);
            AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(item);

            if (info != null) {
                albumlist.add(info);
            }
        }

        // Playlist items use their uuid and every other type uses song_id. This differs from
        // loadTracks, which uses album_id for "albums" pages.
        String sourceId = currentItem instanceof TiDalPlaylistsTracksItem ? ((TiDalPlaylistsTracksItem) currentItem).uuid : "" + currentItem.song_id;
        String tempUrl = TidalUrlBuilder.buildPlayUrl(sourceType, sourceId, trackQuality, currentItem.track);

        org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase queueItem =
                new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
        queueItem.name = currentItem.title;
        queueItem.source = "Tidal";
        queueItem.searchUrl = tempUrl;
        queueItem.disabled = false;
        PlaylistQueueController.playAlbumList(queueItem, albumlist, position);

        if (getActivity() != null && getActivity() instanceof MusicContentPagersActivity) {
            MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
            activity.selectIndicatorTab(2);
        }

        refreshPlayControlDelayed();
    }

    /**
     * When the device is playing a track from this list, the status is cycled through the device
     * controller. PLAYING pauses, while STOPPED and PAUSED_PLAYBACK play. The expected status is
     * written locally at once, so the button changes before the device reports back. Any other
     * status sends no command and rewrites the status unchanged. When this list is not playing,
     * playback starts from the first row.
     */
    private void togglePlayback() {
        DeviceItem device = WAApplication.instance.currentDevice;

        if (device == null) {
            return;
        }

        DeviceInfoExt devInfoExt = device.devInfoExt;

        if (isAlbumPlaying()) {
            String status = devInfoExt.getDlnaPlayStatus();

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

            devInfoExt.setDlnaPlayStatusByLocal(status);
            updatePlayButton(status);
        } else {
            playTrackAt(0);
        }
    }

    /**
     * True only when a row matches the device's current albumInfo on title, album and artist
     * together. The first match ends the search, and an empty list gives false.
     */
    private boolean isAlbumPlaying() {
        DeviceItem device = WAApplication.instance.currentDevice;

        if (device == null) {
            return false;
        }

        DeviceInfoExt devInfoExt = device.devInfoExt;
        boolean isPlaying = false;

        List<TiDalTracksBaseItem> listItems = trackAdapter.getItems();

        for (int i = 0; i < listItems.size(); i++) {
            TiDalTracksBaseItem track = listItems.get(i);

            if (devInfoExt.albumInfo.title.equals(track.title) &&
                    devInfoExt.albumInfo.album.equals(track.album) &&
                    devInfoExt.albumInfo.artist.equals(track.artist)) {
                isPlaying = true;
                break;
            }
        }

        return isPlaying;
    }

    /**
     * STOPPED and PAUSED_PLAYBACK both show the pause drawable, and PLAYING shows the play
     * drawable. Any other status leaves the button as it is. The change is posted, so callers on
     * any thread can use this method.
     */
    private void updatePlayButton(final String status) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (status.equals("STOPPED")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_preset_pause);
                } else if (status.equals("PLAYING")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_preset_play);
                } else if (status.equals("PAUSED_PLAYBACK")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_preset_pause);
                }
            }
        });
    }

    /**
     * Recomputes the play button from the device: the real status when this list is playing,
     * otherwise "STOPPED". With an empty list the button is skipped, but the adapter is still told
     * to redraw.
     */
    public void updatePlayingState() {
        if (trackAdapter == null) {
            return;
        }

        if (trackAdapter.getItems().size() > 0) {
            DeviceItem device = WAApplication.instance.currentDevice;

            if (device == null) {
                return;
            }

            DeviceInfoExt devInfoExt = device.devInfoExt;

            if (isAlbumPlaying()) {
                String status = devInfoExt.getDlnaPlayStatus();
                updatePlayButton(status);
            } else {
                updatePlayButton("STOPPED");
            }
        }

        trackAdapter.notifyDataSetChanged();
    }

    /**
     * Applies the stored lists to the views. When both are empty it only hides the loading dialog.
     * Otherwise the emptiness flags are fixed now, while the lists themselves are read when the
     * posted runnable runs. Each section is hidden when its list is empty and filled when it is
     * not.
     */
    private void refreshContent() {
        boolean artistEmpty = artistAlbums == null || artistAlbums.size() == 0;
        boolean trackEmpty = trackResults == null || trackResults.size() == 0;

        if (artistEmpty && trackEmpty) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }

        if (uiHandler == null) {
            return;
        }

        final boolean isArtistsEmpty = artistEmpty;
        final boolean isTracksEmpty = trackEmpty;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isArtistsEmpty) {
                    albumsContainer.setVisibility(View.GONE);
                } else {
                    albumsContainer.setVisibility(View.VISIBLE);
                    albumGridAdapter.setItems(artistAlbums);
                    albumGridAdapter.notifyDataSetChanged();
                }

                if (isTracksEmpty) {
                    tracksListView.setVisibility(View.GONE);
                } else {
                    tracksListView.setVisibility(View.VISIBLE);
                    trackAdapter.setItems(trackResults);
                    trackAdapter.notifyDataSetChanged();
                    updatePlayingState();
                }
            }
        });
    }

    /**
     * Fetches the user's favourites of the matching kind so checkFavorite can tell whether this
     * page's item is one of them. Other types, such as "ALBUMS" or "EPSANDSINGLES", send no
     * request, and the heart keeps the icon it has. The request is posted, so it starts after
     * onActivityCreated returns.
     */
    private void loadSectionTracks() {
        if (uiHandler == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sourceType.equals("playlists")) {
                    TidalDataLoader.loadFavoritePlaylists(userInfo.userId,
                            "playlists", userInfo.sessionId,
                            "320x214", 0, 20, tracksCallback);
                } else if (sourceType.equals("albums")) {
                    TidalDataLoader.loadFavorites(userInfo.userId,
                            "albums", userInfo.sessionId,
                            "160x160", 0, 100, tracksCallback);
                } else if (sourceType.equals("artists")) {
                    TidalDataLoader.loadFavorites(userInfo.userId,
                            "artists", userInfo.sessionId,
                            "320x214", 0, 100, tracksCallback);
                }
            }
        });
    }

    /**
     * Returns whether currentItem appears in the favourites list. Playlists compare uuids, with
     * both items cast to TiDalPlaylistsTracksItem. Albums compare album_id and artists compare
     * Singer_ID. Any other type, or a null list, gives false. For example, a current song_id of
     * 500 against favourites with album_id 12 and 500 gives true on the second entry.
     */
    private boolean checkFavorite(List<TiDalTracksBaseItem> items) {
        fetchedTracks = items;

        if (fetchedTracks == null) {
            return false;
        }

        boolean isFav = false;
        int size = fetchedTracks.size();

        for (int i = 0; i < size; i++) {
            TiDalTracksBaseItem favTrack = fetchedTracks.get(i);

            if (sourceType.equals("playlists")) {
                String currentUuid = ((TiDalPlaylistsTracksItem) currentItem).uuid;
                String favUuid = ((TiDalPlaylistsTracksItem) favTrack).uuid;

                if (currentUuid.equals(favUuid)) {
                    isFav = true;
                    break;
                }
            } else if (sourceType.equals("albums")) {
                // Copies song_id into album_id on every pass, so the comparison uses the current
                // item's song_id even when its album_id was never set.
                currentItem.album_id = currentItem.song_id;

                if (currentItem.album_id == favTrack.album_id) {
                    isFav = true;
                    break;
                }
            } else if (sourceType.equals("artists")) {
                if (currentItem.Singer_ID == favTrack.Singer_ID) {
                    isFav = true;
                    break;
                }
            }
        }

        return isFav;
    }

    /**
     * Posted, so both callbacks of tracksCallback can call it from any thread.
     */
    private void updateHeartIcon() {
        if (uiHandler == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFavorite) {
                    heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                } else {
                    heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
                }
            }
        });
    }

    /**
     * Handles the favourites reply. It does not count toward pendingRequests, so it neither waits
     * for the page refresh nor triggers it. On error, isFavorite keeps its value and only the icon
     * is redrawn from it.
     */
    TidalDataLoader.TidalTracksCallback tracksCallback = new TidalDataLoader.TidalTracksCallback() {
        @Override
        public void onTracksLoaded(String type, int trackCount, final List<TiDalTracksBaseItem> items) {
            if (uiHandler == null) {
                return;
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    isFavorite = checkFavorite(items);
                    updateHeartIcon();
                }
            });
        }

        @Override
        public void onError(Throwable error) {
            updateHeartIcon();
        }
    };

    /**
     * Shows the wait dialog with a 20000 ms fallback dismissal, then asks for the page's tracks.
     * Playlist items use their uuid, "albums" pages use album_id, and every other type uses
     * song_id.
     */
    private void loadTracks() {
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);
        setOptionsVisible(false);

        String sourceId = "";

        if (currentItem instanceof TiDalPlaylistsTracksItem) {
            sourceId = ((TiDalPlaylistsTracksItem) currentItem).uuid;
        } else if (sourceType.equals("albums")) {
            sourceId = currentItem.album_id + "";
        } else {
            sourceId = currentItem.song_id + "";
        }

        TidalDataLoader.loadSourceTracks(sourceType, "320x320",
                sourceId, trackQuality, currentItem.track, trackLoadCallback);
    }

    TidalDataLoader.TidalTracksCallback trackLoadCallback = new TidalDataLoader.TidalTracksCallback() {
        @Override
        public void onTracksLoaded(String type, int trackCount, final List<TiDalTracksBaseItem> items) {
            // The count advances before the result is stored. refreshContent posts its own view
            // work to uiHandler.
            countReply();

            if (uiHandler == null) {
                return;
            }

            // The list is stored before the check, because the other counted reply may be the one
            // that triggers refreshContent. For example, if tracks answer first, the count is 1 of
            // 2 and nothing happens. When the albums reply arrives, the count reaches 2 and
            // refreshContent shows both lists.
            trackResults = items;

            // Using >= means a reply that arrives after the count already reached pendingRequests
            // also refreshes the page.
            if (completedRequests >= pendingRequests) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                refreshContent();
            }
        }

        @Override
        public void onError(Throwable error) {
            // Errors are counted too, so one failed request does not stop the page from showing
            // the other one's result. trackResults keeps its previous value, which is null on a
            // first load.
            countReply();

            if (uiHandler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }

            // The check runs later on the handler's thread. The trackAdapter check skips it when
            // initView has not created the adapter.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter == null) {
                        return;
                    }

                    if (completedRequests >= pendingRequests) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        refreshContent();
                    }
                }
            });
        }
    };

    TidalDataLoader.TidalTracksCallback albumLoadCallback = new TidalDataLoader.TidalTracksCallback() {
        @Override
        public void onTracksLoaded(String type, int trackCount, final List<TiDalTracksBaseItem> items) {
            countReply();

            if (uiHandler == null) {
                return;
            }

            // Removes the current album from the artist's list. Each visited entry gets album_id
            // set from song_id, and the loop stops at the first match. For example, song_ids 7, 9
            // and 11 with a current album_id of 9 set album_id on 7 and 9 and remove 9, while 11
            // keeps its own album_id. Breaking right after the removal keeps the index loop from
            // running over the shifted list.
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    TiDalTracksBaseItem item = items.get(i);
                    item.album_id = item.song_id;

                    if (item.album_id == currentItem.album_id) {
                        items.remove(item);
                        break;
                    }
                }
            }

            // When the reply carries no list, this stores null and refreshContent treats the
            // albums as empty.
            artistAlbums = items;

            if (completedRequests >= pendingRequests) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                refreshContent();
            }
        }

        @Override
        public void onError(Throwable error) {
            // Counted on failure as well, so the page still refreshes once the track reply is in.
            countReply();

            if (uiHandler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter == null) {
                        return;
                    }

                    if (completedRequests >= pendingRequests) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        refreshContent();
                    }
                }
            });
        }
    };

    /**
     * Handles the add-favourite reply. It closes the wait dialog, toasts the result, and on
     * success flips isFavorite, shows the selected heart and refreshes the home page's my-music
     * cache.
     */
    private TidalDataLoader.TidalStringCallback addFavoriteCallback = new TidalDataLoader.TidalStringCallback() {
        @Override
        public void onResult(final String response) {
            if (uiHandler == null) {
                return;
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    // Flipped rather than set, which mirrors removeFavoriteCallback. The heart
                    // click only starts an add when isFavorite was false.
                    isFavorite = !isFavorite;
                    heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                    WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Added_successfully));
                    TidalHomeFragment.refreshMyMusicCache();
                }
            });
        }

        @Override
        public void onError(Throwable error) {
            if (uiHandler == null) {
                return;
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Added_failed));
                }
            });
        }
    };

    /**
     * Only TYPE_FRAGMENT_HIDE messages matter here. A null trackAdapter means initView has not
     * run, so there are no views to refresh.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject message = (MessageMenuObject) data;
            MessageMenuType type = message.getType();

            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (trackAdapter == null) {
                    return;
                }

                refreshContent();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops every runnable still queued, including the 15000 ms and 20000 ms dialog dismissals
        // and any posted refreshes, before the base class runs its own onDestroy.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
