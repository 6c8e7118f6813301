/*
 * Turns navigation callbacks from the Tidal pages into device and UI actions through
 * WAApplication.instance. Login asks TidalAccountHelper for an auth URL. Logout goes through the
 * device's DeviceController and then refetches user info to pick the next page. The playback
 * methods build play or queue requests for PlaylistQueueController. Login and logout show a
 * loading dialog and post a 10-second hide on the shared main-thread handler. Results go back
 * through the listener passed in, often as an error or an empty string rather than a thrown
 * exception.
 */
package com.galsaza.action.newtidal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.zentalia.callback.AccountListener;
import com.zentalia.callback.FragmentListener;
import com.zentalia.callback.ResultListener;
import com.zentalia.appcontext.AppContext;
import com.zentalia.appcontext.MusicNavigator;
import com.zentalia.lpmdpkit.MusicListParser;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayMediaData;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.LpmdLogger;
import com.zentalia.lpmdpkit.utils.LpmdUtils;
import com.zentalia.lpmstidal.TidalSessionStore;
import com.zentalia.lpmstidal.auth.TidalAccount;
import com.zentalia.lpmstidal.bean.TidalHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidal.bean.TidalUserInfo;
import com.zentalia.lpmstidal.callback.PremiumStateCallback;
import com.zentalia.lpmstidal.callback.TidalLoginCallback;
import com.zentalia.lpmstidalui.page.TidalHomeFragment;
import com.zentalia.lpmstidalui.page.TidalLoginFragment;
import com.zentalia.navigation.FragmentHelper;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.prime.PrimeRequestAction;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.AlarmParam;
import com.galsaza.service.DeviceController;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * MusicNavigator for the Tidal pages. It sends login, logout, playback and queue actions to the
 * app's devices and UI. Several methods pick the target device the same way: secondaryDevice when
 * AppContext.useSecondaryDevice, otherwise currentDevice.
 */
public class TidalHelperImpl implements MusicNavigator {

