/*
 * Shows a discovery page built from up to three sections: playlists, albums and tracks. When the
 * activity is created, a loading indicator is shown and the discovery main list is requested. Its
 * callback stores the main items and calls loadSections. loadSections picks, for each type, the
 * first main item that has it and requests up to 50 items. Each section result is counted and
 * stored by type, and once the count reaches the expected number the sections are built and posted
 * to the adapter through the handler. Adapter callbacks open detail, playlist or tracks fragments,
 * queue tracks for playback, or show an options menu.
 */
package com.galsaza.view.pagesmsccontent.tidal.discovery;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.tidal.TidalDataLoader;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.adapter.tidal.TidalMixedSectionAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.TidalBaseFragment;
import com.galsaza.view.pagesmsccontent.tidal.detail.TidalDetailFragment;
import com.galsaza.view.pagesmsccontent.tidal.search.TidalSearchFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * startOffset is static, so every instance of this fragment shares it; the counters are per
 * instance and reset before each set of section loads. The section build runs once completedLoads
 * reaches expectedLoads.
 */
public class DiscoveryFragment extends TidalBaseFragment implements Observer{
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	/**
	 * Number of section requests issued by the latest loadSections, from 0 to 3 with one per
	 * content type. It is volatile so that reads in the section callbacks see the latest write
	 * from any thread.
	 */
	private volatile int expectedLoads = 0;
	private volatile int completedLoads = 0;
	private static int startOffset = 0;
	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs the
	 * fragment, so every post below runs on that thread.
	 */
	private Handler  handler = new Handler();
    private Resources resources = null;
    
    /**
     * Each section list stays null until a non-empty list of that type arrives, and
     * buildWhatsNewItems adds a section only for non-null lists.
     */
    private List<TiDalTracksBaseItem> playlistItems = null;
    private List<TiDalTracksBaseItem> albumItems = null;
    private List<TiDalTracksBaseItem> trackItems = null;
	/**
	 * Main list from the last non-empty onListLoaded. It is used to find the tracks source for
	 * playback and is handed to the playlist and tracks fragments.
	 */
	private List<TiDalMainBaseItem> mainItems = null;
    
	private ImageLoader loader = null;
	private ListView listView = null;
	private TidalMixedSectionAdapter adapter = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// contentView is reused across view recreation, and Android rejects adding a view that
    	// still has a parent, so it is detached from its old parent first.
    	if ( contentView == null) {
			contentView = inflater.inflate(R.layout.frag_tidal_discovery_main, null);
		}else {
			ViewGroup parent = (ViewGroup)contentView.getParent();
			if (parent != null) parent.removeView(contentView);
		}
    	
		// initView creates the buttons and adapter that bindListeners attaches to, so this order
		// must hold.
		initView();
		bindListeners();
		onViewsReady();
		
