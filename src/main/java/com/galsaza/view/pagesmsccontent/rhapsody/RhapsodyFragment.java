/*
 * Builds the home screen of a music streaming section inside a fragment: a header with back,
 * search and a slide-out menu, four content tiles (top tracks, featured playlists, new albums,
 * popular artists) and two genre grids. onCreateView inflates the layout once and runs initView,
 * bindListeners and onViewsReady in that order. onActivityCreated then requests each section that
 * has no data yet, and every data callback fills its tile and sets a loaded flag, so
 * checkAllLoaded hides the loading indicator only after all six flags are set. Featured playlists
 * rotate on a background thread that posts view updates to handler, and their details are
 * preloaded into a cache so a play tap can start at once. Both the user's own logout and a lost
 * login end by clearing the back stack and showing the login fragment.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.rhapsody.AccountManager;
import com.galsaza.action.rhapsody.RhapsodyActionHelper;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks;
import com.galsaza.action.rhapsody.RhapsodyCategoryLoader;
import com.galsaza.action.rhapsody.RhapsodyUrls;
import com.galsaza.adapter.rhapsody.AllGenresAdapter;
import com.galsaza.adapter.rhapsody.BrowseGenresAdapter;
import com.galsaza.adapter.rhapsody.SlideMenuAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.rhapsody.ArtistCategory;
import com.galsaza.model.rhapsody.PostInfo;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyResponse;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.view.ExpendGridView;
import com.galsaza.view.dialog.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Section views and their data live in fields on this instance, so data loaded once survives view
 * recreation for as long as the instance lives.
 */
public class RhapsodyFragment extends RhapsodyContentFragment {
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    private LinearLayout slideMenuLayout = null;
    private ListView slideMenuList = null;
    private SlideMenuAdapter slideMenuAdapter = null;
    private ImageView slideMenuButton = null;
    private TextView loginUsernameView = null;
    private TextView slideMenuLoginUsername = null;
    private TextView logoutView = null;

