/*
 * Builds the left-side source menu of the music content screen as a grid and, when an entry is
 * tapped, either swaps the content container R.id.vfrag to that source's page or sends an
 * input-mode switch to the current device. The menu list comes from MenuSlideManager: the fragment
 * registers as its Observer in onCreate, update() rebuilds the grid when a support-menu message
 * arrives, and setupMenuGrid reuses a list restored from saved state or asks the manager to
 * publish one. Several sources first ask the device for account state asynchronously, showing a
 * loading dialog with a delayed dismissal, then post the page swap to mainHandler. The grid and
 * sourceFrame toggle together: after a page is opened the grid is hidden and the frame shown.
 */
package com.galsaza.view.pagesmsccontent;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.skin.LanguageUtil;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.DeviceTokenBean;
import com.zentalia.amazonmusic_library.presenter.account.AMAccessTokenPresenter;
import com.zentalia.amazonmusic_library.utils.FragTabUtils;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.view.account.AMLogin;
import com.zentalia.amazonmusic_library.view.index.PrimeIndex;
import com.zentalia.appcontext.AppContext;
import com.zentalia.core.ZentaliaConfig;
import com.zentalia.core.PageLauncher;
import com.zentalia.lpmdpkit.utils.LpmdLogger;
import com.zentalia.lpmstidal.bean.TidalUserInfo;
import com.zentalia.lpmstidal.callback.TidalLoginCallback;
import com.zentalia.lpmstidalui.page.TidalHomePage;
import com.zentalia.lpmstidalui.page.TidalTokenPage;
import com.zentalia.tuneIn.utils.TuneInConfig;
import com.zentalia.tuneIn.utils.TuneInUtils;
import com.galsaza.action.DeviceApi;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.deezer.DeezerUserManager;
import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.iheart.IHeartActionHelper;
import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.newtidal.TidalAccountHelper;
import com.galsaza.action.pandora.PandoraLoginSessions;
import com.galsaza.action.pandora.PandoraQueueBackup;
import com.galsaza.action.prime.PrimePlayHelper;
import com.galsaza.action.prime.PrimeRequestAction;
import com.galsaza.action.rhapsody.AccountManager;
import com.galsaza.action.rhapsody.RhapsodyActionHelper;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.tuneIn.TuneInActionHelper;
import com.galsaza.action.tuneIn.TuneInDialogHelper;
import com.galsaza.adapter.MenuSlideAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.service.DeviceController;
import com.galsaza.view.dialog.LinkOkDialog;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSelectSpeakerFragment;
import com.galsaza.view.pagesmsccontent.amazon.DeviceSelection;
import com.galsaza.view.pagesmsccontent.deezer.DeezerBaseFragment;
import com.galsaza.view.pagesmsccontent.deezer.DeezerLoginFragment;
import com.galsaza.view.pagesmsccontent.deezer.DeezerMainFragment;
import com.galsaza.view.pagesmsccontent.localalbums.LocalMusicTabsFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.IHeartMainFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.IHeartRadioIndexPage;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.BaseIHeartRadioFragment;
import com.galsaza.view.pagesmsccontent.pandora.PandoraLoginFragment;
import com.galsaza.view.pagesmsccontent.pandora.PandoraStationsFragment;
import com.galsaza.view.pagesmsccontent.rhapsody.RhapsodyContentFragment;
import com.galsaza.view.pagesmsccontent.rhapsody.RhapsodyFragment;
import com.galsaza.view.pagesmsccontent.rhapsody.RhapsodyLoginFragment;
import com.galsaza.view.pagesmsccontent.spotifyhelp.SpotifyHelpFragment;
import com.galsaza.view.pagesmsccontent.spotifyhelp.SpotifyHintPrefs;
import com.galsaza.view.pagesmsccontent.tidal.TidalInitFragment;
import com.galsaza.view.pagesmsccontent.tunein.TuneInMenuFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.XmlyMainFragment;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

/**
 * 左侧边栏content部分处理。
 * 点击相对应的按钮，跳转到相应的页面。
 */
public class LeftMenuFragment extends ContextFragment implements Observer {

