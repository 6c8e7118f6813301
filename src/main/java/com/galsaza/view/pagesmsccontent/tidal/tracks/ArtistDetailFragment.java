/*
 * Shows one streaming artist's page with a header picture, a favorite toggle, a preset button, a
 * play button and four sections: top tracks, albums, EPs and singles, and compilations. setArtist
 * must be called before the view is created, because initView and fetchArtistImage read the
 * artist. onResume then issues four list requests through the single loadCallback. That callback
 * stores each list by its category tag and counts completions, and the last one redraws the
 * sections. Network callbacks reach the views through uiHandler. The favorite state is read from
 * the user's favorites list and flipped only when an add or remove call succeeds.
 */
package com.galsaza.view.pagesmsccontent.tidal.tracks;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsaza.action.tidal.TidalDataLoader;
import com.galsaza.action.tidal.TidalSessionManager;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.adapter.tidal.WhatsNewAdapter;
import com.galsaza.adapter.tidal.WhatsNewListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.model.tidal.obervable.TidalMessageBus;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.action.albumart.AlbumArtLoader;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.view.ExpendGridView;
import com.galsaza.view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.preset.PresetSaver;
import com.galsaza.view.pagesmsccontent.tidal.TidalBaseFragment;
import com.galsaza.view.pagesmsccontent.tidal.search.TidalSearchFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Shows an artist's tracks, albums, EPs and singles and compilations.
 */
public class ArtistDetailFragment  extends TidalBaseFragment implements Observer {

	////////////////////////////////////////////////////////////////
	/// UI

	private Button backButton = null;
	private ImageView moreButton = null;
	private TextView  titleText = null;

	/**
	 * Each of the four sections is built from the same five views: a container kept GONE until its
	 * list has items, a title row, a group label, a "more" link that opens the full listing, and
	 * the list or grid that shows the items.
	 */
	private LinearLayout tracksContent    = null;
	private RelativeLayout tracksTitle    = null;
	private TextView tracksGroup          = null;
	private TextView tracksMore           = null;
	private ExpendListView tracksList     = null;

	private LinearLayout albumsContent     = null;
	private RelativeLayout albumsTitle     = null;
	private TextView albumsGroup           = null;
	private TextView albumsMore            = null;
	private ExpendGridView albumsGrid      = null;

	private LinearLayout epsContent    = null;
	private RelativeLayout epsTitle    = null;
	private TextView epsGroup          = null;
	private TextView epsMore           = null;
	private ExpendGridView epsGrid      = null;

	private LinearLayout appearsContent    = null;
	private RelativeLayout appearsTitle    = null;
	private TextView appearsGroup          = null;
	private TextView appearsMore           = null;
	private ExpendGridView appearsGrid     = null;

	/**
	 * showEmpty shows contentLayout and emptyLayout one at a time: one is VISIBLE while the other
	 * is GONE.
	 */
	private LinearLayout contentLayout = null;
	private RelativeLayout emptyLayout = null;
	private TextView emptyText         = null;

	private View header         = null;
	private ImageView headerImage     = null;

	/**
	 * The heart background follows isFavorite. The play button background follows the device play
	 * status through setPlayButtonState.
	 */
	private Button heartButton = null;
	private Button presetButton = null;
	private Button playButton = null;

    ////////////////////////////////////////////////////////////
    /// data

	private List<TiDalTracksBaseItem> albums   = null;
	private List<TiDalTracksBaseItem> tracks = null;
	private List<TiDalTracksBaseItem> epsAndSingles = null;
	private List<TiDalTracksBaseItem> compilations = null;

	private WhatsNewListAdapter tracksAdapter = null;
	private WhatsNewAdapter albumsAdapter = null;
	private WhatsNewAdapter epsAdapter = null;
	private WhatsNewAdapter appearsAdapter = null;