    /**
     * One listener serves every clickable view and tells them apart by identity against the fields
     * set in initView. A view that bindListeners does not attach never reaches it, and a view
     * matching no branch is ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                goBack();
            } else if (v == moreButton) {
                RhapsodySearchFragment searchFragment = new RhapsodySearchFragment();
                replaceFragment(getActivity(), R.id.vfrag, searchFragment, true);
            } else if (v == slideMenuButton) {
                // Any state other than VISIBLE, GONE or INVISIBLE, becomes VISIBLE, so repeated
                // taps on the menu button toggle the menu open and closed.
                if (slideMenuLayout.getVisibility() == View.VISIBLE) {
                    slideMenuLayout.setVisibility(View.GONE);
                } else {
                    slideMenuLayout.setVisibility(View.VISIBLE);
                }
            } else if (v == slideMenuLayout) {
                // The menu layout is itself clickable, so a tap that lands on the layout rather
                // than on a list row closes the menu.
                slideMenuLayout.setVisibility(View.GONE);
            } else if (v == logoutView) {
                showLogoutDialog();
            } else if (v == listenerNetworkLayout || v == listenerNetworkPlay) {
                playTopTracks();
            } else if (v == featuredTitle) {
                openCurrentPlaylist();
            } else if (v == featuredPlay) {
                playCurrentPlaylist();
            } else if (v == featuredViewMore || v == featuredLayout) {
                RhapsodyFeaturedFragment featuredFragment = new RhapsodyFeaturedFragment();
                replaceFragment(getActivity(), R.id.vfrag, featuredFragment, true);
            } else if (v == newForYouLayout) {
                RhapsodyNewReleasesFragment newReleasesFragment = new RhapsodyNewReleasesFragment();
                replaceFragment(getActivity(), R.id.vfrag, newReleasesFragment, true);
            } else if (v == popularLayout) {
                RhapsodyPopularFragment popularFragment = new RhapsodyPopularFragment();
                replaceFragment(getActivity(), R.id.vfrag, popularFragment, true);
            }
        }
    };

    private MessageDialog logoutDialog = null;
    private RhapsodyGetUserInfoItem userInfo;

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Loaded once per instance for the current device. initView reads userInfo.username
        // without a null check.
        if (userInfo == null) {
            // The account is looked up by the current device's uuid together with the service
            // name.
            userInfo = AccountManager.getInstance().getUserInfo(WAApplication.instance.currentDevice.uuid, RhapsodyApi.serviceName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        DebugLog.logVerbose("RHAPSODY", tag + "  onCreateView");
        // contentView is kept across view recreation, so the layout is inflated and wired only
        // once. Later calls return the same view with the data it already shows.
        if (contentView == null) {
            contentView = paramLayoutInflater.inflate(R.layout.frag_rhapsody_main, null);
            // initView must run first: bindListeners attaches listeners to the views it looks
            // up. initView also reads userInfo, which onCreate has already loaded.
            initView();
            bindListeners();
            onViewsReady();
        }

        return contentView;
    }

    @Override
    public void initView() {
        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        pullScrollView = (PTRScrollView) contentView.findViewById(R.id.main_view);
        slideMenuLayout = (LinearLayout) contentView.findViewById(R.id.layout_slide_menu);
        slideMenuList = (ListView) contentView.findViewById(R.id.slide_menu_list);
        slideMenuButton = (ImageView) contentView.findViewById(R.id.slide_menu);
        loginUsernameView = (TextView) contentView.findViewById(R.id.login_username);
        // Focusable in touch mode lets the username view take focus even while the user is
        // touching the screen.
        loginUsernameView.setFocusable(true);
        loginUsernameView.setFocusableInTouchMode(true);

        listenerNetworkLayout = (RelativeLayout) contentView.findViewById(R.id.listener_network);
        listenerNetworkImg = (ImageView) contentView.findViewById(R.id.listener_network_img);
        listenerNetworkImg.setScaleType(ImageView.ScaleType.FIT_XY);
        listenerNetworkPlay = (ImageButton) contentView.findViewById(R.id.listener_network_play);

        featuredLayout = (RelativeLayout) contentView.findViewById(R.id.featured);
        featuredImg = (ImageView) contentView.findViewById(R.id.featured_img);
        featuredImg.setScaleType(ImageView.ScaleType.FIT_XY);
        featuredPlay = (ImageButton) contentView.findViewById(R.id.featured_play);
        featuredViewMore = (TextView) contentView.findViewById(R.id.featured_view_more);
        featuredTitle = (TextView) contentView.findViewById(R.id.featured_title);

        newForYouLayout = (RelativeLayout) contentView.findViewById(R.id.new_for_you);
        newForYouImg = (ImageView) contentView.findViewById(R.id.new_for_you_img);
        newForYouImg.setScaleType(ImageView.ScaleType.FIT_XY);
        popularLayout = (RelativeLayout) contentView.findViewById(R.id.popular);
        popularImg = (ImageView) contentView.findViewById(R.id.popular_img);
        popularImg.setScaleType(ImageView.ScaleType.FIT_XY);

        // The title text is upper-cased at runtime, whatever case the string resource uses.
        titleView.setText(resources.getString(R.string.Napster).toUpperCase());
        moreButton.setVisibility(View.VISIBLE);
        // The search button's size is switched to wrap its content so the search icon set as its
        // background below is not stretched to the layout's size.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moreButton.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        moreButton.setLayoutParams(layoutParams);
        moreButton.setBackgroundResource(R.drawable.select_icon_favorite_search);
        loginUsernameView.setText(userInfo.username);

        slideMenuAdapter = new SlideMenuAdapter();
        slideMenuList.setAdapter(slideMenuAdapter);
        // The header has its own username and logout views, which are looked up on headerView
        // rather than on contentView.
        View headerView = View.inflate(getActivity(), R.layout.rhapsody_slidemenu_header, null);
        // Passed as not selectable, so the header does not act as a menu entry. It still shifts
        // list positions by one, which onItemClick accounts for.
        slideMenuList.addHeaderView(headerView, null, false);
        slideMenuLoginUsername = (TextView) headerView.findViewById(R.id.slidemenu_login_username);
        logoutView = (TextView) headerView.findViewById(R.id.logout);
        logoutView.setText(resources.getString(R.string.Logout).toLowerCase());
        slideMenuLoginUsername.setText(userInfo.username);
    }

    @Override
    public void bindListeners() {
        // Every view attached here must already have been set by initView; a null field would
        // throw here.
        backButton.setOnClickListener(onClickListener);
        moreButton.setOnClickListener(onClickListener);
        slideMenuButton.setOnClickListener(onClickListener);
        logoutView.setOnClickListener(onClickListener);
        slideMenuLayout.setOnClickListener(onClickListener);
        slideMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The header view added in initView takes position 0, so adapter item 0 (My
                // Music) arrives as position 1. A click on the header gives a negative value and
                // is ignored.
                int menuIndex = position - slideMenuList.getHeaderViewsCount();
                if (menuIndex < 0) {
                    return;
                }

                // Only the first two menu entries are handled; any other entry marks nothing and
                // opens nothing.
                if (menuIndex == 0) {
                    slideMenuAdapter.setSelectedItem(resources.getString(R.string.My_Music));
                    RhapsodyMyMusicFragment myMusicFragment = new RhapsodyMyMusicFragment();
                    replaceFragment(getActivity(), R.id.vfrag, myMusicFragment, true);
                } else if (menuIndex == 1) {
                    slideMenuAdapter.setSelectedItem(resources.getString(R.string.Featured));
                    RhapsodyFeaturedFragment featuredFragment = new RhapsodyFeaturedFragment();
                    replaceFragment(getActivity(), R.id.vfrag, featuredFragment, true);
                }
            }
        });

        listenerNetworkLayout.setOnClickListener(onClickListener);
        listenerNetworkPlay.setOnClickListener(onClickListener);

        featuredLayout.setOnClickListener(onClickListener);
        featuredPlay.setOnClickListener(onClickListener);
        featuredViewMore.setOnClickListener(onClickListener);
        featuredTitle.setOnClickListener(onClickListener);

        newForYouLayout.setOnClickListener(onClickListener);
        popularLayout.setOnClickListener(onClickListener);
    }

    @Override
    public void onViewsReady() {
        setWhiteBackground();
    }

    private void setWhiteBackground() {
        // Parses the six-digit hex colour once on each call; the result is opaque white.
        contentView.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    private void showLogoutDialog() {
        // A dialog still on screen is closed first, so at most one logout dialog is open at a
        // time.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }

        logoutDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        // Title, texts and listener are set after show(), on the dialog that is already on screen.
        logoutDialog.show();
        logoutDialog.setTitleText(resources.getString(R.string.Logout));
        logoutDialog.setMessage(resources.getString(R.string.would_you_like_to_logout));
        logoutDialog.setCancelText(resources.getString(R.string.Cancel));
        logoutDialog.setOptionText(resources.getString(R.string.Log_Out));
        logoutDialog.setTwoButtonMode(true);
        logoutDialog.setCanceledOnTouchOutside(false);
        logoutDialog.setClickListener(new MessageDialog.DialogClickListener() {
            @Override
            public void clickCancel() {
                logoutDialog.dismiss();
            }

            @Override
            public void clickOption() {
                // Set before logout so that onLoginStateLost, if it fires as a result, skips the
                // lost-login notice and clears the flag itself.
                RhapsodyUrls.loggingOut = true;
                logout();
                logoutDialog.dismiss();
            }
        });
    }

    private void logout() {
        // The loading indicator is closed by either callback below, on success or on failure.
        showLoading(resources.getString(R.string.logging_out) + "...", true, 10000L);
        RhapsodyActionHelper.getInstance().logout("Rhapsody", new RhapsodyActionHelper.RhapsodyLoginCallback() {
            @Override
            public void onSuccess(RhapsodyResponse response) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // Posted to handler, and the fragment may already be detached when it runs,
                // hence the activity check.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        ((MusicContentPagersActivity) getActivity()).clearBackStack();
                        RhapsodyLoginFragment loginFragment = new RhapsodyLoginFragment();
                        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, loginFragment, false);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getString(R.string.Failed));
                // Reset on failure, so a later genuine loss of login still shows its notice.
                RhapsodyUrls.loggingOut = false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs 150 ms later on handler. Each section is requested only when its data is missing,
        // so a fragment that kept its data does not fetch again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each section is requested with the same pattern. The shared loading indicator is
                // shown again per request, and only checkAllLoaded closes it.
                if (topTracks == null || topTracks.size() == 0) {
                    RhapsodyFragment.this.showLoading(resources.getString(R.string.Please_wait), true, 10000L);
                    // Only the first track is ever read from this result, for the tile image.
                    RhapsodyApi.getTopTracks(1, 0, topTracksCallback);
                }

                // Featured counts as missing below three items, which matches both its callback's
                // check and the rotator's modulo 3.
                if (featuredPlaylists == null || featuredPlaylists.size() < 3) {
                    RhapsodyFragment.this.showLoading(resources.getString(R.string.Please_wait), true, 10000L);
                    RhapsodyApi.getPosts(3, 0, featuredPlaylistsCallback);
                }

                if (newAlbums == null || newAlbums.size() == 0) {
                    RhapsodyFragment.this.showLoading(resources.getString(R.string.Please_wait), true, 10000L);
                    RhapsodyApi.getNewAlbums(1, 0, newAlbumsCallback);
                }

                if (popularArtists == null || popularArtists.size() == 0) {
                    RhapsodyFragment.this.showLoading(resources.getString(R.string.Please_wait), true, 10000L);
                    RhapsodyApi.getTopArtists(1, 0, popularArtistsCallback);
                }

                // One genres request feeds both grids, so its callback must set both
                // genresMoreLoaded and genresLoaded.
                if (genresMore == null || genresMore.size() == 0) {
                    RhapsodyFragment.this.showLoading(resources.getString(R.string.Please_wait), true, 10000L);
                    RhapsodyApi.getGenres(genresCallback);
                }
            }
        }, 150);
    }

    // --- 收听网络 ---
    private RelativeLayout listenerNetworkLayout;
    private ImageView listenerNetworkImg;
    private ImageButton listenerNetworkPlay;
    /**
     * Per instance, so each new instance of this fragment starts with all six flags cleared. This
     * class never resets any of the six flags.
     */
    private boolean topTracksLoaded = false;
    /**
     * Null until a non-empty result arrives; loadListenerNetworkImage and playTopTracks both use
     * only its first item.
     */
    List<RhapsodyTrack> topTracks = null;
    /**
     * A null or empty result leaves topTracks as it was and the image unchanged. Every path,
     * failure included, sets the flag so the loading indicator can still be cleared.
     */
    RhapsodyCallbacks.DataCallback<RhapsodyTrack> topTracksCallback = new RhapsodyCallbacks.DataCallback<RhapsodyTrack>() {
        @Override
        public void onSuccess(List<RhapsodyTrack> t) {
            if (t == null || t.size() == 0) {
                topTracksLoaded = true;
                checkAllLoaded();
                return;
            }

            topTracks = t;
            loadListenerNetworkImage();
            topTracksLoaded = true;
            checkAllLoaded();
        }

        @Override
        public void onFailure(Throwable error) {
            topTracksLoaded = true;
            checkAllLoaded();
        }
    };

