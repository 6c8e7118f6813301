/*
 * Saves a chosen source (an album list, a network radio item, or what the current device is
 * playing) into one slot of the device's preset list by rewriting that slot's QueueItem and
 * sending the list or an XML append to the device. savePreset and saveRadioPreset first call
 * showPresetPopup, which fetches the key mapping and shows a PresetKeyPopup; the slot tap then
 * runs the save. savePresetAt, confirmAndSavePreset and savePresetFromSource get the list and slot
 * index from the caller. Each public entry point first stores its PresetModeItem in presetItem,
 * which every helper and asynchronous callback reads afterwards. Progress is shown with a loading
 * indicator that one shared Handler hides after 10 s as a fallback; results are reported by toast
 * and, where given, a ServiceCallback.
 */
package com.galsaza.view.pagesmsccontent.preset;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.PresetAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.service.DeviceController;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.PasswordEditorDialog;
import com.galsaza.view.dialog.PresetKeyPopup;
import com.galsaza.view.dialog.ReplacePresetDialog;
import com.galsaza.view.pagesmsccontent.ContentFragment;

import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.keymap.QueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.playlist.ParsedPlayList;
import org.teleal.cling.support.playqueue.callback.model.QueueItemInfo;

/**
 * * 统一管理 预置录入：在线电台、联网电台、本地音乐列表
 *
 */
public class PresetSaver extends ContentFragment {

    /**
     * Created by savePreset and saveRadioPreset. showPresetPopup shows it only when it exists and
     * is not already showing, and the save callbacks redraw its slots through it.
     */
    private PresetKeyPopup presetDialog;

    /**
     * Taken from the application in the constructor; used for every toast and loading string in
     * this class.
     */
    private Resources resources = null;
    /**
     * Shared by all methods and callbacks. Each public entry point assigns it before its null
     * check, so a call with null also leaves it null for any callback still pending.
     */
    private PresetModeItem presetItem = null;

    public PresetSaver() {
        resources = WAApplication.instance.getResources();
    }

    /**
     * 弹出预置位选择框并保存专辑
     */
    public void savePreset(PresetModeItem item) {

        // The popup is only built when the item is non-null; otherwise nothing is shown and no
        // save starts.
        presetItem = item;
        if (presetItem == null) {
            return;
        }

        // new PresetKeyPopup
        presetDialog = new PresetKeyPopup(presetItem.activity);
        // The popup's title is the item's display title, while the slot receives queueName after
        // updateQueueNameTime.
        presetDialog.setPresetName(presetItem.title);
        // Runs when the user taps a slot: position is the zero-based slot index and items is the
        // slot list the popup holds.
        presetDialog.setListener(new PresetAdapter2.PresetClickListener() {

            @Override
            public void onPresetClick(final int position, final List<QueueItem> items) {
                // The time stamp is applied before the duplicate check, so the check compares the
                // name that will actually be stored.
                updateQueueNameTime();

                // check if it exists
                // 如果该名字已经存在列表中，则提示冲突信息
                for (int i = 0; i < items.size(); i++) {
                    String sourceName = presetItem.queueName;
                    // A conflict is only raised when another slot already holds the name;
                    // re-saving into the slot that already has it passes. Example: slots "A","B"
                    // and queueName "A": tapping slot 1 gives the toast, tapping slot 0 saves. The
                    // second condition does not depend on i, so it is the same test on every pass.
                    if (sourceName.equals(items.get(i).name) && !sourceName.equals(items.get(position).name)) {
                        WAApplication.instance.showToast(presetItem.activity, true, resources.getString(R.string.This_song_already_exists));
                        return;
                    }
                }

                // 增加存储数据及其名称生成
                QueueItemInfo presetTrackInfo = new QueueItemInfo(presetItem.queueName, presetItem.sourceType,
                        presetItem.searchUrl);
                // Carries the search page and page count so the device can page the stored source
                // the same way.
                presetTrackInfo.setPaging(presetItem.search_page, presetItem.page_count);

                // 记录当前预置位原有的名字和图标
                final String sourceName = items.get(position).name;
                final String iconStr = items.get(position).picUrl;
                // 在线电台不记录被替换的名称
                if (org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isOnlineRadio(items.get(position).source)) {
                    presetTrackInfo.setExtraInfo("");
                } else {
                    presetTrackInfo.setExtraInfo(sourceName);
                }

                // The slot is changed in place in items, and this changed list is what queueAlbums
                // sends.
                items.get(position).name = presetItem.queueName;
                items.get(position).source = presetItem.sourceType;
                items.get(position).picUrl = presetItem.strImgUrl;
                items.get(position).detailed = presetItem.isRadio;

                // Shows the loading indicator and schedules its 10 s fallback hide before the
                // request goes out.
                prepareSave();
                // The slot number sent is position + 1, so tapping the first slot (index 0) sends
                // 1.
                queueAlbums(presetTrackInfo, presetItem.albumlist, items, position + 1, new ServiceCallback() {
                    @Override
                    public void onSuccess(Map state) {
                        WAApplication.instance.showLoading(presetItem.activity, false, null);
                        WAApplication.instance.showToast(presetItem.activity, true, resources.getString(R.string.Preset_OK));
                        // On success the cached list of the replaced entry is removed and the new
                        // slot content is drawn in the popup.
                        presetDialog.removeCachedList(sourceName, iconStr);
                        presetDialog.replacePreset(items.get(position));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        DebugLog.logVerbose("UPNP-REQUEST", "预置专辑失败 : " + error.getMessage());
                        WAApplication.instance.showLoading(presetItem.activity, false, null);
                        WAApplication.instance.showToast(presetItem.activity, true, resources.getString(R.string.Added_failed));
                        // On failure the slot is blanked (empty name, picture and source, detailed
                        // false) rather than restored to sourceName and iconStr, and then redrawn
                        // at position.
                        items.get(position).name = "";
                        items.get(position).picUrl = "";
                        items.get(position).source = "";
                        items.get(position).detailed = false;
                        presetDialog.setPresetAt(items.get(position), position);
                    }
                });

            }

        });

        // open dialog
        showPresetPopup();
    }

