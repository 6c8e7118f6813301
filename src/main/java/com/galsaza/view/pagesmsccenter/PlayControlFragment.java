/*
 * Drives the full-screen player page: it reads the current speaker's playback state from the
 * shared application object, paints track text, cover, progress, loop mode, source label and
 * button states, and sends user actions (play, skip, seek, loop mode, volume, ratings, favourites)
 * back to the speaker's controller. State arrives by three routes: a broadcast receiver registered
 * between onResume and onPause, the AlbumInfoNotifier observer added in onCreate, and replies to
 * the fragment's own network calls. View work from the second and third routes is posted to
 * uiHandler on the main looper. refreshAll is the full repaint, and most receiver actions run a
 * narrow update and then refreshAll(false) as well. initViews must run before bindListeners and
 * before any update, since every view field is null until then; per-source rules are keyed on the
 * track source and play medium strings.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zentalia.tuneIn.presenter.FavoritePresenter;
import com.zentalia.tuneIn.utils.TuneInUrlUtils;
import com.zentalia.tuneIn.utils.TuneInUtils;
import com.zentalia.tuneIn.view.favorite.listener.FavoriteResultListener;
import com.skin.LanguageUtil;
import com.galsaza.action.MultiroomApi;
import com.galsaza.action.image.AlbumArtFileLocator;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.albumart.AlbumArtLoader;
import com.galsaza.action.albumart.AlbumArtRequest;
import com.galsaza.action.albumart.SharedAlbumArtLoader;
import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.iheart.IHeartActionHelper;
import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.newtidal.TidalAccountHelper;
import com.galsaza.action.prime.PrimeRequestAction;
import com.zentalia.amazonmusic_library.bean.StationsTrackDefintion;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.albuminfo.AlbumMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.NIHeartRadioStreamUrlItem;
import com.galsaza.model.newiheartradio.model.FavoriteStation;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.SlaveDeviceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.service.delayvolume.DelayVolumeListener;
import com.galsaza.service.delayvolume.DelayVolumeSeekListener;
import com.galsaza.service.delayvolume.DelayedTimer;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.view.dialog.LinkOkDialog;
import com.galsaza.view.dialog.MessageDialog;
import com.galsaza.view.pagesmsccontent.BottomPlayerFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.NewIHeartRadioHomeActivity;
import com.galsaza.view.pagesmsccontent.dialogs.DialogHelper;
import config.AppConfig;
import org.teleal.cling.support.playqueue.callback.source.SourceClassifier;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Player page fragment. It is the FavoriteResultListener handed to the FavoritePresenter built in
 * initViews, so it receives that presenter's add and delete results. It is also an Observer of
 * AlbumInfoNotifier, registered in onCreate and removed in onDestroy. Most fields are views looked
 * up in initViews; the rest hold rating, favourite, volume-bubble and progress state shared
 * between click handlers and refreshes.
 */
public class PlayControlFragment extends Fragment implements FavoriteResultListener, Observer {

    /**
     * Set by refreshAll, and only while AppConfig.primeMusicEnabled is on, to whether the current
     * track source is exactly "Prime". It is static and public, so it can be read without a
     * reference to this fragment, and it keeps its last value while the flag is off.
     */
    public static boolean isPrimeSource;

    /**
     * Static flag read by restoreHeader: when true, the header's margins are reset to 0 and the
     * flag is cleared. Nothing in this class sets it to true.
     */
    public static boolean headerHidden;

    /**
     * Inflated once and kept across onCreateView calls, so the same view hierarchy is reused when
     * the fragment's view is created again.
     */
    private View rootView;

    private ImageView playModeButton;//循环模式按钮
    private ImageView prevButton, nextButton, playButton, presetButton;
    private ImageView moreButton, backImage;
    private Button tuneInStopButton;

    private RelativeLayout headerLayout;
    private RelativeLayout playControlBox;//整个下半部分的布局
    private RelativeLayout tuneInControlBox;
    private RelativeLayout timeBox;
    private ImageView iHeartFavoriteImage;
    private Button tuneInPrevButton, tuneInNextButton;
    private RelativeLayout normalAlbumLayout;
    private ImageView tuneInAlbumImage;// TuneIn 补充
    private ImageView tuneInFavoriteButton;// TuneIn 补充
    private ImageView tuneInPlayButton;// TuneIn 补充
    private ImageView albumFrameBg;// TuneIn 补充
    private FavoritePresenter tuneInFavoriteManager;
    private ImageView thumbUpButton, thumbDownButton;
    /**
     * Set through setPagerHidden; resetPlayerViews reads it to choose the back arrow's visibility
     * and whether the host pager may scroll.
     */
    private boolean pagerHidden = false;
    private TextView artistText, songText, albumText;
    private ImageView albumArtFrame;

    private TextView titleText, tickText, totalTimeText, qualityText;
    /**
     * Main progress bar. Its max is the track's total time, so its progress is in tick-time units;
     * addVolumeItem also borrows its drawable bounds for the volume rows.
     */
    private SeekBar progressSeekBar;

    private TextView sourceText = null;
    private ImageView sourceImage = null;
    private ImageView flacImage = null;
    /**
     * bubbleCenterContainer holds the volume rows built by addVolumeItem; volumeBubbleContainer is
     * the panel that is shown and hidden around them.
     */
    private RelativeLayout bubbleCenterContainer = null;
    private RelativeLayout volumeBubbleContainer = null;
    /**
     * Created on first use by removeFavorite and then reused for every later delete request.
     */
    RemoveFavoriteCallback removeFavoriteCallback;
    /**
     * Touch layer over the bubble; hideBubbleOnTouch closes the bubble when a touch on it lands
     * outside the volume panel.
     */
    private ImageView bubbleForeground = null;

    /**
     * Rating key of the current Prime track: the station's rating URL from the metadata with the
     * first track's own rating URI appended. It is the key in the PrimeMusicConfig preferences and
     * is sent with thumb requests; it stays empty until updatePrimeThumbs succeeds.
     */
    private String primeRatingUri = "";
    /**
     * Last known thumb state: "thumbs_up", "thumbs_down", "neutral", or empty before any rating is
     * read. The thumb buttons toggle against this value.
     */
    private String primeRatingState = "";
    private ImageView shadowImage = null;
    /**
     * Bundle keys for messages to uiHandler. A true changeVolumeKey asks for the hide-bubble
     * check, and a true sendVolumeKey carries a device (deviceKey) and a volume (volumeKey) to
     * apply. A message with neither key set to true is treated as iHeart styling.
     */
    private static String changeVolumeKey = "change volume";
    private static String sendVolumeKey = "send volume";
    private static String deviceKey = "device";
    private static String volumeKey = "volume";

    /**
     * Restarted by each TuneIn favourite callback except delete failure; refreshFavoriteIfValid
     * repaints the favourite button only while isValidate() returns true.
     */
    private DelayedTimer favoriteTimer = new DelayedTimer(5000);
    /**
     * Restarted on each accepted rewind or fast-forward. While the device reports TRANSITIONING, a
     * tap is dropped unless the matching timer's isValidate() returns true.
     */
    private DelayedTimer rewindTimer = new DelayedTimer(4000);
    private DelayedTimer forwardTimer = new DelayedTimer(4000);
    /**
     * Handler on the main looper. Callbacks that may come from another thread post their view work
     * here, and the volume bubble uses delayed messages on it. handleMessage chooses one of three
     * cases by bundle keys: the hide-bubble check, applying a volume, or otherwise the
     * iHeart-or-not styling sent by sendIHeartFlag.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Bundle.getBoolean returns false for a missing key. A message from sendIHeartFlag
            // carries only "iheart", so it falls through to the last branch.
            Bundle bundle = msg.getData();
            if (bundle.getBoolean(changeVolumeKey)) {
                hideVolumeBubble();
            } else if (bundle.getBoolean(sendVolumeKey)) {
                DeviceItem device = (DeviceItem) bundle.getSerializable(deviceKey);
                int volume = bundle.getInt(volumeKey);
                setDeviceVolume(device, volume);
            } else {
                boolean isIHeart = bundle.getBoolean("iheart");
                final DeviceInfoExt deviceInfoExt = getCurrentDevInfo();
                if (deviceInfoExt == null) return;
                // iHeart styling: left-aligned white source text, a visible favourite heart, and a
                // red progress fill for non-LIVE stations. Album info that is not
                // IHeartRadioAlbumInfo leaves the progress area untouched.
                if (isIHeart) {
                    sourceText.setGravity(Gravity.LEFT);
                    sourceText.setTextColor(resources.getColor(R.color.white));
                    iHeartFavoriteImage.setVisibility(View.VISIBLE);
                    if (deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
                        IHeartRadioAlbumInfo albumInfo = (IHeartRadioAlbumInfo) deviceInfoExt.albumInfo;
                        // A LIVE station hides the time row (INVISIBLE, so the layout keeps its
                        // space) and keeps the bar's current drawable.
                        if (albumInfo.stationType.toUpperCase().equals("LIVE")) {
                            timeBox.setVisibility(View.INVISIBLE);
                        } else {

                            // CUSTOM stations show their progress but disable the bar, so the user
                            // cannot seek; other non-LIVE types can seek.
                            if (albumInfo.stationType.toUpperCase().equals("CUSTOM")) {
                                progressSeekBar.setEnabled(false);
                            } else progressSeekBar.setEnabled(true);
                            // The bounds are read before the drawable is replaced and set back
                            // afterwards, so the new layers draw in the same rectangle straight
                            // away instead of waiting for the next layout pass.
                            Rect bounds = progressSeekBar.getProgressDrawable().getBounds();
                            Drawable backgroundDrawable = new ColorDrawable(resources.getColor(R.color.gray));
                            Drawable secondProgress = new ColorDrawable(resources.getColor(R.color.gray));
                            Drawable progressDrawable = new ColorDrawable(resources.getColor(R.color.red));
                            // A ScaleDrawable with horizontal scale 1 and vertical -1 grows only
                            // in width as its level rises. SeekBar sets that level on the layer
                            // tagged android.R.id.progress, so this layer becomes the fill.
                            ScaleDrawable d = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1, -1);
                            Drawable[] progressDrawables = {backgroundDrawable, secondProgress, d};
                            LayerDrawable layerDrawable = new LayerDrawable(progressDrawables);
                            // The standard ids let the SeekBar find the background, secondary and
                            // main progress layers inside the LayerDrawable.
                            layerDrawable.setId(0, android.R.id.background);
                            layerDrawable.setId(1, android.R.id.secondaryProgress);
                            layerDrawable.setId(2, android.R.id.progress);
                            progressSeekBar.setProgressDrawable(layerDrawable);
                            progressSeekBar.getProgressDrawable().setBounds(bounds);
                            timeBox.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Non-iHeart styling: seeking is disabled for the ALEXA and ALEXA_PANDORA
                    // media (compared trimmed and upper-cased) and enabled for every other medium;
                    // the fill is white and the time row is shown.
                    String playMedium = deviceInfoExt.getDlnaPlayMedium();
                    if (playMedium != null && (playMedium.trim().toUpperCase().equals("ALEXA") || playMedium.trim().toUpperCase().equals("ALEXA_PANDORA"))) {
                        progressSeekBar.setEnabled(false);
                    } else {
                        progressSeekBar.setEnabled(true);
                    }
                    sourceText.setGravity(Gravity.CENTER);
                    sourceText.setTextColor(resources.getColor(R.color.gray));
                    iHeartFavoriteImage.setVisibility(View.INVISIBLE);
                    Rect bounds = progressSeekBar.getProgressDrawable().getBounds();
                    Drawable backgroundDrawable = new ColorDrawable(resources.getColor(R.color.gray));
                    Drawable secondProgress = new ColorDrawable(resources.getColor(R.color.gray));
                    Drawable progressDrawable = new ColorDrawable(resources.getColor(R.color.white));
                    ScaleDrawable d = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1, -1);
                    Drawable[] progressDrawables = {backgroundDrawable, secondProgress, d};
                    LayerDrawable layerDrawable = new LayerDrawable(progressDrawables);
                    layerDrawable.setId(0, android.R.id.background);
                    layerDrawable.setId(1, android.R.id.secondaryProgress);
                    layerDrawable.setId(2, android.R.id.progress);
                    progressSeekBar.setProgressDrawable(layerDrawable);
                    progressSeekBar.getProgressDrawable().setBounds(bounds);
                    timeBox.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Scale of 2 in both axes, applied by setCoverBitmap when it cuts the shadow piece out of the
     * cover.
     */
    private Matrix scaleMatrix = null;
    /**
     * Maps an album art URI to a local file; loadAlbumCover decodes that file when it exists.
     */
    private AlbumArtFileLocator coverCache = null;
    /**
     * Application-level resources, set in initViews. They are null until then, so code that uses
     * them must run after onCreateView.
     */
    private Resources resources = null;

    /**
     * Makes sure the receiver is registered at most once while resumed and unregistered only if it
     * was registered.
     */
    boolean receiverRegistered = false;

