/*
 * Base behaviour for Deezer browsing pages inside MusicContentPagersActivity: once the activity
 * exists it sets up any pull-to-refresh list, grid or scroll view and the subtitle. Pages are
 * swapped in R.id.vfrag through replaceFragment, and its slide-in animation later calls
 * onSlideInEnd. For an item's options, fetchEntryInfo records pendingPosition and refreshes the
 * entry; FavoriteStatusCallback then merges the fresh favorite actions into the caller's list and
 * calls showDeezerEntry, which builds a one-album popup and sets item visibility from the entry's
 * sub-entry actions. A chosen option arrives in onDeezerOption, which dispatches by position to
 * favorite requests, playlist, section or album pages, or the device queue. The handler is shared
 * by delayed loading-dialog hides and posted callbacks, and onDestroyView clears it.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.deezer.DeezerEntryService;
import com.galsaza.action.deezer.DeezerUserManager;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.model.tidal.obervable.LoginStatusMessage;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.service.DeviceController;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class DeezerBaseFragment extends MusicContentBaseFragment {

    /**
     * Holds the simple name of the runtime subclass, so each concrete Deezer page gets its own
     * value rather than this base class's name.
     */
    protected final String tag = getClass().getSimpleName();
    protected PTRListView ptrListView;
    protected PTRGridView ptrGridView;
    protected PTRScrollView scrollView;
    /**
     * Bound to the thread that constructs the fragment; delayed loading-dialog hides and posted
     * login and queue results all run through it, and onDestroyView drops whatever is still
     * queued.
     */
    protected Handler handler = new Handler();
    /**
     * Taken from the application instance rather than the fragment, so it can be used before the
     * fragment is attached.
     */
    protected Resources resources = WAApplication.instance.getResources();
    /**
     * An empty string means no subtitle; setSubtitle ignores null, so this field never becomes
     * null and onActivityCreated can call length() on it directly.
     */
    protected String subtitle = "";
    /**
     * Defaults to true; setLoadMoreEnabled is the only writer in this class.
     */
    protected boolean loadMoreEnabled = true;

    /** Second header line of a list page, shown under the title when set. */
    public void setSubtitle(String subtitle) {
        if (subtitle != null) this.subtitle = subtitle;
    }

    /** Whether a pull at the end of the list loads the next page. */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * This returns without doing anything when the activity or its manager is null. The slide-in
     * animation set here is what triggers onSlideInEnd in onCreateAnimation.
     */
    public static void replaceFragment(FragmentActivity frAt, int frs, Fragment fragment, boolean addToBackStack) {
        if (frAt == null) return;
        // The transaction is built on the support fragment manager, so it targets the container id
        // frs inside that activity's support fragment hierarchy.
        FragmentManager manager = frAt.getSupportFragmentManager();
        if (manager == null) return;
        FragmentTransaction trans = manager.beginTransaction();
        // The four resources are enter, exit, pop-enter and pop-exit, so going back plays the
        // right-in and right-out pair instead of reversing the left slide.
        trans.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out, R.anim.frag_right_in, R.anim.frag_right_out);

        if (trans == null) return;
        // The replace removes whatever fragment currently sits in container frs; with
        // addToBackStack true, pressing back restores it.
        trans.replace(frs, fragment);
        if (addToBackStack) {
            trans.addToBackStack(null);
        }
        // commitAllowingStateLoss does not throw when called after the activity saved its state,
        // but a transaction committed at that point can be lost if the activity is later restored.
        trans.commitAllowingStateLoss();
    }

    /**
     * Fade animations are applied only when bAnim is true. Without them the replacement is
     * instant, and no onSlideInEnd call follows.
     */
    public static void replaceFragmentWithFade(FragmentActivity frAt, int frs, Fragment fragment, boolean addToBackStack, boolean bAnim) {
        if (frAt == null) return;
        FragmentManager manager = frAt.getSupportFragmentManager();
        if (manager == null) return;
        FragmentTransaction trans = manager.beginTransaction();
        if (bAnim) {
            // The two-argument overload leaves the pop animations at zero, so back navigation to
            // the previous page is not animated even when bAnim is true.
            trans.setCustomAnimations(R.anim.frag_fade_in, R.anim.frag_fade_out);
        }
        if (trans == null) return;
        trans.replace(frs, fragment);
        if (addToBackStack) {
            trans.addToBackStack(null);
        }
        trans.commitAllowingStateLoss();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Zero means the transaction set no custom animation for this fragment, as with
        // replaceFragmentWithFade when bAnim is false, so the default handling is used.
        if (nextAnim == 0)
            return super.onCreateAnimation(transit, enter, nextAnim);

        // The resource id passed in is the one given to setCustomAnimations, which is why
        // comparing it with R.anim.frag_left_in below identifies the slide-in case.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        // Only the slide-in entry animation gets a listener. onSlideInEnd therefore runs
        // after the page has finished sliding in, and never for fade or exit animations.
        if (enter && anim != null && nextAnim == R.anim.frag_left_in) {
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    onSlideInEnd();
                }
            });
        }
        return anim;
    }

    @Override
    protected int getListType() {
        return 2;
    }

    /**
     * Used by loadImage as both the placeholder and the error image; subclasses override it to
     * change the fallback artwork.
     */
    protected int getDefaultArtResId() {
        return R.drawable.defaultrahpsodyartwork_deezer_002;
    }

    protected void showEmptyView(View v, boolean last, String txt) {
        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.emtpy_layout);
        rl.setBackgroundColor(Color.parseColor("#ffffffff"));
        if (rl == null) return;
        // last chooses visibility: true shows the empty layout, and false sets it to GONE so it
        // takes no space in the layout.
        rl.setVisibility(last ? View.VISIBLE : View.GONE);

        TextView tv = (TextView) v.findViewById(R.id.emtpy_textview);
        // A null or empty txt leaves whatever text the layout already holds, so only the
        // visibility changes.
        if (tv != null && !StringUtils.isEmpty(txt)) {
            tv.setTextColor(resources.getColor(R.color.dark_gray));
            tv.setText(txt);
        }
    }

    /**
     * With show false the dialog hides at once. With show true it appears and a hide is scheduled
     * delay ms later; for example, delay 2000 closes it two seconds after the call even if nothing
     * else hides it. Each call schedules its own hide.
     */
    protected void showLoadingMessage(String message, boolean show, long delay) {
        if (!show) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }

        WAApplication.instance.showLoading(getActivity(), true, message);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, delay);
    }

    /**
     * The progress dialog hides itself after 3000 ms. updatePlayControl runs whether loading is
     * true or false.
     */
    protected void showPageLoading(boolean loading) {

        ((MusicContentPagersActivity) getActivity()).updatePlayControl(true);
        // Only the true case shows the dialog; false neither shows nor hides it here.
        if (loading) {
            WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getResources().getString(R.string.loading));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 3000);
        }

        if (getActivity() != null)
            ((MusicContentPagersActivity) getActivity()).selectIndicatorTab(2);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Subclasses must assign these views before this runs; any left null are skipped.
        // Mode.BOTH allows pulling at both ends, and getLoadingLayoutProxy(false, true) styles
        // only the end (load-more) loading layout, with 14 as its text size.
        if (ptrListView != null) {
            ptrListView.setJustScrolling(true);
            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
            ptrListView.getLoadingLayoutProxy(false, true).setLoadingTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_66000000));
            ptrListView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }

        if (ptrGridView != null) {
            ptrGridView.setJustScrolling(true);
            ptrGridView.setMode(PullToRefreshBase.Mode.BOTH);
            ptrGridView.getLoadingLayoutProxy(false, true).setLoadingTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_66000000));
            ptrGridView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }

        if (scrollView != null) {
            scrollView.setJustScrolling(true);
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
            scrollView.getLoadingLayoutProxy(false, true).setLoadingTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_66000000));
            scrollView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }

        // The subtitle appears only when contentView holds a TextView with id vsubtitle and
        // subtitle is non-empty; otherwise the view keeps the visibility it has in the layout.
        View subtitleView = contentView == null ? null : contentView.findViewById(R.id.vsubtitle);
        if (subtitleView instanceof TextView && subtitle.length() > 0) {
            ((TextView) subtitleView).setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending runnable and message, including delayed
        // loading-dialog hides and posted login results, so none of them runs after the view is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageItem) {
            MessageItem item = (MessageItem) data;

            // Only Deezer login-status messages are handled, and only while
            // WAApplication.loginMode equals 1; every other message is left to the superclass.
            if (item.getType() == MessageType.Type_Deezer_Login_Status) {
                if (WAApplication.loginMode != 1) return;
                final LoginStatusMessage status = item.getMessage();
                // The reaction is posted through the handler, so onLoggedOut or
                // hideProgressWithMessage runs on the handler's thread rather than on the thread
                // that notified the observer.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!status.success) {
                            onLoggedOut();
                        } else {
                            hideProgressWithMessage(status.message);
                        }
                    }
                });
            }
        }
    }

    /**
     * The base version only closes the options popup; subclasses that override it keep this
     * dismissal only if they call super.
     */
    protected void onLoggedOut() {
        if (optionsPopup != null && optionsPopup.isShowing()) optionsPopup.dismiss();
    }

    /**
     * An empty hook that subclasses override. It is called from the frag_left_in listener in
     * onCreateAnimation, once the page has finished sliding in.
     */
    protected void onSlideInEnd() {

    }

    /**
     * The base version ignores message and only closes the popup; subclasses can override it to
     * show the message.
     */
    protected void hideProgressWithMessage(String message) {
        if (optionsPopup != null && optionsPopup.isShowing()) optionsPopup.dismiss();
    }

    protected void loadImage(final ImageView iv, String url) {
        // Returns without loading when the fragment is detached, because Glide.with needs the
        // activity.
        if (getActivity() == null) return;
        // asBitmap decodes the url into a bitmap delivered to BitmapImageTarget wrapping iv;
        // DiskCacheStrategy.ALL keeps both the source and the transformed image in the disk cache.
        Glide.with(getActivity()).load(url).asBitmap().placeholder(getDefaultArtResId())
                .error(getDefaultArtResId()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new com.galsaza.adapter.rhapsody.BitmapImageTarget(iv));
    }

    /**
     * Refreshes one entry so that its popup shows the current favorite actions. entries is the
     * caller's own list, so the merge below changes what the caller holds.
     */
    class FavoriteStatusCallback implements DeezerEntryService.DeezerGenreCallback<DeezerEntry> {

        private String url;
        private int index;
        private int retryCount = 0;
        private List<DeezerEntry> entries;

        public FavoriteStatusCallback(String url, int index, List<DeezerEntry> entries) {
            this.url = url;
            this.index = index;
            this.entries = entries;
        }

        @Override
        public void onError(Throwable error) {
            // The same callback object is passed back to fetchEntry, so retryCount persists across
            // attempts: failures 1, 2 and 3 each refetch, and the fourth ends the chain, for four
            // requests in total. An empty url stops retrying silently, because no further callback
            // arrives.
            retryCount++;
            if (retryCount <= 3) { // 在第4次失败的时候不要再继续获取Favorite数据了
                if (!StringUtils.isEmpty(url))
                    DeezerEntryService.fetchEntry(url, this);
            } else {
                DebugLog.logVerbose("Deezer", "FragDeezerBase中获取Favorite状态失败超过3次");
                checkDeezerUser(null);
            }
        }

        @Override
        public void onSuccess(DeezerEntry freshEntry) {
            if (freshEntry == null) return;

            // A success resets the counter, so a later failure on this same object starts a fresh
            // round of retries.
            retryCount = 0;
            // The reply is dropped if the popup exists but has been closed, or if a newer
            // fetchEntryInfo moved pendingPosition. For example, a fetch for index 3 followed by
            // one for 5 makes the index-3 reply see pendingPosition 5 and return.
            if (optionsPopup != null && !optionsPopup.isShowing()) return;
            if (pendingPosition != index) return;
            DeezerEntry oldEntry = entries.get(index);
            // mergeFavoriteEntries edits the old entry's subEntries in place and returns the same
            // object; set stores it back before the popup is rebuilt from it.
            oldEntry = mergeFavoriteEntries(oldEntry, freshEntry);
            entries.set(index, oldEntry);
            showDeezerEntry(entries, index);
        }
    }

    /**
     * Requests a favorite insert or remove url and shows the server's message as a toast. It
     * retries on the same pattern as FavoriteStatusCallback: the fourth failure stops.
     */
    class FavoriteOptionCallback implements DeezerEntryService.DeezerGenreCallback<DeezerEntry> {
        private String url;
        private int retryCount = 0;

        public FavoriteOptionCallback(String url) {
            this.url = url;
        }

        @Override
        public void onError(Throwable error) {
            retryCount++;
            if (retryCount <= 3) {
                if (!StringUtils.isEmpty(url))
                    DeezerEntryService.fetchEntry(url, this);
            } else {
                DebugLog.logVerbose("Deezer", "FragDeezerBase中favoriteOption失败超过3次");
                checkDeezerUser(null);
            }
        }

        @Override
        public void onSuccess(DeezerEntry result) {
            if (result == null) return;
            retryCount = 0;

            // The toast text comes straight from result.message; no local string is substituted.
            WAApplication.instance.showToast(getActivity(), true, result.message);
        }
    }

    @Override
    protected void onDeezerOption(int position) {
        super.onDeezerOption(position);
        if (position == 0) { // 收藏
            addToFavorites();
        } else if (position == 1) { // 移出收藏
            removeFromFavorites();
        } else if (position == 2) { // 添加到播放列表
            addToPlaylist();
        } else if (position == 3) { // 从播放列表删除
            removeFromPlaylist();
        } else if (position == 4) { // 删除播放列表
            deletePlaylist();
        } else if (position == 5) {
            playInQueue();
        } else if (position == 6) {
            openSection();
        } else if (position == 7) {
            openAlbumDetail();
        }
    }

    /**
     * An empty hook for subclasses whose entries offer a playlist.remove action.
     */
    protected void removeFromPlaylist() {

    }

    /**
     * An empty hook for subclasses whose entries offer a playlist.delete action.
     */
    protected void deletePlaylist() {

    }

    protected void addToFavorites() {
        if (!isActive()) return;

        // The selected album is read from the popup's albums at the popup's position;
        // showDeezerEntry set that up as a one-album list.
        AlbumInfo ai = optionsPopup.albums.get(optionsPopup.position);
        if (ai == null || !(ai instanceof DeezerAlbumInfo)) return;
        DeezerAlbumInfo rAlbumInfo = (DeezerAlbumInfo) ai;
        // Returning here skips the dismissal at the end, so the popup stays open when the album
        // has no Deezer entry or no sub-entries.
        if (rAlbumInfo.deezerEntry == null || rAlbumInfo.deezerEntry.subEntries == null || rAlbumInfo.deezerEntry.subEntries.size() == 0)
            return;

        // Only the first sub-entry whose action contains favorite.insert is requested; its result
        // reaches the user only through FavoriteOptionCallback's toast.
        for (int i = 0; i < rAlbumInfo.deezerEntry.subEntries.size(); i++) {
            DeezerEntry subEntry = rAlbumInfo.deezerEntry.subEntries.get(i);
            if (subEntry.action.contains("favorite.insert")) {
                DeezerEntryService.fetchEntry(subEntry.url, new FavoriteOptionCallback(subEntry.url));
                break;
            }
        }

        // The popup closes as soon as the request starts, without waiting for the reply.
        if (optionsPopup != null && optionsPopup.isShowing()) optionsPopup.dismiss();
    }

    protected void removeFromFavorites() {
        if (!isActive()) return;

        AlbumInfo ai = optionsPopup.albums.get(optionsPopup.position);
        if (ai == null || !(ai instanceof DeezerAlbumInfo)) return;
        DeezerAlbumInfo rAlbumInfo = (DeezerAlbumInfo) ai;
        if (rAlbumInfo.deezerEntry == null || rAlbumInfo.deezerEntry.subEntries == null || rAlbumInfo.deezerEntry.subEntries.size() == 0)
            return;

        for (int i = 0; i < rAlbumInfo.deezerEntry.subEntries.size(); i++) {
            DeezerEntry subEntry = rAlbumInfo.deezerEntry.subEntries.get(i);
            // Mirrors addToFavorites, but looks for the first favorite.remove action.
            if (subEntry.action.contains("favorite.remove")) {
                DeezerEntryService.fetchEntry(subEntry.url, new FavoriteOptionCallback(subEntry.url));
                break;
            }
        }

        if (optionsPopup != null && optionsPopup.isShowing()) optionsPopup.dismiss();
    }

    protected void addToPlaylist() {
        if (!isActive()) return;

        AlbumInfo ai = optionsPopup.albums.get(optionsPopup.position);
        if (ai == null || !(ai instanceof DeezerAlbumInfo)) return;
        DeezerAlbumInfo rAlbumInfo = (DeezerAlbumInfo) ai;
        if (rAlbumInfo.deezerEntry == null || rAlbumInfo.deezerEntry.subEntries == null || rAlbumInfo.deezerEntry.subEntries.size() == 0)
            return;

        for (int i = 0; i < rAlbumInfo.deezerEntry.subEntries.size(); i++) {
            DeezerEntry subEntry = rAlbumInfo.deezerEntry.subEntries.get(i);
            // This option needs no network call: the matching sub-entry is handed to a new
            // DeezerPlaylistFragment, and replaceFragment pushes it on the back stack so that back
            // returns here.
            if (subEntry.action.contains("playlist.insert")) {
                DeezerPlaylistFragment frag = new DeezerPlaylistFragment();
                frag.setPlaylist(subEntry);
                DebugLog.logVerbose("Deezer", "add to playlist:" + subEntry.url);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
                break;
            }
        }

        if (optionsPopup != null && optionsPopup.isShowing()) optionsPopup.dismiss();
    }

    protected void playInQueue() {
        if (!isActive()) return;

        DeviceItem current = WAApplication.instance.currentDevice;
        // The device must report a DLNA play medium containing SONGLIST-NETWORK or SONGLIST-LOCAL,
        // the same test updateMenuState uses to enable this option.
        if (current == null || (!current.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK")
                && !current.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            WAApplication.instance.showToast(getActivity(), true, getString(R.string.unable_to_complete_this_operation));
            if (optionsPopup != null && optionsPopup.isShowing()) optionsPopup.dismiss();
            return;
        }

        AlbumInfo selected = optionsPopup.albums.get(optionsPopup.position);
        if (!(selected instanceof DeezerAlbumInfo)) {
            if (optionsPopup != null && optionsPopup.isShowing()) optionsPopup.dismiss();
            return;
        }

        // The track the device is playing now; if it matches the selection on title, album and
        // artist, nothing is queued and the user is told it is already playing.
        AlbumInfo playing = WAApplication.instance.currentDevice.devInfoExt.getAlbumInfo();
        final DeezerAlbumInfo selectedDeezer = (DeezerAlbumInfo) selected;
        if (selectedDeezer.deezerEntry == null || selectedDeezer.deezerEntry.playUrl == null) {
            WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.this_track_is_not_available));
            if (optionsPopup != null && optionsPopup.isShowing()) optionsPopup.dismiss();
            return;

        } else if (playing.title.equals(selectedDeezer.title) && playing.album.equals(selectedDeezer.album)
                && playing.artist.equals(selectedDeezer.artist)) {

            WAApplication.instance.showToast(getActivity(), true, getString(R.string.the_music_is_playing));
            if (optionsPopup != null && optionsPopup.isShowing()) optionsPopup.dismiss();
            return;
        }

        // The dialog has no timed hide here; each success and failure callback below hides it.
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.Please_wait));
        PlaylistQueueController.browseCurrentQueue(new DeviceController.QueueCallback() {

            @Override
            public void onBrowseResult(org.teleal.cling.support.playqueue.callback.browsequeue.playlist.ParsedPlayList queue) {
                // albumList is rebuilt from the device's current queue so that the search below
                // sees that queue's order.
                if (albumList != null) albumList.clear();
                for (int i = 0; i < queue.tracks.size(); i++) {
                    AlbumInfo album = queue.tracks.get(i);
                    albumList.add(album);
                }

                // index ends as the 1-based queue position of the first match; a match at list
                // index 2, the third track, gives 3. With no match the loop runs out and contains
                // stays false.
                int index = 1;
                boolean contains = false;
                for (AlbumInfo album : albumList) {
                    // A queued track matches when title and album are equal and either the artist
                    // or the creator is equal.
                    if (album.title.equals(selected.title) && album.album.equals(selected.album)
                            && (album.artist.equals(selected.artist) || album.creator.equals(selected.creator))) {
                        contains = true;
                        break;
                    }
                    index++;
                }

                if (!contains) {
                    // Not queued yet, so the selection is inserted directly, and the toast names
                    // the Deezer entry's title.
                    PlaylistQueueController.insertIntoCurrentQueue(selected, false, 1, new ServiceCallback() {
                        @Override
                        public void onSuccess(Map result) {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            String format = WAApplication.instance.getResources().getString(R.string.next_to_play_);
                            String msg = String.format(format, selectedDeezer.deezerEntry.title);
                            WAApplication.instance.showToast(getActivity(), true, msg);
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            WAApplication.instance.showToast(getActivity(), true, getString(R.string.append_song_failed));
                        }
                    });

                } else {
                    // Already queued: that single track (start and end both trackPlayNum) is
                    // removed from CurrentQueue before the insert, so the queue does not end up
                    // holding the track twice.
                    final int trackPlayNum = index;
                    PlaylistQueueController.removeQueueTracks("CurrentQueue", trackPlayNum, trackPlayNum, new ServiceCallback() {
                        @Override
                        public void onSuccess(Map result) {
                            PlaylistQueueController.insertIntoCurrentQueue(selected, false, 1, new ServiceCallback() {
                                @Override
                                public void onSuccess(Map result) {
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                    String format = WAApplication.instance.getResources().getString(R.string.next_to_play_);
                                    String msg = String.format(format, selectedDeezer.deezerEntry.title);
                                    WAApplication.instance.showToast(getActivity(), true, msg);
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                    WAApplication.instance.showToast(getActivity(), true, getString(R.string.append_song_failed));
                                }
                            });
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            // A failed removal skips the insert; the dialog is hidden and the
                            // failure reported through the fragment's handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                    WAApplication.instance.showToast(getActivity(), true, getString(R.string.append_song_failed));
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable arg0) {
                // A failed queue browse reports the same failure message as a failed insert.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, getString(R.string.append_song_failed));
                    }
                });
            }
        });

        // The popup closes right after the asynchronous browse starts; the outcome arrives later
        // as a toast.
        if (optionsPopup != null && optionsPopup.isShowing()) optionsPopup.dismiss();
    }

    protected void openSection() {
        if (!isActive()) return;

        AlbumInfo ai = optionsPopup.albums.get(optionsPopup.position);
        if (ai == null || !(ai instanceof DeezerAlbumInfo)) return;
        DeezerAlbumInfo rAlbumInfo = (DeezerAlbumInfo) ai;
        // Nothing happens without a sectionLink, and the popup is left open in that case.
        if (rAlbumInfo.deezerEntry == null || rAlbumInfo.deezerEntry.sectionLink == null)
            return;

        // The popup closes before navigation, so it is not left over the new
        // DeezerSectionFragment.
        if (optionsPopup != null && optionsPopup.isShowing()) optionsPopup.dismiss();
        DeezerSectionFragment frag = new DeezerSectionFragment();
        frag.setSectionLink(rAlbumInfo.deezerEntry.sectionLink);
        replaceFragment(getActivity(), R.id.vfrag, frag, true);
    }

    protected void openAlbumDetail() {
        if (!isActive()) return;

        AlbumInfo ai = optionsPopup.albums.get(optionsPopup.position);
        if (ai == null || !(ai instanceof DeezerAlbumInfo)) return;
        DeezerAlbumInfo rAlbumInfo = (DeezerAlbumInfo) ai;
        // Requires albumLink; the detail page is pushed on the back stack the same way as the
        // section page.
        if (rAlbumInfo.deezerEntry == null || rAlbumInfo.deezerEntry.albumLink == null)
            return;

        if (optionsPopup != null && optionsPopup.isShowing()) optionsPopup.dismiss();
        DeezerAlbumDetailFragment frag = new DeezerAlbumDetailFragment();
        frag.setAlbumLink(rAlbumInfo.deezerEntry.albumLink);
        replaceFragment(getActivity(), R.id.vfrag, frag, true);
    }

    protected void setItemsVisible(boolean visible, int... positions) {
        if (!isActive()) return;
        if (positions == null) return;
        for (int i = 0; i < positions.length; i++) {
            int position = positions[i];
            // Position 5, play in queue, is always set hidden whatever visible says; for example,
            // updateMenuState's setItemsVisible(true, 5) hides it.
            if (position == 5) visible = false;

            // Items that optionItems returns as null are skipped, so listing a position without an
            // item is harmless.
            if (optionItems.get(position) != null) optionItems.get(position).bVisible = visible;
        }
    }

    protected void setItemEnabled(int position, boolean enable) {
        if (!isActive()) return;
        // Changes only the enabled flag; visibility is left to setItemsVisible.
        if (optionItems.get(position) != null) optionItems.get(position).bEnable = enable;
    }

    protected void updateMenuState() {
        // The play-in-queue item is hidden first; its enabled flag is then set from the same
        // device check that playInQueue applies.
        setItemsVisible(true, 5);
        DeviceItem current = WAApplication.instance.currentDevice;
        if (current != null && (current.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || current.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            setItemEnabled(5, true);

        } else {
            setItemEnabled(5, false);
        }
    }

    @Override
    protected void showOptionsAt(View view) {
        // Colours are set before super.showOptionsAt, so the popup is drawn in the Deezer
        // white-on-blue scheme.
        setOptionsCancelTextColor(WAApplication.instance.getResources().getColor(R.color.white));
        setOptionsBackgroundColor(WAApplication.instance.getResources().getColor(R.color.blue_txt_normal));
        setOptionsHeaderColors(WAApplication.instance.getResources().getColor(R.color.white), WAApplication.instance.getResources().getColor(R.color.blue_txt_normal), WAApplication.instance.getResources().getColor(R.color.color_66000000));
        super.showOptionsAt(view);
    }

    protected void updateMenuForEntries(List<DeezerEntry> entryList) {
        // With no sub-entries, the five favorite and playlist items are hidden; items 5 to 7 are
        // not touched by this method.
        if (entryList == null || entryList.size() == 0) {
            setItemsVisible(false, 0, 1, 2, 3, 4);
            return;
        }

        boolean haveAddFavoriteFunc = false;
        boolean haveRemoveFavoriteFunc = false;
        boolean haveAddPlaylistFunc = false;
        boolean haveRemovePlaylistFunc = false;
        boolean haveDeletePlaylistFunc = false;
        // Actions are compared lower-cased, and the else-if chain lets each sub-entry count for
        // only its first matching kind. For example, "FAVORITE.INSERT" and "playlist.insert" show
        // items 0 and 2 and hide 1, 3 and 4.
        for (int j = 0; j < entryList.size(); j++) {
            DeezerEntry subEntry = entryList.get(j);
            if (subEntry.action.toLowerCase().contains("favorite.insert")) {
                haveAddFavoriteFunc = true;
            } else if (subEntry.action.toLowerCase().contains("favorite.remove")) {
                haveRemoveFavoriteFunc = true;
            } else if (subEntry.action.toLowerCase().contains("playlist.insert")) {
                haveAddPlaylistFunc = true;
            } else if (subEntry.action.toLowerCase().contains("playlist.remove")) {
                haveRemovePlaylistFunc = true;
            } else if (subEntry.action.toLowerCase().contains("playlist.delete")) {
                haveDeletePlaylistFunc = true;
            }
        }

        setItemsVisible(haveAddFavoriteFunc, 0);
        setItemsVisible(haveRemoveFavoriteFunc, 1);
        setItemsVisible(haveAddPlaylistFunc, 2);
        setItemsVisible(haveRemovePlaylistFunc, 3);
        setItemsVisible(haveDeletePlaylistFunc, 4);
    }

    /**
     * Minus one means no request is pending. FavoriteStatusCallback compares its own index with
     * this value to drop replies to earlier requests.
     */
    protected int pendingPosition = -1;
    protected void fetchEntryInfo(List<DeezerEntry> entries, int position) {
        if (entries == null || entries.get(position) == null)return;
        // Entries without a url are not fetched, so no popup opens for them through this path.
        if (StringUtils.isEmpty(entries.get(position).url)) return;
        pendingPosition = position;
        // Nothing is shown yet; the popup appears only when the reply passes
        // FavoriteStatusCallback's checks and calls showDeezerEntry.
        DeezerEntryService.fetchEntry(entries.get(position).url, new FavoriteStatusCallback(entries.get(position).url, position, entries));
    }

    // 用 dest 中的收藏操作替换 src 中原有的收藏操作
    private static DeezerEntry mergeFavoriteEntries(DeezerEntry src, DeezerEntry dest) {
        // If either list is empty, src is returned unchanged, so the fresh favorite state is not
        // applied when the old entry has no sub-entries.
        if (src.subEntries == null || src.subEntries.size() == 0) return src;
        if (dest.subEntries == null || dest.subEntries.size() == 0) return src;

        // The loop runs backwards so that removing an element does not shift the indexes still to
        // be visited.
        for (int i = src.subEntries.size() - 1; i >= 0; i--) {
            DeezerEntry sub = src.subEntries.get(i);
            if (sub.action.toLowerCase().contains("favorite.insert") || sub.action.toLowerCase().contains("favorite.remove")) {
                src.subEntries.remove(i);
            }
        }

        // Fresh favorite actions are appended at the end while the other actions keep their order;
        // for example, src [favorite.insert, playlist.insert] with dest [favorite.remove] becomes
        // [playlist.insert, favorite.remove].
        for (int i = 0; i < dest.subEntries.size(); i++) {
            DeezerEntry sub = dest.subEntries.get(i);
            if (sub.action.toLowerCase().contains("favorite.insert") || sub.action.toLowerCase().contains("favorite.remove")) {
                src.subEntries.add(sub);
            }
        }

        return src;
    }

    protected void showDeezerEntry(List<DeezerEntry> entries, int position) {
        if (entries == null || entries.get(position) == null)return;
        final DeezerEntry entry = entries.get(position);

        // The entry becomes the only album, at position 0, so the option handlers read this entry
        // through optionsPopup.albums.get(optionsPopup.position).
        AlbumInfo albumInfo = DeezerAlbumInfo.convert(entry);
        setAlbums(Arrays.asList(albumInfo), 0);

        // Visibility is recomputed from this entry's sub-entries on every call, and the popup is
        // then anchored to contentView.
        updateMenuForEntries(entry.subEntries);
        showOptionsAt(contentView);
    }

    /**
     * Implemented by callers of checkDeezerUser that need to continue once a Deezer user is
     * confirmed.
     */
    interface LoginCallback {
        public void onLoggedIn();
    }

    protected void checkDeezerUser(final LoginCallback callback) {
        // A null callback returns before any request, so nothing is fetched, logged or saved.
        if (callback == null) return;

        DeezerUserManager.getInstance().fetchUserInfo("Deezer", new DeezerUserManager.DeezerUserCallback() {
            @Override
            public void onSuccess(DeezerUserInfoItem userInfo) {
                DebugLog.logVerbose("Deezer", "从盒子获取用户信息成功！！！");
                // Only the Auto_Define reply saves the user info and calls onLoggedIn; a timeout,
                // not login, any other message or a failed fetch is only logged.
                if (userInfo.msg.equals("Auto_Define")) { //用户登陆
                    DebugLog.logVerbose("Deezer", "盒子已经有Deezer用户登录！！！      msg: " + userInfo.toString());
                    DeezerAccountManager.getInstance().saveUserInfo(userInfo);
                    if (callback != null) callback.onLoggedIn();

                } else if (userInfo.msg.equals("action timeout")) { //用户登陆失败
                    DebugLog.logVerbose("Deezer", "用户登录超时！！！");

                } else if (userInfo.msg.equals("not login")) {
                    DebugLog.logVerbose("Deezer", "盒子没有Deezer用户登录！！！");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                DebugLog.logVerbose("Deezer", "从盒子获取用户信息失败！！！");
            }
        });
    }
}