    /**
     * 保存到指定预置位，不提供交互
     */
    public void savePresetAt(PresetModeItem item, final List<QueueItem> items, final int postion,
                             final ServiceCallback callback) {

        // Performs the savePreset slot rewrite without any popup; the slot index postion comes
        // from the caller.
        presetItem = item;
        if (presetItem == null) {
            return;
        }

        updateQueueNameTime();

        // check if it exists
        // 如果该名字已经存在列表中，则提示冲突信息
        for (int i = 0; i < items.size(); i++) {
            String sourceName = presetItem.queueName;
            // Same rule as in savePreset: a name held by another slot stops the save with a toast,
            // the same name in the target slot does not. The callback is not called in that case.
            if (sourceName.equals(items.get(i).name) && !sourceName.equals(items.get(postion).name)) {
                WAApplication.instance.showToast(presetItem.activity, true, resources.getString(R.string.This_song_already_exists));
                return;
            }
        }

        // 增加存储数据及其名称生成
        QueueItemInfo presetTrackInfo = new QueueItemInfo(presetItem.queueName, presetItem.sourceType,
                presetItem.searchUrl);
        presetTrackInfo.setPaging(presetItem.search_page, presetItem.page_count);
        String sourceName = items.get(postion).name;
        String iconStr = items.get(postion).picUrl;
        // 在线电台不记录被替换的名称
        if (org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isOnlineRadio(items.get(postion).source)) {
            presetTrackInfo.setExtraInfo("");
        } else {
            presetTrackInfo.setExtraInfo(sourceName);
        }

        items.get(postion).name = presetItem.queueName;
        items.get(postion).source = presetItem.sourceType;
        items.get(postion).picUrl = presetItem.strImgUrl;
        items.get(postion).detailed = presetItem.isRadio;

        prepareSave();
        // Sends the whole list with the one-based slot number postion + 1; no album list is passed
        // on this path.
        PlaylistQueueController.setPresetListWithIndex(items, postion + 1, new ServiceCallback() {

            @Override
            public void onSuccess(Map state) {
                WAApplication.instance.showLoading(presetItem.activity, false, null);
                WAApplication.instance.showToast(presetItem.activity, true, resources.getString(R.string.Preset_OK));
                // The caller's callback is optional and receives null instead of the state map.
                if (callback != null)
                    callback.onSuccess(null);

            }

            @Override
            public void onFailure(Throwable error) {
                DebugLog.logVerbose("UPNP-REQUEST", "预置不需要backup的专辑失败 : " + error.getMessage());
                WAApplication.instance.showLoading(presetItem.activity, false, null);
                WAApplication.instance.showToast(presetItem.activity, true, resources.getString(R.string.Added_failed));
                if (callback != null)
                    callback.onFailure(error);
            }
        });

    }