    /**
     * Builds the artist image URL from the first track's artist id. For example, an artist id abc
     * gives imageBaseUrl followed by v2/artists/abc/images/500x500.png?montage=1x1.
     */
    private void loadListenerNetworkImage() {
        if (topTracks == null || topTracks.size() == 0) {
            return;
        }

        RhapsodyTrack track = topTracks.get(0);
        // A track without an artist shows no image instead of failing.
        if (track != null && track.artist != null) {
            String url = String.format(RhapsodyUrls.imageBaseUrl + "v2/artists/%s/images/500x500.png?montage=1x1", track.artist.id);
            loadImageInto(listenerNetworkImg, url);
        }
    }

    private void playTopTracks() {
        // The subscription is checked before anything else, so with an invalid subscription
        // nothing is queued and the page does not switch.
        if (isSubscriptionInvalid()) {
            return;
        }
        if (topTracks == null || topTracks.size() == 0) {
            return;
        }
        RhapsodyTrack track = topTracks.get(0);
        if (track == null) {
            return;
        }

        // The queue item carries only a name, a source and a searchUrl; no track list is built
        // here.
        org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase si = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
        si.name = "rhapsody top tracks";
        si.source = "Rhapsody";

        // The URL asks for 50 tracks from offset 0, whatever the size of the request used to fill
        // the tile.
        String url = RhapsodyUrls.httpBaseUrl + "tracks/top?apikey=%s&limit=%s&offset=%s";
        url = String.format(url, "YOUR_API_KEY", 50, 0);
        si.searchUrl = url;
        // Playback starts at index 0 of a one-element list holding an empty AlbumInfo.
        AlbumInfo playAlbum = new AlbumInfo();
        PlaylistQueueController.playAlbumList(si, Arrays.asList(playAlbum), 0);
        // After the queue is set, the view switches to the music page.
        switchToMusicPage(true);
    }

