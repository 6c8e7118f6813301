/*
 * Lets the user save a Tidal music list into one slot of the device's play-queue key mapping,
 * using a popup. addMusicListToQueue converts the list to media data and builds a PresetModeItem.
 * showQueueSelector keeps that item and a new PresetKeyPopup in static fields and wires the
 * slot-click handler, and loadAndShowQueue then fetches the current mapping and shows the popup.
 * Clicking a slot updates that slot in place, shows a wait indicator and calls addToQueue, whose
 * result is posted to the main thread. All of these share one main-thread Handler, and each
 * removeCallbacksAndMessages(null) on it cancels every pending runnable, including the delayed
 * loading dismissals.
 */
package com.galsaza.action.newtidal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

import androidx.fragment.app.Fragment;

import com.zentalia.appcontext.AppContext;
import com.zentalia.lpmdpkit.MusicListParser;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.bean.LPPlayMediaData;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.PresetAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.PresetModeItem;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.dialog.PresetKeyPopup;

import java.util.List;
import java.util.Map;

public class TidalPlayQueueHelper           {

    /**
     * Callbacks are posted here so UI work runs on the main thread. The delayed runnables posted
     * here are timeouts that hide the loading indicator.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void addMusicListToQueue(Fragment fragment, LPPlayMusicList musicList) {
        DebugLog.logVerbose("JAM-UI", "musicList = " + JsonUtils.toJson(musicList));
        if (fragment == null || musicList == null || musicList.getHeader() == null) {
            return;
        }

        // The header title is stamped only while the media data is built, then restored on the
        // caller's object. The stamped title becomes the popup title and also queueName.
        String originalTitle = musicList.getHeader().getHeadTitle();
        String stampedTitle = originalTitle + PresetModeItem.getLocalFormatTime();
        musicList.getHeader().setHeadTitle(stampedTitle);

        // The media data comes back from the parser as JSON and is parsed again into
        // LPPlayMediaData.
        LPPlayMediaData modeMediaInfo = JsonUtils.fromJson(MusicListParser.getInstance().toMediaData(musicList), LPPlayMediaData.class);
        musicList.getHeader().setHeadTitle(originalTitle);

        // A failed parse or an empty playData list ends here without showing anything.
        if (modeMediaInfo == null || modeMediaInfo.getPlayData() == null || modeMediaInfo.getPlayData().isEmpty()) {
            return;
        }
        PresetModeItem pmi = new PresetModeItem();
        pmi.activity = fragment.getActivity();
        pmi.parent = fragment.getView();
        // Paging starts at zero, because search_page and page_count are later passed to setPaging
        // on the queue item.
        pmi.search_id = 0L;
        pmi.searchUrl = musicList.getHeader().getSearchUrl();
        pmi.title = stampedTitle;
        pmi.search_page = 0;
        pmi.page_count = 0;
        pmi.strImgUrl = musicList.getHeader().getImageUrl();
        pmi.albumlist = null;
        pmi.queueName = stampedTitle;
        pmi.sourceType = "Tidal";
        pmi.isRadio = false;
        if (musicList.getAccount() != null) {
            pmi.Login_username = musicList.getAccount().getUserName();
        }
        // Only the first playData entry is passed on, even when the parser produced several.
        String playData = modeMediaInfo.getPlayData().get(0);
        showQueueSelector(fragment, pmi, playData);
    }

    /**
     * These fields are shared by the click handler and the async callbacks. A later call to
     * showQueueSelector replaces both, so pending callbacks from an earlier popup then act on the
     * newer item and popup.
     */
    private static PresetModeItem pendingItem;
    private static PresetKeyPopup queuePopup;

