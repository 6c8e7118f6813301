/*
 * Shows a detail page for a Tidal album or playlist: a header image, its track list, and the other
 * albums by the same artist, with buttons for favorite, preset, play and search. setSource must
 * run before the fragment is shown. onCreateView then runs initView and bindListeners, and
 * onActivityCreated starts three requests: the source's tracks, the artist's albums, and the
 * user's favorites list. The tracks and albums callbacks each count a reply and call refreshViews
 * once both have answered. The favorites reply sets isFavorite and the heart drawable. Loader
 * callbacks post their view work to uiHandler, and onDestroy clears it.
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

import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.image.ImageLoader.ImageLoadCallback;
import com.galsaza.action.tidal.TidalDataLoader;
import com.galsaza.action.tidal.TidalDataLoader.TidalStringCallback;
import com.galsaza.action.tidal.TidalDataLoader.TidalTracksCallback;
import com.galsaza.action.tidal.TidalSessionManager;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.adapter.tidal.TidalTracksAdapter;
import com.galsaza.adapter.tidal.TidalTracksAdapter.OnItemClickListener;
import com.galsaza.adapter.tidal.TidalTracksAdapter.OnMoreClickListener;
import com.galsaza.adapter.tidal.WhatsNewAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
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
import com.galsaza.view.pagesmsccontent.tidal.detail.OtherAlbumsFragment;
import com.galsaza.view.pagesmsccontent.tidal.detail.TidalDetailFragment;
import com.galsaza.view.pagesmsccontent.tidal.search.TidalSearchFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Observer lets the fragment react to menu messages; update refreshes the lists when a
 * TYPE_FRAGMENT_HIDE message arrives.
 */
public class TidalTracksDetailFragment extends TidalBaseFragment implements Observer {
	
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	
	private LinearLayout tabhostLayout = null;
	private View headerView = null;
	private ImageView headerImage = null;
	private Button heartButton = null;
	private Button presetButton = null;
	private Button playButton = null;
	private TextView subtitleView = null;
	private TextView durationView = null;
	private ExpendListView trackList = null;
	
	private WhatsNewAdapter albumsAdapter = null;
    private LinearLayout albumsContent = null;
	private RelativeLayout albumsTitleLayout = null;
	private TextView albumsGroupView = null;
	private TextView albumsMoreView = null;
	private ExpendGridView albumsGridView = null;
	
	/**
	 * Artist albums from albumsCallback, with the current album removed, and source tracks from
	 * otherTracksCallback; refreshViews binds both to their adapters.
	 */
	private List<TiDalTracksBaseItem> albumItems = null;
	private List<TiDalTracksBaseItem> trackItems = null;
	
	private Handler uiHandler = new Handler();
	
	private TidalTracksAdapter tracksAdapter = null;
	private ImageLoader imageLoader = null;
	
	/**
	 * Set by setSource and read by nearly every request; sourceType picks the id field and URL
	 * kind, compared case-sensitively in some places and case-insensitively in others.
	 */
	private TiDalTracksBaseItem sourceItem = null;
	private String sourceType = "";
	private Resources resources = null;
	
	private boolean autoPlay = false;
	/**
	 * True when the source was found in the user's favorites. The favorite callbacks flip it after
	 * each add or remove, and the heart button click reads it to choose between removing and
	 * adding.
	 */
	private boolean isFavorite = false;
	private TiDalGetUserInfoItem userInfo = null;
	/**
	 * Last favorites list passed to containsSource, kept even when it is null.
	 */
	private List<TiDalTracksBaseItem> currentItems = null;

	
	// The views are refreshed once both the tracks and the other albums requests have finished
	private volatile int requestTotal = 0;
	/**
	 * Incremented only through countReply; each callback compares it with requestTotal after
	 * counting itself.
	 */
	private volatile int completedRequests = 0;
	/**
	 * Only read in this class, so it holds 0; passed as the index argument to the album and
	 * playlist loaders and URL builders.
	 */
	private static int playlistIndex = 0;
	
	/**
	 * Must be called before the fragment is added: initView reads sourceType and onActivityCreated
	 * reads sourceItem. It also re-arms the reply counter. Two replies are expected, one from
	 * otherTracksCallback and one from albumsCallback, so the views refresh when completedRequests
	 * reaches 2. The favorites request in loadTracks is not counted.
	 */
	public void setSource(TiDalTracksBaseItem item, String type, boolean autoplay){
		sourceItem = item;
		sourceType = type;
		autoPlay = autoplay;
		
		requestTotal = 2;
		completedRequests = 0;
	}
	