	/**
	 * A Handler built with no Looper binds to the thread that creates the fragment. Every callback
	 * that touches a view posts here, and onDestroy clears every pending runnable.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * This hides the global loading indicator if the section loads never finish. requestArtistData
	 * removes it before posting it again, so repeated resumes keep a single pending timeout.
	 */
	private final Runnable loadingFallback = new Runnable() {
		@Override
		public void run() {
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	};
	private Resources resources = null;
	private TiDalMainBaseItem artist = null;
	/**
	 * Only the value "artists" turns on favorite loading, favorite matching and the My Music bus
	 * messages. Any other value leaves the heart showing the default state.
	 */
	private String category = "";

	/**
	 * This is the adapter's own item callback, separate from the row click that plays a track. It
	 * converts the whole list to AlbumInfo, dropping entries whose conversion returns null. It
	 * then gives the list and the clicked position to the options menu, sets which options show,
	 * and opens the menu anchored at the track list.
	 */
	WhatsNewListAdapter.OnItemClickListener tracksLoadListener = new WhatsNewListAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(int position, List<TiDalTracksBaseItem> list) {
			if(list == null || list.size() <= 0) {
				return;
			} else {
				int nCount = list.size();
				List<AlbumInfo> trackList = new ArrayList<AlbumInfo>();
				AlbumInfo trackInfo;
				for(int i=0;i<nCount;i++) {
					trackInfo = TiDalTracksBaseItem.covert2AlbumInfo(list.get(i));
					if(trackInfo != null) {
						trackList.add(trackInfo);
					}
				}

				setAlbums(trackList, position);
				setOption0Visible(false);
				refreshFavoriteVisibility();
				setOption6Visible(true);
				setOption7Visible(true);
				updateAppendEnabled();
				showOptionsAt(tracksList);
			}
		}
	};

	////////////////////////////////////////////////////////////////
    /// init method

	public void setArtist(TiDalMainBaseItem item, String nParentIndex) {
		// A null item returns early and leaves the previous artist and counters in place.
		if(item == null) {
			return;
		}

		this.category = nParentIndex;

		// One expected load for each of the four requests issued in requestArtistData. If a
		// section is added or removed, this value must change with it, or the sections never
		// redraw.
		expectedLoads = 4;
		completedLoads = 0;

		artist = item;
    }