    private static void showQueueSelector(Fragment fragment, PresetModeItem item, String playData) {
        pendingItem = item;
        if (pendingItem == null) {
            return;
        }
        queuePopup = new PresetKeyPopup(pendingItem.activity);
        queuePopup.setPresetName(pendingItem.title);
        queuePopup.setListener(new PresetAdapter2.PresetClickListener() {
            @Override
            public void onPresetClick(final int position, List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> callbackPresetItemList) {
                // The click is rejected when a different slot already carries the same queue name.
                // Overwriting a slot that already has this name is allowed. Example: with names
                // [A, B], queueName B and a click on position 0, i=1 matches B while slot 0 is A,
                // so the toast shows and nothing is sent.
                for (int i = 0; i < callbackPresetItemList.size(); i++) {
                    String psItem = pendingItem.queueName;
                    if (psItem.equals(callbackPresetItemList.get(i).name)
                            && (!psItem.equals(callbackPresetItemList.get(position).name))) {
                        WAApplication.instance.showToast(pendingItem.activity, true, AppContext.getString(R.string.This_song_already_exists));
                        return;
                    }
                }
                org.teleal.cling.support.playqueue.callback.model.QueueItemInfo item = new org.teleal.cling.support.playqueue.callback.model.QueueItemInfo(pendingItem.queueName, pendingItem.sourceType, pendingItem.searchUrl);
                item.loginUsername = pendingItem.Login_username;
                item.setPaging(pendingItem.search_page, pendingItem.page_count);
                // The old values are captured before the slot is overwritten below, so the success
                // path can drop the cache entry for what was replaced and the failure path can
                // restore them.
                final String psItemWillClear = callbackPresetItemList.get(position).name;
                final String psPicUrlItemWillClear = callbackPresetItemList.get(position).picUrl;
                final String psSourceWillClear = callbackPresetItemList.get(position).source;
                final boolean psDetailedWillClear = callbackPresetItemList.get(position).detailed;

                // For an online radio slot the extra info is empty; otherwise the name being
                // replaced goes along as extra info.
                if (org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isOnlineRadio(callbackPresetItemList.get(position).source)) {
                    item.setExtraInfo("");
                } else {
                    item.setExtraInfo(psItemWillClear);
                }
                // The chosen slot is updated before the request is sent. On failure it is restored
                // to its previous values.
                callbackPresetItemList.get(position).name = pendingItem.queueName;
                callbackPresetItemList.get(position).source = pendingItem.sourceType;
                callbackPresetItemList.get(position).picUrl = pendingItem.strImgUrl;
                callbackPresetItemList.get(position).detailed = pendingItem.isRadio;
                // The wait indicator hides itself after 5 seconds unless addToQueue's callback
                // clears the handler first.
                showPleaseWaitBriefly(pendingItem.activity);
                // The callback list is 0-based but addToQueue receives position + 1, so slot 0 is
                // sent as 1.
                addToQueue(item, playData, callbackPresetItemList, position + 1, new ServiceCallback() {
                    @Override
                    public void onSuccess(Map map) {
                        WAApplication.instance.showLoading(pendingItem.activity, false, null);
                        WAApplication.instance.showToast(pendingItem.activity, true, AppContext.getString(R.string.Preset_OK));
                        // The replaced name and picture URL are dropped from the popup's cache
                        // before the new slot is shown.
                        queuePopup.removeCachedList(psItemWillClear, psPicUrlItemWillClear);
                        queuePopup.replacePreset(callbackPresetItemList.get(position));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        WAApplication.instance.showLoading(pendingItem.activity, false, null);
                        WAApplication.instance.showToast(pendingItem.activity, true, AppContext.getString(R.string.Fail));
                        callbackPresetItemList.get(position).name = psItemWillClear;
                        callbackPresetItemList.get(position).picUrl = psPicUrlItemWillClear;
                        callbackPresetItemList.get(position).source = psSourceWillClear;
                        callbackPresetItemList.get(position).detailed = psDetailedWillClear;
                        // The restored slot is redrawn at its 0-based position.
                        queuePopup.setPresetAt(callbackPresetItemList.get(position), position);
                    }
                });
            }
        });
        loadAndShowQueue(fragment);
    }

    private static void showPleaseWaitBriefly(final Activity activity) {
        WAApplication.instance.showLoading(activity, true, AppContext.getString(R.string.Please_wait));
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(activity, false, null);
            }
        }, 5 * 1000);
    }

    private static void addToQueue(org.teleal.cling.support.playqueue.callback.model.QueueItemInfo item, String playData, List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> callbackPresetItemList, int position, ServiceCallback callback) {
        PlaylistQueueController.replaceQueueFromContext(item, playData, callbackPresetItemList, position, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                // Clearing the handler cancels the pending 5-second hide so it cannot fire later.
                // The result is then delivered on the main thread, whatever thread the controller
                // called back on.
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(map);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                // The failure path also cancels the pending hide before posting, so the caller's
                // onFailure runs on the main thread.
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            error.printStackTrace();
                            callback.onFailure(error);
                        }
                    }
                });
            }
        });
    }

    private static void loadAndShowQueue(Fragment fragment) {
        // Loading is shown with a 10-second fallback hide, and either fetchKeyMapping callback
        // cancels that fallback.
        WAApplication.instance.showLoading(pendingItem.activity, true, AppContext.getString(R.string.Please_wait));
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(pendingItem.activity, false, null);
            }
        }, 10 * 1000);
        PlaylistQueueController.fetchKeyMapping(new PlaylistQueueController.QueueCallback() {
            @Override
            public void onQueueLoaded(List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> queueList) {
                WAApplication.instance.showLoading(pendingItem.activity, false, null);
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The popup is filled and shown only if it exists, is not already showing
                        // and the fragment had a view. Otherwise the fetched list is dropped.
                        if (queuePopup != null && !queuePopup.isShowing()) {
                            if (pendingItem.parent == null) {
                                return;
                            }
                            queuePopup.refreshPresets(queueList);
                            queuePopup.showAtLocation(
                                    pendingItem.parent,
                                    Gravity.CENTER, 0, 0);
                        }
                    }
                });

            }

            @Override
            public void onError(Throwable error) {
                // On error the loading indicator is hidden and the fallback is cancelled, and no
                // popup is shown.
                WAApplication.instance.showLoading(fragment.getActivity(), false, null);
                mainHandler.removeCallbacksAndMessages(null);
            }
        });
    }
}
