/*
 * Builds a bottom popup of actions for a selected song or album, shows it, and carries out the
 * action tapped. On creation, getListType picks one of three string arrays, and each title becomes
 * a SongOptionItem whose option_Type, icon and visible/enabled flags are fixed by its array index.
 * Subclasses then switch those flags by index before calling showAlbumOptions. showOptionsAt gives
 * the items to SongOptionsPopup and sets a listener that sends the tapped item's option_Type to a
 * handler: favorites go through AlbumDao or a remote favorite call, playlists through
 * PlaylistMenuFragment, and queue appends through PlaylistQueueController. The popup's albums and
 * position, set by setAlbums, are the shared state every handler reads to find the selected song,
 * so setAlbums must come before any option tap.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.galsaza.action.AlbumDao;
import com.galsaza.action.tidal.TidalDataLoader;
import com.galsaza.action.tidal.TidalSessionManager;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.service.DeviceController;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.DeviceIdUtils;
import com.galsaza.view.dialog.SongOptionsPopup;
import com.galsaza.view.pagesmsccontent.mymusic.PlaylistMenuFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses must supply isActive. They may override getListType and the empty hook methods
 * (onTidalFavoriteRemoved, onLocalOption8, onLocalOption9, the onRhapsodyOption methods and
 * onDeezerOption), which run when the matching row is tapped.
 */
public abstract class AbstractSongOptionsFragment extends ContextFragment {
    /**
     * Read only by removeFavorite. While it is null, removal uses the fixed default folder key,
     * the same key addFavorite always writes to.
     */
    private String favoriteKey = null;

    public void setFavoriteKey(String favoriteKey) {
        this.favoriteKey = favoriteKey;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When inactive, favoriteAction and optionsPopup stay null. Most other methods repeat this
        // guard before touching them.
        if (!isActive()) return;

        favoriteAction = new AlbumDao();
        // initOptions runs before the popup is built, and both read getListType. A subclass
        // override of getListType must therefore already return its final value during onCreate.
        initOptions();
        optionsPopup = new SongOptionsPopup(getActivity(), getListType());
    }

    protected SongOptionsPopup optionsPopup = null;
    /**
     * Option rows in array order. For every configured entry the list index equals the row's
     * option_Type, which is why the setters below address options by index.
     */
    protected List<SongOptionItem> optionItems = new ArrayList<>();
    private String[] optionTitles;
    protected AlbumDao favoriteAction;

    /**
     * Rebuilds optionItems for the current list type. Types 1 and 2 go to their own builders; any
     * other value uses the song_options array.
     */
    private void initOptions() {
        if (!isActive()) return;

        if (getListType() == 1) {
            initRhapsodyOptions();
            return;
        }
        else if (getListType() == 2) {
            initDeezerOptions();
            return;
        }

        // The null check only ends the build early, and it leaves optionItems as it was.
        optionTitles = getActivity().getResources().getStringArray(R.array.song_options);
        if (optionTitles == null)
            return;

        // Clearing first means a repeated call replaces the rows instead of adding a second copy.
        if (optionItems != null)
            optionItems.clear();

        for (int i = 0; i < optionTitles.length; i++) {
            SongOptionItem songItem = new SongOptionItem();
            songItem.strTitle = optionTitles[i];

            // In the default layout, rows 3 to 7 start visible, while rows 0, 8 and 9 start hidden
            // until a subclass shows them.
            switch (i) {
                case 0:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 0;
                    songItem.icon_ID = R.drawable.icon_option0;
                    break;
                case 3:
                    songItem.bVisible = true;
                    songItem.bEnable = true;
                    songItem.option_Type = 3;
                    songItem.icon_ID = R.drawable.icon_option1;
                    break;
                case 4:
                    songItem.bVisible = true;
                    songItem.bEnable = true;
                    songItem.option_Type = 4;
                    songItem.icon_ID = R.drawable.icon_option2;
                    break;
                case 5:
                    songItem.bVisible = true;
                    songItem.bEnable = true;
                    songItem.option_Type = 5;
                    songItem.icon_ID = R.drawable.icon_option3;
                    break;
                case 6:
                    songItem.bVisible = true;
                    songItem.bEnable = true;
                    songItem.option_Type = 6;
                    songItem.icon_ID = R.drawable.icon_option4;
                    break;
                case 7:
                    songItem.bVisible = true;
                    songItem.bEnable = true;
                    songItem.option_Type = 7;
                    songItem.icon_ID = R.drawable.icon_option5;
                    break;

                case 8:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 8;
                    songItem.icon_ID = R.drawable.icon_option7_an;
                    break;
                case 9:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 9;
                    songItem.icon_ID = R.drawable.icon_option6_an;
                    break;

                // Indices with no case here, such as 1, 2 or anything past 9, become hidden,
                // disabled rows of type -1. No listener case handles -1, so tapping such a row
                // would do nothing.
                default:
                    songItem.bVisible = false;
                    songItem.bEnable = false;
                    songItem.option_Type = -1;
                    songItem.icon_ID = 0;
                    break;
            }

            optionItems.add(songItem);
        }
    }