    // --- Featured ---
    private RelativeLayout featuredLayout;
    private ImageView featuredImg;
    private ImageButton featuredPlay;
    private TextView featuredViewMore;
    private TextView featuredTitle;
    /**
     * Set only by the callback once at least three items have arrived, and never reset by this
     * class.
     */
    private boolean featuredPlaylistsLoaded = false;
    List<PostInfo> featuredPlaylists = null;
    /**
     * Written only by FeaturedRotator on its own thread. It is read on the main thread by the
     * click handlers and by the runnables that thread posts.
     */
    PostInfo currentPlaylist = null;
    /**
     * A result with fewer than three items is treated like a failure: the flag is set and
     * featuredPlaylists keeps its old value.
     */
    RhapsodyCallbacks.DataCallback<PostInfo> featuredPlaylistsCallback = new RhapsodyCallbacks.DataCallback<PostInfo>() {
        @Override
        public void onSuccess(List<PostInfo> t) {
            if (t == null || t.size() < 3) {
                featuredPlaylistsLoaded = true;
                checkAllLoaded();
                return;
            }

            featuredPlaylists = t;
            loadFeaturedPlaylists();
            featuredPlaylistsLoaded = true;
            checkAllLoaded();
        }

        @Override
        public void onFailure(Throwable error) {
            featuredPlaylistsLoaded = true;
            checkAllLoaded();
        }
    };

