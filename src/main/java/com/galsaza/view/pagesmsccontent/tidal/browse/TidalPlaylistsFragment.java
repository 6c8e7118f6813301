/*
 * Shows the mood playlists as one section of a grid and opens a playlist's tracks when one is
 * tapped. onCreateView reuses a cached view, and initView connects the list to a grid section
 * adapter. onActivityCreated then shows a loading dialog with a 15-second timeout and queues
 * TidalDataLoader.loadMoods on the handler. The callback wraps the loaded list in a single
 * TidalWhatsNewMainItem and posts the adapter update back through the handler. It also keeps the
 * raw list in playlists, where a grid tap looks up the item by position and hands it to
 * TidalTracksFragment. onDestroy clears queued posts and nulls the handler, and the callbacks
 * check the handler for null before doing any work.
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

import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.tidal.TidalDataLoader;
import com.galsaza.adapter.tidal.TidalGridSectionAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.tidal.TidalBaseFragment;
import com.galsaza.view.pagesmsccontent.tidal.search.TidalSearchFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer, but update only forwards to the base class.
 */
public class TidalPlaylistsFragment extends TidalBaseFragment implements Observer
{	
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	
	/**
	 * Set to null in onDestroy, so the callbacks and displayItems test it to tell whether the
	 * fragment has been destroyed.
	 */
	private Handler handler = new Handler();
	private Resources resources = null;
	/**
	 * Holds the last list that loaded successfully, in the order given to the single grid section;
	 * the grid click handler indexes it by the position it receives.
	 */
	private List<TiDalMainBaseItem> playlists = null;
	
	private ListView listView = null;
	private TidalGridSectionAdapter adapter = null;
	private ImageLoader imageLoader = null;
	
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
            contentView = inflater.inflate(R.layout.frag_tidal_playlists_main, null);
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
        // initView must run before bindListeners, because bindListeners attaches listeners to
        // the buttons and adapter that initView assigns.
        initView();
        bindListeners();
        onViewsReady();
        
        return contentView;
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the resources field that initView sets is available
		// here.
		loadPlaylists();
	}
	
	@Override
	public void initView()
	{
		resources = WAApplication.instance.getResources();

		backButton = (Button)contentView.findViewById(R.id.vback);
		titleView = (TextView)contentView.findViewById(R.id.vtitle);
		moreButton = (Button)contentView.findViewById(R.id.vmore);
		// The extra header button is shown with a search icon, and clickListener opens
		// TidalSearchFragment from it.
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
		
		listView = (ListView)contentView.findViewById(R.id.vlist);
		
		titleView.setText(resources.getString(R.string.Playlists).toUpperCase());
		// The load-failure text stays hidden until a load returns nothing or fails while the grid
		// is still empty.
		setEmptyText(contentView, resources.getString(R.string.Load_fail));
		setEmptyVisible(false);
		
		imageLoader = new ImageLoader(getActivity());
		adapter = new TidalGridSectionAdapter(getActivity());
    	// The adapter and the image loader are created together and stay fixed for the life of the
    	// view.
    	adapter.setImageLoader(imageLoader);
    	listView.setAdapter(adapter);		
	}

	@Override
	public void bindListeners() 
	{
		moreButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);

    	// setPlaylist is called before the fragment is added, because TidalTracksFragment reads
    	// the title in initView when its view is created.
    	adapter.setItemClickListener(new TidalGridSectionAdapter.GridItemClickListener()
    	{			
			@Override
			public void onGridItemClick(int position, String category) 
			{
				TidalTracksFragment frag = new TidalTracksFragment();
				
				TiDalMainBaseItem item = new TiDalMainBaseItem();
				// playlists and the adapter items are assigned in the same posted runnable, so a
				// grid filled by a load has matching entries here.
				item = (TiDalMainBaseItem)playlists.get(position);
				
				item = TiDalMainBaseItem.covert2This(item);
				frag.setPlaylist(item, category);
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
	
	private void loadPlaylists()
	{
		WAApplication.instance.showLoading(this.getActivity(), true, resources.getString(R.string.Please_wait));
		// Hides the dialog after 15000 ms even if neither callback ever arrives.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 15000);
		setEmptyVisible(false);
		
		// The request starts later from the handler's queue instead of inside onActivityCreated.
		handler.post(new Runnable()
		{

			@Override
			public void run() 
			{
				TidalDataLoader.loadMoods("320x320", playlistsCallback);
			}
		});
	}
	
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Matches the clicked view by identity against the two header buttons.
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
	 * Replaces the adapter items and hides the dialog on the handler; does nothing once onDestroy
	 * has nulled the handler.
	 */
	private void displayItems(final List<TidalWhatsNewMainItem> items)
	{
		if ( handler == null )
			return;
		
		handler.post(new Runnable()
		{
			public void run()
			{
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
				
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		});
	}
	
	TidalDataLoader.TidalListCallback playlistsCallback = new TidalDataLoader.TidalListCallback()
	{	
		@Override
		public void onListLoaded(List<TiDalMainBaseItem> list) 
		{
			// A null handler means the fragment was destroyed, so the only remaining step is
			// hiding the dialog.
			if ( handler == null )
			{
				WAApplication.instance.showLoading(getActivity(), false, null);
				return;
			}
			
			// An empty or null result shows the load-failure text and leaves any earlier grid
			// items in place.
			if ( list == null || list.size() <= 0 )
			{			
				WAApplication.instance.showLoading(getActivity(), false, null);
				setEmptyVisible(true);
				return;
			}
			
			setEmptyVisible(false);
			final List<TiDalMainBaseItem> loaded = list;

        	// The whole list becomes one grid section tagged with the track type "playlists", and
        	// its feature list holds every playlist in load order.
        	final List<TidalWhatsNewMainItem> display = new ArrayList<TidalWhatsNewMainItem>();
        	if ( loaded != null )
        	{
            	TidalWhatsNewMainItem section = new TidalWhatsNewMainItem();
            	section.mShowNum = -1;
            	section.mTrackType = "playlists";
            	section.mFeatureList.addAll(loaded);
            	display.add(section);
        	}
        	handler.post(new Runnable()
        	{
        		public void run()
        		{
        			// Assigned on the handler together with the adapter items, so the lookup list
        			// and the displayed grid change at the same time.
        			playlists = loaded;
        			adapter.setItems(display);
        			adapter.notifyDataSetChanged();
        			
        			WAApplication.instance.showLoading(getActivity(), false, null);
        		}
        	});
			
		}
		
		@Override
		public void onError(Throwable e) 
		{
			// Same destroyed check as in onListLoaded.
			if ( handler == null )
			{
				WAApplication.instance.showLoading(getActivity(), false, null);
				return;
			}
			
			handler.post(new Runnable()
			{
				@Override
				public void run() 
				{
					WAApplication.instance.showLoading(getActivity(), false, null);
					if ( null == adapter )
						return;
					
					// The failure text appears only if no earlier load filled the adapter, so a
					// failed reload keeps the previous grid.
					if ( null != adapter.getItems() && adapter.getItems().size() > 0 )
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
	}
	
	@Override
	public void onDestroy()
	{
		if ( handler != null )
		{
			// Also drops the pending 15-second timeout and any loadMoods start that has not run
			// yet.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}
}