    /**
     * Builder for list type 1. Indices 0 to 14 get a type equal to the index, and all start hidden
     * but enabled, so nothing shows until a subclass calls setOptionVisible or setOptionsVisible.
     * Several rows share the same icon.
     */
    private void initRhapsodyOptions() {
        optionTitles = getActivity().getResources().getStringArray(R.array.song_options_rhapsody);
        if (optionTitles == null)
            return;

        if (optionItems != null)
            optionItems.clear();

        for (int i = 0; i < optionTitles.length; i++) {
            SongOptionItem songItem = new SongOptionItem();
            songItem.strTitle = optionTitles[i];

            switch (i) {
                case 0:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 0;
                    songItem.icon_ID = R.drawable.icon_option_save_playlist;
                    break;
                case 1:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 1;
                    songItem.icon_ID = R.drawable.icon_option0_blue;
                    break;
                case 2:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 2;
                    songItem.icon_ID = R.drawable.icon_option2_blue;
                    break;
                case 3:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 3;
                    songItem.icon_ID = R.drawable.icon_option0_blue;
                    break;
                case 4:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 4;
                    songItem.icon_ID = R.drawable.icon_option9;
                    break;
                case 5:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 5;
                    songItem.icon_ID = R.drawable.icon_option9;
                    break;
                case 6:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 6;
                    songItem.icon_ID = R.drawable.icon_option3_blue;
                    break;
                case 7:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 7;
                    songItem.icon_ID = R.drawable.icon_option1_blue;
                    break;
                case 8:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 8;
                    songItem.icon_ID = R.drawable.icon_option0_blue;
                    break;
                case 9:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 9;
                    songItem.icon_ID = R.drawable.icon_option5_blue;
                    break;
                case 10:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 10;
                    songItem.icon_ID = R.drawable.icon_option_play_track_radio;
                    break;
                case 11:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 11;
                    songItem.icon_ID = R.drawable.icon_option_play_track_radio;
                    break;
                case 12:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 12;
                    songItem.icon_ID = R.drawable.icon_option_play_track_radio;
                    break;
                case 13:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 13;
                    songItem.icon_ID = R.drawable.icon_option8;
                    break;
                case 14:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 14;
                    songItem.icon_ID = R.drawable.icon_option0_blue;
                    break;

                default:
                    songItem.bVisible = false;
                    songItem.bEnable = false;
                    songItem.option_Type = -1;
                    songItem.icon_ID = 0;
                    break;
            }

            optionItems.add(songItem);
        }
    }