    /**
     * Created once, by the first successful featured load. onDestroy stops it and clears the
     * field.
     */
    FeaturedRotator featuredRotator = null;

    /**
     * Playlist details keyed by the key given to PlaylistLoadCallback. Entries are added only for
     * details that hold at least one playlist.
     */
    private Map<String, PostInfo> playlistCache = new HashMap<>();

    /**
     * Handles a playlist detail result in two cases: preloading, with autoPlay false, and a play
     * tap whose detail was not cached, with autoPlay true. A detail with no playlists is neither
     * cached nor played.
     */
    class PlaylistLoadCallback implements RhapsodyCallbacks.IdItemCallback<PostInfo> {
        private final boolean autoPlay;

        public PlaylistLoadCallback(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        @Override
        public void onSuccess(PostInfo data, String key) {
            if (data.playlists == null || data.playlists.size() == 0) {
                return;
            }
            // Cached even when autoPlay is true, so a later tap on the same playlist plays
            // straight from the cache.
            playlistCache.put(key, data);

            if (!autoPlay) {
                return;
            }

            // auto play
            org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase si = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
            si.name = data.name;
            si.source = "Rhapsody";

            String url = RhapsodyUrls.httpBaseUrl + "playlists/%s/tracks?apikey=%s";
            // Only the first playlist in the detail is played; any others are ignored.
            url = String.format(url, data.playlists.get(0).id, "YOUR_API_KEY");
            si.searchUrl = url;
            AlbumInfo playAlbum = new AlbumInfo();
            PlaylistQueueController.playAlbumList(si, Arrays.asList(playAlbum), 0);
            switchToMusicPage(true);
        }

        @Override
        public void onFailure(Throwable error, String key) {
            // A failed preload stays silent. Only a failure the user asked to play shows a toast.
            if (autoPlay) {
                WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getString(R.string.Failed));
            }
        }
    }

    private void loadFeaturedPlaylists() {
        if (featuredPlaylists == null || featuredPlaylists.size() < 3) {
            return;
        }

        // The null check keeps a second successful load from starting a second rotating thread.
        if (featuredRotator == null) {
            featuredRotator = new FeaturedRotator();
            featuredRotator.start();
        }

        // preload playlist data
        for (int i = 0; i < featuredPlaylists.size(); i++) {
            RhapsodyApi.getPostDetail(featuredPlaylists.get(i).id, new PlaylistLoadCallback(false), true);
        }
    }

