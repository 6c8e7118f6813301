/*
 * Shows live radio stations one genre at a time: a drop-down list of genre names sits above a grid
 * of stations. Genres come from the cache or the network, and showGenres fills the drop-down and
 * selects the first genre. selectRadioType asks for that genre's stations, and TrackListCallback
 * puts them in the grid. Tapping a station plays it unless another play listener was supplied.
 * Selecting a station opens an options popup whose add or remove favourite entry depends on the
 * cached favourites. The genres, typeNames, selectedIndex and animating fields are shared by the
 * drop-down, the loaders and the callbacks.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.action.iheart.api.IHeartRadioApi.KeyedListCallback;
import com.galsaza.action.iheart.api.IHeartRadioApi.ListCallback;
import com.galsaza.action.iheart.api.IHeartRadioUrls;
import com.galsaza.adapter.iheart.listener.AdapterItemClickListener;
import com.galsaza.adapter.iheart.listener.ItemPlayListener;
import com.galsaza.adapter.iheartradio.IHeartRadioAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.model.FavoriteStation;
import com.galsaza.model.newiheartradio.model.Genre;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioStation2;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.inputdialog.ComboBoxAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class LiveRadioFragment extends BaseIHeartRadioFragment {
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
	private boolean animating = false;

	private List<String> typeNames = null;
	private List<Genre> genres = null;
	private int selectedIndex;

	private List<IHeartRadioStation2> radioItems = null;
	private IHeartRadioAdapter radioAdapter = null;

	/* (non-Javadoc)
	 * @see com.galsaza.view.pagesmsccontent.newiheartradio.detail.BaseIHeartRadioFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated and wired only while contentView is null, so later calls return the
		// same view and listeners are not bound a second time.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.frag_niheartradio_liveradio, null);
			initView();
			// bindListeners uses radioAdapter and the views found in initView, so it must run
			// after initView.
			bindListeners();
			onViewsReady();
		}
		return contentView;
	}

	/* (non-Javadoc)
	 * @see com.galsaza.view.pagesmsccontent.newiheartradio.detail.BaseIHeartRadioFragment#initView()
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		// 标题
		backButton = (Button) contentView.findViewById(R.id.vback);
		titleView = (TextView) contentView.findViewById(R.id.vtitle);
		titleView.setText(resources.getString(R.string.Live_Radio).toUpperCase());
		moreButton = (Button) contentView.findViewById(R.id.vmore);
		// No search when picking an alarm's station: the search page opens in the music screen's frame.
		moreButton.setVisibility(playItemListener == null ? View.VISIBLE : View.GONE);
		moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
		// 内容

		gridView = (PTRGridView) contentView.findViewById(R.id.vgrid);
		gridView.setPadding(resources.getDimensionPixelSize(R.dimen.px20), 0, resources.getDimensionPixelSize(R.dimen.px20), 0);
		gridView.getRefreshableView().setVerticalSpacing(0);
		gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.px20));

		pullDownLayout = (RelativeLayout) contentView.findViewById(R.id.pull_down);
		typeText = (TextView) contentView.findViewById(R.id.type);
		typeText.setTextColor(0xffffffff);
		arrowImage = (ImageView) contentView.findViewById(R.id.iv_arrow);
		contentLayout = (RelativeLayout) contentView.findViewById(R.id.layout_content);
		pullDownContainer = (LinearLayout) contentView.findViewById(R.id.layou_pull_dowm);
		typeListView = (ListView) contentView.findViewById(R.id.type_list);
		typeAdapter = new ComboBoxAdapter(getActivity());
		typeListView.setAdapter(typeAdapter);

		radioAdapter = new IHeartRadioAdapter(this);
		gridView.setAdapter(radioAdapter);
		// When genres are cached, loadGenres goes straight on to showGenres and the first station
		// request, before bindListeners has run.
		loadGenres();
	}

	@Override
	public void bindListeners() {
		moreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IHeartRadioSearchFragment frag = new IHeartRadioSearchFragment();
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		});
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentHelper.popBackStack(getActivity());
			}
		});

		// A listener set before the view is made is kept, and moreButton was hidden for it in
		// initView; otherwise tapping a station plays it.
		if (playItemListener == null) {
			playItemListener = new PlayItemListener();
		}
		radioAdapter.setPlayListener(playItemListener);
		if (selectItemListener == null) {
			selectItemListener = new SelectItemListener();
		}
		radioAdapter.setSelectListener(selectItemListener);
		// On each layout the genre list is sized to five sixths of the content area, with a bottom
		// margin of one sixth and both side margins equal to the drop-down's left offset. For
		// example, a content height of 600 gives a height of 500 and a bottom margin of 100.
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				LinearLayout.LayoutParams layoutParams = (LayoutParams) typeListView.getLayoutParams();
				// unchanged sizes set again would ask for another layout pass, and so on each frame
				if (layoutParams.height == (int) (contentLayout.getHeight() * 5 / 6d) && layoutParams.leftMargin == pullDownLayout.getLeft()) return;
				layoutParams.height = (int) (contentLayout.getHeight() * 5 / 6d);
				layoutParams.leftMargin = pullDownLayout.getLeft();
				layoutParams.rightMargin = pullDownLayout.getLeft();
				layoutParams.bottomMargin = (int) (contentLayout.getHeight() * 1 / 6d);
				typeListView.setLayoutParams(layoutParams);
			}
		});
		pullDownLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps do nothing until genre names exist, and they are ignored while a slide runs
				// so that show and hide cannot overlap.
				if (typeNames == null || typeNames.size() == 0) {
					return;
				}
				if (animating) {
					return;
				}
				if (typeListView.getVisibility() == View.VISIBLE) {
					hideTypeList();
				}
				else {
					showTypeList();
				}
			}
		});
		typeListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectRadioType(position);
				hideTypeList();
			}
		});
		// The dimmed area around the list closes it; showTypeList makes this container clickable
		// and hideTypeList turns that off again.
		pullDownContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (typeListView.getVisibility() == View.VISIBLE) {
					hideTypeList();
				}
			}
		});

	}

	/**
	 * The list slides in from one own height above its place over 300 ms while the backgrounds
	 * behind it turn translucent.
	 */
	private void showTypeList() {
		pullDownLayout.setBackgroundColor(resources.getColor(R.color.gray_02));
		((RelativeLayout) pullDownLayout.getParent()).setBackgroundColor(resources.getColor(R.color.translucent));
		pullDownContainer.setBackgroundColor(resources.getColor(R.color.translucent));
		pullDownContainer.setClickable(true);
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
		animation.setDuration(300);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
			}
		});
		typeListView.startAnimation(animation);
		// The list becomes visible at once so that the slide-in can be seen; animating is cleared
		// only when the animation ends.
		typeListView.setVisibility(View.VISIBLE);
		rotateArrow(true);
	}

	/**
	 * The list slides up by its own height, and the backgrounds go back to transparent at once.
	 */
	private void hideTypeList() {
		pullDownLayout.setBackgroundColor(resources.getColor(R.color.transparent));
		((RelativeLayout) pullDownLayout.getParent()).setBackgroundColor(resources.getColor(R.color.transparent));
		pullDownContainer.setBackgroundColor(resources.getColor(R.color.transparent));
		pullDownContainer.setClickable(false);
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
		animation.setDuration(300);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The list is hidden only after the slide ends; hiding it earlier would cut the
				// animation short.
				typeListView.setVisibility(View.GONE);
				animating = false;
			}
		});
		typeListView.startAnimation(animation);
		rotateArrow(false);
	}

	/**
	 * Turning down goes from 0 to 180 degrees, and turning back goes from 180 to 360, which looks
	 * the same as 0. Each turn therefore starts where the last one stopped.
	 */
	private void rotateArrow(final boolean down) {
		RotateAnimation rotateAnimation;
		if (down) {
			rotateAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		}
		else {
			rotateAnimation = new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		}
		rotateAnimation.setDuration(300);
		// fillAfter keeps the final angle, so the arrow stays turned after the 300 ms rotation.
		rotateAnimation.setFillAfter(true);
		arrowImage.startAnimation(rotateAnimation);
	}

	@Override
	public void onViewsReady() {
		super.onViewsReady();
	}

	/**
	 * Sets the two favourite entries in the popup: option 8 (remove) is shown when the station is
	 * a favourite and option 3 (add) when it is not.
	 */
	private void updateFavoriteState(IHeartRadioStation2 station) {
		List<FavoriteStation> favorites = IHeartRadioApi.getCachedFavoriteStations(WAApplication.instance.currentDevice.uuid);
		boolean bFound = false;
		// With no cached favourites the station cannot be one, so only the add entry is shown.
		if (favorites == null || favorites.size() == 0) {
			setOption8Visible(bFound);
			setOption3Visible(true);
			return;
		}
		for (int i = 0; i < favorites.size(); i++) {
			FavoriteStation favorite = favorites.get(i);
			// A match needs a station type containing LIVE, a favourite type containing LR, and
			// equal ids, compared without regard to case.
			if (station.type.toUpperCase().contains("LIVE") && favorite.type.toUpperCase().contains("LR") && station.id.equals(favorite.id)) {
				bFound = true;
				break;
			}
		}
		setOption8Visible(bFound);
		// remove when it is a favourite, add when not (as on the other iHeartRadio pages)
		setOption3Visible(!bFound);
	}

	/**
	 * Asks for up to 999 favourites from offset 0. The reply list itself is not read here; the
	 * state is worked out again from getCachedFavoriteStations.
	 */
	private void loadFavorites(final IHeartRadioStation2 station) {
		IHeartRadioApi.getFavoriteStations(WAApplication.instance.currentDevice.uuid, 999, 0, false, new ListCallback<FavoriteStation>() {

			@Override
			public void onResult(List<FavoriteStation> result, boolean hasMore) {
				// A popup that was closed before the reply arrived is not opened again; with no
				// popup at all, the code goes on.
				if (optionsPopup != null && !optionsPopup.isShowing()) {
					return;
				}
				updateFavoriteState(station);
				showOptionsAt(contentLayout);
			}

			@Override
			public void onError(Throwable e) {

			}
		});
	}

	@Override
	public void addFavorite() {
		// Only runs while the fragment is active; optionsPopup.position is the station picked in
		// SelectItemListener.
		if (!isActive()) {
			return;
		}
		// The index points at the station picked in SelectItemListener, which filled
		// optionsPopup through setAlbums.
		AlbumInfo album = optionsPopup.albums.get(optionsPopup.position);
		if (album == null || !(album instanceof IHeartRadioAlbumInfo)) {
			return;
		}
		// The loading indicator is shown before the LiveRadioItem check, so the else branch closes
		// it again; otherwise it stays up until the 5000 ms limit or the callback.
		showLoading(resources.getString(R.string.Adding), true, 5000);
		IHeartRadioAlbumInfo item = (IHeartRadioAlbumInfo) album;
		if (item.LiveRadioItem != null) {
			if (addCallback == null) {
				addCallback = new AddCallback();
			}
			IHeartRadioApi.addToFavorites(item.LiveRadioItem.id, addCallback);
		}
		else {
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	}

	/**
	 * Removes the picked station from the favourites, following the same path as addFavorite.
	 */
	@Override
	public void onLocalOption8() {
		if (!isActive()) {
			return;
		}
		AlbumInfo album = optionsPopup.albums.get(optionsPopup.position);
		if (album == null || !(album instanceof IHeartRadioAlbumInfo)) {
			return;
		}
		showLoading(resources.getString(R.string.Deleting____), true, 5000);
		IHeartRadioAlbumInfo item = (IHeartRadioAlbumInfo) album;
		if (item.LiveRadioItem != null) {
			if (deleteCallback == null) {
				deleteCallback = new DeleteCallback();
			}
			// The type "LR" matches the favourite type that updateFavoriteState looks for.
			IHeartRadioApi.deleteStation("LR", item.LiveRadioItem.id, deleteCallback);
		}
		else {
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	}

	/**
	 * What a tapped station does; a page opened to pick an alarm's station is given its own before
	 * its view is made, and the station is not played.
	 */
	public ItemPlayListener<IHeartRadioStation2> playItemListener = null;
	SelectItemListener selectItemListener = null;
	CategoryListCallback categoryListCallback = null;
	TrackListCallback trackListCallback = null;

	/**
	 * Plays a tapped station, or only switches tabs when that station is already playing.
	 */
	class PlayItemListener implements ItemPlayListener<IHeartRadioStation2> {

		@Override
		public void onItemPlay(int position, List<IHeartRadioStation2> datas) {
			IHeartRadioStation2 station = datas.get(position);
			if (station == null) {
				return;
			}
			// Tapping the station that is already playing starts nothing new and just switches to
			// the content tab with false.
			if (isStationPlaying(station.id)) {
				switchToContentTab(false);
				return;
			}
			org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase si = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
			si.name = station.name;
			si.source = "iHeartRadio";
			// The station id is put into the live station URL format to give the search URL of the
			// source item.
			si.searchUrl = String.format(IHeartRadioUrls.getLiveStationUrlFormat(), station.id);
			si.disabled = true;
			si.quality = "0";
			si.visible = false;
			// The queue is played as a list holding a single new AlbumInfo, starting at index 0.
			PlaylistQueueController.playAlbumList(si, Arrays.asList(new AlbumInfo[] { new AlbumInfo() }), 0);
			switchToContentTab(true);
		}
	}

	/**
	 * Prepares the options popup for a selected station.
	 */
	class SelectItemListener implements AdapterItemClickListener<IHeartRadioStation2> {

		@Override
		public void onItemClick(int position, List<IHeartRadioStation2> datas) {
			List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
			// Every station is converted, not only the selected one, so the popup's albums keep
			// the same indexes as datas and position still points at the selected station.
			for (int i = 0; i < datas.size(); i++) {
				IHeartRadioStation2 item = datas.get(i);
				albums.add(IHeartRadioAlbumInfo.convert(item));
			}
			setAlbums(albums, position);
			// The preset option is shown only when isHmdxDevice is true for the current device.
			setPresetVisible(DeviceProjectChecker.getInstance().isHmdxDevice(WAApplication.instance.currentDevice));
			final IHeartRadioStation2 item = datas.get(position);
			// The popup first shows the state from the cache; loadFavorites works it out again and
			// shows the popup once more when its reply arrives.
			updateFavoriteState(item);
			loadFavorites(item);
			showOptionsAt(contentLayout);
		}
	}

	/**
	 * An empty reply or an error hides the drop-down and shows No Result; a non-empty reply is
	 * stored in genres and shown.
	 */
	class CategoryListCallback implements ListCallback<Genre> {

		@Override
		public void onResult(List<Genre> result, boolean hasMore) {
			// A null or empty genre list hides the drop-down, so no genre can be picked.
			if (result == null || result.size() == 0) {
				pullDownLayout.setVisibility(View.GONE);
				showEmptyView(contentView, true, resources.getString(R.string.No_Result));
				return;
			}
			pullDownLayout.setVisibility(View.VISIBLE);
			showEmptyView(contentView, false, null);
			genres = result;

			showGenres(result);

		}

		@Override
		public void onError(Throwable e) {
			pullDownLayout.setVisibility(View.GONE);
			showEmptyView(contentView, true, resources.getString(R.string.No_Result));
			WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Load_fail));
		}
	}

	/**
	 * Uses the cached genres when there are any and only asks the network otherwise.
	 */
	private void loadGenres() {
		genres = IHeartRadioApi.getCachedLiveRadioGenres();
		if (genres == null || genres.size() == 0) {
			if (categoryListCallback == null) {
				categoryListCallback = new CategoryListCallback();
			}
			IHeartRadioApi.getLiveRadioGenres(false, categoryListCallback);
		}
		else {
			showGenres(genres);
		}
	}

	/**
	 * Callers pass a non-empty list. The first name is shown and then selected, and selecting
	 * starts the station request for it.
	 */
	private void showGenres(List<Genre> genres) {
		typeNames = toTypeNames(genres);
		typeAdapter.setItems(typeNames);
		typeText.setText(typeNames.get(0));
		selectRadioType(0);
	}

	/**
	 * Returns null for a null or empty list; null genre entries are skipped.
	 */
	private List<String> toTypeNames(List<Genre> genres) {
		if (genres == null || genres.size() == 0) {
			return null;
		}
		List<String> typeNames = new ArrayList<String>();
		for (int i = 0; i < genres.size(); i++) {
			Genre genre = genres.get(i);
			if (genre == null) {
				continue;
			}
			typeNames.add(genre.name);
		}
		return typeNames;
	}

	/**
	 * Fills the grid with the stations returned for the genre that is selected.
	 */
	class TrackListCallback implements KeyedListCallback<IHeartRadioStation2, String> {

		@Override
		public void onResult(final String key, List<IHeartRadioStation2> result, boolean hasMore) {
			// The reply's key is compared with the name at selectedIndex, so a late reply for an
			// earlier pick is dropped and cannot overwrite the grid.
			final int position = selectedIndex;
			if (!typeNames.get(position).equals(key)) {
				return;
			}
			if (result == null || result.size() == 0) {
				// An empty reply clears the grid and radioItems, shows No Result and closes the
				// loading indicator.
				radioAdapter.setItems((List<IHeartRadioStation2>) null);
				radioItems = null;
				showEmptyView(contentView, true, resources.getString(R.string.No_Result));
				WAApplication.instance.showLoading(getActivity(), false, null);
				return;
			}
			radioItems = result;
			radioAdapter.setItems(radioItems);
			showEmptyView(contentView, false, null);
			WAApplication.instance.showLoading(getActivity(), false, null);
		}

		@Override
		public void onError(final String key, Throwable e) {
			final int position = selectedIndex;
			if (!typeNames.get(position).equals(key)) {
				return;
			}
			radioAdapter.setItems((List<IHeartRadioStation2>) null);
			radioItems = null;
			showEmptyView(contentView, true, resources.getString(R.string.No_Result));
			WAApplication.instance.showLoading(getActivity(), false, null);
			WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Load_fail));
		}
	}

	/**
	 * Selects a genre by index and requests its stations.
	 */
	private void selectRadioType(int position) {
		if (genres == null || genres.size() == 0) {
			return;
		}
		// A position outside genres is ignored, and selectedIndex keeps its old value.
		if (position < 0 || position >= genres.size()) {
			return;
		}
		selectedIndex = position;
		typeAdapter.setSelectedIndex(position);
		typeText.setText(typeNames.get(selectedIndex));
		// Loading is shown with a 10000 ms limit; TrackListCallback closes it on success, empty
		// result or error.
		showLoading(resources.getString(R.string.Loading), true, 10000);
		if (trackListCallback == null) {
			trackListCallback = new TrackListCallback();
		}

		IHeartRadioApi.getLiveRadioByGenre(genres.get(position).name, true, trackListCallback);
	}

	/**
	 * After the base handling, a fragment hide message makes the station grid redraw.
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			MessageMenuType type = ((MessageMenuObject) data).getType();
			// When the page is hidden, the station grid is redrawn through handler.
			if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				// 页面隐藏的时候
				handler.post(new Runnable() {

					@Override
					public void run() {
						// radioAdapter is null until initView has run.
						if (radioAdapter != null) {
							radioAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}
}
