/*
 * Lists the tracks of one mood playlist a page at a time and opens a detail fragment when a track
 * is tapped. The caller must call setPlaylist before the view is created. onActivityCreated then
 * calls loadTracks with the playlist path, the category and the running loadedCount as offset, and
 * each pull from the end of the list repeats that call. loadTracks uses the loading flag to drop
 * overlapping requests and asks for 50 tracks at a time. Once loadedCount reaches a nonzero
 * totalCount, it shows a "no more" toast instead. tracksCallback appends each page to tracks,
 * updates the counters and posts the whole list to the adapter through displayTracks. onError only
 * ends the refresh and sets the empty text from what the adapter already holds.
 */
package com.galsaza.view.pagesmsccontent.tidal.browse;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.tidal.TidalDataLoader;
import com.galsaza.adapter.tidal.TidalPlaylistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.tidal.TidalBaseFragment;
import com.galsaza.view.pagesmsccontent.tidal.detail.TidalDetailFragment;
import com.galsaza.view.pagesmsccontent.tidal.search.TidalSearchFragment;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TidalTracksFragment extends TidalBaseFragment implements Observer
{	
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	
	/**
	 * Carries every UI update posted from the loader callbacks, and onDestroy removes whatever is
	 * still queued.
	 */
	private Handler handler = new Handler();
	private TidalPlaylistAdapter adapter = null;
	
	private String title = "";
	private String category = "";
	private TiDalMainBaseItem playlistItem = null;
	
	private Resources resources = null;
	/**
	 * The first page's list object is stored as is, and later pages are appended to it, so it
	 * always holds every track loaded so far.
	 */
	private List<TiDalTracksBaseItem> tracks = null;
	
	/**
	 * Set by loadTracks and cleared by either callback or by showNoMore, so at most one page
	 * request is outstanding.
	 */
	private boolean loading = false;
	/**
	 * Total reported by the loader with each non-empty page, compared with loadedCount to detect
	 * the end of the playlist.
	 */
	private int totalCount = 0;
	/**
	 * Sum of all non-empty page sizes, and also the offset passed to the next request.
	 */
	private int loadedCount = 0;
	private int pageOffset = 0;
	
	private int retryCount = 0;
	private int errorCount = 0;
	private int emptyCount = 0;
	
	/**
	 * Must be called before the view is created, since initView reads title. A null item is
	 * ignored, so onActivityCreated shows the empty text instead of loading.
	 */
	public void setPlaylist(TiDalMainBaseItem item, String category)
	{
		if ( item == null )
			return;
		
		playlistItem = item;
		title = item.name;
		this.category = category;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	if ( contentView == null ) 
    	{
            // Inflate the layout for this fragment
            contentView = inflater.inflate(R.layout.frag_tidal_playlists_listview_tracks, null);
        } 
    	else 
        {
            // Do not inflate the layout again.
            // The returned View of onCreateView will be added into the fragment.
            // However it is not allowed to be added twice even if the parent is same.
            // So we must remove contentView from the existing parent view group
            // (it will be added into the fragment again by the caller).
            if (contentView.getParent() != null) {
                ((ViewGroup)contentView.getParent()).removeView(contentView);
            }
        }
        initView();
        bindListeners();
        onViewsReady();
        
        return contentView;
    }
    
    @Override
	public void onResume()
	{
		super.onResume();
		
		// Reapplies the pull mode and loading-text colour from initView each time the fragment
		// resumes; relies on resources having been set by initView.
		if ( ptrListView != null )
		{
			ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			ptrListView.getLoadingLayoutProxy().setLoadingTextColor(resources.getColorStateList(R.color.gray_light));
			ptrListView.setJustScrolling(false);
		}
	}
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// loadedCount is 0 on the first creation, but it keeps its value if the view is created
		// again, so loading resumes at the next page (for example 100 after two pages of 50).
		if ( playlistItem != null )
			loadTracks(playlistItem.path, category, loadedCount);
		else
			setEmptyVisible(true);
	}
	
	@Override
	public void initView()
	{
		resources = WAApplication.instance.getResources();
	
		backButton = (Button)contentView.findViewById(R.id.vback);
		titleView = (TextView)contentView.findViewById(R.id.vtitle);
		moreButton = (Button)contentView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
		
		ptrListView = (PTRListView)contentView.findViewById(R.id.vlist);
		// Pauses the shared image loader while the list scrolls or flings.
		ptrListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptrListView.getLoadingLayoutProxy().setLoadingTextColor(resources.getColorStateList(R.color.gray_light));
	    ptrListView.getRefreshableView().setScrollingCacheEnabled(false);
	    
	    // title comes from setPlaylist and stays the empty string if setPlaylist was never called
	    // with an item.
	    titleView.setText(title.toUpperCase());
		setEmptyText(contentView, resources.getString(R.string.Load_fail));
		setEmptyVisible(false);
		

		adapter = new TidalPlaylistAdapter(getActivity());
    	ptrListView.setAdapter(adapter);
	}

	@Override
	public void bindListeners() 
	{
		moreButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		
		ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(com.pulltorefresh.library.view.PullToRefreshBase<ListView> refreshView)
			{
				// With no playlist there is nothing to load, so the pull indicator is ended
				// through the handler.
				if ( playlistItem == null )
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							ptrListView.onRefreshComplete();
						}
					});
					return;
				}
				// Each pull from the end asks for the next page, starting at the count already
				// loaded.
				loadTracks(playlistItem.path, category, loadedCount);
			}
		});
		
    	adapter.setOnItemClickListener(new TidalPlaylistAdapter.OnItemClickListener()
    	{			
			@Override
			public void onItemClick(int position, List<TiDalTracksBaseItem> playItems)
			{
				// Reads the tapped track from the list the adapter passes in, not from the
				// fragment's tracks field.
				TiDalTracksBaseItem item = playItems.get(position);
				if ( null == adapter )
					return;
				
				TidalDetailFragment frag = new TidalDetailFragment();
				frag.setItem(item, category);
				
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, true);
				return;
			}
		});
	}
	
	@Override
	public void onViewsReady()
	{
		super.onViewsReady();
	}
	
	private void stopImageLoader()
	{
		// Stops the image tasks of the shared image loader before a new page is requested.
		ImageLoader.getInstance().stop();
	}

	private void loadTracks(final String path,final String moodType, final int offset)
	{
		// Ignores a pull while a request is still in flight; the flag is cleared only by a
		// callback or by showNoMore.
		if ( loading )
			return;
		
		stopImageLoader();
		loading = true;
		
		WAApplication.instance.showLoading(this.getActivity(), true, resources.getString(R.string.Please_wait));
		// Hides the dialog after 20000 ms even if no callback arrives.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 20000);
		setEmptyVisible(false);
		
		// Every track of the playlist has already been fetched
		if ( totalCount == loadedCount && totalCount != 0)
		{
			showNoMore();
		}
		else
		{
			// Requests the "moods" section at the given offset, with a page size of 50.
			TidalDataLoader.loadSection("moods", path, moodType, "320x214", offset, 
							50, tracksCallback);
		}
	}
	
	private void showNoMore()
	{
		// Clearing the queue also removes the pending 20-second timeout, so this runnable hides
		// the dialog itself.
		handler.removeCallbacksAndMessages(null);
		handler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				WAApplication.instance.showLoading(getActivity(), false, null);
				WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.No_more));
				loading = false;
				ptrListView.onRefreshComplete();
			}
		});
		
	}
	
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if ( v == backButton )
			{
				FragmentHelper.popBackStack(getActivity());
			}
			else if ( v == moreButton )
			{
				TidalSearchFragment frag = new TidalSearchFragment();
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}
	};

	/**
	 * Ends the pull indicator and gives the adapter the full list, not only the latest page.
	 */
	private void displayTracks(final List<TiDalTracksBaseItem> items)
	{
		if ( handler == null )
			return;
		
		handler.post(new Runnable()
		{
			public void run()
			{
				ptrListView.onRefreshComplete();
				adapter.setTracks(items);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	TidalDataLoader.TidalTracksCallback tracksCallback = new TidalDataLoader.TidalTracksCallback()
	{
		@Override
		public void onTracksLoaded(String offset, int total, List<TiDalTracksBaseItem> list) 
		{
			// The dialog is hidden and loading is cleared at once, so a new pull can start before
			// displayTracks runs.
			WAApplication.instance.showLoading(getActivity(), false, null);
			loading = false;
			
			if ( list != null && list.size() > 0 )
			{
				setEmptyVisible(false);
				
				totalCount = total;
				// For example, pages of 50 and 30 give a loadedCount of 80, which becomes the next
				// offset.
				loadedCount = loadedCount + list.size();
				if ( tracks == null )
				{
					tracks = list;
				}
				else
				{
					tracks.addAll(list);
				}
			}
			else
			{
				// An empty page keeps the tracks already shown and shows the failure text only if
				// none have loaded.
				if ( null != tracks && tracks.size() > 0)
				{
					setEmptyVisible(false);
				}
				else
				{
					setEmptyVisible(true);
				}
			}
			
			// Called on every result, even an empty one, so the pull indicator is always ended;
			// tracks stays null until a non-empty page arrives.
			displayTracks(tracks);
		}
		
		@Override
		public void onError(Throwable e) 
		{
			// Cleared before posting, so the next pull can retry the same offset, since
			// loadedCount is unchanged.
			loading = false;
			handler.post(new Runnable()
			{
				public void run()
				{
					ptrListView.onRefreshComplete();
					WAApplication.instance.showLoading(getActivity(), false, null);
					if ( null == adapter )
					{
						return;
					}
					else if ( adapter != null && adapter.getTracks() != null && adapter.getTracks().size() > 0)
					{
						setEmptyVisible(false);
					}
					else
					{
						setEmptyVisible(true);
					}
				}
			});
		}
	};
	
	@Override
	public void update(Observable observable, Object data)
	{
		super.update(observable, data);
		
	   	// On a TYPE_FRAGMENT_HIDE message, the tracks already in the adapter are posted again
	   	// through displayTracks, which also ends any pull refresh; nothing is posted while the
	   	// adapter is empty.
	   	if ( data instanceof MessageMenuObject )
    	{
    		MessageMenuObject message = (MessageMenuObject)data;
    		if ( message.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE )
    		{
    			if ( null == adapter )
    				return;
    			
    			List<TiDalTracksBaseItem> ds = adapter.getTracks();
    			if ( null == ds || ds.size() <= 0 )
    			{
    				return;
    			}
    			
    			displayTracks(ds);	
    		}	
    	}
	}
	
	@Override
	public void onDestroy()
	{
		// Drops queued UI updates and the loading timeout before the base class tears down.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