    /***
     * 保存联网电台时用这个方法
     */
    public void saveRadioPreset(PresetModeItem item) {

        // Also requires the activity, because the popup is built on it.
        presetItem = item;
        if (presetItem == null) {
            return;
        }

        if (presetItem.activity == null) {
            return;
        }

        // new PresetKeyPopup
        presetDialog = new PresetKeyPopup(presetItem.activity);
        presetDialog.setPresetName(presetItem.title);
        presetDialog.setListener(new PresetAdapter2.PresetClickListener() {

            @Override
            public void onPresetClick(final int position, final List<QueueItem> items) {
                updateQueueNameTime();

                // check if it exists
                // 如果该名字已经存在列表中，则提示冲突信息
                for (int i = 0; i < items.size(); i++) {
                    String sourceName = presetItem.queueName;
                    if (sourceName.equals(items.get(i).name) && !sourceName.equals(items.get(position).name)) {
                        WAApplication.instance.showToast(presetItem.activity, true, resources.getString(R.string.This_song_already_exists));
                        return;
                    }
                }

                // 增加存储数据及其名称生成
                QueueItemInfo presetTrackInfo = new QueueItemInfo(presetItem.queueName, presetItem.sourceType,
                        presetItem.searchUrl);
                presetTrackInfo.setPaging(presetItem.search_page, presetItem.page_count);

                // 记录当前预置位原有的名字和图标
                final String sourceName = items.get(position).name;
                final String iconStr = items.get(position).picUrl;
                // 在线电台不记录被替换的名称
                if (org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isOnlineRadio(items.get(position).source)) {
                    presetTrackInfo.setExtraInfo("");
                } else {
                    presetTrackInfo.setExtraInfo(sourceName);
                }

                // 参数：Url
                items.get(position).url = presetItem.Url;
                items.get(position).name = presetItem.queueName;
                items.get(position).source = presetItem.sourceType;
                items.get(position).picUrl = presetItem.strImgUrl;
                items.get(position).detailed = presetItem.isRadio;
                items.get(position).metadata = presetItem.Metadata;

                prepareSave();

                // queueItems sends the list without an album list, with the same one-based slot
                // number as the album path.
                queueItems(presetTrackInfo, items, position + 1, new ServiceCallback() {

                    @Override
                    public void onSuccess(Map state) {
                        WAApplication.instance.showLoading(presetItem.activity, false, null);
                        WAApplication.instance.showToast(presetItem.activity, true, resources.getString(R.string.Preset_OK));
                        presetDialog.removeCachedList(sourceName, iconStr);
                        presetDialog.replacePreset(items.get(position));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        DebugLog.logVerbose("UPNP-REQUEST", "预置电台失败 : " + error.getMessage());
                        WAApplication.instance.showLoading(presetItem.activity, false, null);
                        WAApplication.instance.showToast(presetItem.activity, true, resources.getString(R.string.Added_failed));
                        // The failure path clears name, picture, source and detailed, but the url
                        // and metadata written above stay in the slot.
                        items.get(position).name = "";
                        items.get(position).picUrl = "";
                        items.get(position).source = "";
                        items.get(position).detailed = false;
                        presetDialog.setPresetAt(items.get(position), position);
                    }
                });

            }

        });

        // open dialog
        showPresetPopup();
    }

