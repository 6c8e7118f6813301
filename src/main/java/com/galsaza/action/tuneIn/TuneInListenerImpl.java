/*
 * Implements the TuneInListener callbacks by acting on the current device: playing a station as a
 * radio queue, toggling playback, fetching its token, prompting login and logout, and saving a
 * station to a preset slot. Two flags, set back to true after each use, let callers suppress the
 * next account-changed or logout notice once. Preset saving runs addPreset, then showPresetDialog,
 * which stores the item in presetItem, then loadPresetQueue, which fetches the slots and shows the
 * popup; a slot tap sends the queue through saveQueue. One main-looper handler carries the loading
 * timeouts and result callbacks, and clearing it cancels every pending timeout.
 */
package com.galsaza.action.tuneIn;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.skin.LanguageUtil;
import com.zentalia.appcontext.AppContext;
import com.zentalia.tuneIn.bean.upload.TuneInAlarmUpload;
import com.zentalia.tuneIn.bean.upload.TuneInPresetUpload;
import com.zentalia.tuneIn.client.callback.TokenCallback;
import com.zentalia.tuneIn.client.callback.TuneInListener;
import com.zentalia.tuneIn.utils.TuneInUtils;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.prime.PrimeRequestAction;
import com.galsaza.action.tuneIn.bean.DeviceTokenInfo;
import com.galsaza.adapter.PresetAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.dialog.PresetKeyPopup;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.PlayListXmlBuilder;

public class TuneInListenerImpl implements TuneInListener {
    private final String logTag = "TunInListenerImpl";

    /**
     * Starts true so the account-changed dialog shows; skipAccountChangedNotice sets it false for
     * exactly one onAccountChanged call, which then sets it back to true.
     */
    private boolean accountChangedPending = true;
    /**
     * Follows the same one-shot rule for onAccountLogout; it is cleared by skipLogoutNotice or by
     * choosing logout in showLogoutDialog.
     */
    private boolean logoutPending = true;