    /**
     * Static, so shared by every instance. Any menu click sets it to false, and while it is false
     * update() drops TYPE_SUPPORT_MENU messages, so the grid is not rebuilt under a page the user
     * just opened.
     */
    public static boolean itemClickEnabled = true;
    /**
     * Assigned in initView from R.id.gview; setupMenuGrid, update() and loadPandoraMenu
     * dereference it, so initView must have run first.
     */
    private GridView menuGrid = null;
    Runnable delayedTask = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment;
     * every async callback below posts its view and fragment work through it.
     */
    private Handler mainHandler = new Handler();
    /**
     * Set in onAttach and read through getHostFragmentActivity, which casts it; the cast throws
     * ClassCastException if the host is not a FragmentActivity.
     */
    private Activity hostActivity;
    /**
     * Menu entries in grid order: a grid position is used directly as an index into this list, and
     * the adapter is built from the same list so the two stay aligned.
     */
    private List<MenuSlideItem> menuItems;
    /**
     * Index of the highlighted grid entry, or -1 for none; saved and restored across instance
     * state and reset to -1 when the device uuid changes.
     */
    int selectedPosition = -1;
    private MenuSlideAdapter menuAdapter;
    private TextView internetMenuText;
    private FrameLayout sourceFrame = null;
    /**
     * Created in onCreate and used only by loadPandoraMenu to ask the device for its Pandora
     * session.
     */
    private PandoraQueueBackup pandoraLoader;
    private Resources resources = null;
    private ImageLoader imageLoader = null;
    public FragmentActivity getHostFragmentActivity() { return (FragmentActivity) hostActivity; }
    /**
     * Set by loadTuneInWithLocation before loadTuneInMenu runs, because the TuneIn callbacks take
     * no grid parameter and hide the grid through this field instead.
     */
    private GridView pendingGrid;
    /**
     * Kept across onCreateView calls so the same inflated view tree is reused rather than inflated
     * again.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers as observer here and unregisters in onDestroy, so update() can be called from
        // create to destroy, including while no view exists yet.
        super.onCreate(savedInstanceState);
        MenuSlideManager.getInstance().addObserver(this);
        pandoraLoader = new PandoraQueueBackup();
        // On recreation, restores the highlight index and the menu list saved by
        // onSaveInstanceState; setupMenuGrid then builds the grid from this list without waiting
        // for the manager.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selectedItemPosition");
            // Unchecked cast: the bundle holds whatever list was stored under "menuItems", and a
            // missing key gives null, which setupMenuGrid treats as an empty menu.
            menuItems = (List<MenuSlideItem>) savedInstanceState.getSerializable("menuItems");
        }

    }


    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedItemPosition", selectedPosition);
        // The cast needs the list's runtime class to implement Serializable; a null list is stored
        // as null and restores as null.
        outState.putSerializable("menuItems", (Serializable) menuItems);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    /**
     * 创建Fragment的View。
     * 设置左侧边栏的列表和按钮。
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState savedInstanceState
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // First call inflates; later calls reuse rootView, which keeps its previous state.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_menu_content_left, null);
        else {
            // A reused view may still be attached to the old container; it is detached first
            // because a View can have only one parent and adding it again would throw
            // IllegalStateException.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        // Resources come from the application object, not the host activity, so string lookups
        // work even when getActivity() would return null.
        resources = WAApplication.instance.getResources();
        // initView must run before setupMenuGrid, because it assigns menuGrid and sourceFrame,
        // which setupMenuGrid dereferences.
        initView();
        bindListeners();
        // bindListeners and onViewsReady have empty bodies here; setupMenuGrid runs last because
        // it needs the views found by initView.
        onViewsReady();
        setupMenuGrid();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addObserver in onCreate so the manager no longer calls update() on a
        // destroyed fragment.
        MenuSlideManager.getInstance().deleteObserver(this);
    }

    /**
     * Builds the grid when a non-empty menu list is already held (restored from saved state);
     * otherwise leaves the grid as is and asks the manager to publish the list, which update()
     * then handles.
     */
    public void setupMenuGrid() {
        if (menuItems != null && menuItems.size() != 0) {
            // Showing the grid and hiding sourceFrame returns the screen to menu mode; the two
            // views are always toggled as a pair.
            menuGrid.setVisibility(View.VISIBLE);
            sourceFrame.setVisibility(View.GONE);
            menuAdapter = new MenuSlideAdapter(getHostFragmentActivity(), menuItems);
            menuGrid.setAdapter(menuAdapter);
            menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Looks up the entry by grid position in menuItems; the click listener reads
                    // the field at click time, so a list replaced later by update() is the one
                    // indexed.
                    MenuSlideItem item = menuItems.get(position);
                    onMenuItemClicked(position, menuGrid, item);
                }
            });

            // Reapplies the saved highlight; without this a recreated fragment would show no
            // selected source.
            if (selectedPosition != -1) {
                menuAdapter.setSelectedPosition(selectedPosition);
                menuAdapter.notifyDataSetChanged();
            }
        } else {

            // Empty or null list: the manager is asked to notify observers, and update() builds
            // the grid when a TYPE_SUPPORT_MENU message carrying the list is delivered.
            MenuSlideManager.getInstance().notifyMenuSupport();
        }
    }

    /**
     * Dispatches on the entry's type string with three outcomes: a page fragment is chosen and
     * shown through the shared path below; a source that needs device account state calls its load
     * method and returns early; or no fragment is chosen and the type is tried as a device input
     * mode.
     */
    private void onMenuItemClicked(int position, GridView gview, MenuSlideItem item) {
        String itemType = item.type;
        DebugLog.logVerbose("MUZO-UI", "onClickMenuItem itemType: " + itemType);
        // Cleared on every click, before dispatch, so even entries that end up doing nothing block
        // later menu rebuilds from update().
        itemClickEnabled = false;
        Fragment frag = null;
        // equals is called on itemType, so an entry with a null type would throw
        // NullPointerException here.
        if (itemType.equals("favorite")) {
            frag = new FavoriteAlbumsFragment();
        } else if (itemType.equals("music")) {
            frag = new LocalMusicTabsFragment();
        } else if (itemType.equals("search")) {

        } else if (itemType.equals("douban")) {
            // This entry only moves the highlight; no page is opened and the grid stays visible.
            selectPosition(position);
            return;
        } else if (itemType.equals("pandora")) {
            selectPosition(position);
            // Highlight is set before the async Pandora query, so it moves even if the query later
            // fails.
            loadPandoraMenu();
            return;
        } else if (itemType.equals("TTPod")) {

        } else if (itemType.equals("TuneIn"))
            frag = new TuneInMenuFragment();
        else if (itemType.equals("Ximalaya"))
            frag = new XmlyMainFragment();
        else if (itemType.equals("spotify")) {
            // The Spotify entry keeps the menu visible, because it either opens another app or
            // shows a dialog, and only the help page goes through the page-swap path.
            sourceFrame.setVisibility(View.GONE);
            gview.setVisibility(View.VISIBLE);
            SpotifyHintPrefs si = SpotifyHintPrefs.getInstance();
            // Once the hint is hidden, a tap launches the Spotify app directly; before that,
            // SpotifyHelpFragment is shown instead.
            if (si.isHideHint()) {
                PackageManager pm = WAApplication.instance.getApplicationContext().getPackageManager();
                Intent mAndroidIntent = new Intent();
                // getLaunchIntentForPackage returns null when no launchable activity exists for
                // that package, which routes to the download dialog.
                Intent it = pm.getLaunchIntentForPackage("com.spotify.music");
                if (it != null) {
                    startActivity(it);
                } else {
                    LinkOkDialog linkDialog = new LinkOkDialog(getHostFragmentActivity());
                    linkDialog.setAliasText(resources.getString(R.string.Spotify_is_not_installed_would_you_like_to_download));
                    linkDialog.setAliasColor(resources.getColor(R.color.blue_txt_normal));
                    linkDialog.setListener(new LinkOkDialog.LinkOkListener() {
                        @Override
                        public void onConfirm(Dialog dlg) {
                            dlg.dismiss();
                            // Confirming does nothing further unless an app-market activity from
                            // the store package is present, checked with isMarketAppInstalled.
                            if (!isMarketAppInstalled(WAApplication.instance.getBaseContext(), "com.android.vending"))
                                return;
                            if (mainHandler == null)
                                return;
                            // The store intent is started from a posted Runnable rather than
                            // inline in onConfirm.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Uri uri = Uri.parse("market://details?id=com.spotify.music");
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    it.setPackage("com.android.vending");
                                    // FLAG_ACTIVITY_NEW_TASK lets the store open as its own task
                                    // rather than inside this app's task.
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(it);
                                }
                            });
                        }

                        @Override
                        public void onCancel(Dialog dlg) {
                            dlg.dismiss();
                        }
                    });
                    linkDialog.show();
                }
                // Both Spotify sub-paths return here, so neither replaces the content page nor
                // changes the highlight.
                return;
            }
            frag = new SpotifyHelpFragment();

        } else if (itemType.equals("IHeartRadio")) {
            // Starts the three genre-list requests with null callbacks before reading the account
            // state; their results are not used in this method.
            IHeartRadioApi.getLiveRadioGenres(false, null);

            IHeartRadioApi.getCustomRadioGenres(false, null);

            IHeartRadioApi.getPodcastsGenres(false, null);
            loadIHeartMenu(gview, position);
            return;
        } else if (itemType.equals("my_music_lib")) {
            frag = new LocalMusicTabsFragment();
        } else if (itemType.equals("TiDal")) {
            // Chooses between two TIDAL flows: devices not matched by isTidal2Device get
            // TidalInitFragment via the shared path, matched ones go through loadTidalMenu.
            boolean fromSetting = TidalAccountHelper.isTidal2Device(WAApplication.instance.currentDevice, true);
            if (!fromSetting) {
                frag = new TidalInitFragment();
                // Static flag set on the class, read by TidalInitFragment code, not by this
                // fragment.
                TidalInitFragment.needReload = true;
            } else {
                AppContext.useSecondaryDevice = false;
                LpmdLogger.log("LPMSTidalUI", "click new TIDAL...");
                loadTidalMenu(gview, position);
                return;
            }
        } else if (itemType.equals("amazon")) {
            frag = new AlexaSelectSpeakerFragment();
            // The Alexa page gets a DeviceSelection whose state is the content container id and
            // whose lastState is -1 before it is shown.
            DeviceSelection sel = new DeviceSelection();
            sel.state = R.id.vfrag;
            sel.lastState = -1;
            ((AlexaSelectSpeakerFragment) frag).setState(sel);
        } else if (itemType.equals("Rhapsody")) {
            loadRhapsodyMenu(gview, position);
            return;
        }else if (itemType.equals("Deezer")) {
            loadDeezerMenu(gview, position);
            return;
        }else if (itemType.equals("Prime")) {
            loadPrimeMenu(gview, position);
            return;
        }else if (itemType.equals("newTuneIn")) {
            loadTuneInWithLocation(gview, position);
            return;
        } else
            frag = null;

        // Shared page path: replace the content page without back-stack entry, highlight the
        // entry, empty the host's back stack, then swap grid for content frame.
        if (frag != null) {
            FragmentHelper.replaceFragment(getHostFragmentActivity(), R.id.vfrag, frag, false);
            selectPosition(position);
            clearHostBackStack();

            gview.setVisibility(View.GONE);
            sourceFrame.setVisibility(View.VISIBLE);
        } else {
            // Fallback for entries with no page: without a current device nothing happens. Types
            // with empty branches, such as "search" or "TTPod", also land here; no plm_ type
            // matches them, so cmd stays null and nothing changes.
            DeviceItem cont = WAApplication.instance.currentDevice;
            if (cont == null)
                return;
            String cmd = null;
            // Separator entries are not modes, so cmd stays null and nothing is sent.
            if (itemType.equals("plm_sperator")) {
            } else if (itemType.equals("plm_line-in")) {
                cmd = "line-in";
                DeviceApi.switchMode(cont, cmd);
            } else if (itemType.equals("plm_bluetooth")) {
                cmd = "bluetooth";
                DeviceApi.switchMode(cont, cmd);
            } else if (itemType.equals("plm_udisk")) {
                cmd = "udisk";
                DeviceApi.switchMode(cont, cmd);
            } else if (itemType.equals("plm_optical")) {
                cmd = "optical";
                DeviceApi.switchMode(cont, cmd);
            }

            if (cmd != null) {
                // Records the new medium locally in upper case, e.g. "line-in" becomes "LINE-IN";
                // Locale.ROOT keeps the 'i' from turning into a dotted capital under a Turkish
                // default locale.
                cont.devInfoExt.setDlnaPlayMediumByLocal(cmd.toUpperCase(Locale.ROOT));
                // Redraws the grid rows after the device info was changed.
                menuAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the Prime source: shows loading, highlights the entry and clears the back stack right
     * away, then asks the device for its Prime account and picks the login page or the index page
     * from the reply.
     */
    private void loadPrimeMenu(GridView grid, int selectPosition) {
        // Static flag in PrimePlayHelper, cleared before each Prime entry.
        PrimePlayHelper.isDeviceLogout = false;
        String loadAlert = resources.getString(R.string.loading);
        WAApplication.instance.showLoading(getActivity(), true, loadAlert);
        if (mainHandler == null)
            return;
        // Safety dismissal: after 10000 ms (10 seconds) the loading dialog is closed even if no
        // callback has arrived.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 10000);
        // Highlighting and back-stack clearing happen before the request, so a failed request
        // still leaves the entry highlighted.
        selectPosition(selectPosition);
        clearHostBackStack();
        PrimeRequestAction.getUserInfo(WAApplication.instance.currentDevice, "Prime", new PrimeRequestAction.IPrimeLoginCallback() {
            @Override
            public void logined(Object message) {
                // The uuid is read when the callback runs, from whatever device is current at that
                // moment.
                String uuid = WAApplication.instance.currentDevice.devStatus.uuid;
                if (message != null) {
                    DeviceTokenBean t = ((DeviceTokenBean) message);
                    String loginUsername = ToolUtils.getLoginUserName(getActivity());
                    DebugLog.logVerbose("PRIMELOGIN","getUserInfo  loginusername: "+loginUsername);
                    DebugLog.logVerbose("PRIMELOGIN","getUserInfo  getUsername: "+t.getUsername());
                    // A device account whose username differs from the app's stored login name
                    // leads to AMLogin; only a matching name reuses the device's tokens.
                    if (t.getUsername() != null) {
                        if (!t.getUsername().equals(loginUsername)) {
                            AMLogin login= new AMLogin();
                            login.setFramid(R.id.vfrag);
                            login.setDevice_uuid(uuid);
                            FragmentHelper.replaceFragment(getHostFragmentActivity(), R.id.vfrag,login,false);
                        } else {

                            AMTokenBean tokenBean = new AMTokenBean();
                            // The decryption key is the first 16 characters of the device uuid, so
                            // a uuid shorter than 16 characters makes substring throw
                            // StringIndexOutOfBoundsException.
                            String key = uuid.substring(0, 16);
                            String refresh_token = ToolUtils.decrypt(t.getRefresh_token(), key, getActivity());
                            String access_token = ToolUtils.decrypt(t.getToken(), key, getActivity());
                            tokenBean.setExpires_in(t.getExpires_in());
                            tokenBean.setRefresh_token(refresh_token);
                            tokenBean.setAccess_token(access_token);
                            DebugLog.logVerbose("PRIMELOGIN","getUserInfo  access_token: ***");
                            // Saves the decrypted tokens locally before opening PrimeIndex.
                            ToolUtils.SaveTokenInfo2Local(getActivity(), tokenBean);//保存到本地
                            PrimeIndex primeIndex = new PrimeIndex();
                            primeIndex.setDeviceuuid(uuid);
                            primeIndex.setFramid(R.id.vfrag);
                            FragmentHelper.replaceFragment(getHostFragmentActivity(), R.id.vfrag,primeIndex,false);
                        }
                    } else {
                        AMLogin login= new AMLogin();
                        login.setFramid(R.id.vfrag);
                        login.setDevice_uuid(uuid);
                        FragmentHelper.replaceFragment(getHostFragmentActivity(), R.id.vfrag,login,false);
                    }
                } else {
                    AMLogin login= new AMLogin();
                    login.setFramid(R.id.vfrag);
                    login.setDevice_uuid(uuid);
                    // A null message also leads to AMLogin, here replaced through FragTabUtils
                    // rather than FragmentHelper.
                    FragTabUtils.replaceFrag(getHostFragmentActivity(), R.id.vfrag, login, false);
                }
                WAApplication.instance.showLoading(getActivity(), false, "");
                // View changes are posted to mainHandler so they run on its thread, whatever
                // thread delivered the callback.
                mainHandler.post(() -> {
                    sourceFrame.setVisibility(View.VISIBLE);
                    grid.setVisibility(View.GONE);
                });
            }

            @Override
            public void noLogin() {
                String uuid = WAApplication.instance.currentDevice.devStatus.uuid;
                // With no device login, a locally saved token is tried: none leads to AMLogin,
                // otherwise AMAccessTokenPresenter gets the token, container and uuid.
                AMTokenBean tokenBean = ToolUtils.ReadTokenInfoFromLocal(getActivity());
                if (tokenBean == null) {
                    AMLogin login= new AMLogin();
                    login.setFramid(R.id.vfrag);
                    login.setDevice_uuid(uuid);
                    FragTabUtils.replaceFrag(getHostFragmentActivity(), R.id.vfrag, login, false);
                } else {
                    AMAccessTokenPresenter presenter = new AMAccessTokenPresenter();
                    presenter.setAccessToken(getHostFragmentActivity(), R.id.vfrag, uuid, tokenBean);
                }
                WAApplication.instance.showLoading(getActivity(), false, "");
                mainHandler.post(() -> {
                    sourceFrame.setVisibility(View.VISIBLE);
                    grid.setVisibility(View.GONE);
                });
            }

            @Override
            public void onFailed(int resid, Exception exception) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, LanguageUtil.getString("primemusic_primemusic_Fail"));
            }
        });
    }


    /**
     * Returns true only if an activity in the CATEGORY_APP_MARKET launcher category belongs to
     * marketPkg. For example, with marketPkg "com.android.vending", the scan stops and returns
     * true at the first entry from that package; no context, no matches or no such package gives
     * false.
     */
    public boolean isMarketAppInstalled(Context context, String marketPkg) {
        if (context == null)
            return false;
        Intent mIntent = new Intent();
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_APP_MARKET);
        List<ResolveInfo> mApps = context.getPackageManager().queryIntentActivities(mIntent, 0);
        if (mApps == null || mApps.size() == 0)
            return false;

        int count = mApps.size();
        boolean ret = false;
        for (int i = 0; i < count; i++) {
            String name = "";
            // An entry whose activityInfo cannot be read is logged and skipped via the empty-name
            // check, rather than aborting the scan.
            try {
                ActivityInfo info = mApps.get(i).activityInfo;
                name = info.packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(name))
                continue;
            if (name.equals(marketPkg)) {
                ret = true;
                return ret;
            }
        }
        return false;
    }

    /**
     * Returns null when no device is selected; loadIHeartMenu returns early in that case.
     */
    private DeviceInfoExt getDeviceInfoExt() {
        DeviceItem cont = WAApplication.instance.currentDevice;
        if (cont != null)
            return cont.devInfoExt;
        return null;
    }

    /**
     * Synchronized on this fragment; the cast throws ClassCastException if the host is not a
     * MusicContentPagersActivity, and getActivity() is null after detach.
     */
    private synchronized void clearHostBackStack() {
        ((MusicContentPagersActivity) getActivity()).clearBackStack();
    }

    @Override
    public void initView() {

        // Looks up the views the rest of the class uses; the device lookup at the end ends the
        // method either way.
        imageLoader = new ImageLoader(getActivity());
        menuGrid = (GridView) rootView.findViewById(R.id.gview);
        internetMenuText = (TextView) rootView.findViewById(R.id.vmenu_internet);

        sourceFrame = (FrameLayout) rootView.findViewById(R.id.vsource_frame);
        final DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) return;
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void onViewsReady() {

    }

    /**
     * Asks the device for its Pandora session through pandoraLoader. A successful reply saves the
     * login and opens the stations page; an unsuccessful reply logs out and opens the login page;
     * an error also opens the login page. No delayed dismissal is scheduled, so only these
     * callbacks close the loading dialog.
     */
    private void loadPandoraMenu() {
        String loadingMsg =  resources.getString(R.string.Please_wait);
        WAApplication.instance.showLoading(getHostFragmentActivity(), true, loadingMsg);
        pandoraLoader.listenTotalQueue(new DeviceController.PandoraSourceCallback() {
            @Override
            public void onBrowseResult(SourceItemPandora item) {
                WAApplication.instance.showLoading(getHostFragmentActivity(), false, null);
                if (mainHandler == null)
                    return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Grid and frame are swapped and the back stack cleared before checking
                        // the activity, so the swap happens even if the page can no longer be
                        // shown.
                        sourceFrame.setVisibility(View.VISIBLE);
                        menuGrid.setVisibility(View.GONE);
                        clearHostBackStack();
                        if (item.isSuccess()) {
                            // Stores the username, password and proxy from the reply before the
                            // stations page reads the session.
                            PandoraLoginSessions.saveLoginInfo(item.loginUsername, item.loginPassword, item.httpProxy);
                            // The reply may come after the fragment left its activity; without an
                            // activity no page can be replaced.
                            if (getHostFragmentActivity() == null)
                                return;
                            PandoraStationsFragment controller = new PandoraStationsFragment();
                            FragmentHelper.replaceFragment(getHostFragmentActivity(), R.id.vfrag, controller, false);
                        } else {
                            PandoraLoginSessions.logout();
                            if (getHostFragmentActivity() == null)
                                return;
                            PandoraLoginFragment controller = new PandoraLoginFragment();
                            FragmentHelper.replaceFragment(getHostFragmentActivity(), R.id.vfrag, controller, false);
                        }
                    }
                });

            }

            @Override
            public void onError(Throwable error) {
                WAApplication.instance.showLoading(getHostFragmentActivity(), false, null);
                if (mainHandler == null)
                    return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sourceFrame.setVisibility(View.VISIBLE);
                        menuGrid.setVisibility(View.GONE);
                        clearHostBackStack();
                        if (getHostFragmentActivity() == null)
                            return;
                        PandoraLoginFragment controller = new PandoraLoginFragment();
                        FragmentHelper.replaceFragment(getHostFragmentActivity(), R.id.vfrag, controller, false);
                    }
                });

            }

        });
    }

    /**
     * Reacts to MenuSlideManager messages on the handler's thread. TYPE_SUPPORT_MENU rebuilds the
     * grid from the message's list and shows the indicator; TYPE_UUID_CHANGED clears the
     * highlight; TYPE_FRAGMENT_HIDE and other types do nothing.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            final MessageMenuObject object = (MessageMenuObject) data;
            if (mainHandler == null)
                return;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    {
                        if (object.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                            // hide messages are ignored
                        } else if (object.getType() == MessageMenuType.TYPE_SUPPORT_MENU) {
                            // Skips the rebuild once any menu entry was clicked, so a late menu
                            // message does not put the grid back over an opened page.
                            if (!itemClickEnabled)
                                return;
                            if (getActivity() == null)
                                return;
                            // Static flag on IndicatorFragmentActivity decides whether the mini
                            // header is shown when the menu returns.
                            if (IndicatorFragmentActivity.miniBarSuppressed) {
                                ((MusicContentPagersActivity) getActivity()).setMiniHeaderVisible(false);
                            }
                            else {
                                ((MusicContentPagersActivity) getActivity()).setMiniHeaderVisible(true);
                            }
                            ((MusicContentPagersActivity) getActivity()).setIndicatorVisible(true);
                            // Unchecked cast: the message payload must be a List of MenuSlideItem,
                            // and it replaces the list used by the click listener and saved in
                            // instance state.
                            menuItems = (List<MenuSlideItem>) object.getMessage();

                            // A new adapter and click listener are created on each rebuild, so the
                            // grid always indexes the latest list.
                            menuAdapter = new MenuSlideAdapter(getHostFragmentActivity(), menuItems);

                            sourceFrame.setVisibility(View.GONE);
                            menuGrid.setVisibility(View.VISIBLE);
                            menuGrid.setAdapter(menuAdapter);
                            menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    MenuSlideItem item = menuItems.get(position);
                                    onMenuItemClicked(position, menuGrid, item);
                                }
                            });

                            // Keeps the previous highlight on the rebuilt grid when one was set.
                            if (selectedPosition != -1) {
                                menuAdapter.setSelectedPosition(selectedPosition);
                                menuAdapter.notifyDataSetChanged();
                            }

                        } else if (object.getType() == MessageMenuType.TYPE_UUID_CHANGED) {
                            // A uuid change before any grid exists does nothing; otherwise the
                            // highlight is reset to -1 so no source stays marked for the new
                            // device.
                            if (menuAdapter == null)
                                return;
                            selectedPosition = -1;
                            menuAdapter.setSelectedPosition(selectedPosition);
                            menuAdapter.notifyDataSetChanged();
                        }

                    }
                }
            });
        }

    }

    /**
     * Stores and shows the highlight; menuAdapter must already exist, i.e. the grid must have been
     * built by setupMenuGrid or update().
     */
    private void selectPosition(int position) {
        selectedPosition = position;
        menuAdapter.setSelectedPosition(selectedPosition);
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the newer TIDAL flow: shows loading, fetches the device's TIDAL user info, then
     * launches either the home page (logged in) or the token page (auth needed) through a new
     * static ZentaliaConfig. Errors only close the loading dialog, leaving the grid and highlight
     * unchanged.
     */
    private void loadTidalMenu(GridView grid, int selectPosition) {
        String loadAlert = resources.getString(R.string.Please_wait);
        WAApplication.instance.showLoading(getActivity(), true, loadAlert);
        if (mainHandler == null)
            return;
        // Safety dismissal after 10000 ms, as in the other loaders.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 10000);

        TidalAccountHelper.fetchUserInfo(getContext(), WAApplication.instance.currentDevice, new TidalLoginCallback() {
            @Override
            public void onUserInfo(final TidalUserInfo info) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Here the highlight moves only on a successful reply, inside the posted
                        // Runnable.
                        selectPosition(selectPosition);
                        WAApplication.instance.showLoading(getActivity(), false, "");
                        clearHostBackStack();

                        // tidalConfig is static and replaced on each entry, so TIDAL pages
                        // launched later share the config of the latest one.
                        TidalAccountHelper.tidalConfig = new ZentaliaConfig();
                        TidalHomePage loginInfo = new TidalHomePage();
                        loginInfo.setFromMenu(true);
                        TidalAccountHelper.tidalConfig.setPage(loginInfo);
                        PageLauncher.launch(getHostFragmentActivity(), TidalAccountHelper.tidalConfig, R.id.vfrag, false);
                        sourceFrame.setVisibility(View.VISIBLE);
                        grid.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onAuthUrl(final String token) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        selectPosition(selectPosition);
                        WAApplication.instance.showLoading(getActivity(), false, "");
                        clearHostBackStack();

                        TidalAccountHelper.tidalConfig = new ZentaliaConfig();
                        TidalTokenPage tempInfo = new TidalTokenPage();
                        tempInfo.setFromMenu(true);
                        // The token from onAuthUrl is handed to the token page before launch.
                        tempInfo.setToken(token);
                        TidalAccountHelper.tidalConfig.setPage(tempInfo);
                        PageLauncher.launch(getHostFragmentActivity(), TidalAccountHelper.tidalConfig, R.id.vfrag, false);
                        sourceFrame.setVisibility(View.VISIBLE);
                        grid.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                ex.printStackTrace();
                DebugLog.logVerbose("JAM-UI", "get user info error = " + ex.getMessage());
                WAApplication.instance.showLoading(getActivity(), false, "");
            }
        });
    }


    /**
     * Opens iHeartRadio: needs device info, shows loading for up to 20000 ms (20 seconds), then
     * asks the device for the user state and maps its msg to a page.
     */
    private void loadIHeartMenu(GridView grid, int selectPosition) {
        final DeviceInfoExt ext = getDeviceInfoExt();
        if (ext == null)
            return;
        String loadAlert = resources.getString(R.string.Please_wait);
        WAApplication.instance.showLoading(getActivity(), true, loadAlert);
        if (mainHandler == null)
            return;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);
        IHeartActionHelper.getInstance().getUserInfo(WAApplication.instance.currentDevice, "iHeartRadio", new IHeartActionHelper.UserInfoCallback() {
            @Override
            public void onSuccess(NIHeartRadioGetUserInfoItem userInfoItem) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (mainHandler == null)
                    return;
                final NIHeartRadioGetUserInfoItem item = userInfoItem;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseIHeartRadioFragment frag = null;
                        // msg must be non-null since equals is called on it. "Auto_Define" saves
                        // the user under the device uuid and opens the main page; "not login" and
                        // "action timeout" both open the index page.
                        if (item.msg.equals("Auto_Define")) {
                            String deviceuuid = ext.getDeviceUUID();
                            IHeartAccountStore.getInstance().saveUserInfo(item, deviceuuid);
                            frag = new IHeartMainFragment();
                        } else if (item.msg.equals("not login")) {
                            frag = new IHeartRadioIndexPage();
                        } else if (item.msg.equals("action timeout")) {
                            frag = new IHeartRadioIndexPage();
                        }
                        // The back stack is cleared before the replace so the new source page
                        // starts without entries from the previous one.
                        clearHostBackStack();

                        FragmentHelper.replaceFragment(getHostFragmentActivity(), R.id.vfrag, frag, false);
                        selectPosition(selectPosition);
                        sourceFrame.setVisibility(View.VISIBLE);
                        grid.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                DebugLog.logVerbose("IHEART_NEW", "从盒子获取用户信息失败！！！");
                WAApplication.instance.showLoading(getActivity(), false, null);
                // Failure closes loading and shows a load-failed toast; the grid stays visible and
                // the highlight is not moved.
                WAApplication.instance.showToast(getActivity(), true, getString(R.string.Load_fail));
            }
        });

    }


    /**
     * Opens Rhapsody with the same pattern: loading for up to 20000 ms, device user info, then the
     * content page for a logged-in account or the login page otherwise.
     */
    private void loadRhapsodyMenu(GridView grid, int selectPosition) {
        String loadingMsg =  resources.getString(R.string.loading);
        WAApplication.instance.showLoading(getActivity(), true, loadingMsg);

        if (mainHandler == null)
            return;

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        RhapsodyActionHelper.getInstance().fetchUserInfo("Rhapsody", new RhapsodyActionHelper.RhapsodyCallback() {
            @Override
            public void onSuccess(RhapsodyGetUserInfoItem userInfoItem) {
                DebugLog.logVerbose("RHAPSODY","从盒子获取用户信息成功！！！");
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (mainHandler == null)
                    return;
                final RhapsodyGetUserInfoItem item = userInfoItem;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RhapsodyContentFragment frag = null;
                        if (item.msg.equals("Auto_Define")) {
                            DebugLog.logVerbose("RHAPSODY","盒子已经有RHAPSODY用户登录！！！      msg: "+item.toString());
                            // Saves the reply keyed by the current device uuid and
                            // RhapsodyApi.serviceName before opening RhapsodyFragment.
                            AccountManager.getInstance().saveUserInfo(item, WAApplication.instance.currentDevice.uuid, RhapsodyApi.serviceName);
                            frag = new RhapsodyFragment();
                        } else if (item.msg.equals("action timeout")) {
                            DebugLog.logVerbose("RHAPSODY","用户登录超时！！！");
                            frag = new RhapsodyLoginFragment();
                        } else if (item.msg.equals("not login")) {
                            DebugLog.logVerbose("RHAPSODY","盒子没有RHAPSODY用户登录！！！");
                            frag = new RhapsodyLoginFragment();
                        }

                        // A msg matching none of the three values returns here: loading is already
                        // closed, the grid stays and the highlight is unchanged.
                        if (frag == null)
                            return;

                        clearHostBackStack();

                        FragmentHelper.replaceFragment(getHostFragmentActivity(), R.id.vfrag, frag, false);
                        selectPosition(selectPosition);
                        sourceFrame.setVisibility(View.VISIBLE);
                        grid.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                DebugLog.logVerbose("RHAPSODY","从盒子获取用户信息失败！！！");
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, getString(R.string.Load_fail));
            }
        });

    }

    /**
     * Opens Deezer: loading for up to 20000 ms, device user info, then the main page when logged
     * in or the login page when not.
     */
    private void loadDeezerMenu(GridView grid, int selectPosition) {
        String loadAlert = resources.getString(R.string.loading);
        WAApplication.instance.showLoading(getActivity(), true, loadAlert);
        if (mainHandler == null)
            return;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        DeezerUserManager.getInstance().fetchUserInfo("Deezer", new DeezerUserManager.DeezerUserCallback() {
            @Override
            public void onSuccess(DeezerUserInfoItem item) {
                DebugLog.logVerbose("Deezer", "从盒子获取用户信息成功！！！");
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (mainHandler == null)
                    return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DeezerBaseFragment frag = null;
                        if (item.msg.equals("Auto_Define")) {
                            DebugLog.logVerbose("Deezer", "盒子已经有Deezer用户登录！！！      msg: " + item.toString());
                            DeezerAccountManager.getInstance().saveUserInfo(item);
                            frag = new DeezerMainFragment();
                        } else if (item.msg.equals("action timeout")) {
                            DebugLog.logVerbose("Deezer", "用户登录超时！！！");
                        } else if (item.msg.equals("not login")) {
                            DebugLog.logVerbose("Deezer", "盒子没有Deezer用户登录！！！");
                            frag = new DeezerLoginFragment();
                        }

                        if (frag == null)
                            return;
                        // Unlike Rhapsody and iHeartRadio, the page is replaced before the back
                        // stack is cleared.
                        FragmentHelper.replaceFragment(getHostFragmentActivity(), R.id.vfrag, frag, false);
                        selectPosition(selectPosition);
                        clearHostBackStack();
                        sourceFrame.setVisibility(View.VISIBLE);
                        grid.setVisibility(View.GONE);
                        DebugLog.logVerbose("Deezer", "getUserinfo Success  ready to go to main");
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                DebugLog.logVerbose("Deezer", "从盒子获取用户信息失败！！！");
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, getString(R.string.Load_fail));
            }
        });
    }

    /**
     * Opens the newer TuneIn source once location permission handling is done. It needs a current
     * device, sets the preset-and-alarm flag from the device status, clears the back stack, stores
     * the device uuid for TuneIn, then asks the device for its TuneIn login and opens the main
     * page in both login cases.
     */
    private void loadTuneInMenu() {
        String loadAlert = LanguageUtil.getString("Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, loadAlert);
        if (mainHandler == null)
            return;
        // Safety dismissal after 10000 ms through dismissLoading.
        mainHandler.postDelayed(() -> dismissLoading(), 10000);
        TuneInDialogHelper.init(getHostFragmentActivity());
        // Without a device only a failure toast is shown; the loading dialog then closes only
        // through the delayed dismissal.
        if (WAApplication.instance.currentDevice == null) {
            WAApplication.instance.showToast(getActivity(), true, LanguageUtil.getString("newtuneIn_Fail"));
            return;
        }
        String uuid = WAApplication.instance.currentDevice.devStatus.uuid;
        // A non-empty new_tunein_preset_and_alarm status value turns the static preset-and-alarm
        // switch on; null or empty turns it off.
        if (TextUtils.isEmpty(WAApplication.instance.currentDevice.devStatus.new_tunein_preset_and_alarm)) {
            TuneInConfig.presetAndAlarmEnabled = false;
        } else {
            TuneInConfig.presetAndAlarmEnabled = true;
        }
        // An empty or null uuid is stored as the literal "unknow".
        String deviceUuid = TextUtils.isEmpty(uuid) ? "unknow" : uuid;

        clearHostBackStack();
        TuneInUtils.setDeviceUuid(getHostFragmentActivity(), deviceUuid);
        TuneInActionHelper.getUserInfo(WAApplication.instance.currentDevice, "newTuneIn", new TuneInActionHelper.TuneInCallback() {
            @Override
            public void logined(Object message) {
                DebugLog.logDebug("LOGIN_TAG", "已登录");
                WAApplication.instance.showLoading(getActivity(), false, "");
                if (mainHandler == null)
                    return;
                if (message != null) {
                    // A token that cannot be saved is only logged, so openMain still runs.
                    try {
                        DeviceTokenBean t = ((DeviceTokenBean) message);
                        TuneInDialogHelper.saveToken(getActivity(), uuid, t.getToken(), t.getRefresh_token(), t.getExpires_in());
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
                TuneInDialogHelper.openMain(getActivity(), false, uuid, "other");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // pendingGrid was set by loadTuneInWithLocation before this method was
                        // called.
                        pendingGrid.setVisibility(View.GONE);
                        sourceFrame.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void noLogin() {
                DebugLog.logDebug("LOGIN_TAG", "未登录");
                WAApplication.instance.showLoading(getActivity(), false, "");
                // With no device login, the runnable passed to prepareLogin resets TuneIn state,
                // stores the uuid with a null account value, then opens the main page and hides
                // the grid.
                TuneInDialogHelper.prepareLogin(getActivity(), false, () -> {
                            TuneInUtils.reset(getActivity());
                            TuneInUtils.setAccount(getActivity(), uuid, null);

                            TuneInDialogHelper.openMain(getActivity(), false, uuid, "other");
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pendingGrid.setVisibility(View.GONE);
                                    sourceFrame.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                );

            }

            @Override
            public void onFailed(int resid, Exception exception) {
                // Failure closes loading and shows a toast; the grid stays and the highlight set
                // earlier is kept.
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, LanguageUtil.getString("newtuneIn_Fail"));
                DebugLog.logDebug("LOGIN_TAG", "获取登录信息失败");
            }
        });
    }

    /**
     * Used by the TuneIn delayed dismissal.
     */
    private void dismissLoading() {
        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    /**
     * Stores the grid for the TuneIn callbacks and highlights the entry, then loads TuneIn
     * directly when both location permissions are held or the platform is below API 23; otherwise
     * it asks for both and waits for onRequestPermissionsResult.
     */
    private void loadTuneInWithLocation(GridView grid, int selectPosition) {
        pendingGrid = grid;
        selectPosition(selectPosition);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both coarse and fine location are requested if either one is missing.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // 位置权限
                String[] permissionsAlwaysDenied = new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                };

                // Request code 1 is the value matched in onRequestPermissionsResult to resume the
                // TuneIn load.
                int requestCode = 1;
                requestPermissions(permissionsAlwaysDenied, requestCode);
            } else {
                loadTuneInMenu();
            }
        } else {
            loadTuneInMenu();

        }
    }

    /**
     * For request code 1, loadTuneInMenu runs after the dialog whatever grantResults hold, e.g. a
     * user who denies both permissions still gets the TuneIn page opened; other codes do nothing
     * here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                loadTuneInMenu();
                break;
            default:
                break;
        }
        if (grantResults != null && grantResults.length > 0) {
            return;
        }
    }

}