    /**
     * Static, so every instance shares it. It only posts the delayed hiding of the loading dialog.
     * Those posts are never removed, so the hide can run again after a callback has already hidden
     * the dialog.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Login flow, run only for accounts whose source equals "Tidal" ignoring case. Any other
     * source returns at once and the listener is never called.
     */
    @Override
    public void openAccountFragmentWithListener(final Fragment fragment, final LPAccount account, final AccountListener listener) {
        LpmdLogger.log("LPMSTidalUI", "login success = " + JsonUtils.toJson(account));
        // Calling equalsIgnoreCase on the literal means a null source skips the flow instead of
        // throwing.
        if ("Tidal".equalsIgnoreCase(account.getSource())) {
            //开启tidal
            DeviceItem device;
            if (AppContext.useSecondaryDevice) {
                device = WAApplication.instance.secondaryDevice;
            } else {
                device = WAApplication.instance.currentDevice;
            }
            // A missing device or devStatus reports an error to the listener. The uuid is also
            // passed back to the listener on success.
            if (device == null || device.devStatus == null) {
                if (listener != null) {
                    listener.onError(new Exception("device is null"));
                }
                return;
            }
            // The uuid is read from devStatus, while logout uses device.uuid. It selects the
            // stored auth params and is also handed back to the listener.
            final String uuid = device.devStatus.uuid;
            String message = AppContext.getString(R.string.Please_wait);
            WAApplication.instance.showLoading(fragment.getActivity(), true, message);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(fragment.getActivity(), false, null);
                }
            }, 10000L);

            // The device and the auth params stored for its uuid go to the auth-URL request. The
            // callback either hands the body to the listener or reports the failure.
            TidalAccountHelper.requestAuthUrl(device, TidalSessionStore.getInstance().getAuthParams(uuid), new EmptyCallback() {
                @Override
                public void onSuccess(Object o) {
                    super.onSuccess(o);
                    // The callback delivers an Object. This cast expects an OkHttpResponseItem and
                    // would throw ClassCastException for anything else.
                    OkHttpResponseItem item = (OkHttpResponseItem) o;
                    if (item != null) {
                        String body = item.body;
                        DebugLog.logVerbose("JAM-UI","tidal gotoLogin onSuccess: " + body);
                        WAApplication.instance.showLoading(fragment.getActivity(), false, null);
                        if (listener != null) {
                            // Every backslash is removed before the body is passed on. For
                            // example, a body containing a\/b reaches the listener as a/b.
                            listener.onSuccess(body.replace("\\", ""), uuid);
                        }
                    } else {
                        // This branch does not hide the loading dialog, so only the 10-second
                        // timer hides it.
                        if (listener != null) {
                            listener.onError(new Exception("response is null"));
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    WAApplication.instance.showLoading(fragment.getActivity(), false, null);
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
            });
        }
    }

    /**
     * Logout flow. After the user confirms, logout is sent with the account's source. On
     * success, local user info is cleared and refetched, and the result decides whether the home
     * page or the login page is shown.
     */
    @Override
    public void openAccountFragment(final Fragment fragment, final LPAccount account) {
        // The title and the confirm button both use the new_tidal_Logout string.
        final String logout_title = fragment.getString(R.string.new_tidal_Logout);
        final String logout_message = fragment.getString(R.string.new_tidal_Would_you_like_to_log_out_);
        final String logout_cancel = fragment.getString(R.string.new_tidal_Cancel);
        final String logout_ok = fragment.getString(R.string.new_tidal_Logout);
        PrimeRequestAction.showmessageDialog(fragment.getActivity(), logout_title, logout_message, logout_cancel, logout_ok, new PrimeRequestAction.OnPrimeMessagClickListener() {
            // Cancelling does nothing here.
            @Override
            public void onCancle() {

            }

            @Override
            public void onOption() {
                DeviceItem device;
                if (AppContext.useSecondaryDevice) {
                    device = WAApplication.instance.secondaryDevice;
                } else {
                    device = WAApplication.instance.currentDevice;
                }
                // Unlike login, a missing device shows a toast instead of reporting to a listener,
                // and devStatus is not checked.
                if (device == null) {
                    LpmdUtils.showToast(fragment.getContext(), "Logout error");
                    return;
                }
                // The controller is looked up by device.uuid. Without one, logout cannot be sent
                // and a toast is shown.
                DeviceController deviceController = ServiceManager.getInstance().getController(device.uuid);
                if (deviceController == null) {
                    Log.e("LPMSHelperImpl", "on tidal logout error provider is null");
                    LpmdUtils.showToast(fragment.getContext(), "Logout error");
                    return;
                }
                String message = AppContext.getString(R.string.Please_wait);
                WAApplication.instance.showLoading(fragment.getActivity(), true, message);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(fragment.getActivity(), false, null);
                    }
                }, 10000L);
                // account.getSource() is forwarded unchanged, so account must be non-null here.
                deviceController.logout(account.getSource(), new ServiceCallback() {
                    @Override
                    public void onSuccess(Map map) {
                        // requireNonNull throws if the map has no "Result" entry. That exception
                        // skips the clearing, the pop and the refetch below.
                        DebugLog.logVerbose("JAM-UI","on logout result = " + Objects.requireNonNull(map.get("Result")).toString());
                        // Local user info is cleared first, and the refetch that follows decides
                        // which page replaces this one.
                        TidalAccount.clearUserInfo();
                        // The page is popped here and popped again in onUserInfo and onAuthUrl.
                        // When the fetch answers with either of those, two back steps happen in
                        // total.
                        FragmentHelper.popBack(fragment);
                        // The fetch runs against the same device captured above.
                        TidalAccountHelper.fetchUserInfo(fragment.getContext(), device, new TidalLoginCallback() {
                            @Override
                            public void onUserInfo(TidalUserInfo tidalUserInfo) {
                                WAApplication.instance.showLoading(fragment.getActivity(), false, "");
                                FragmentHelper.popBack(fragment);
                                TidalHomeFragment authFragment = new TidalHomeFragment();
                                authFragment.setRefresh(true);
                                FragmentHelper.showFragment(fragment, authFragment, false);

                            }

                            @Override
                            public void onAuthUrl(String error) {
                                WAApplication.instance.showLoading(fragment.getActivity(), false, "");
                                FragmentHelper.popBack(fragment);
                                TidalLoginFragment authFragment = new TidalLoginFragment();
                                authFragment.setRefresh(true);
                                authFragment.setMessage(error);
                                FragmentHelper.showFragment(fragment, authFragment, false);

                            }

                            @Override
                            public void onError(Exception e) {
                                e.printStackTrace();
                                WAApplication.instance.showLoading(fragment.getActivity(), false, "");
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        error.printStackTrace();
                        Log.e("LPMSHelperImpl", "onLogout error = " + error.getMessage());
                        LpmdUtils.showToast(fragment.getContext(), "Logout error");
                        WAApplication.instance.showLoading(fragment.getActivity(), false, "");
                    }
                });
            }
        });
    }

    /**
     * A null list toggles playback on the current device. Otherwise the list is turned into
     * media-data JSON and parsed back into LPPlayMediaData. A source item built from the header is
     * then sent to PlaylistQueueController.playMediaData.
     */
    @Override
    public void openPlaylistActivity(Activity activity, LPPlayMusicList list) {
        if (list == null) {
            togglePlayback();
            return;
        }
        String mediaData = MusicListParser.getInstance().toMediaData(list);
        LpmdUtils.log("LPMDPKit", "mediaData=" + mediaData);
        LPPlayMediaData parsedMediaData = JsonUtils.fromJson(mediaData, LPPlayMediaData.class);
        // Without a header or parsed media data, nothing is played.
        if (list.getHeader() == null || parsedMediaData == null) {
            return;
        }
        // source description handed to the play request
        org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
        LPPlayHeader header = list.getHeader();
        sourceItem.name = header.getHeadTitle();
        sourceItem.source = "Tidal";
        sourceItem.searchUrl = header.getSearchUrl();
        sourceItem.disabled = false;
        sourceItem.userName = "";
        // This overwrites the "Tidal" set above, so "TiDal" is the value sent.
        sourceItem.source = "TiDal";
        sourceItem.version = "2.0";
        if (list.getAccount()!=null) {
            // extra holds the account's user id only when an account is present. Otherwise it
            // keeps its default.
            sourceItem.extra = list.getAccount().getUserId();
        }
        // count is fixed at 1 whatever the size of the list.
        sourceItem.count = 1;
        PlaylistQueueController.playMediaData(sourceItem, parsedMediaData);
        // Only the pager activity switches to the tab at index 2 and schedules a play-control
        // refresh. Other activities are left as they are.
        if (activity instanceof MusicContentPagersActivity) {
            MusicContentPagersActivity pagersActivity = (MusicContentPagersActivity) activity;
            pagersActivity.selectIndicatorTab(2);
            pagersActivity.refreshPlayControlDelayed();
        }
    }

    /**
     * Always acts on currentDevice, never on secondaryDevice. It sends a command and writes the
     * expected status locally. STOPPED sends play() and becomes PLAYING. PLAYING sends stop() and
     * becomes PAUSED_PLAYBACK. PAUSED_PLAYBACK sends play() and becomes PLAYING, unless the track
     * source is "Prime", in which case PAUSED_PLAYBACK is written back. Any other status sends
     * nothing but is still written back unchanged.
     */
    private void togglePlayback() {
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice == null) {
            return;
        }
        DeviceInfoExt info = currentDevice.devInfoExt;
        if (info == null) {
            return;
        }
        // The timer's start time is updated on every call, even when no branch below matches.
        currentDevice.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
        String playStatus = info.getDlnaPlayStatus();
        String currentPlayTrackSource = info.getDlnaTrackSource();

        // The status is compared by calling equals on it, so a null play status would throw here.
        if (playStatus.equals("STOPPED")) {
            WAApplication.instance.getDeviceController().play();
            playStatus = "PLAYING";
        } else if (playStatus.equals("PLAYING")) {
            // Pausing is done with stop(), while the local status is set to PAUSED_PLAYBACK.
            WAApplication.instance.getDeviceController().stop();
            playStatus = "PAUSED_PLAYBACK";
        } else if (playStatus.equals("PAUSED_PLAYBACK")) {
            WAApplication.instance.getDeviceController().play();
            if (!currentPlayTrackSource.equals("Prime")) {
                playStatus = "PLAYING";
            }
        }
        info.setDlnaPlayStatusByLocal(playStatus);
    }

    /**
     * Builds a queue item from the header's search URL and the list's index. It wraps the item in
     * an AlarmParam for "Tidal" labelled with the header title. A null list or a null header
     * returns at once.
     */
    @Override
    public void openPlaylistFragment(Fragment fragment, LPPlayMusicList list) {
        if (list == null || list.getHeader() == null) {
            return;
        }
        org.teleal.cling.support.playqueue.callback.model.QueueItemInfo itemInfo = new org.teleal.cling.support.playqueue.callback.model.QueueItemInfo();
        itemInfo.searchUrl = list.getHeader().getSearchUrl();
        itemInfo.lastPlayIndex = list.getIndex();
        AlarmParam param = new AlarmParam("Tidal", itemInfo);
        LPPlayHeader header = list.getHeader();
        param.setLabel(header.getHeadTitle());
    }

    @Override
    public void addToPlaylist(Fragment fragment, LPPlayMusicList list) {
        TidalPlayQueueHelper.addMusicListToQueue(fragment, list);
    }

    /**
     * Inside the pager activity the source tab is selected. Any other host activity is finished.
     */
    @Override
    public void openFragment(Fragment fragment) {
        if (fragment.getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) fragment.getActivity()).selectSourceTab(true);
        } else {
            fragment.getActivity().finish();
        }
    }

    /**
     * Refreshes the token from the selected device. The listener gets the access token when user
     * info arrives, and an empty string when an auth URL comes back or an error occurs. Unlike the
     * other flows, a null device is still passed to fetchUserInfo.
     */
    @Override
    public void openFragmentForResult(Fragment fragment, String fragmentTag, final FragmentListener listener) {
        Log.e("LPMSHelperImpl", "refreshTokenFromDevice...");
        DeviceItem device;
        if (AppContext.useSecondaryDevice) {
            device = WAApplication.instance.secondaryDevice;
        } else {
            device = WAApplication.instance.currentDevice;
        }
        TidalAccountHelper.fetchUserInfo(WAApplication.instance, device, new TidalLoginCallback() {

            @Override
            public void onUserInfo(TidalUserInfo tidalUserInfo) {
                if (listener != null) {
                    listener.onResult(tidalUserInfo.getAccess_token());
                }

                // Premium state is checked after the token is reported. With a null callback, its
                // result is not passed back here.
                TidalAccount.checkPremiumState((PremiumStateCallback) null);
            }

            @Override
            public void onAuthUrl(String s) {
                if (listener != null) {
                    listener.onResult("");
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onResult("");
                }
            }
        });
    }

    @Override
    public void setAuthInfo(String access_token, String refresh_token) {

    }

    /**
     * Queues the first Tidal track of the list to play next. Lists without an account whose source
     * is "Tidal" (ignoring case) are ignored. A track that already matches the current device's
     * album info only gets a toast. Otherwise the current queue is browsed. Any copy of the track
     * already in the queue is removed first, then the track is inserted with position argument 1.
     */
    @Override
    public void playPlaylist(Fragment fragment, LPPlayMusicList list) {
        if (list == null) {
            return;
        }
        if (list.getAccount() == null || !"Tidal".equalsIgnoreCase(list.getAccount().getSource())) {
            return;
        }
        final AlbumInfo albumInfo = new AlbumInfo();
        // searchUrl is set only when the header is a TidalHeader. Otherwise it keeps its default.
        if (list.getHeader() instanceof TidalHeader) {
            albumInfo.searchUrl = ((TidalHeader) list.getHeader()).getSearchUrl();
        }
        // Only the first entry is used, and only if it is a TidalPlayItem. Otherwise albumInfo
        // carries at most the searchUrl.
        if (list.getList() != null && !list.getList().isEmpty()
                && (list.getList().get(0) instanceof TidalPlayItem)) {
            TidalPlayItem playItem = (TidalPlayItem) list.getList().get(0);
            albumInfo.title = playItem.getTrackName();
            albumInfo.album = playItem.getAlbumName();
            albumInfo.artist = playItem.getTrackArtist();
            albumInfo.albumArtURI = playItem.getTrackImage();
            albumInfo.creator = playItem.getTrackArtist();
            albumInfo.quality = TidalSessionStore.getInstance().getQuality();
            // A non-numeric track id, such as "abc", throws NumberFormatException. The exception
            // is caught and song_id is left unchanged.
            try {
                albumInfo.song_id = Long.parseLong(playItem.getTrackId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            albumInfo.playUri = playItem.getTrackUrl();
            albumInfo.sourceType = "Tidal";
            albumInfo.isVideo = playItem.isVideo;
        }
        // If currentDevice or its devInfoExt is null, the exception is caught here and the flow
        // goes on to queue the track.
        try {
            if (isSameTrack(albumInfo, WAApplication.instance.currentDevice.devInfoExt.getAlbumInfo())) {
                // Already playing, so only a toast is shown. There is no loading dialog and no
                // queue change.
                WAApplication.instance.showToast(fragment.getActivity(), true, AppContext.getString(R.string.The_music_is_playing));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No 10-second timer is posted here, so each branch below hides the dialog itself.
        WAApplication.instance.showLoading(fragment.getActivity(), true, AppContext.getString(R.string.Please_wait));
        // Filled inside the browse callback. It is final so the anonymous callback can add to it.
        final List<AlbumInfo> albums = new ArrayList<>();
        PlaylistQueueController.browseCurrentQueue(new DeviceController.QueueCallback() {
            @Override
            public void onBrowseResult(org.teleal.cling.support.playqueue.callback.browsequeue.playlist.ParsedPlayList result) {
                // A null or empty result, or one with only null entries, ends the flow and hides
                // the loading dialog.
                if (result != null && result.tracks != null && !result.tracks.isEmpty()) {
                    for (AlbumInfo info : result.tracks) {
                        if (info != null) {
                            // Entries with neither creator nor artist get "<unknown>" for both.
                            // This changes the browsed result's own objects.
                            if (TextUtils.isEmpty(info.creator) && TextUtils.isEmpty(info.artist)) {
                                info.creator = "<unknown>";
                                info.artist = "<unknown>";
                            }
                            albums.add(info);
                        }
                    }
                    if (albums.isEmpty()) {
                        // no valid items in the current queue
                        WAApplication.instance.showLoading(fragment.getActivity(), false, null);
                    } else {
                        boolean isAdded = false;
                        // index counts from 1 and stops at the position of the matching track. For
                        // example, with queue [A, B, C] and a track equal to B, the loop breaks
                        // with index 2 and the range 2..2 is removed.
                        int index = 1;
                        for (AlbumInfo info : albums) {
                            if (isSameTrack(albumInfo, info)) {
                                isAdded = true;
                                break;
                            }
                            index++;
                        }
                        if (!isAdded) {
                            // Name, source, search URL and quality are copied from the browsed
                            // queue, not from the Tidal list.
                            org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase base = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                            base.name = result.listName;
                            base.source = result.sourceName;
                            base.searchUrl = result.searchUrl;
                            base.disabled = false;
                            base.quality = result.quality;
                            // The position argument is fixed at 1. The success toast names the
                            // track as next to play.
                            PlaylistQueueController.insertIntoCurrentQueue(base, albumInfo, 1, new ServiceCallback() {
                                @Override
                                public void onSuccess(Map map) {
                                    WAApplication.instance.showLoading(fragment.getActivity(), false, null);
                                    WAApplication.instance.showToast(fragment.getActivity(), true, AppContext.getString(R.string.next_to_play) + " " + albumInfo.title);
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    error.printStackTrace();
                                    WAApplication.instance.showLoading(fragment.getActivity(), false, null);
                                    WAApplication.instance.showToast(fragment.getActivity(), true, AppContext.getString(R.string.Added_failed));
                                }
                            });
                        } else {
                            // Already queued: the single entry at index is removed first (range
                            // index..index), then the same play request as in the other branch is
                            // sent.
                            PlaylistQueueController.removeCurrentQueueTracks(index, index, new ServiceCallback() {
                                @Override
                                public void onSuccess(Map map) {
                                    // Built only after the removal succeeds, from the same browsed
                                    // result captured before the removal.
                                    org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase base = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                                    base.name = result.listName;
                                    base.source = result.sourceName;
                                    base.searchUrl = result.searchUrl;
                                    base.disabled = false;
                                    base.quality = result.quality;
                                    PlaylistQueueController.insertIntoCurrentQueue(base, albumInfo, 1, new ServiceCallback() {
                                        @Override
                                        public void onSuccess(Map map) {
                                            WAApplication.instance.showLoading(fragment.getActivity(), false, null);
                                            WAApplication.instance.showToast(fragment.getActivity(), true, AppContext.getString(R.string.next_to_play) + " " + albumInfo.title);
                                        }

                                        @Override
                                        public void onFailure(Throwable error) {
                                            error.printStackTrace();
                                            WAApplication.instance.showLoading(fragment.getActivity(), false, null);
                                            WAApplication.instance.showToast(fragment.getActivity(), true, AppContext.getString(R.string.Added_failed));
                                        }
                                    });
                                }

                                // If the removal fails, the track is not inserted again.
                                @Override
                                public void onFailure(Throwable error) {
                                    error.printStackTrace();
                                    WAApplication.instance.showLoading(fragment.getActivity(), false, null);
                                    WAApplication.instance.showToast(fragment.getActivity(), true, AppContext.getString(R.string.Added_failed));
                                }
                            });
                        }

                    }
                } else {
                    WAApplication.instance.showLoading(fragment.getActivity(), false, null);
                }
            }

            // A failed browse shows the same failure toast as a failed insert.
            @Override
            public void onError(Throwable ex) {
                ex.printStackTrace();
                WAApplication.instance.showLoading(fragment.getActivity(), false, null);
                WAApplication.instance.showToast(fragment.getActivity(), true, AppContext.getString(R.string.Added_failed));
            }
        });
    }

    /**
     * Two entries match when their source types and titles are equal after trimming and their
     * song_id values are equal. Any exception, such as from a null item, source type or title, is
     * caught and counts as no match. For example, " Tidal"/"Song " and "Tidal"/"Song" with the
     * same id match.
     */
    private boolean isSameTrack(final AlbumInfo item1, final AlbumInfo item2) {
        boolean isSame = false;
        try {
            if (TextUtils.equals(item1.getSourceType().trim(), item2.getSourceType().trim())
                    && TextUtils.equals(item1.getTitle().trim(), item2.getTitle().trim())
                    && item1.song_id == item2.song_id) {
                isSame = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSame = false;
        }
        return isSame;
    }

    /**
     * The answer depends only on the current device's play medium, not on any Tidal account state.
     * secondaryDevice is never consulted. It returns false when there is no current device or no
     * devInfoExt.
     */
    @Override
    public boolean isLoggedIn() {
        // true while the current device plays a network or local song list
        DeviceItem item = WAApplication.instance.currentDevice;
        if (item != null && item.devInfoExt != null &&
                (item.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK")
                        || item.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            return true;
        }
        return false;
    }

    /**
     * The token argument is never read. A non-null listener always receives an error, and a null
     * listener means nothing happens.
     */
    @Override
    public void requestTokenAsync(String token, ResultListener listener) {
        if (listener != null) {
            listener.onError(new Exception("test"));
        }
    }
}