    /**
     * Bound to the main looper, so posted work runs on the main thread;
     * removeCallbacksAndMessages(null) on it drops every pending timeout and post, whichever
     * method queued them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public void playStation(FragmentActivity activity, String url, String name) {
        // A missing name gets a random hex suffix: a Math.random() of 0.5 gives 1 + 32767.5,
        // truncated to 32768, so the name ends in "8000"; the suffix always lies between 1 and
        // ffff.
        if (name == null) {
            name = "TuneIn Radio" + Integer.toHexString((int) (1 + Math.random() * 65535));
        }
        DebugLog.logVerbose(logTag, "准备播放 playUrl=" + url + "  playname=" + name);
        // The station is played as a radio queue tagged with the newTuneIn source, with the stream
        // URL as its search URL.
        org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase source = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
        source.name = name;
        source.source = "newTuneIn";
        source.searchUrl = url;

        PlaylistQueueController.playRadioQueue(source);
        WAApplication.instance.showLoadingWithTimeout(activity, 5000L, null);
        TuneInDialogHelper.setLoading(activity, true);
    }

    @Override
    public void onOptionSelected(FragmentActivity activity, int type) {

    }

    @Override
    public void showLogoutDialog(final FragmentActivity activity, final int type) {
        // Cancel closes the dialog with no action; the logout option is the only path here that
        // reaches logoutAccount.
        PrimeRequestAction.showmessageDialog(
                activity,
                LanguageUtil.getString("newtuneIn_logout"),
                LanguageUtil.getString("newtuneIn_Would_you_like_to_log_out_"),
                LanguageUtil.getString("newtuneIn_Cancel"),
                LanguageUtil.getString("newtuneIn_logout"),
                new PrimeRequestAction.OnPrimeMessagClickListener() {

                    @Override
                    public void onOption() {
                        // the logout notice that follows is not shown
                        logoutPending = false;
                        TuneInDialogHelper.logoutAccount(activity, true, null);
                    }

                    @Override
                    public void onCancle() {
                    }
                });
    }

    @Override
    public void showLogin(FragmentActivity activity, int type) {
        // Starts the account update in login mode for the current device's uuid; a device must be
        // selected, since currentDevice is read without a check.
        TuneInDialogHelper.updateAccount(activity, true, WAApplication.instance.currentDevice.devStatus.uuid, "login");
    }

    @Override
    public void onExit(FragmentActivity activity) {
    }


    @Override
    public void goBack(final FragmentActivity activity) {
        // Inside the music pager, going back switches to the source tab instead of closing the
        // activity.
        if (activity instanceof MusicContentPagersActivity) {
            (((MusicContentPagersActivity) activity)).selectSourceTab(true);
        } else {
            activity.finish();
        }
    }

    @Override
    public void requestDeviceToken(final FragmentActivity activity, final TokenCallback callback) {
        // The device is captured before the request, so the token is stored against the device
        // that was asked even if the current device changes meanwhile.
        final DeviceItem device = WAApplication.instance.currentDevice;
        TuneInActionHelper.fetchDeviceToken(device, new EmptyCallback() {
            @Override
            public void onSuccess(Object obj) {
                // A null result counts as failure; otherwise Gson parses the response body into
                // DeviceTokenInfo, which goes to updateToken before the caller is told of success.
                if (obj != null) {
                    OkHttpResponseItem res = (OkHttpResponseItem) obj;
                    DebugLog.logDebug("LOGIN_TAG", "getTokenFromDevice=" + res.body);
                    DebugLog.logDebug("LOGIN_TAG", "getTokenFromDevice code=" + res.code);
                    DeviceTokenInfo token = new Gson().fromJson(res.body, DeviceTokenInfo.class);
                    TuneInDialogHelper.updateToken(activity, device, token);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    DebugLog.logDebug("LOGIN_TAG", "getTokenFromDevice获取token失败");
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                DebugLog.logDebug("LOGIN_TAG", "getTokenFromDevice获取token失败 e=" + e);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    @Override
    public void onAccountChanged(final FragmentActivity activity) {
        // When not skipped, the dialog's onCancle path refreshes the account for the current
        // device in non-login mode, and onOption does nothing; when skipped, nothing is shown and
        // the flag is re-armed.
        if (accountChangedPending) {
            PrimeRequestAction.showmessageDialog(
                    activity,
                    null,
                    LanguageUtil.getString("newtuneIn_TuneIn_account_has_been_changed"),
                    null,
                    LanguageUtil.getString("newtuneIn_OK"),
                    new PrimeRequestAction.OnPrimeMessagClickListener() {

                        @Override
                        public void onOption() {
                        }

                        @Override
                        public void onCancle() {
                            if (WAApplication.instance.currentDevice != null) {
                                String deviceUuid = WAApplication.instance.currentDevice.devStatus.uuid;
                                TuneInDialogHelper.updateAccount(activity, false, deviceUuid, "other");
                            }
                        }
                    });

        } else {
            accountChangedPending = true;
        }
    }

    @Override
    public void onAccountLogout(final FragmentActivity activity) {
        Log.d("TuneINlogout", "isShowLogoutAccount=" + logoutPending);
        // Follows the same one-shot pattern as onAccountChanged: a pending notice shows a dialog
        // whose onCancle path refreshes the account, while a skipped notice only re-arms the flag.
        if (logoutPending) {
            PrimeRequestAction.showmessageDialog(
                    activity,
                    null,
                    LanguageUtil.getString("newtuneIn_TuneIn_account_has_logout"),
                    null,
                    LanguageUtil.getString("newtuneIn_OK"),
                    new PrimeRequestAction.OnPrimeMessagClickListener() {

                        @Override
                        public void onOption() {
                        }

                        @Override
                        public void onCancle() {
                            if (WAApplication.instance.currentDevice != null) {
                                String deviceUuid = WAApplication.instance.currentDevice.devStatus.uuid;
                                TuneInDialogHelper.updateAccount(activity, false, deviceUuid, "other");
                            }
                        }
                    });
        } else {
            logoutPending = true;
        }

    }

    @Override
    public void togglePlayPause() {
        // Returns silently when no device is selected or the device has no extended info.
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return;
        }
        DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
        if (devInfoExt == null) {
            return;
        }
        // Marks a new start time on the device's pause/play timer before any command, whatever the
        // current status.
        deviceItem.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
        String devPlayStatusString = devInfoExt.getDlnaPlayStatus();
        String currentSourceString = devInfoExt.getDlnaTrackSource();

        // STOPPED and PAUSED_PLAYBACK send play, PLAYING sends pause, and any other status sends
        // nothing; the expected status is then stored locally, so local state reflects the command
        // at once.
        if (devPlayStatusString.equals("STOPPED")) {
            WAApplication.instance.getDeviceController().play();
            devPlayStatusString = "PLAYING";
        } else if (devPlayStatusString.equals("PLAYING")) {
            WAApplication.instance.getDeviceController().pause();
            devPlayStatusString = "PAUSED_PLAYBACK";
        } else if (devPlayStatusString.equals("PAUSED_PLAYBACK")) {
            WAApplication.instance.getDeviceController().play();

            // For the one source checked here, a resumed play keeps the local status at
            // PAUSED_PLAYBACK; every other source moves to PLAYING.
            if (!currentSourceString.equals("Prime")) {
                devPlayStatusString = "PLAYING";
            }
        }
        // An unrecognised status is written back unchanged.
        devInfoExt.setDlnaPlayStatusByLocal(devPlayStatusString);
    }

    @Override
    public void showStation(String type, int id) {
        TuneInDialogHelper.showStation(type, id, null);
    }

    @Override
    public void setVisible(boolean visible) {
    }

    /**
     * Affects only the next onAccountChanged call, which sets the flag back to true.
     */
    @Override
    public void skipAccountChangedNotice() {
        accountChangedPending = false;
    }