    /**
     * Builder for list type 2, following the same scheme for indices 0 to 7. All rows start hidden
     * but enabled; entries past 7 get type -1.
     */
    private void initDeezerOptions() {
        optionTitles = getActivity().getResources().getStringArray(R.array.song_options_deezer);
        if (optionTitles == null)
            return;

        if (optionItems != null)
            optionItems.clear();

        for (int i = 0; i < optionTitles.length; i++) {
            SongOptionItem songItem = new SongOptionItem();
            songItem.strTitle = optionTitles[i];

            switch (i) {
                case 0:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 0;
                    songItem.icon_ID = R.drawable.icon_option1_blue;
                    break;
                case 1:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 1;
                    songItem.icon_ID = R.drawable.icon_option0_blue;
                    break;
                case 2:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 2;
                    songItem.icon_ID = R.drawable.icon_option2_blue;
                    break;
                case 3:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 3;
                    songItem.icon_ID = R.drawable.icon_option0_blue;
                    break;
                case 4:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 4;
                    songItem.icon_ID = R.drawable.icon_option0_blue;
                    break;
                case 5:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 5;
                    songItem.icon_ID = R.drawable.icon_option3_blue;
                    break;
                case 6:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 6;
                    songItem.icon_ID = R.drawable.icon_option4_blue;
                    break;
                case 7:
                    songItem.bVisible = false;
                    songItem.bEnable = true;
                    songItem.option_Type = 7;
                    songItem.icon_ID = R.drawable.icon_option5_blue;
                    break;

                default:
                    songItem.bVisible = false;
                    songItem.bEnable = false;
                    songItem.option_Type = -1;
                    songItem.icon_ID = 0;
                    break;
            }

            optionItems.add(songItem);
        }
    }

    /**
     * These three style setters pass straight to the popup with no isActive guard. They need
     * onCreate to have run on an active fragment so that optionsPopup exists.
     */
    protected void setOptionsBackgroundColor(int color) {
        optionsPopup.setBackgroundColor(color);
    }

    protected void setOptionsCancelTextColor(int color) {
        optionsPopup.setCancelTextColor(color);
    }

    protected void setOptionsHeaderColors(int bgColor, int titleColor, int artistColor) {
        optionsPopup.setHeaderColors(bgColor, titleColor, artistColor);
    }

    /**
     * Wraps the usual sequence: record the selection in the popup, then show it.
     */
    protected void showAlbumOptions(View view, List<AlbumInfo> albums, int position) {
        setAlbums(albums, position);
        showOptionsAt(view);
    }

    /**
     * The popup keeps both the list and the index. Every handler later reads
     * optionsPopup.albums.get(optionsPopup.position), so position must be a valid index into
     * albums.
     */
    protected void setAlbums(List<AlbumInfo> albums, int position) {
        if (!isActive()) return;
        optionsPopup.showAlbum(albums, position);
    }

    /**
     * Working copy of the device's current queue, cleared and refilled on each browse result in
     * appendSongToQueue.
     */
    protected List<AlbumInfo> albumList = new ArrayList<>();
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the fragment.
     */
    Handler optionsHandler = new Handler();

