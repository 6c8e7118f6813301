/*
 * Tidal home menu page. It lists six fixed browse entries plus an account entry built from the
 * user info set before the view is created. A tap opens the browse page whose localized label
 * equals the entry name. The account entry's logout action shows a loading overlay and calls
 * TidalService logout; the callback updates the shared flags from TidalBaseFragment and replaces
 * this page with the login page. The title bar's search button opens search, and its back button
 * tears the page down before leaving. Static callbacks and refreshMyMusicCache fill
 * MyMusicFragment's static playlist and album caches from the saved session user.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListView;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.tidal.TidalDataLoader;
import com.galsaza.action.tidal.TidalService;
import com.galsaza.action.tidal.TidalSessionManager;
import com.galsaza.adapter.tidal.TidalMainAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.tidal.browse.TidalPlaylistsFragment;
import com.galsaza.view.pagesmsccontent.tidal.detail.GenreListFragment;
import com.galsaza.view.pagesmsccontent.tidal.discovery.DiscoveryFragment;
import com.galsaza.view.pagesmsccontent.tidal.rising.TidalRisingFragment;
import com.galsaza.view.pagesmsccontent.tidal.search.TidalSearchFragment;
import com.galsaza.view.pagesmsccontent.tidal.tracks.MyMusicFragment;
import com.galsaza.view.pagesmsccontent.tidal.whatsnew.TidalWhatsNewFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * update here only calls the base class, which handles login-status messages.
 */
public class TidalHomeFragment extends TidalBaseFragment implements Observer {


    /**
     * Titlebar
     */
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    /**
     * This is the app's own loader, not the Universal Image Loader used in the base class.
     * initView creates a new one and releaseResources releases it.
     */
    private ImageLoader imageLoader = null;
    /**
     * This handler is separate from the base class's private one. The base notice posts to that
     * one, so onDestroy here clears only the logout and overlay runnables.
     */
    private Handler uiHandler = new Handler();

    /**
     * Main Adapter
     */
    private TidalMainAdapter menuAdapter = null;
    /**
     * Indexes match adapter positions, and the item click reads entries by position from this
     * list.
     */
    private List<TiDalMainBaseItem> menuItems = new ArrayList<TiDalMainBaseItem>();

    /**
     * user info
     */
    private TiDalGetUserInfoItem userInfo = null;

    private Resources resources = null;

    /**
     * userInfo is read when initView builds the list. To show the account entry, it must be set
     * before onCreateView; a later call takes effect only on the next view creation.
     */
    public void setUserInfo(TiDalGetUserInfoItem userInfo) {
        this.userInfo = userInfo;
        // Signed in again: a sign-out's silencing of the logged-out notice ends here.
        tidalLoggedIn = false;
    }

    /**
     * The cached view is reused, so it is first removed from its old parent; Android rejects
     * adding a view that already has one. initView runs on every call, which rebuilds the adapter
     * and the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_tidal_home, null);
        } else {
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
        }

        // initView must run first. bindListeners wires listeners onto the buttons and the
        // adapter that initView creates.
        initView();
        bindListeners();

        onViewsReady();

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /** Finds the pull-to-refresh layout and the menu list. */
    private void initTitleBar(View root) {
        refreshLayout = (PullToRefreshLayout) root.findViewById(R.id.refresh_view);
        listView = (PullableListView) root.findViewById(R.id.content_view);
        FragmentHelper.styleRefreshLayout(root);
    }

    @Override
    public void initView() {

        // These resources are kept for later lookups. openMenuItem compares entry names against
        // localized strings, so the names here and there must come from the same resources.
        resources = WAApplication.instance.getResources();

        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        // The more button acts as search. releaseResources clears this icon, and the next initView
        // restores it.
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
        titleView.setText(resources.getString(R.string.Tidal).toUpperCase());

        initTitleBar(contentView);
        setEmptyText(contentView, resources.getString(R.string.Load_fail));
        setEmptyVisible(false);
        imageLoader = new ImageLoader(getActivity());

        menuAdapter = new TidalMainAdapter(getActivity());
        menuAdapter.setImageLoader(imageLoader);

        // A new list on each initView keeps repeated view creation from duplicating entries. It is
        // also needed because releaseResources sets the field to null.
        menuItems = new ArrayList<TiDalMainBaseItem>();
        addMenuItems();
        menuAdapter.setItems(menuItems);

        listView.setAdapter(menuAdapter);

    }