    @Override
    public void skipLogoutNotice() {
        logoutPending = false;
    }

    /**
     * Created anew by each showPresetDialog call and shared with the loading and save callbacks.
     */
    private PresetKeyPopup presetDialog;

    @Override
    public void setMiniPlayerVisible(FragmentActivity activity, boolean visible) {
        TuneInDialogHelper.setMiniPlayerVisible(activity, visible);
    }


    @Override
    public void addPreset(final FragmentActivity activity, View parent, TuneInPresetUpload item) {
        Log.d("TUNEINPRESET", "执行了");

        {
            // After conversion, creator and artist are both overwritten with newTuneIn, so the
            // metadata built from albumInfo carries that source tag rather than the station's
            // artist.
            AlbumInfo albumInfo = toAlbumInfo(item);
            albumInfo.creator = "newTuneIn";
            albumInfo.artist = albumInfo.creator;
            albumInfo.playUri = item.getPlayUrl();
            albumInfo.sourceType = "newTuneIn";
            String Metadata = org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper.createMetadata(albumInfo, true);

            PresetModeItem presetModeItem = new PresetModeItem();
            presetModeItem.activity = activity;
            presetModeItem.parent = parent;
            // The paging fields are zero and the album list is null; saveQueue later passes
            // search_page and page_count to setPaging.
            presetModeItem.search_id = 0;
            // The play URL is XML-escaped for both searchUrl and Url, and queueName is the escaped
            // title.
            presetModeItem.searchUrl = PlayListXmlBuilder.XmlEscaper.encodeXml(item.getPlayUrl());
            presetModeItem.title = item.getTitle();
            presetModeItem.search_page = 0;
            presetModeItem.page_count = 0;
            presetModeItem.strImgUrl = item.getAlbumArturi();
            presetModeItem.albumlist = null;
            presetModeItem.queueName = org.teleal.cling.support.playqueue.callback.source.TextUtils2.escapeText(item.getTitle());
            Log.d("TuneinQueue", "queuename=" + org.teleal.cling.support.playqueue.callback.source.TextUtils2.escapeText(item.getTitle()));

            presetModeItem.sourceType = "newTuneIn";
            presetModeItem.Url = PlayListXmlBuilder.XmlEscaper.encodeXml(item.getPlayUrl());
            presetModeItem.Metadata = Metadata;
            // isRadio is copied into the chosen slot's detailed flag when the preset is saved.
            presetModeItem.isRadio = true;


            showPresetDialog(activity, presetModeItem);

        }

    }

    /**
     * Copies the upload's play URL, title, artist, cover, album and song id into a fresh
     * AlbumInfo; addPreset then overrides creator, artist, playUri and sourceType.
     */
    private AlbumInfo toAlbumInfo(TuneInPresetUpload presentItem) {
        AlbumInfo albumInfo = new AlbumInfo();
        albumInfo.playUri = presentItem.getPlayUrl();
        albumInfo.title = presentItem.getTitle();
        albumInfo.artist = presentItem.getArtist();
        albumInfo.albumArtURI = presentItem.getAlbumArturi();
        albumInfo.album = presentItem.getAlbum();
        albumInfo.tuneIn_songid = presentItem.getSong_id();

        return albumInfo;
    }


    @Override
    public void setAlarm(FragmentActivity activity, TuneInAlarmUpload alarmItem) {

        // The alarm list holds a single entry built from the upload.
        List<AlbumInfo> mAlarmAlbumList = new ArrayList<>();

        AlbumInfo albumInfo = toAlbumInfoFromAlarm(alarmItem);
        albumInfo.sourceType = "newTuneIn";


        // toAlbumInfoFromAlarm leaves artist empty, so artist and creator both become TuneIn here.
        if (albumInfo.artist.trim().length() == 0) {
            albumInfo.artist = "TuneIn";
            albumInfo.creator = "TuneIn";
        }

        mAlarmAlbumList.add(albumInfo);

        // The source is marked disabled, named after the station title, and uses the play URL as
        // its search URL.
        org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase source = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
        source.name = albumInfo.title;
        source.source = "newTuneIn";
        source.searchUrl = albumInfo.playUri;
        source.disabled = true;

        playAlarmQueue(activity, source, mAlarmAlbumList);

    }