    private void openCurrentPlaylist() {
        if (currentPlaylist == null) {
            return;
        }
        RhapsodyPlaylistFragment fragment = new RhapsodyPlaylistFragment();
        fragment.setPostInfo(currentPlaylist);
        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
    }

    private void playCurrentPlaylist() {
        if (currentPlaylist == null) {
            return;
        }
        if (isSubscriptionInvalid()) {
            return;
        }
        // The cache lookup uses currentPlaylist.id, the same id that loadFeaturedPlaylists passes
        // to getPostDetail.
        PostInfo postInfo = playlistCache.get(currentPlaylist.id);
        if (postInfo != null) {
            // A cache hit that has playlists plays at once, building the same queue item as
            // PlaylistLoadCallback.
            if (postInfo.playlists != null && postInfo.playlists.size() != 0) {
                org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase si = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                si.name = postInfo.name;
                si.source = "Rhapsody";

                String url = RhapsodyUrls.httpBaseUrl + "playlists/%s/tracks?apikey=%s";
                url = String.format(url, postInfo.playlists.get(0).id, "YOUR_API_KEY");
                si.searchUrl = url;
                AlbumInfo playAlbum = new AlbumInfo();
                PlaylistQueueController.playAlbumList(si, Arrays.asList(playAlbum), 0);
                switchToMusicPage(true);
                return;
            }
        }

        // player will be auto started
        RhapsodyApi.getPostDetail(currentPlaylist.id, new PlaylistLoadCallback(true), false);
    }

    // --- 新专辑 ---
    private ImageView newForYouImg;
    private RelativeLayout newForYouLayout;
    private boolean newAlbumsLoaded = false;
    List<RhapsodyAlbum> newAlbums = null;
    /**
     * Unlike the top-tracks callback, this stores a null or empty result too, which replaces
     * earlier data; loadNewAlbumImage then returns without changing the image.
     */
    RhapsodyCallbacks.DataCallback<RhapsodyAlbum> newAlbumsCallback = new RhapsodyCallbacks.DataCallback<RhapsodyAlbum>() {
        @Override
        public void onSuccess(List<RhapsodyAlbum> t) {
            newAlbums = t;
            loadNewAlbumImage();
            newAlbumsLoaded = true;
            checkAllLoaded();
        }

        @Override
        public void onFailure(Throwable error) {
            newAlbumsLoaded = true;
            checkAllLoaded();
        }
    };

    private void loadNewAlbumImage() {
        if (newAlbums == null || newAlbums.size() == 0) {
            return;
        }
        RhapsodyAlbum album = newAlbums.get(0);
        // An album whose images field is null shows no picture, even though the URL is built from
        // its id alone.
        if (album == null || album.images == null) {
            return;
        }
        // For example, an album id xyz gives imageBaseUrl followed by
        // v2/albums/xyz/images/500x500.png?montage=1x1.
        String url = String.format(RhapsodyUrls.imageBaseUrl + "v2/albums/%s/images/500x500.png?montage=1x1", album.id);
        loadImageInto(newForYouImg, url);
    }

    // --- 热门歌手 ---
    private ImageView popularImg;
    private RelativeLayout popularLayout;
    private boolean popularArtistsLoaded = false;
    List<RhapsodyArtist> popularArtists = null;
    /**
     * Like the new-albums callback, it stores any result, null included, and sets the flag on
     * every path.
     */
    RhapsodyCallbacks.DataCallback<RhapsodyArtist> popularArtistsCallback = new RhapsodyCallbacks.DataCallback<RhapsodyArtist>() {
        @Override
        public void onSuccess(List<RhapsodyArtist> t) {
            popularArtists = t;
            loadPopularArtistImage();
            popularArtistsLoaded = true;
            checkAllLoaded();
        }

        @Override
        public void onFailure(Throwable error) {
            popularArtistsLoaded = true;
            checkAllLoaded();
        }
    };