    /**
     * The order sets the positions: 0 to 5 are browse pages and 6 is the account. The account
     * entry is always added. Without userInfo its name is never set, and openMenuItem ignores a
     * null name.
     */
    private void addMenuItems() {
        TiDalMainBaseItem whatsNewItem = new TiDalMainBaseItem();
        whatsNewItem.name = resources.getString(R.string.What_is_New);
        whatsNewItem.img_id = R.drawable.sourcemanage_tidalhome_002;
        whatsNewItem.bLogitem = false;
        menuItems.add(whatsNewItem);

        TiDalMainBaseItem risingItem = new TiDalMainBaseItem();
        risingItem.name = resources.getString(R.string.TIDAL_Rising);
        risingItem.img_id = R.drawable.sourcemanage_tidalhome_003;
        risingItem.bLogitem = false;
        menuItems.add(risingItem);

        TiDalMainBaseItem discoveryItem = new TiDalMainBaseItem();
        discoveryItem.name = resources.getString(R.string.TIDAL_Discovery);
        discoveryItem.img_id = R.drawable.sourcemanage_tidalhome_004;
        discoveryItem.bLogitem = false;
        menuItems.add(discoveryItem);

        TiDalMainBaseItem playlistsItem = new TiDalMainBaseItem();
        playlistsItem.name = resources.getString(R.string.Playlists);
        playlistsItem.img_id = R.drawable.sourcemanage_tidalhome_005;
        playlistsItem.bLogitem = false;
        menuItems.add(playlistsItem);

        TiDalMainBaseItem genresItem = new TiDalMainBaseItem();
        genresItem.name = resources.getString(R.string.Genres);
        genresItem.img_id = R.drawable.sourcemanage_tidalhome_006;
        genresItem.bLogitem = false;
        menuItems.add(genresItem);

        TiDalMainBaseItem myMusicItem = new TiDalMainBaseItem();
        myMusicItem.name = resources.getString(R.string.My_Music);
        myMusicItem.img_id = R.drawable.sourcemanage_tidalhome_007;
        myMusicItem.bLogitem = false;
        menuItems.add(myMusicItem);

        TiDalMainBaseItem accountItem = new TiDalMainBaseItem();
        if (userInfo != null) {
            accountItem.name = userInfo.username;
            accountItem.imgUrl = userInfo.picture;
            accountItem.bLogitem = true;
        }
        menuItems.add(accountItem);
    }