    /**
     * 队列名以 "_#~" 加 19 位时间结尾时，将时间换成当前本地时间；
     * 其它来源（Pandora、Douban 除外）的队列名未带时间时，追加当前本地时间
     */
    private void updateQueueNameTime() {

        // Nothing changes when queueName is null or empty.
        if (!TextUtils.isEmpty(presetItem.queueName)) {
            // Example: "Jazz_#~" plus a 19-character stamp containing '-' and ':' splits into two
            // parts. A name with "_#~" twice gives three parts and a trailing "_#~" gives one, so
            // both go to the else branch.
            String[] albumeNameArray = presetItem.queueName.split("_#~");
            if (albumeNameArray.length == 2) {

                String time = albumeNameArray[1];
                // The old stamp is only recognized by length 19 and the presence of '-' and ':'.
                // The new name is part 0 followed directly by getLocalFormatTime(), so the "_#~"
                // separator is not re-added here.
                if (time.length() == 19 && time.indexOf("-") != -1 && time.indexOf(":") != -1) {
                    presetItem.queueName = albumeNameArray[0] + PresetModeItem.getLocalFormatTime();
                }

            } else {
                // Names whose sourceType is empty, or one of the two excluded source types, are
                // left as they are.
                if (!TextUtils.isEmpty(presetItem.sourceType)
                        && !presetItem.sourceType.equals("Pandora")
                        && !presetItem.sourceType.equals("Douban")) {
                    // Appends the time when the name lacks either '-' or ':'. Example: "Road Trip"
                    // gets a stamp; "Mix - Live 1:2" already has both and stays unchanged.
                    if (presetItem.queueName.indexOf("-") == -1 || presetItem.queueName.indexOf(":") == -1) {
                        presetItem.queueName = presetItem.queueName + PresetModeItem.getLocalFormatTime();
                    }
                }
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this object. Every 10 s fallback hide and the popup display run through this one
     * Handler.
     */
    private Handler handler = new Handler();

    /**
     * Shows the loading indicator for a save; the save's callbacks hide it, or the 10 s fallback
     * does if no answer comes.
     */
    private void prepareSave() {
        // The posted Runnable is not kept, so only removeCallbacksAndMessages(null) in
        // showPresetPopup can cancel it.
        WAApplication.instance.showLoading(presetItem.activity, true, resources.getString(R.string.Please_wait));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(presetItem.activity, false, null);
            }
        }, 10000);
    }

