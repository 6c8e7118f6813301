/*
 * Shows the TuneIn top-level browse menu: a fixed My Station header row above the categories
 * fetched as OPML from TuneInConfig.BROWSE_URL. initView builds the views, the header, the adapter
 * and the image loader. onActivityCreated then shows a loading dialog and starts the fetch, and
 * tuneCallback posts the result to the handler to fill the adapter. Tapping the header opens
 * MyStationFragment, a category opens TuneInFragment with its text and URL, and the more button
 * opens TuneInSearchFragment; the image loader given to the adapter is released in onDestroy.
 */
package com.galsaza.view.pagesmsccontent.tunein;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.tune.TuneRequestAction;
import com.galsaza.action.tune.model.TuneBrowseAdapter;
import com.galsaza.action.tune.model.TuneInConfig;
import com.galsaza.action.tune.model.TuneRadioItem;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TuneInMenuFragment extends MusicContentBaseFragment {
	PTRListView listView;
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;
	private TuneBrowseAdapter adapter = null;
    private View headerView = null;
    private ImageView headerCover = null;
    private TextView headerTitle = null;
    private ImageView headerMoreIcon = null;
	private ImageLoader imageLoader = null;
    private Resources resources = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; tuneCallback posts its
     * success work through it.
     */
    Handler handler = new Handler();
    
	@Override
	protected int getContentLayoutId() {
		return R.layout.frag_menu_netradio;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showContent(true);
		
		// resources is assigned in initView, so that method must have run before this line.
		WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
		TuneRequestAction.fetchOpml(TuneInConfig.BROWSE_URL, tuneCallback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	 }

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	    // Releases the image loader that the adapter was given in initView.
	    releaseImageLoader(); 
	 }
	
	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		listView = (PTRListView) rootView.findViewById(R.id.vlist);
		
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        
        initPageView(rootView);
        
        // "My Station" header row
        {
            // If initView runs again, the old header is removed first, so the list never carries
            // two My Station rows.
            if(headerView!=null) {
            	listView.getRefreshableView().removeHeaderView(headerView);
            	headerView = null;
            }
            
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tune_browse, null);
            headerCover = (ImageView)headerView.findViewById(R.id.bar_cover);
            headerTitle = (TextView)headerView.findViewById(R.id.bar_title);
            headerMoreIcon = (ImageView)headerView.findViewById(R.id.vmore);
            
            headerView.setBackgroundResource(R.drawable.select_libg);
            headerCover.setImageResource(R.drawable.icon_tunein_my_station);
            headerTitle.setText(resources.getString(R.string.My_Station));
            // The header row has no more action, so its icon is hidden.
            headerMoreIcon.setVisibility(View.GONE);
            listView.getRefreshableView().addHeaderView(headerView);
        }
    	
        imageLoader = new ImageLoader(getActivity());
        adapter = new TuneBrowseAdapter(getActivity());
        adapter.setAdapterType(TuneBrowseAdapter.TuneBroweAdapterType.TYPE_MAIN);
        adapter.setImageLoader(imageLoader);
        listView.setAdapter(adapter);
        
        titleView.setText(resources.getString(R.string.TuneIn).toUpperCase());
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
        moreButton.setVisibility(View.VISIBLE);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setJustScrolling(true);
        
        // The Nothing text is set here but stays hidden until a fetch returns an empty list.
        setEmptyText(rootView, resources.getString(R.string.Nothing));
        setEmptyVisible(false);
	}

	@Override
	public void bindListeners() {
		bindBackButton(backButton);
		
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				TuneInSearchFragment df = new TuneInSearchFragment();
				// If the fragment is detached, the search fragment created above is never added.
				if(getActivity()==null) return;
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, df, true);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				
				// The header is matched by view identity first because it has no entry in
				// adapter.getItems().
				if(view==headerView) {
					MyStationFragment df = new MyStationFragment();
					FragmentHelper.addFragment(getActivity(), R.id.vfrag, df, true);
					return;
				}
				
				// the list view's own header takes position 0, the My Station row position 1
				TuneRadioItem item = adapter.getItems().get(pos-listView.getRefreshableView().getHeaderViewsCount());
				
				// The index above subtracts the list's header count, so with two headers position
				// 2 maps to adapter item 0.
				TuneInFragment df = new TuneInFragment();
				df.setItemText(item.text);
				df.setItemUrl(item.url);
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, df, true);
			}
		});
	}

	/**
	 * Created when the fragment is constructed, so it already exists when onActivityCreated starts
	 * the fetch.
	 */
	final TuneRequestAction.OpmlCallback tuneCallback = new TuneRequestAction.OpmlCallback() {
		
		@Override
		public void onSuccess(final String opmlXML, final TuneRadioItem radioItem) {
			
			if(handler==null) return;
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Runs on the handler's looper, so the loading dialog, the pull-to-refresh
					// state and the adapter are all touched from that thread.
					WAApplication.instance.showLoading(getActivity(), false, null);
					
					// Ends the pull-to-refresh spinner only when a refresh is in progress.
					if(listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					
					// audioList is copied into a new list, so the adapter gets its own list
					// instead of radioItem's.
					List<TuneRadioItem> items = new ArrayList<TuneRadioItem>();
					items.addAll(radioItem.audioList);
					if(items.size()<=0) {
						setEmptyVisible(true);
					}else{
						setEmptyVisible(false);
					}
					adapter.setItems(items);
				}
			});
		}
		
		@Override
		public void onFailure(Throwable error) {
			// Runs on whatever thread calls the callback, without the handler; only the loading
			// dialog is hidden, and the list and empty text stay as they were.
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	};

	private void releaseImageLoader() { 
		// The null check covers onDestroy running before initView has created the loader.
		if(imageLoader!=null) imageLoader.release();
	}
}
