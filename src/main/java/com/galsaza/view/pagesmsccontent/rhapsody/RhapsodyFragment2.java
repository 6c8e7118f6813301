/*
 * Shows one Napster (Rhapsody) library list, chosen by mode, and acts on taps in it: favorite,
 * history and library tracks, artists, albums, one artist's albums, or stations. Once the enter
 * animation ends, the fragment builds the adapter for its mode and calls the matching RhapsodyApi
 * loader, whose callback fills the shared list fields and the adapter. Track modes also get a
 * header with artwork, play and preset buttons. Favorites and library tracks load 100 at a time on
 * pull-up, and pageNumber and pageSizes record how far that paging got. playTrackAt and
 * openPresetMenu use that record to build queue URLs that match the loaded pages.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.action.rhapsody.RhapsodyUrls;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.DataCallback;
import com.galsaza.adapter.rhapsody.AlbumAdapter2;
import com.galsaza.adapter.rhapsody.ArtistAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyBaseAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyStationAdapter;
import com.galsaza.adapter.rhapsody.TrackAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyStation;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.action.albumart.AlbumArtLoader;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.preset.PresetSaver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class RhapsodyFragment2 extends RhapsodyContentFragment {
	/**
	 * Created lazily in createHeader and reused, so every track adapter this fragment builds
	 * shares one listener.
	 */
	AlbumClickListener trackMoreListener;
	/**
	 * Created lazily when the stations adapter is built, and reused across reloads.
	 */
	StationClickListener stationMoreListener;

	private Button backButton = null;
	private TextView titleView = null;
	private Button moreButton = null;
	private View headerView = null;
	private Button optionButton = null;
	private Button presetButton = null;
	private Button playButton = null;
	private ImageView headerImage = null;

	/**
	 * Taken from the activity in onCreateView and used by createHeader to inflate the header row.
	 */
	private LayoutInflater inflater = null;
	
	// 0 favorite tracks, 1 listening history, 2 library tracks, 3 artists,
	// 4 albums, 5 albums of one artist, 6 stations
	private int mode = -1;

	private TrackAdapter trackAdapter = null;
	private List<RhapsodyTrack> tracks = null;
	
	private ArtistAdapter artistAdapter = null;
	private List<RhapsodyArtist> artists = null;
	
	private AlbumAdapter2 albumAdapter = null;
	private List<RhapsodyAlbum> albums = null;

	/**
	 * Set through setArtist only on a mode 5 fragment; loadAlbumsByArtist does nothing while it is
	 * null.
	 */
	public RhapsodyArtist artist = null;
	/**
	 * The artists list fragment that opened this one; mode 5 forwards album removals to it.
	 */
	private RhapsodyFragment2 parent = null;
	
	private RhapsodyStationAdapter stationAdapter = null;
	private List<RhapsodyStation> stations = null;
	
	/**
	 * Maps a tapped list row to its data item and acts by mode: it plays tracks, opens an artist's
	 * albums or an album, or queues a station.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			DebugLog.logVerbose("RHAPSODY", "pos:" + pos);
			// Negative positions come from rows that are not data items, so they are ignored.
			if (pos < 0) {
				return;
			}
			if (mode == 1
					|| mode == 0
					|| mode == 2) {
				// Row positions count leading rows before the data: one that every mode has, plus
				// the headerView that createHeader adds in track modes, so row 2 is track 0.
				pos = pos - 2;
				DebugLog.logVerbose("RHAPSODY", "pos:" + pos + "     size:" + tracks.size());
				if (pos >= 0 && pos < tracks.size()) {
					playTrackAt(pos);
				}
			} else if (mode == 3) {
				// Artist, album and station lists have no headerView, so only one leading row is
				// skipped.
				pos = pos - 1;
				if (pos < 0 || pos >= artists.size()) {
					return;
				}
				RhapsodyArtist artist = artists.get(pos);
				// The new fragment keeps this one as its parent so a removal in the artist's
				// albums can come back here through onAlbumRemoved.
				RhapsodyFragment2 artistAlbumsFragment = new RhapsodyFragment2();
				artistAlbumsFragment.setMode(5);
				artistAlbumsFragment.setArtist(RhapsodyFragment2.this, artist);
				replaceFragment(getActivity(), R.id.vfrag, artistAlbumsFragment, true);
			} else if (mode == 4
					|| mode == 5) {
				pos = pos - 1;
				if (pos >= albums.size()) {
					return;
				}
				RhapsodyAlbum album = albums.get(pos);
				RhapsodyAlbumFragment frag = new RhapsodyAlbumFragment();
				frag.setAlbum(album);
				// Library mode with this fragment passed in, so the album page can report changes
				// back here.
				frag.setLibraryMode(true, RhapsodyFragment2.this);
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			} else if (mode == 6) {
				if (isSubscriptionInvalid()) {
					return;
				}
				RhapsodyStation station = stations.get(pos - 1);
				// queue description: name, source and track list URL
				org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase item =
						new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
				item.name = station.name + " Station";
				item.source = "Rhapsody";
				item.searchUrl = String.format(RhapsodyUrls.baseUrl + "stations/%s/tracks", 
						station.id);
				item.disabled = false;
				// A station is played as a single placeholder entry starting at index 0. The
				// tracks come from the URL in item.searchUrl.
				PlaylistQueueController.playAlbumList(item, Arrays.asList(new AlbumInfo()), 0);
				switchToMusicPage(true);
			}
		}
		
	};
	
	/**
	 * Only meaningful together with setMode(5); the artist decides which albums loadAlbumsByArtist
	 * asks for.
	 */
	public void setArtist(RhapsodyFragment2 parent, RhapsodyArtist artist) {
		this.artist = artist;
		this.parent = parent;
	}

	/**
	 * Must be called before the fragment is shown, because onEnterAnimationEnd reads mode once to
	 * pick the adapter and the loader.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and returned again when the view is recreated, so views,
		// listeners and loaded lists are built only once per fragment.
		if (contentView == null) {
			contentView = inflater.inflate(
					R.layout.frag_rhapsody_listview, null);
			this.inflater = LayoutInflater.from(getActivity());
			initView();
			bindListeners();
			onViewsReady();
		}
		return contentView;
	}

	@Override
	public void initView() {
		contentView.setBackgroundColor(resources.getColor(R.color.content_bg));
		contentView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
		backButton = (Button) contentView.findViewById(R.id.vback);
		titleView = (TextView) contentView.findViewById(R.id.vtitle);
		moreButton = (Button) contentView.findViewById(R.id.vmore);
		moreButton.setBackgroundResource(R.drawable.select_icon_favorite_search);
		moreButton.setVisibility(View.VISIBLE);

		pullListView = (PTRListView) contentView.findViewById(R.id.vlist);
		pullListView.getRefreshableView().setDivider(
				new ColorDrawable(resources
						.getColor(R.color.vlist_sperator_gray)));
		pullListView.getRefreshableView().setDividerHeight(
				resources.getDimensionPixelSize(R.dimen.px1));
	}
	
	/**
	 * Used only by track modes. It builds the artwork and buttons header, adds it to the list,
	 * then sets the track adapter, which is why track rows are offset by two.
	 */
	private void createHeader() {
		headerView = inflater.inflate(R.layout.rhapsody_header_layout, null);
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				WAApplication.instance.screenWidth, resources.getDimensionPixelOffset(R.dimen.px150)));
		headerImage = (ImageView) headerView.findViewById(R.id.vcontent_header_img);
		
		optionButton = (Button)headerView.findViewById(R.id.voption);
		optionButton.setVisibility(View.GONE);
		
		presetButton = (Button)headerView.findViewById(R.id.vpreset);
		presetButton.setOnClickListener(buttonClickListener);
		
		playButton = (Button)headerView.findViewById(R.id.vplay);
		playButton.setOnClickListener(buttonClickListener);
		
		// update options view
		if (!DeviceProjectChecker.getInstance().isPresetSupported(WAApplication.instance.currentDevice)) {
			presetButton.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)playButton.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.rightMargin = resources.getDimensionPixelSize(R.dimen.px40);
			playButton.setLayoutParams(params);
		}

		// The header is added before the adapter is set on the list.
		pullListView.getRefreshableView().addHeaderView(headerView);
		
		trackAdapter = new TrackAdapter(this);
		if (trackMoreListener == null) {
			trackMoreListener = new AlbumClickListener();
		}
		trackAdapter.setListener(trackMoreListener);
		pullListView.setAdapter(trackAdapter);
	}
	
	/**
	 * Handles the more button on a track row: it converts the shown tracks to AlbumInfo, selects
	 * the tapped one, fills the option states for that track and opens the options popup over this
	 * page.
	 */
	class AlbumClickListener implements RhapsodyBaseAdapter.OnMoreClickListener {
		@Override
		public void onMoreClick(int pos, List<RhapsodyTrack> tracks) {
			// A null or empty list returns before tracks.get(pos) could be reached.
			if (tracks == null || tracks.size() == 0) {
				return;
			}
			List<AlbumInfo> list = new ArrayList<AlbumInfo>();
			for (RhapsodyTrack station: tracks) {
				list.add(RhapsodyAlbumInfo.convert(station));
			}
			setAlbums(list, pos);
			setOptionVisible(2, true);
			refreshTrackButtons(tracks.get(pos));
			loadTrackStatus(tracks.get(pos));
			refreshFavoriteButtons(tracks.get(pos));
			loadFavoriteStatus(tracks.get(pos));
			updatePlayMediumState();
			setOptionVisible(9, true);
			setOptionVisible(10, true);
			showOptionsAt(contentView); // the options popup, as on the album page
		}
	}

	@Override
	protected void onTrackRemoved(RhapsodyTrack track, int mode) {
		if (this.mode == mode) {
			removeTrack(track);
		}
	}
	
	/**
	 * Drops every copy of the track by id and refreshes the list at once, then reloads the first
	 * page from the server for library tracks (now) and favorites (after 2 seconds).
	 */
	private void removeTrack(RhapsodyTrack track) {
		if (tracks == null || tracks.size() == 0) {
			return;
		}
		// Walks backwards so a removal doesn't shift the indexes still to be checked, and
		// duplicates next to each other are all removed.
		for (int i = tracks.size() - 1; i >= 0; i--) {
			if (tracks.get(i).id.equals(track.id)) {
				tracks.remove(i);
			}
		}
		trackAdapter.setTracks(tracks);
		updateHeader();
		if (this.mode == 2) {
			// The reload runs with loadingMore unset, so TrackCallback replaces the list and
			// resets paging to page 1.
			loadLibraryTracksPaged(100, 0, false);
		} else if (this.mode == 0) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadFavoritesPaged(100, 0, false);
				}
			}, 2000);
		}
	}

	@Override
	public void bindListeners() {
		backButton.setOnClickListener(buttonClickListener);
		moreButton.setOnClickListener(buttonClickListener);
		pullListView.setOnItemClickListener(itemClickListener);
	}
	
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragmentHelper.popBackStack(getActivity());
			} else if (v == moreButton) {
				RhapsodySearchFragment frag = new RhapsodySearchFragment();
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			} else if (v == playButton) {
				togglePlayback();
			} else if (v == presetButton) {
				openPresetMenu();
			}
		}
	};
	
	/**
	 * Queues the list on the device from the track at startAt. The queue covers only the loaded
	 * page that holds that track, given by a page URL and one placeholder per track of that page.
	 */
	private void playTrackAt(int startAt) {
		if (isSubscriptionInvalid()) return;
		if (startAt < 0 || startAt >= tracks.size()) {
			return;
		}
		
		org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase item =
				new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
		item.source = "Rhapsody";
		// page is the loaded page holding startAt, and pageStart the track count before it.
		int page = 1;
		// The page < pageNumber bound keeps page at or below the last loaded page, even if startAt
		// were past the end.
		while (page < pageNumber && startAt >= pageSizes.get(page)) {
			page++;
		}
		int pageStart = page > 1 ? pageSizes.get(page - 1) : 0;
		if (mode == 0) {
			// The URL points at the page holding startAt. page 3 gives offset 200 with limit
			// 100.
			int offset = (page - 1) * 100;
			item.searchUrl = String.format(RhapsodyUrls.baseUrl + "me/favorites?limit=%s&offset=%s", 
					100, offset);
			item.name = "Napster favorite tracks";
		} else if (mode == 2) {
			int offset = (page - 1) * 100;
			item.searchUrl = String.format(RhapsodyUrls.baseUrl + "me/library/tracks?limit=%s&offset=%s", 
					100, offset);
			item.name = "Napster my tracks";
		} else if (mode == 1) {
			// History is never paged; pageNumber stays 1, so page is 1 and pageStart 0 here.
			item.searchUrl = String.format(RhapsodyUrls.baseUrl + "me/listens");
			item.name = "Napster listening history";
		}
		
		// Makes the index relative to the page: 150 becomes 50 in the example above.
		startAt -= pageStart;
		
		DebugLog.logVerbose("RHAPSODY", "index: " + startAt);
		
		List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
		// One empty AlbumInfo per track of that page. The queue
		// itself is described by item.searchUrl, not by these objects.
		for (int i = 0; i < pageSizes.get(page) - pageStart; i++) {
			albums.add(new AlbumInfo());
		}
		PlaylistQueueController.playAlbumList(item, albums, startAt);
		switchToMusicPage(true);
	}
	
	@Override
	public void onViewsReady() {
		contentView.setBackgroundColor(Color.parseColor("#ffffff"));
		updateTitle();
	}
	
	private void updateTitle() {
		if (mode == 0) {
			titleView.setText(resources.getString(R.string.favorite_tracks));
		} else if (mode == 1) {
			titleView.setText(resources.getString(R.string.listening_history));
		} else if (mode == 2) {
			titleView.setText(resources.getString(R.string.Tracks));
		} else if (mode == 3) {
			titleView.setText(resources.getString(R.string.Artists));
		} else if (mode == 4) {
			titleView.setText(resources.getString(R.string.Albums));
		} else if (mode == 6) {
			titleView.setText(resources.getString(R.string.stations));
		} else if (mode == 5) {
			titleView.setText(resources.getString(R.string.Albums));
		}
	}
	
	/**
	 * Saves the current track list as a preset; other modes and an empty list return without doing
	 * anything.
	 */
	private void openPresetMenu() {
		if (mode != 2
				&& mode != 0
				&& mode != 1) {
			return;
		}
		
		if (tracks == null || tracks.size() == 0) {
			return;
		}
		PresetModeItem info = new PresetModeItem();
		info.activity = getActivity();
		info.parent = contentView;
		info.search_id = 0;
		if (mode == 0) {
			// Uses the last loaded page, so with two pages loaded the preset points at offset 100
			// with limit 100.
			int offset = (pageNumber - 1) * 100;
			info.searchUrl = String.format(RhapsodyUrls.baseUrl + "me/favorites?limit=%s&offset=%s", 
					100, offset);
			info.title = "Napster favorite tracks";
			info.queueName = "Napster favorite tracks";
		} else if (mode == 2) {
			// Library presets page by 100 as the list does, so pageNumber 2 gives offset 100 with limit 100.
			int offset = (pageNumber - 1) * 100;
			info.searchUrl = String.format(RhapsodyUrls.baseUrl + "me/library/tracks?limit=%s&offset=%s", 
					100, offset);
			info.title = "Napster my tracks";
			info.queueName = "Napster my tracks";
		} else if (mode == 1) {
			info.searchUrl = String.format(RhapsodyUrls.baseUrl + "me/listens");
			info.title = "Napster listening history";
			info.queueName = "Napster listening history";
		}
		info.search_page = 0;
		info.page_count = 0;
		// The preset image is the album art of the first loaded track.
		info.strImgUrl = String.format(RhapsodyUrls.imageBaseUrl + "v2/albums/%s/images/500x500.png?montage=1x1",
				tracks.get(0).album.id);
		info.albumlist = null;
		info.sourceType = "Rhapsody";
		info.Url = null;
		info.Metadata = null;
		info.isRadio = false;
		PresetSaver presetSaver = new PresetSaver();
		presetSaver.saveRadioPreset(info);
	}
	
	/**
	 * When the device is already playing from this list, it switches between play and pause from
	 * the device's DLNA status. Otherwise it starts the list from track 0.
	 */
	private void togglePlayback() {
		DeviceItem currDevice = WAApplication.instance.currentDevice;
		if (currDevice == null) {
			return;
		}

		DeviceInfoExt info = currDevice.devInfoExt;
		if (isPlayingTrackList(tracks)) {
			String currentStatus = info.getDlnaPlayStatus();
			String status = currentStatus;
			if (currentStatus.equals("STOPPED")) {
				WAApplication.instance.getDeviceController().play();
				status = "PLAYING";
			} else if (currentStatus.equals("PLAYING")) {
				WAApplication.instance.getDeviceController().pause();
				status = "PAUSED_PLAYBACK";
			} else if (currentStatus.equals("PAUSED_PLAYBACK")) {
				WAApplication.instance.getDeviceController().play();
				status = "PLAYING";
			}
			// The new status is stored locally and shown on the button at once, without waiting
			// for the device to report it.
			info.setDlnaPlayStatusByLocal(status);
			updatePlayButton(status);
		} else {
			if (tracks == null || tracks.size() == 0) return;
			playTrackAt(0);
		}
	}
	
	/**
	 * True only when the device's track source contains "Rhapsody" and one of these track ids is
	 * the one playing. It also updates the play button, setting it to the stopped icon for an
	 * empty list.
	 */
	private boolean isPlayingTrackList(List<RhapsodyTrack> tracks) {
		DeviceItem currDevice = WAApplication.instance.currentDevice;
		if (currDevice == null) {
			return false;
		}

		DeviceInfoExt deviceStatus = currDevice.devInfoExt;
		if (!deviceStatus.getDlnaTrackSource().contains("Rhapsody")) {
			return false;
		}
		
		if (tracks == null || tracks.size() == 0) {
			updatePlayButton("STOPPED");
			return false;
		}
		
		for (int i = 0; i < tracks.size(); i++) {
			if (isTrackPlaying(tracks.get(i).id)) {
				updatePlayButton(deviceStatus.getDlnaPlayStatus());
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * STOPPED and PAUSED_PLAYBACK show the same pause icon and PLAYING shows the play icon; any
	 * other status leaves the button as it is.
	 */
	private void updatePlayButton(String playStatus) {
		if (playStatus.equals("STOPPED")) {
			playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause1);
		} else if (playStatus.equals("PLAYING")) {
			playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play1);
		} else if (playStatus.equals("PAUSED_PLAYBACK")) {
			playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause1);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pull-up loading is turned on only for favorites and library tracks, the two paged
		// sources.
		if (mode == 0 
				|| mode == 2) {
			pullListView.setJustScrolling(false);
			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			pullListView.setOnRefreshListener(pullListener);
		}
	}
	
	/**
	 * True while a pull-up request is pending, so TrackCallback appends the result instead of
	 * replacing the list.
	 */
	private boolean loadingMore = false;
	/**
	 * The number of pages loaded so far; 0 until the first page arrives.
	 */
	private int pageNumber =0;
	/**
	 * Page number to total track count after that page, cleared and restarted whenever page 1 is
	 * reloaded.
	 */
	private Map<Integer, Integer> pageSizes = new HashMap<Integer, Integer>();
	
	PullToRefreshBase.OnRefreshListener2 pullListener = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			if (tracks == null || tracks.size() == 0) {
				pullListView.onRefreshComplete();
				return;
			}
			if (mode == 0) {
				loadingMore = true;
				int offset = pageNumber * 100;
				loadFavoritesPaged(100, offset, false);
			} else if (mode == 2) {
				loadingMore = true;
				int offset = pageNumber * 100;
				loadLibraryTracksPaged(100, offset, false);
			}
		}
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	protected void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		showLoading(resources.getString(R.string.loading), true, 5000);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mode == 0) {
					titleView.setText(resources.getString(R.string.favorite_tracks));
					createHeader();
					loadFavoritesPaged(100, 0, true);
				} else if (mode == 1) {
					titleView.setText(resources.getString(R.string.listening_history));
					createHeader();
					loadMemberTracks();
				} else if (mode == 2) {
					titleView.setText(resources.getString(R.string.Tracks));
					createHeader();
					loadLibraryTracksPaged(100, 0, true);
				} else if (mode == 3) {
					titleView.setText(resources.getString(R.string.Artists));
					artistAdapter = new ArtistAdapter(RhapsodyFragment2.this);
					pullListView.setAdapter(artistAdapter);
					loadArtists();
				} else if (mode == 4) {
					titleView.setText(resources.getString(R.string.Albums));
					albumAdapter = new AlbumAdapter2(RhapsodyFragment2.this);
					albumAdapter.setLibraryMode(true);
					pullListView.setAdapter(albumAdapter);
					loadAlbums();
				} else if (mode == 6) {
					titleView.setText(resources.getString(R.string.stations));
					stationAdapter = new RhapsodyStationAdapter(
							RhapsodyFragment2.this);
					stationAdapter.setLibraryMode(false);
					if (stationMoreListener == null) {
						stationMoreListener = new StationClickListener();
					}
					stationAdapter.setStationListener(stationMoreListener);
					pullListView.setAdapter(stationAdapter);
					loadStations();
				} else if (mode == 5) {
					titleView.setText(resources.getString(R.string.Albums));
					albumAdapter = new AlbumAdapter2(RhapsodyFragment2.this);
					albumAdapter.setLibraryMode(true);
					pullListView.setAdapter(albumAdapter);
					loadAlbumsByArtist();
				}
			}
		}, 150);
	}
	
	/**
	 * Loads the saved stations for the current device, reusing one callback.
	 */
	private void loadStations() {
		showLoading(resources.getString(R.string.loading), true, 5000);
		if (stationsCallback == null) {
			stationsCallback = new StationsCallback();
		}
		RhapsodyApi.getAllProgrammedStationsInLibrary(WAApplication.instance.currentDevice.uuid, 
				stationsCallback);
	}
	
	class StationsCallback implements DataCallback {
		@Override
		public void onSuccess(List list) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			if (list == null || list.size() == 0) {
				stationAdapter.setStations(null);
				showEmptyView(contentView, true,
						resources.getString(R.string.save_radio_stations_for_quick_access));
			} else {
				showEmptyView(contentView, false, null);
				stations = list;
				stationAdapter.setStations(stations);
			}
		}
		@Override
		public void onFailure(Throwable error) {
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	}
	
	StationsCallback stationsCallback = null;

	/**
	 * Handles the more button on a station row: it converts the stations to AlbumInfo, selects the
	 * one at index, loads its state and opens the options popup.
	 */
	class StationClickListener implements
			RhapsodyStationAdapter.StationAdapterListener {
		@Override
		public void onStationMoreClick(int index, List<RhapsodyStation> stations) {
			if (stations == null || stations.size() == 0) {
				return;
			}
			List<AlbumInfo> list = new ArrayList<AlbumInfo>();
			for (RhapsodyStation station: stations) {
				list.add(RhapsodyAlbumInfo.convert(station));
			}
			setAlbums(list, index);
			refreshStationButtons(stations.get(index));
			loadStationStatus(stations.get(index));
			showOptionsAt(contentView); // the options popup, as on the album page
		}
	}

	@Override
	protected void onStationRemoved(RhapsodyStation station) {
		if (mode == 6) {
			removeStation(station);
		}
	}
	
	/**
	 * Removes every station with the id at once, updates the empty hint, then reloads the list
	 * from the server.
	 */
	private void removeStation(RhapsodyStation station) {
		if (stations == null || stations.size() == 0) {
			return;
		}
		for (int i = stations.size() - 1; i >= 0; i--) {
			if (stations.get(i).id.equals(station.id)) {
				stations.remove(i);
			}
		}
		if (stations.size() == 0) {
			stationAdapter.setStations(null);
			showEmptyView(contentView, true, 
					resources.getString(R.string.save_radio_stations_for_quick_access));
		} else {
			showEmptyView(contentView, false, null);
		}
		stationAdapter.setStations(stations);
		loadStations();
	}
	
	/**
	 * Asks for one batch of up to 100 albums by the artist from offset 0; there is no paging here.
	 */
	private void loadAlbumsByArtist() {
		if (artist == null) {
			return;
		}
		showLoading(resources.getString(R.string.loading), true, 5000);
		if (albumCallback == null) {
			albumCallback = new AlbumCallback();
		}
		RhapsodyApi.getAllArtistAlbumsInLibrary(WAApplication.instance.currentDevice.uuid, artist.id, 100, 0, albumCallback);
	}
	
	private void loadAlbums() {
		showLoading(resources.getString(R.string.loading), true, 5000);
		if (albumCallback == null) {
			albumCallback = new AlbumCallback();
		}
		RhapsodyApi.getAllAlbumsInLibrary(WAApplication.instance.currentDevice.uuid, 
				albumCallback, true);
	}
	
	/**
	 * Shared by the all-albums and the artist-albums modes; the result becomes the albums list
	 * that item clicks index into.
	 */
	class AlbumCallback implements DataCallback {
		@Override
		public void onSuccess(List list) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			if (list == null || list.size() == 0) {
				showEmptyView(contentView, true, 
						resources.getString(R.string.add_to_favorite_tracks_for_quick_access));
				albumAdapter.setAlbums(null);
				return;
			}
			showEmptyView(contentView, false, null);
			albums = list;
			albumAdapter.setAlbums(albums);
		}
		
		@Override
		public void onFailure(Throwable error) {
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	}
	
	AlbumCallback albumCallback;
	
	@Override
	protected void onAlbumRemoved(RhapsodyAlbum album) {
		if (mode == 4) {
			loadAlbums();
		} else if (mode == 5) {
			FragmentHelper.popBackStack(getActivity());
			if (parent != null) {
				parent.onAlbumRemoved(album);
			}
		} else if (mode == 3) {
			loadArtists();
		}
	}
	
	private void loadArtists() {
		showLoading(resources.getString(R.string.loading), true, 5000);
		if (artistCallback == null) {
			artistCallback = new ArtistCallback();
		}
		RhapsodyApi.getAllArtistsInLibrary(WAApplication.instance.currentDevice.uuid, 
				artistCallback);
	}
	
	class ArtistCallback implements DataCallback {

		@Override
		public void onSuccess(List list) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			if (list == null || list.size() == 0) {
				showEmptyView(contentView, true, 
						resources.getString(R.string.add_to_favorite_tracks_for_quick_access));
				artistAdapter.setArtists(null);
				return;
			}
			showEmptyView(contentView, false, null);
			artists = list;
			artistAdapter.setArtists(artists);
		}
		
		@Override
		public void onFailure(Throwable error) {
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	}
	
	ArtistCallback artistCallback = null;

	/**
	 * The local loading indicator is always shown; the showLoading argument is only passed on to
	 * the API call.
	 */
	private void loadLibraryTracksPaged(int max, int offset, boolean showLoading) {
		showLoading(resources.getString(R.string.loading), true, 5000);
		if (trackCallback == null) {
			trackCallback = new TrackCallback();
		}
		RhapsodyApi.getAllTracksInLibrary(WAApplication.instance.currentDevice.uuid, max, offset, 
				trackCallback, showLoading);
	}
	
	private void loadFavoritesPaged(int max, int offset, boolean showLoading) {
		showLoading(resources.getString(R.string.loading), true, 5000);
		if (trackCallback == null) {
			trackCallback = new TrackCallback();
		}
		RhapsodyApi.getMemberFavoriteTracks(WAApplication.instance.currentDevice.uuid, max, offset, 
				trackCallback, showLoading);
	}
	
	private void loadMemberTracks() {
		showLoading(resources.getString(R.string.loading), true, 5000);
		if (trackCallback == null) {
			trackCallback = new TrackCallback();
		}
		RhapsodyApi.getMemberTracks(WAApplication.instance.currentDevice.uuid, trackCallback);
	}
	
	/**
	 * Shared by all three track modes. Whether a result replaces the list or is added to it
	 * depends on loadingMore, and it keeps pageNumber and pageSizes in step.
	 */
	class TrackCallback implements DataCallback<RhapsodyTrack> {

		/**
		 * Counts consecutive failures and is reset by any success. From the third failure on, the
		 * method returns once loadingMore and the refresh state are reset.
		 */
		private int errorCount = 0;
		
		@Override
		public void onSuccess(List<RhapsodyTrack> tracks) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			errorCount = 0;
			// An empty result leaves the list and the paging as they were, and just ends any pull
			// and refreshes the header.
			if (tracks == null || tracks.size() == 0) {
				if (loadingMore) {
					loadingMore = !loadingMore;
				}
				updateHeader();
				pullListView.onRefreshComplete();
				return;
			}
			
			// A pull-up result is added to the end. With page 1 at 100 tracks and 37 more
			// arriving, page 2 is recorded as 137.
			if (loadingMore) {
				RhapsodyFragment2.this.tracks.addAll(tracks);
				pageNumber ++;
				pageSizes.put(pageNumber, RhapsodyFragment2.this.tracks.size());
				loadingMore = !loadingMore;
				pullListView.onRefreshComplete();
			} else {
				// A first or reload result replaces the list and starts the page record again at
				// {1: size}.
				RhapsodyFragment2.this.tracks = tracks;
				pageNumber = 1;
				pageSizes.clear();
				pageSizes.put(pageNumber, RhapsodyFragment2.this.tracks.size());
			}
			
			if (RhapsodyFragment2.this.mode == 1) {
				trackAdapter.setTracks(RhapsodyFragment2.this.tracks);
			} else {
				trackAdapter.setTracks(RhapsodyFragment2.this.tracks);
			}
			// Called for its effect on the play button, so it shows whether this list is playing.
			isPlayingTrackList(RhapsodyFragment2.this.tracks);
			updateHeader();
		}
		
		@Override
		public void onFailure(Throwable error) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			errorCount++;
			// The pull state is cleared on failure so that a later pull can request the same page
			// again.
			if (loadingMore) {
				loadingMore = !loadingMore;
				pullListView.onRefreshComplete();
			}
			
			if (errorCount >= 3) {
				return;
			}
		}
	}
	
	private TrackCallback trackCallback = null;
	
	/**
	 * Needs headerView, so it runs only after createHeader. An empty list shows default art, hides
	 * the header (its row keeps its space) and shows the empty hint; otherwise it loads the first
	 * track's album art.
	 */
	private void updateHeader() {
		if (tracks == null || tracks.size() == 0) {
			AlbumArtLoader.setDefaultImage(headerImage, getActivity(), 
					R.drawable.defaultrahpsodyartwork_002);
			headerView.setVisibility(View.INVISIBLE);
			showEmptyView(contentView, true, 
					resources.getString(R.string.add_to_favorite_tracks_for_quick_access));
			return;
		}
		headerView.setVisibility(View.VISIBLE);
		showEmptyView(contentView, false, null);
		String url = String.format(RhapsodyUrls.imageBaseUrl + "v2/albums/%s/images/500x500.png?montage=1x1",
				tracks.get(0).album.id);
		loadBitmapInto(headerImage, url);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				// Posted through handler so the adapter refresh and the play button update run
				// there, not in the notifier's thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (trackAdapter == null && stationAdapter == null) return; // the list is not built yet
						if (mode == 0
								|| mode == 1
								|| mode == 2) {
							trackAdapter.notifyDataSetChanged();
							isPlayingTrackList(RhapsodyFragment2.this.tracks);
						} else if (mode == 6) {
							stationAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}
}