    /**
     * 召唤弹框
     */
    void showPresetPopup() {
        // The same indicator and fallback as prepareSave, here covering the key mapping fetch.
        WAApplication.instance.showLoading(presetItem.activity, true, resources.getString(R.string.Please_wait));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(presetItem.activity, false, null);
            }
        }, 10000);

        // Fetches the device's current preset slots; the popup is shown only after they arrive.
        PlaylistQueueController.fetchKeyMapping(new PlaylistQueueController.QueueCallback() {

            @Override
            public void onQueueLoaded(final List<QueueItem> queue) {
                WAApplication.instance.showLoading(presetItem.activity, false, null);
                if (handler == null) {
                    return;
                }
                // This clears every pending message on handler, including the 10 s fallbacks
                // posted by savePresetFromSource, not just the one above.
                handler.removeCallbacksAndMessages(null);
                // Showing the popup is posted to handler's thread because the browse callback may
                // arrive on another thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 先确认一下是不是已经弹窗了
                        if (presetDialog != null && !presetDialog.isShowing()) {
                            // parent is the anchor view for showAtLocation. Without it the popup
                            // is not shown, and the loading indicator is already hidden at this
                            // point.
                            if (presetItem.parent == null) {
                                return;
                            }

                            // Centered on parent with no offset, then filled with the slots just
                            // loaded.
                            presetDialog.showAtLocation(presetItem.parent, Gravity.CENTER, 0, 0);
                            presetDialog.refreshPresets(queue);
                        }
                    }
                });

            }

            @Override
            public void onError(Throwable error) {
                // On error the indicator is hidden and all pending posts on handler are cancelled,
                // so the popup never appears for this call.
                DebugLog.logVerbose("UPNP-REQUEST", "获取KeyMapping失败 : " + error.getMessage());
                WAApplication.instance.showLoading(presetItem.activity, false, null);
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    /**
     * 检查该预置位是否已有数据，有则先提示用户确认替换
     */
    public void confirmAndSavePreset(PresetModeItem item, final List<QueueItem> items, final int postion,
                                     final ServiceCallback callback) {
        // An empty slot (name null or length 0) is saved at once; a filled slot first asks for
        // replacement in a ReplacePresetDialog.
        presetItem = item;
        if (presetItem == null) {
            return;
        }

        if (items.get(postion).name == null || items.get(postion).name.length() == 0) {
            DebugLog.logVerbose("RHAPSODY", "this postion has no preset");
            applyAndSavePreset(items, postion, callback);
            return;
        }

        // 录入到已有Position
        DebugLog.logVerbose("RHAPSODY", "this postion has preset");
        ReplacePresetDialog dialog = new ReplacePresetDialog(presetItem.activity);
        // The dialog names what the slot currently holds, using PresetKeyPopup's display name for
        // that slot name.
        dialog.setMessage(PresetKeyPopup.getSourceDisplayName(items.get(postion).name));
        dialog.setListener(new ReplacePresetDialog.ReplaceListener() {

            @Override
            public void onCancel(Dialog dialog) {
                // Cancel only closes the dialog; the slot and items are not changed.
                DebugLog.logVerbose("RHAPSODY", "onCancel");
                dialog.dismiss();
            }

            @Override
            public void onConfirm(Dialog dialog) {
                DebugLog.logVerbose("RHAPSODY", "onConfirm");
                dialog.dismiss();
                // The dialog is dismissed before the save starts, and the save then runs with the
                // caller's list, slot and callback.
                applyAndSavePreset(items, postion, callback);
            }
        });
        dialog.show();
    }

    /***
     * 将当前播放的来源保存到预置位
     */
    public void savePresetFromSource(PresetModeItem item, final List<QueueItem> items, final int postion, boolean sycn,
                                     final ServiceCallback callback) {
        // Uses the current device's playing track. With sycn true, a confirmation comes first (or
        // a custom-list append); with sycn false, the save starts at once.
        presetItem = item;
        if (presetItem == null) {
            return;
        }

        // No device controller means no save and no feedback.
        if (WAApplication.instance.getCurrentDeviceController() == null) {
            return;
        }

        if (sycn) {
            // This source test ignores case, while the target slot's source below is compared
            // case-sensitively.
            if (!presetItem.sourceType.equalsIgnoreCase("IxbenixCustomList")) {
                // The slot name and source type are taken from the device's current album info,
                // replacing what the caller put in the item.
                presetItem.queueName = WAApplication.instance.currentDevice.devInfoExt.getAlbumInfo().title;
                presetItem.sourceType = WAApplication.instance.currentDevice.devInfoExt.getDlnaTrackSource();
                presetItem.isRadio = item.isRadio;
                boolean nameExists = false;
                for (int i = 0; i < items.size(); i++) {
                    // An exact match with any slot, the target slot included, stops the save, so
                    // the current title can't be saved a second time even into the slot that
                    // already holds it.
                    if (presetItem.queueName.equals(items.get(i).name)) {
                        nameExists = true;
                        break;
                    }
                }

                if (nameExists) {
                    WAApplication.instance.showLoading(presetItem.activity, false, null);
                    WAApplication.instance.showToast(presetItem.activity, true, resources.getString(R.string.This_song_already_exists));
                    return;
                }

                ReplacePresetDialog replacePresetDialog = new ReplacePresetDialog(presetItem.activity);
                replacePresetDialog.setMessage(PresetKeyPopup.getSourceDisplayName(items.get(postion).name));
                replacePresetDialog.setListener(new ReplacePresetDialog.ReplaceListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(Dialog dialog) {
                        // Loading is shown only after confirmation, with its own 10 s fallback on
                        // the shared handler.
                        WAApplication.instance.showLoading(presetItem.activity, true, resources.getString(R.string.Please_wait));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showLoading(presetItem.activity, false, null);
                            }
                        }, 10000);
                        // Radio sources are written as a single slot item; other sources go
                        // through savePresetMusic with the item's album list.
                        if (presetItem.isRadio) {
                            applyAndSavePreset(items, postion, callback);
                        } else {
                            savePresetMusic(items, presetItem.albumlist, postion, callback);
                        }
                        dialog.dismiss();
                    }
                });
                replacePresetDialog.show();

            } else {
                // e_3 of the target slot must be non-null. Only when that slot already holds a
                // IxbenixCustomList does the save append to it; otherwise the user is asked for a
                // playlist name.
                if (!items.get(postion).source.equals("IxbenixCustomList")) {
                    // A free default name is set first, and promptPlaylistName generates the same
                    // kind of name again to prefill its input.
                    presetItem.queueName = generateDefaultName(items);
                    ReplacePresetDialog replacePresetDialog = new ReplacePresetDialog(presetItem.activity);
                    replacePresetDialog.setMessage(PresetKeyPopup.getSourceDisplayName(items.get(postion).name));
                    replacePresetDialog.setListener(new ReplacePresetDialog.ReplaceListener() {
                        @Override
                        public void onCancel(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(Dialog dialog) {
                            WAApplication.instance.showLoading(presetItem.activity, true, resources.getString(R.string.Please_wait));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    WAApplication.instance.showLoading(presetItem.activity, false, null);
                                }
                            }, 10000);
                            // The name prompt replaces the slot only after the user confirms a
                            // new, unused name.
                            promptPlaylistName(items, postion, callback);
                            dialog.dismiss();
                        }
                    });
                    replacePresetDialog.show();
                } else {
                    // The target slot already holds a custom list, so the current track is
                    // appended to that list and the slot is not rewritten.
                    WAApplication.instance.showLoading(presetItem.activity, true, resources.getString(R.string.Please_wait));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showLoading(presetItem.activity, false, null);
                        }
                    }, 10000);
                    final String queue = presetItem.queueName;
                    // Browses the device queue named by the caller's queueName, which this branch
                    // leaves unchanged.
                    PlaylistQueueController.browseQueue(queue, new DeviceController.QueueCallback() {

                        @Override
                        public void onBrowseResult(final ParsedPlayList result) {
                            if (handler == null) {
                                return;
                            }
                            // The result is handled on handler's thread because the browse
                            // callback may arrive on another one.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    // A null result, or an empty or null track list below, ends
                                    // without a save or toast; the loading indicator is then left
                                    // to its 10 s fallback.
                                    if (result == null) {
                                        return;
                                    }
                                    final List<AlbumInfo> albums = result.tracks;
                                    if (albums != null && albums.size() > 0) {
                                        AlbumInfo current = WAApplication.instance.currentDevice.devInfoExt.getAlbumInfo();

                                        boolean nameExists = false;
                                        for (AlbumInfo one : albums) {
                                            if (one == null) {
                                                continue;
                                            }
                                            // A track only counts as present when title, album and
                                            // artist all match exactly; null entries in the list
                                            // are skipped.
                                            if (current.title.equals(one.title) && current.album.equals(one.album)
                                                    && current.artist.equals(one.artist)) {
                                                nameExists = true;
                                                break;
                                            }
                                        }

                                        if (nameExists) {
                                            WAApplication.instance.showLoading(presetItem.activity, false, null);
                                            WAApplication.instance.showToast(presetItem.activity,
                                                    true,
                                                    resources.getString(R.string.This_song_already_exists));
                                            return;
                                        }
                                        // saveAlbums is simply presetItem.albumlist, null when
                                        // that is null.
                                        List<AlbumInfo> saveAlbums = presetItem.albumlist != null ? presetItem.albumlist
                                                : null;
                                        QueueItemInfo presetTrackInfo = new QueueItemInfo(presetItem.queueName, presetItem.sourceType,
                                                presetItem.searchUrl);
                                        presetTrackInfo.applyPreset(presetItem);

                                        // The items list and its slot are not touched on this
                                        // path; only the XML append reaches the device.
                                        uploadAlbumInfo(presetTrackInfo, saveAlbums, postion, callback);
                                    }
                                }
                            });

                        }

                        @Override
                        public void onError(Throwable error) {
                            // A failed browse hides the indicator and shows the failure toast; the
                            // caller's callback is not called.
                            DebugLog.logVerbose("UPNP-REQUEST", "按照关键词查询列表失败 : " + error.getMessage());

                            WAApplication.instance.showLoading(presetItem.activity, false, null);
                            WAApplication.instance.showToast(presetItem.activity, true,
                                    resources.getString(R.string.Added_failed));
                        }
                    });
                }

            }
        } else {
            // The non-sync path shows the indicator at once, before deciding how to save.
            WAApplication.instance.showLoading(presetItem.activity, true, resources.getString(R.string.Please_wait));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(presetItem.activity, false, null);
                }
            }, 10000);
            if ("IxbenixCustomList".equalsIgnoreCase(presetItem.sourceType)) {
                // The indicator is hidden again straight away for the name prompt, but its 10 s
                // fallback stays posted.
                WAApplication.instance.showLoading(presetItem.activity, false, null);
                promptPlaylistName(items, postion, callback);
            } else {
                // The slot takes the playing track's title and is saved without any confirmation
                // or duplicate check.
                presetItem.queueName = WAApplication.instance.currentDevice.devInfoExt.getAlbumInfo().title;
                applyAndSavePreset(items, postion, callback);

            }
        }
    }

    private void promptPlaylistName(final List<QueueItem> items, final int postion, final ServiceCallback callback) {
        // A new dialog is built on each call, so isShowing refers to this new instance.
        final PasswordEditorDialog aliasDialog = new PasswordEditorDialog(presetItem.activity);
        if (aliasDialog.isShowing()) {
            return;
        }
        if (WAApplication.instance.currentDevice == null) {
            return;
        }

        // Prefills the input with the first free default name, such as the Custom string followed
        // by " 2".
        String default_name = generateDefaultName(items);
        String strFmt = presetItem.activity.getResources().getString(R.string.Please_enter_playlists_name);
        aliasDialog.setAliasHint("");
        aliasDialog.setPasswordVisible(false);
        aliasDialog.setAliasText(default_name);
        aliasDialog.setTitleText(strFmt);
        aliasDialog.setAliasColor(presetItem.activity.getResources().getColor(R.color.blue_txt_normal));
        aliasDialog.setTitleColor(presetItem.activity.getResources().getColor(R.color.blue_txt_normal));
        aliasDialog.setButtonTexts(presetItem.activity.getResources().getString(R.string.Cancel),
                presetItem.activity.getResources().getString(R.string.Confirm));
        aliasDialog.setListener(new PasswordEditorDialog.PasswordEditorListener() {
            @Override
            public void onConfirm(Dialog dialog, String alias) {
                // The dialog closes before checking the name; an empty name gives a toast and no
                // save.
                dialog.dismiss();
                if (StringUtils.isEmpty(alias)) {
                    WAApplication.instance.showToast(presetItem.activity, true, resources.getString(R.string.Operation_failed));
                    return;
                }
                boolean nameExists = false;
                for (int i = 0; i < items.size(); i++) {
                    // The entered name must differ exactly (case-sensitive) from every slot name,
                    // including the target slot. A null slot name never matches.
                    if (alias.equals(items.get(i).name)) {
                        nameExists = true;
                        break;
                    }
                }

                if (nameExists) {
                    WAApplication.instance.showToast(presetItem.activity, true, resources.getString(R.string.This_song_already_exists));
                } else {
                    // The confirmed name becomes queueName before savePresetMusic builds the
                    // stored info from presetItem.
                    presetItem.queueName = alias;
                    List<AlbumInfo> saveAlbums = presetItem.albumlist != null ? presetItem.albumlist : null;
                    savePresetMusic(items, saveAlbums, postion, callback);
                }
            }

            @Override
            public void onCancel() {
                // Cancelling only hides the loading indicator shown before the prompt.
                WAApplication.instance.showLoading(presetItem.activity, false, null);
            }
        });
        aliasDialog.show();
    }

    /**
     * 应用该次预置的抽象数据到预置界面
     */
    private void applyAndSavePreset(final List<QueueItem> items, final int postion, final ServiceCallback callback) {
        // 增加存储数据及其名称生成
        QueueItemInfo presetTrackInfo = new QueueItemInfo(presetItem.queueName, presetItem.sourceType,
                presetItem.searchUrl);
        // applyPreset copies the item's preset data into the info before the extra info is set
        // below.
        presetTrackInfo.applyPreset(presetItem);

        // 记录当前预置位原有的名字和图标
        String sourceName = items.get(postion).name;
        String iconStr = items.get(postion).picUrl;
        // 在线电台不记录被替换的名称
        if (org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isOnlineRadio(items.get(postion).source)) {
            presetTrackInfo.setExtraInfo("");
        } else {
            presetTrackInfo.setExtraInfo(sourceName);
        }

        // 参数：Url
        items.get(postion).url = presetItem.Url;
        items.get(postion).name = presetItem.queueName;
        items.get(postion).source = presetItem.sourceType;
        items.get(postion).picUrl = presetItem.strImgUrl;
        items.get(postion).detailed = presetItem.isRadio;
        items.get(postion).metadata = presetItem.Metadata;

        // Unlike the setPresetListWithIndex and queueAlbums calls, this passes the zero-based
        // postion unchanged. No loading or toast is handled here; the results go only to the
        // callback.
        PlaylistQueueController.sendQueueToDevice(presetTrackInfo, items, postion, callback);
    }

    /**
     * Tries the Custom string plus " " plus n for n = 1..size and returns the first name no slot
     * holds. Example: slots "<Custom> 1", "Jazz", "<Custom> 3", "News" give "<Custom> 2". An empty
     * list returns "", and if every tried name is taken the last one tried (n = size) is returned.
     */
    private String generateDefaultName(final List<QueueItem> items) {
        String name = "";
        for (int i = 0; i < items.size(); i++) {
            name = resources.getString(R.string.Custom) + " " + (i + 1);
            boolean exists = false;
            for (int j = 0; j < items.size(); j++) {
                if (name.equals(items.get(j).name)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                break;
            }
        }
        return name;
    }

    private void uploadAlbumInfo(final QueueItemInfo presetTrackInfo, final List<AlbumInfo> saveAlbums,
                                 final int postion, final ServiceCallback callback) {
        // Without a device controller the append is skipped without feedback.
        final DeviceController client = WAApplication.instance.getDeviceController();
        if (client == null) {
            return;
        }
        org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase queue = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
        queue.name = presetItem.queueName;
        queue.source = presetItem.sourceType;
        queue.searchUrl = presetItem.searchUrl;
        queue.disabled = presetItem.isRadio;

        // The XML is built from the preset info and the album list; appendQueue adds it to the
        // device queue, and the result is reported only by toast.
        final String xml = org.teleal.cling.support.playqueue.callback.backup.QueueContextXml.getOtherCustomBackupQueueXml(presetTrackInfo, saveAlbums);
        client.appendQueue(xml, new ServiceCallback() {

            @Override
            public void onSuccess(Map state) {
                WAApplication.instance.showLoading(presetItem.activity, false, null);
                WAApplication.instance.showToast(presetItem.activity, true, resources.getString(R.string.Preset_OK));
            }

            @Override
            public void onFailure(Throwable error) {
                DebugLog.logVerbose("UPNP-REQUEST", "追加专辑信息失败 : " + error.getMessage());
                WAApplication.instance.showLoading(presetItem.activity, false, null);
                WAApplication.instance.showToast(presetItem.activity, true, resources.getString(R.string.Added_failed));
            }

        });
    }

    /**
     * 保存专辑
     */
    private void savePresetMusic(final List<QueueItem> items, final List<AlbumInfo> saveAlbums, final int postion, final ServiceCallback callback) {

        // 增加存储数据及其名称生成
        QueueItemInfo presetTrackInfo = new QueueItemInfo(presetItem.queueName, presetItem.sourceType,
                presetItem.searchUrl);
        // The info is built with applyPreset, as in applyAndSavePreset, but only four slot fields
        // are written below.
        presetTrackInfo.applyPreset(presetItem);

        // 记录当前预置位原有的名字和图标
        final String sourceName = items.get(postion).name;
        final String iconStr = items.get(postion).picUrl;
        String mSourceType = items.get(postion).source;
        // 自建列表或无来源时不记录被替换的名称
        if (mSourceType.equals("IxbenixCustomList") || StringUtils.isEmpty(mSourceType)) {
            presetTrackInfo.setExtraInfo("");
        } else {
            presetTrackInfo.setExtraInfo(sourceName);
        }

        // url and metadata are not written on this path, so the slot keeps whatever values it had
        // for them.
        items.get(postion).name = presetItem.queueName;
        items.get(postion).source = presetItem.sourceType;
        items.get(postion).picUrl = presetItem.strImgUrl;
        items.get(postion).detailed = presetItem.isRadio;
        // Sends the albums with the one-based slot number postion + 1.
        queueAlbums(presetTrackInfo, saveAlbums, items, postion + 1, new ServiceCallback() {

            @Override
            public void onSuccess(Map state) {
                WAApplication.instance.showLoading(presetItem.activity, false, null);
                WAApplication.instance.showToast(presetItem.activity, true, resources.getString(R.string.Preset_OK));
                if (callback != null) {
                    // The caller gets null instead of the state map on success.
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                DebugLog.logVerbose("UPNP-REQUEST", "预置PresetMusic失败 : " + error.getMessage());
                WAApplication.instance.showLoading(presetItem.activity, false, null);
                WAApplication.instance.showToast(presetItem.activity, true, resources.getString(R.string.Added_failed));

                if (callback != null) {
                    // On failure the caller gets null rather than the error, and the slot in items
                    // keeps the new values written above.
                    callback.onFailure(null);
                }
            }
        });
    }

}
