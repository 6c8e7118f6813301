/*
 * Base class for iHeartRadio detail pages shown inside the music content pager, giving subclasses
 * shared UI helpers and lifecycle handling. Subclasses assign whichever pull-to-refresh list, grid
 * or scroll view they use, and every resume configures those views. Helpers cover Glide artwork
 * loading, timed loading indicators, empty-state views, a two-button dialog that opens
 * ExplicitContentFragment, and animated fragment replacement that reports a finished slide-in
 * through onEnterAnimationEnd. Station adding runs FetchCallback, then IHeartRadioApi.addStation,
 * then AddCallback; DeleteCallback handles removal, and both request the favorites again and call
 * an overridable success hook. Login-status messages from the observed source trigger onLoggedOut,
 * and presets read the album selected in optionsPopup.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.detail;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.model.newiheartradio.model.FavoriteStation;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.dialog.MessageDialog;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.ExplicitContentFragment;
import com.galsaza.view.pagesmsccontent.preset.PresetSaver;

import java.util.List;
import java.util.Observable;

public class BaseIHeartRadioFragment extends MusicContentBaseFragment {
    protected Resources resources;
    /**
     * Created with the constructing thread's Looper; the delayed loading-hide tasks and the posted
     * onLoggedOut calls all run on it.
     */
    protected Handler handler = new Handler();
    /**
     * Subclasses set whichever of these three views their layout has; configurePullToRefresh skips
     * any left null.
     */
    protected PTRListView listView;
    protected PTRGridView gridView;
    protected PTRScrollView scrollView;
    /**
     * Holds at most one dialog: showOptionDialog dismisses a showing one before building its
     * replacement, and onDestroy and onLoggedOut close it.
     */
    MessageDialog dialog = null;
    /** Whether the speaker takes presets from these pages (set per device when options open). */
    private boolean presetVisible = false;

    protected void setPresetVisible(boolean visible) {
        presetVisible = visible;
    }

    /**
     * Both the per-device flag and the base page's active state must hold; addPreset returns
     * without saving when either is false.
     */
    protected boolean canPreset() {
        return presetVisible && isActive();
    }

    /**
     * Returns without a request once the fragment is detached, because Glide.with needs the
     * activity. The default artwork shows while loading and after an error, and disk caching is
     * set to ALL for this request.
     */
    protected void loadImage(final ImageView imageView, String url) {
        if (getActivity() == null) {
            return;
        }

        Glide.with(getActivity()).load(url).asBitmap()
                .placeholder(R.drawable.defaultrahpsodyartwork_002)
                .error(R.drawable.defaultrahpsodyartwork_002)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        showBitmap(resource, glideAnimation);
                    }

                    public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The loaded bitmap is drawn stretched to the view's bounds (FIT_XY)
                        // through BitmapUtils rather than through Glide's own target.
                        BitmapUtils.display(imageView, bitmap, ImageView.ScaleType.FIT_XY);
                    }
                });
    }

    /**
     * Mode BOTH allows pulling from the top and from the bottom of each view. Because onResume
     * calls this every time, views that subclasses assign while building their layout are set up
     * before the user can scroll.
     */
    private void configurePullToRefresh() {
        if (gridView != null) {
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
            gridView.setJustScrolling(true);
        }
        if (listView != null) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);
            // The (false, true) proxy selects only the bottom loading layout, so the 40%-white
            // text colour and the size of 14 apply to the load-more footer, not to the top header.
            listView.getLoadingLayoutProxy(false, true).setLoadingTextColor(WAApplication.instance.getResources().getColorStateList(R.color.percent_40_white));
            listView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }
        if (scrollView != null) {
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
            scrollView.setJustScrolling(true);
        }

    }

    /**
     * With show true the indicator appears at once, and a hide is scheduled timeDelay milliseconds
     * later whether or not any work has finished. For example, timeDelay 3000 hides it after three
     * seconds. With show false it hides immediately, and any hide already queued still runs later.
     */
    protected void showLoading(String title, boolean show, long timeDelay) {
        if (show) {
            WAApplication.instance.showLoading(getActivity(), true, title);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, timeDelay);
        } else {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    /**
     * Returns quietly when root has no emtpy_layout. The text is replaced only for a non-empty
     * title, so a null or empty title keeps whatever text the layout already shows.
     */
    protected void showEmptyView(View root, boolean emptyShow, String title) {
        RelativeLayout emtpy_layout = (RelativeLayout) root.findViewById(R.id.emtpy_layout);
        if (emtpy_layout == null) return;
        emtpy_layout.setVisibility(emptyShow ? View.VISIBLE : View.GONE);
        TextView textView = (TextView) root.findViewById(R.id.emtpy_textview);
        textView.setTextColor(resources.getColor(R.color.white));
        if (textView != null && !StringUtils.isEmpty(title)) {
            textView.setText(title);
        }
    }

    /**
     * Hides the back, search, option, home and preset buttons and sets a black page with a white
     * title before the base setup runs. resources must already be set, which onCreate does.
     */
    @Override
    protected void initPageView(View viewMain) {
        showBackButton(false);
        showSearchButton(false);
        showOptionButton(false);
        showHomeButton(false);
        showPresetButton(false);
        setPageBackgroundColor(resources.getColor(R.color.black));
        setTitleColor(resources.getColor(R.color.white));
        super.initPageView(viewMain);
    }

    /**
     * The host activity must be a MusicContentPagersActivity, since it is cast before use. When
     * needToast is true, a loading indicator shows for a fixed 3000 ms. The method then selects
     * the pager tab whose id is 2.
     */
    protected void switchToContentTab(boolean needToast) {
        MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
        activity.updatePlayControl(true);
        if (needToast) {
            WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.loading));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 3000);
        }

        if (getActivity() == null || (MusicContentPagersActivity) getActivity() == null) {
            return;
        }
        ((MusicContentPagersActivity) getActivity()).selectTabById(2);
    }

    /**
     * cleText labels the cancel button and optionText the option button. Touches outside do not
     * close the dialog, so one of the two buttons has to be pressed.
     */
    protected void showOptionDialog(String title, String message, String cleText, String optionText) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setCancelText(cleText);
        dialog.setOptionText(optionText);
        dialog.setTwoButtonMode(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setClickListener(new MessageDialog.DialogClickListener() {
            @Override
            public void clickCancel() {
                dialog.dismiss();
            }

            @Override
            public void clickOption() {
                // Replaces the R.id.vfrag container's content and adds the change to the back
                // stack, so Back returns to this page.
                Fragment fragment = new ExplicitContentFragment();
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugLog.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onCreate");
        // Loaded once from the application, not the activity. initPageView and showEmptyView read
        // it, so they depend on onCreate having run.
        if (resources == null) {
            resources = WAApplication.instance.getResources();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onViewCreated");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLog.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onResume");
        configurePullToRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onDestroyView");
        // Clears the pending loading-hide runnables and posted onLoggedOut calls, so none
        // of them run after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onDestroy");
        // Closes the options popup and the dialog so neither stays on the activity's window after
        // the fragment is destroyed.
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onDetach");
    }

    //替换Content中的Fragment
    public static void replaceFragment(
            FragmentActivity activity,
            int containerViewId,
            Fragment fragment,
            boolean isAddToBackStack) {

        // Does nothing for a null activity or a missing fragment manager. Otherwise commit
        // schedules the replacement instead of running it at once.
        FragmentActivity mActivity = activity;
        if (mActivity == null) return;

        FragmentManager mFragmentManager = mActivity.getSupportFragmentManager();
        if (mFragmentManager == null) return;
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

        // transaction animation
        mFragmentTransaction.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out,
                R.anim.frag_right_in, R.anim.frag_right_out);

        if (mFragmentTransaction == null) return;

        mFragmentTransaction.replace(containerViewId, fragment);

        // The entry is added unnamed, so a later Back pops exactly this replacement.
        if (isAddToBackStack) {
            mFragmentTransaction.addToBackStack(null);
        }

        mFragmentTransaction.commit();
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter,
                                       int nextAnim) {

        // A zero nextAnim means no custom animation was set for this transition, so the default
        // handling applies.
        if (nextAnim == 0) return super.onCreateAnimation(transit, enter, nextAnim);

        Animation mAnimation = AnimationUtils.loadAnimation(getActivity(),
                nextAnim);
        if (enter && (mAnimation != null)) {
            // Only the entering side of frag_left_in gets a listener. That is the enter animation
            // set in replaceFragment, so onEnterAnimationEnd runs after a forward slide-in finishes and
            // not when the fragment returns with the pop animation frag_right_in.
            if (nextAnim == R.anim.frag_left_in) {
                mAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation arg0) {
                        DebugLog.logVerbose("IHEART_NEW", BaseIHeartRadioFragment.this.getClass().getSimpleName() + "  onFragAnimationEnd");
                        onEnterAnimationEnd();
                    }

                    public void onAnimationRepeat(Animation arg0) {
                    }

                    public void onAnimationStart(Animation arg0) {
                    }
                });
            }
        }
        return mAnimation;
    }

    /**
     * Empty hook that subclasses override. It runs only when an entering frag_left_in animation
     * ends, as set up in onCreateAnimation.
     */
    protected void onEnterAnimationEnd() {

    }


    /**
     * Reads the album at optionsPopup.position in optionsPopup.albums, so the popup must already
     * have been opened on an item. Only IHeartRadioAlbumInfo entries are saved; any other entry is
     * ignored. The item carries the album's presetSearchUrl and presetName, zeroed paging, no
     * artwork or album list, and source type "iHeartRadio", and PresetSaver performs the save.
     */
    public void addPreset() {
        if (!canPreset())
            return;
        AlbumInfo info = optionsPopup.albums.get(optionsPopup.position);
        if (info != null && info instanceof IHeartRadioAlbumInfo) {
            IHeartRadioAlbumInfo playlist = (IHeartRadioAlbumInfo) info;
            PresetModeItem item = new PresetModeItem();
            item.activity = getActivity();
            item.parent = contentView;
            item.search_id = 0L;
            item.searchUrl = playlist.presetSearchUrl;
            item.title = playlist.presetName;
            item.search_page = 0;
            item.page_count = 0;
            item.strImgUrl = "";
            item.albumlist = null;
            item.queueName = playlist.presetName;
            item.sourceType = "iHeartRadio";
            item.Url = null;
            item.Metadata = null;
            item.isRadio = false;
            PresetSaver presetSaver = new PresetSaver();
            presetSaver.saveRadioPreset(item);
        }
    }

    /**
     * Scans the current device's cached favorite stations and returns the id of the first one
     * whose type, upper-cased, contains "ARTIST" and whose name equals artistName exactly. For
     * example, type "artist" with name "Adele" matches "Adele" but not "adele". Returns null when
     * the cache is null, empty or has no match.
     */
    protected String findArtistId(String artistName) {
        List<FavoriteStation> temp = IHeartRadioApi.getCachedFavoriteStations(WAApplication.instance.currentDevice.uuid);
        if (temp == null || temp.size() == 0) {
            return null;
        }
        for (int i = 0; i < temp.size(); i++) {
            FavoriteStation favoriteStation = temp.get(i);
            if (favoriteStation.type.toUpperCase().contains("ARTIST")) {
                if (favoriteStation.name.equals(artistName)) {
                    return favoriteStation.id;
                }
            }
        }
        return null;
    }

    /**
     * Created on first use by FetchCallback and reused for every later add.
     */
    protected AddCallback addCallback = null;


    /**
     * Expects an OkHttpResponseItem whose body is a profile id. A null result is passed to
     * onFailure, which hides loading and shows the failure toast. A non-empty id is sent to
     * addStation with type "CR" and the shared addCallback.
     */
    class FetchCallback extends EmptyCallback {

        @Override
        public void onSuccess(Object result) {
            super.onSuccess(result);
            if (result == null) {
                this.onFailure(new Exception("err"));
                return;
            }

            OkHttpResponseItem item = (OkHttpResponseItem) result;
            if (item == null) {
                this.onFailure(new Exception("err"));
                return;
            }

            final String profileId = item.body;
            if (profileId == null || profileId.length() == 0) {

                return;
            }

            if (addCallback == null) {
                addCallback = new AddCallback();
            }
            IHeartRadioApi.addStation("CR", profileId, addCallback);
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, getString(R.string.Added_failed));
        }
    }

    FetchCallback fetchCallback = null;

    /**
     * Either outcome hides the loading indicator, shows a toast and closes the options popup. On
     * success it also requests the current device's favorite stations again and then calls
     * onAddSuccess.
     */
    class AddCallback extends EmptyCallback {

        @Override
        public void onSuccess(Object result) {
            super.onSuccess(result);
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, getString(R.string.Added_successfully));
            if (optionsPopup != null && optionsPopup.isShowing()) {
                optionsPopup.dismiss();
            }
            IHeartRadioApi.getFavoriteStations(WAApplication.instance.currentDevice.uuid, 999, 0, false, null);
            onAddSuccess();
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, getString(R.string.Added_failed));
            if (optionsPopup != null && optionsPopup.isShowing()) {
                optionsPopup.dismiss();
            }
        }


    }

    /**
     * Empty hook, called at the end of AddCallback.onSuccess after the toast and the favorites
     * request.
     */
    protected void onAddSuccess() {

    }

    /**
     * Empty hook, called at the end of DeleteCallback.onSuccess after the toast and the favorites
     * request.
     */
    protected void onDeleteSuccess() {

    }

    /**
     * Mirrors AddCallback with delete messages: it hides loading, shows a toast, closes the popup
     * and, on success, requests favorites again and calls onDeleteSuccess.
     */
    class DeleteCallback extends EmptyCallback {

        @Override
        public void onSuccess(Object result) {
            super.onSuccess(result);
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, getString(R.string.Delete_success));
            if (optionsPopup != null && optionsPopup.isShowing()) {
                optionsPopup.dismiss();
            }
            IHeartRadioApi.getFavoriteStations(WAApplication.instance.currentDevice.uuid, 999, 0, false, null);
            onDeleteSuccess();
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, getString(R.string.Delete_fail));
            if (optionsPopup != null && optionsPopup.isShowing()) {
                optionsPopup.dismiss();
            }
        }


    }

    DeleteCallback deleteCallback = null;

    /**
     * Acts only on a MessageItem of type Type_iHeartRadio_Login_Status when
     * WAApplication.loadCount is 1 and the message reports a logged-out state. onLoggedOut is
     * posted to the handler so its UI work runs on the handler's looper and not on the notifying
     * thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageItem) {
            MessageItem messageItem = (MessageItem) data;
            MessageType messageType = messageItem.getType();
            if (messageType == MessageType.Type_iHeartRadio_Login_Status) {
                if (WAApplication.loadCount == 1) {
                    if (!messageItem.getMessage().loggedIn) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoggedOut();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * By default closes the options popup and the dialog if they are showing. Subclasses can
     * override it to add more logged-out handling.
     */
    protected void onLoggedOut() {
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns true only when there is a current device, its DLNA track source is classified as
     * iHeartRadio, and its album info is an IHeartRadioAlbumInfo whose StationID equals id. A null
     * id therefore gives false.
     */
    protected boolean isStationPlaying(String id) {
        DeviceItem deviceInfo = WAApplication.instance.currentDevice;
        if (deviceInfo == null) {
            return false;
        }
        DeviceInfoExt devInfoExt = deviceInfo.devInfoExt;
        if (org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isIHeartRadio(devInfoExt.getDlnaTrackSource())) {
            IHeartRadioAlbumInfo ihrai = (devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) ? (IHeartRadioAlbumInfo) (devInfoExt.albumInfo) : null;
            if (ihrai == null) {
                return false;
            } else {
                if (ihrai.StationID.equals(id)) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }
}