    private void loadPopularArtistImage() {
        if (popularArtists == null || popularArtists.size() == 0) {
            return;
        }
        RhapsodyArtist artist = popularArtists.get(0);
        if (artist == null) {
            return;
        }
        // Same image URL scheme as the top-tracks tile, keyed by the first popular artist's id.
        String url = String.format(RhapsodyUrls.imageBaseUrl + "v2/artists/%s/images/500x500.png?montage=1x1", artist.id);
        loadImageInto(popularImg, url);
    }

    // --- Browse by Genre ---
    private boolean genresMoreLoaded = false;
    /**
     * Holds the full genre list from the genres callback; it backs the browse grid, and its click
     * positions index into it directly.
     */
    List<ArtistCategory> genresMore = null;
    private ExpendGridView browseGenresMoreGrid;
    private LinearLayout browseGenresMoreLayout;

    /**
     * The grid lives in a ViewStub, which can be inflated only once because inflating replaces the
     * stub. bindBrowseGenresMore therefore calls this only while browseGenresMoreLayout is still
     * null.
     */
    private void initBrowseGenresMoreView() {
        ViewStub viewStub = (ViewStub) contentView.findViewById(R.id.viewstub_browse_genres_more);
        viewStub.inflate();
        browseGenresMoreLayout = (LinearLayout) contentView.findViewById(R.id.browse_genres_more);
        browseGenresMoreGrid = (ExpendGridView) contentView.findViewById(R.id.browse_genres_more_grid);
        browseGenresMoreGrid.setFocusable(false);
        browseGenresMoreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RhapsodyAlbumFragment2 albumFragment = new RhapsodyAlbumFragment2();
                // The clicked position maps straight into genresMore, so the adapter's item order
                // must match that list.
                albumFragment.setCategory(genresMore.get(position));
                replaceFragment(getActivity(), R.id.vfrag, albumFragment, true);
            }
        });
    }

    private boolean genresLoaded = false;
    /**
     * Holds categories from index 8 on, as a subList view over the list the callback received.
     */
    List<ArtistCategory> genres = null;
    private ExpendGridView allGenresGrid;
    private LinearLayout genresLayout;

    /**
     * The genres callback fills two grids from one list. An empty result or a failure sets both
     * flags at once; otherwise each bind method sets its own flag once its grid has an adapter.
     */
    RhapsodyCallbacks.DataCallback<ArtistCategory> genresCallback = new RhapsodyCallbacks.DataCallback<ArtistCategory>() {
        @Override
        public void onSuccess(List<ArtistCategory> t) {
            if (t == null || t.size() == 0) {
                genresMoreLoaded = true;
                genresLoaded = true;
                checkAllLoaded();
                return;
            }

            genresMore = t;
            bindBrowseGenresMore();
            // Example: with 8 categories, genresMore gets all 8, genres stays null and its flag is
            // set here. With 12 categories, genres gets items 8 to 11 and bindGenres sets the
            // flag.
            if (t.size() < 9) {
                genresLoaded = true;
                checkAllLoaded();
                return;
            }
            genres = t.subList(8, t.size());
            bindGenres();
        }

        @Override
        public void onFailure(Throwable error) {
            genresMoreLoaded = true;
            genresLoaded = true;
            checkAllLoaded();
        }
    };

    private void initGenresView() {
        // Same one-time ViewStub pattern as initBrowseGenresMoreView, guarded by genresLayout in
        // bindGenres.
        ViewStub viewStub = (ViewStub) contentView.findViewById(R.id.viewstub_genres);
        viewStub.inflate();
        genresLayout = (LinearLayout) contentView.findViewById(R.id.genres);
        allGenresGrid = (ExpendGridView) contentView.findViewById(R.id.all_genres_grid);
        allGenresGrid.setFocusable(false);
        allGenresGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RhapsodyAlbumFragment2 albumFragment = new RhapsodyAlbumFragment2();
                // Positions index into genres, the sublist, so grid position 0 is overall category
                // 8.
                albumFragment.setCategory(genres.get(position));
                replaceFragment(getActivity(), R.id.vfrag, albumFragment, true);
            }
        });
    }

    private void bindBrowseGenresMore() {
        if (genresMore == null || genresMore.size() == 0) {
            return;
        }

        // On the first call only, this inflates the stub and wires the grid; later calls reuse the
        // same grid.
        if (browseGenresMoreLayout == null) {
            initBrowseGenresMoreView();
        }
        // The flag is set here rather than in the callback, so a result counts only once the grid
        // has its adapter.
        browseGenresMoreGrid.setAdapter(new BrowseGenresAdapter(genresMore, 8));
        genresMoreLoaded = true;
        checkAllLoaded();
    }

    private void bindGenres() {
        if (genres == null || genres.size() == 0) {
            return;
        }

        if (genresLayout == null) {
            initGenresView();
        }
        // The category loader receives these genres before the grid is bound; onDestroy releases
        // the loader.
        RhapsodyCategoryLoader.getInstance().load(genres);
        allGenresGrid.setAdapter(new AllGenresAdapter(this, genres));
        genresLoaded = true;
        checkAllLoaded();
    }

    @Override
    protected void onLoginStateLost() {
        super.onLoginStateLost();
        // A lost login that follows the user's own logout is expected, so no notice is shown, and
        // the flag is cleared for the next time.
        if (RhapsodyUrls.loggingOut) {
            RhapsodyUrls.loggingOut = false;
            return;
        }
        // An open logout confirmation is closed so that it does not remain under the notice.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
        showNapsterLogoutDialog();
    }

    MessageDialog napsterLogoutDialog = null;
    private void showNapsterLogoutDialog() {
        if (getActivity() != null || getActivity() instanceof MusicContentPagersActivity) {
            if (napsterLogoutDialog != null && napsterLogoutDialog.isShowing()) {
                napsterLogoutDialog.dismiss();
                napsterLogoutDialog = null;
            }
            // Back and outside taps cannot cancel this notice; only its confirm button closes it
            // and returns to the login screen.
            napsterLogoutDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
            napsterLogoutDialog.show();
            napsterLogoutDialog.setTitleText(null);
            napsterLogoutDialog.setMessage(resources.getString(R.string.Napster_account_has_logout));
            napsterLogoutDialog.setConfirmText(resources.getString(R.string.I_got_it));
            napsterLogoutDialog.setTwoButtonMode(false);
            napsterLogoutDialog.setCanceledOnTouchOutside(false);
            napsterLogoutDialog.setCancelable(false);
            napsterLogoutDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    napsterLogoutDialog.dismiss();
                    // The activity is checked again because the tap can come after the fragment
                    // has left its activity.
                    if (getActivity() == null || !(getActivity() instanceof MusicContentPagersActivity)) {
                        return;
                    }
                    ((MusicContentPagersActivity) getActivity()).clearBackStack();
                    RhapsodyLoginFragment loginFragment = new RhapsodyLoginFragment();
                    FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, loginFragment, false);
                }
            });
        }
    }

    private void checkAllLoaded() {
        // The indicator is hidden only once all six sections have reported success, an empty
        // result or a failure. Until then, each callback's call here does nothing.
        if (topTracksLoaded && featuredPlaylistsLoaded && newAlbumsLoaded && popularArtistsLoaded && genresMoreLoaded && genresLoaded) {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    /**
     * Rotates through the first three featured playlists, one every 5 seconds. For example, counts
     * 0, 1, 2, 3 pick items 0, 1, 2 and 0.
     */
    class FeaturedRotator extends Thread {
        private boolean running = true;

        /**
         * Setting this to false is the only way the loop ends; there is no other exit condition.
         */
        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            super.run();
            int count = 0;
            while (running) {
                if (featuredPlaylists == null) {
                    continue;
                }
                currentPlaylist = featuredPlaylists.get(count++ % 3);
                // This loop runs off the main thread, so view updates are posted to handler. The
                // runnable reads currentPlaylist when it runs, not when it was posted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        featuredTitle.setText(currentPlaylist.name);
                        loadImageInto(featuredImg, currentPlaylist.imageUrl);
                    }
                });

                try {
                    // An interrupt is only logged and the loop goes on, so stopping relies
                    // entirely on running.
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The category loader, filled in bindGenres, is released when the fragment is destroyed.
        RhapsodyCategoryLoader.getInstance().release();
        if (featuredRotator != null) {
            // The loop checks the flag once per pass, so the thread ends after its current sleep
            // of up to 5 seconds.
            featuredRotator.setRunning(false);
            featuredRotator = null;
        }
    }
}