    /**
     * Order matters: the enabled flag of row 5 is refreshed before setOptions gives the rows to
     * the popup. The click listener is replaced on every call according to getListType.
     */
    protected void showOptionsAt(View view) {
        if (!isActive()) return;

        // Only the default layout has the append action at row 5, so the device check is skipped
        // for types 1 and 2.
        if (getListType() != 1 && getListType() != 2) {
            updateAppendEnabled();
        }

        optionsPopup.setOptions(optionItems);
        // Anchors the popup at the bottom center of the window.
        optionsPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        if (getListType() == 1) {
            optionsPopup.setListener(new RhapsodyOptionListener());
        } else if (getListType() == 2) {
            optionsPopup.setListener(new DeezerOptionListener());
        } else {
            // Default listener. Dispatch uses the tapped row's option_Type rather than its
            // position, and types with no case, such as -1, are ignored.
            optionsPopup.setListener(new SongOptionsPopup.OnOptionClickListener() {
                @Override
                public void onOptionClick(int position, List<SongOptionItem> optionItems) {
                    int selectType = optionItems.get(position).option_Type;

                    switch (selectType) {
                        case 0: //remove from favorite
                            removeFavorite();
                            break;

                        case 3: //add to favorite
                            addFavorite();
                            break;

                        case 4: //add to playlist
                            openMyMusicFragment();
                            break;

                        case 5: //append song
                            appendSongToQueue();
                            break;

                        case 6:
                            handleUnusedOption6();
                            break;

                        case 7:
                            handleUnusedOption7();
                            break;

                        case 8:
                            onLocalOption8();
                            break;

                        case 9:
                            onLocalOption9();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Shared callback for the remote favorite add. The result string is not examined, so any
     * onResult counts as success. Both paths also hide the loading indicator that addTidalFavorite
     * showed.
     */
    private TidalDataLoader.TidalStringCallback trackCallback = new TidalDataLoader.TidalStringCallback() {
        @Override
        public void onResult(String result) {
            // Results are posted through optionsHandler so the loading and toast calls run on the
            // thread whose Looper the handler was built with.
            if (optionsHandler == null) return;
            optionsHandler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, getString(R.string.Added_successfully));
                }
            });
        }

        @Override
        public void onError(Throwable error) {
            if (optionsHandler == null) return;
            optionsHandler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, getString(R.string.Added_failed));
                }
            });
        }
    };

    /**
     * Albums whose sourceType equals the literal checked here go to the overridable
     * onTidalFavoriteRemoved hook. All others are deleted locally from the favoriteKey folder, or
     * from the default folder when favoriteKey is null, and the success toast is then shown
     * unconditionally. sourceType must be non-null, because equals is called on it. The popup is
     * dismissed on both paths.
     */
    public void removeFavorite() {
        if (!isActive()) return;
        AlbumInfo albumInfo = optionsPopup.albums.get(optionsPopup.position);
        if (albumInfo.sourceType.equals("Tidal")) {
            onTidalFavoriteRemoved();
        } else {
            if (favoriteKey == null)
                favoriteAction.deleteAlbum(albumInfo, "@Favorite5_@_2_@_0Default");
            else
                favoriteAction.deleteAlbum(albumInfo, favoriteKey);

            WAApplication.instance.showToast(getActivity(), true, getString(R.string.Removed_successfully));
        }

        optionsPopup.dismiss();
    }

    /**
     * Local adds always go to the default folder key, whatever setFavoriteKey holds.
     * existsInDefaultFolder turns a second add of the same album into the failure toast instead of
     * a duplicate entry.
     */
    public void addFavorite() {
        if (!isActive()) return;
        AlbumInfo albumInfo = optionsPopup.albums.get(optionsPopup.position);
        if (albumInfo.sourceType.equals("Tidal")) {
            addTidalFavorite();
        } else {
            if (!favoriteAction.existsInDefaultFolder(albumInfo)) {
                favoriteAction.insertAlbum(albumInfo, "@Favorite5_@_2_@_0Default");
                WAApplication.instance.showToast(getActivity(), true, getString(R.string.Added_successfully));
            } else {
                WAApplication.instance.showToast(getActivity(), true, getString(R.string.Added_failed));
            }
        }
        optionsPopup.dismiss();
    }

    /**
     * Shows a loading indicator and schedules a 15000 ms fallback that hides it even if the
     * network call never answers; trackCallback hides it sooner when a response arrives. The
     * remote call sends the item's song_id as a string, under the "tracks" category, with the
     * session's user id and session id. getUserInfo must be non-null here.
     */
    private void addTidalFavorite() {
        WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getResources().getString(R.string.Please_wait));
        optionsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);
        AlbumInfo albumInfo = optionsPopup.albums.get(optionsPopup.position);
        String userId = TidalSessionManager.getInstance().getUserInfo().userId;
        String sessionID = TidalSessionManager.getInstance().getUserInfo().sessionId;
        TidalDataLoader.addFavorite(userId, "tracks", "trackId", albumInfo.song_id + "", sessionID, trackCallback);
    }

    /**
     * Pushes a PlaylistMenuFragment in add mode, carrying the selected album, into the R.id.vfrag
     * container. addToBackStack lets Back return to this screen. commitAllowingStateLoss lets the
     * commit go through even after the activity has saved its state, at the cost of the
     * transaction being lost on restore.
     */
    private void openMyMusicFragment() {
        if (!isActive()) return;
        AlbumInfo albumInfo = optionsPopup.albums.get(optionsPopup.position);

        androidx.fragment.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        PlaylistMenuFragment fragPlaylistMenu = new PlaylistMenuFragment();
        fragPlaylistMenu.setAddMode(true);
        fragPlaylistMenu.setPendingAlbum(albumInfo);
        ft.add(R.id.vfrag, fragPlaylistMenu);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();

        optionsPopup.dismiss();
    }

    /**
     * Flow: resolve the album for remote-local sources, check that the current device accepts song
     * lists, skip if the song is already playing, then browse the device queue. A new song is
     * inserted; a song already queued has its existing entry removed and is then inserted again.
     */
    private void appendSongToQueue() {
        if (!isActive()) return;
        // Row 5 is the append row. Its bEnable was set by updateAppendEnabled when the popup
        // opened, so a tap while the device could not accept songs is ignored here.
        if (!optionItems.get(5).bEnable) return;

        AlbumInfo albumInfo = optionsPopup.albums.get(optionsPopup.position);
        String udn = null;

        // Only REMOTE_LOCAL sources get a host/port from DeviceIdUtils. For those, the album is
        // replaced by what resolveAlbumUris returns for that source type and host/port; other
        // sources keep the album unchanged.
        if (albumInfo.sourceType.equals(org.teleal.cling.support.playqueue.callback.source.SourceClassifier.REMOTE_LOCAL)) {
            udn = DeviceIdUtils.getHostPort(WAApplication.instance);
        }

        if (udn != null) {
            albumInfo = PlaylistQueueController.resolveAlbumUris(albumInfo.sourceType, udn, albumInfo);
        }

        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        // Same capability test as updateAppendEnabled: the device's DLNA play medium must contain
        // SONGLIST-NETWORK or SONGLIST-LOCAL. On this path and on the already-playing path the
        // popup stays open, because dismiss is reached only at the end of the queue branch.
        if (deviceItem == null
                || !(deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            WAApplication.instance.showToast(
                    getActivity(), true, getString(R.string.Unable_to_insert_this_song));
        } else {
            AlbumInfo playingAlbum = WAApplication.instance.currentDevice.devInfoExt.getAlbumInfo();
            // The playing song matches only when title, album and artist are all equal. For
            // example, the same title and album by another artist counts as a different song and
            // goes on to the queue.
            if (playingAlbum.title.equals(albumInfo.title) &&
                    playingAlbum.album.equals(albumInfo.album) &&
                    playingAlbum.artist.equals(albumInfo.artist)) {
                WAApplication.instance.showToast(getActivity(), true, getString(R.string.The_song_being_played));
                return;
            }

            WAApplication.instance.showLoading(getActivity(), true, getString(R.string.Please_wait));
            // java.util.Timer runs its task on its own background thread, unlike optionsHandler.
            // After 6000 ms the task hides the loading indicator and cancels the timer so that
            // thread ends.
            final Timer loadingTimer = new Timer();
            loadingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    loadingTimer.cancel();
                }
            }, 6000);

            // Copied into a separate local because the anonymous callbacks need it and albumInfo
            // was reassigned above, so albumInfo itself is not effectively final.
            AlbumInfo toAdd = albumInfo;
            // 获取当前播放列表
            PlaylistQueueController.browseCurrentQueue(new DeviceController.QueueCallback() {
                @Override
                public void onBrowseResult(org.teleal.cling.support.playqueue.callback.browsequeue.playlist.ParsedPlayList result) {
                    // albumList is rebuilt from result.tracks, so its order matches the device
                    // queue.
                    if (albumList != null) {
                        albumList.clear();
                    }

                    for (int i = 0; i < result.tracks.size(); i++) {
                        AlbumInfo albumInfo = result.tracks.get(i);
                        albumList.add(albumInfo);
                    }

                    // An empty queue falls through, finds no match and appends the song below.
                    if (null == albumList) {
                        return;
                    }

                    // idx counts 1-based queue positions and advances only after a non-match, so
                    // on a match it names the matching track. Example: with queue [A, B, C] and B
                    // matching, idx is 2; with no match, idx ends at 4 and is not used.
                    int idx = 1;
                    boolean exists = false;
                    for (AlbumInfo queuedAlbum : albumList) {
                        // A queued track matches on equal title and album, plus either equal
                        // artist or equal creator. This is looser than the already-playing check,
                        // which requires the artist to match.
                        if (queuedAlbum.title.equals(toAdd.title)
                                && queuedAlbum.album.equals(toAdd.album)
                                && (queuedAlbum.artist.equals(toAdd.artist) || queuedAlbum.creator.equals(toAdd.creator))) {
                            exists = true;
                            break;
                        }
                        idx++;
                    }
                    // 列表中不存在这个
                    if (!exists) {
                        // A song not yet in the queue goes straight to insertIntoCurrentQueue with false
                        // and 1, the same arguments used after a match.
                        PlaylistQueueController.insertIntoCurrentQueue(
                                toAdd, false, 1, new ServiceCallback() {
                            @Override
                            public void onSuccess(Map map) {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                WAApplication.instance.showToast(getActivity(), true, getString(R.string.Append_song_success));
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                WAApplication.instance.showToast(getActivity(), true, getString(R.string.Append_song_failed));
                            }
                        });
                        return;
                    }

                    // Copied into a final local so the inner callback can capture it, since idx
                    // itself changes in the loop.
                    final int ffidx = idx;
                    // For a song already in the queue, its position is removed as a one-entry
                    // range, with start and end both idx. The song is then played through the same
                    // call as the not-found path.
                    PlaylistQueueController.removeQueueTracks(
                            "CurrentQueue", ffidx, ffidx,
                            new ServiceCallback() {
                                @Override
                                public void onSuccess(Map map) {
                                    PlaylistQueueController.insertIntoCurrentQueue(toAdd, false, 1, new ServiceCallback() {
                                        @Override
                                        public void onSuccess(Map map) {
                                            WAApplication.instance.showLoading(getActivity(), false, null);
                                            WAApplication.instance.showToast(getActivity(), true, getString(R.string.Append_song_success));
                                        }

                                        @Override
                                        public void onFailure(Throwable error) {
                                            WAApplication.instance.showLoading(getActivity(), false, null);
                                            WAApplication.instance.showToast(getActivity(), true, getString(R.string.Append_song_failed));
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    // Failure paths post back through optionsHandler, while the
                                    // insertIntoCurrentQueue callbacks above call the UI directly.
                                    optionsHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            WAApplication.instance.showLoading(getActivity(), false, null);
                                            WAApplication.instance.showToast(getActivity(), true, getString(R.string.Append_song_failed));
                                        }
                                    });

                                }
                            }
                    );
                }

                @Override
                public void onError(Throwable error) {
                    // A failed browse ends the flow with the failure toast, and nothing is
                    // inserted.
                    optionsHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            WAApplication.instance.showToast(getActivity(), true, getString(R.string.Append_song_failed));
                        }
                    });
                }
            });

            // Dismissed as soon as the browse has started, without waiting for its callbacks; the
            // result toasts appear later.
            optionsPopup.dismiss();
        }
    }

    /**
     * The handlers for rows 6 and 7 of the default layout do nothing beyond the guard. Being
     * private, they cannot be overridden, unlike onLocalOption8 and onLocalOption9.
     */
    private void handleUnusedOption6() {
        if (!isActive()) return;
    }

    private void handleUnusedOption7() {
        if (!isActive()) return;
    }

    /**
     * Hook for the remote-source branch of removeFavorite. It is empty here, so unless a subclass
     * overrides it, that branch only dismisses the popup.
     */
    public void onTidalFavoriteRemoved() {

    }

    /**
     * Visibility setters change only the row's flag. The change reaches the screen the next time
     * showOptionsAt passes optionItems to the popup. Each one needs the list to reach that index,
     * or get throws IndexOutOfBoundsException.
     */
    public void setOption0Visible(boolean visible) {
        if (!isActive()) return;
        if (true == visible) {
            optionItems.get(0).bVisible = true;
        } else {
            optionItems.get(0).bVisible = false;
        }
    }

    public void setOption3Visible(boolean visible) {
        if (!isActive()) return;
        if (visible) {
            optionItems.get(3).bVisible = true;
        } else {
            optionItems.get(3).bVisible = false;
        }
    }

    /**
     * Reads the current popup selection, so setAlbums must have run first. Row 3 (add) is shown
     * only when the album is not yet in the default folder, which is the same test addFavorite
     * makes.
     */
    public void refreshFavoriteVisibility() {
        if (!isActive()) return;
        AlbumInfo albumInfo = optionsPopup.albums.get(optionsPopup.position);
        boolean exists = favoriteAction.existsInDefaultFolder(albumInfo);

        if (true == exists) {
            optionItems.get(3).bVisible = false;
        } else {
            optionItems.get(3).bVisible = true;
        }
    }

    public void setOption6Visible(boolean visible) {
        if (!isActive()) return;
        if (true == visible) {
            optionItems.get(6).bVisible = true;
        } else {
            optionItems.get(6).bVisible = false;
        }
    }

    public void setOption7Visible(boolean visible) {
        if (!isActive()) return;
        if (true == visible) {
            optionItems.get(7).bVisible = true;
        } else {
            optionItems.get(7).bVisible = false;
        }
    }

    public void setOption4Visible(boolean visible) {
        if (!isActive()) return;
        optionItems.get(4).bVisible = visible;
    }

    /**
     * Switches rows 0 and 3 to 7 together; rows 8, 9 and any others keep their flags.
     */
    public void setOptionsHidden(boolean hide) {
        if (!isActive()) return;
        if (optionItems == null) return;
        if (hide) {

            optionItems.get(6).bVisible = false;
            optionItems.get(7).bVisible = false;
            optionItems.get(4).bVisible = false;
            optionItems.get(0).bVisible = false;
            optionItems.get(3).bVisible = false;
            optionItems.get(5).bVisible = false;
        } else {
            optionItems.get(6).bVisible = true;
            optionItems.get(7).bVisible = true;
            optionItems.get(4).bVisible = true;
            optionItems.get(0).bVisible = true;
            optionItems.get(3).bVisible = true;
            optionItems.get(5).bVisible = true;
        }
    }

    /**
     * Enables row 5 only when a current device exists and its play medium contains one of the two
     * song-list tokens. For example, with no device selected, bEnable becomes false and
     * appendSongToQueue returns at its first check.
     */
    public void updateAppendEnabled() {
        if (!isActive()) return;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null
                || !(deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            optionItems.get(5).bEnable = false;
        } else {
            optionItems.get(5).bEnable = true;
        }
    }

    public void setOption5Visible(boolean visible) {
        if (!isActive()) return;
        if (visible) {
            optionItems.get(5).bVisible = true;
        } else {
            optionItems.get(5).bVisible = false;
        }
    }

    public void setOption9Visible(boolean visible) {
        if (!isActive()) return;
        optionItems.get(9).bVisible = visible;
    }

    public void setOption8Visible(boolean visible) {
        if (!isActive()) return;
        optionItems.get(8).bVisible = visible;
    }

    /**
     * Index-based setters that work for any list type. For types 1 and 2, whose rows all start
     * hidden, these are the way to show rows.
     */
    public void setOptionEnabled(int index, boolean enabled) {
        if (!isActive()) return;
        optionItems.get(index).bEnable = enabled;
    }

    public void setOptionVisible(int index, boolean visible) {
        if (!isActive()) return;
        optionItems.get(index).bVisible = visible;
    }

    /**
     * Applies one flag to several rows. For example, setOptionsVisible(true, 0, 4, 13) shows rows
     * 0, 4 and 13; with no indices, nothing changes.
     */
    public void setOptionsVisible(boolean value, int ... args) {
        if (!isActive()) return;
        for (int i = 0; i < args.length; i++) {
            optionItems.get(args[i]).bVisible = value;
        }
    }

    /**
     * Listener for list type 1. It passes each option_Type from 0 to 14 to its own public hook, so
     * a subclass can override just the options it shows; other types are ignored.
     */
    class RhapsodyOptionListener implements SongOptionsPopup.OnOptionClickListener {
        @Override
        public void onOptionClick(int position, List<SongOptionItem> optionItems) {
            int selectType = optionItems.get(position).option_Type;

            switch (selectType) {
                case 0:
                    onRhapsodyOption0();
                    break;
                case 1:
                    onRhapsodyOption1();
                    break;
                case 2:
                    onRhapsodyOption2();
                    break;
                case 3:
                    onRhapsodyOption3();
                    break;
                case 4:
                    onRhapsodyOption4();
                    break;
                case 5:
                    onRhapsodyOption5();
                    break;
                case 6:
                    onRhapsodyOption6();
                    break;
                case 7:
                    onRhapsodyOption7();
                    break;
                case 8:
                    onRhapsodyOption8();
                    break;
                case 9:
                    onRhapsodyOption9();
                    break;
                case 10:
                    onRhapsodyOption10();
                    break;
                case 11:
                    onRhapsodyOption11();
                    break;
                case 12:
                    onRhapsodyOption12();
                    break;
                case 13:
                    onRhapsodyOption13();
                    break;
                case 14:
                    onRhapsodyOption14();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The hooks below are empty by default, so tapping a row whose hook is not overridden has no
     * effect in this class.
     */
    public void onRhapsodyOption1() {

    }

    public void onRhapsodyOption0() {

    }

    public void onRhapsodyOption2() {

    }

    public void onRhapsodyOption3() {

    }

    public void onRhapsodyOption4() {

    }

    public void onRhapsodyOption5() {

    }

    public void onRhapsodyOption6() {

    }

    public void onRhapsodyOption7() {

    }

    public void onRhapsodyOption9() {

    }

    public void onRhapsodyOption10() {

    }

    public void onRhapsodyOption8() {

    }

    public void onRhapsodyOption11() {

    }

    public void onRhapsodyOption12() {
    }

    public void onRhapsodyOption13() {

    }

    public void onRhapsodyOption14() {

    }

    /**
     * Listener for list type 2. It sends types 0 to 7 to the single onDeezerOption hook, with the
     * type as the argument; types outside that range are dropped.
     */
    class DeezerOptionListener implements SongOptionsPopup.OnOptionClickListener {
        @Override
        public void onOptionClick(int position, List<SongOptionItem> optionItems) {
            int selectType = optionItems.get(position).option_Type;

            switch (selectType) {
                case 0:
                    onDeezerOption(0);
                    break;
                case 1:
                    onDeezerOption(1);
                    break;
                case 2:
                    onDeezerOption(2);
                    break;
                case 3:
                    onDeezerOption(3);
                    break;
                case 4:
                    onDeezerOption(4);
                    break;
                case 5:
                    onDeezerOption(5);
                    break;
                case 6:
                    onDeezerOption(6);
                    break;
                case 7:
                    onDeezerOption(7);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the tapped row's option_Type, in the range 0 to 7.
     */
    protected void onDeezerOption(int i) {

    }

    /**
     * Hooks for rows 8 and 9 of the default layout, which start hidden and do nothing unless a
     * subclass overrides them.
     */
    public void onLocalOption8() {

    }

    public void onLocalOption9() {

    }

    /**
     * Most methods here check this first. While it returns false, options are neither built nor
     * changed, and onCreate leaves the popup and favoriteAction uncreated.
     */
    public abstract boolean isActive();

    /**
     * 0 selects the default option list and listener; subclasses return 1 or 2 to switch to the
     * other arrays and listeners. Any other value behaves like 0, including the row-5 device check
     * in showOptionsAt.
     */
    protected int getListType() {
        return 0;
    }
}
