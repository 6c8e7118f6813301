/*
 * Hosts a set of tab fragments in a ViewPager with a title indicator, a mini playback bar in the
 * footer and a large player panel, all driven by the device in
 * WAApplication.instance.currentDevice. onCreate builds the tab pager and finds the views, then
 * wires the footer and play button. Page changes keep the indicator, the mini header and the large
 * player in step. updateMiniBar posts a refresh of title, subtitle, artwork and play icon to the
 * UI thread. The play button runs togglePlayback, which sends a controller command and stores the
 * expected status on the device. The static flags and album key are shared by every instance.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zentalia.tuneIn.utils.TextFormatter;
import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.SlaveDeviceManager;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.MessageDialog;
import com.galsaza.view.pagesmsccenter.PlayControlFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.NewIHeartRadioHomeActivity;
import com.galsaza.view.pagesmsccontent.dialogs.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class IndicatorFragmentActivity extends FragmentActivity  implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so one switch covers every instance; when false, footer clicks are ignored and the
     * large player cannot be opened from the mini bar.
     */
    public static boolean miniBarEnabled = true;
    /**
     * Set to true when the footer opens the large player; while true, setMiniHeaderVisible(true)
     * still hides the header. Nothing in this class sets it back to false.
     */
    public static boolean miniBarSuppressed = false;
    /**
     * Holds uuid + title + artist of the track whose placeholder art was last applied, so
     * updateAlbumArt resets the art only when the track or device changes. It is static, so all
     * instances share it.
     */
    public static String currentAlbumKey = "";
    private ImageView  albumImage = null;
    private ImageView  playButton = null;
    private TextView   titleText  = null;
    private TextView   singerText = null;

    /**
     * Index of the page now shown; set from the intent in initViews and from onPageSelected
     * afterwards.
     */
    protected int             currentTab    = 0;
    /**
     * -1 until initViews runs; after that it trails currentTab and catches up only when a swipe
     * settles (see onPageScrollStateChanged).
     */
    protected int             lastSelectedTab = -1;
    /**
     * The adapter and the indicator keep this same list, not a copy, so it must hold every tab
     * before initViews runs: the offscreen limit and the indicator are set from its size then.
     */
    protected ArrayList<TabInfo> tabList    = new ArrayList<TabInfo>();
    protected TabPagerAdapter pagerAdapter  = null;
    protected ViewPager       viewPager     = null;
    protected TitleIndicator   titleIndicator = null;
    protected LinearLayout    miniHeader    = null;
    private ImageView         coverBlurView = null;
    private RelativeLayout    footer        = null;
    /**
     * Set in initViews, and setLargePlayerVisible acts on this instance's frame.
     */
    private FrameLayout largePlayerFrame = null;

    /**
     * Tag given to the player fragment when it is first added to its container.
     */
    private final String playControlTag  = "play control up";
    private PlayControlFragment playControlFragment = null;

    private ImageLoader imageLoader = null;
    /**
     * Created with the activity on the main thread, so it binds to the main Looper and every
     * posted Runnable updates views on the UI thread.
     */
    private Handler uiHandler = new Handler();
    /**
     * Taken from the application, not the activity; used for dialog texts and the TuneIn label.
     */
    private Resources resources = null;

    public TitleIndicator getTitleIndicator() {
        return titleIndicator;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Order matters: the no-title feature must be requested before setContentView, initViews
        // needs the inflated layout for findViewById, and the click listeners and page margin need
        // the views that initViews assigns.
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();
        imageLoader = new ImageLoader(this);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());

        initViews();
        setupClickListeners();

        // A px0 margin with a transparent drawable; onPageScrolled adds this margin into its pixel
        // offset, so both must agree.
        viewPager.setPageMargin(
                (int) getResources().getDimensionPixelSize(R.dimen.px0));
        viewPager.setPageMarginDrawable(R.color.transparent);
    }
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs){
        return super.onCreateView(name, context, attrs);
    }

    private final void initViews() {
        // The subclass picks the default tab, and an int extra "tab" on the launch intent
        // overrides it; with default 0 and extra 2 the pager opens on page 2.
        currentTab = getDefaultTabIndex(tabList);
        Intent intent = getIntent();
        if (intent != null) {
            currentTab = intent.getIntExtra("tab", currentTab);
        }

        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), tabList);
        viewPager    = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Keeps every tab alive: with 4 tabs the limit is 4, so no page fragment is torn down when
        // swiping away.
        viewPager.setOffscreenPageLimit(tabList.size());

        titleIndicator = (TitleIndicator) findViewById(R.id.pagerindicator);
        // The indicator must be initialised before any scroll or selection callback, because
        // onPageScrolled and onPageSelected call it without a null check.
        titleIndicator.init(currentTab, tabList, viewPager);

        miniHeader    = (LinearLayout) findViewById(R.id.vminiheader);
        albumImage    = (ImageView) findViewById(R.id.vsong_album);
        playButton    = (ImageView) findViewById(R.id.vsong_play);
        titleText     = (TextView) findViewById(R.id.vsong_title);
        coverBlurView = (ImageView) findViewById(R.id.vcover_blur_fg);
        singerText    = (TextView) findViewById(R.id.vsong_singer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float textSizeDp = 15;
        float pValue = dm.density;
        // Converts 15 dp to pixels by hand; on a screen with density 2.0 this sets 30 px.
        singerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pValue * textSizeDp);

        footer = (RelativeLayout) findViewById(R.id.vfooter);
        largePlayerFrame = (FrameLayout) findViewById(R.id.vlarge_plyctrl_frame);

        // The player fragment is attached before the first page is selected, so the footer
        // listener can find it.
        initPlayControlFragment();

        // Jumps to the start tab without animation, after the adapter, listener and indicator are
        // in place; lastSelectedTab then starts equal to it.
        viewPager.setCurrentItem(currentTab, false);
        lastSelectedTab = currentTab;
    }

    private void setupClickListeners() {
        // Opens the large player from the mini bar. The click is ignored when the mini bar is
        // disabled or there is no current device. It is also ignored for an iHeartRadio station
        // that is not live and is STOPPED. The station type is compared case-insensitively, so
        // "live" counts as LIVE and such a click always goes through.
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!miniBarEnabled)
                    return;

                DeviceItem deviceItem = WAApplication.instance.currentDevice;
                if (deviceItem == null)
                    return;

                String cur_track_source = deviceItem.devInfoExt.getDlnaTrackSource();
                if (cur_track_source.equals("iHeartRadio")
                        && deviceItem.devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo){
                    String stationType = ((IHeartRadioAlbumInfo)deviceItem.devInfoExt.albumInfo).stationType;
                    String playStatus = deviceItem.devInfoExt.getDlnaPlayStatus();
                    if (!stationType.toUpperCase().equals("LIVE") && playStatus.equals("STOPPED"))
                        return;
                }

                // playControlFragment stays null when the player container holds some other
                // fragment type; the click then changes nothing.
                if (playControlFragment != null) {
                    setMiniHeaderVisible(false);
                    DebugLog.logVerbose("JAM-UI", "IndicatorFragmentActivity  setMiniBarVisible false");
                    setIndicatorVisible(false);
                    playControlFragment.setPagerHidden(true);
                    playControlFragment.resetPlayerViews();
                    setLargePlayerVisible(true);
                    // Keeps the mini header hidden on later setMiniHeaderVisible(true) calls while
                    // the large player is up.
                    miniBarSuppressed = true;
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceItem deviceItem = WAApplication.instance.currentDevice;
                // With no device it only redraws the icon, which shows the pause drawable.
                if (deviceItem == null) {
                    updatePlayButton();
                    return;
                }

                // The status returned is written straight onto the device info, so
                // updatePlayButton draws the new state at once instead of waiting for the device
                // to report it.
                String playStatus = togglePlayback();
                deviceItem.devInfoExt.setDlnaPlayStatus(playStatus);

                updatePlayButton();
            }
        });
    }

    /**
     * Sends one controller command based on the current DLNA status and returns the status to
     * expect next. Other sources: STOPPED or PAUSED_PLAYBACK play and give PLAYING, PLAYING pauses
     * and gives PAUSED_PLAYBACK. A live iHeartRadio station never pauses: PLAYING stops and gives
     * STOPPED, STOPPED replays CurrentQueue from index 0 and gives TRANSITIONING. Any other
     * status, such as TRANSITIONING, comes back unchanged with no command. With no device it
     * returns PAUSED_PLAYBACK.
     */
    private String togglePlayback() {

        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null)
            return "PAUSED_PLAYBACK";

        DeviceInfoExt devInfoExt = deviceItem.devInfoExt;

        String playStatus = devInfoExt.getDlnaPlayStatus();
        if (devInfoExt.getDlnaTrackSource().equals("iHeartRadio")
                && devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {

            if (((IHeartRadioAlbumInfo) devInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                // A live station restarts by replaying the queue from its first entry rather than
                // calling play().
                if (playStatus.equals("STOPPED")) {
                    WAApplication.instance.getDeviceController().playQueueWithIndex("CurrentQueue", 0);
                    playStatus = "TRANSITIONING";
                } else if (playStatus.equals("PLAYING")) {
                    WAApplication.instance.getDeviceController().stop();
                    playStatus = "STOPPED";
                }
            } else {
                // Custom (non-live) iHeartRadio station: the user's customRadio flag decides. "0"
                // shows the explicit-content dialog and the status stays STOPPED. "1" replays the
                // queue and returns TRANSITIONING. With no user info or any other value, no
                // command is sent and STOPPED is returned.
                if (playStatus.equals("STOPPED")) {
                    if (devInfoExt.getDlnaTrackSource().equals("iHeartRadio")
                            && devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
                        if (!((IHeartRadioAlbumInfo) devInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                            NIHeartRadioGetUserInfoItem iHeartUser = IHeartAccountStore.getInstance().getUserInfo();
                            if (iHeartUser != null && iHeartUser.customRadio.equals("0")) {
                                showExplicitContentDialog(resources.getString(R.string.Explicit_Content_Restricted),
                                        resources.getString(R.string.Custom_Radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_options),
                                        resources.getString(R.string.Cancel),
                                        resources.getString(R.string.Options));
                                return "STOPPED";
                            } else if (iHeartUser != null && iHeartUser.customRadio.equals("1")) {
                                WAApplication.instance.getDeviceController().playQueueWithIndex("CurrentQueue", 0);
                                playStatus = "TRANSITIONING";
                            }
                        }
                    } else {
                        WAApplication.instance.getDeviceController().play();
                        playStatus = "PLAYING";
                    }
                } else if (playStatus.equals("PLAYING")) {
                    WAApplication.instance.getDeviceController().pause();
                    playStatus = "PAUSED_PLAYBACK";
                } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                    if (!((IHeartRadioAlbumInfo) devInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                        NIHeartRadioGetUserInfoItem iHeartUser = IHeartAccountStore.getInstance().getUserInfo();
                        if (iHeartUser != null && iHeartUser.customRadio.equals("0")) {
                            showExplicitContentDialog( resources.getString(R.string.Explicit_Content_Restricted),
                                    resources.getString(R.string.Custom_Radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_options),
                                    resources.getString(R.string.Cancel),
                                    resources.getString(R.string.Options));
                            return "PAUSED_PLAYBACK";
                        }
                    }
                    WAApplication.instance.getDeviceController().play();
                    playStatus = "PLAYING";
                }
            }
        } else {
            if (playStatus.equals("STOPPED")) {
                WAApplication.instance.getDeviceController().play();
                playStatus = "PLAYING";
            } else if (playStatus.equals("PLAYING")) {
                WAApplication.instance.getDeviceController().pause();
                playStatus = "PAUSED_PLAYBACK";
            } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                WAApplication.instance.getDeviceController().play();
                playStatus = "PLAYING";
            }
        }

        return playStatus;
    }

    private void showExplicitContentDialog(String title, String message, String cancelStr, String optionsStr) {
        // Cancel only closes the dialog. Options opens the iHeartRadio home screen with
        // FLAG_ACTIVITY_CLEAR_TOP, so an instance already in the task is brought forward and the
        // activities above it are finished.
        DialogHelper.showOption(IndicatorFragmentActivity.this,
                title,
                message,
                cancelStr,
                optionsStr,
                new MessageDialog.DialogClickListener() {
                    @Override
                    public void clickCancel() {
                        DialogHelper.dismissCurrent();
                    }

                    @Override
                    public void clickOption() {
                        Intent intent = new Intent(IndicatorFragmentActivity.this, NewIHeartRadioHomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        DialogHelper.dismissCurrent();
                    }
                });
    }

    /**
     * Creates the player fragment only when the container is empty. If a player fragment is
     * already there, it is reused.
     */
    private void initPlayControlFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Pops the back stack down to and including the entry named after IntercomFragment, before
        // the container is checked; if there is no such entry nothing is popped.
        fm.popBackStack(IntercomFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment fragment = fm.findFragmentById(R.id.vlarge_playctrl);
        if (null == fragment) {
            playControlFragment = new PlayControlFragment();
            // The commit is asynchronous, but the field is set at once, so callers can use the
            // fragment before the transaction has run.
            fm.beginTransaction().replace(R.id.vlarge_playctrl, playControlFragment, playControlTag).commit();
        } else if (fragment instanceof PlayControlFragment) {
            playControlFragment = (PlayControlFragment) fragment;
        }
    }

    public void setIndicatorVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the pager takes over the indicator's space.
        if (visible)
            titleIndicator.setVisibility(View.VISIBLE);
        else
            titleIndicator.setVisibility(View.GONE);
    }

    /**
     * Moves only the indicator highlight; the pager page stays where it is.
     */
    public void selectIndicatorTab(int position) {
        titleIndicator.onSwitched(position);
    }

    public boolean isMiniHeaderShown() {
        // isShown is also false when an ancestor is hidden or the header is detached, so this
        // reports what the user can see, not just this view's own flag.
        if (miniHeader == null) {
            return false;
        }

        if (miniHeader.isShown()) {
            return true;
        }

        return false;
    }

    public void setMiniHeaderVisible(boolean visible) {
        if (miniHeader == null) {
            return;
        }

        // WAApplication.loadCount holds the last selected tab index (see onPageSelected), so the
        // header always stays hidden on tab 2. It is shown only when asked to, the selected tab is
        // not 2 and the large player has not suppressed it.
        if (!visible || WAApplication.loadCount == 2){
            miniHeader.setVisibility(View.GONE);
        } else {
            if (miniBarSuppressed)
                miniHeader.setVisibility(View.GONE);
            else
                miniHeader.setVisibility(View.VISIBLE);
        }
    }

    public void setLargePlayerVisible(boolean visible) {
        if (visible)
            largePlayerFrame.setVisibility(View.VISIBLE);
        else
            largePlayerFrame.setVisibility(View.GONE);
    }

    /**
     * Fallback artwork: the iHeartRadio drawable for that source, a generic one otherwise, and -1
     * when there is no current device.
     */
    private int getAlbumArtResId() {
        DeviceInfoExt devInfoExt = getCurrentDeviceInfo();
        if (devInfoExt == null)
            return -1;

        String cur_source = devInfoExt.getDlnaTrackSource();
        boolean isIHeartRadio = cur_source.equals("iHeartRadio");

        return isIHeartRadio ? R.drawable.iheart_artwork : R.drawable.devicemanage_devicelist_003;
    }

    /**
     * Refreshes the mini bar artwork: it clears the texts when there is no device, sets the
     * placeholder on a track change, then loads the album art URI with Glide.
     */
    private void updateAlbumArt() {
        final DeviceItem deviceItem = WAApplication.instance.currentDevice;

        final int albumArtRes = getAlbumArtResId();
        if (albumImage == null)
            return;

        // Does nothing until the image view has been laid out with a positive width, so calls made
        // before the first layout leave the image as it is.
        if (albumImage.getWidth() <= 0)
            return;

        if (deviceItem == null) {
            titleText.setText("");
            singerText.setText("");
            albumImage.setImageResource(albumArtRes);
            coverBlurView.setImageResource(R.drawable.icon_btm_common_bg);
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            return;
        }

        AlbumInfo albumInfo = deviceItem.devInfoExt.albumInfo;
        // Example: uuid "abc", title "Song", artist "Band" gives key "abcSongBand"; while the key
        // matches, repeated refreshes of the same track keep the current image instead of
        // resetting it to the placeholder.
        if (StringUtils.isEmpty(currentAlbumKey) || !currentAlbumKey.equalsIgnoreCase(deviceItem.uuid + albumInfo.title + albumInfo.artist)) {
            currentAlbumKey = deviceItem.uuid + albumInfo.title + albumInfo.artist;
            albumImage.setImageResource(albumArtRes);
        }

        final DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
        // Built but never handed to the loader; artwork is loaded through Glide below.
        ImageLoader.ImageLoadCallback callback = new ImageLoader.ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(final ImageView img, final Bitmap bmp) {
                if (uiHandler == null)
                    return;

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bmp == null) {
                            img.setImageResource(albumArtRes);
                        } else {
                            img.setImageBitmap(bmp);
                        }
                    }
                });
            }

            @Override
            public void onDefaultImage(ImageView imgView, int iconId) {
                if (uiHandler == null)
                    return;

                final ImageView img = imgView;
                final int icon = iconId;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (img != null) {
                            img.setImageResource(icon);
                        }
                    }
                });
            }
        };

        // The application context ties the Glide request to the app's lifecycle, not the
        // activity's.
        Context context = this.getApplicationContext();
        if (context == null)
            return;

        // The fallback art is used as both placeholder and error image, so a missing or failing
        // URI leaves the default picture. DiskCacheStrategy.ALL caches both the source and the
        // resized result.
        Glide.with(context)
                .load(devInfoExt.albumInfo.albumArtURI)
                .asBitmap()
                .placeholder(albumArtRes)
                .error(albumArtRes)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        showBitmap((Bitmap) resource, glideAnimation);
                    }

                    public void showBitmap(Bitmap bmp, GlideAnimation<? super Bitmap> glideAnimation) {

                        if (bmp == null) {
                            albumImage.setImageResource(albumArtRes);
                        } else {
                            albumImage.setImageBitmap(bmp);
                        }
                    }
                });
    }

    /**
     * Maps the status to an icon. PLAYING shows a play icon, with a separate iHeartRadio drawable
     * for live stations. STOPPED, PAUSED_PLAYBACK and any other status show the pause icon. It
     * then asks the device info to refresh its drag UI play status and group volume.
     */
    private void updatePlayButton() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            return;
        }
        
        DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
        
        String playStatus = devInfoExt.getDlnaPlayStatus();
        String cur_track_source = devInfoExt.getDlnaTrackSource();
        boolean isIHeartRadio = cur_track_source.equals("iHeartRadio");
        if (playStatus.equals("STOPPED")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        } else if (playStatus.equals("PLAYING")) {
            if (isIHeartRadio) {
                if (devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
                    IHeartRadioAlbumInfo radioInfo = (IHeartRadioAlbumInfo) devInfoExt.albumInfo;
                    if (radioInfo.stationType.toUpperCase().equals("LIVE")) {
                        playButton.setBackgroundResource(R.drawable.selector_icon_iheartradio_play);
                    } else {
                        playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                    }
                } else {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                }
            } else {
                playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
            }
        } else if (playStatus.equals("PAUSED_PLAYBACK")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        } else {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
        
        deviceItem.devInfoExt.updateDragUI_PlayStatus();
        deviceItem.devInfoExt.updateDragUI_Group_Volume();
    }

    private DeviceInfoExt getCurrentDeviceInfo() {
        DeviceItem item = WAApplication.instance.currentDevice;
        if (item == null)
            return null;
        else
            return item.devInfoExt;
    }

    /**
     * synchronized covers only posting the Runnable; all view work runs later on the UI thread.
     * Any thread may call it, and each call queues a full refresh.
     */
    public synchronized void updateMiniBar() {
        if (uiHandler == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                DeviceItem deviceItem = WAApplication.instance.currentDevice;
                // With no device every field is reset; the art comes from getAlbumArtResId, which
                // gives -1 in this case.
                if (deviceItem == null) {
                    titleText.setText("");
                    singerText.setText("");
                    int albumArtRes = getAlbumArtResId();
                    albumImage.setImageResource(albumArtRes);
                    coverBlurView.setImageResource(R.drawable.icon_btm_common_bg);
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                    return;
                }

                if (WAApplication.instance.offline) {
                    // Offline, the device counts as grouped exactly when the slave device manager
                    // knows its uuid.
                    deviceItem.hasGroup = SlaveDeviceManager.getInstance().getDeviceItem(deviceItem.uuid) != null;
                } else {
                    // Online, any other listed device whose pendMask is not "mask" sets hasGroup
                    // to false; if every other device is masked, the flag keeps its previous
                    // value.
                    for (DeviceItem item : DeviceManager.getInstance().getDeviceList()) {
                        if (deviceItem.uuid.equals(item.uuid))
                            continue;

                        if (item.pendMask.equals("mask"))
                            continue;
                        deviceItem.hasGroup = false;
                    }
                }

                String title = deviceItem.Name;
                if (deviceItem.hasGroup)
                    title = deviceItem.devStatus.groupName;

                // Title is the group name for a grouped device, else the device name; when it is
                // blank, the SSID is used, and a whitespace-only SSID becomes an empty title.
                if (title.trim().length() != 0) {
                    titleText.setText(title);
                } else {
                    String ssid = deviceItem.ssidName;
                    String titleName = ssid;
                    if (ssid != null && ssid.trim().length() == 0)
                        titleName = "";

                    titleText.setText(titleName);
                }
                
                String playMedium = deviceItem.devInfoExt.getDlnaPlayMedium();
                if(singerText != null) singerText.setText("");

                // Line-in, optical, Bluetooth and USB inputs show a fixed label as the subtitle
                // and then skip straight to the art and button refresh at the end.
                if (playMedium.equalsIgnoreCase("LINE-IN")){
                    if(singerText != null) singerText.setText(R.string.Line_In);
                } else if (playMedium.equalsIgnoreCase("OPTICAL")){
                    if(singerText != null) singerText.setText(R.string.Optical);
                } else if (playMedium.equalsIgnoreCase("BLUETOOTH")){
                    if(singerText != null) singerText.setText(R.string.Bluetooth);
                } else if (playMedium.equalsIgnoreCase("EXTERNAL_USB")){
                    if(singerText != null) singerText.setText(R.string.USB_Devices);
                } else {
                    String source = deviceItem.devInfoExt.getDlnaTrackSource();
                    String artistInfo = deviceItem.devInfoExt.albumInfo.artist;
                    // TuneIn sources replace the artist with the TuneIn label: the older kind only
                    // when the network is connected, the newer kind always.
                    if (org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isTuneIn(source) && NetworkUtils.isConnected()) {
                        artistInfo = resources.getString(R.string.TuneIn);
                    }
                    if (org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isNewTuneIn(source)) {
                        artistInfo = getString(R.string.TuneIn);
                    }

                    String albumTitle = deviceItem.devInfoExt.albumInfo.title;
                    String bar = "-";
                    // Example: title "Song", artist "Band" gives "Song - Band". When both are
                    // empty the text is "  -  ", which trims to "-" and is cleared. A title of ""
                    // with artist "Band" keeps " - Band".
                    String newtitle = albumTitle + " " + bar + " " + artistInfo;
                    if (newtitle.trim().equals(bar))
                        newtitle = "";

                    String deviceTitle = deviceItem.Name;
                    if (deviceItem.hasGroup)
                        deviceTitle = deviceItem.devStatus.groupName;

                    // Device or group name is present: the subtitle is the No_song text when title
                    // and artist are both empty, otherwise the combined text. Either way it passes
                    // through TextFormatter, and this branch returns after its own art and button
                    // refresh.
                    if (deviceTitle.trim().length() != 0) {
                        String emptyInfo = deviceItem.devInfoExt.albumInfo.title;
                        if (emptyInfo.trim().length() == 0 && deviceItem.devInfoExt.albumInfo.artist.length() == 0) {
                            emptyInfo = WAApplication.instance.getResources().getString(R.string.No_song);
                        } else {
                            emptyInfo = newtitle;
                        }
                        newtitle = TextFormatter.format(emptyInfo);
                        titleText.setText(deviceTitle);
                        singerText.setText(newtitle);
                        updateAlbumArt();
                        updatePlayButton();
                        return;
                    } else {
                        // Blank device name: the SSID becomes the title and the subtitle is
                        // No_song only when both the album title and the combined text are blank.
                        // This branch does not use TextFormatter.
                        String ssid = deviceItem.ssidName;
                        String titleName = ssid;
                        if (ssid != null && ssid.trim().length() == 0) {
                            titleName = "";
                        }

                        titleText.setText(titleName);
                        String emptyInfo = deviceItem.devInfoExt.albumInfo.title;
                        if (emptyInfo.trim().length() == 0 && newtitle.trim().length() == 0) {
                            emptyInfo = WAApplication.instance.getResources().getString(R.string.No_song);
                        } else {
                            emptyInfo = newtitle;
                        }

                        singerText.setText(emptyInfo);
                    }
                }

                // Reached for the fixed-input mediums and the blank-name branch; the named-device
                // branch has already done this and returned.
                updateAlbumArt();
                updatePlayButton();
            }
        });
    }

    /**
     * Same as updateMiniBar; kept as a separate public entry point used by onPageSelected.
     */
    public void refreshMiniBar() {
        updateMiniBar();
    }
    
    /**
     * Describes one tab: its id, title, label resource and fragment class, plus the fragment
     * created for it. Only tabId, title, labelResId and keepAlive go through a Parcel. A copy
     * rebuilt from one keeps the defaults for selected, fragment and fragmentClass.
     */
    public static class TabInfo implements Parcelable {
        private String title = "";
        private int tabId;
        private int labelResId;
        public boolean selected = false;
        public Fragment fragment = null;
        public boolean keepAlive = false;
        public Class    fragmentClass = null;
        
        public TabInfo(int id, String strTitle, int strResId, Class fragmentClz){
            title      = strTitle;
            tabId      = id;
            labelResId = strResId;
            fragmentClass = fragmentClz;
        }
        public TabInfo(Parcel p) {
            // Reads in exactly the order writeToParcel writes: int, string, int, int; changing one
            // side without the other shifts every later field.
            tabId = p.readInt();
            title = p.readString();
            labelResId = p.readInt();
            keepAlive = (p.readInt()==1);
        }
        public int getTabId() {
            return tabId;
        }
        public String getTitle() {
            return title;
        }
        public int getLabelResId(){
            return labelResId;
        }
        
        /**
         * Creates the fragment through the public no-argument constructor of fragmentClass on the
         * first call and caches it. If reflection fails, the stack trace is printed and null is
         * returned; the field stays null, so the next call tries again.
         */
        public Fragment instantiateFragment(){
            if(fragment == null)
                try {
                    fragment = (Fragment)fragmentClass.getConstructor().newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            return fragment;
        }
        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(tabId);
            dest.writeString(title);
            dest.writeInt(labelResId);
            // keepAlive travels as 1 or 0 because it is written as an int, not a boolean.
            dest.writeInt(keepAlive?1:0);
        }
        /**
         * Parcelable requires this static CREATOR; both methods only delegate to the helpers
         * beside them.
         */
        public static final Creator<TabInfo> CREATOR = new Creator<IndicatorFragmentActivity.TabInfo>()
        {
            public TabInfo readTab(Parcel p) {
                return new TabInfo(p);
            }
            @Override
            public TabInfo createFromParcel(Parcel p) {
                return readTab(p);
            }
            public TabInfo[] createTabArray(int count) {
                return new TabInfo[count];
            }
            @Override
            public TabInfo[] newArray(int count) {
                return createTabArray(count);
            }
        };
    }
    
    /**
     * Pager adapter over the tab list; an inner class, so it holds a reference to the activity.
     */
    public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
    {
        /**
         * The same list object as the activity's tabList, so clearing tabList in onDestroy makes
         * getCount return 0.
         */
        ArrayList<TabInfo> tabInfos = null;
        Context            context  = null;
        public TabPagerAdapter(Context context, FragmentManager fm, ArrayList<TabInfo> infos) {
            super(fm);
            this.tabInfos = infos;
            this.context  = context;
        }

        @Override
        public Fragment getItem(int p) {
            Fragment frag = null;
            // Indexes past the end, or null entries, give a null fragment instead of throwing.
            if(tabInfos != null && p < tabInfos.size()) {
                TabInfo info = tabInfos.get(p);
                if(info == null)
                    return null;
                return info.instantiateFragment();
            }
            return frag;
        }
        @Override
        public int getCount() {
            if(tabInfos!=null && tabInfos.size()>0)
                return tabInfos.size();
            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment the FragmentManager already holds, for example
            // after a restore. Storing it in the TabInfo keeps the tab pointing at the live
            // instance rather than a new one.
            Object o = super.instantiateItem(container, position);
            TabInfo info = tabInfos.get(position);
            info.fragment = (Fragment)o;
            return o;
        }

        @Override
        public float getPageWidth(int position) {
            return super.getPageWidth(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are always recreated
            return -2;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(tabList!=null){
            tabList.clear();
            tabList = null;
        }
        if(pagerAdapter!=null)
            pagerAdapter = null;
        if(viewPager!=null)
            viewPager    = null;
        titleIndicator = null;
        if(this.imageLoader != null)
        	this.imageLoader.release();
    }
    
    /**
     * Subclasses may supply another layout, but it must contain every id that initViews looks up,
     * such as pager, pagerindicator, vminiheader, vfooter and the player containers.
     */
    protected int getLayoutId(){
        return R.layout.titled_fragment_tab_activity;
    }
    
    /**
     * Called once from initViews with the tab list before the adapter exists; a "tab" intent extra
     * overrides the index it returns.
     */
    protected abstract int getDefaultTabIndex(List<TabInfo> tabList);
    
    @Override
    public void onPageScrollStateChanged(int state) {
        // lastSelectedTab keeps the previous tab until a swipe settles.
        if(state==ViewPager.SCROLL_STATE_IDLE)
        {
            lastSelectedTab = currentTab;
        }
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Turns the page-relative offset into an absolute pixel scroll. Example: page width 1080,
        // margin 0, position 1 and offset 540 give 1620.
        titleIndicator.onScrolled((viewPager.getWidth() + viewPager.getPageMargin()) * position + positionOffsetPixels);
    }
    
    @Override
    public void onPageSelected(int position) {

        setLargePlayerVisible(false);
        titleIndicator.onSwitched(position);
        currentTab = position;
        WAApplication.loadCount = currentTab;
        // Tab 2 shows the play control through the subclass and hides the mini header; every other
        // tab hides the play control, shows the header unless suppressed and refreshes its
        // content.
        if (currentTab == 2) {
            MusicContentPagersActivity mcpa = (MusicContentPagersActivity) this;
            mcpa.updatePlayControl(true);
            mcpa.refreshSlidingFragment();
            DebugLog.logVerbose("JAM-UI", "IndicatorFragmentActivity  onPageSelected setMiniBarVisible false");
            setMiniHeaderVisible(false);
        } else {
            MusicContentPagersActivity mcpa = (MusicContentPagersActivity) this;
            mcpa.updatePlayControl(false);

            setMiniHeaderVisible(true);
            DebugLog.logVerbose("JAM-UI", "IndicatorFragmentActivity  onPageSelected setMiniBarVisible true");
            refreshMiniBar();
        }
        // The menu bar mode is set to the raw tab index, so it follows the tab order in tabList.
        MenuSlideManager.getInstance().getMenuBarState().setMode(currentTab);
        if (currentTab == 3) {
            //intercom
            MenuSlideManager.getInstance().notifyIntercom();
        }
    }
    
    /**
     * Scans every tab without stopping at a match, so with duplicate ids the last one wins; an
     * unknown id leaves the page as it is. Moves with the default smooth scroll.
     */
    public void selectTabById(int tabId) {
        int count = tabList.size();
        for(int i=0; i<count; i++){
            if(tabList.get(i).getTabId() == tabId)
            {
                viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
}
