/*
 * Shows the albums of one favorites folder, read through favoriteAction, in a list whose header
 * holds a background image, a play toggle and a preset button. onCreateView inflates contentView2
 * and wires the views. onActivityCreated and every TYPE_FRAGMENT_HIDE message call
 * reloadFavorites, which builds a fresh adapter from the folder and scrolls to the device's
 * current track. Tapping a row sends the whole folder to the device as the MyFavouriteQueue queue,
 * starting at that row. The header play button pauses or resumes when the device's track matches a
 * favorite, and otherwise starts the folder from its first album. The device state comes from
 * WAApplication.instance.currentDevice, which most methods read and which may be null.
 */
package com.galsaza.view.pagesmsccontent;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.image.ImageLoader;
import com.galsaza.adapter.FavoriterAlbumInfoAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.action.albumart.AlbumArtLoader;
import com.galsaza.utils.AlbumUtils;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.view.pagesmsccontent.preset.PresetSaver;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FavoriteAlbumsFragment extends ContentFragment {

    ListView favoriteListView;
    TextView titleView;
    Button backButton;
    Button moreButton;

    /**
     * initView creates headerView and its three child views. setPlayIcon checks headerView for
     * null before it touches playButton.
     */
    View headerView = null;
    ImageView headerBgView = null;
    ImageView playButton = null;
    ImageView presetButton = null;

    /**
     * initView sets this from the Favorites string, and openPresetMode reuses it as the preset
     * title.
     */
    String title = "";

    /**
     * Created in onCreate and released by onPause and releaseMemory. loadHeaderImage uses it to
     * fill headerBgView.
     */
    ImageLoader imageLoader;
    /**
     * new Handler() binds to the Looper of the thread that constructs the fragment, so the
     * runnables posted from update and from the more click run on that thread.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new ImageLoader(getActivity());
        // Header images are sized to the full width screenWidth and the header height dimension.
        imageLoader.setImageSize(WAApplication.instance.screenWidth, (int) getResources().getDimension(R.dimen.ttpod_header_height));
    }

    /**
     * Releases imageLoader, then clears the album list held by the current adapter. When no
     * adapter is set yet, it returns after the release.
     */
    private void releaseMemory() {
        if (imageLoader != null) {
            imageLoader.release();
        }
        FavoriterAlbumInfoAdapter adapter = currentAdapter();
        if (adapter == null)
            return;

        List<AlbumInfo> albums = adapter.getAlbums();
        if (albums != null) albums.clear();
        System.gc();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView2 must be assigned first, because initView and bindListeners look up views
        // inside it.
        contentView2 = inflater.inflate(R.layout.frag_menu_favorite, null);

        // Order matters: bindListeners uses moreButton and backButton, which initView assigns.
        initView();
        bindListeners();

        onViewsReady();
        return contentView2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so favoriteListView is already assigned and
        // reloadFavorites does not take its early return.
        reloadFavorites();
    }


    /**
     * 查找关联列表视图
     */
    @Override
    public void initView() {
        favoriteListView = (ListView) contentView2.findViewById(R.id.vlist);
        titleView = (TextView) contentView2.findViewById(R.id.vtitle);
        backButton = (Button) contentView2.findViewById(R.id.vback);
        moreButton = (Button) contentView2.findViewById(R.id.vmore);

        title = getString(R.string.Favorites);
        titleView.setText(title.toUpperCase());
        // The more button stays hidden, and the listener that bindListeners gives it does nothing.
        moreButton.setVisibility(View.INVISIBLE);

        // The header is inflated without a parent, so its list LayoutParams are set explicitly on
        // the next line.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_favorite_head_layout, null);
        // The header is two fifths of screenWidth tall; for example, 1080 gives 432.
        headerView.setLayoutParams(new ListView.LayoutParams(WAApplication.instance.screenWidth, WAApplication.instance.screenWidth * 2 / 5));
        headerBgView = (ImageView) headerView.findViewById(R.id.vhead_favorite_bg);
        playButton = (ImageView) headerView.findViewById(R.id.vplay);
        presetButton = (ImageView) headerView.findViewById(R.id.vpreset);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPresetMode();
            }
        });

        // Because the header is added before any adapter is set, the adapter set later in
        // reloadFavorites is wrapped in a HeaderViewListAdapter, and currentAdapter has to unwrap
        // it.
        favoriteListView.addHeaderView(headerView);

        setEmptyTextRes(contentView2, R.string.Content_is_empty);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // During onCreateView no adapter has been set on favoriteListView, so this call only
        // releases imageLoader and then returns.
        releaseMemory();
        // The back button calls goBack in the base class.
        bindBackButton(backButton);

    }


    /**
     * Builds a new adapter over the favorites folder and sets its more and item listeners. It also
     * shows or hides the empty layout from the folder's size, so getAlbumsInFolder must not return
     * null.
     */
    private FavoriterAlbumInfoAdapter createAdapter() {
        // albums of the default favorites list
        List<AlbumInfo> albumlist = favoriteAction.getAlbumsInFolder("@Favorite5_@_2_@_0Default");

        if (albumlist.size() == 0) {
            setEmptyLayoutVisible(contentView2, true);
        } else {
            setEmptyLayoutVisible(contentView2, false);
        }

        FavoriterAlbumInfoAdapter adapter = new FavoriterAlbumInfoAdapter(getActivity());
        adapter.setAlbums(albumlist);
        // setAlbums passes the list and the row position to the base class. removeFavorite then
        // removes optionsPopup.position from optionsPopup.albums.
        adapter.setMoreClickListener(new FavoriterAlbumInfoAdapter.MoreClickListener() {
            @Override
            public void onMoreClick(int position, List<AlbumInfo> albums) {
                setAlbums(albums, position);
                if (handler == null)
                    return;
                // The removal is posted, so it runs after this click callback has returned rather
                // than inside it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeFavorite();
                    }
                });
            }
        });
        adapter.setItemClickListener(new FavoriterAlbumInfoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, List<AlbumInfo> albums) {
                // The queue is built from the albums of the adapter currently set on the list, not
                // from the albums argument.
                FavoriterAlbumInfoAdapter adapter = currentAdapter();
                if (adapter == null)
                    return;

                // position is passed unchanged to playAlbumList as the start index into this list.
                // For example, tapping the third row passes 2.
                List<AlbumInfo> selectedAlbums = AlbumUtils.fixAlbumUris(adapter.getAlbums());

                // Both name and source are MyFavouriteQueue, the same queue name that
                // togglePlayback and openPresetMode use.
                org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase si =
                        new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                si.name = "MyFavouriteQueue";
                si.source = "MyFavouriteQueue";
                si.searchUrl = "";
                si.disabled = false;

                PlaylistQueueController.playAlbumList(si, selectedAlbums, position);

                // The cast requires the host to be a MusicContentPagersActivity. After playback
                // starts, the host switches to tab id 2.
                if (getActivity() != null && (MusicContentPagersActivity)getActivity() != null) {
                    ((MusicContentPagersActivity)getActivity()).selectTabById(2);
                }
                // Asks the host activity to refresh its play controls. MusicContentBaseFragment
                // does nothing here if the fragment is detached.
                refreshPlayControlDelayed();
            }
        });
        return adapter;
    }

    /**
     * Returns the favorites adapter without its header wrapper. It is null until reloadFavorites
     * sets one.
     */
    private FavoriterAlbumInfoAdapter currentAdapter() {
        FavoriterAlbumInfoAdapter adapter = null;
        if(favoriteListView.getAdapter() instanceof HeaderViewListAdapter)
            adapter = (FavoriterAlbumInfoAdapter) ((HeaderViewListAdapter)favoriteListView.getAdapter()).getWrappedAdapter();
        else
            adapter = (FavoriterAlbumInfoAdapter) favoriteListView.getAdapter();
        return adapter;
    }

    @Override
    public void removeFavorite() {
        // The base removeFavorite runs first. This override then drops the entry from the
        // in-memory list, refreshes the empty state and header, and redraws the rows.
        super.removeFavorite();

        FavoriterAlbumInfoAdapter adapter = currentAdapter();
        if (adapter == null)
            return;

        // position is an int, so List.remove(int) removes by index. For example, position 0 drops
        // the first album.
        optionsPopup.albums.remove(optionsPopup.position);
        updateEmptyState();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewsReady() {

    }

    /**
     * Matches the device's current playUri against each favorite. isCurrentInFavorites matches on
     * artist, album and title instead. Any match shows the device's status, and no match shows
     * STOPPED.
     */
    public void refreshPlayIcon() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return;
        }

        DeviceInfoExt infoExt = deviceItem.devInfoExt;
        boolean isPlaying = false;
        // getAlbumsInFolder is called again for the bound check and for each element, so the
        // folder is read twice per iteration.
        for (int i = 0; i < favoriteAction.getAlbumsInFolder("@Favorite5_@_2_@_0Default").size(); i++) {
            if (infoExt.albumInfo.playUri.equals(favoriteAction.getAlbumsInFolder("@Favorite5_@_2_@_0Default").get(i).playUri)) {
                isPlaying = true;
                break;
            }
        }
        if (isPlaying) {
            String status = infoExt.getDlnaPlayStatus();
            setPlayIcon(status);
        } else {
            setPlayIcon("STOPPED");
        }
    }

    /**
     * Rebuilds the adapter from favoriteDb and scrolls to the track the device is playing. It
     * returns early while favoriteListView is still null.
     */
    public void reloadFavorites() {
        if (favoriteListView == null)
            return;
        // updateEmptyState sets the empty layout and header from the stored folder before the
        // adapter is rebuilt. createAdapter then sets the empty layout again from the same folder.
        updateEmptyState();
        FavoriterAlbumInfoAdapter adapter = createAdapter();
        favoriteListView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        favoriteListView.postInvalidate();

        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null)
            return;
        // The index of the device's current track URI within the adapter decides which row to
        // select and scroll to.
        int index = adapter.indexOfPlayUri(deviceItem.devInfoExt.getDlnaTrackURI());
        // If selecting index throws, index - 1 is tried next. A second failure is swallowed, and
        // the list stays where it was.
        try {
            favoriteListView.setSelection(index);
            favoriteListView.smoothScrollToPosition(index);
        }catch(Exception e){
            try {
                favoriteListView.setSelection(index - 1);
                favoriteListView.smoothScrollToPosition(index - 1);
            } catch (Exception e2) {

            }
        }
    }

    /**
     * STOPPED and PAUSED_PLAYBACK both get the pause drawable, and PLAYING gets the play drawable.
     * Any other status leaves the background unchanged. status must not be null.
     */
    private void setPlayIcon(String status) {
        if (headerView == null)
            return;
        if (status.equals("STOPPED")) {
            playButton.setBackgroundResource(R.drawable.select_icon_preset_pause);
        } else if (status.equals("PLAYING")) {
            playButton.setBackgroundResource(R.drawable.select_icon_preset_play);
        } else if (status.equals("PAUSED_PLAYBACK")) {
            playButton.setBackgroundResource(R.drawable.select_icon_preset_pause);
        }
    }

    /**
     * An empty folder shows the empty text and layout. Once headerView exists, it also hides the
     * list. With albums and a device, the list is shown, the play icon is set and the header image
     * is loaded.
     */
    private void updateEmptyState() {
        List<AlbumInfo> albumlist = favoriteAction.getAlbumsInFolder("@Favorite5_@_2_@_0Default");
        if (albumlist.size() == 0) {
            setEmptyLayoutVisible(contentView2, true);
        } else {
            setEmptyLayoutVisible(contentView2, false);
        }

        if (albumlist.size() > 0) {

            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            // With no device, this returns before loadHeaderImage, so the header image is not
            // loaded.
            if (deviceItem == null)
                return;
            DeviceInfoExt infoExt = deviceItem.devInfoExt;
            favoriteListView.setVisibility(View.VISIBLE);
            String status = "STOPPED";
            // The icon shows the device's status only when its current track is one of the
            // favorites. In every other case it shows STOPPED.
            boolean isPlay = isCurrentInFavorites();
            if (isPlay) {
                status = infoExt.getDlnaPlayStatus();
                setPlayIcon(status);
            } else {
                setPlayIcon("STOPPED");
            }


            // The size check above ensures that get(0) in loadHeaderImage has an element.
            loadHeaderImage();

        } else {
            // headerView is non-null only after initView, so before that the list's visibility is
            // left alone.
            if (headerView != null) {
                favoriteListView.setVisibility(View.GONE);
            }

            setEmptyTextRes(contentView2, R.string.Content_is_empty);
            setEmptyLayoutVisible(contentView2, true);
        }
    }

    /**
     * A favorite matches only when artist, album and title are all equal to the current track's.
     * For example, a favorite that differs only in title does not match. infoExt.albumInfo and its
     * three fields must be non-null here.
     */
    private boolean isCurrentInFavorites() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null)
            return false;

        DeviceInfoExt infoExt = deviceItem.devInfoExt;
        if (infoExt == null) {
            return false;
        }

        boolean isPlay = false;
        String artist = infoExt.albumInfo.artist;
        String album = infoExt.albumInfo.album;
        String title = infoExt.albumInfo.title;
        for (int j = 0; j < favoriteAction.getAlbumsInFolder("@Favorite5_@_2_@_0Default").size(); j++) {
            AlbumInfo info = favoriteAction.getAlbumsInFolder("@Favorite5_@_2_@_0Default").get(j);
            String artist_tmp = info.artist;
            String album_tmp = info.album;
            String title_tmp = info.title;
            if (artist.equals(artist_tmp) && album.equals(album_tmp) && title.equals(title_tmp)) {
                isPlay = true;
                break;
            }
        }
        return isPlay;
    }

    /**
     * Copies the favorites whose trimmed playUri is non-empty into a PresetModeItem and hands it
     * to PresetSaver. For example, five favorites with one blank URI give a preset of four. Every
     * playUri must be non-null.
     */
    private void openPresetMode() {
        List<AlbumInfo> albumlist = favoriteAction.getAlbumsInFolder("@Favorite5_@_2_@_0Default");
        List<AlbumInfo> tmpAlbumlist = new ArrayList<AlbumInfo>();
        for (AlbumInfo ai : albumlist) {
            if (ai.playUri.trim().length() <= 0)
                continue;
            tmpAlbumlist.add(ai);
        }
       PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = contentView2;
        item.search_id = 0L;
        item.searchUrl = "";
        item.title = title;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = "";
        item.albumlist = tmpAlbumlist;
        item.queueName = "MyFavouriteQueue";
        item.sourceType = "IxbenixCustomList";
        item.isRadio = false;

        PresetSaver saver = new PresetSaver();
        saver.savePreset(item);
    }

    /**
     * If the current track is a favorite, this toggles on the device: STOPPED and PAUSED_PLAYBACK
     * play, and PLAYING pauses. Any other status sends no command and stores the status unchanged.
     * Otherwise it queues the whole folder from index 0.
     */
    private void togglePlayback() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null)
            return;

        DeviceInfoExt infoExt = deviceItem.devInfoExt;
        String status = "STOPPED";
        boolean isPlay = isCurrentInFavorites();
        if (isPlay) {
            status = infoExt.getDlnaPlayStatus();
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
            // The new status is stored locally and drawn at once, so the icon changes before the
            // device reports back.
            infoExt.setDlnaPlayStatusByLocal(status);
            setPlayIcon(status);
        } else {
            List<AlbumInfo> selectedAlbums = AlbumUtils.fixAlbumUris(favoriteAction.getAlbumsInFolder("@Favorite5_@_2_@_0Default"));
            org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase si =
                    new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
            si.name = "MyFavouriteQueue";
            si.source = "MyFavouriteQueue";
            si.searchUrl = "";
            si.disabled = false;
            PlaylistQueueController.playAlbumList(si, selectedAlbums, 0);
            if (getActivity() != null && (MusicContentPagersActivity)getActivity() != null) {
                ((MusicContentPagersActivity)getActivity()).selectTabById(2);
            }
            refreshPlayControlDelayed();
        }

    }

    /**
     * Loads the first favorite's album art into the header background. R.drawable.global_banner is
     * the default image, and the callback applies the bitmap or the default.
     */
    private void loadHeaderImage() {
        imageLoader.displayAlbumImage(favoriteAction.getAlbumsInFolder("@Favorite5_@_2_@_0Default").get(0), headerBgView, R.drawable.global_banner, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(ImageView imageView, Bitmap bitmap) {
                BitmapUtils.setBitmap(imageView, bitmap);
            }

            @Override
            public void onDefaultImage(ImageView imageView, int resId) {
                AlbumArtLoader.setDefaultImage(imageView, getActivity(), resId);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        if (imageLoader != null) {
            imageLoader.release();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only TYPE_FRAGMENT_HIDE reloads the list. The reload is posted so reloadFavorites runs
        // on handler's thread, not the notifier's.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msgObj = (MessageMenuObject) data;
            if (msgObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        reloadFavorites();
                    }
                });
            }
        }
    }
}
