/*
 * The iHeartRadio main page: a top bar, three tabs (For You, My Stations, and a hidden Perfect
 * For), and a slide-out menu that leads to Live Radio, Custom Radio and Settings pages. The view
 * is inflated once, and onCreateView then runs initView, bindListeners and onViewsReady in that
 * order. onViewsReady builds the menu and adds the three tab fragments to the container, showing
 * only For You. A tab change shows one tab fragment and hides the other two instead of replacing
 * them, so each keeps its state, and the chosen index goes into the static selectedTab. Menu
 * entries and the search button open pages by replacing the R.id.vfrag container with a back-stack
 * entry. A logout shows a one-button dialog that returns to the index page, unless
 * IHeartRadioUrls.skipLogoutDialog is set, and that flag counts for only one logout.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.iheart.api.IHeartRadioUrls;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.iheart.MenuItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.newiheartradio.IHeartMenuItem;
import com.galsaza.model.newiheartradio.IHeartRadioMenuItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.view.dialog.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.BaseIHeartRadioFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.CustomRadioFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.ForYouFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.IHeartRadioSearchFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.LiveRadioFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.MyStationsFragment;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.PerfectForFragment;

import java.util.ArrayList;
import java.util.List;

public class IHeartMainFragment extends BaseIHeartRadioFragment {

    /**
     * top bar of the Fragment(back, title, more)
     */
    private Button backButton = null, moreButton = null;
    private TextView titleText = null;
    private ImageView slideMenuButton = null;
    /**
     * The slide-out menu panel. The slide menu button shows it, and a tap on the panel itself or
     * any tab change hides it.
     */
    private LinearLayout slideMenuLayout = null;
    private PTRListView menuListView = null;
    /**
     * This adapter is created in buildMenuItems and holds the menuItems list. The item click
     * handler reads its items by index.
     */
    private MenuItemAdapter menuAdapter = null;

    /**
     * content views
     */
    private RadioGroup tabGroup = null;
    private RadioButton forYouRadio = null, myStationsRadio = null, perfectForRadio = null;


    private MyStationsFragment myStationsFragment;
    private ForYouFragment forYouFragment;
    private PerfectForFragment perfectForFragment;

    /**
     * buildMenuItems appends the three menu entries here. The list holds exactly three items
     * because the view setup runs only once per fragment instance.
     */
    private List<IHeartMenuItem> menuItems = new ArrayList<>();


    protected FrameLayout container;

    /**
     * This is static, so the value is shared by every instance and outlives this fragment. 0 is
     * For You, 1 is My Stations and 2 is Perfect For.
     */
    public static int selectedTab = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView, resources and handler are inherited from the base fragment. Inflating only
        // when rootView is null keeps the tab fragments and menu from being added a second time
        // when the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_niheartradio_private_maincontent, null);
            initView();
            bindListeners();
            onViewsReady();
        }
        return rootView;
    }

    @Override
    public void initView() {
        container = (FrameLayout) rootView.findViewById(R.id.container);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        forYouRadio = (RadioButton) rootView.findViewById(R.id.radio_one);
        myStationsRadio = (RadioButton) rootView.findViewById(R.id.radio_two);
        perfectForRadio = (RadioButton) rootView.findViewById(R.id.radio_three);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // The more button is turned into a search button. menuClickListener opens
        // IHeartRadioSearchFragment when it is tapped.
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);

        forYouRadio.setText(resources.getString(R.string.For_You));
        myStationsRadio.setText(resources.getString(R.string.My_Stations));
        perfectForRadio.setText(resources.getString(R.string.Perfect_For));

        forYouRadio.setBackgroundDrawable(resources.getDrawable(R.drawable.select_iheartradio_tabs_click_color));
        myStationsRadio.setBackgroundDrawable(resources.getDrawable(R.drawable.select_iheartradio_tabs_click_color));
        perfectForRadio.setBackgroundDrawable(resources.getDrawable(R.drawable.select_iheartradio_tabs_click_color));

        forYouRadio.setTextColor(resources.getColor(R.color.white));
        myStationsRadio.setTextColor(resources.getColor(R.color.white));
        perfectForRadio.setTextColor(resources.getColor(R.color.white));

        DisplayMetrics dm = resources.getDisplayMetrics();
        // The size is given in pixels as 18 times the display density, which equals 18dp. For
        // example, a density of 2.0 gives 36 px. Being in pixels, it does not follow the user's
        // font scale setting.
        forYouRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * dm.density);
        myStationsRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * dm.density);
        perfectForRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * dm.density);

        // Perfect For's button is hidden, but its fragment is still added and hidden in
        // onViewsReady. selectedTab 2 can therefore only come from code that checks that button
        // directly.
        perfectForRadio.setVisibility(View.GONE);

        slideMenuButton = (ImageView) rootView.findViewById(R.id.viv_slidemenu);
        slideMenuLayout = (LinearLayout) rootView.findViewById(R.id.layout_slide_menu);
        menuListView = (PTRListView) rootView.findViewById(R.id.vcombox_list);
        menuListView.setMode(PullToRefreshBase.Mode.BOTH);
        menuListView.setJustScrolling(true);

        titleText.setText(resources.getString(R.string.iHeartRadio).toUpperCase());
    }

    @Override
    public void bindListeners() {

        //set callbacks
        moreButton.setOnClickListener(menuClickListener);
        backButton.setOnClickListener(menuClickListener);
        slideMenuButton.setOnClickListener(menuClickListener);
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        slideMenuLayout.setOnClickListener(menuClickListener);

        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            String liveRadioLabel = resources.getString(R.string.Live_Radio);
            String customRadioLabel = resources.getString(R.string.Custom_Radio);
            String settingsLabel = resources.getString(R.string.Settings);

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of adapter indices: position 1 is item 0 (Live
                // Radio) and position 3 is item 2 (Settings). Position 0 and anything past the
                // last item are ignored.
                int index = position - 1;
                if (index < 0 || index >= menuAdapter.getItems().size())
                    return;
                IHeartMenuItem item = (IHeartMenuItem) menuAdapter.getItems().get(index);
                // The highlight is tracked by title, and notifyDataSetChanged redraws the rows so
                // only the tapped entry shows as selected.
                menuAdapter.setSelectedItem(item.title);
                menuAdapter.notifyDataSetChanged();
                // Items are matched by their localized titles. These labels must come from the
                // same string resources used in buildMenuItems.
                if (item.title.equals(liveRadioLabel)) {
                    LiveRadioFragment liveRadioFragment = new LiveRadioFragment();
                    item.selected = true;
                    replaceFragment(getActivity(), R.id.vfrag, liveRadioFragment, true);
                } else if (item.title.equals(customRadioLabel)) {
                    CustomRadioFragment customRadioFragment = new CustomRadioFragment();
                    item.selected = true;
                    replaceFragment(getActivity(), R.id.vfrag, customRadioFragment, true);
                } else if (item.title.equals(settingsLabel)) {
                    item.selected = true;
                    IHeartRadioSettingsPage fragment = new IHeartRadioSettingsPage();
                    // A fresh settings list is built on every open, so it shows the current user
                    // name and explicit content setting.
                    List<IHeartRadioMenuItem> items = buildSettingItems();
                    fragment.setItems(items);
                    replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                }
            }
        });
    }

    @Override
    public void onViewsReady() {
        // Runs once, from onCreateView, after the views are found, because it needs container,
        // tabGroup and menuListView.
        applyBlackBackground();

        //build the slide menu items
        buildMenuItems();

        // Each tab fragment is added in its own transaction without a back-stack entry, so back
        // never undoes the tab setup. My Stations and Perfect For are added and hidden first, then
        // For You is added and shown, which leaves For You as the visible tab. This matches the
        // selectedTab default of 0.
        forYouFragment = new ForYouFragment();
        myStationsFragment = new MyStationsFragment();
        perfectForFragment = new PerfectForFragment();

        addTabFragment(getActivity(), R.id.container, myStationsFragment, false);
        addTabFragment(getActivity(), R.id.container, perfectForFragment, false);
        showHideFragment(getActivity(), myStationsFragment, false);
        showHideFragment(getActivity(), perfectForFragment, false);
        addTabFragment(getActivity(), R.id.container, forYouFragment, false);
        showHideFragment(getActivity(), forYouFragment, true);
    }

    /**
     * the slide menu items: "Live Radio", "Custom Radio" and "Settings"
     */
    private void buildMenuItems() {
        IHeartMenuItem menuItem = new IHeartMenuItem();
        menuItem.title = resources.getString(R.string.Live_Radio);
        menuItems.add(menuItem);

        menuItem = new IHeartMenuItem();
        menuItem.title = resources.getString(R.string.Custom_Radio);
        menuItems.add(menuItem);

        menuItem = new IHeartMenuItem();
        menuItem.title = resources.getString(R.string.Settings);
        menuItems.add(menuItem);

        menuAdapter = new MenuItemAdapter(getActivity());
        menuAdapter.setItems(menuItems);
        menuListView.setAdapter(menuAdapter);
    }

    /**
     * menu button callbacks
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
        @Override
        public void onClick(View v) {
            // This assumes the host activity is a MusicContentPagersActivity. Back asks it to
            // switch to its source tab instead of popping a fragment.
            if (v == backButton) {
                MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
                activity.selectSourceTab(true);
            } else if (v == moreButton) {
                IHeartRadioSearchFragment fragment = new IHeartRadioSearchFragment();
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            } else if (v == slideMenuLayout) {
                slideMenuLayout.setVisibility(View.GONE);
            } else if (v == slideMenuButton) {
                // The menu opens only while WAApplication.loadCount equals exactly 1. Any other
                // count ignores the tap.
                if (WAApplication.loadCount != 1)
                    return;
                slideMenuLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * tab callbacks
     */
    RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Tabs stay disabled for 500 ms after each change and are then re-enabled through
            // handler. This keeps rapid taps from stacking show/hide transactions.
            setTabsEnabled(tabGroup, false);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setTabsEnabled(tabGroup, true);
                }
            }, 500);

            // Any tab change closes the slide menu, even when it was not open.
            slideMenuLayout.setVisibility(View.GONE);
            // Example: tapping My Stations sets selectedTab to 1, shows its fragment, hides the
            // other two, and reloads its favorites and recent lists. For You and Perfect For are
            // only shown and are not reloaded.
            if (forYouRadio.getId() == checkedId) {
                selectedTab = 0;
                showHideFragment(getActivity(), forYouFragment, true);
                showHideFragment(getActivity(), myStationsFragment, false);
                showHideFragment(getActivity(), perfectForFragment, false);
            } else if (myStationsRadio.getId() == checkedId) {
                selectedTab = 1;
                showHideFragment(getActivity(), forYouFragment, false);
                showHideFragment(getActivity(), myStationsFragment, true);
                showHideFragment(getActivity(), perfectForFragment, false);
                // My Stations reloads its favorites and recent list every time it is shown.
                myStationsFragment.refreshFavorites();
                myStationsFragment.refreshRecent();
            } else if (perfectForRadio.getId() == checkedId) {
                selectedTab = 2;
                showHideFragment(getActivity(), forYouFragment, false);
                showHideFragment(getActivity(), myStationsFragment, false);
                showHideFragment(getActivity(), perfectForFragment, true);
            }
        }
    };


    /**
     * apply black background
     */
    private void applyBlackBackground() {
        // The fragment view, the tab container and the tab group all get the same black
        // background, so no lighter layer shows between them.
        rootView.setBackgroundColor(resources.getColor(R.color.black));
        container.setBackgroundColor(resources.getColor(R.color.black));
        tabGroup.setBackgroundColor(resources.getColor(R.color.black));
    }


    /**
     * item for setting page
     */
    private List<IHeartRadioMenuItem> buildSettingItems() {
        // The order of items is the row order on the settings page. Section titles are built with
        // 0 and the rows under them with 1: Account, Logged In As, Options, Explicit Content,
        // Legal, Terms of Use, Privacy Policy. The third argument is the summary text: the user
        // name, On/Off, or null.
        List<IHeartRadioMenuItem> items = new ArrayList<>();
        String accountTitle = WAApplication.instance.getString(R.string.Account);
        String optionsTitle = WAApplication.instance.getString(R.string.Options);
        String legalTitle = WAApplication.instance.getString(R.string.Legal);
        String loggedInAs = WAApplication.instance.getString(R.string.Logged_In_As);
        String explicitContentTitle = WAApplication.instance.getString(R.string.Explicit_Content);
        String termsofUse = WAApplication.instance.getString(R.string.Terms_of_Use);
        String privacyPolicy = WAApplication.instance.getString(R.string.Privacy_Policy);

        //IHeartRadio Account
        IHeartRadioMenuItem server = new IHeartRadioMenuItem(accountTitle, 0, null);
        items.add(server);
        // This requires stored user info to be present. A null name is shown as an empty summary.
        NIHeartRadioGetUserInfoItem userInfo = IHeartAccountStore.getInstance().getUserInfo();
        String loggedInAsText = userInfo.name;
        if (loggedInAsText == null) {
            loggedInAsText = "";
        }
        IHeartRadioMenuItem loggedInAsItem = new IHeartRadioMenuItem(loggedInAs, 1, loggedInAsText);
        items.add(loggedInAsItem);

        //Options
        IHeartRadioMenuItem options = new IHeartRadioMenuItem(optionsTitle, 0, null);
        items.add(options);
        String strSummary = null;
        userInfo = IHeartAccountStore.getInstance().getUserInfo();
        String value = userInfo.customRadio;
        // "0" gives "Off" and "1" gives "On". Any other value leaves the summary null, even though
        // ExplicitContentFragment shows such a value as checked. customRadio must not be null
        // here.
        if (value.equals("0")) {
            strSummary = "Off";
        } else if (value.equals("1")) {
            strSummary = "On";
        }
        IHeartRadioMenuItem fadeExplict = new IHeartRadioMenuItem(explicitContentTitle, 1, strSummary);
        items.add(fadeExplict);

        //Legal
        IHeartRadioMenuItem legal = new IHeartRadioMenuItem(legalTitle, 0, null);
        items.add(legal);
        IHeartRadioMenuItem terms = new IHeartRadioMenuItem(termsofUse, 1, null);
        items.add(terms);
        IHeartRadioMenuItem privacy = new IHeartRadioMenuItem(privacyPolicy, 1, null);
        items.add(privacy);

        return items;
    }

    /**
     * set the state of tabs(enabled or disabled)
     */
    public void setTabsEnabled(RadioGroup group, boolean enabled) {
        // Every direct child of the group is changed, which here means the three tab buttons,
        // including the hidden one.
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            view.setEnabled(enabled);
        }
    }


    @Override
    protected void onLoggedOut() {
        super.onLoggedOut();
        DebugLog.logVerbose("IHEART_NEW", "IHEART user has logout");
        // When the flag is set, this one logout passes without a dialog, and the flag is cleared
        // so the next logout shows the dialog again.
        if (IHeartRadioUrls.skipLogoutDialog) {
            IHeartRadioUrls.skipLogoutDialog = false;
            return;
        }
        showLogoutDialog();
    }

    MessageDialog logoutDialog = null;

    private void showLogoutDialog() {
        if (getActivity() == null
                && !(getActivity() instanceof MusicContentPagersActivity)) {
            return;
        }

        // Any dialog still on screen is dismissed first, so repeated logouts show only one dialog.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }

        logoutDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        // show() runs before the setters, so they change a dialog that is already visible. With
        // cancelable and touch-outside both off, the confirm button is the only way to close it.
        logoutDialog.show();
        logoutDialog.setTitleText(null);
        logoutDialog.setMessage(resources.getString(R.string.iHeartRadio_account_has_logout));
        logoutDialog.setConfirmText(resources.getString(R.string.I_got_it));
        logoutDialog.setTwoButtonMode(false);
        logoutDialog.setCanceledOnTouchOutside(false);
        logoutDialog.setCancelable(false);

        logoutDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming clears the host's back stack and then replaces vfrag with the index
                // page without a back-stack entry, so back cannot return to pages that belong to
                // the logged-out account. Nothing more happens if the host is not a
                // MusicContentPagersActivity.
                logoutDialog.dismiss();
                if (getActivity() != null && getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).clearBackStack();
                    IHeartRadioIndexPage indexFragment = new IHeartRadioIndexPage();
                    FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, indexFragment, false);
                    return;
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds the tab to the container (the tabs stay added and are shown/hidden; a replace would drop
     * the earlier ones). A missing activity, manager or transaction makes it return without doing anything.
     */
    public static void addTabFragment(FragmentActivity activity, int container, Fragment fragment, boolean addToBackStack) {
        if (activity == null)
            return;
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null)
            return;
        FragmentTransaction transaction = fm.beginTransaction();
        if (transaction == null)
            return;
        // The tab fragment is added and never replaced, so all three tab fragments sit in the
        // container together and only their visibility changes.
        transaction.add(container, fragment);
        if (addToBackStack)
            transaction.addToBackStack(null);

        transaction.commit();
    }

    /**
     * Each call commits its own transaction. hide keeps the fragment and its view alive and only
     * makes it invisible, which is why a tab keeps its scroll position and data between switches.
     * The fragment must already have been added with addTabFragment.
     */
    public void showHideFragment(FragmentActivity activity, Fragment fragment, boolean show) {
        if (activity == null)
            return;
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null)
            return;
        FragmentTransaction transaction = fm.beginTransaction();
        if (transaction == null)
            return;
        if (show)
            transaction.show(fragment);
        else
            transaction.hide(fragment);
        transaction.commit();
    }
}