    /**
     * Duration is fixed at 1000 and album, artist and creator start empty; only the cover, play
     * URL and title come from the alarm.
     */
    public static AlbumInfo toAlbumInfoFromAlarm(TuneInAlarmUpload alarm) {
        AlbumInfo data = new AlbumInfo();
        data.album = "";
        data.albumArtURI = alarm.getImage();
        data.artist = "";
        data.creator = "";
        data.duration = 1000L;
        data.playUri = alarm.getPlayUrl();
        data.title = alarm.getPlayName();
        return data;
    }


    private void playAlarmQueue(final FragmentActivity activity, final org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase source, final List<AlbumInfo> mAlarmAlbumList) {

    }

    private PresetModeItem presetItem = null;

    /**
     * Stores the item in presetItem, which fixQueueName, loadPresetQueue and the slot callbacks
     * read later, and replaces any previous popup; a null item stops before any popup is made.
     */
    public void showPresetDialog(final FragmentActivity activty, PresetModeItem item) {
        presetItem = item;
        if (presetItem == null)
            return;

        presetDialog = new PresetKeyPopup(presetItem.activity);
        presetDialog.setPresetName(presetItem.title);

        presetDialog.setListener(new PresetAdapter2.PresetClickListener() {

            @Override
            public void onPresetClick(final int position, final List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> items) {
                // The rename runs before the duplicate check, so the comparison uses the adjusted
                // name.
                fixQueueName();

                org.teleal.cling.support.playqueue.callback.model.QueueItemInfo queueInfo;
                // The save is refused when some slot holds the new queue name while the tapped
                // slot does not; if the tapped slot already holds that name, no slot triggers the
                // refusal.
                for (int i = 0; i < items.size(); i++) {
                    String strItemName = presetItem.queueName;

                    if (strItemName.equals(items.get(i).name) && !strItemName.equals(items.get(position).name)) {
                        WAApplication.instance.showToast(presetItem.activity, true, AppContext.getString(R.string.This_song_already_exists));
                        return;
                    }

                }
                queueInfo = new org.teleal.cling.support.playqueue.callback.model.QueueItemInfo(presetItem.queueName, presetItem.sourceType, presetItem.searchUrl);
                queueInfo.setPaging(presetItem.search_page, presetItem.page_count);
                // The login username field carries the value returned by
                // TuneInUtils.getQueueExtra.
                queueInfo.loginUsername = TuneInUtils.getQueueExtra(activty);

                // The slot's old name and cover are read before the slot is overwritten, because
                // the success callback uses them to drop the cached entry.
                final String name = items.get(position).name;
                final String picUrl = items.get(position).picUrl;
                // Extra info depends on the slot's previous source: empty for an online-radio
                // source, otherwise the old slot name.
                if (org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isOnlineRadio(items.get(position).source)) {
                    queueInfo.setExtraInfo("");

                } else {
                    queueInfo.setExtraInfo(name);

                }

                // The tapped slot is updated in place in the list being sent, and on success the
                // same object is handed to the popup.
                items.get(position).url = presetItem.Url;
                items.get(position).name = presetItem.queueName;
                items.get(position).source = presetItem.sourceType;
                items.get(position).picUrl = presetItem.strImgUrl;
                items.get(position).detailed = presetItem.isRadio;
                items.get(position).metadata = presetItem.Metadata;

                // Shows a wait indicator with a 5-second hide; saveQueue's result cancels that
                // hide, and the callbacks below hide the indicator directly.
                showLoading((FragmentActivity) presetItem.activity);

                // The device index is one-based: tapping position 0 saves to index 1.
                saveQueue(queueInfo, items, position + 1, new ServiceCallback() {
                    @Override
                    public void onSuccess(Map result) {
                        WAApplication.instance.showLoading(presetItem.activity, false, null);

                        WAApplication.instance.showToast(presetItem.activity, true, AppContext.getString(R.string.Preset_OK));

                        //移除缓存
                        presetDialog.removeCachedList(name, picUrl);
                        presetDialog.replacePreset(items.get(position));
                    }

                    @Override
                    public void onFailure(Throwable cause) {
                        WAApplication.instance.showLoading(presetItem.activity, false, null);

                        WAApplication.instance.showToast(presetItem.activity, true, AppContext.getString(R.string.Fail));

                        // On failure the slot's name, cover, source and detailed flag are blanked,
                        // and the popup shows the slot as empty.
                        items.get(position).name = "";
                        items.get(position).picUrl = "";
                        items.get(position).source = "";
                        items.get(position).detailed = false;
                        presetDialog.setPresetAt(items.get(position), position);
                    }
                });
            }
        });
        // The popup itself is shown only after the slots are fetched.
        loadPresetQueue();
    }