    /**
     * Both buttons share clickListener, which tells them apart by identity. The adapter's logout
     * click is posted to uiHandler rather than run inside the adapter callback.
     */
    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        menuAdapter.setListener(new TidalMainAdapter.OnLogoutClickListener() {

            @Override
            public void onLogoutClick(int position) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        requestTidalLogin();
                    }
                });

            }

        });

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            // Both actions complete at once. A pull only shows and hides the indicator, and no
            // data is reloaded.
            @Override
            public void onRefresh(PullToRefreshLayout view) {
                // 下拉刷新操作
                view.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout view) {
                // 加载操作
                view.loadmoreCompleted();

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position at or past the list size is ignored, so menuItems.get never goes out
                // of range.
                if (position >= menuItems.size()) {
                    return;
                }
                TiDalMainBaseItem item = menuItems.get(position);
                openMenuItem(item);
            }
        });
    }

    /**
     * The overlay is shown, and a hide is scheduled after 20000 ms in case no callback comes. Both
     * callbacks also hide it directly; the delayed hide still runs later unless onDestroy removes
     * it first.
     */
    private void requestTidalLogin() {
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        TidalService.getInstance().logout("Tidal", loginCallback);
    }

    /**
     * UI changes are posted to uiHandler. A successful result sets tidalLoggedIn true, which keeps
     * the base class's logged-out notice from appearing. It then replaces this page with the login
     * page.
     */
    TidalService.LoginCallback loginCallback = new TidalService.LoginCallback() {

        @Override
        public void onResult(TiDalLoginBaseItem loginItem) {

            WAApplication.instance.showLoading(getActivity(), false, null);
            if (uiHandler == null)
                return;
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    tidalLoggedIn = true;
                    loginDialogVisible = false;

                    TidalLoginFragment fragment = new TidalLoginFragment();
                    // If the fragment was detached before the post ran, navigation is skipped.
                    if (getActivity() == null)
                        return;
                    fragment.setPendingRefresh(false);
                    FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                }
            });
        }

        @Override
        public void onError(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (uiHandler == null)
                return;
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    tidalLoggedIn = false;
                    loginDialogVisible = false;
                    WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Failed));
                }
            });
        }
    };

    /**
     * Each comparison reloads a localized string and the first match wins. For example, an entry
     * named with the Genres string opens GenreListFragment. A name with no match does nothing.
     */
    private void openMenuItem(TiDalMainBaseItem item) {

        if (item.name == null) {
            return;
        }
        if (item.name.equals(resources.getString(R.string.What_is_New))) {
            TidalWhatsNewFragment whatsNewFragment = new TidalWhatsNewFragment();
            FragmentHelper.addFragment(getActivity(), R.id.vfrag, whatsNewFragment, true);
        } else if (item.name.equals(resources.getString(R.string.TIDAL_Rising))) {
            TidalRisingFragment risingFragment = new TidalRisingFragment();
            FragmentHelper.addFragment(getActivity(), R.id.vfrag, risingFragment, true);
        } else if (item.name.equals(resources.getString(R.string.TIDAL_Discovery))) {
            DiscoveryFragment discoveryFragment = new DiscoveryFragment();
            FragmentHelper.addFragment(getActivity(), R.id.vfrag, discoveryFragment, true);
        } else if (item.name.equals(resources.getString(R.string.Playlists))) {
            TidalPlaylistsFragment playlistsFragment = new TidalPlaylistsFragment();
            FragmentHelper.addFragment(getActivity(), R.id.vfrag, playlistsFragment, true);

        } else if (item.name.equals(resources.getString(R.string.Genres))) {
            GenreListFragment genresListFragment = new GenreListFragment();
            FragmentHelper.addFragment(getActivity(), R.id.vfrag, genresListFragment, true);

        } else if (item.name.equals(resources.getString(R.string.My_Music))) {
            MyMusicFragment musicFragment = new MyMusicFragment();
            FragmentHelper.addFragment(getActivity(), R.id.vfrag, musicFragment, true);

        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * The base class may drop the shared dialog first. Then every runnable still queued on this
     * handler is removed, including the 20 s overlay hide and any pending navigation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewsReady() {

    }

    /**
     * Tears down this page before the back button leaves it. It clears the shared My Music caches,
     * empties menuItems and resets the title bar. Afterwards menuItems and menuAdapter are null,
     * so this instance cannot rebuild its list without initView.
     */
    private void releaseResources() {

        if (menuAdapter != null)
            menuAdapter = null;

        // The loader is released but the field keeps its reference.
        if (imageLoader != null)
            imageLoader.release();

        // These are the static caches filled by playlistsCallback and albumsCallback. Until
        // refreshMyMusicCache runs again, they stay null.
        MyMusicFragment.playlistItems = null;
        MyMusicFragment.albumItems = null;
        if (menuItems != null) {
            menuItems.clear();
            menuItems = null;
        }

        // The search icon is replaced by a transparent background and the title is blanked.
        // initView sets both again.
        moreButton.setBackgroundColor(resources.getColor(R.color.transparent));
        titleView.setText("");

        // System.gc only asks the VM for a collection and does not force one.
        System.gc();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // releaseResources runs before goBack, while the views it resets still exist.
            if (v == backButton) {
                releaseResources();
                goBack();
            } else if (v == moreButton) {
                TidalSearchFragment searchFragment = new TidalSearchFragment();
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, searchFragment, true);
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
    }


    /**
     * Static and shared by all instances. On error nothing changes, so the cache keeps its
     * previous value. On success the list reference is stored as given.
     */
    public static TidalDataLoader.TidalTracksCallback playlistsCallback = new TidalDataLoader.TidalTracksCallback() {

        @Override
        public void onError(Throwable e) {
            ;
        }

        @Override
        public void onTracksLoaded(String nextURL, int totalNumberOfItems, List<TiDalTracksBaseItem> items) {
            MyMusicFragment.playlistItems = items;

        }
    };

    public static TidalDataLoader.TidalTracksCallback albumsCallback = new TidalDataLoader.TidalTracksCallback() {

        @Override
        public void onError(Throwable e) {
            ;
        }

        @Override
        public void onTracksLoaded(String nextURL, int totalNumberOfItems, List<TiDalTracksBaseItem> items) {
            MyMusicFragment.albumItems = items;
        }
    };

    //The first 40
    public static void refreshMyMusicCache() {

        // The saved user is dereferenced without a null check. The session manager must already
        // hold user info, such as what TidalInitFragment saves. The two loads are independent, so
        // either cache may fill first, or after releaseResources has cleared it.
        TiDalGetUserInfoItem userItem = TidalSessionManager.getInstance().getUserInfo();

        TidalDataLoader.loadFavoritePlaylists(userItem.userId, "playlists", userItem.sessionId, "320x214", 0, 40, playlistsCallback);

        TidalDataLoader.loadFavorites(userItem.userId, "albums", userItem.sessionId, "160x160", 0, 40, albumsCallback);
    }


}
