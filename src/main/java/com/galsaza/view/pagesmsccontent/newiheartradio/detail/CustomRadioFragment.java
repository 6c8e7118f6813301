/*
 * Shows custom radio stations grouped by genre in a grid, with a slide-down list at the top for
 * choosing the genre. Genres come from the API cache or from a request. Choosing one sets
 * selectedIndex and requests that genre's stations; the callback drops replies for any other
 * genre, fills the adapter, then looks up missing artist sublabels one at a time. Tapping a card
 * opens an options popup whose favorite entries depend on the cached favorites for the current
 * device, and the play action queues artist stations. radioItems, typeNames and customRadioList
 * are shared state that the callbacks read and replace.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.action.iheart.api.IHeartRadioUrls;
import com.galsaza.adapter.iheart.AlbumAdapter;
import com.galsaza.adapter.iheart.listener.AdapterItemClickListener;
import com.galsaza.adapter.iheart.listener.ItemPlayListener;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.CustomRadio;
import com.galsaza.model.newiheartradio.model.FavoriteStation;
import com.galsaza.model.newiheartradio.model.Genre;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.inputdialog.ComboBoxAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class CustomRadioFragment extends BaseIHeartRadioFragment {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    private RelativeLayout pullDownLayout = null;
    private TextView typeText = null;
    private ImageView arrowImage = null;
    private RelativeLayout contentLayout = null;
    private ComboBoxAdapter typeAdapter = null;
    private ListView typeListView = null;
    private LinearLayout pullDownContainer = null;

    private AlbumAdapter albumAdapter;

    /**
     * Genre names shown in the drop-down, in radioItems order with null genres skipped. Stays null
     * until the first genre list arrives, which keeps the header click inert.
     */
    private List<String> typeNames = null;
    private List<Genre> radioItems = null;
    /**
     * Index into radioItems of the genre whose stations are shown; AlbumsLoadCallback compares
     * each reply's genre id against it.
     */
    private int selectedIndex;
    /**
     * True while a show or hide slide is running; the header click is ignored meanwhile, so a
     * second slide cannot start over the first.
     */
    private boolean animating = false;

    /**
     * Callbacks and listeners are created lazily on first use and then reused for every later
     * request.
     */
    RadioListCallback radioListCallback = null;
    AlbumsLoadCallback albumsCallback = null;
    ArtworkCallback artworkCallback = null;

    AlbumClickListener albumClickListener = null;
    AlbumSelectListener albumSelectListener = null;

    /**
     * Stations of the selected genre as last delivered, or null after an empty or failed load. The
     * sublabel lookups edit its items in place and push it to the adapter again.
     */
    private List<CustomRadio> customRadioList;

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater,
                             ViewGroup paramViewGroup, Bundle paramBundle) {
        // contentView is kept across view recreation, so inflating, finding views and adding
        // listeners happen only once. A second pass would stack another global layout listener and
        // reload the genres.
        if (contentView == null) {
            contentView = paramLayoutInflater.inflate(
                    R.layout.frag_niheartradio_liveradio, null);
            // initView must run before bindListeners, which sets listeners on albumAdapter and on
            // views that initView looks up.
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
        titleView.setText(resources.getString(
                R.string.Custom_Radio).toUpperCase());
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        moreButton
                .setBackgroundResource(R.drawable.select_icon_menu_search);

        // Side padding and horizontal spacing both use the px20 dimension, and rows get no
        // vertical gap.
        gridView = (PTRGridView) contentView.findViewById(R.id.vgrid);
        gridView.setPadding(resources
                .getDimensionPixelSize(R.dimen.px20), 0, resources
                .getDimensionPixelSize(R.dimen.px20), 0);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setHorizontalSpacing(
                resources.getDimensionPixelSize(R.dimen.px20));

        pullDownLayout = (RelativeLayout) contentView.findViewById(R.id.pull_down);
        typeText = (TextView) contentView.findViewById(R.id.type);
        typeText.setTextColor(0xFFFFFFFF);
        arrowImage = (ImageView) contentView.findViewById(R.id.iv_arrow);
        contentLayout = (RelativeLayout) contentView.findViewById(R.id.layout_content);
        pullDownContainer = (LinearLayout) contentView.findViewById(R.id.layou_pull_dowm);
        typeListView = (ListView) contentView.findViewById(R.id.type_list);
        typeAdapter = new ComboBoxAdapter(getActivity());
        typeListView.setAdapter(typeAdapter);

        // The adapter is attached to the grid before loadRadioList runs, so a cached genre list
        // can fill it at once.
        albumAdapter = new AlbumAdapter(this);
        gridView.setAdapter(albumAdapter);

        // Runs last because it may call showRadioList right away, which writes to typeAdapter,
        // typeText and albumAdapter.
        loadRadioList();
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                IHeartRadioSearchFragment frag = new IHeartRadioSearchFragment();
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                FragmentHelper.popBackStack(getActivity());
            }
        });

        if (albumClickListener == null)
            albumClickListener = new AlbumClickListener();
        albumAdapter.setItemPlayListener(albumClickListener);

        if (albumSelectListener == null)
            albumSelectListener = new AlbumSelectListener();
        albumAdapter.setItemClickListener(albumSelectListener);

        // After each layout pass, sizes the drop-down list to five sixths of the content area's
        // height and leaves the last sixth as bottom margin. With a content height of 600 px, that
        // gives height 500 and bottom margin 100. Both side margins take the header's left offset,
        // so the list lines up under it.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) typeListView.getLayoutParams();
                // unchanged sizes set again would ask for another layout pass, and so on each frame
                if (lp.height == (int) (contentLayout.getHeight() * 5 / 6.0) && lp.leftMargin == pullDownLayout.getLeft()) return;
                lp.height = (int) (contentLayout.getHeight() * 5 / 6.0);
                lp.leftMargin = pullDownLayout.getLeft();
                lp.rightMargin = pullDownLayout.getLeft();
                lp.bottomMargin = (int) (contentLayout.getHeight() * 1 / 6.0);
                typeListView.setLayoutParams(lp);
            }
        });

        // Toggles the drop-down. Does nothing before a genre list has loaded or while a slide is
        // in progress.
        pullDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeNames == null || typeNames.size() == 0)
                    return;
                if (animating)
                    return;

                if (typeListView.getVisibility() == View.VISIBLE) {
                    hideTypeList();
                } else {
                    showTypeList();
                }
            }
        });

        // Choosing a genre loads its stations and then closes the list; the animating flag is not
        // checked here.
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectRadioType(position);
                hideTypeList();
            }
        });

        // The container only takes clicks while showTypeList has made it clickable, so a tap
        // outside the list closes it.
        pullDownContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeListView.getVisibility() == View.VISIBLE) {
                    hideTypeList();
                }
            }
        });
    }

    /**
     * Darkens the header and the area around it, then slides the list down over 300 ms, from one
     * full list height above its place to its place. The list is made visible right after the
     * animation starts, so it draws while it moves; rotateArrow(true) turns the arrow at the same
     * time.
     */
    private void showTypeList() {
        pullDownLayout.setBackgroundColor(resources.getColor(R.color.gray_02));
        ((RelativeLayout) pullDownLayout.getParent()).setBackgroundColor(resources.getColor(R.color.translucent));
        pullDownContainer.setBackgroundColor(resources.getColor(R.color.translucent));
        pullDownContainer.setClickable(true);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        typeListView.startAnimation(animation);
        typeListView.setVisibility(View.VISIBLE);
        rotateArrow(true);
    }

    /**
     * Reverses showTypeList: backgrounds turn transparent and the container stops taking clicks at
     * once, the list slides up by its own height, and it is set GONE only when that slide ends.
     * Until then typeListView still reports VISIBLE, so the header click would try to hide it
     * again, but the animating flag blocks that.
     */
    private void hideTypeList() {
        pullDownLayout.setBackgroundColor(resources.getColor(R.color.transparent));
        ((RelativeLayout) pullDownLayout.getParent()).setBackgroundColor(resources.getColor(R.color.transparent));
        pullDownContainer.setBackgroundColor(resources.getColor(R.color.transparent));
        pullDownContainer.setClickable(false);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1.0f);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                typeListView.setVisibility(View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        typeListView.startAnimation(animation);
        rotateArrow(false);
    }

    /**
     * Turns the arrow half a turn around its center: 0 to 180 degrees when opening, 180 to 360
     * when closing. fillAfter keeps the end angle, and 360 looks the same as the starting 0.
     */
    private void rotateArrow(boolean b) {
        RotateAnimation animation = null;
        if (b) {
            animation = new RotateAnimation(
                    0, 180.0f
                    , Animation.RELATIVE_TO_SELF, 0.5f
                    , Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            animation = new RotateAnimation(
                    180.0f, 360.0f
                    , Animation.RELATIVE_TO_SELF, 0.5f
                    , Animation.RELATIVE_TO_SELF, 0.5f);
        }
        animation.setDuration(300);
        animation.setFillAfter(true);
        arrowImage.startAnimation(animation);
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
    }

    /**
     * Uses the cached genre list when it has entries; otherwise requests the list and lets
     * RadioListCallback show it.
     */
    private void loadRadioList() {
        radioItems = IHeartRadioApi.getCachedCustomRadioGenres();
        if (radioItems == null || radioItems.size() == 0) {
            if (radioListCallback == null)
                radioListCallback = new RadioListCallback();
            IHeartRadioApi.getCustomRadioGenres(false, radioListCallback);
        } else {
            showRadioList(radioItems);
        }
    }

    /**
     * Fills the drop-down and header from the genres and selects the first one, which starts
     * loading its stations. Both callers pass a non-empty list, so toTypeNames does not return
     * null here.
     */
    private void showRadioList(List<Genre> radioItems) {
        typeNames = toTypeNames(radioItems);
        typeAdapter.setItems(typeNames);
        typeText.setText(typeNames.get(0));
        selectRadioType(0);
    }

    /**
     * Returns null for a null or empty list. Null entries are skipped, so the result can be
     * shorter than the input.
     */
    private List<String> toTypeNames(List<Genre> radioItems) {
        if (radioItems == null || radioItems.size() == 0)
            return null;

        List<String> res = new ArrayList<String>();
        for (int i = 0; i < radioItems.size(); i++) {
            Genre item = radioItems.get(i);
            if (item == null)
                continue;
            res.add(item.name);
        }
        return res;
    }

    /**
     * Ignores out-of-range indexes and calls made before genres are loaded. Otherwise the
     * drop-down highlight and header text follow the index, a loading indicator is shown, and the
     * genre's stations are requested; AlbumsLoadCallback hides the indicator.
     */
    private void selectRadioType(int index) {
        if (radioItems == null || radioItems.size() == 0)
            return;

        if (index < 0 || index >= radioItems.size())
            return;

        selectedIndex = index;
        typeAdapter.setSelectedIndex(index);
        typeText.setText(typeNames.get(selectedIndex));

        showLoading(resources.getString(R.string.Loading), true, 10000);
        if (albumsCallback == null)
            albumsCallback = new AlbumsLoadCallback();
        IHeartRadioApi.getCustomByGenre(radioItems.get(index).id, true, albumsCallback);
    }

    /**
     * For artist stations with no sublabel, copies a sublabel from the API cache into the item; a
     * station counts as an artist if its type contains "ARTIST" in any letter case. Runs before
     * the list reaches the adapter, so cached values appear in the first drawing.
     */
    private void fillMissingArtists() {
        if (customRadioList == null || customRadioList.size() <= 0)
            return;

        for (int i = 0; i < customRadioList.size(); i++) {
            CustomRadio item = customRadioList.get(i);
            if (item.type.toUpperCase().contains("ARTIST") && (item.sublabel == null || item.sublabel.length() <= 0)) {
                String artwork = IHeartRadioApi.getCachedArtistSublabel(item.id);
                if (!StringUtils.isEmpty(artwork)) {
                    item.sublabel = artwork;
                    customRadioList.set(i, item);
                }
            }
        }
    }

    /**
     * Sends one sublabel request for each artist station still lacking one after
     * fillMissingArtists, all reporting to the same ArtworkCallback. Replies may arrive in any
     * order; each is matched to its station by id.
     */
    private void fetchMissingArtists() {
        if (customRadioList == null || customRadioList.size() <= 0)
            return;

        for (int i = 0; i < customRadioList.size(); i++) {
            CustomRadio item = customRadioList.get(i);
            if (item.type.toUpperCase().contains("ARTIST") && (item.sublabel == null || item.sublabel.length() <= 0)) {
                if (artworkCallback == null)
                    artworkCallback = new ArtworkCallback();
                IHeartRadioApi.getArtistSublabel(item.id, false, artworkCallback);
            }
        }
    }

    /**
     * Sets the sublabel on every station whose id matches, then hands the whole list to the
     * adapter again so the grid redraws. If two stations share id "a1", one reply for "a1" updates
     * both.
     */
    private void updateAlbumArtwork(String id, String artwork) {
        if (customRadioList == null || customRadioList.size() == 0)
            return;

        for (int i = 0; i < customRadioList.size(); i++) {
            CustomRadio item = customRadioList.get(i);
            if (item.id.equals(id)) {
                item.sublabel = artwork;
                customRadioList.set(i, item);
            }
        }

        albumAdapter.setData(customRadioList);
    }

    /**
     * Chooses which favorite options the popup offers for a station: option 8 when the cached
     * favorites for the current device hold an artist station with the same id, option 3
     * otherwise. Both the station's type and the favorite's type must contain "ARTIST", so a
     * non-artist station always gets option 3.
     */
    private void updateFavoriteState(CustomRadio album) {
        boolean res = false;

        List<FavoriteStation> items = IHeartRadioApi.getCachedFavoriteStations(WAApplication.instance.currentDevice.uuid);
        if (items == null || items.size() == 0) {
            setOption8Visible(false);
            setOption3Visible(true);
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            FavoriteStation item = items.get(i);
            if (album.type.toUpperCase().contains("ARTIST")
                    && item.type.toUpperCase().contains("ARTIST")
                    && album.id.equals(item.id)) {
                res = true;
                break;
            }
        }

        setOption8Visible(res);
        setOption3Visible(!res);
    }

    /**
     * Requests the favorite stations for the current device, then recomputes the favorite options
     * and shows the popup again with the result. The reply is dropped if dialog exists and is no
     * longer showing; errors are ignored.
     */
    private void loadAlbumDetails(final CustomRadio album) {
        IHeartRadioApi.getFavoriteStations(
                WAApplication.instance.currentDevice.uuid,
                999, 0, false, new IHeartRadioApi.ListCallback() {
                    @Override
                    public void onResult(List list, boolean fromCache) {
                        if (dialog != null && !dialog.isShowing())
                            return;

                        updateFavoriteState(album);
                        showOptionsAt(contentLayout);
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
    }

    /**
     * Works on the popup's item at its position. A null or non-IHeartRadioAlbumInfo entry returns
     * before any loading indicator appears; an entry without CustomRadioItem shows the indicator
     * and hides it at once. Otherwise the station id request reports to fetchCallback.
     */
    @Override
    public void addFavorite() {
        if (!isActive())
            return;

        AlbumInfo album = optionsPopup.albums.get(optionsPopup.position);
        if (album == null || !(album instanceof IHeartRadioAlbumInfo))
            return;

        showLoading(resources.getString(R.string.Adding), true, 5000);
        IHeartRadioAlbumInfo item = (IHeartRadioAlbumInfo) album;
        if (item.CustomRadioItem != null) {
            if (fetchCallback == null)
                fetchCallback = new FetchCallback();
            IHeartRadioApi.getRadioStationId(item.CustomRadioItem.id, null, null, fetchCallback);
        } else {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    /**
     * Same checks as addFavorite. With a CustomRadioItem, findArtistId turns its id into the
     * station id that deleteStation receives with type "CR", reporting to deleteCallback.
     */
    @Override
    public void onLocalOption8() {
        if (!isActive())
            return;

        AlbumInfo album = optionsPopup.albums.get(optionsPopup.position);
        if (album == null || !(album instanceof IHeartRadioAlbumInfo))
            return;

        showLoading(resources.getString(R.string.Deleting____), true, 5000);
        IHeartRadioAlbumInfo item = (IHeartRadioAlbumInfo) album;
        if (item.CustomRadioItem != null) {
            String stationId = findArtistId(item.CustomRadioItem.id);
            if (deleteCallback == null)
                deleteCallback = new DeleteCallback();
            IHeartRadioApi.deleteStation("CR", stationId, deleteCallback);
        } else {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    /**
     * Converts every station, not only the tapped one, so the popup can read the item at position
     * from the full list. The preset option shows only for hmdx devices. Favorite options are
     * first set from cached favorites and the popup is shown; loadAlbumDetails then refreshes them
     * when its request returns.
     */
    class AlbumSelectListener implements AdapterItemClickListener<CustomRadio> {
        @Override
        public void onItemClick(int position, List<CustomRadio> dataList) {
            List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
            for (int i = 0; i < dataList.size(); i++) {
                albums.add(IHeartRadioAlbumInfo.convert(dataList.get(i)));
            }

            setAlbums((List) albums, position);

            boolean hmdx = DeviceProjectChecker.getInstance().isHmdxDevice(WAApplication.instance.currentDevice);
            setPresetVisible(hmdx);

            CustomRadio item = dataList.get(position);
            updateFavoriteState(item);
            loadAlbumDetails(item);
            showOptionsAt(contentLayout);
        }
    }

    /**
     * When the account's customRadio value is "0", shows the explicit-content dialog instead of
     * playing. A station that is already playing only switches tab, passing false. Otherwise only
     * artist stations are queued: the source item carries the station URL built from the
     * custom-station format and the id, the track list is a single empty AlbumInfo started at
     * index 0, and the tab switch passes true.
     */
    class AlbumClickListener implements ItemPlayListener<CustomRadio> {
        @Override
        public void onItemPlay(int position, List<CustomRadio> dataList) {
            CustomRadio item = dataList.get(position);
            if (item == null)
                return;

            NIHeartRadioGetUserInfoItem userInfo = IHeartAccountStore.getInstance().getUserInfo();
            if (userInfo != null && userInfo.customRadio.equals("0")) {
                showOptionDialog(
                        resources.getString(R.string.Explicit_Content_Restricted),
                        resources.getString(R.string.Custom_Radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_options),
                        resources.getString(R.string.Cancel),
                        resources.getString(R.string.Options));
                return;
            }

            if (isStationPlaying(item.id)) {
                switchToContentTab(false);
                return;
            }

            if (item.type.toUpperCase().contains("ARTIST")) {
                org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItem =
                        new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                sourceItem.name = item.name;
                sourceItem.source = "iHeartRadio";
                sourceItem.searchUrl = String.format(IHeartRadioUrls.getCustomStationUrlFormat(), item.id);
                sourceItem.disabled = false;
                sourceItem.quality = "0";
                sourceItem.visible = false;
                PlaylistQueueController.playAlbumList(sourceItem, Arrays.asList(new AlbumInfo[] { new AlbumInfo() }), 0);

                switchToContentTab(true);
            }
        }
    }

    /**
     * Empty results and errors both hide the genre header and show No_Result; only errors also
     * show a toast. On success the list replaces radioItems and the first genre is selected.
     */
    class RadioListCallback implements IHeartRadioApi.ListCallback<Genre> {
        @Override
        public void onResult(List<Genre> list, boolean fromCache) {
            if (list == null || list.size() == 0) {
                pullDownLayout.setVisibility(View.GONE);
                showEmptyView(contentView, true, resources.getString(R.string.No_Result));
                return;
            }

            pullDownLayout.setVisibility(View.VISIBLE);
            showEmptyView(contentView, false, null);
            radioItems = list;
            showRadioList(radioItems);
        }

        @Override
        public void onError(Throwable error) {
            pullDownLayout.setVisibility(View.GONE);
            showEmptyView(contentView, true, resources.getString(R.string.No_Result));
            WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Load_fail));
        }
    }

    /**
     * Each reply carries the genre id it was requested for, and a reply for any genre but the
     * selected one is dropped. This keeps a slow answer for an earlier choice from overwriting the
     * current grid. Example: the user picks index 1, then index 2; when index 1's reply arrives,
     * its id differs from radioItems.get(2).id, so it is ignored.
     */
    class AlbumsLoadCallback implements IHeartRadioApi.KeyedListCallback<CustomRadio, String> {
        @Override
        public void onResult(String genreId, List<CustomRadio> list, boolean fromCache) {
            if (!genreId.equals(radioItems.get(selectedIndex).id))
                return;

            // An empty reply clears customRadioList as well as the grid, so later sublabel replies
            // find nothing to update.
            if (list == null || list.size() == 0) {
                albumAdapter.setData((List) null);
                customRadioList = null;
                showEmptyView(contentView, true, resources.getString(R.string.No_Result));
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }

            // Cached sublabels are merged before the adapter sees the list; lookups for those
            // still missing are sent only when the list did not come from cache.
            customRadioList = list;
            fillMissingArtists();
            albumAdapter.setData(customRadioList);
            if (!fromCache) {
                fetchMissingArtists();
            }

            showEmptyView(contentView, false, null);
            WAApplication.instance.showLoading(getActivity(), false, null);
        }

        @Override
        public void onError(String genreId, Throwable error) {
            if (!genreId.equals(radioItems.get(selectedIndex).id))
                return;

            albumAdapter.setData((List) null);
            customRadioList = null;
            showEmptyView(contentView, true, resources.getString(R.string.No_Result));
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Load_fail));
        }
    }

    /**
     * Empty sublabels are ignored, so the station keeps showing none; errors are ignored too.
     */
    class ArtworkCallback implements IHeartRadioApi.DetailCallback<String> {
        @Override
        public void onResult(String id, String sublabel, boolean fromCache) {
            if (StringUtils.isEmpty(sublabel))
                return;
            updateAlbumArtwork(id, sublabel);
        }

        @Override
        public void onError(Throwable error, String id) {

        }
    }

    /**
     * On TYPE_FRAGMENT_HIDE, posts a grid refresh through handler, so it runs after update
     * returns. The refresh is skipped if the adapter has not been created yet.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (!(data instanceof MessageMenuObject))
            return;

        MessageMenuObject item = (MessageMenuObject)data;
        if (item.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (albumAdapter != null) {
                        albumAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