    /**
     * Joins AlbumInfoNotifier's observers until onDestroy. The scale matrix and cover locator are
     * built here because setCoverBitmap and loadAlbumCover rely on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlbumInfoNotifier.getInstance().addObserver(this);
        scaleMatrix = new Matrix();
        scaleMatrix.setScale(2, 2);
        coverCache = new AlbumArtFileLocator(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the layout. Later calls reuse the cached view and first detach
        // it from its old parent, because Android throws when a view that already has a parent is
        // added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_play_control, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // initViews looks up each view again in the reused root and bindListeners sets the
        // listeners again, so both can run repeatedly. Their order matters because the listeners
        // go onto the fields that initViews fills.
        initViews();
        bindListeners();
        notifyIdle();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!receiverRegistered) {
            // Action strings are matched exactly, trailing and doubled spaces included, so they
            // must equal what the senders put in their intents. "play medium update " and "mute
            // update " have no branch of their own in statusReceiver; they only trigger its
            // closing refreshAll(false).
            IntentFilter filter = new IntentFilter();
            filter.addAction("play medium update ");
            filter.addAction("volume update ");
            filter.addAction("album info update ");
            filter.addAction("album cover update ");
            filter.addAction("tracksource update ");
            filter.addAction("total time update ");
            filter.addAction("tick time update ");
            filter.addAction("play status update");
            filter.addAction("play mode update ");
            filter.addAction("alias   update");
            filter.addAction("all status   update");
            filter.addAction("mute update ");
            filter.addAction("play controller volume bar hide");
            filter.addAction("update groupname or devicename");

            getActivity().registerReceiver(statusReceiver, filter);
            receiverRegistered = true;
        }

        // Full repaint, play mode included, so the page is current when the user comes back from
        // another screen.
        refreshAll(true);
    }

    /**
     * Broadcasts sent while paused are missed; the refreshAll(true) in onResume catches up on
     * them.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (receiverRegistered) {
            getActivity().unregisterReceiver(statusReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Used when the fragment is a pager page. Hiding only restores the header. Showing waits 200
     * ms on uiHandler, then repaints without the play-mode step and restores the header.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            restoreHeader();
            return;
        }

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAll(false);
                restoreHeader();
            }
        }, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoNotifier.getInstance().deleteObserver(this);
    }

    public void setPagerHidden(boolean pagerHidden) {
        this.pagerHidden = pagerHidden;
    }

    /**
     * Returns the page to its normal state: track texts and cover visible, volume bubble emptied
     * and hidden. With pagerHidden false the back arrow is INVISIBLE and the host pager may
     * scroll; with it true the arrow shows and scrolling is turned off. The work is posted to
     * uiHandler, and each view is null-checked because this can run before initViews.
     */
    public void resetPlayerViews() {
        if (uiHandler == null) return;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (songText != null)
                    songText.setVisibility(View.VISIBLE);
                if (artistText != null)
                    artistText.setVisibility(View.VISIBLE);
                if (albumArtFrame != null)
                    albumArtFrame.setVisibility(View.VISIBLE);
                if (bubbleCenterContainer != null)
                    bubbleCenterContainer.removeAllViews();
                if (volumeBubbleContainer != null)
                    volumeBubbleContainer.setVisibility(View.GONE);
                boolean canVisible = !pagerHidden;
                if (backImage != null)
                    backImage.setVisibility(canVisible ? View.INVISIBLE : View.VISIBLE);
                if (getActivity() != null && getActivity() instanceof MusicContentPagersActivity)
                    ((MusicContentPagersActivity) getActivity()).setPagerScrollable(canVisible);
            }
        });
    }

    /**
     * Full repaint from the current device's DeviceInfoExt; it does nothing when no device is
     * current. The flag only decides whether updatePlayMode runs. The preset block below overrides
     * the preset visibility set by updateLayoutForTuneIn, so it must stay after that call.
     */
    private void refreshAll(boolean refreshFavorite) {
        final DeviceInfoExt deviceInfoExt = getCurrentDevInfo();
        if (deviceInfoExt == null) return;

        loadAlbumCover(deviceInfoExt);
        updateButtonStates(deviceInfoExt);
        refreshDeviceName();
        updateTrackInfo(deviceInfoExt);
        updateSourceLabel(deviceInfoExt);
        updateProgress(deviceInfoExt);
        updatePlayButtons(deviceInfoExt.getDlnaPlayStatus());
        if (refreshFavorite) updatePlayMode(deviceInfoExt);

        updateLayoutForTuneIn(deviceInfoExt);

        refreshFavoriteIfValid(deviceInfoExt);

        // The preset button shows only when the device supports presets and, for a new-TuneIn
        // source, only when TuneInConfig.presetAndAlarmEnabled is on. Every other case hides it.
        if (WAApplication.instance.currentDevice != null && DeviceProjectChecker.getInstance().isPresetSupported(WAApplication.instance.currentDevice)) {
            if (SourceClassifier.isNewTuneIn(deviceInfoExt.getDlnaTrackSource()) && !com.zentalia.tuneIn.utils.TuneInConfig.presetAndAlarmEnabled) {
                presetButton.setVisibility(View.INVISIBLE);
            } else {
                presetButton.setVisibility(View.VISIBLE);
            }
        } else {
            presetButton.setVisibility(View.INVISIBLE);
        }

        // Exact match on "iHeartRadio": the iHeart styling message is sent and the heart is
        // refreshed from cache and remote (useCache false). Any other source sends the non-iHeart
        // styling.
        if (deviceInfoExt.getDlnaTrackSource().equals("iHeartRadio")) {
            sendIHeartFlag(true);
            refreshIHeartFavorite(false);
        } else sendIHeartFlag(false);

        //刷新Prime
        if (AppConfig.primeMusicEnabled) {
            // The thumb buttons and isPrimeSource change only while the Prime feature flag is on;
            // with it off, the thumbs keep whatever visibility they already had.
            updatePrimeThumbs(deviceInfoExt);
            isPrimeSource = deviceInfoExt.getDlnaTrackSource().equals("Prime");
        }
    }

    /**
     * Prime ratings chosen on this phone, stored in the private PrimeMusicConfig preferences under
     * primeRatingUri. apply() writes to disk in the background.
     */
    private void savePrimeConfig(String key, String value) {
        SharedPreferences sp = getActivity().getSharedPreferences("PrimeMusicConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns the saved rating for a key, or an empty string when none is saved; updatePrimeThumbs
     * reads empty as "no choice made here".
     */
    private String readPrimeConfig(String key) {
        SharedPreferences sp = getActivity().getSharedPreferences("PrimeMusicConfig", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * Shows the thumb buttons only for a "Prime" source whose metadata holds a URL between
     * <upnp:ratingURI> and </upnp:ratingURI>; every other path hides them. With such a URL it asks
     * PrimeRequestAction for the station's track definition and sets the button images from it.
     */
    private void updatePrimeThumbs(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) return;
        if (deviceInfoExt.getDlnaTrackSource().equals("Prime")) {
            String metaString = deviceInfoExt.getDlnaTrackMetaData();
            if (metaString.contains("ratingURI")) {
                String result = null;
                try {
                    // Takes the text between the first opening tag and the last closing tag; for
                    // example, ...<upnp:ratingURI>U</upnp:ratingURI>... gives U. When the closing
                    // tag is absent, lastIndexOf gives -1, substring throws, and result stays
                    // null, which hides the buttons.
                    result = metaString.substring(metaString.indexOf("<upnp:ratingURI>") + "<upnp:ratingURI>".length(), metaString.lastIndexOf("</upnp:ratingURI>"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    // The URL is accepted if either Android's WEB_URL pattern or
                    // URLUtil.isValidUrl passes.
                    if (Patterns.WEB_URL.matcher(result).matches() || URLUtil.isValidUrl(result)) {
                        final String uri = result;
                        PrimeRequestAction.GetStationsTrackDefintion(getActivity(), result, new PrimeRequestAction.OnGetStationTrack() {
                            @Override
                            public void onSuccess(StationsTrackDefintion prime5StationsTrackDefintion) {
                                try {
                                    thumbUpButton.setVisibility(View.VISIBLE);
                                    thumbDownButton.setVisibility(View.VISIBLE);
                                    // This key is used both for the preferences and for later
                                    // thumb requests: the station URL followed by the first track
                                    // definition's rating URI.
                                    primeRatingUri = uri + prime5StationsTrackDefintion.getTrackDefinitions().getTrack_def_0().getTrackRating().getRatingURI();
                                    // A rating saved on this phone takes priority over the
                                    // server's thumbRating; the server value is used only when
                                    // nothing is saved.
                                    String ratingState = readPrimeConfig(primeRatingUri);
                                    if (ratingState.equals(""))
                                        ratingState = prime5StationsTrackDefintion.getTrackDefinitions().getTrack_def_0().getTrackRating().getThumbRating();

                                    // A state other than the three known ones leaves the images
                                    // and primeRatingState unchanged.
                                    switch (ratingState) {
                                        case "thumbs_up":
                                            thumbUpButton.setImageResource(R.drawable.prime_thumb_up_pressed);
                                            thumbDownButton.setImageResource(R.drawable.prime_thumb_down_normal);
                                            primeRatingState = "thumbs_up";
                                            break;
                                        case "thumbs_down":
                                            thumbUpButton.setImageResource(R.drawable.prime_thumb_up_normal);
                                            thumbDownButton.setImageResource(R.drawable.prime_thumb_down_pressed);
                                            primeRatingState = "thumbs_down";
                                            break;
                                        case "neutral":
                                            thumbUpButton.setImageResource(R.drawable.prime_thumb_up_normal);
                                            thumbDownButton.setImageResource(R.drawable.prime_thumb_down_normal);
                                            primeRatingState = "neutral";
                                            break;
                                    }
                                } catch (Exception e) {
                                    // A missing part anywhere in the track-definition chain throws
                                    // here and is only printed. The buttons stay visible with
                                    // their previous images.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Exception error) {
                                thumbUpButton.setVisibility(View.GONE);
                                thumbDownButton.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        thumbUpButton.setVisibility(View.GONE);
                        thumbDownButton.setVisibility(View.GONE);
                    }
                } else {
                    thumbUpButton.setVisibility(View.GONE);
                    thumbDownButton.setVisibility(View.GONE);
                }
            } else {
                thumbUpButton.setVisibility(View.GONE);
                thumbDownButton.setVisibility(View.GONE);
            }
        } else {
            thumbUpButton.setVisibility(View.GONE);
            thumbDownButton.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view in rootView and builds the TuneIn favourite presenter with this fragment
     * as its listener. It must run after rootView is inflated and before bindListeners. The title
     * shows the group name for a grouped device, otherwise its Name, and is empty when no device
     * is current.
     */
    public void initViews() {

        tuneInFavoriteManager = new FavoritePresenter(getActivity(), this);

        resources = WAApplication.instance.getResources();

        bubbleCenterContainer = (RelativeLayout) rootView.findViewById(R.id.bubble_center_container);
        volumeBubbleContainer = (RelativeLayout) rootView.findViewById(R.id.vBubbleVolcontainer);
        // The volume bubble starts hidden; the more button toggles it.
        volumeBubbleContainer.setVisibility(View.GONE);
        bubbleForeground = (ImageView) rootView.findViewById(R.id.vforground);
        sourceText = (TextView) rootView.findViewById(R.id.vtxt_source);
        qualityText = (TextView) rootView.findViewById(R.id.music_quality);
        sourceImage = (ImageView) rootView.findViewById(R.id.vimg_source);
        flacImage = (ImageView) rootView.findViewById(R.id.vimg_flac);
        shadowImage = (ImageView) rootView.findViewById(R.id.vshadow);
        backImage = (ImageView) rootView.findViewById(R.id.vimg_back);

        presetButton = (ImageView) rootView.findViewById(R.id.vimg1);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        timeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);
        iHeartFavoriteImage = (ImageView) rootView.findViewById(R.id.id_favorite_iheartradio);
        iHeartFavoriteImage.setVisibility(View.INVISIBLE);
        if (WAApplication.instance.currentDevice != null) {
            if (WAApplication.instance.currentDevice.hasGroup)
                titleText.setText(WAApplication.instance.currentDevice.devStatus.groupName);
            else
                titleText.setText(WAApplication.instance.currentDevice.Name);
        } else titleText.setText("");
        tickText = (TextView) rootView.findViewById(R.id.vsong_timetick);
        totalTimeText = (TextView) rootView.findViewById(R.id.vsong_timetotal);
        progressSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);


        playModeButton = (ImageView) rootView.findViewById(R.id.vsong_mode);

        prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
        playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
        nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
        moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);

        headerLayout = (RelativeLayout) rootView.findViewById(R.id.vheader);
        thumbUpButton = (ImageView) rootView.findViewById(R.id.prime_thumb_up);
        thumbDownButton = (ImageView) rootView.findViewById(R.id.prime_thumb_down);
        playControlBox = (RelativeLayout) rootView.findViewById(R.id.vsong_playctrlbox);
        tuneInControlBox = (RelativeLayout) rootView.findViewById(R.id.vsong_playctrlbox_tunein);
        tuneInStopButton = (Button) rootView.findViewById(R.id.vsong_tuneIn_stop);
        tuneInFavoriteButton = (ImageView) rootView.findViewById(R.id.vsong_tuneIn_favorite);
        tuneInPrevButton = (Button) rootView.findViewById(R.id.vsong_tunein_prev);
        tuneInPlayButton = (ImageView) rootView.findViewById(R.id.vsong_tunein_play);
        tuneInNextButton = (Button) rootView.findViewById(R.id.vsong_tunein_next);

        normalAlbumLayout = (RelativeLayout) rootView.findViewById(R.id.vnormal_album_rl);
        tuneInAlbumImage = (ImageView) rootView.findViewById(R.id.tunein_album_img);
        albumFrameBg = (ImageView) rootView.findViewById(R.id.vrotate_frame_bg);

        artistText = (TextView) rootView.findViewById(R.id.vsinger_name);
        songText = (TextView) rootView.findViewById(R.id.vsong_name);
        // The song title scrolls when it does not fit; see enableMarquee.
        enableMarquee(songText);
        albumText = (TextView) rootView.findViewById(R.id.vsong_album);
        albumArtFrame = (ImageView) rootView.findViewById(
                R.id.vrotate_frame);
    }

    /**
     * Sends every control to controlClickListener, which tells them apart by identity. It also
     * wires the seek bar listeners, the bubble touch check and the two Prime thumb handlers.
     */
    public void bindListeners() {
        moreButton.setOnClickListener(controlClickListener);
        playModeButton.setOnClickListener(controlClickListener);
        nextButton.setOnClickListener(controlClickListener);
        playButton.setOnClickListener(controlClickListener);
        tuneInPlayButton.setOnClickListener(controlClickListener);
        prevButton.setOnClickListener(controlClickListener);
        backImage.setOnClickListener(controlClickListener);
        headerLayout.setOnClickListener(controlClickListener);
        presetButton.setOnClickListener(controlClickListener);
        tuneInFavoriteButton.setOnClickListener(controlClickListener);
        tuneInStopButton.setOnClickListener(controlClickListener);
        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
        tuneInPrevButton.setOnClickListener(controlClickListener);
        tuneInNextButton.setOnClickListener(controlClickListener);
        iHeartFavoriteImage.setOnClickListener(controlClickListener);
        // Touches on the bubble's foreground go through hideBubbleOnTouch, which closes the bubble
        // when the touch lands outside the volume panel.
        bubbleForeground.setOnTouchListener((v, event) -> hideBubbleOnTouch(v, event));
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;//true 相应事件，不传递；  false 不相应事件，传递
            }
        });

        // Keeps a parent, such as the host pager, from taking over a horizontal drag on the seek
        // bar.
        progressSeekBar.setOnTouchListener(seekBarTouchListener);

        //踩当前prime音频，并播放下一个
        if (thumbDownButton != null) {
            // Thumbs down toggles: from thumbs_down it goes to neutral, from anything else to
            // thumbs_down. The position is sent as the tick time times 1000 in a string, so a tick
            // of 42 becomes "42000". Only on success are the state, images and saved choice
            // updated; a new thumbs down also shows a toast and skips to the next track. A failure
            // changes nothing.
            thumbDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DeviceInfoExt ext = getCurrentDevInfo();
                    final String newState = primeRatingState.equals("thumbs_down") ? "neutral" : "thumbs_down";
                    PrimeRequestAction.GotoThumbStatus(getActivity(), newState, primeRatingUri, ext.getDlnaTickTime() * 1000 + "", new PrimeRequestAction.IPrimeCallback() {
                        @Override
                        public void onSuccess() {
                            primeRatingState = newState;
                            if (newState.equals("thumbs_down")) {
                                WAApplication.instance.showToast(getActivity(), true, LanguageUtil.getString("primemusic_primemusic_We_won__t_play_that_song_again_on_this_station"));
                                thumbUpButton.setImageResource(R.drawable.prime_thumb_up_normal);
                                thumbDownButton.setImageResource(R.drawable.prime_thumb_down_pressed);
                                WAApplication.instance.getDeviceController().nextTrack();
                            } else {
                                thumbUpButton.setImageResource(R.drawable.prime_thumb_up_normal);
                                thumbDownButton.setImageResource(R.drawable.prime_thumb_down_normal);
                            }
                            savePrimeConfig(primeRatingUri, newState);
                        }

                        @Override
                        public void onFailure(Exception exception) {

                        }
                    });

                }
            });
        }
        //点赞当前prime音频
        if (thumbUpButton != null) {
            // Thumbs up mirrors thumbs down: it toggles between thumbs_up and neutral and sends
            // the tick time times 1000. On success it updates the state, images and preferences
            // and shows a toast for a new thumbs up, but it does not skip.
            thumbUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DeviceInfoExt ext = getCurrentDevInfo();
                    final String newState = primeRatingState.equals("thumbs_up") ? "neutral" : "thumbs_up";
                    PrimeRequestAction.GotoThumbStatus(getActivity(), newState, primeRatingUri, ext.getDlnaTickTime() * 1000 + "", new PrimeRequestAction.IPrimeCallback() {
                        @Override
                        public void onSuccess() {
                            primeRatingState = newState;
                            if (newState.equals("thumbs_up")) {
                                WAApplication.instance.showToast(getActivity(), true, LanguageUtil.getString("primemusic_primemusic_We__ll_play_more_songs_like_this"));
                                thumbUpButton.setImageResource(R.drawable.prime_thumb_up_pressed);
                                thumbDownButton.setImageResource(R.drawable.prime_thumb_down_normal);
                            } else {
                                thumbUpButton.setImageResource(R.drawable.prime_thumb_up_normal);
                                thumbDownButton.setImageResource(R.drawable.prime_thumb_down_normal);
                            }
                            savePrimeConfig(primeRatingUri, newState);
                        }

                        @Override
                        public void onFailure(Exception exception) {

                        }
                    });
                }
            });
        }
    }

    /**
     * requestDisallowInterceptTouchEvent(true) stops ancestors from intercepting the rest of this
     * gesture, so dragging the thumb does not swipe the pager. Returning false lets the SeekBar
     * still handle the touch itself.
     */
    View.OnTouchListener seekBarTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    /*隐藏音量条*/
    private boolean hideBubbleOnTouch(View v, MotionEvent event) {
        // Touch handler for the bubble foreground. A touch inside the volume panel's rectangle
        // returns false, so the panel's seek bars get it. A touch outside empties and hides the
        // bubble and consumes the event. When the panel is hidden, every touch passes through. The
        // touch's local coordinates are compared with the panel's position in its parent.
        float x = event.getX();
        float y = event.getY();

        int w = volumeBubbleContainer.getWidth();
        int h = volumeBubbleContainer.getHeight();
        float lx = volumeBubbleContainer.getX();
        float ty = volumeBubbleContainer.getY();

        if (null != volumeBubbleContainer && volumeBubbleContainer.isShown()) {
            // Example: with the panel at x 100 and width 300, a touch at x 250 is inside and
            // passes through, while a touch at x 50 closes the bubble.
            if (x >= lx && x <= lx + w && y >= ty && y <= ty + h) {
                return false;
            }

            //超出了，退出;
            if (null != bubbleCenterContainer) {
                bubbleCenterContainer.removeAllViews();
            }
            volumeBubbleContainer.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }


    /**
     * False while the user drags the seek bar, so updateProgress leaves the thumb where the finger
     * put it. It is set back to true when the drag ends or a TuneIn skip runs.
     */
    private boolean syncProgress = true;

    private void setSyncProgress(boolean sync) {
        syncProgress = sync;
    }

    /**
     * Progress values here are in tick-time units, because updateProgress sets the max to the
     * total time.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Stops progress syncing and flags the device's two progress timers with
        // setRefreshTime(true) for the length of the drag; onStopTrackingTouch sets them back to
        // false. Without a controller it returns right after turning sync off, and
        // onStopTrackingTouch turns sync on again.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            setSyncProgress(false);
            DeviceController controller = WAApplication.instance.getCurrentDeviceController();
            if (controller == null) return;
            controller.markSubscribed();
            controller.setTransportPending();
            DeviceInfoExt deviceInfoExt = getCurrentDevInfo();
            if (deviceInfoExt != null) {
                deviceInfoExt.mProgressDelayedTimer.setRefreshTime(true);
                deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(true);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        // Sends the seek when the finger lifts. Dropping at the very end with a non-zero max, for
        // example max 240 and progress 240, skips to the next track instead; any other value goes
        // to seekToTime. The finally block runs even without a controller or after an exception:
        // it shows the new time, stores it as the local tick time, restarts the auto progress
        // timer and re-enables sync.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            long newProcess = progressSeekBar.getProgress();
            try {
                DeviceController controller = WAApplication.instance.getCurrentDeviceController();
                if (controller != null) {
                    if (newProcess == progressSeekBar.getMax() && newProcess != 0) controller.nextTrack();
                    else
                        controller.seekToTime((int) newProcess);
                    controller.markSubscribed();
                    controller.setTransportPending();
                }
            } catch (Exception e) {
            } finally {
                tickText.setText(DlnaPlayerStatus.getTimeTick(newProcess));
                final DeviceInfoExt deviceInfoExt = getCurrentDevInfo();
                setSyncProgress(true);
                if (deviceInfoExt != null) {
                    deviceInfoExt.setDlnaTickTimeByLocal(newProcess);
                    deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime();
                    deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false);
                    deviceInfoExt.mProgressDelayedTimer.setRefreshTime(false);
                }
            }
        }
    };


    /**
     * Times of the last volume bubble interaction and the last hide check, from
     * System.currentTimeMillis. hideVolumeBubble resets both to 0 when it decides to keep the
     * bubble.
     */
    private long lastVolumeTouch = 0;
    private long lastVolumeCheck = 0;

    /**
     * Runs from the delayed changeVolumeKey message. If the last touch was at most 5000 ms before
     * this check, the bubble stays and both times are cleared, so the next check hides it unless
     * another touch comes first. Example: shown at t=0 and dragged at t=3000, the message from
     * showing arrives at t=5000, 2000 ms after the drag, so the bubble stays. The 5000 ms message
     * posted when the drag is committed then hides it.
     */
    private void hideVolumeBubble() {
        lastVolumeCheck = System.currentTimeMillis();
        if (lastVolumeCheck - lastVolumeTouch <= 5000) {
            lastVolumeCheck = 0;
            lastVolumeTouch = 0;
            return;
        }
        if (null != bubbleCenterContainer) {
            bubbleCenterContainer.removeAllViews();
        }
        if (volumeBubbleContainer.isShown()) {
            volumeBubbleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one row (device name and volume seek bar) to the bubble. Rows are chained vertically:
     * each new row gets the id position + 1 and is laid out BELOW the current last child, and the
     * first row gets ALIGN_BOTTOM. The fill is red for an iHeartRadio device source and the
     * selection blue otherwise. Without an activity, no row is added.
     */
    private void addVolumeItem(final DeviceItem device, String deviceName, int currentVolume, int position) {
        if (getActivity() == null) return;
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View volView = layoutInflater.inflate(R.layout.item_volume, null);
        TextView devNameText = (TextView) volView.findViewById(R.id.vdev_name);
        final SeekBar volumeSeekBar = (SeekBar) volView.findViewById(R.id.vseek_vol);
        devNameText.setText(deviceName);
        volumeSeekBar.setProgress(currentVolume);

        if (device.devInfoExt.getDlnaTrackSource().equals("iHeartRadio")) {
            Rect bounds = progressSeekBar.getProgressDrawable().getBounds();
            Drawable backgroundDrawable = new ColorDrawable(resources.getColor(R.color.gray));
            Drawable secondProgress = new ColorDrawable(resources.getColor(R.color.gray));
            Drawable progressDrawable = new ColorDrawable(resources.getColor(R.color.red));
            ScaleDrawable d = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1, -1);
            Drawable[] progressDrawables = {backgroundDrawable, secondProgress, d};
            LayerDrawable layerDrawable = new LayerDrawable(progressDrawables);
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);
            volumeSeekBar.setProgressDrawable(layerDrawable);
            volumeSeekBar.getProgressDrawable().setBounds(bounds);
        } else {
            Rect bounds = progressSeekBar.getProgressDrawable().getBounds();
            Drawable backgroundDrawable = new ColorDrawable(resources.getColor(R.color.gray));
            Drawable secondProgress = new ColorDrawable(resources.getColor(R.color.gray));
            Drawable progressDrawable = new ColorDrawable(resources.getColor(R.color.blue_txt_select));
            ScaleDrawable d = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1, -1);
            Drawable[] progressDrawables = {backgroundDrawable, secondProgress, d};
            LayerDrawable layerDrawable = new LayerDrawable(progressDrawables);
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.secondaryProgress);
            layerDrawable.setId(2, android.R.id.progress);
            volumeSeekBar.setProgressDrawable(layerDrawable);
            volumeSeekBar.getProgressDrawable().setBounds(bounds);
        }

        // Callbacks from DelayVolumeSeekListener, which decides when a dragged value is applied
        // and when the drag is committed.
        DelayVolumeListener listener = new DelayVolumeListener() {
            // Posts the device and volume to uiHandler 200 ms later, where setDeviceVolume sends
            // them.
            @Override
            public void onVolumeApplied(int volume) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean(sendVolumeKey, true);
                bundle.putSerializable(deviceKey, device);
                bundle.putInt(volumeKey, volume);
                message.setData(bundle);
                uiHandler.sendMessageDelayed(message, 200);
            }

            // After a drag ends: schedules a hide check in 5 s, lets the device's volume timer
            // refresh again with setRefreshTime(false), and broadcasts that the volume changed.
            @Override
            public void onVolumeCommitted() {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean(changeVolumeKey, true);
                message.setData(bundle);
                uiHandler.sendMessageDelayed(message, 5000);
                if (device != null) {
                    device.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                    device.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                }
                WAApplication.instance.sendBroadcast(new Intent("volume update "));
            }

            @Override
            public void onVolumeDragStart(int newProgress) {
                lastVolumeTouch = System.currentTimeMillis();
            }

            // Each drag step records the touch time, which keeps hideVolumeBubble from closing the
            // bubble, and marks the device's volume timer with setRefreshTime(true).
            @Override
            public void onVolumeDragging() {
                lastVolumeTouch = System.currentTimeMillis();
                if (device != null) {
                    device.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                    device.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                }
            }
        };
        volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(listener));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (bubbleCenterContainer != null && bubbleCenterContainer.getChildCount() > 0) {
            int count = bubbleCenterContainer.getChildCount();
            layoutParams.addRule(RelativeLayout.BELOW, bubbleCenterContainer.getChildAt(count - 1).getId());
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
        }
        // Ids start at 1 so BELOW always gets a non-zero anchor, since RelativeLayout treats a
        // rule value of 0 as unset. Example: the master row gets id 1 and the first slave row, id
        // 2, sits below it.
        volView.setId(position + 1);
        volView.setLayoutParams(layoutParams);
        bubbleCenterContainer.addView(volView, position);
    }

    /**
     * Applies a volume from the bubble. A "master" device gets it through its own controller. A
     * "slave" uses its own controller while online, or its master (found by device.Router) through
     * MultiroomApi when WAApplication.offline is set; the copy held by SlaveDeviceManager is
     * updated too. In every case the local volume is stored, "volume update " is broadcast and
     * RightFragObservable is told which device changed.
     */
    private void setDeviceVolume(DeviceItem device, int volume) {
        String uuid = device.uuid;

        if (device == null) return;
        if (device.pendSlave.equals("master")) {
            DeviceController controller = ServiceManager.getInstance().getController(uuid);
            if (controller != null) {
                device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                controller.setVolume(volume);
            }
        } else if (device.pendSlave.equals("slave")) {
            if (!WAApplication.instance.offline) {
                DeviceController controller = ServiceManager.getInstance().getController(uuid);
                if (controller != null) {
                    device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                    controller.setVolume(volume);
                }
            } else {
                DeviceItem master = DeviceManager.getInstance().getDeviceItem(device.Router);
                if (master != null) {
                    device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                    MultiroomApi.setSlaveVolume(master, device, volume);
                }
            }

            DeviceItem slave = SlaveDeviceManager.getInstance().getDeviceItem(device.uuid);
            if (slave != null) {
                slave.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
            }
        }
        device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);

        WAApplication.instance.sendBroadcast(new Intent("volume update "));
        // RightFragObservable's observers get the changed device's uuid inside a MessageDataItem.
        MessageDataItem dataItem = new MessageDataItem();
        dataItem.strDevUUID = device.uuid;
        RightFragObservable.getInstance().notifyDragUIAll(dataItem);
    }

    /**
     * One listener for all controls, telling them apart by view identity. It does nothing when no
     * device is current, and most branches send their command through WAApplication's device
     * controller.
     */
    View.OnClickListener controlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final DeviceItem device = WAApplication.instance.currentDevice;
            if (device == null) return;
            final DeviceInfoExt deviceInfoExt = device.devInfoExt;

            if (v == playModeButton) {//播放模式
                togglePlayMode();
            } else if (v == prevButton) {//上一首
                WAApplication.instance.getDeviceController().previousTrack();
            } else if (v == nextButton) {//下一首
                // Next-track rules depend on the source. iHeartRadio checks the station type, a
                // Deezer STATION-NETWORK stream checks the skip limit, and every other source
                // skips at once.
                String dlnaTrackSource = deviceInfoExt.getDlnaTrackSource();
                if (dlnaTrackSource.equals("iHeartRadio")) {  //iHeartRadio
                    if (!(deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo)) return;
                    IHeartRadioAlbumInfo albumInfo = (IHeartRadioAlbumInfo) deviceInfoExt.albumInfo;

                    // Custom Radio
                    if (albumInfo.stationType.toUpperCase().equals("CUSTOM")) {
                        // CUSTOM station: first asks for the remaining skips. No skips left today,
                        // or this hour, shows the matching toast and sends nothing; otherwise it
                        // skips. A reply of another type does nothing, while a failed request
                        // still skips.
                        IHeartRadioApi.getRadioStationId(albumInfo.featuredStationId, "" + deviceInfoExt.albumInfo.song_id, "182", new IHeartRadioApi.ResponseCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                if (object instanceof NIHeartRadioStreamUrlItem) {
                                    NIHeartRadioStreamUrlItem item = (NIHeartRadioStreamUrlItem) object;
                                    if (item.daySkipsRemaining <= 0) {
                                        String warningStr = resources.getString(R.string.Sorry_you_have_reached_your_daily_skip_limit__Want_to_know_more);
                                        WAApplication.instance.showToastAt(getActivity(), true, warningStr, Gravity.CENTER);
                                        return;
                                    } else if (item.hourSkipsRemaining <= 0) {
                                        String warningStr = resources.getString(R.string.Sorry_you_have_reached_your_skip_limit_for_this_station__Want_to_know_more);
                                        WAApplication.instance.showToastAt(getActivity(), true, warningStr, Gravity.CENTER);
                                        return;
                                    }
                                    WAApplication.instance.getDeviceController().nextTrack();
                                }
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                WAApplication.instance.getDeviceController().nextTrack();
                            }
                        });
                    } else if (albumInfo.stationType.toUpperCase().equals("LIVE")) {
                        DeviceController controller = WAApplication.instance.getCurrentDeviceController();
                        if (controller == null) return;
                        controller.browseQueue("CurrentQueue", new ServiceCallback() {
                            @Override
                            public void onSuccess(Map result) {
                                WAApplication.instance.getDeviceController().nextTrack();
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                WAApplication.instance.getDeviceController().nextTrack();
                            }
                        });
                    } else {
                        WAApplication.instance.getDeviceController().nextTrack();
                    }
                } else if (dlnaTrackSource.equals("Deezer") && deviceInfoExt.getDlnaPlayMedium().equals("STATION-NETWORK")) {
                    if (deviceInfoExt.albumInfo instanceof DeezerAlbumInfo) {
                        DeezerAlbumInfo item = (DeezerAlbumInfo) deviceInfoExt.albumInfo;
                        DebugLog.logVerbose("Deezer", "Deezer" + " skiplimit:" + item.skiplimit);
                        if (item.skiplimit > 0) {
                            showSubscribeDialog();
                        } else {
                            WAApplication.instance.getDeviceController().nextTrack();
                        }
                    }

                } else {
                    WAApplication.instance.getDeviceController().nextTrack();
                }

            } else if (v == moreButton) {
                // More button: clears old rows, then toggles the bubble. When opening, it
                // schedules a hide check in 5 s and adds the current device at position 0,
                // followed by each slave whose Router equals this device's uuid at positions 1, 2,
                // and so on. Example: slaves A (router is this uuid) and B (another router) give
                // rows for this device and A only.
                if (null != bubbleCenterContainer) {
                    bubbleCenterContainer.removeAllViews();
                }
                /*显示/影藏音量条*/
                if (volumeBubbleContainer.isShown()) {
                    volumeBubbleContainer.setVisibility(View.GONE);
                } else {
                    volumeBubbleContainer.setVisibility(View.VISIBLE);
                    // Copied into a new list so the rows are built from a snapshot of the
                    // manager's devices.
                    List<DeviceItem> slaveList = new ArrayList<DeviceItem>(SlaveDeviceManager.getInstance().getAllDeviceItems());
                    String deviceName = device.Name;
                    int currentVolume = deviceInfoExt.getDlnaCurrentVolume();
                    final int defaultPad = 0;
                    lastVolumeTouch = System.currentTimeMillis();
                    {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(changeVolumeKey, true);
                        message.setData(bundle);
                        uiHandler.sendMessageDelayed(message, 5000);

                        addVolumeItem(device, deviceName, currentVolume, defaultPad);
                    }

                    int index = defaultPad;
                    for (int i = 0; i < slaveList.size(); i++) {
                        DeviceItem item = slaveList.get(i);
                        if (item.Router.equals(device.uuid)) {
                            ++index;
                            deviceName = item.Name;
                            currentVolume = item.devInfoExt.getDlnaCurrentVolume();
                            addVolumeItem(item, deviceName, currentVolume, index);
                        }
                    }
                }
            } else if (v == presetButton) {//添加预设
                // Opens PresetOrFavoriteActivity; skipped when the fragment has no activity.
                if (getActivity() == null) return;
                Intent intent = new Intent(getActivity(), PresetOrFavoriteActivity.class);
                startActivity(intent);
            } else if (v == tuneInFavoriteButton) {//tunein收藏
                toggleTuneInFavorite();
            } else if (v == tuneInStopButton) {//tunein停止
                togglePlayStop();
            } else if (v == tuneInPrevButton) {//tunein快退
                seekBackward();
            } else if (v == tuneInNextButton) {//tunein快进
                seekForward();
            } else if (v == headerLayout) {
                restoreHeader();
            } else if (v == playButton || v == tuneInPlayButton) {//播放/暂停按钮
                // Play/pause works on the locally known status and writes the expected new status
                // back at the end, before the device confirms it. For an iHeartRadio LIVE station,
                // PLAYING pauses and shows STOPPED; any other status replays CurrentQueue from
                // index 0 and shows TRANSITIONING.
                String playStatus = deviceInfoExt.getDlnaPlayStatus();
                if (deviceInfoExt.getDlnaTrackSource().equals("iHeartRadio") && deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo && ((IHeartRadioAlbumInfo) deviceInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                    if (playStatus.equals("PLAYING")) {
                        WAApplication.instance.getDeviceController().pause();
                        playStatus = "STOPPED";
                    } else {
                        WAApplication.instance.getDeviceController().playQueueWithIndex("CurrentQueue", 0);
                        playStatus = "TRANSITIONING";
                    }
                } else {
                    // Other sources when STOPPED: new TuneIn restarts through openSearchUrl
                    // without changing the status. A non-LIVE iHeart station checks the user's
                    // customRadio setting: "0" shows the explicit-content dialog and returns, "1"
                    // replays CurrentQueue, and any other value or missing user info sends
                    // nothing. Every other source calls play().
                    if (playStatus.equals("STOPPED")) {
                        if (SourceClassifier.isNewTuneIn(deviceInfoExt.getDlnaTrackSource())) {
                            openSearchUrl(deviceInfoExt);
                        } else if (deviceInfoExt.getDlnaTrackSource().equals("iHeartRadio") && deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo && !((IHeartRadioAlbumInfo) deviceInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                            NIHeartRadioGetUserInfoItem userInfo = IHeartAccountStore.getInstance().getCurrentUserInfo();
                            if (userInfo != null && userInfo.customRadio.equals("0")) {
                                DebugLog.logVerbose("IHEART_NEW", "播放时判断Explicit Content的设置");
                                showExplicitDialog(resources.getString(R.string.Explicit_Content_Restricted), resources.getString(R.string.Custom_Radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_options), resources.getString(R.string.Cancel), resources.getString(R.string.Options));
                                return;
                            }
                            if (userInfo != null && userInfo.customRadio.equals("1")) {
                                WAApplication.instance.getDeviceController().playQueueWithIndex("CurrentQueue", 0);
                                playStatus = "PLAYING";
                            }
                        } else {
                            WAApplication.instance.getDeviceController().play();
                            playStatus = "PLAYING";
                        }
                    } else if (playStatus.equals("PLAYING")) {
                        WAApplication.instance.getDeviceController().stop();
                        playStatus = "PAUSED_PLAYBACK";
                    } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                        if (deviceInfoExt.getDlnaTrackSource().equals("iHeartRadio") && deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo && !((IHeartRadioAlbumInfo) deviceInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                            NIHeartRadioGetUserInfoItem userInfo = IHeartAccountStore.getInstance().getCurrentUserInfo();
                            if (userInfo != null && userInfo.customRadio.equals("0")) {
                                showExplicitDialog(resources.getString(R.string.Explicit_Content_Restricted), resources.getString(R.string.Custom_Radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_options), resources.getString(R.string.Cancel), resources.getString(R.string.Options));
                                return;
                            }
                        }
                        WAApplication.instance.getDeviceController().play();
                        playStatus = "PLAYING";
                    }
                }
                deviceInfoExt.setDlnaPlayStatus(playStatus);
                updatePlayButtons(playStatus);
            } else if (v == backImage) {
                ((MusicContentPagersActivity) getActivity()).setPagerScrollable(true);
                if (WAApplication.loadCount != 2) {
                    ((MusicContentPagersActivity) getActivity()).setIndicatorVisible(true);
                } else {
                    ((MusicContentPagersActivity) getActivity()).setIndicatorVisible(false);
                }
                ((MusicContentPagersActivity) getActivity()).setLargePlayerVisible(false);
                MusicContentPagersActivity.miniBarSuppressed = false;
                ((MusicContentPagersActivity) getActivity()).setIndicatorVisible(true);
            } else if (v == iHeartFavoriteImage) {
                // The heart stays disabled until setFavoriteIcon or the remove dialog's cancel
                // enables it again, so repeated taps do not stack requests. useCache true makes
                // refreshIHeartFavorite end in toggleIHeartFavorite.
                iHeartFavoriteImage.setEnabled(false);
                refreshIHeartFavorite(true);
            }
        }
    };

    /**
     * Replays a new-TuneIn station: builds a play URL from the album info's searchUrl and hands it
     * to TuneInUtils with the title. Does nothing without an activity or with an empty searchUrl.
     */
    private void openSearchUrl(DeviceInfoExt deviceInfoExt) {
        if (getActivity() == null) return;
        String searchUrl = deviceInfoExt.getAlbumInfo().searchUrl;
        if (TextUtils.isEmpty(searchUrl)) return;
        String playUrl = TuneInUrlUtils.buildPlayUrl(searchUrl);
        TuneInUtils.Companion.playStation(getActivity(), playUrl, deviceInfoExt.getAlbumInfo().getTitle());
    }

    //iHeartRadio 显示去设置的对话框
    private void showExplicitDialog(String title, String content, String cancelStr, String optionStr) {
        // Cancel just closes the dialog. Options opens NewIHeartRadioHomeActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, which brings an instance already in the task forward and closes
        // the activities above it, and then closes the dialog.
        DialogHelper.showOption(getActivity(), title, content, cancelStr, optionStr, new MessageDialog.DialogClickListener() {
            @Override
            public void clickCancel() {
                DialogHelper.dismissCurrent();
            }

            @Override
            public void clickOption() {
                Intent intent = new Intent(getActivity(), NewIHeartRadioHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                DialogHelper.dismissCurrent();
            }
        });
    }


    /**
     * Acts only while headerHidden is true: sets the header's top and bottom margins to 0 and
     * clears the flag. The null checks make it return early before initViews.
     */
    private void restoreHeader() {
        if (uiHandler == null) return;
        if (headerLayout == null) return;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        if (headerHidden) {
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = -layoutParams.topMargin;
            headerLayout.setLayoutParams(layoutParams);
            headerHidden = false;
        }
    }

    // play modes: 0 loop list, 1 loop single, 2 shuffle, 3 shuffle once, 4 normal
    synchronized void togglePlayMode() {
        // Advances the loop mode in the order 0, 1, 3, 2, 4, 0; for the SPOTIFY medium, mode 0
        // jumps straight to 3. The button image changes at once, before the device answers. An
        // unknown mode is sent back unchanged with no image change. synchronized, so two calls on
        // this fragment do not interleave.
        final DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) return;
        final DeviceInfoExt deviceInfoExt = device.devInfoExt;

        int oldPlayMode = deviceInfoExt.getDlnaPlayMode();
        int newPlayMode = oldPlayMode;

        switch (oldPlayMode) {
            case 0:
                if (deviceInfoExt.getDlnaPlayMedium().toUpperCase().equals("SPOTIFY")) {
                    playModeButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtonceshuffle);
                    newPlayMode = 3;
                    break;
                }
                newPlayMode = 1;
                playModeButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtloopsingle);
                break;
            case 1:
                playModeButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtonceshuffle);
                newPlayMode = 3;
                break;
            case 2:
                newPlayMode = 4;
                playModeButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtnormal);
                break;
            case 3:
                newPlayMode = 2;
                playModeButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtshuffle);
                break;
            case 4:
                newPlayMode = 0;
                playModeButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtlooplist);
                break;
            default:
                break;
        }

        // The mode is sent on every call, even when it did not change.
        WAApplication.instance.getDeviceController().setLoopMode(newPlayMode);
    }

    /**
     * Enables or disables play mode, previous, next, play and preset, first by medium and then by
     * track source within it. Within a medium the first matching source test wins, and most tests
     * use contains, so a longer name must be tested before a shorter one inside it; RADIO-NETWORK
     * does this with "newTuneIn" before "TuneIn". A null argument changes nothing.
     */
    private void updateButtonStates(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }

        String playMedium = deviceInfoExt.getDlnaPlayMedium();
        if (playMedium.equals("AIRPLAY")) {
            playModeButton.setEnabled(false);
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
            presetButton.setEnabled(false);
        } else if (playMedium.equals("SONGLIST-LOCAL")) {
            playModeButton.setEnabled(true);
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
            presetButton.setEnabled(true);
        } else if (playMedium.equals("SONGLIST-NETWORK")) {
            // SONGLIST-NETWORK: a source matched by none of the tests below has all five buttons
            // disabled.
            final String trackSource = deviceInfoExt.getDlnaTrackSource();
            if (SourceClassifier.isTianTian(trackSource)) {
                playModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                presetButton.setEnabled(true);
            } else if (SourceClassifier.isNewTuneIn(trackSource)) {
                updateTuneInButtons(deviceInfoExt);
            } else if (SourceClassifier.isTuneIn(trackSource)) {
                playModeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(true);
                presetButton.setEnabled(true);
            } else if (trackSource.contains("Ximalaya")) {
                playModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                presetButton.setEnabled(true);
            } else if (trackSource.contains("Qingtingfm")) {
                playModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                presetButton.setEnabled(true);
            } else if (trackSource.contains("Tidal")) {
                playModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                presetButton.setEnabled(false);
            } else if (trackSource.contains("_RemoteLocal")) {
                playModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                presetButton.setEnabled(true);
            } else if (trackSource.contains("Rhapsody")) {
                playModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                playButton.setEnabled(true);
                nextButton.setEnabled(true);
                presetButton.setEnabled(false);
            } else if (trackSource.contains("Deezer")) {
                playModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                playButton.setEnabled(true);
                nextButton.setEnabled(true);
                presetButton.setEnabled(false);
            } else if (trackSource.contains("Prime")) {
                playModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                playButton.setEnabled(true);
                nextButton.setEnabled(true);
                presetButton.setEnabled(false);
                // Prime: a valid rating URL in the metadata turns the play mode button off. If the
                // tags are missing, substring throws inside the try and the button stays on.
                String metaString = deviceInfoExt.getDlnaTrackMetaData();

                try {
                    String result = metaString.substring(metaString.indexOf("<upnp:ratingURI>") + "<upnp:ratingURI>".length(), metaString.lastIndexOf("</upnp:ratingURI>"));
                    if (Patterns.WEB_URL.matcher(result).matches() || URLUtil.isValidUrl(result)) {
                        playModeButton.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                playModeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(false);
                presetButton.setEnabled(false);
            }
        } else if (playMedium.equals("STATION-NETWORK")) {
            // STATION-NETWORK defaults: only play and preset are on, and a source with no branch
            // below keeps these.
            playModeButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            playButton.setEnabled(true);
            presetButton.setEnabled(true);
            final String trackSource = deviceInfoExt.getDlnaTrackSource();
            if (trackSource.contains("Douban")) {
                prevButton.setEnabled(false);
                playButton.setEnabled(true);

                playModeButton.setEnabled(false);
                nextButton.setEnabled(true);
                presetButton.setEnabled(true);
            } else if (trackSource.contains("Pandora")) {
                prevButton.setEnabled(false);
                nextButton.setEnabled(true);

                playModeButton.setEnabled(false);
                playButton.setEnabled(true);
                presetButton.setEnabled(true);
            } else if (trackSource.contains("TuneIn")) {
                playModeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(true);
                presetButton.setEnabled(true);
            } else if (trackSource.contains("iHeartRadio")) {

                playModeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                presetButton.setEnabled(true);
                // The heart stays disabled here until setFavoriteIcon, called through
                // refreshIHeartFavorite, enables it.
                iHeartFavoriteImage.setEnabled(false);
            } else if (trackSource.contains("Qingtingfm")) {
                playModeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(true);
                presetButton.setEnabled(false);
            } else if (SourceClassifier.isUPnPServer(trackSource)) {
                playModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                presetButton.setEnabled(true);
            } else if (trackSource.contains("Rhapsody")) {
                playModeButton.setEnabled(false);
                prevButton.setEnabled(false);
                playButton.setEnabled(true);
                nextButton.setEnabled(true);
                presetButton.setEnabled(false);
            } else if (trackSource.contains("Deezer")) {
                playModeButton.setEnabled(false);
                prevButton.setEnabled(false);
                playButton.setEnabled(true);
                nextButton.setEnabled(true);
                presetButton.setEnabled(false);
            } else if (trackSource.contains("newTuneIn")) {
                updateTuneInButtons(deviceInfoExt);
            }
        } else if (playMedium.equals("THIRD-DLNA")) {
            playModeButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            playButton.setEnabled(true);
            presetButton.setEnabled(false);
        } else if (playMedium.equals("LINE-IN") || playMedium.equals("BLUETOOTH") || playMedium.equals("OPTICAL")) {
            playModeButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            playButton.setEnabled(false);
            presetButton.setEnabled(false);
        } else if (playMedium.trim().toUpperCase().equals("SPOTIFY")) {
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
            playModeButton.setEnabled(true);
            presetButton.setEnabled(true);
        } else if (SourceClassifier.isQplay(playMedium)) {
            playModeButton.setEnabled(false);
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
            presetButton.setEnabled(false);
        } else if (SourceClassifier.isAliRpc(playMedium)) {
            playModeButton.setEnabled(false);
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
            presetButton.setEnabled(true);
        } else if (playMedium.trim().toUpperCase().equals("ALEXA")) {
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
            playModeButton.setEnabled(false);
            presetButton.setEnabled(false);
        } else if (playMedium.equals("ALEXA_PANDORA")) {
            playModeButton.setEnabled(false);
            presetButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
        } else if (playMedium.contains("UNKNOWN")) {
            playModeButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            playButton.setEnabled(false);
            presetButton.setEnabled(false);
        } else if (playMedium.equals("RADIO-NETWORK")) {
            // RADIO-NETWORK: a null source only repaints the play mode, and a source with no
            // branch leaves the buttons as they were.
            String trackSource = deviceInfoExt.getDlnaTrackSource();
            if (trackSource == null) {
                updatePlayMode(deviceInfoExt);
                return;
            }

            if (trackSource.contains("Douban")) {
                prevButton.setEnabled(false);

                playModeButton.setEnabled(false);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                presetButton.setEnabled(true);
            } else if (trackSource.contains("Pandora")) {
                prevButton.setEnabled(false);
                nextButton.setEnabled(true);

                playModeButton.setEnabled(false);
                presetButton.setEnabled(true);
                playButton.setEnabled(true);
            } else if (trackSource.contains("newTuneIn")) {
                updateTuneInButtons(deviceInfoExt);
            } else if (trackSource.contains("TuneIn")) {
                playModeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(true);
                presetButton.setEnabled(true);
            } else if (trackSource.contains("iHeartRadio")) {

                // LIVE stations allow next unless skiplimit is "3"; other iHeart station types
                // disable next. If the album info is not IHeartRadioAlbumInfo, next keeps its
                // previous state.
                playModeButton.setEnabled(false);
                prevButton.setEnabled(false);
                if (deviceInfoExt != null) {
                    if (deviceInfoExt.albumInfo != null) {
                        if (deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
                            IHeartRadioAlbumInfo album = (IHeartRadioAlbumInfo) deviceInfoExt.albumInfo;
                            if (album != null) {
                                if (album.stationType.toUpperCase().equals("LIVE")) {
                                    if (album.skiplimit.equals("3")) {
                                        nextButton.setEnabled(false);
                                    } else nextButton.setEnabled(true);
                                } else nextButton.setEnabled(false);
                            }
                        }
                    }
                }
                playButton.setEnabled(true);
                presetButton.setEnabled(true);
                iHeartFavoriteImage.setEnabled(false);
            } else if (trackSource.contains("Qingtingfm")) {
                playModeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(true);
                presetButton.setEnabled(false);
            } else if (SourceClassifier.isUPnPServer(trackSource)) {
                playModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                presetButton.setEnabled(true);
            }
        } else {
            // Any medium not named above disables all five buttons.
            playModeButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            playButton.setEnabled(false);
            presetButton.setEnabled(false);
        }
    }

    /**
     * Shows tick and total time and moves the thumb. Equal tick and total are both zeroed, so that
     * case can show 0 and "Live". For sources other than new TuneIn, a tick beyond the total is
     * zeroed too.
     */
    private void updateProgress(DeviceInfoExt deviceInfoExt) {
        if (totalTimeText == null) return;
        if (tickText == null) return;
        if (progressSeekBar == null) return;

        long tickTime = deviceInfoExt.getDlnaTickTime();
        long totalTime = deviceInfoExt.getDlnaTotalTime();
        if (tickTime == totalTime) {
            tickTime = 0;
            totalTime = 0;
        }

        // New TuneIn keeps a tick beyond the total and instead restarts its auto progress timer
        // with refresh off on every update.
        if (!SourceClassifier.isNewTuneIn(deviceInfoExt.getDlnaTrackSource())) {
            if (tickTime > totalTime) {
                tickTime = 0;
                totalTime = 0;
            }
        } else {
            deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime();
            deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false);
        }

        // This method only ever disables the bar; once disabled here, it stays disabled until
        // other code enables it.
        if (tickTime >= 360000) {
            progressSeekBar.setEnabled(false);
        }
        // Alexa media skip the update while the tick is 0. For other media, a disabled bar (except
        // on iHeartRadio) clears both texts, or for new TuneIn shows 00:00 and "Live" with the
        // thumb at 0.
        String playMedium = deviceInfoExt.getDlnaPlayMedium();
        if (playMedium != null && (playMedium.trim().toUpperCase().equals("ALEXA") || playMedium.trim().toUpperCase().equals("ALEXA_PANDORA"))) {
            if (tickTime == 0) return;
        } else {
            if (!progressSeekBar.isEnabled() && !deviceInfoExt.getDlnaTrackSource().equals("iHeartRadio")) {
                if (SourceClassifier.isNewTuneIn(deviceInfoExt.getDlnaTrackSource())) {
                    setTickText(0l);
                    setTotalTimeText(0l);
                    progressSeekBar.setProgress(0);
                } else {
                    totalTimeText.setText("");
                    tickText.setText("");
                }
                return;
            }
        }
        totalTimeText.setText(DlnaPlayerStatus.getTimeTotal(totalTime));
        progressSeekBar.setMax((int) totalTime);
        tickText.setText(DlnaPlayerStatus.getTimeTick(tickTime));

        // Overwrites the text set two lines above, so a total of 0 reads "Live".
        setTotalTimeText(totalTime);

        // The thumb moves unless it is 1 or 2 units ahead of the device. Example: with the thumb
        // at 100, a tick of 99 gives diff 1 and the thumb stays; ticks of 100 (diff 0), 105 (diff
        // -5) or 97 (diff 3) move it to the tick.
        if (syncProgress) {
            int diff = (int) (progressSeekBar.getProgress() - tickTime);
            if (diff <= 0 || diff > 2) {
                progressSeekBar.setProgress((int) tickTime);
            }
        }
    }

    /**
     * A total of 0 is shown as "Live"; any other value uses the player's time format.
     */
    private void setTotalTimeText(long totalTime) {
        if (totalTimeText == null) return;
        if (totalTime == 0) {
            totalTimeText.setText("Live");
        } else totalTimeText.setText(DlnaPlayerStatus.getTimeTotal(totalTime));
    }

    /**
     * User info for the current device's iHeart account, read again from IHeartAccountStore on
     * each refreshIHeartFavorite.
     */
    private NIHeartRadioGetUserInfoItem iHeartUserInfo = null;
    /** User info requests failed in a row; any answer from the speaker sets it back to 0. */
    private int iHeartUserInfoFailures = 0;
    /**
     * Created on the first addFavorite and reused for later adds.
     */
    AddFavoriteCallback addFavoriteCallback = null;

    /**
     * useCache true ends in toggleIHeartFavorite (the heart tap), false in refreshFavoriteState
     * from cache and remote (a repaint). Returns early when there is no device or the album info
     * is not iHeart.
     */
    private void refreshIHeartFavorite(final boolean useCache) {
        final DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null || device.devInfoExt == null) return;
        final DeviceInfoExt ext = getCurrentDevInfo();
        if (ext == null) return;
        if (!(ext.albumInfo instanceof IHeartRadioAlbumInfo)) return;
        final String deviceId = ext.getDeviceUUID();
        iHeartUserInfo = IHeartAccountStore.getInstance().getUserInfo(deviceId);
        // Without a cached profileId and sessionId, user info is fetched first. On "Auto_Define"
        // it is saved and this method runs again. On failure the icon is shown unfavoured and
        // disabled, and the method runs again, until three requests in a row have failed.
        if (iHeartUserInfo == null || StringUtils.isEmpty(iHeartUserInfo.profileId) || StringUtils.isEmpty(iHeartUserInfo.sessionId)) {
            IHeartActionHelper.getInstance().getUserInfo(device, "iHeartRadio", new IHeartActionHelper.UserInfoCallback() {
                @Override
                public void onSuccess(final NIHeartRadioGetUserInfoItem item) {
                    if (uiHandler == null) return;
                    // Results are posted to uiHandler so the failure counter and the views change
                    // on the main thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any answer, whatever its msg, resets the failure count. Only
                            // "Auto_Define" saves the info and retries; "not login" and "action
                            // timeout" only hide the loading indicator, and other messages do
                            // nothing.
                            iHeartUserInfoFailures = 0;
                            if (item.msg.equals("Auto_Define")) {
                                saveIHeartUserInfo(ext, item);
                                refreshIHeartFavorite(useCache);
                            } else if (item.msg.equals("not login")) {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                            } else if (item.msg.equals("action timeout")) {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error) {
                    if (uiHandler == null) return;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setFavoriteIcon(false, false);
                            if (++iHeartUserInfoFailures < 3) refreshIHeartFavorite(useCache);
                        }
                    });
                }
            });
        } else {
            if (useCache) toggleIHeartFavorite();
            else refreshFavoriteState(true, true);
        }
    }

    /**
     * Stores the user info under the device's UUID, where the next getUserInfo lookup in
     * refreshIHeartFavorite finds it.
     */
    private void saveIHeartUserInfo(final DeviceInfoExt ext, final NIHeartRadioGetUserInfoItem item) {
        String deviceId = ext.getDeviceUUID();
        IHeartAccountStore.getInstance().saveUserInfo(item, deviceId);
    }

    /**
     * When refreshCache is true, sets the heart from the cached favourites list. When
     * refreshRemote is true, it then fetches up to 999 favourites from offset 0 and sets the heart
     * again from the cache rather than from the returned list. Remote errors leave the icon as it
     * is. Both paths enable the heart.
     */
    private void refreshFavoriteState(final boolean refreshCache, boolean refreshRemote) {
        final DeviceInfoExt ext = getCurrentDevInfo();
        if (ext == null) return;
        if (!(ext.albumInfo instanceof IHeartRadioAlbumInfo)) return;
        final IHeartRadioAlbumInfo albumInfo = (IHeartRadioAlbumInfo) ext.albumInfo;
        if (refreshCache) {
            List<FavoriteStation> cache = IHeartRadioApi.getCachedFavoriteStations(WAApplication.instance.currentDevice.uuid);
            setFavoriteIcon(containsStation(albumInfo.featuredStationId, cache), true);
        }
        if (refreshRemote) {
            IHeartRadioApi.getFavoriteStations(WAApplication.instance.currentDevice.uuid, 999, 0, false, new IHeartRadioApi.ListCallback<FavoriteStation>() {
                @Override
                public void onResult(List<FavoriteStation> totals, boolean fromCache) {
                    List<FavoriteStation> list = IHeartRadioApi.getCachedFavoriteStations(WAApplication.instance.currentDevice.uuid);
                    final boolean day = containsStation(albumInfo.featuredStationId, list);
                    setFavoriteIcon(day, true);
                }

                @Override
                public void onError(Throwable error) {

                }
            });
        }
    }

    /**
     * Decides from the cached favourites: a station already in the list opens the remove dialog,
     * and any other station is added.
     */
    private void toggleIHeartFavorite() {
        final DeviceInfoExt ext = getCurrentDevInfo();
        if (ext == null) return;
        if (!(ext.albumInfo instanceof IHeartRadioAlbumInfo)) return;
        final IHeartRadioAlbumInfo albumInfo = (IHeartRadioAlbumInfo) ext.albumInfo;
        List<FavoriteStation> cache = IHeartRadioApi.getCachedFavoriteStations(WAApplication.instance.currentDevice.uuid);
        if (containsStation(albumInfo.featuredStationId, cache)) {
            showRemoveFavoriteDialog(albumInfo);
        } else {
            addFavorite(albumInfo);
        }
    }

    /**
     * Linear search by stationId. Null entries are skipped, and a null or empty list gives false.
     */
    private boolean containsStation(String stationId, List<FavoriteStation> stationList) {
        if (stationList == null || stationList.size() == 0) return false;
        for (int i = 0; i < stationList.size(); ++i) {
            FavoriteStation station = stationList.get(i);
            if (station == null) continue;
            if (stationId.equals(station.stationId))
                return true;
        }
        return false;
    }

    /**
     * Posted to uiHandler because it is called from network callbacks. Sets the filled or empty
     * heart and its enabled state.
     */
    private void setFavoriteIcon(final boolean favorite, final boolean enabled) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (favorite) {
                    iHeartFavoriteImage.setImageResource(R.drawable.select_niheartradio_favorite);
                } else {
                    iHeartFavoriteImage.setImageResource(R.drawable.select_niheartradio_unfavorite);
                }
                iHeartFavoriteImage.setEnabled(enabled);
            }
        });
    }

    /**
     * Asks before deleting, and Cancel re-enables the heart. On Yes the cached list is checked
     * again, the delete is sent only if the station is still there, and the dialog closes.
     */
    private void showRemoveFavoriteDialog(final IHeartRadioAlbumInfo info) {
        final MessageDialog dialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText("");
        dialog.setMessage(resources.getString(R.string.Are_you_sure_you_want_to_delete_this_preset));
        dialog.setCancelText(resources.getString(R.string.No));
        dialog.setOptionText(resources.getString(R.string.Yes));
        dialog.setTwoButtonMode(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setClickListener(new MessageDialog.DialogClickListener() {
            @Override
            public void clickCancel() {
                dialog.dismiss();
                iHeartFavoriteImage.setEnabled(true);
            }

            @Override
            public void clickOption() {
                final List<FavoriteStation> list = IHeartRadioApi.getCachedFavoriteStations(WAApplication.instance.currentDevice.uuid);
                if (containsStation(info.featuredStationId, list)) {
                    removeFavorite(info);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Chooses the request by station type, tested with contains on the upper-cased name. LIVE adds
     * the station id directly; CUSTOM and PODCAST first look up the featured station under the
     * codes "CR" and "CT". Any other type sends nothing.
     */
    private void addFavorite(final IHeartRadioAlbumInfo info) {
        if (addFavoriteCallback == null) addFavoriteCallback = new AddFavoriteCallback();
        if (info.stationType.toUpperCase().contains("LIVE")) {
            IHeartRadioApi.addToFavorites(info.featuredStationId, addFavoriteCallback);
        } else if (info.stationType.toUpperCase().contains("CUSTOM")) {
            IHeartRadioApi.getFeaturedRadioStationId("CR", info.featuredStationId, addFavoriteCallback);
        } else if (info.stationType.toUpperCase().contains("PODCAST")) {
            IHeartRadioApi.getFeaturedRadioStationId("CT", info.featuredStationId, addFavoriteCallback);
        }
    }

    /**
     * TuneIn presenter callbacks. Both successes and the add failure restart favoriteTimer, and
     * the successes also paint the new state with setFavoriteState.
     */
    @Override
    public void onAddFavoriteSuccess() {
        favoriteTimer.updateStartTime();
        DebugLog.logVerbose("FAVORITES_TAG", " addFavoriteSuc");
        setFavoriteState(1);
        WAApplication.instance.showToast(getActivity(), true, LanguageUtil.getString("newtuneIn_Favorites_Success"));
    }

    @Override
    public void onAddFavoriteFailed() {
        favoriteTimer.updateStartTime();
        DebugLog.logVerbose("FAVORITES_TAG", " addFavoriteEro");
        WAApplication.instance.showToast(getActivity(), true, LanguageUtil.getString("newtuneIn_Favorites_Fail"));
    }

    @Override
    public void onDeleteFavoriteSuccess() {
        favoriteTimer.updateStartTime();
        DebugLog.logVerbose("FAVORITES_TAG", " deleteFavoriteSuc");
        setFavoriteState(0);
        WAApplication.instance.showToast(getActivity(), true, LanguageUtil.getString("newtuneIn_Removed_Favorite_Successfully"));
    }

    /**
     * Unlike the other three presenter callbacks, this one does not restart favoriteTimer; it only
     * shows the toast.
     */
    @Override
    public void onDeleteFavoriteFailed() {
        WAApplication.instance.showToast(getActivity(), true, LanguageUtil.getString("newtuneIn_Removed_Favorite_Fail"));
    }

    /**
     * Maps the station type to its delete code, tested in this order with contains: LR for LIVE,
     * CR for CUSTOM, CT for PODCAST. A type matching none sends nothing.
     */
    private void removeFavorite(final IHeartRadioAlbumInfo info) {
        String stationId = "";
        if (info.stationType.toUpperCase().contains("LIVE")) {
            stationId = "LR";
        } else if (info.stationType.toUpperCase().contains("CUSTOM")) {
            stationId = "CR";
        } else if (info.stationType.toUpperCase().contains("PODCAST")) {
            stationId = "CT";
        }
        if (StringUtils.isEmpty(stationId)) return;
        if (removeFavoriteCallback == null) removeFavoriteCallback = new RemoveFavoriteCallback();
        IHeartRadioApi.deleteStation(stationId, info.featuredStationId, removeFavoriteCallback);
    }

    /**
     * The message carries only the "iheart" key, so handleMessage reaches its styling branch. It
     * is sent without delay but still runs after the main thread's current work.
     */
    private void sendIHeartFlag(boolean iHeart) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putBoolean("iheart", iHeart);
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
    }

    /**
     * Sets the play button images from a status string. Only PLAYING shows the playing image, with
     * the iHeart variant for a LIVE iHeart station; STOPPED, PAUSED_PLAYBACK and any other status,
     * including TRANSITIONING, show the paused image. An empty status or a missing device returns
     * before the next button is updated.
     */
    private void updatePlayButtons(String playStatus) {
        if (playButton == null) return;
        if (playStatus == null || playStatus.length() <= 0) {
            playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
            tuneInPlayButton.setBackgroundResource(R.drawable.tunein_music_play_n);
            return;
        }

        final DeviceInfoExt deviceInfoExt = getCurrentDevInfo();
        if (deviceInfoExt == null) {
            playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
            tuneInPlayButton.setBackgroundResource(R.drawable.tunein_music_play_n);
            return;
        }
        boolean isIHeartRadio = deviceInfoExt.getDlnaTrackSource().equals("iHeartRadio");
        if (playStatus.equals("STOPPED")) {
            playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
            tuneInPlayButton.setBackgroundResource(R.drawable.tunein_music_play_n);
        } else if (playStatus.equals("PLAYING")) {
            if (isIHeartRadio) {
                if (deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
                    if (((IHeartRadioAlbumInfo) deviceInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                        playButton.setBackgroundResource(R.drawable.selector_icon_playctrl_iheartradio_cvtplay);
                    } else {
                        playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtplay);
                    }
                    tuneInPlayButton.setBackgroundResource(R.drawable.tunein_music_play_d);
                } else {
                    tuneInPlayButton.setBackgroundResource(R.drawable.tunein_music_play_d);
                    playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtplay);
                }
            } else {
                tuneInPlayButton.setBackgroundResource(R.drawable.tunein_music_play_d);
                playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtplay);
            }
        } else if (playStatus.equals("PAUSED_PLAYBACK")) {
            playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
            tuneInPlayButton.setBackgroundResource(R.drawable.tunein_music_play_n);
        } else {
            playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
            tuneInPlayButton.setBackgroundResource(R.drawable.tunein_music_play_n);
        }
        updateNextButton(isIHeartRadio);
    }

    /**
     * LIVE iHeart stations get their own next-button image; every other case gets the standard
     * one.
     */
    private void updateNextButton(boolean iHeart) {

        final DeviceInfoExt deviceInfoExt = getCurrentDevInfo();
        if (deviceInfoExt == null) return;
        if (iHeart) {//是iHeartRadio电台
            if (deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
                if (((IHeartRadioAlbumInfo) deviceInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                    nextButton.setBackgroundResource(R.drawable.selector_icon_playctrl_iheartradio_next);
                } else {
                    nextButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtnext);
                }
            } else {
                nextButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtnext);
            }
        } else {
            nextButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtnext);
        }
    }

    /**
     * Maps the current source to a label string id, or 0 for no label. An Alexa medium is checked
     * first. Otherwise the contains tests run in order and the first match wins. An empty or blank
     * source falls back to the play medium; for example, BLUETOOTH gives the Bluetooth label.
     */
    private int getSourceStringRes(DeviceInfoExt deviceInfoExt) {
        final String trackSource = deviceInfoExt.getDlnaTrackSource();
        if (deviceInfoExt.isAlexaMedium()) {
            return R.string.Alexa;
        }

        // A null source gives 0, and updateSourceLabel then clears the text.
        if (trackSource == null) return 0;
        int stringRes = 0;
        if (trackSource.contains("_RemoteLocal"))
            stringRes = R.string.DLNA;
        else if (trackSource.contains("USBDiskQueue"))
            stringRes = R.string.USB;
        else if (trackSource.contains("天天动听"))
            stringRes = R.string.TTPod;
        else if (trackSource.contains("天天动听搜索") || trackSource.contains("ttpod_search"))
            stringRes = R.string.Search;
        else if (trackSource.contains("TuneIn"))
            stringRes = R.string.Tunein;
        else if (trackSource.contains("Douban"))
            stringRes = R.string.Douban;
        else if (trackSource.contains("Pandora"))
            stringRes = R.string.Pandora;
        else if (trackSource.contains("Ximalaya"))
            stringRes = R.string.XIMALAYA;
        else if (trackSource.toUpperCase().contains("SPOTIFY")) {
            stringRes = R.string.Spotify;
        } else if (trackSource.contains("iHeartRadio"))
            stringRes = R.string.iHeartRadio;
        else if (trackSource.contains("Tidal"))
            stringRes = R.string.Tidal;
        else if (trackSource.contains("Rhapsody"))
            stringRes = R.string.Napster;
        else if (trackSource.contains("Deezer")) {
            stringRes = R.string.deezer;
        } else if (trackSource.trim().length() == 0) {
            if (deviceInfoExt.getDlnaPlayMedium().equals("AIRPLAY")) {
                stringRes = R.string.Airplay;
            } else if (deviceInfoExt.getDlnaPlayMedium().equals("BLUETOOTH")) {
                stringRes = R.string.Bluetooth;
            } else if (deviceInfoExt.getDlnaPlayMedium().equals("LINE-IN")) {
                stringRes = R.string.Linein;
            } else if (deviceInfoExt.getDlnaPlayMedium().equals("EXTERNAL_USB")) {
                stringRes = R.string.USB;
            } else if (deviceInfoExt.getDlnaPlayMedium().equals("OPTICAL")) {
                stringRes = R.string.Optical;
            } else if (deviceInfoExt.getDlnaPlayMedium().toUpperCase().equals("UDISK")) {
                stringRes = R.string.USB;
            } else if (deviceInfoExt.getDlnaPlayMedium().toUpperCase().equals("SPOTIFY")) {
                stringRes = R.string.Spotify;
            } else if (deviceInfoExt.getDlnaPlayMedium().toUpperCase().contains("ALEXA")) {
                stringRes = R.string.Alexa;
            }
        }
        return stringRes;
    }

    /**
     * Runs on uiHandler. Album info with empty title, artist and album clears lastAlbumInfo and
     * asks SharedAlbumArtLoader for art. Unchanged album info stops here. Otherwise a cached cover
     * file for the art URI is decoded and shown; the shared loader is asked only when there is no
     * URI, no file, or the decode fails.
     */
    private void loadAlbumCover(DeviceInfoExt deviceInfoExt) {
        if (uiHandler == null) return;
        final DeviceInfoExt ext = deviceInfoExt;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(ext.albumInfo.title) && TextUtils.isEmpty(ext.albumInfo.artist) && TextUtils.isEmpty(ext.albumInfo.album)) {
                    // Clearing it makes the next non-empty track count as changed in
                    // checkAlbumChanged.
                    if (lastAlbumInfo != null) lastAlbumInfo = null;
                    SharedAlbumArtLoader.getInstance().load(new AlbumArtRequest(ext.albumInfo));
                    return;
                }

                if (checkAlbumChanged(ext.albumInfo)) return;
                final String artUri = AlbumArtLoader.resolveArtUri(ext.albumInfo);
                Log.d("PlayControlFragment", "fileName=" + artUri);
                if (artUri != null && artUri.length() > 0) {
                    // The locator maps the URI to a file that may not exist; decodeCover turns a
                    // missing file into null.
                    File cover = coverCache.getFile(artUri);
                    final Bitmap bitmap = decodeCover(cover);
                    if (bitmap != null) {
                        setCoverBitmap(bitmap);
                        return;
                    }
                }
                SharedAlbumArtLoader.getInstance().load(new AlbumArtRequest(ext.albumInfo));
            }
        });
    }

    /**
     * Repaints the title on uiHandler: the group name for a grouped device, otherwise its Name,
     * and empty with no device. Unlike refreshDeviceName, it has no ssidName or "UNKNOWN"
     * fallback.
     */
    private void refreshTitle() {
        if (uiHandler == null) return;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (WAApplication.instance.currentDevice != null) {
                    if (WAApplication.instance.currentDevice.hasGroup)
                        titleText.setText(WAApplication.instance.currentDevice.devStatus.groupName);
                    else
                        titleText.setText(WAApplication.instance.currentDevice.Name);
                } else titleText.setText("");
            }
        });
    }

    /**
     * Copy of the album info last handled by loadAlbumCover, compared by title, album and creator.
     */
    private AlbumInfo lastAlbumInfo = new AlbumInfo();

    /**
     * Returns true when nothing needs loading: a null input, or the same title, album and creator
     * as last time. Otherwise it copies the new info with parse and returns false. Example: the
     * same song arriving twice returns false, then true.
     */
    private boolean checkAlbumChanged(AlbumInfo albumInfo) {
        if (albumInfo == null) return true;
        if (lastAlbumInfo == null) {
            lastAlbumInfo = new AlbumInfo();
            lastAlbumInfo.parse(albumInfo);
            return false;
        }
        if (lastAlbumInfo.title.equals(albumInfo.title) && lastAlbumInfo.album.equals(albumInfo.album) && lastAlbumInfo.creator.equals(albumInfo.creator))
            return true;
        else {
            lastAlbumInfo.parse(albumInfo);
            return false;
        }
    }

    /**
     * Two-pass decode: the first pass reads only the image size, and the second decodes with the
     * sample size ImageLoader computes for a 220 by 220 target. A missing file gives null, and any
     * Throwable during decoding, out-of-memory included, is printed and gives null.
     */
    private Bitmap decodeCover(File cover) {
        if (!cover.exists()) return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        final int REQUIRED_SIZE = 220;
        Bitmap bitmap = null;
        try {

            options.inJustDecodeBounds = true;
            try (FileInputStream boundsStream = new FileInputStream(cover)) {
                BitmapFactory.decodeStream(boundsStream, null, options);
            }
            options.inJustDecodeBounds = false;
            options.inDither = false;  //设置是否使用抖动
            options.inPurgeable = true; //设置为可回收
            options.inSampleSize = ImageLoader.calculateInSampleSize(options, REQUIRED_SIZE, REQUIRED_SIZE);

            try (FileInputStream decodeStream = new FileInputStream(cover)) {
                bitmap = BitmapFactory.decodeStream(decodeStream, null, options);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes the song, artist and album texts and the quality tag. The title is compared with the
     * current text first and set only when it differs.
     */
    private void updateTrackInfo(DeviceInfoExt deviceInfoExt) {
        if (songText != null) {
            String dlnaPlayMedium = deviceInfoExt.getDlnaPlayMedium();
            if (dlnaPlayMedium != null && dlnaPlayMedium.contains("ALEXA")) {
                if (!deviceInfoExt.albumInfo.title.equals(songText.getText().toString())) {
                    songText.setText(deviceInfoExt.albumInfo.title);
                }
            } else {
                if (!deviceInfoExt.albumInfo.title.equals(songText.getText().toString())) {
                    songText.setText(deviceInfoExt.albumInfo.title);
                }
            }

        }
        String dlnaTrackSource = deviceInfoExt.getDlnaTrackSource();
        String textArtist = deviceInfoExt.albumInfo.artist;
        // Artist line: old TuneIn shows the TuneIn name while the network is connected. New TuneIn
        // shows the subtitle, or the TuneIn name when the subtitle is empty.
        if (SourceClassifier.isTuneIn(dlnaTrackSource) && NetworkUtils.isConnected()) {
            textArtist = resources.getString(R.string.TuneIn);
        }
        if (SourceClassifier.isNewTuneIn(dlnaTrackSource)) {
            textArtist = deviceInfoExt.albumInfo.subtitle;
            if (TextUtils.isEmpty(textArtist)) textArtist = resources.getString(R.string.TuneIn);
        }
        if (artistText != null)
            artistText.setText(textArtist);
        if (albumText != null)
            albumText.setText(deviceInfoExt.albumInfo.album);

        if (qualityText != null) {
            // The quality tag appears only for a Tidal source on a device that TidalAccountHelper
            // accepts. Values 0 to 3 pick the label; any other value keeps the previous text.
            if (TidalAccountHelper.isTidal2Device(WAApplication.instance.currentDevice, false) && deviceInfoExt.getDlnaTrackSource().contains("Tidal")) {
                qualityText.setVisibility(View.VISIBLE);
                switch (((AlbumInfo) deviceInfoExt.albumInfo).quality) {
                    case 0:
                        qualityText.setText(getString(R.string.new_tidal_Normal));
                        break;
                    case 1:
                        qualityText.setText(R.string.new_tidal_High);
                        break;
                    case 2:
                        qualityText.setText(R.string.new_tidal_HIFI);
                        break;
                    case 3:
                        qualityText.setText("MASTER");
                        break;
                    default:
                        break;
                }
            } else {
                qualityText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A TextView marquee scrolls only with single-line MARQUEE ellipsizing and while the view is
     * selected or focused, so all of these are set together.
     */
    public static void enableMarquee(TextView textView) {
        if (textView == null) return;
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setSingleLine(true);
        textView.setSelected(true);
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);
    }

    /**
     * Mirrors the device's loop mode on the button. An unknown value resets the stored mode to 0
     * and leaves the image as it was.
     */
    private void updatePlayMode(DeviceInfoExt deviceInfoExt) {
        if (playModeButton == null) return;

        int presetNum = deviceInfoExt.getDlnaPlayMode();
        switch (presetNum) {
            case 0:
                playModeButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtlooplist);
                break;
            case 1:
                playModeButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtloopsingle);
                break;
            case 2:
                playModeButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtshuffle);
                break;
            case 3:
                playModeButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtonceshuffle);
                break;
            case 4:
                playModeButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtnormal);
                break;
            default:
                deviceInfoExt.setDlnaPlayMode(0);
                break;
        }
    }

    /**
     * Lighter text update, used by update() for album info messages: the title only when it
     * changed, the artist with only the old-TuneIn rule, and the album.
     */
    private void updateTrackTexts(DeviceInfoExt deviceInfoExt, final String fromWhere) {
        if (songText != null) {
            if (!deviceInfoExt.albumInfo.title.equals(songText.getText().toString())) {
                songText.setText(deviceInfoExt.albumInfo.title);
            }
        }
        String dlnaTrackSource = deviceInfoExt.getDlnaTrackSource();
        String textArtist = deviceInfoExt.albumInfo.artist;
        if (SourceClassifier.isTuneIn(dlnaTrackSource) && NetworkUtils.isConnected()) {
            textArtist = resources.getString(R.string.TuneIn);
        }
        if (artistText != null)
            artistText.setText(textArtist);
        if (albumText != null)
            albumText.setText(deviceInfoExt.albumInfo.album);
    }

    /**
     * Source line: the label from getSourceStringRes, upper-cased, except for iHeartRadio, which
     * shows the album name with " Radio" appended for a CUSTOM station. Deezer then replaces the
     * text with its logo and shows the FLAC badge when quality is 4; Prime shows its own
     * upper-cased name. Other sources hide both images.
     */
    private void updateSourceLabel(DeviceInfoExt deviceInfoExt) {
        if (sourceText != null) {
            int stringRes = getSourceStringRes(deviceInfoExt);
            if (stringRes != 0) {
                if (stringRes == R.string.iHeartRadio) {
                    String artist = deviceInfoExt.albumInfo.album;
                    if (deviceInfoExt.getDlnaTrackSource().equals("iHeartRadio") && deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo && ((IHeartRadioAlbumInfo) deviceInfoExt.albumInfo).stationType.toUpperCase().equals("CUSTOM")) {
                        artist = artist + " Radio";
                    }
                    sourceText.setText(artist);
                } else sourceText.setText(resources.getString(stringRes).toUpperCase());
            } else {
                sourceText.setText("");
            }
        }
        if (deviceInfoExt.getDlnaTrackSource().contains("Deezer") && deviceInfoExt.albumInfo instanceof DeezerAlbumInfo) {
            sourceText.setText("");
            sourceImage.setVisibility(View.VISIBLE);
            sourceImage.setImageResource(R.drawable.deezer_logo);
            if (((DeezerAlbumInfo) deviceInfoExt.albumInfo).quality == 4) {
                flacImage.setVisibility(View.VISIBLE);
            } else {
                flacImage.setVisibility(View.INVISIBLE);
            }
        } else if (deviceInfoExt.getDlnaTrackSource().contains("Prime")) {
            sourceImage.setVisibility(View.INVISIBLE);
            String primeString = WAApplication.instance.getResources().getString(R.string.primemusic_primemusic_Amazon_Music);
            sourceText.setText(primeString.toUpperCase());
            sourceImage.setImageResource(R.drawable.prime_music_icon);
            flacImage.setVisibility(View.INVISIBLE);
        } else {
            sourceImage.setVisibility(View.INVISIBLE);
            flacImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Title fallback chain: the group name when grouped, else Name, else ssidName, else "UNKNOWN".
     * A value that is blank after trim counts as empty.
     */
    private void refreshDeviceName() {
        if (titleText == null) return;
        if (WAApplication.instance.currentDevice == null) {
            titleText.setText("");
            return;
        }

        if (WAApplication.instance.currentDevice.hasGroup)
            titleText.setText(WAApplication.instance.currentDevice.devStatus.groupName);
        else {
            String text = WAApplication.instance.currentDevice.Name;
            if (text.trim().length() == 0) {
                text = WAApplication.instance.currentDevice.ssidName;
                if (text.trim().length() == 0) {
                    text = "UNKNOWN";
                }
            }
            titleText.setText(text);
        }
    }

    /**
     * Returns the current device's DeviceInfoExt, or null when no device is current; most methods
     * stop on null.
     */
    private DeviceInfoExt getCurrentDevInfo() {
        DeviceInfoExt dev = null;
        if (WAApplication.instance.currentDevice != null)
            dev = WAApplication.instance.currentDevice.devInfoExt;

        return dev;
    }

    /**
     * AlbumInfoNotifier callback, run on whatever thread notifies; view work is handed to
     * uiHandler. Album info messages post updateTrackTexts, and seek time messages post
     * updateProgress.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (uiHandler == null) return;
        final DeviceInfoExt deviceInfoExt = getCurrentDevInfo();
        if (deviceInfoExt == null) return;
        if (data == null) return;

        if (data instanceof AlbumMessage) {
            AlbumMessage message = (AlbumMessage) data;

            MessageAlbumType type = message.getType();
            if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {
                if (uiHandler == null) return;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        // Cover messages run on a new low-priority thread that polls every 100 ms
                        // while BottomPlayerFragment.sReady is true. An interrupt is printed and
                        // the loop goes on.
                        while (BottomPlayerFragment.sReady) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // setCoverBitmap posts its view work to uiHandler, so the views are
                        // touched on the main thread even though this runs on the background
                        // thread.
                        setCoverBitmap((android.graphics.Bitmap) message.getData());
                    }
                }).start();
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTrackTexts(deviceInfoExt, "from onUpdate");
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(deviceInfoExt);
                    }
                });
            }
        }
    }

    /**
     * Default artwork: an iHeart picture for an iHeartRadio source, a generic picture otherwise,
     * or -1 when no device is current.
     */
    private int getDefaultCoverRes() {
        DeviceInfoExt sDeviceInfoExt = getCurrentDevInfo();
        if (sDeviceInfoExt == null) return -1;

        int resID;
        if (sDeviceInfoExt.getDlnaTrackSource().equals("iHeartRadio"))
            resID = R.drawable.iheart_artwork;
        else resID = R.drawable.audioplay_playhome_001;
        return resID;
    }

    /**
     * Shows a cover on uiHandler. Glide loads the album art URI into the TuneIn image, using the
     * default art as placeholder and error image. A null bitmap shows the default art with a
     * flat-colour shadow. A real bitmap is shown as is, and the shadow is a quarter-size piece
     * starting a quarter in from the top-left, scaled up.
     */
    private void setCoverBitmap(Object b) {
        final Bitmap bitmap = (Bitmap) b;
        if (uiHandler == null) return;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (albumArtFrame == null || shadowImage == null) {
                    return;
                }

                int resID = getDefaultCoverRes();
                final DeviceInfoExt ext = getCurrentDevInfo();
                if (ext == null) return;

                if (tuneInAlbumImage != null && ext != null && ext.getAlbumInfo() != null && ext.getAlbumInfo().getAlbumArtURI() != null)
                    Glide.with(getActivity()).load(ext.getAlbumInfo().getAlbumArtURI()).placeholder(resID).error(resID).into(tuneInAlbumImage);
                if (ext.getDlnaTrackSource().equals("iHeartRadio"))
                    resID = R.drawable.iheart_artwork;

                if (bitmap == null) {
                    albumArtFrame.setImageResource(resID);
                    shadowImage.setImageDrawable(new ColorDrawable(resources.getColor(R.color.blue_txt_normal)));
                } else {
                    albumArtFrame.setImageBitmap(bitmap);

                    // Example: a 400 by 400 cover gives the 100 by 100 piece starting at
                    // (100,100), which scaleMatrix enlarges to 200 by 200, smoothed because filter
                    // is true.
                    Bitmap blurred = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, bitmap.getWidth() / 4, bitmap.getHeight() / 4, scaleMatrix, true);
                    shadowImage.setImageBitmap(blurred);
                }
            }
        });
    }

    /**
     * Empty body; onCreateView calls it after binding the listeners.
     */
    public void notifyIdle() {
    }

    /**
     * Shown when Deezer skips run out. Confirm closes the dialog and opens the subscription
     * address with an ACTION_VIEW intent in whatever app handles it; cancel only closes the
     * dialog.
     */
    private void showSubscribeDialog() {
        LinkOkDialog dialog = new LinkOkDialog(getActivity());
        dialog.setAliasText(resources.getString(R.string.subscribe_to_premium_to_get_unlimited_skip));
        dialog.setAliasColor(resources.getColor(R.color.blue_txt_normal));
        dialog.setButtonTexts(resources.getString(R.string.Cancel), resources.getString(R.string.subscribe));
        dialog.setListener(new LinkOkDialog.LinkOkListener() {

            @Override
            public void onConfirm(Dialog alertDialog) {
                alertDialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://dzr.fm/airable");
                intent.setData(content_url);
                startActivity(intent);
            }

            @Override
            public void onCancel(Dialog alertDialog) {
                alertDialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * An exact "newTuneIn" source switches to the TuneIn control row and square album image. Other
     * sources get the normal controls, the album frame and a visible preset button, which
     * refreshAll may hide again afterwards.
     */
    private void updateLayoutForTuneIn(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt.getDlnaTrackSource().equals("newTuneIn")) {
            tuneInControlBox.setVisibility(View.VISIBLE);
            playControlBox.setVisibility(View.GONE);
            normalAlbumLayout.setVisibility(View.GONE);
            tuneInAlbumImage.setVisibility(View.VISIBLE);
            albumFrameBg.setVisibility(View.GONE);
        } else {
            tuneInControlBox.setVisibility(View.GONE);
            playControlBox.setVisibility(View.VISIBLE);
            normalAlbumLayout.setVisibility(View.VISIBLE);
            tuneInAlbumImage.setVisibility(View.GONE);
            albumFrameBg.setVisibility(View.VISIBLE);
            presetButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * TuneIn row states. When STOPPED, favourite, rewind, forward and seeking are off, and play is
     * on only if a play URI exists to restart from. Otherwise rewind and forward need a positive
     * total time, so a stream with total 0 cannot skip, and the other controls are on.
     */
    private void updateTuneInButtons(DeviceInfoExt deviceInfoExt) {
        long totalTime = deviceInfoExt.getDlnaTotalTime();

        if ("STOPPED".equals(deviceInfoExt.getDlnaPlayStatus())) {
            tuneInFavoriteButton.setEnabled(false);
            tuneInPrevButton.setEnabled(false);
            tuneInNextButton.setEnabled(false);

            progressSeekBar.setEnabled(false);
            if (TextUtils.isEmpty(deviceInfoExt.getAlbumInfo().getPlayUri()))
                tuneInPlayButton.setEnabled(false);
            else tuneInPlayButton.setEnabled(true);
        } else {
            if (totalTime <= 0) {
                tuneInNextButton.setEnabled(false);
                tuneInPrevButton.setEnabled(false);
            } else {
                tuneInPrevButton.setEnabled(true);
                tuneInNextButton.setEnabled(true);
            }
            tuneInPlayButton.setEnabled(true);
            tuneInFavoriteButton.setEnabled(true);
            presetButton.setEnabled(true);
            progressSeekBar.setEnabled(true);
        }
    }

    // ************************************* TuneIn相关 start*************************************
    private void toggleTuneInFavorite() {
        // Adds or removes the current TuneIn item through the presenter. isFollowing "1" means it
        // is already a favourite, so it is deleted; null or any other value adds it. Nothing
        // happens without a tuneIn_songid, and results come back through the
        // FavoriteResultListener methods.
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            DebugLog.logVerbose("FAVORITES_TAG", "没有获取到当前设备");
            return;
        }
        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        if (deviceInfoExt == null) {
            DebugLog.logVerbose("FAVORITES_TAG", "没有获取到当前播放信息");
            return;
        }
        if (deviceInfoExt.albumInfo.tuneIn_songid == null) return;
        boolean isAddedFavorite = false;
        if (deviceInfoExt.albumInfo.isFollowing != null && deviceInfoExt.albumInfo.isFollowing.equals("1")) {
            isAddedFavorite = true;
        } else {
            isAddedFavorite = false;
        }
        if (isAddedFavorite) {
            tuneInFavoriteManager.deleteFavorite(deviceInfoExt.albumInfo.tuneIn_songid);
        } else {
            tuneInFavoriteManager.addFavorite(deviceInfoExt.albumInfo.tuneIn_songid);
        }
    }

    /**
     * Gated by favoriteTimer.isValidate(); the add and delete callbacks restart that timer.
     */
    private void refreshFavoriteIfValid(DeviceInfoExt deviceInfoExt) {
        if (!favoriteTimer.isValidate()) return;
        if (deviceInfoExt == null) return;
        updateFavoriteButton(deviceInfoExt);
    }

    /**
     * The button is usable unless there is no play URI and playback is STOPPED. A usable button
     * shows state 1 when isFollowing is "1" and 0 otherwise; an unusable one shows -1, dimmed.
     * Album info without a tuneIn_songid changes nothing.
     */
    private void updateFavoriteButton(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            presetButton.setEnabled(false);
            return;
        }
        if (deviceInfoExt.albumInfo == null || deviceInfoExt.albumInfo.tuneIn_songid == null) {
            return;
        }
        boolean collectionEnable = true;
        if (TextUtils.isEmpty(deviceInfoExt.albumInfo.playUri) && deviceInfoExt.getDlnaPlayStatus().equals("STOPPED")) {
            collectionEnable = false;
        } else {
            collectionEnable = true;
        }

        tuneInFavoriteButton.setEnabled(collectionEnable);
        boolean added = false;
        if (deviceInfoExt.albumInfo.isFollowing == null) added = false;
        else added = deviceInfoExt.albumInfo.isFollowing.equals("1");

        if (tuneInFavoriteButton.isEnabled()) {
            if (added) {
                setFavoriteState(1);
            } else {
                setFavoriteState(0);
            }
        } else setFavoriteState(-1);
    }

    /**
     * -1 and 0 share the empty image, with -1 dimmed to 40% opacity; 1 uses the filled image.
     * Other values do nothing.
     */
    public void setFavoriteState(int type) {
        switch (type) {
            case -1:
                applyFavoriteDrawable(R.drawable.tunein_music_more_n, -1);
                break;
            case 0:
                applyFavoriteDrawable(R.drawable.tunein_music_more_n, 0);
                break;
            case 1:
                applyFavoriteDrawable(R.drawable.tunein_music_more_d, 1);
                break;
            default:
                break;
        }
    }

    private void applyFavoriteDrawable(int resId, int state) {
        if (resId <= 0) return;
        setFavoriteDrawable(resId, state);
    }

    /**
     * Loads the image, tints it through LanguageUtil and sets it. A null drawable at either step
     * leaves the button unchanged, alpha included.
     */
    private void setFavoriteDrawable(int resId, int state) {

        if (resId <= 0) return;

        Drawable updateDrawable = resources.getDrawable(resId);
        if (updateDrawable == null) return;
        updateDrawable = LanguageUtil.tintDrawable(updateDrawable);
        if (updateDrawable == null) return;

        tuneInFavoriteButton.setImageDrawable(updateDrawable);

        if (state == -1) {
            tuneInFavoriteButton.setAlpha(0.4f);
        } else tuneInFavoriteButton.setAlpha(1f);
    }

    /**
     * TuneIn stop: any status other than STOPPED sends pause and records STOPPED locally; an
     * already STOPPED device gets no command. The button images then follow the stored status.
     */
    private void togglePlayStop() {
        final DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) return;
        final DeviceInfoExt deviceInfoExt = device.devInfoExt;
        if (deviceInfoExt == null) return;

        String playStatus = deviceInfoExt.getDlnaPlayStatus();
        if (!playStatus.equals("STOPPED")) {
            WAApplication.instance.getDeviceController().pause();
            playStatus = "STOPPED";
        }
        deviceInfoExt.setDlnaPlayStatusByLocal(playStatus);
        updatePlayButtons(deviceInfoExt.getDlnaPlayStatus());
    }


    /**
     * Rewinds 30 tick units from the current thumb, never below 0: progress 100 gives 70, and
     * progress 20 gives 0. Both progress timers are restarted first. While the device reports
     * TRANSITIONING, a tap is ignored unless rewindTimer.isValidate() is true. The new time is
     * written locally in finally, even if the controller is missing or throws.
     */
    private void seekBackward() {

        final DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) return;
        final DeviceInfoExt deviceInfoExt = device.devInfoExt;
        if (deviceInfoExt == null) return;

        deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime();
        deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false);
        deviceInfoExt.mProgressDelayedTimer.updateStartTime();
        deviceInfoExt.mProgressDelayedTimer.setRefreshTime(false);

        if (!rewindTimer.isValidate() && deviceInfoExt.getDlnaPlayStatus().equals("TRANSITIONING"))
            return;
        rewindTimer.updateStartTime();

        final int progress = progressSeekBar.getProgress();
        int seekTime = 0;
        if (progress > 30) seekTime = progress - 30;

        try {
            DeviceController controller = WAApplication.instance.getCurrentDeviceController();
            if (controller != null) {
                if (seekTime == progressSeekBar.getMax() && seekTime != 0) controller.nextTrack();
                else controller.seekToTime(seekTime);
                controller.markSubscribed();
                controller.setTransportPending();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setSyncProgress(true);
            setTickText(seekTime);
            deviceInfoExt.setDlnaTickTimeByLocal(seekTime);
        }
    }

    /**
     * Fast-forwards 30 tick units, capped at the max; reaching a non-zero max skips to the next
     * track instead. Example: max 120 and progress 100 give 130, capped to 120, so nextTrack runs.
     * Unlike seekBackward, the TRANSITIONING guard runs before the progress timers are restarted.
     */
    private void seekForward() {
        final DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) return;
        final DeviceInfoExt deviceInfoExt = device.devInfoExt;
        if (deviceInfoExt == null) return;

        if (deviceInfoExt.getDlnaPlayStatus().equals("TRANSITIONING") && !forwardTimer.isValidate())
            return;

        deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime();
        deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false);
        deviceInfoExt.mProgressDelayedTimer.updateStartTime();
        deviceInfoExt.mProgressDelayedTimer.setRefreshTime(false);

        forwardTimer.updateStartTime();
        int seekTime = progressSeekBar.getProgress() + 30;
        if (seekTime > progressSeekBar.getMax())
            seekTime = progressSeekBar.getMax();

        try {
            DeviceController controller = WAApplication.instance.getCurrentDeviceController();
            if (controller != null) {
                if (seekTime >= progressSeekBar.getMax() && seekTime != 0) controller.nextTrack();
                else controller.seekToTime(seekTime);
                controller.markSubscribed();
                controller.setTransportPending();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setSyncProgress(true);
            setTickText(seekTime);
            deviceInfoExt.setDlnaTickTimeByLocal(seekTime);
        }
    }

    /**
     * 0 is shown directly as "00:00"; other values use the player's time format.
     */
    private void setTickText(long time) {
        if (tickText == null) return;
        if (time == 0) tickText.setText("00:00");
        else tickText.setText(DlnaPlayerStatus.getTimeTick(time));
    }
    // ************************************* TuneIn相关 end*************************************

    class AddFavoriteCallback extends EmptyCallback {
        /**
         * iHeart add result. Success shows a toast, refreshes the heart from remote data and
         * broadcasts "iHeartRadio Favorite changed". Failure shows a toast and refreshes as well,
         * which also re-enables the heart.
         */
        @Override
        public void onSuccess(Object data) {
            super.onSuccess(data);
            WAApplication.instance.showToast(getActivity(), true, getString(R.string.Station_added_to_your_Favorite_Stations));
            refreshFavoriteState(false, true);
            getActivity().sendBroadcast(new Intent("iHeartRadio Favorite changed"));
        }

        @Override
        public void onFailure(Exception ex) {
            super.onFailure(ex);
            WAApplication.instance.showToast(getActivity(), true, getString(R.string.Added_failed));
            refreshFavoriteState(false, true);
        }
    }

    /**
     * iHeart delete result, handled the same way as an add: a toast, a remote refresh that
     * re-enables the heart, and the change broadcast on success.
     */
    class RemoveFavoriteCallback extends EmptyCallback {

        @Override
        public void onSuccess(Object data) {
            super.onSuccess(data);
            WAApplication.instance.showToast(getActivity(), true, getString(R.string.Station_deleted_from_your_Favortie_Stations));
            refreshFavoriteState(false, true);
            getActivity().sendBroadcast(new Intent("iHeartRadio Favorite changed"));
        }

        @Override
        public void onFailure(Exception ex) {
            super.onFailure(ex);
            WAApplication.instance.showToast(getActivity(), true, getString(R.string.Delete_fail));
            refreshFavoriteState(false, true);
        }
    }

    /**
     * Receiver for the speaker status broadcasts. Every broadcast is ignored while
     * BottomPlayerFragment.sReady is true. The volume-bar action only restores the header, and
     * "volume update " or a missing device stop at once. Every other action runs its narrow update
     * and then refreshAll(false), so "all status   update" repaints twice.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (BottomPlayerFragment.sReady) return;
            if (action.equals("play controller volume bar hide")) {
                restoreHeader();
                return;
            } else {
                final DeviceInfoExt deviceInfoExt = getCurrentDevInfo();
                if (deviceInfoExt == null) {
                    DebugLog.logInfo("vfrag", "deviceInfoExt==>null ");
                    return;
                }
                if (action.equals("alias   update")) {
                    refreshDeviceName();
                } else if (action.equals("all status   update")) {
                    refreshAll(true);
                } else if (action.equals("volume update ")) {
                    return;
                } else if (action.equals("tracksource update ")) {
                    updateSourceLabel(deviceInfoExt);
                } else if (action.equals("total time update ")) {
                    updateProgress(deviceInfoExt);
                } else if (action.equals("tick time update ")) {
                    updateProgress(deviceInfoExt);
                } else if (action.equals("play status update")) {
                    updatePlayButtons(deviceInfoExt.getDlnaPlayStatus());
                } else if (action.equals("play mode update ")) {
                    updatePlayMode(deviceInfoExt);
                } else if (action.equals("album info update ")) {
                    updateTrackInfo(deviceInfoExt);
                } else if (action.equals("album cover update ")) {
                    loadAlbumCover(deviceInfoExt);
                } else if (action.equals("update groupname or devicename")) {
                    refreshTitle();
                }
            }
            // Full repaint after the specific branch. It is reached by every action that did not
            // return above, including the actions with no branch of their own.
            refreshAll(false);
        }
    };

}
