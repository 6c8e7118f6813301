/*
 * Base fragment for a player footer bar that mirrors the current device's playback state and lets
 * the user toggle playback. A broadcast receiver, registered and unregistered by subclasses,
 * redraws the title, the artist line and the play button from
 * WAApplication.instance.currentDevice.devInfoExt whenever status intents arrive. Clicks go
 * through ControlClickListener, which sends play, pause, stop or queue commands to the device
 * controller, writes the expected status back into devInfoExt and then calls the subclass hooks.
 * As an Observer of the Prime Music notifier, and of the TuneIn notifier when that feature is
 * enabled, update() turns incoming messages into error dialogs or a new blurred footer background.
 * findViews must run before any of these paths touch the views.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.skin.LanguageUtil;
import com.zentalia.amazonmusic_library.utils.PrimeObervableInstaller;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.tuneIn.utils.TuneInNotifier;
import com.views.view.images.BitmapBlurUtil;
import com.galsaza.action.albumart.AlbumArtLoader;
import com.galsaza.action.albumart.BitmapCallback;
import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.newtidal.TidalAccountHelper;
import com.galsaza.action.newtidal.bean.NewTidalPlayErrorInfo;
import com.galsaza.action.prime.PrimePlayHelper;
import com.galsaza.action.tuneIn.TuneInDialogHelper;
import com.galsaza.action.tuneIn.bean.TuneInDlgMsgInfo;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.view.dialog.MessageDialog;
import com.galsaza.view.pagesmsccontent.mymusic.PlayingQueueFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.NewIHeartRadioHomeActivity;
import com.galsaza.view.pagesmsccontent.dialogs.DialogHelper;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

public abstract class PlayerBarFragment extends ContextFragment implements Observer {
    /**
     * Application-level resources, captured in onCreate; the click handler reads the
     * explicit-content dialog strings from them.
     */
    private Resources resources;

    private ImageView coverBlurView = null;

    protected ImageView albumView;

    protected ImageView playButton;
    protected TextView titleView;
    protected TextView singerView;
    protected RelativeLayout footerLayout;

    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper. Observer
     * callbacks and the cover callback post their view changes through it instead of touching
     * views directly.
     */
    protected Handler handler = new Handler();

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.resources = WAApplication.instance.getResources();
        // Observers are added here and removed in onDestroy, so this fragment receives notifier
        // messages for its whole lifetime, not just while it is visible.
        PrimeObervableInstaller.me().addObserver(this);
        if (AppConfig.tuneInEnabled) {
            TuneInNotifier.getInstance().addObserver(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The TuneIn removal is gated by the same AppConfig.tuneInEnabled flag as the add in
        // onCreate, so each add has a matching remove as long as the flag does not change in
        // between.
        PrimeObervableInstaller.me().deleteObserver(this);
        if (AppConfig.tuneInEnabled) {
            TuneInNotifier.getInstance().deleteObserver(this);
        }
    }

    /**
     * Precondition for everything else: rootView must be the inflated footer layout. The receiver,
     * the click listener and the cover updates all dereference these fields without null checks,
     * except the AlbumMessage path.
     */
    protected void findViews(View rootView) {
        albumView = rootView.findViewById(R.id.vsong_album);
        playButton = rootView.findViewById(R.id.vsong_play);

        titleView = rootView.findViewById(R.id.vsong_title);
        singerView = rootView.findViewById(R.id.vsong_singer);
        coverBlurView = rootView.findViewById(R.id.vcover_blur_fg);
        footerLayout = rootView.findViewById(R.id.vfooter);
    }

    /**
     * Guards registerStatusReceiver and unregisterStatusReceiver so repeated calls neither
     * register the receiver twice nor unregister a receiver that is not registered. Android throws
     * IllegalArgumentException in the second case.
     */
    boolean registered = false;
    /**
     * Handles the three status intents registered in registerStatusReceiver and ignores any other
     * action it receives.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DeviceInfoExt devInfoExt;
            // With no current device, no intent is handled at all, so the bar keeps whatever it
            // last showed.
            DeviceItem currentDevice = WAApplication.instance.currentDevice;
            if (currentDevice != null) {
                devInfoExt = currentDevice.devInfoExt;
            }
            else {
                return;
            }

            String action = intent.getAction();
            // Action strings are compared exactly, so they must match the filter strings in
            // registerStatusReceiver character for character, including the trailing space.
            if (action.equals("album info update ")) {
                String title = "";
                DeviceItem selDevice = WAApplication.instance.currentDevice;
                // The title line shows the device name, falls back to ssidName when the name is
                // blank, and becomes empty when both are blank or there is no device.
                if (selDevice != null) {
                    title = selDevice.Name;
                    if (title.trim().length() == 0) {
                        title = selDevice.ssidName;
                        if (title.trim().length() == 0) {
                            title = "";
                        }
                    }
                }
                titleView.setText(title);

                // The second line is built as "title - artist". For example, a title of "Song" and
                // an artist of "Band" give "Song - Band".
                String s1 = devInfoExt.albumInfo.title + " - ";
                String trackSource = devInfoExt.getDlnaTrackSource();
                String s2 = devInfoExt.albumInfo.artist;

                // For a TuneIn source the artist part is replaced by the localized TuneIn label,
                // but only while the network is connected. A new-TuneIn source gets the label
                // regardless of connectivity.
                if (org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isTuneIn(trackSource) && NetworkUtils.isConnected()) {
                    s2 = PlayerBarFragment.this.getString(R.string.TuneIn);
                }
                Log.d("TuneInSub", "trackSource=" + trackSource);

                if (org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isNewTuneIn(trackSource)) {
                    s2 = PlayerBarFragment.this.getString(R.string.TuneIn);
                }
                Log.d("TuneInSub", "IPlayQueueTypeImpl.isExtNewTuneRadio(trackSource)="
                        + org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isNewTuneIn(trackSource));

                String s = s1 + s2;

                // Blank metadata gives " - ", which trims to "-" and is cleared. A title with an
                // empty artist still shows as "Song - ".
                if (s.trim().equals("-")) {
                    s = "";
                }
                Log.d("TuneInSub", "songInfo=" + s);
                singerView.setText(s);

                MenuSlideManager.getInstance().notifyFragmentHide();
            } else if (action.equals("album cover update ")) {
                onCoverUpdated();
            } else if (action.equals("play status update")) {

                // The button is refreshed from the device-reported status, which may overwrite the
                // optimistic status written by a click.
                updatePlayButton(devInfoExt.getDlnaPlayStatus());

                // Whatever fragment currently sits in the R.id.vfrag container is told to refresh
                // its own play indicator, but only if it is a FavoriteAlbumsFragment or a
                // PlayingQueueFragment. This uses getActivity(), so the fragment must still be
                // attached.
                Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.vfrag);
                if (frag != null) {
                    if (frag instanceof FavoriteAlbumsFragment) {
                        FavoriteAlbumsFragment fragmnet = (FavoriteAlbumsFragment) frag;
                        fragmnet.refreshPlayIcon();
                    }
                    else if (frag instanceof PlayingQueueFragment) {
                        PlayingQueueFragment fragmnet = (PlayingQueueFragment) frag;
                        fragmnet.updatePlayingState();
                    }
                }
            }
        }
    };

    private AlbumArtLoader albumArtLoader = new AlbumArtLoader();

    /**
     * Scales the cover to the footer's measured size and blurs it with radius 65, then posts the
     * UI change to handler. If the footer has not been laid out yet, its width or height is 0 and
     * createScaledBitmap throws. The catch then falls back to the default drawables.
     */
    final BitmapCallback coverCallback = new BitmapCallback() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap) {
            Bitmap srcBmp_Blurred;
            try {
                int wid = footerLayout.getMeasuredWidth();
                int hgh = footerLayout.getMeasuredHeight();
                Bitmap srcBtm = null;

                srcBtm = Bitmap.createScaledBitmap(bitmap, wid, hgh, true);
                srcBmp_Blurred = BitmapBlurUtil.blur(srcBtm, 65, false);
            } catch (Throwable e) {
                if (handler == null)
                    return;
                // the blurred bitmap could not be created
                final Bitmap noBlurred = null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (noBlurred == null) {
                            albumView.setImageResource(R.drawable.devicemanage_devicelist_003);
                            footerLayout.setBackgroundResource(R.drawable.icon_btm_common_bg);
                        } else {
                            albumView.setImageBitmap(bitmap);
                            footerLayout.setBackgroundDrawable(new BitmapDrawable(noBlurred));
                        }
                    }
                });
                return;
            }

            // This point is reached only when scaling and blurring did not throw. A null blur
            // result still falls back to the default drawables inside the posted runnable.
            if (handler == null)
                return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (srcBmp_Blurred == null) {
                        albumView.setImageResource(R.drawable.devicemanage_devicelist_003);
                        footerLayout.setBackgroundResource(R.drawable.icon_btm_common_bg);
                    } else {
                        albumView.setImageBitmap(bitmap);
                        footerLayout.setBackgroundDrawable(new BitmapDrawable(srcBmp_Blurred));
                    }
                }
            });
        }
    };

    private void onCoverUpdated() {
    }

    /**
     * Must be called while the fragment is attached, because the receiver is registered on the
     * hosting activity. The registered flag makes repeat calls no-ops.
     */
    protected void registerStatusReceiver() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("play status update");
            filter.addAction("album info update ");
            filter.addAction("album cover update ");
            filter.addAction("update load place holder");
            getActivity().registerReceiver(statusReceiver, filter);
            registered = true;
        }
    }

    protected void unregisterStatusReceiver() {
        if (registered) {
            // Unregisters from the activity, so it must be called with the same attached activity
            // that registerStatusReceiver used.
            getActivity().unregisterReceiver(statusReceiver);
            registered = false;
        }
    }

    /**
     * Maps the DLNA status to a drawable. STOPPED and PAUSED_PLAYBACK both show the pause-named
     * drawable, and PLAYING shows the play-named one. Any other value, such as TRANSITIONING,
     * leaves the button unchanged.
     */
    private void updatePlayButton(String playStatus) {
        if (playStatus.equals("STOPPED")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        } else if (playStatus.equals("PLAYING")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
        } else if (playStatus.equals("PAUSED_PLAYBACK")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    /**
     * Holds the listener that the click handler calls back into; it stays null until
     * setClickListener is called.
     */
    PlayerBarFragment.ControlClickListener clickListener;

    /**
     * Requires findViews first. The listener is attached to the play button and the footer only,
     * so the albumView branch of onClick fires only if that listener is set on albumView
     * elsewhere.
     */
    public void setClickListener(PlayerBarFragment.ControlClickListener l) {
        clickListener = l;
        playButton.setOnClickListener(l);
        footerLayout.setOnClickListener(l);
    }

    /**
     * Inner class, so playButton, albumView and footerLayout in onClick refer to the enclosing
     * fragment's views. Subclasses implement the two hooks that run after the built-in handling.
     */
    abstract class ControlClickListener implements View.OnClickListener {
        public abstract void onControlClick(View view);

        public abstract void onFooterClick(View view);

        @Override
        public void onClick(View v) {
            DeviceInfoExt devInfoExt;
            DeviceItem currentDevice = WAApplication.instance.currentDevice;
            // Without a current device every click is dropped, including footer clicks, so the
            // subclass hooks are not called either.
            if (currentDevice != null) {
                devInfoExt = currentDevice.devInfoExt;
            }
            else {
                return;
            }

            if (v == playButton) {

                DeviceItem selectedDevice = WAApplication.instance.currentDevice;
                if (selectedDevice != null) {
                    // A play-button click is dropped when the device's mPausePlayDelayedTimer
                    // reports !isValidate(); otherwise updateStartTime() is called before any
                    // command is sent.
                    if (!selectedDevice.devInfoExt.mPausePlayDelayedTimer.isValidate()) return;
                    selectedDevice.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
                }

                String status = devInfoExt.getDlnaPlayStatus();

                // Live iHeartRadio stations do not pause. PLAYING sends stop and records STOPPED,
                // and any other status restarts CurrentQueue at index 0 and records TRANSITIONING,
                // which updatePlayButton leaves as is.
                if (devInfoExt.getDlnaTrackSource().equals("iHeartRadio") && ((IHeartRadioAlbumInfo) devInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                    if (status.equals("PLAYING")) {
                        WAApplication.instance.getDeviceController().stop();
                        status = "STOPPED";
                    } else {
                        WAApplication.instance.getDeviceController().playQueueWithIndex("CurrentQueue", 0);
                        status = "TRANSITIONING";
                    }
                } else {
                    if (status.equals("STOPPED")) {
                        // When a stopped non-live iHeartRadio source is resumed, the account's
                        // customRadio flag decides what happens. "0" shows the restriction dialog
                        // and returns with the status untouched, and "1" replays CurrentQueue from
                        // index 0. With no user info, or any other value, nothing is sent and
                        // STOPPED is written back.
                        if (devInfoExt.getDlnaTrackSource().equals("iHeartRadio") && devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo && !((IHeartRadioAlbumInfo) devInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                            NIHeartRadioGetUserInfoItem getUserInfoItem = IHeartAccountStore.getInstance().getUserInfo();
                            if (getUserInfoItem != null && getUserInfoItem.customRadio.equals("0")) {
                                DebugLog.logVerbose("IHEART_NEW", "播放时判断Explicit Content的设置");
                                showExplicitContentDialog(resources.getString(R.string.Explicit_Content_Restricted),
                                        resources.getString(R.string.Custom_Radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_options),
                                        resources.getString(R.string.Cancel),
                                        resources.getString(R.string.Options));
                                return;
                            } else if (getUserInfoItem != null && getUserInfoItem.customRadio.equals("1")) {
                                WAApplication.instance.getDeviceController().playQueueWithIndex("CurrentQueue", 0);
                                status = "PLAYING";
                            }
                        } else {
                            WAApplication.instance.getDeviceController().play();
                            status = "PLAYING";
                        }
                    } else if (status.equals("PLAYING")) {
                        // Outside the live-station case, PLAYING always goes to pause, and pause
                        // is recorded immediately instead of waiting for the device to report it.
                        WAApplication.instance.getDeviceController().pause();
                        status = "PAUSED_PLAYBACK";
                    } else if (status.equals("PAUSED_PLAYBACK")) {
                        // 暂停播放中点击播放时进行判断
                        if (devInfoExt.getDlnaTrackSource().equals("iHeartRadio") && devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo && !((IHeartRadioAlbumInfo) devInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                            NIHeartRadioGetUserInfoItem getUserInfoItem = IHeartAccountStore.getInstance().getUserInfo();
                            // This applies the same customRadio "0" restriction as the stopped
                            // case. Every other outcome here, including missing user info, falls
                            // through to play().
                            if (getUserInfoItem != null && getUserInfoItem.customRadio.equals("0")) {
                                showExplicitContentDialog(resources.getString(R.string.Explicit_Content_Restricted),
                                        resources.getString(R.string.Custom_Radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_options),
                                        resources.getString(R.string.Cancel),
                                        resources.getString(R.string.Options));
                                return;
                            }
                        }
                        WAApplication.instance.getDeviceController().play();
                        status = "PLAYING";
                    }


                }
                // The expected status is stored before the device confirms it, so the button flips
                // at once. The next "play status update" broadcast then redraws it from the
                // device-reported value.
                devInfoExt.setDlnaPlayStatus(status);

                updatePlayButton(status);
                if (clickListener != null) {
                    clickListener.onControlClick(v);
                }
            } else if (v == albumView) {
                if (clickListener != null) {
                    clickListener.onControlClick(v);
                    footerLayout.performClick();
                }
            } else if (v == footerLayout) {
                if (clickListener != null) {
                    clickListener.onFooterClick(v);
                }
            }

        }
    }


    @Override
    public void update(Observable observable, Object data) {
        if (data != null) {
            if (data instanceof MessageItem) {
                MessageItem item = (MessageItem) data;
                // A new-Tidal status item carries its error JSON in the account field. It is
                // unescaped first when it is non-empty, then parsed into NewTidalPlayErrorInfo and
                // shown against the current activity.
                if (item.getMessage() != null && item.getType() == MessageType.Type_New_Tidal_Status){
                    String msg = item.getMessage().account;
                    if (!TextUtils.isEmpty(msg)){
                        msg = org.teleal.cling.support.playqueue.callback.source.TextUtils2.unescapeText(msg);
                    }
                    NewTidalPlayErrorInfo errorInfo = JsonUtils.fromJson(msg, NewTidalPlayErrorInfo.class);
                    TidalAccountHelper.showPlayError(getActivity(),errorInfo);
                }
            }
            String message = data.toString();
            if (message.contains("PRIMEMUSIC")) {
                // Prime messages are matched by substring. LOGOUT takes priority, messages
                // containing "eventType" are parsed as JSON, and anything else is shown as a plain
                // message.
                if (message.contains("PRIMEMUSIC_LOGOUT")) {
                    PrimePlayHelper.deviceLogout();
                } else if (message.contains("eventType")) {
                    // Every "PRIMEMUSIC" occurrence is removed, not just a prefix, so the
                    // remaining text must be a valid JSON object.
                    String json = message.replace("PRIMEMUSIC", "");
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String eventType = jsonObject.getString("eventType");
                        // For a playError, the nested "result" object names its own payload key.
                        // For example, if result.result is "#abc", the "#" is stripped and
                        // result.abc.abc is the object passed to showErrorMsg.
                        if (eventType.equals("playError")&&json.contains("result")){
                            JSONObject error =jsonObject.getJSONObject("result");
                            String result = error.getString("result");
                            result = result.replace("#","");
                            JSONObject object = error.getJSONObject(result);
                            JSONObject msgObject = object.getJSONObject(result);
                            PrimePlayHelper.showErrorMsg(getActivity(),msgObject.toString());
                        }else{
                            PrimePlayHelper.showPrimeMsg(getActivity(), json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else{
                    PrimePlayHelper.showPrimeMsg(getActivity(), message);
                }

            }

            //TUNEIN播放错误,禁止播放处理
            String msg = data.toString();
            // Both substrings may appear anywhere in toString(), not necessarily together or in a
            // particular field. All dialog texts come from LanguageUtil keys.
            if (msg.contains("newTuneIn") && msg.contains("207")) {
                TuneInDlgMsgInfo info = new TuneInDlgMsgInfo();
                info.setOption(LanguageUtil.getString("newtuneIn_OK"));
                info.setTitle(LanguageUtil.getString("newtuneIn_name"));
                info.setMsg(LanguageUtil.getString("newtuneIn_This_content_cannot_be_played_"));
                TuneInDialogHelper.showConfirm(getActivity(), info, null);
            }



            // Only the common blurred-background type is handled; other AlbumMessage types are
            // ignored.
            if (data instanceof AlbumMessage) {
                final AlbumMessage albumMessage = (AlbumMessage) data;
                if (albumMessage.getType() == MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG) {
                    if (handler == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable can run after the views are gone or before findViews
                            // has run, so it checks them again here.
                            if (albumView == null || footerLayout == null) {
                                return;
                            }

                            // The payload is expected to be an Object array whose index 0 is the
                            // album art and index 1 is the bitmap to blur. A null blur source
                            // resets both views to the default drawables.
                            Object[] list = (Object[]) albumMessage.getData();
                            Bitmap albumBitmap = (Bitmap) list[0];
                            Bitmap blurBitmap = (Bitmap) list[1];
                            if (blurBitmap == null) {
                                albumView.setImageResource(R.drawable.devicemanage_devicelist_003);
                                footerLayout.setBackgroundResource(R.drawable.icon_btm_common_bg);
                            } else {
                                albumView.setImageBitmap(albumBitmap);
                                try {
                                    // The image is scaled to the footer's measured size without
                                    // filtering and then blurred with radius 65. If the footer is
                                    // not laid out yet, zero sizes make the scaling throw, and the
                                    // catch uses the unblurred source as the background instead.
                                    Bitmap bitmapTemp = Bitmap.createScaledBitmap(
                                            blurBitmap,
                                            footerLayout.getMeasuredWidth(),
                                            footerLayout.getMeasuredHeight(),
                                            false);

                                    Bitmap bitmap = BitmapBlurUtil.blur(bitmapTemp, 65, false);
                                    // A null blur result leaves the previous footer background in
                                    // place. Only the album image has been updated at that point.
                                    if (bitmap != null) {
                                        footerLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                                    }
                                } catch (Throwable e) {
                                    footerLayout.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows a two-button dialog. Cancel only dismisses it, while Options opens the iHeartRadio
     * home screen and then dismisses it.
     */
    private void showExplicitContentDialog(String title, String message, String cancle, String option) {
        DialogHelper.showOption(getActivity(), title, message, cancle, option, new MessageDialog.DialogClickListener() {
            @Override
            public void clickCancel() {
                DialogHelper.dismissCurrent();
            }

            @Override
            public void clickOption() {
                Intent intent = new Intent(getActivity(), NewIHeartRadioHomeActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing NewIHeartRadioHomeActivity in the
                // task and finishes any activities above it, instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                DialogHelper.dismissCurrent();
            }
        });
    }
}