	/**
	 * The increment is synchronized because ++ on a volatile field is not atomic; two callbacks
	 * finishing at once would otherwise both read 0 and leave the count at 1, so refreshViews
	 * would never run.
	 */
	private synchronized int countReply() {
		return ++completedRequests;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		// The root view is kept across view re-creation. A reused view must be detached from its
		// old parent first, because Android throws when a view that already has a parent is added
		// to a new container.
		if (rootView == null) {
    		rootView = inflater.inflate(R.layout.frag_tidal_tracks_detail, null);
    	}else {
        	ViewGroup parent = (ViewGroup)rootView.getParent();
        	if (parent != null) parent.removeView(rootView);
        }
    	
    	
    	// Order matters: initView creates the buttons and tracksAdapter that bindListeners
    	// attaches listeners to.
    	initView();
		bindListeners();
		onViewsReady();
		
		return rootView;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Draws the header bitmap when it loads, or the default drawable through AlbumArtLoader
        // when it does not.
        ImageLoadCallback callback = new ImageLoadCallback(){

			@Override
			public void onBitmapLoaded(ImageView imageView, Bitmap bitmap) {
				BitmapUtils.setBitmap(imageView, bitmap);
			}

			@Override
			public void onDefaultImage(ImageView imageView, int defResID) {
				AlbumArtLoader.setDefaultImage(imageView, getActivity(), defResID);
			}
        	
        };
        
		// imageLoader is created in initView, which has already run in onCreateView.
		imageLoader.displayImage(sourceItem.albumArtURI, headerImage, R.drawable.sourcemanage_tidalhome_014, callback);
		// All three requests start here. fetchTrackDetails also shows the loading dialog, which
		// the counted callbacks hide. loadTracks posts its request to uiHandler, so the favorites
		// lookup starts only after this method returns.
		fetchTrackDetails();
		loadAlbums();
		loadTracks();
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initView() {
		// Finds every view, sets the fixed header and title state, and creates imageLoader and
		// tracksAdapter. Both objects are used later by onActivityCreated and bindListeners.
		resources = WAApplication.instance.getResources();
		
		headerView = (View)rootView.findViewById(R.id.content_header);
		// Header height is two fifths of screenWidth, using integer division after the multiply. For
		// example, 1080 gives 432.
		headerView.setLayoutParams(new LinearLayout.LayoutParams(WAApplication.instance.screenWidth, WAApplication.instance.screenWidth * 2/5));
		headerImage = (ImageView)rootView.findViewById(R.id.vcontent_header_img);
		heartButton = (Button)rootView.findViewById(R.id.vheart);
		presetButton = (Button)rootView.findViewById(R.id.vpreset);
		playButton = (Button)rootView.findViewById(R.id.vplay);
		
		heartButton.setVisibility(View.VISIBLE);
		headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_014);
		
		// INVISIBLE rather than GONE keeps the preset button's space, so the other header buttons
		// do not shift on devices without preset support.
		if(DeviceProjectChecker.getInstance().isPresetSupported(WAApplication.instance.currentDevice)) {
			presetButton.setVisibility(View.VISIBLE);
		} else {
			presetButton.setVisibility(View.INVISIBLE);
		}
		
		backButton = (Button)rootView.findViewById(R.id.vback);
		titleView = (TextView)rootView.findViewById(R.id.vtitle);
		moreButton = (Button)rootView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
		
		tabhostLayout = (LinearLayout)rootView.findViewById(R.id.tabhost_layout);
		tabhostLayout.setVisibility(View.GONE);
		trackList = (ExpendListView)rootView.findViewById(R.id.vtracks);
		
		albumsContent = (LinearLayout)rootView.findViewById(R.id.content_albums);
		albumsTitleLayout = (RelativeLayout)rootView.findViewById(R.id.vtitle_albums);
		albumsGroupView = (TextView)rootView.findViewById(R.id.grounp_albums);
		albumsMoreView = (TextView)rootView.findViewById(R.id.vmore_albums);
		albumsGridView = (ExpendGridView)rootView.findViewById(R.id.vgrid_albums);
		
		albumsAdapter = new WhatsNewAdapter(this.getActivity(), "ALBUMS", 4);
		albumsGridView.setAdapter(albumsAdapter);
		
		albumsGroupView.setText(resources.getString(R.string.other_albums).toUpperCase());
		
		// The other-albums section stays hidden until refreshViews finds at least one album.
		albumsContent.setVisibility(View.GONE);
	
		if (sourceItem != null) {
			titleView.setText(sourceItem.title);
		}
		
		setEmptyText(rootView, resources.getString(R.string.Load_fail));
		setEmptyVisible(false);
		
		// Captured once; loadTracks later reads userId and sessionId from this copy, while the
		// favorite add and remove calls fetch fresh values from TidalSessionManager.
		userInfo = TidalSessionManager.getInstance().getUserInfo();
		 
		imageLoader = new ImageLoader(getActivity());
		tracksAdapter = new TidalTracksAdapter(this.getActivity(), -1);
		
		// Upper-casing both sides makes the check case-insensitive, so "albums" and "ALBUMS" both
		// hide row icons, while playlists and the other types show them.
		if(sourceType.toUpperCase().equals("albums".toUpperCase())) {
			tracksAdapter.setShowIcons(false);
		} else {
			tracksAdapter.setShowIcons(true);
		}
		
		tracksAdapter.setImageLoader(imageLoader);
		trackList.setAdapter(tracksAdapter);
	}
	