    /**
     * Gives the queue name a fresh suffix from getLocalFormatTime. A name that "_#~" splits into
     * exactly two parts, with a second part of 19 characters containing both '-' and ':', becomes
     * the first part plus the new suffix, with the separator dropped. Otherwise, for a non-empty
     * source type other than the two excluded ones, a name lacking '-' or ':' gets the suffix
     * appended. Empty names are left unchanged.
     */
    private void fixQueueName() {
        if (!TextUtils.isEmpty(presetItem.queueName)) {
            String[] tkns = presetItem.queueName.split("_#~");
            if (tkns.length == 2) {
                if (tkns[1].length() == 19 && tkns[1].indexOf("-") != -1 && tkns[1].indexOf(":") != -1) {
                    presetItem.queueName = tkns[0] + PresetModeItem.getLocalFormatTime();
                }
            } else if (!TextUtils.isEmpty(presetItem.sourceType) && !presetItem.sourceType.equals("Pandora") && !presetItem.sourceType.equals("Douban")) {
                if (presetItem.queueName.indexOf("-") == -1 || presetItem.queueName.indexOf(":") == -1) {
                    presetItem.queueName = presetItem.queueName + PresetModeItem.getLocalFormatTime();
                }

            }
        }

    }


    /**
     * Shows the wait indicator and posts a hide after 5 seconds on the shared handler, so any
     * later removeCallbacksAndMessages(null) also cancels this hide.
     */
    private void showLoading(final FragmentActivity activity) {
        WAApplication.instance.showLoading(activity, true, AppContext.getString(R.string.Please_wait));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(activity, false, null);
            }
        }, 5000);
    }

    /**
     * Sends the queue to the device, then cancels every pending task on the shared handler,
     * including the loading timeouts, and delivers the outcome to callback on the main thread;
     * index is the one-based slot chosen in showPresetDialog.
     */
    protected void saveQueue(final org.teleal.cling.support.playqueue.callback.model.QueueItemInfo queueInfo, final List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> list, final int index, final ServiceCallback callback) {

        PlaylistQueueController.sendQueueToDevice(queueInfo, list, index, new ServiceCallback() {
            @Override
            public void onSuccess(final Map result) {
                if (handler == null)
                    return;
                handler.removeCallbacksAndMessages(null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onFailure(final Throwable cause) {
                if (handler == null)
                    return;
                handler.removeCallbacksAndMessages(null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            cause.printStackTrace();
                            callback.onFailure(cause);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a wait indicator with a 10-second timeout, asks the device for its preset key mapping,
     * and shows the popup centered on the stored parent view once the slots arrive. The popup is
     * refreshed and shown only if it exists, is not already showing and has a parent view set. An
     * error hides the indicator and cancels pending handler tasks without showing anything.
     * showPresetDialog must have set presetItem and presetDialog first.
     */
    void loadPresetQueue() {
        WAApplication.instance.showLoading(presetItem.activity, true, AppContext.getString(R.string.Please_wait));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(presetItem.activity, false, null);

            }
        }, 10000);
        PlaylistQueueController.fetchKeyMapping(new PlaylistQueueController.QueueCallback() {
            @Override
            public void onQueueLoaded(final List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> items) {
                // The indicator is hidden right away here, and the handler clear that follows also
                // drops the 10-second timeout.
                WAApplication.instance.showLoading(presetItem.activity, false, null);
                if (handler == null) {
                    return;
                }
                handler.removeCallbacksAndMessages(null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (presetDialog != null && !presetDialog.isShowing()) {
                            if (presetItem.parent == null)
                                return;
                            presetDialog.refreshPresets(items);
                            presetDialog.showAtLocation(presetItem.parent, Gravity.CENTER, 0, 0);
                        }
                    }
                });

            }

            @Override
            public void onError(final Throwable cause) {
                WAApplication.instance.showLoading(presetItem.activity, false, null);
                handler.removeCallbacksAndMessages(null);
            }
        });


        presetDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }


}