		return contentView;
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// loadMainData needs resources, which initView sets in onCreateView before this callback
		// runs.
		loadMainData();
	}
    
    @Override
    public void initView() {
    	resources = WAApplication.instance.getResources();
		backButton = (Button)contentView.findViewById(R.id.vback);
		titleView = (TextView)contentView.findViewById(R.id.vtitle);
		moreButton = (Button)contentView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
		listView = (ListView)contentView.findViewById(R.id.vlist);
		
		titleView.setText(resources.getString(R.string.TIDAL_Discovery).toUpperCase());
		// The failure text stays hidden until a load fails or returns nothing.
		setEmptyText(contentView, resources.getString(R.string.Load_fail));
		setEmptyVisible(false);
		
		loader = new ImageLoader(getActivity());
		adapter = new TidalMixedSectionAdapter(getActivity());
		adapter.setImageLoader(loader);
		listView.setAdapter(adapter);
    }
    
    @Override
	public void bindListeners() {
    	
    	moreButton.setOnClickListener(clickListener);
    	backButton.setOnClickListener(clickListener);
    	
    	adapter.setClickListener(new TidalMixedSectionAdapter.SectionClickListener() {
			
			@Override
			public void onTypeClick(int lineIndex,final String type) {
				TidalDetailFragment fragment = new TidalDetailFragment();
				TiDalTracksBaseItem detailItem = new TiDalTracksBaseItem();
			
				// Only for "albums" is the detail item built from albumItems at lineIndex, with
				// album_id copied from song_id; for any other type an empty item is passed along
				// with the type.
				if (!type.equals("playlists") && type.equals("albums")) {
					detailItem = TiDalTracksBaseItem.covert2TracksBaseItem(albumItems.get(lineIndex));
					detailItem.album_id = detailItem.song_id;
				}
			
				fragment.setItem(detailItem, type);
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
			}

			@Override
			public void onSectionClick(int lineIndex, final TidalWhatsNewMainItem item) {
				TidalPlaylistFragment playlistFragment = new TidalPlaylistFragment();
				// Passes the whole main list, the current title and the clicked section's type.
				playlistFragment.setItems(mainItems, titleView.getText().toString(), item.mTrackType);
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, playlistFragment, true);
			}
		});
    	
    	adapter.setEventListener(new TidalMixedSectionAdapter.SectionEventListener() {
			
			@Override
			public void onTypeClick(int lineIndex, String type) {
				// Play all loaded tracks, starting at the clicked one
				int size = 0;
				
				// Nothing is played unless a tracks section has loaded.
				if (trackItems == null || trackItems.size() <= 0) {
					return;
				}
				
				size = trackItems.size();
				List<AlbumInfo> list = new ArrayList<AlbumInfo>();
				for (int i = 0; i < size; i++) {
					AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(trackItems.get(i));
					if (info != null) {
						list.add(info);
					}
				}
				
				String trackName = titleView.getText().toString();
				boolean found = false;
				int position = -1;
				// Picks the first main item with hasTracks, the same item loadSections used for
				// the tracks request, so the queue's URL points at the tracks shown.
				for (int i = 0; i < mainItems.size(); i++) {
					TiDalMainBaseItem mainItem = mainItems.get(i);
					if (mainItem != null && mainItem.hasTracks) {
						position = i;
						found = true;
						break;
					}
				}
				
				if (!found) {
					return;
				}
				
				TiDalMainBaseItem mainItem = mainItems.get(position);
				if (mainItem == null) {
					return;
				}
				
				// Uses the same startOffset and page size of 50 as the section request.
				String path = TidalUrlBuilder.buildUrl("discovery", mainItem.path, type, startOffset, 50);
				// Describes the queue source with the page title as name, "Tidal" as source and
				// the built URL as searchUrl.
				org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase si = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
				si.name = trackName;
				si.source = "Tidal";
		        si.searchUrl = path;
				si.disabled = false;
		        
				// Starts playback of the converted list at the clicked index; when hosted by
				// MusicContentPagersActivity, the pager then switches to tab index 2.
				PlaylistQueueController.playAlbumList(si, list, lineIndex);
				if (getActivity() != null && getActivity() instanceof MusicContentPagersActivity) {
					((MusicContentPagersActivity)getActivity()).selectIndicatorTab(2);
				}
				
				refreshPlayControlDelayed();
			}
			
			@Override
			public void onSectionMore(int lineIndex, final TidalWhatsNewMainItem item) {
				// Goto the tidal section list
				TidalTracksFragment tracksFragment = new TidalTracksFragment();
				tracksFragment.setItems(mainItems, titleView.getText().toString(), item.mTrackType);
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, tracksFragment, true);
			}
			
			@Override
			public void onTrackClick(int lineIndex, List<TiDalTracksBaseItem> list) {
				// A null or empty list opens no menu.
				if (list != null && list.size() > 0) {
					int size = list.size();
					List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
					for (int i = 0; i < size; i++) {
						AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(list.get(i));
						if (info != null) {
							albumList.add(info);
						}
					}
					// Sets up the options menu for the converted tracks with option 0 hidden and
					// options 6 and 7 shown, anchored to the list view.
					setAlbums(albumList,lineIndex);
					setOption0Visible(false);
					refreshFavoriteVisibility();
					setOption6Visible(true);
					setOption7Visible(true);
					showOptionsAt(listView);
				}
			}
		});
    }
	
	/**
	 * The back button pops this fragment and the more button opens the search fragment.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragmentHelper.popBackStack(getActivity());
			}else if (v == moreButton) {
				TidalSearchFragment fragment = new TidalSearchFragment();
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment,true);
			}
		}
	};
	
    private void loadMainData() {
		WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
		// Timeout that hides the loading indicator after 20 seconds (20*1000 ms) whatever the
		// outcome; onDestroy removes it if it is still pending.
		handler.postDelayed(new Runnable() {
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 20*1000);
		
		setEmptyVisible(false);
		
		// The request is posted rather than called, so it starts after the current lifecycle
		// callback returns.
		handler.post(new Runnable() {
			public void run() {
				TidalDataLoader.loadDiscovery(mainCallback);
			}
		});
	}
    
    TidalDataLoader.TidalListCallback mainCallback = new TidalDataLoader.TidalListCallback() {
    	
		public void onError(java.lang.Throwable error) {
			if (handler == null) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				return;
			}
			
			// Runs on the handler thread and keeps the failure text hidden if an earlier load left
			// main items.
			handler.post(new Runnable() {
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					if (mainItems != null && mainItems.size() > 0) {
						setEmptyVisible(false);
					}else {
						setEmptyVisible(true);
					}
				}
			});
		};
		
		public void onListLoaded(List<TiDalMainBaseItem> list) {
			if (handler == null) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				return;
			}
			
			// An empty main list ends loading and requests no sections, so the counters are not
			// touched.
			if (list == null || list.size() <= 0) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				setEmptyVisible(true);
				return;
			}
			
			setEmptyVisible(false);
			
			mainItems = list;
			loadSections(list);
		};
	};
	
    /**
     * Worked example: for a main list [A with albums, B with playlists and tracks], playlistIndex
     * is 1, albumIndex 0, trackIndex 1 and expectedLoads 3; one main item can supply several
     * types.
     */
    private void loadSections(List<TiDalMainBaseItem> list) {
    	if (list == null || list.size() <= 0) {
    		return;
    	}
    	
    	int size = list.size();
    	int playlistIndex = -1;
    	int albumIndex = -1;
    	int trackIndex = -1;
    	
    	boolean foundPlaylist = false;
    	boolean foundAlbum = false;
    	boolean foundTrack = false;
    	
    	TiDalMainBaseItem mainItem = null;
    	// Reset under the same lock as countLoad, before any request of this batch is issued.
    	synchronized (this) {
    		expectedLoads = 0;
    		completedLoads = 0;
    	}
    	
    	for (int i = 0; i < size; i++) {
			mainItem = list.get(i);
			if (mainItem != null) {
				if (!foundPlaylist && mainItem.hasPlaylists) {
					foundPlaylist = true;
					playlistIndex = i;
					expectedLoads++;
				}
				
				if (!foundAlbum && mainItem.hasAlbums) {
					foundAlbum = true;
					albumIndex = i;
					expectedLoads++;
				}
				
				if (!foundTrack && mainItem.hasTracks) {
					foundTrack = true;
					trackIndex = i;
					expectedLoads++;
				}
			}
		}
    	
    	// Requests go out only after all three types are counted, so expectedLoads is final before
    	// any callback can compare against it. Image sizes differ by type: "320x214" for
    	// playlists, "160x160" for albums, "320x320" for tracks.
    	if (foundPlaylist) {
    		TidalDataLoader.loadSection("discovery", 
    			list.get(playlistIndex).path, "playlists", 
    			"320x214", startOffset, 50, sectionCallback);
    	}
    	
    	if (foundAlbum) {
    		TidalDataLoader.loadSection("discovery", 
        		list.get(albumIndex).path, "albums", 
        		"160x160", startOffset, 50, sectionCallback);
    	}
    	
    	if (foundTrack) {
    		TidalDataLoader.loadSection("discovery", 
        		list.get(trackIndex).path, "tracks", 
        		"320x320", startOffset, 50, sectionCallback);
    	}
	}

    TidalDataLoader.TidalTracksCallback sectionCallback = new TidalDataLoader.TidalTracksCallback() {
		@Override
		public void onTracksLoaded(String type, int starIndex,List<TiDalTracksBaseItem> list) {
			// Counted first, so every result, empty or not, moves the batch toward completion.
			countLoad();
			
			if (handler == null) {
				return;
			}
			
			// An empty section shows the failure text unless another section has loaded, and
			// still builds when it is the last load to complete.
			if (list == null || list.size() <= 0) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				setEmptyVisible(playlistItems == null && albumItems == null && trackItems == null);
				if (completedLoads >= expectedLoads) {
					buildWhatsNewItems();
				}
				return;
			}
			
			setEmptyVisible(false);
			
			// The type string selects the field; an unknown type is stored nowhere but still
			// counted.
			if (type.equals("playlists")) {
				playlistItems = list;
			}else if (type.equals("albums")) {
				albumItems = list;
			}else if (type.equals("tracks")) {
				trackItems = list;
			}
			
			// The last expected load triggers the build. For example, with 3 expected, the third
			// callback to arrive builds, whichever type it carries.
			if (completedLoads >= expectedLoads) {
				buildWhatsNewItems();
			}
		}
		
		@Override
		public void onError(Throwable error) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			countLoad();
			
			if (handler == null) {
				return;
			}
			
			handler.post(new Runnable() {
				public void run() {
					setEmptyVisible(playlistItems == null && albumItems == null && trackItems == null);
				}
			});
			
			if (completedLoads >= expectedLoads) {
				buildWhatsNewItems();
			}
		}
	};
	
	/**
	 * Synchronized on the fragment, the same lock as the reset in loadSections.
	 */
	private synchronized void countLoad() {
		completedLoads++;
	}
	
	/**
	 * Sections are added in a fixed order (playlists, albums, tracks), skipping null lists, with
	 * mShowNum set to 2, 2 and 10. Items are copied into each section's mCurrList with addAll.
	 */
	private void buildWhatsNewItems() {
		List<TidalWhatsNewMainItem> list = new ArrayList<TidalWhatsNewMainItem>();
		TidalWhatsNewMainItem newItem = null;
		if (playlistItems != null) {
			newItem = new TidalWhatsNewMainItem();
			newItem.mShowNum = 2;
			newItem.mTrackType = "playlists";
			newItem.mCurrList.addAll(playlistItems);
			list.add(newItem);
		}
		
		if (albumItems != null) {
			newItem = new TidalWhatsNewMainItem();
			newItem.mShowNum = 2;
			newItem.mTrackType = "albums";
			newItem.mCurrList.addAll(albumItems);
			list.add(newItem);
		}
		
		if (trackItems != null) {
			newItem = new TidalWhatsNewMainItem();
			newItem.mShowNum = 10;
			newItem.mTrackType = "tracks";
			newItem.mCurrList.addAll(trackItems);
			list.add(newItem);
		} 
		
		showWhatsNew(list);
	}
	
	/**
	 * The adapter is changed on the handler thread, and loading is hidden only after the new items
	 * are set.
	 */
	private void showWhatsNew(final List<TidalWhatsNewMainItem> items) {
		if (handler == null) {
			return;
		}
		
		handler.post(new Runnable() {
			public void run() {
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		});
	}
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			MessageMenuObject obj = (MessageMenuObject)data;
			if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				if (handler == null) {
					return;
				}
				
				if (adapter == null) {
					return;
				}
				
				handler.post(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	@Override
	public void onDestroy() {
		// Removes every pending post, including the 20-second timeout and any queued section
		// display, so none runs after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