	/**
	 * Requests up to 50 albums of the source's artist, by Singer_ID, at 160x160. The reply goes to
	 * albumsCallback, which is one of the two counted requests.
	 */
	private void loadAlbums() {
		int startIndex = 0;
		int len = 50;
		
		TidalDataLoader.loadArtistAlbums("artists",
				""+sourceItem.Singer_ID,
				"160x160", 
				"ALBUMS",
				startIndex, len, albumsCallback);
	}
	
	@Override
	public void bindListeners() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		presetButton.setOnClickListener(clickListener);
		heartButton.setOnClickListener(clickListener);
		albumsMoreView.setOnClickListener(clickListener);
		
		albumsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openAlbumTrack(position);
			}
		});
		
		tracksAdapter.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(int pos, List<TiDalTracksBaseItem> items) {
				playTrack(pos);
				
			}

		
		});
			
		// Converts the tapped list into AlbumInfo rows and leaves out items that convert to null.
		// It then opens the options popup with the tapped position, anchored at albumsGridView.
		// Option 0 is shown only when the page was opened with autoPlay.
		tracksAdapter.setOnMoreClickListener(new OnMoreClickListener(){

			@Override
			public void onMoreClick(int pos, List<TiDalTracksBaseItem> items) {
				if (items == null || items.size() <= 0) {				
					return;
				}
				
			    int trackCount = items.size();
			    List<AlbumInfo> albumTracks = new ArrayList<AlbumInfo>();
				for (int i=0; i<trackCount; i++){
					TiDalTracksBaseItem item = items.get(i);
					AlbumInfo track = TiDalTracksBaseItem.covert2AlbumInfo(item);
					if (track != null){
						albumTracks.add(track);
					}
				}
				
				setAlbums(albumTracks, pos);
				
				if (autoPlay) {
					setOption0Visible(true);
				}else {
					setOption0Visible(false);
				}
				
				refreshFavoriteVisibility();	
				setOption6Visible( true );	
				setOption7Visible( true );
				updateAppendEnabled();
				showOptionsAt(albumsGridView);
			}
					
		});
	}
	
	/**
	 * albumItems rows keep their album id in song_id, so it is copied into album_id before
	 * TidalDetailFragment receives the item. This changes the shared list entry itself.
	 */
	private void openAlbumTrack(int pos) {
		TidalDetailFragment fragment = new TidalDetailFragment();
	
		TiDalTracksBaseItem item = new TiDalTracksBaseItem();
    	item = albumItems.get(pos);
    	item.album_id = item.song_id;
    	
		fragment.setItem(item, "albums");
    	FragmentHelper.addFragment(this.getActivity(), R.id.vfrag, fragment, true);
	}
	
	
	
	/**
	 * Removing a track from a playlist takes two requests. fetchETag runs first, then
	 * sessionCallback calls removePlaylistItem, and deleteTrackCallback drops the row. The cast
	 * means this only works when the source is a playlist. The delayed runnable hides the loading
	 * dialog after 15 seconds if no callback has hidden it.
	 */
	@Override
		public void onTidalFavoriteRemoved() {
			super.onTidalFavoriteRemoved();
			
			WAApplication.instance.showLoading(this.getActivity(), true, resources.getString(R.string.Please_wait));
			
			uiHandler.postDelayed(new Runnable(){

				@Override
				public void run() {
					WAApplication.instance.showLoading(TidalTracksDetailFragment.this.getActivity(), false, null);
				}
				
			}, 15000);
			
			TidalDataLoader.fetchETag("playlists", ((TiDalPlaylistsTracksItem) sourceItem).uuid, playlistIndex, sourceItem.track, sessionCallback);
		}
	
	/**
	 * On success, removes the row chosen in the options popup from the adapter's list, tells the
	 * message bus that My Music playlists changed, and re-runs refreshViews. When the adapter has
	 * no list, it shows the empty text instead.
	 */
	private TidalStringCallback deleteTrackCallback = new TidalStringCallback() {

		// Runs on a loader thread. UI work is posted to uiHandler, which belongs to the looper of
		// the thread that constructed the fragment.
		@Override
		public void onResult(String result) {
            if (uiHandler == null) {
                return;
            }
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Delete_success));
                    if (tracksAdapter == null) {
                        return;
                    }
                    List<TiDalTracksBaseItem> items = tracksAdapter.getItems();
                    if (items == null) {
                        setEmptyVisible(true);
                        return;
                    }
                    items.remove(optionsPopup.position);
                    MessageItem message = new MessageItem(MessageType.Type_My_Music_Playlists);
    				TidalMessageBus.getInstance().post(message);
                    
                    refreshViews();
                }

            });

		}

		@Override
		public void onError(Throwable t) {
			
            if (uiHandler == null) {
                return;
            }
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Delete_fail));
                }
            });
		}
	};
	
	/**
	 * Second step of a track delete. It passes the playlist uuid, the popup row position, the
	 * session id and the fetchETag result to removePlaylistItem. Failure hides the loading dialog
	 * and shows the delete-failed toast.
	 */
	TidalStringCallback sessionCallback = new TidalStringCallback() {
		
		@Override
		public void onResult(String result) {
			String etag = TidalSessionManager.getInstance().getUserInfo().sessionId;
			TidalDataLoader.removePlaylistItem(((TiDalPlaylistsTracksItem) sourceItem).uuid,
					optionsPopup.position, etag, result, deleteTrackCallback);
		}

		@Override
		public void onError(Throwable t) {
			if (uiHandler == null) {
				return;
			}
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Delete_fail));
				}
			});
		}
	};
	
	/**
	 * Dispatches by view identity against the fields set in initView. The heart button adds or
	 * removes the favorite depending on isFavorite.
	 */
	View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if (v == backButton){
				FragmentHelper.popBackStack(getActivity());
			}else if (v == moreButton) {
				TidalSearchFragment fragment = new TidalSearchFragment();
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
			}else if (v == heartButton) {
				if (isFavorite) {
					removeSourceFromFavorites();
				}else {
					addSourceToFavorites();
				}
			}else if (v == presetButton) {
				addToPreset();
			}else if (v == playButton) {
				togglePlayback();
			}else if (v == albumsMoreView){
				OtherAlbumsFragment fragment = new OtherAlbumsFragment();
				fragment.setItems(albumItems, sourceType);
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
			}
		}
		
	};
	
	/**
	 * On success, posts a My Music refresh message only while the fragment is attached: the
	 * playlists type when sourceType is exactly "playlists", otherwise the album type. It then
	 * flips isFavorite and shows the selected heart.
	 */
	private TidalStringCallback addFavoriteCallback = new TidalStringCallback(){

		@Override
		public void onResult(String result) {
			if (uiHandler == null) {
				return;
			}
			uiHandler.post(new Runnable(){

				@Override
				public void run() {
					if(getActivity() != null) {
						MessageItem message;
						if(sourceType.equals("playlists")) {
							message = new MessageItem(MessageType.Type_My_Music_Playlists);
						} else {
							message = new MessageItem(MessageType.Type_My_Music_Album);
						}
						TidalMessageBus.getInstance().post(message);
					}
					
					isFavorite = !isFavorite;
					
					WAApplication.instance.showLoading(getActivity(), false, null);
					heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
					WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Added_successfully));
				}
				
			});
	
		}

		@Override
		public void onError(Throwable t) {
			if (uiHandler == null) {
				return;
			}
			uiHandler.post(new Runnable(){

				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Added_failed));
				}
			});
		}
		
	};
	
	/**
	 * Picks the favorite id the same way as playTrack and fetchTrackDetails. A playlist item is
	 * detected by its class and uses its uuid. Lowercase "albums" uses album_id, and every other
	 * type uses song_id as an album. For example, sourceType "EPSANDSINGLES" with song_id 123
	 * sends type "albums", label "albumId" and id "123".
	 */
	private void addSourceToFavorites() {
		WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
		
		uiHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
			
		}, 15000);
		
		setEmptyVisible(false);
		
		String userId = TidalSessionManager.getInstance().getUserInfo().userId;
		String sessionId = TidalSessionManager.getInstance().getUserInfo().sessionId;
		
		String id = "";
		String type = "";
		String label = "";
		if(sourceItem instanceof TiDalPlaylistsTracksItem) {
			id = ((TiDalPlaylistsTracksItem)sourceItem).uuid;
			type = "playlists";
			label = "uuid";
		} else if(sourceType.equals("albums")) {
			id = ""+sourceItem.album_id;
			type = "albums";
			label = "albumId";
		} else if(sourceType.equals("ALBUMS") || sourceType.equals("EPSANDSINGLES") || sourceType.equals("COMPILATIONS")) {
			id = ""+sourceItem.song_id;
			type = "albums";
			label = "albumId";
		} else {
			id = ""+sourceItem.song_id;
			type = "albums";
			label = "albumId";
		}
		
		TidalDataLoader.addFavorite(userId, type, label, id, sessionId, addFavoriteCallback);
		
	}
	
	private void removeSourceFromFavorites() {
		WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));

		uiHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}

		}, 15000);

		setEmptyVisible(false);
		
		String userId = TidalSessionManager.getInstance().getUserInfo().userId;
		String sessionId = TidalSessionManager.getInstance().getUserInfo().sessionId;
		
		String id = "";
		String type = "";
		// Unlike addSourceToFavorites, this check ignores case and reads album_id for all album types. It
		// relies on containsSource having copied song_id into album_id. Any other source type
		// sends an empty id and type.
		if(sourceType.equalsIgnoreCase("albums") || sourceType.equalsIgnoreCase("EPSANDSINGLES") || sourceType.equalsIgnoreCase("COMPILATIONS")) {
			id = ""+sourceItem.album_id;
			type = "albums";
		} else if(sourceType.equalsIgnoreCase("playlists")) {
			id = ((TiDalPlaylistsTracksItem)sourceItem).uuid;
			type = "playlists";
		}
		
		TidalDataLoader.removeFavorite(userId, type, id, sessionId, removeFavoriteCallback);
	}
	
	/**
	 * Mirrors addFavoriteCallback: it posts the same bus message, flips isFavorite back and resets
	 * the heart drawable.
	 */
	private TidalStringCallback removeFavoriteCallback = new TidalStringCallback(){

		@Override
		public void onResult(final String result) {
			if (uiHandler == null) {
				return;
			}
			uiHandler.post(new Runnable(){

				@Override
				public void run() {					
					if(getActivity() != null) {
						MessageItem message;
						if(sourceType.equals("playlists")) {
							message = new MessageItem(MessageType.Type_My_Music_Playlists);
						} else {
							message = new MessageItem(MessageType.Type_My_Music_Album);
						}
						TidalMessageBus.getInstance().post(message);
					}
					
					isFavorite = !isFavorite;
					
					heartButton.setBackgroundResource(R.drawable.select_icon_heart);	
					WAApplication.instance.showLoading(getActivity(), false, null);
					WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Delete_success));
					
				}
				
			});
	
		}

		@Override
		public void onError(Throwable t) {
			if (uiHandler == null) {
				return;
			}
			uiHandler.post(new Runnable(){

				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Delete_fail));
				}
			});
		}
		
	};
	
	/**
	 * Plays the whole list starting at pos. It converts every item to AlbumInfo, builds a queue
	 * source named after the page title, and hands both to PlaylistQueueController. In a
	 * MusicContentPagersActivity it then switches to indicator tab 2. The local variable declared
	 * below shadows the sourceItem field, which is why the field is read through this.sourceItem.
	 */
	private void playTrack(int pos) {
		List<TiDalTracksBaseItem> items = tracksAdapter.getItems();
		if (items == null || items.size() <= 0) {
			return;
		}
		
		// Build the list of album infos
	    int trackCount = items.size();
	    List<AlbumInfo> albumTracks = new ArrayList<AlbumInfo>();
		for (int i=0; i<trackCount; i++){
			TiDalTracksBaseItem item = items.get(i);
			AlbumInfo track = TiDalTracksBaseItem.covert2AlbumInfo(item);
			if (track != null){
				albumTracks.add(track);
			}
		}
		
		String id = "";
		if(sourceItem instanceof TiDalPlaylistsTracksItem) {
			id = ((TiDalPlaylistsTracksItem)sourceItem).uuid;
		} else if(sourceType.equals("albums")) {
			id = ""+sourceItem.album_id;
		} else if(sourceType.equals("ALBUMS") || sourceType.equals("EPSANDSINGLES") || sourceType.equals("COMPILATIONS")) {
			id = ""+sourceItem.song_id;
		} else {
			id = ""+sourceItem.song_id;
		}
		
		String url = "";
		// Playlist URLs pass a fixed 0 as the index and album URLs pass playlistIndex; both are 0
		// in this class.
		if(sourceType.equals("playlists")) {
			url = TidalUrlBuilder.buildPlaylistUrl("playlists", id, 0, sourceItem.track);
		} else {
			url = TidalUrlBuilder.buildAlbumUrl(id, playlistIndex, sourceItem.track);
		}
		
		org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
		sourceItem.name = this.sourceItem.title;
		sourceItem.source = "Tidal";
		sourceItem.searchUrl = url;
		sourceItem.disabled = false;
		
		PlaylistQueueController.playAlbumList(sourceItem, albumTracks, pos);

		if (this.getActivity() != null && this.getActivity() instanceof MusicContentPagersActivity) {
			MusicContentPagersActivity activity = (MusicContentPagersActivity) this.getActivity();
			activity.selectIndicatorTab(2);
		}
		
		refreshPlayControlDelayed();
	}
	
	/**
	 * When the device is already playing a track from this list, this toggles that track's DLNA
	 * state: STOPPED or PAUSED_PLAYBACK calls play, and PLAYING calls pause. The new state is
	 * stored locally so the button updates without waiting for the device to report. Any other
	 * status is stored again unchanged. When the device is playing something else, this starts the
	 * list from its first track instead.
	 */
	private void togglePlayback(){
		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		if (deviceItem == null) return;

		DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
		
		if(isPlayingOnDevice()) {
			String status = deviceInfoExt.getDlnaPlayStatus();
			if (status.equals("STOPPED")){
				WAApplication.instance.getDeviceController().play();
				status = "PLAYING";
			}else if (status.equals("PLAYING")){
				WAApplication.instance.getDeviceController().pause();
				status = "PAUSED_PLAYBACK";
			}
			else if (status.equals("PAUSED_PLAYBACK")){
				WAApplication.instance.getDeviceController().play();
				status = "PLAYING";
			}
			
			deviceInfoExt.setDlnaPlayStatusByLocal(status);
			updatePlayButton(status);
		} else {
			playTrack(0);
		}
	}
	
	/**
	 * Matches the device's current track by title, album and artist together, and stops at the
	 * first match. An empty list returns false.
	 */
	private boolean isPlayingOnDevice() {
		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		if (deviceItem == null) return false;

		DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
		
		List<TiDalTracksBaseItem> items = tracksAdapter.getItems();
		boolean isFound = false;
		for(int i=0;i<items.size();i++) {
			TiDalTracksBaseItem album = items.get(i);
			
			if(deviceInfoExt.albumInfo.title.equals(album.title) 
				&& deviceInfoExt.albumInfo.album.equals(album.album)
				&& deviceInfoExt.albumInfo.artist.equals(album.artist)) {
				isFound = true;
				break;
			}
		}
		
		return isFound;
	}

	/**
	 * Posted to uiHandler so it can be called from any thread.
	 */
	private void updatePlayButton(final String status) {
		// Posted to uiHandler so the method can be called from any thread. PLAYING shows the play
		// drawable; STOPPED and PAUSED_PLAYBACK show the pause drawable.
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (status.equals("STOPPED")){
					playButton.setBackgroundResource(R.drawable.select_icon_preset_pause);
				}else if (status.equals("PLAYING")){
					playButton.setBackgroundResource(R.drawable.select_icon_preset_play);
				}else if (status.equals("PAUSED_PLAYBACK")){
					playButton.setBackgroundResource(R.drawable.select_icon_preset_pause);
				}
			}
		});
	}
	
	/**
	 * Called from the refreshViews runnable after tracks are bound. The button changes only when
	 * the list has items and a device is selected. Otherwise the list is just redrawn.
	 */
	public void updatePlayingState(){
		if(tracksAdapter == null) return;
		
		List<TiDalTracksBaseItem> items = tracksAdapter.getItems();
		if (items.size() > 0){
			DeviceItem deviceItem = WAApplication.instance.currentDevice;
			if (deviceItem == null) return;

			DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
						
			boolean isPlaying = isPlayingOnDevice();
			if(isPlaying) {
				String status = deviceInfoExt.getDlnaPlayStatus();				
				updatePlayButton(status);
			} else {
				updatePlayButton("STOPPED");
			}
		}
		
		tracksAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Saves the current list as a preset. It uses the same id and URL choice as playTrack, plus
	 * the header art URL. The queue name is the title with the formatted local time appended.
	 * Nothing happens when the adapter has no tracks.
	 */
	private void addToPreset() {
		if(tracksAdapter == null) return;
		
		List<TiDalTracksBaseItem> items = tracksAdapter.getItems();
		if (items == null || items.size() <= 0)  {
			return;
		}
		
		List<AlbumInfo> albumTracks = new ArrayList<AlbumInfo>();
		int trackCount = items.size();
		for (int i=0; i<trackCount; i++) {
			TiDalTracksBaseItem item = items.get(i);
			AlbumInfo track = TiDalTracksBaseItem.covert2AlbumInfo(item);
			if (track != null) {
				albumTracks.add(track);
			}
		}
		
		// Create the preset item
		PresetModeItem presetItem = new PresetModeItem();
		presetItem.activity = this.getActivity();
		presetItem.parent = albumsGridView;
		
		String id = "";
		if(sourceItem instanceof TiDalPlaylistsTracksItem) {
			id = ((TiDalPlaylistsTracksItem)sourceItem).uuid;
		} else if(sourceType.equals("albums")) {
			id = ""+sourceItem.album_id;
		} else if(sourceType.equals("ALBUMS") || sourceType.equals("EPSANDSINGLES") || sourceType.equals("COMPILATIONS")) {
			id = ""+sourceItem.song_id;
		} else {
			id = ""+sourceItem.song_id;
		}
		
		String url = "";
		if(sourceType.equals("playlists")) {
			url = TidalUrlBuilder.buildPlaylistUrl("playlists", id, 0, sourceItem.track);
		} else {
			url = TidalUrlBuilder.buildAlbumUrl(id, playlistIndex, sourceItem.track);
		}
		
		presetItem.search_id = 0;
		presetItem.searchUrl = url;
		presetItem.title = sourceItem.title;
		presetItem.search_page = 0;
		presetItem.page_count = 0;
		presetItem.strImgUrl = sourceItem.albumArtURI;
		presetItem.albumlist = albumTracks;
		presetItem.queueName = sourceItem.title + PresetModeItem.getLocalFormatTime();
		presetItem.sourceType = "Tidal";
		presetItem.isRadio = false;
		
		// Save
		PresetSaver saver = new PresetSaver();
		saver.savePreset(presetItem);
	}
	
	/**
	 * Takes empty or filled flags on the calling thread and applies them on uiHandler. For
	 * example, 0 albums and 12 tracks hides the albums section and binds the 12 tracks. When both
	 * lists are empty, it only hides the loading dialog and leaves the views as they were.
	 */
	private void refreshViews() {
        final boolean emptyAlbums = ((albumItems == null) || (albumItems.size() == 0));
        final boolean emptyTracks = ((trackItems == null) || (trackItems.size() == 0));
        
        if (!emptyAlbums || !emptyTracks) {
            if (uiHandler == null) {
                return;
            }
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (emptyAlbums) {
                        albumsContent.setVisibility(View.GONE);
                    } else {
                        albumsContent.setVisibility(View.VISIBLE);
                        albumsAdapter.setItems(albumItems);
                        albumsAdapter.notifyDataSetChanged();
                    }

                    if (emptyTracks) {
                        trackList.setVisibility(View.GONE);
                    } else {
                        trackList.setVisibility(View.VISIBLE);
                        tracksAdapter.setItems(trackItems);
                        tracksAdapter.notifyDataSetChanged();
                        updatePlayingState();
                    }
                    
                }

            });

        } else {
            WAApplication.instance.showLoading(this.getActivity(), false, null);
        }
	}
	
	/**
	 * Receives the user's favorites list, not this source's tracks. containsSource decides from it
	 * whether the heart is selected. On error the heart is redrawn from the current isFavorite.
	 */
	TidalTracksCallback tracksLoadCallback = new TidalTracksCallback(){
		
		@Override
		public void onTracksLoaded(String urlString, int startIndex,
				final List<TiDalTracksBaseItem> items) {
            if (uiHandler == null) {
                return;
            }
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    isFavorite = containsSource(items);
                    updateFavoriteButton();
                }

            });
		}

		@Override
		public void onError(Throwable t) {
			updateFavoriteButton();
		}
	};
	
	/**
	 * Fetches up to 9999 of the user's favorites of the matching kind. The type check ignores
	 * case. Any other sourceType sends no request, so isFavorite stays false. This request is not
	 * counted in requestTotal.
	 */
	private void loadTracks() {
        if (uiHandler == null) {
            return;
        }
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (sourceType.equalsIgnoreCase("playlists")) {
                    int startIndex = 0;
                    int len = 9999;

                    TidalDataLoader.loadFavoritePlaylists(userInfo.userId,
                            "playlists",
                            userInfo.sessionId,
                            "320x214",
                            startIndex, len,
                            tracksLoadCallback);
                } else if (sourceType.equalsIgnoreCase("albums") || sourceType.equalsIgnoreCase("EPSANDSINGLES")
                        || sourceType.equalsIgnoreCase("COMPILATIONS")) {
                    int startIndex = 0;
                    int len = 9999;

                    TidalDataLoader.loadFavorites(userInfo.userId,
                            "albums",
                            userInfo.sessionId,
                            "160x160",
                            startIndex, len,
                            tracksLoadCallback);
                } else if (sourceType.equalsIgnoreCase("artists")) {
                    int startIndex = 0;
                    int len = 9999;

                    TidalDataLoader.loadFavorites(userInfo.userId,
                            "artists",
                            userInfo.sessionId,
                            "320x214",
                            startIndex, len,
                            tracksLoadCallback);
                }
            }

        });
	}
	
	/**
	 * Returns whether the source appears in the favorites list, and can also write album_id on
	 * sourceItem. An "albums" source matches on a non-zero album_id, or on its song_id against the
	 * favorite's album_id, which then copies song_id into album_id. For example, album_id 0 with
	 * song_id 77 and a favorite with album_id 77 returns true and sets album_id to 77.
	 * EPSANDSINGLES and COMPILATIONS copy song_id into album_id on the first loop pass, so an
	 * empty list leaves it unchanged. removeSourceFromFavorites depends on these copies.
	 */
	private boolean containsSource(List<TiDalTracksBaseItem> items) {
		currentItems = items;
		if(currentItems == null) {
			return false;
		}
		
		int count = currentItems.size();
		for(int i=0;i<count;i++) {
			TiDalTracksBaseItem item = currentItems.get(i);
			
			if(sourceType.equalsIgnoreCase("playlists")) {
				// Both casts assume a playlist source and a list of playlist items, which
				// loadTracks requests for this type.
				if(((TiDalPlaylistsTracksItem)sourceItem).uuid.equals(((TiDalPlaylistsTracksItem)item).uuid)) {
					return true;
				}
			} else if(sourceType.equalsIgnoreCase("albums")) {
				if(sourceItem.album_id == item.album_id && sourceItem.album_id != 0) {
					sourceItem.album_id = sourceItem.album_id;
					return true;
				} else if(sourceItem.song_id == item.album_id) {
					sourceItem.album_id = sourceItem.song_id;
					return true;
				}
			} else if(sourceType.equalsIgnoreCase("EPSANDSINGLES")) {
				sourceItem.album_id = sourceItem.song_id;
				
				if(sourceItem.album_id == item.album_id) {
					return true;
				}
			} else if(sourceType.equalsIgnoreCase("COMPILATIONS")) {
				sourceItem.album_id = sourceItem.song_id;
				
				if(sourceItem.album_id == item.album_id) {
					return true;
				}
			} else if(sourceType.equalsIgnoreCase("artists")) {
				if(sourceItem.Singer_ID == item.Singer_ID) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Posted so the callbacks can call it from any thread. It shows the selected or default heart
	 * drawable depending on isFavorite.
	 */
	private void updateFavoriteButton() {
        if (uiHandler == null) {
            return;
        }
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (isFavorite) {
                    heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                } else {
                    heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
                }
            }

        });
	}
	
	/**
	 * Shows the loading dialog with a 15-second fallback that hides it, then requests the source's
	 * tracks at 320x320. The id is chosen with the same rules as addSourceToFavorites. The reply
	 * goes to otherTracksCallback as one of the two counted requests.
	 */
	private void fetchTrackDetails() {
		WAApplication.instance.showLoading(this.getActivity(), true, resources.getString(R.string.Please_wait));
		
		uiHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				WAApplication.instance.showLoading(TidalTracksDetailFragment.this.getActivity(), false, null);
			}
			
		}, 15000);
		
		setEmptyVisible(false);
		
		TiDalTracksBaseItem p = sourceItem;
		String id = "";
		String imageSize = "320x320";
		String eTag = "";
		if(p instanceof TiDalPlaylistsTracksItem) {
			id = ((TiDalPlaylistsTracksItem)p).uuid;
		} else if(sourceType.equals("albums")) {
			id = ""+p.album_id;
		} else if(sourceType.equals("ALBUMS") || sourceType.equals("EPSANDSINGLES") || sourceType.equals("COMPILATIONS")) {
			id = ""+p.song_id;
		} else {
			id = ""+p.song_id;
		}
		
		// This check is case-sensitive, so only lowercase "playlists" loads through
		// loadPlaylistTracks. Everything else is loaded as an album.
		if(sourceType.equals("playlists")) {
			TidalDataLoader.loadPlaylistTracks("playlists", id, imageSize, eTag, playlistIndex, sourceItem.track, otherTracksCallback);
		} else {
			TidalDataLoader.loadAlbumTracks(id, imageSize, eTag, playlistIndex, sourceItem.track, otherTracksCallback);
		}
	}
	
	TidalTracksCallback otherTracksCallback = new TidalTracksCallback(){

		@Override
		public void onTracksLoaded(String urlString, int startIndex,
				final List<TiDalTracksBaseItem> items) {
			// Counting happens before anything else, so the completion check below includes this
			// reply. The albums reply is stored and checked in the same way.
			countReply();

            if (uiHandler == null) {
                return;
            }

            trackItems = items;
            // Whichever counted reply arrives second hides the loading dialog and refreshes.
            // refreshViews posts its own view work, so calling it here is not tied to the UI
            // thread.
            if (completedRequests >= requestTotal) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                refreshViews();
            }

		}

		@Override
		public void onError(Throwable t) {
			// A failure still counts as a reply, so a failed track request does not stop the
			// albums result from being shown. trackItems keeps its earlier value, which is null on
			// a first load.
			countReply();
			
            if (uiHandler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }
            
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (tracksAdapter == null) {
                        return;
                    }

                    if (completedRequests >= requestTotal) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        refreshViews();
                    }
                }
            });
		}
	};
	
	/**
	 * Stores the artist's albums after removing the one being shown. Each scanned album gets its
	 * song_id copied into album_id until the current album is found; that first match is removed
	 * and the scan stops. For example, a source album_id of 55 and song_ids 10, 55 and 70 leaves
	 * albums 10 and 70. Album 70 keeps its old album_id, which openAlbumTrack copies again on
	 * click.
	 */
	TidalTracksCallback albumsCallback = new TidalTracksCallback(){

		@Override
		public void onTracksLoaded(String urlString, int startIndex,
				final List<TiDalTracksBaseItem> items) {
			countReply();
			
            if (uiHandler == null) {
                return;
            }
            
            // Drop the current album from the artist's other albums
            if(items != null) {
            	for(int i=0;i<items.size();i++) {
            		TiDalTracksBaseItem album = items.get(i);
            		album.album_id = album.song_id;
            		if(album.album_id == sourceItem.album_id) {
            			items.remove(album);
            			break;
            		}
            	}
            }

            albumItems = items;

            if (completedRequests >= requestTotal) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                refreshViews();
            }
		}

		@Override
		public void onError(Throwable t) {
			// Counted for the same reason as the tracks error. albumItems keeps its earlier value,
			// and refreshViews hides the section when it is null or empty.
			countReply();
			
            if (uiHandler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }
            
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (tracksAdapter == null) {
                        return;
                    }
                    
                    if (completedRequests >= requestTotal) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        refreshViews();
                    }
                }
            });
		}
	};
	
	/**
	 * super.update runs first. When a hidden-fragment message arrives after the views exist, the
	 * stored lists are bound again.
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
        if (data instanceof MessageMenuObject) {
        	MessageMenuObject message = (MessageMenuObject)data;
        	if(message.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            	if (tracksAdapter == null) return;
            	refreshViews();
            }
        }
        
    }
	
	@Override
	public void onDestroy() {
		// Removes every pending runnable, including the 15-second loading fallbacks and queued
		// view updates, so none of them runs against a destroyed fragment.
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