	/**
	 *  Return the created view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The view is inflated once and reused. When the fragment returns from the back stack, the
		// same rootView comes back without running setup again, so listeners and adapters are not
		// bound twice. initView must run before bindListeners, because the listeners attach to the
		// views it finds.
		if (rootView == null) {
			rootView =  inflater.inflate(R.layout.frag_tidal_artist_detail, null);
			initView();
			bindListeners();
			onViewsReady();
		}

		return rootView;
	}


	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		// The user info is captured once here. Every later favorite request reads its userId and
		// sessionId.
		userInfo = TidalSessionManager.getInstance().getUserInfo();
		backButton = (Button)rootView.findViewById(R.id.vback);
		titleText = (TextView)rootView.findViewById(R.id.vtitle);
		moreButton = (ImageView) rootView.findViewById(R.id.vmore);
		// The "more" icon is shown as a search icon, and clicking it opens TidalSearchFragment.
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setImageResource(R.drawable.select_icon_menu_search);
		if(artist != null) {
			titleText.setText(artist.name.toUpperCase());
		}

		tracksContent = (LinearLayout)rootView.findViewById(R.id.content_tracks);
		tracksTitle = (RelativeLayout) rootView.findViewById(R.id.vtitle_tracks);
		tracksGroup = (TextView)rootView.findViewById(R.id.grounp_tracks);
		tracksMore = (TextView)rootView.findViewById(R.id.vmore_tracks);
		tracksList = (ExpendListView)rootView.findViewById(R.id.vgrid_tracks);
		tracksAdapter = new WhatsNewListAdapter(getActivity(), 3);
		tracksList.setAdapter(tracksAdapter);
		tracksGroup.setText(resources.getString(R.string.Tracks).toUpperCase());

		// Every section starts hidden. updateSections reveals only the sections whose list has at
		// least one item.
		tracksContent.setVisibility(View.GONE);

		albumsContent = (LinearLayout)rootView.findViewById(R.id.content_albums);
		albumsTitle = (RelativeLayout) rootView.findViewById(R.id.vtitle_albums);
		albumsGroup = (TextView)rootView.findViewById(R.id.grounp_albums);
		albumsMore = (TextView)rootView.findViewById(R.id.vmore_albums);
		albumsGrid = (ExpendGridView)rootView.findViewById(R.id.vgrid_albums);
		albumsAdapter = new WhatsNewAdapter(getActivity(), "ALBUMS", 4);
		albumsGrid.setAdapter(albumsAdapter);
		albumsGroup.setText(resources.getString(R.string.Albums).toUpperCase());
		albumsContent.setVisibility(View.GONE);

		epsContent = (LinearLayout)rootView.findViewById(R.id.content_eps_singles);
		epsTitle = (RelativeLayout) rootView.findViewById(R.id.vtitle_eps_singles);
		epsGroup = (TextView)rootView.findViewById(R.id.grounp_eps_singles);
		epsMore = (TextView)rootView.findViewById(R.id.vmore_eps_singles);
		epsGrid = (ExpendGridView)rootView.findViewById(R.id.vgrid_eps_singles);
		epsAdapter = new WhatsNewAdapter(getActivity(), "EPSANDSINGLES", 4);
		epsGrid.setAdapter(epsAdapter);
		epsGroup.setText(resources.getString(R.string.EPS_SINGLES).toUpperCase());
		epsContent.setVisibility(View.GONE);

		appearsContent = (LinearLayout)rootView.findViewById(R.id.content_appears_on);
		appearsTitle = (RelativeLayout) rootView.findViewById(R.id.vtitle_appears_on);
		appearsGroup = (TextView)rootView.findViewById(R.id.grounp_appears_on);
		appearsMore = (TextView)rootView.findViewById(R.id.vmore_appears_on);
		appearsGrid = (ExpendGridView)rootView.findViewById(R.id.vgrid_appears_on);
		appearsAdapter = new WhatsNewAdapter(getActivity(), "COMPILATIONS", 4);
		appearsGrid.setAdapter(appearsAdapter);
		appearsGroup.setText(resources.getString(R.string.APPEARS_ON).toUpperCase());
		appearsContent.setVisibility(View.GONE);

		header = (View) rootView.findViewById(R.id.content_header);
		// The header height is two fifths of the screen width, using integer arithmetic. For
		// example, a width of 1080 gives 1080*2/5 = 432 pixels.
		header.setLayoutParams(new LinearLayout.LayoutParams(WAApplication.instance.screenWidth, WAApplication.instance.screenWidth*2/5));
		headerImage = (ImageView) rootView.findViewById(R.id.vcontent_header_img);
		heartButton = (Button)rootView.findViewById(R.id.vheart);
		presetButton = (Button)rootView.findViewById(R.id.vpreset);
		playButton = (Button)rootView.findViewById(R.id.vplay);
		heartButton.setVisibility(View.VISIBLE);
		fetchArtistImage();
		// INVISIBLE hides the preset button but keeps its layout space, so the heart and play
		// buttons stay in the same place either way.
		if(DeviceProjectChecker.getInstance().isPresetSupported(WAApplication.instance.currentDevice)) {
			presetButton.setVisibility(View.VISIBLE);
		} else {
			presetButton.setVisibility(View.INVISIBLE);
		}

		contentLayout = (LinearLayout)rootView.findViewById(R.id.layout_content);
		emptyLayout = (RelativeLayout)rootView.findViewById(R.id.emtpy_layout);
		emptyText = (TextView)rootView.findViewById(R.id.emtpy_textview);
		emptyText.setText(resources.getString(R.string.No_Result));
	}

	private void fetchArtistImage() {
		// The default drawable is set first, so the header is not blank while the picture URL is
		// fetched.
		headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_014);
		TidalDataLoader.loadArtistPictureUrl("" + artist.id,
				new TidalDataLoader.TidalStringCallback() {
					// The result may arrive off the main thread, so the URL is stored on the
					// artist item and the image is loaded from a runnable posted to uiHandler.
					@Override
					public void onResult(final String url) {
						if(uiHandler == null) {
							return;
						}

						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								artist.imgUrl = url;
								displayHeaderImage(url);
							}
						});
					}

					@Override
					public void onError(Throwable error) {
						if(uiHandler == null) {
							return;
						}

						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_014);
							}
						});
					}
				});
	}

	private void displayHeaderImage(String url) {
		// loadImage only fetches the bitmap, so this listener puts it into headerImage itself. A
		// failed load puts back the default picture.
		com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				AlbumArtLoader.setDefaultImage(headerImage,
						getActivity(), R.drawable.sourcemanage_tidalhome_014);
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				BitmapUtils.setBitmap(headerImage, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		};

		// The image is cached in memory and on disk, and EXIF orientation is applied when
		// decoding.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.build();

		ImageLoader.getInstance().loadImage(url, options, listener);
	}

	@Override
	public void bindListeners() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		tracksMore.setOnClickListener(clickListener);
		albumsMore.setOnClickListener(clickListener);
		epsMore.setOnClickListener(clickListener);
		appearsMore.setOnClickListener(clickListener);

		tracksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int i, long l) {
				playTrack(i);
			}
		});

		// A row click plays the track, while the adapter's own listener opens the options menu.
		// These are two separate entry points for the same list.
		tracksAdapter.setOnItemClickListener(tracksLoadListener);
		albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int i, long l) {
				openAlbum(i);
			}
		});
		epsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int i, long l) {
				openEp(i);
			}
		});
		appearsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int i, long l) {
				openCompilation(i);
			}
		});

		heartButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		presetButton.setOnClickListener(clickListener);
	}

	private void playTrack(int nIndex) {
		// With no loaded tracks, nothing happens.
		if(tracks == null || tracks.size() <= 0) {
			return;
		}

		// If the clicked track is already current on the device, the queue is not rebuilt. Only
		// the play control is refreshed, with no loading indicator.
		if (isCurrentTrack(tracks.get(nIndex))) {
			showLoading(false);
			return;
		}

		int nCount = tracks.size();
		List<AlbumInfo> trackList = new ArrayList<AlbumInfo>();
		AlbumInfo info;
		// Items whose conversion returns null are dropped, and nIndex is moved down once for each
		// item dropped before it, so it lines up with trackList.
		for(int i=0; i<nCount; i++) {
			info = TiDalTracksBaseItem.covert2AlbumInfo(tracks.get(i));
			if(info != null) {
				trackList.add(info);
			} else if(i < nIndex) {
				nIndex--;
			}
		}

		String stTitle = titleText.getText().toString();
		// playTrack, playAll and openPreset build the same artist source line, so queues and
		// presets all point back to this artist's listing.
		String sourceLine = TidalUrlBuilder.buildUrl("artists", "" + artist.id, 0, 50);

		org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase playItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
        playItem.name = stTitle;
        playItem.source = "Tidal";
        playItem.searchUrl = sourceLine;
		playItem.disabled = false;

        PlaylistQueueController.playAlbumList(playItem, trackList, nIndex);

		// After queuing, the loading indicator shows for at most 3 seconds.
		showLoading(true);
	}

	private void openAlbum(int nIndex) {
		// The index comes straight from the grid, so albums must already be loaded. album_id is
		// set from song_id on the list entry itself, and that entry is handed to the detail
		// fragment under the ALBUMS tag.
		TidalTracksDetailFragment newFragment =  new TidalTracksDetailFragment();
		TiDalTracksBaseItem parentItem = new TiDalTracksBaseItem();
		TiDalTracksBaseItem
				item = albums.get(nIndex);
		item.album_id = item.song_id;
		parentItem = item;

		newFragment.setSource(parentItem, "ALBUMS", false);
		FragmentHelper.addFragment(getActivity(), R.id.vfrag, newFragment, true);
	}

	private void openEp(int nIndex) {
		// Same as openAlbum, but it reads epsAndSingles and uses the EPSANDSINGLES tag.
		TidalTracksDetailFragment newFragment =  new TidalTracksDetailFragment();
		TiDalTracksBaseItem parentItem = new TiDalTracksBaseItem();
		TiDalTracksBaseItem
				item = epsAndSingles.get(nIndex);
		item.album_id = item.song_id;
		parentItem = item;

		newFragment.setSource(parentItem, "EPSANDSINGLES", false);
		FragmentHelper.addFragment(getActivity(), R.id.vfrag, newFragment, true);
	}

	private void openCompilation(int nIndex) {
		// Same as openAlbum, but it reads compilations and uses the COMPILATIONS tag.
		TidalTracksDetailFragment newFragment =  new TidalTracksDetailFragment();
		TiDalTracksBaseItem parentItem = new TiDalTracksBaseItem();
		TiDalTracksBaseItem
				item = compilations.get(nIndex);
		item.album_id = item.song_id;
		parentItem = item;

		newFragment.setSource(parentItem, "COMPILATIONS", false);
		FragmentHelper.addFragment(getActivity(), R.id.vfrag, newFragment, true);
	}

	/**
	 * One listener serves every button and tells them apart by view identity. Each "more" link
	 * passes the artist as a one-element list, the current title, and the same tag that section
	 * was requested with.
	 */
	View.OnClickListener clickListener= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == backButton) {
				FragmentHelper.popBackStack(getActivity());
			} else if(v == moreButton) {
				TidalSearchFragment newFragment =  new TidalSearchFragment();
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, newFragment, true);
			} else if(v == epsMore) {
				WhatsNewFragment newFragment = new WhatsNewFragment();
				newFragment.setData(Arrays.asList(artist), titleText.getText().toString(), "EPSANDSINGLES");
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, newFragment, true);
			} else if(v == appearsMore) {
				WhatsNewFragment newFragment = new WhatsNewFragment();
				newFragment.setData(Arrays.asList(artist), titleText.getText().toString(), "COMPILATIONS");
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, newFragment, true);
			} else if(v == albumsMore) {
				WhatsNewFragment newFragment = new WhatsNewFragment();
				newFragment.setData(Arrays.asList(artist), titleText.getText().toString(), "ALBUMS");
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, newFragment, true);
			} else if(v == tracksMore) {
				TrackListFragment newFragment = new TrackListFragment();
				newFragment.setData(Arrays.asList(artist), titleText.getText().toString(), "Tracks");
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, newFragment, true);
			} else if(v == heartButton) {
				// The branch follows isFavorite, which the add and remove callbacks flip only on
				// success. A failed call leaves the heart as it was.
				if(isFavorite) {
					removeArtistFromFavorites();
				} else {
					addArtistToFavorites();
				}
			} else if(v == playButton) {
				togglePlay();
			} else if(v == presetButton) {
				openPreset();
			}
		}
	};

	@Override
	public void onViewsReady() {
		super.onViewsReady();
		
		onPostInit();
	}
	
	////////////////////////////////////////////////////////////////////////////
	/// handle favorite actions

	private TidalDataLoader.TidalStringCallback removeFavoriteCallback = new TidalDataLoader.TidalStringCallback() {
		@Override
		public void onResult(String response) {
			if(uiHandler == null) {
				return;
			}

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						MessageItem msgItem = null;
						if (!category.equals("artists")) {
						} else {
							msgItem = new MessageItem(MessageType.Type_My_Music_Artist);
						}

						TidalMessageBus.getInstance().post(msgItem);
					}

					isFavorite = !isFavorite;
					heartButton.setBackgroundResource(R.drawable.select_icon_heart);
					WAApplication.instance.showLoading(getActivity(), false, null);
					WAApplication.instance.showToast(getActivity(), true,
							resources.getString(R.string.Delete_success));
				}
			});
		}

		@Override
		public void onError(Throwable throwable) {
			if(uiHandler == null) {
				return;
			}

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					WAApplication.instance.showToast(getActivity(), true,
							resources.getString(R.string.Delete_fail));
				}
			});
		}
	};

	private void removeArtistFromFavorites() {
		// A blocking indicator is shown, with a separate 15-second timeout in case the callback
		// never arrives. It runs after initView, because it reads userInfo and resources.
		WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 15000);

		setEmptyVisible(false);

		String key = "artists";
		String trackId = "" + artist.id;
		TidalDataLoader.removeFavorite(userInfo.userId, key, trackId,
				userInfo.sessionId, removeFavoriteCallback);
	}

	private TidalDataLoader.TidalStringCallback addFavoriteCallback = new TidalDataLoader.TidalStringCallback() {
		// This mirrors removeFavoriteCallback, but on success the heart switches to the selected
		// favorite drawable.
		@Override
		public void onResult(String response) {
			if(uiHandler == null) {
				return;
			}

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						MessageItem msgItem = null;
						if (!category.equals("artists")) {
						} else {
							msgItem = new MessageItem(MessageType.Type_My_Music_Artist);
						}

						TidalMessageBus.getInstance().post(msgItem);
					}

					isFavorite = !isFavorite;
					WAApplication.instance.showLoading(getActivity(), false, null);
					heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
					WAApplication.instance.showToast(getActivity(), true,
							resources.getString(R.string.Added_successfully));
				}
			});
		}

		@Override
		public void onError(Throwable throwable) {
			if(uiHandler == null) {
				return;
			}

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					WAApplication.instance.showToast(getActivity(), true,
							resources.getString(R.string.Added_failed));
				}
			});
		}
	};
	private void addArtistToFavorites() {
		// This uses the same 15-second timeout and indicator handling as the removal.
		WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 15000);

		setEmptyVisible(false);

		String key = "artists";

		// The artist is added under the "artists" key with "artistId" as the field name and the
		// artist id as a string.
		TidalDataLoader.addFavorite(userInfo.userId, key, "artistId",
				"" + artist.id, userInfo.sessionId, addFavoriteCallback);
	}
	

	private void openPreset() {
		// A preset needs at least one track that converts to AlbumInfo. If every conversion
		// returns null, no preset is saved.
		if(tracks == null || tracks.size() <= 0) {
			return;
		}

		List<AlbumInfo> trackList = new ArrayList<AlbumInfo>();
		AlbumInfo info;
		int nCount = tracks.size();
		for(int i=0; i<nCount; i++) {
			info = TiDalTracksBaseItem.covert2AlbumInfo(tracks.get(i));
			if(info != null) {
				trackList.add(info);
			}
		}

		if(trackList.isEmpty()) {
			return;
		}

		// The preset takes its title from the artist name rather than the title view. Its image
		// comes from the first converted track's album art, and its search ids and page values are
		// fixed at zero.
		String sourceLine = TidalUrlBuilder.buildUrl("artists", "" + artist.id, 0, 50);
		String stTitle = artist.name;
		
		PresetModeItem presetItem = new PresetModeItem();
		presetItem.activity = getActivity();
		presetItem.parent = contentLayout;
		presetItem.search_id = 0;
		presetItem.searchUrl = sourceLine;
		presetItem.title = stTitle;
		presetItem.search_page = 0;
		presetItem.page_count = 0;
		presetItem.strImgUrl = trackList.get(0).albumArtURI;
		presetItem.albumlist = trackList;
		presetItem.queueName = stTitle + PresetModeItem.getLocalFormatTime();
		presetItem.sourceType = "Tidal";
		presetItem.isRadio = false;
		
		new PresetSaver().savePreset(presetItem);
	}

	
	

	////////////////////////////////////////////////////////////////////////////
	/// data fetching

	@Override
	public void onResume() {
		// Every resume requests all four sections and the favorite status again, so the page
		// refreshes after a pushed fragment is popped. Without an artist, the empty layout is
		// shown.
		super.onResume();

		if(artist != null) {
			// load 4 track list
			requestArtistData();
			// load favorite data
			loadFavoriteStatus();
		} else {
			showEmpty(true);
		}
	}

	/**
	 * These counters belong to this instance. setArtist
	 * sets expected to 4 (one per section request) and zeroes completed; each callback, success or
	 * error, adds one, and the sections are redrawn once completed reaches expected.
	 */
	private volatile int expectedLoads = 0;
	private volatile int completedLoads = 0;

	/**
	 * The method is synchronized because the four callbacks may run on different threads. A bare
	 * ++ on a volatile field is not atomic and could lose a count, so the section redraw would
	 * never happen.
	 */
	private synchronized void countLoad() {
		completedLoads++;
	}
	/**
	 * completedLoads is reset here before the requests are issued, so on every load only the
	 * last of the four callbacks redraws the sections.
	 */
	private void requestArtistData() {
		if(artist == null) {
			return;
		}

		// The indicator stays up until updateSections hides it or loadingFallback fires after 15
		// seconds.
		WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
		uiHandler.removeCallbacks(loadingFallback);
		uiHandler.postDelayed(loadingFallback, 15000);

		setEmptyVisible(false);

		// Resetting the count here lets a second resume redraw correctly. Without it, the count
		// would start at 4, and the first callback of the new round would redraw with three lists
		// still stale.
		completedLoads = 0;
		// All four requests share loadCallback, which tells their results apart by the category
		// string it receives, matched against these same tags.
		TidalDataLoader.loadTopTracks("artists", "" + artist.id, "320x320", "Tracks", 0, 50, loadCallback);
		TidalDataLoader.loadArtistAlbums("artists", "" + artist.id, "160x160", "ALBUMS", 0, 50, loadCallback);
		TidalDataLoader.loadArtistAlbums("artists", "" + artist.id, "160x160", "EPSANDSINGLES", 0, 50, loadCallback);
		TidalDataLoader.loadArtistAlbums("artists", "" + artist.id, "160x160", "COMPILATIONS", 0, 50, loadCallback);
	}

	
	/**
	 * Counting happens first, so a success and an error both move toward the redraw. For example,
	 * if Tracks, ALBUMS and COMPILATIONS succeed and EPSANDSINGLES fails, the counts go 1, 2, 3, 4
	 * and only the fourth callback runs updateSections. The EP section then uses its previous
	 * list, which is null on the first load, so it stays hidden.
	 */
	TidalDataLoader.TidalTracksCallback loadCallback = new TidalDataLoader.TidalTracksCallback() {
		@Override
		public void onTracksLoaded(String category, int total, final List<TiDalTracksBaseItem> items) {
			countLoad();

			if(uiHandler == null) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				return;
			}

			// An unrecognised category is counted but stored nowhere.
			if(category.equals("Tracks")) {
				tracks = items;
			} else if(category.equals("ALBUMS")) {
				albums = items;
			} else if(category.equals("EPSANDSINGLES")) {
				epsAndSingles = items;
			} else if(category.equals("COMPILATIONS")) {
				compilations = items;
			}

			if(completedLoads >= expectedLoads) {
				updateSections();
			}
		}

		@Override
		public void onError(Throwable err) {
			countLoad();

			if(uiHandler == null) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				return;
			}

			if(completedLoads >= expectedLoads) {
				updateSections();
			}
		}
	};

	/**
	 * Each section is shown only when its list has items. The adapter gets the list and a redraw,
	 * and the play button is resynced only when tracks exist. The indicator is hidden on both the
	 * empty path and the normal path.
	 */
	private void updateSections() {

		boolean bEmptyEps = (epsAndSingles==null || epsAndSingles.size()==0);
		boolean bEmptyAppears = (compilations==null || compilations.size()==0);
		boolean bEmptyAlbum = (albums==null || albums.size()==0);
		boolean bEmptyTracks = (tracks==null || tracks.size()==0);

		// With all four sections empty, the indicator is hidden and the empty layout is shown.
		if(bEmptyEps && bEmptyAppears && bEmptyAlbum && bEmptyTracks) {
			showEmpty(true);
			WAApplication.instance.showLoading(getActivity(), false, null);
			return;
		}
		showEmpty(false);

		if(bEmptyTracks) {
			tracksContent.setVisibility(View.GONE);
		} else {
			tracksContent.setVisibility(View.VISIBLE);
			tracksAdapter.setItems(tracks);
			tracksAdapter.notifyDataSetChanged();

			refreshPlayButton();
		}

		if(bEmptyAlbum) {
			albumsContent.setVisibility(View.GONE);
		} else {
			albumsContent.setVisibility(View.VISIBLE);
			albumsAdapter.setItems(albums);
			albumsAdapter.notifyDataSetChanged();
		}

		if(bEmptyEps) {
			epsContent.setVisibility(View.GONE);
		} else {
			epsContent.setVisibility(View.VISIBLE);
			epsAdapter.setItems(epsAndSingles);
			epsAdapter.notifyDataSetChanged();
		}

		if(bEmptyAppears) {
			appearsContent.setVisibility(View.GONE);
		} else {
			appearsContent.setVisibility(View.VISIBLE);
			appearsAdapter.setItems(compilations);
			appearsAdapter.notifyDataSetChanged();
		}

		WAApplication.instance.showLoading(getActivity(), false, null);
	}
	
	private void loadFavoriteStatus() {
		// The favorites request is posted to uiHandler, so it is issued after the current
		// main-thread work. Only the "artists" category asks for the user's favorite artists.
		if(uiHandler == null) {
			return;
		}

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if(category.equals("artists")) {
					TidalDataLoader.loadFavorites(userInfo.userId, "artists",
							userInfo.sessionId, "320x214", 0, 100, favoriteCheckCallback);
				}
			}
		});
	}

	TidalDataLoader.TidalTracksCallback favoriteCheckCallback = new TidalDataLoader.TidalTracksCallback() {
		// On success, the favorite check and the icon update run together on the handler. On
		// error, the icon just reflects the current isFavorite, because updateFavoriteIcon posts
		// for itself.
		@Override
		public void onTracksLoaded(String category, int total, final List<TiDalTracksBaseItem> items) {
			if(uiHandler == null) {
				return;
			}

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					isFavorite = checkFavorite(items);
					updateFavoriteIcon();
				}
			});
		}

		@Override
		public void onError(Throwable err) {
			updateFavoriteIcon();
		}
	};

	////////////////////////////////////////////////////////////////////////////
	/// UI

	private void updateFavoriteIcon() {
		if(uiHandler == null) {
			return;
		}

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if(isFavorite) {
					heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
				} else {
					heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
				}
			}
		});
	}

	/**
	 * The list is kept in favoriteItems, and the loop compares artist.id with each item's
	 * Singer_ID using ==. For example, an artist id of 123 matches an item whose Singer_ID is 123.
	 * A null list, an empty list, or any category other than "artists" gives false.
	 */
	private boolean checkFavorite(List<TiDalTracksBaseItem> items) {
		favoriteItems  = items;
		if(favoriteItems == null) {
			return false;
		}

		int nCount = favoriteItems.size();
		TiDalTracksBaseItem item;
		for(int i=0; i<nCount; i++) {
			item = favoriteItems.get(i);
			if(category.equals("artists")) {
				if(artist.id == item.Singer_ID) {
					return true;
				}
			}
		}

		return false;
	}

	////////////////////////////////////////////////////////////////
	/// favorite management
	
	private boolean isFavorite = false;
	private TiDalGetUserInfoItem userInfo = null;
	private List<TiDalTracksBaseItem> favoriteItems = null;


	/**
	 * This is true only when a device is selected and its current title, album and artist all
	 * equal the item's values. A difference in any one of the three counts as a different track.
	 */
	private boolean isCurrentTrack(TiDalTracksBaseItem item) {
		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		if(deviceItem == null) {
			return false;
		}

		DeviceInfoExt extendInfo = deviceItem.devInfoExt;

		
		if (extendInfo.albumInfo.title.equals(item.title)
				&& extendInfo.albumInfo.album.equals(item.album)
				&& extendInfo.albumInfo.artist.equals(item.artist)
				) {
			return true;
		}
		
		return false;
	}

	private void showLoading(boolean bshowLoading) {
		((MusicContentPagersActivity) getActivity()).updatePlayControl(true);

		if (bshowLoading) {
			WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.loading));
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {   
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
			}, 3000);
		}
	}

	private void showEmpty(boolean bshowEmpety) {
		if (bshowEmpety) {
			contentLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			contentLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * If one of this artist's tracks is current on the device, this cycles the device: STOPPED and
	 * PAUSED_PLAYBACK go to play, and PLAYING goes to pause. The expected state is recorded
	 * locally before the device reports back, so the button changes at once. Any other status
	 * string is written back unchanged. If none of the tracks is current, the whole list is queued
	 * from the first track.
	 */
	private void togglePlay() {
		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		if(deviceItem == null) {
			return;
		}

		DeviceInfoExt extendInfo = deviceItem.devInfoExt;

		if (isArtistPlaying()) {
			String strState = extendInfo.getDlnaPlayStatus();
			if (strState.equals("STOPPED")) {
				WAApplication.instance.getDeviceController().play();
				strState = "PLAYING";
			} else if (strState.equals("PLAYING")) {
				WAApplication.instance.getDeviceController().pause();
				strState = "PAUSED_PLAYBACK";
			} else if (strState.equals("PAUSED_PLAYBACK")) {
				WAApplication.instance.getDeviceController().play();
				strState = "PLAYING";
			}

			extendInfo.setDlnaPlayStatusByLocal(strState);
			setPlayButtonState(strState);
		}
		else
		{
			playAll(0);
		}
	}

	/**
	 * The check is true if any loaded track matches the device's current title, album and artist.
	 * With no tracks or no device, it is false.
	 */
	private boolean isArtistPlaying() {
		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		if(deviceItem == null) {
			return false;
		}

		DeviceInfoExt extendInfo = deviceItem.devInfoExt;
		
		if (tracks!= null && tracks.size() > 0) {
			int nCount = tracks.size();
			for (int i=0; i<nCount; i++) {
				boolean bPlay = false;
				TiDalTracksBaseItem info = tracks.get(i);

				if (extendInfo.albumInfo.title.equals(info.title)
						&& extendInfo.albumInfo.album.equals(info.album)
						&& extendInfo.albumInfo.artist.equals(info.artist)
						) {
					bPlay = true;
					return bPlay; 
				}
			}
		}
		
		return false;
	}

	/**
	 * STOPPED and PAUSED_PLAYBACK both show the pause drawable, and PLAYING shows the play
	 * drawable. Any other string leaves the button unchanged. The change is posted, so callers may
	 * be on any thread.
	 */
	private void setPlayButtonState(String state) {
		final String status = state;
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (status.equals("STOPPED")) {
					playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
				} else if (status.equals("PLAYING")) {
					playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
				} else if (status.equals("PAUSED_PLAYBACK")) {
					playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
				}
			}
		});
	}

	/**
	 * Entries whose conversion returns null are dropped, and nIndex is not shifted for them, so it
	 * indexes the converted list. togglePlay passes 0, which starts at the first track that
	 * converted.
	 */
	private void playAll(int nIndex) {
		if(tracks == null || tracks.size() <= 0) {
			return;
		} else {
			int nCount = tracks.size();
			List<AlbumInfo> trackList = new ArrayList<AlbumInfo>();
			AlbumInfo info;
			for(int i=0; i<nCount; i++) {
				info = TiDalTracksBaseItem.covert2AlbumInfo(tracks.get(i));
				if(info != null) {
					trackList.add(info);
				}
			}

			String stTitle = titleText.getText().toString();
			String sourceLine = TidalUrlBuilder.buildUrl("artists", "" + artist.id, 0, 50);

			org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase playItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
			playItem.name = stTitle;
			playItem.source = "Tidal";
			playItem.searchUrl = sourceLine;
			playItem.disabled = false;

			PlaylistQueueController.playAlbumList(playItem, trackList, nIndex);
			refreshPlayControlDelayed();
		}
	}

	/**
	 * This leaves the button unchanged when there are no tracks or no device. Otherwise it shows
	 * the device status when this artist is playing, and the STOPPED look when something else is.
	 */
	public void refreshPlayButton() {
		if(tracks == null || tracks.size()<=0) {
			return;
		}

		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		if(deviceItem == null) {
			return;
		}

		DeviceInfoExt extendInfo = deviceItem.devInfoExt;
		if (isArtistPlaying()) {
			setPlayButtonState(extendInfo.getDlnaPlayStatus());
		} else {
			setPlayButtonState("STOPPED");
		}
	}

	
	private void onPostInit() {
	}
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		if(data instanceof MessageMenuObject) {
			MessageMenuObject menuObject = (MessageMenuObject)data;
			if(menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				if(uiHandler == null) {
					return;
				}

				Runnable r = new Runnable() {

					@Override
					public void run() {
						if (tracksAdapter != null) {
							tracksAdapter.notifyDataSetChanged();
						}
						refreshPlayButton();
					}
				};

				uiHandler.post(r);
			}
		}
	}

	@Override
	public void onDestroy() {
		// This drops every pending runnable, including loadingFallback and the delayed indicator
		// hides, so none of them runs after the fragment is destroyed.
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
