/*
 * Shows up to three tabs of tracks in a two-column pull-to-refresh grid. Each tab is fetched from
 * TidalDataLoader in pages of 50 and cached in its own list. setData must come first. onCreateView
 * labels the tabs and builds an empty adapter, and onActivityCreated loads the first tab.
 * loadTracks runs at most one request at a time and records the requesting tab. The callback
 * appends the page to that tab's list and shows it if the tab is still selected. Pulling up
 * fetches the next page, and switching tabs shows the cached list or loads it.
 */
package com.galsaza.view.pagesmsccontent.tidal.tracks;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.tidal.TidalDataLoader;
import com.galsaza.action.tidal.TidalDataLoader.TidalTracksCallback;
import com.galsaza.adapter.tidal.TidalSquareGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.tidal.TidalBaseFragment;
import com.galsaza.view.pagesmsccontent.tidal.search.TidalSearchFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class WhatsNewFragment extends TidalBaseFragment implements Observer{
    
    /**
     * UI object define 
     */
	private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    
    private Handler handler = new Handler();
    /**
     * Hides the loading indicator. Every loadTracks call removes any earlier copy and posts this
     * again with a 20-second delay, so the indicator is hidden by then even if the loader never
     * calls back.
     */
    private final Runnable loadingFallback = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };
    
    private RadioGroup tabGroup = null;
    private RadioButton tabOne = null;
    private RadioButton tabTwo = null;
    private RadioButton tabThree = null;
    
    /**
     * Number of tabs stored by setData, 0 when none were given. Only the first three get a button.
     */
    public int tabCount = 0;
    /**
     * Index of the selected tab, 0 to 2. Only the tab group listener sets it. It is read when
     * loading, paging and handling taps.
     */
    private int currentTab = 0;
    
    private LinearLayout tabLayout;
    
    private TidalSquareGridAdapter adapter = null;
    private ImageLoader imageLoader = null; 
    private String title = "";
    private String countryCode = "";
    
    /**
     * Null until setData receives a non-empty list.
     */
    private List<TiDalMainBaseItem> tabItems = null;
    
    private Resources resources = null;
    
    /**
     * Per-tab caches, each null until that tab's first non-empty page arrives. The first page's
     * list is adopted and later pages are appended to it. showTracks hands this same list object
     * to the adapter.
     */
    private List<TiDalTracksBaseItem> tabOneTracks = null;
    private List<TiDalTracksBaseItem> tabTwoTracks = null;
    private List<TiDalTracksBaseItem> tabThreeTracks = null;
    
    /**
     * One flag covers all tabs. While it is set, any further loadTracks call is dropped, not
     * queued.
     */
    private boolean requestPending = false;
    /**
     * Tab that was current when the outstanding request started. The callback files results under
     * it.
     */
    private int requestTab = 0;
    /**
     * For each tab, Count is the running total of items received and Offset is the offset the
     * loader last reported. Count is passed as the next request offset: after two pages of 50, tab
     * one asks for offset 100.
     */
    private int tabOneOffset = 0;
    private int tabOneCount = 0;
    private int tabTwoOffset = 0;
    private int tabTwoCount = 0;
    private int tabThreeOffset = 0;
    private int tabThreeCount = 0;
    
    
    /**
     * Must run before onCreateView, because initView labels the tabs from tabItems and tabCount. A
     * null or empty list still stores title and country but leaves tabItems null and tabCount 0,
     * which later leads to the empty state.
     */
    public void setData(List<TiDalMainBaseItem> tabs, String title,String country) {
        this.title = title;
        this.countryCode = country;
        if (tabs == null || tabs.size() <= 0) 
            return;
        
        int size = tabs.size();
        // Shallow copy, so later changes to the caller's list do not alter the tabs.
        tabItems = new ArrayList<TiDalMainBaseItem>();
        for (int i = 0; i < size; i++) {
            TiDalMainBaseItem item = tabs.get(i);
            tabItems.add(item);
        }
        tabCount = tabItems.size();
    }
    
    @Override
    public void onCreate(Bundle bundle) {
        resources = WAApplication.instance.getResources();
        super.onCreate(bundle);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The view is inflated once and reused. A reused view is detached from its previous parent
        // before it is returned.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_tidal_whatsnew_gridview_tracks, null);
        } else {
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Only the first tab is fetched at start. Its offset is tabOneCount, which is 0 until a
        // page has arrived.
        if (tabItems != null && tabItems.size() > 0) {
            TiDalMainBaseItem item = tabItems.get(0);
            loadTracks(item.path, countryCode, tabOneCount);
        } else {
            setEmptyVisible(true);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Reset on every resume so paging always pulls from the end. resources must already be set
        // by onCreate.
        ptrGridView.setJustScrolling(false);
        ptrGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrGridView.getLoadingLayoutProxy().setLoadingTextColor(resources.getColorStateList(R.color.gray_light));
    }
    
    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void initView() {
        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
        
        tabLayout = (LinearLayout) contentView.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.VISIBLE);
        
        tabGroup = (RadioGroup) contentView.findViewById(R.id.radiogroup);
        tabOne = (RadioButton) contentView.findViewById(R.id.radio_one);
        tabTwo = (RadioButton) contentView.findViewById(R.id.radio_two);
        tabThree = (RadioButton) contentView.findViewById(R.id.radio_three);
        // Titles come from tabItems in order. Any entries past the third have no button and are
        // ignored.
        for (int i = 0; i < tabCount; i++) {
            String tabTitle = tabItems.get(i).name;
            if (i == 0) {
                tabOne.setText(tabTitle);
            } else if (i == 1) {
                tabTwo.setText(tabTitle);
            } else if (i == 2) {
                tabThree.setText(tabTitle);
            }
        }
        
        // With one tab or none the bar is hidden. The hide is posted through the handler, so it
        // happens after this method returns.
        if (tabCount <= 1) {
            hideTabBar();
        }
        
        ptrGridView = (PTRGridView) contentView.findViewById(R.id.vgrid);
        ptrGridView.getRefreshableView().setNumColumns(2);
        ptrGridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.px20));
        ptrGridView.getRefreshableView().setVerticalSpacing(resources.getDimensionPixelSize(R.dimen.px20));
        ptrGridView.setPadding(resources.getDimensionPixelSize(R.dimen.px20), 
                resources.getDimensionPixelSize(R.dimen.px20), 
                resources.getDimensionPixelSize(R.dimen.px20), 
                resources.getDimensionPixelSize(R.dimen.px20));
        
        titleView.setText(title);
        setEmptyText(contentView, resources.getString(R.string.Load_fail));
        setEmptyVisible(false);
        imageLoader = new ImageLoader(getActivity());
        
        // The adapter starts with no tracks. showTracks gives it a tab's list once that list is
        // loaded.
        adapter = new TidalSquareGridAdapter(getActivity(), countryCode, -1);
        ptrGridView.setAdapter(adapter);
    }
    
    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        
        ptrGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // With no tabs there is nothing to page, so the refresh spinner is stopped at
                // once.
                if (tabItems == null) {
                    ptrGridView.onRefreshComplete();
                    return;
                }
                // The next page starts at the number of items already held for the selected tab.
                if (currentTab == 0) {
                    TiDalMainBaseItem item = tabItems.get(0);
                    loadTracks(item.path, countryCode, tabOneCount);
                } else if (currentTab == 1) {
                    TiDalMainBaseItem item = tabItems.get(1);
                    loadTracks(item.path, countryCode, tabTwoCount);
                } else if (currentTab == 2) {
                    TiDalMainBaseItem item = tabItems.get(2);
                    loadTracks(item.path, countryCode, tabThreeCount);
                }
            }
        });
        
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A cached non-empty list is shown without a request. Otherwise the tab loads from
                // offset 0. currentTab is set first because loadTracks reads it to choose the
                // loader call and to record requestTab.
                if (checkedId == tabOne.getId()) {
                    currentTab = 0;
                    if (tabOneTracks != null && tabOneTracks.size() > 0) {
                        showTracks(tabOneTracks);
                    } else {
                        TiDalMainBaseItem item = tabItems.get(0);
                        loadTracks(item.path, countryCode, 0);
                    }
                } else if (checkedId == tabTwo.getId()) {
                    currentTab = 1;
                    if (tabTwoTracks != null && tabTwoTracks.size() > 0) {
                        showTracks(tabTwoTracks);
                    } else {
                        TiDalMainBaseItem item = tabItems.get(1);
                        loadTracks(item.path, countryCode, 0);
                    }
                } else if (checkedId == tabThree.getId() && tabCount > 2) {
                    currentTab = 2;
                    if (tabThreeTracks != null && tabThreeTracks.size() > 0) {
                        showTracks(tabThreeTracks);
                    } else {
                        TiDalMainBaseItem item = tabItems.get(2);
                        loadTracks(item.path, countryCode, 0);
                    }
                }
            }
        });
        
        ptrGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	// position indexes the selected tab's list, which is the list showTracks handed to
            	// the adapter for that tab.
            	if (currentTab == 0) {
            		TidalTracksDetailFragment fragment = new TidalTracksDetailFragment();
                    fragment.setSource(tabOneTracks.get(position), countryCode, false);
                    FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
            	} else if (currentTab == 1) {
            		TidalTracksDetailFragment fragment = new TidalTracksDetailFragment();
                    fragment.setSource(tabTwoTracks.get(position), countryCode, false);
                    FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
            	} else if (currentTab == 2) {
            		TidalTracksDetailFragment fragment = new TidalTracksDetailFragment();
                    fragment.setSource(tabThreeTracks.get(position), countryCode, false);
                    FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
            	} 
            }
        });
    }
    
    @Override
    public void onViewsReady() {
        super.onViewsReady();
    }
    
    /**
     * Called at the start of every load. It does nothing if initView has not yet created a loader.
     */
    private void releaseImageLoader() {
        if (imageLoader != null) {
            imageLoader.release();
        }
    }
    
    /**
     * Posted, so the bar is hidden on the handler's thread after the current work finishes.
     */
    private void hideTabBar() {
        if (handler == null) return;
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                tabLayout.setVisibility(View.GONE);
            }
        });
    }
    
    
    /**
     * Desc: receives the loaded track pages from TidalDataLoader
     * and stores them for the current tab.
     */
    TidalTracksCallback tracksCallback = new TidalTracksCallback() 
    {
        // Results go under requestTab, not currentTab, so a page that arrives after the user
        // switched tabs still lands in its own list. It is displayed only if that tab is still
        // selected.
        @Override
        public void onTracksLoaded(String artistId, int offset,
                List<TiDalTracksBaseItem> tracks) {
          WAApplication.instance.showLoading(getActivity(), false, null);
            // Clearing the flag here lets the next pull or tab switch start a new request.
            requestPending = false;
            if (requestTab == 0) {
                // A first page of 50 becomes tabOneTracks and tabOneCount becomes 50. A second
                // page of 50 is appended and the count becomes 100. A null or empty page changes
                // no counters and shows the empty state only if the tab holds nothing.
                if (tracks != null && tracks.size() > 0) {
                    setEmptyVisible(false);
                    tabOneOffset = offset;
                    tabOneCount += tracks.size();
                    if (tabOneTracks == null) {
                        tabOneTracks = tracks;
                    } else {
                        tabOneTracks.addAll(tracks);
                    }
                } else {
                    if (tabOneTracks == null || tabOneTracks.size() <= 0) {
                        setEmptyVisible(true);
                    } else {
                        setEmptyVisible(false);
                    }
                }
              if (requestTab == currentTab) showTracks(tabOneTracks);
            } else if (requestTab == 1) {
                if (tracks != null && tracks.size() > 0) {
                    setEmptyVisible(false);
                    tabTwoOffset = offset;
                    tabTwoCount += tracks.size();
                    if (tabTwoTracks == null) {
                        tabTwoTracks = tracks;
                    } else {
                        tabTwoTracks.addAll(tracks);
                    }
                } else {
                    if (tabTwoTracks == null || tabTwoTracks.size() <= 0) {
                        setEmptyVisible(true);
                    } else {
                        setEmptyVisible(false);
                    }
                }
              if (requestTab == currentTab) showTracks(tabTwoTracks);
            } else if (requestTab == 2) {
                if (tracks != null && tracks.size() > 0) {
                    setEmptyVisible(false);
                    tabThreeOffset = offset;
                    tabThreeCount += tracks.size();
                    if (tabThreeTracks == null) {
                        tabThreeTracks = tracks;
                    } else {
                        tabThreeTracks.addAll(tracks);
                    }
                } else {
                    if (tabThreeTracks == null || tabThreeTracks.size() <= 0) {
                        setEmptyVisible(true);
                    } else {
                        setEmptyVisible(false);
                    }
                }
              if (requestTab == currentTab) showTracks(tabThreeTracks);
            }
        }

        @Override
        public void onError(Throwable arg) {
            // The error carries no tab, so the empty state is judged from whatever list the
            // adapter is currently showing. The UI work is posted through the handler.
            requestPending = false;
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    // Stops the pull-up spinner that started this request.
                    ptrGridView.onRefreshComplete();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (adapter == null) return;
                    if (adapter.getTracks() != null
                            && adapter.getTracks().size() > 0) 
                    {
                        setEmptyVisible(false);
                    } else {
                        setEmptyVisible(true);
                    }
                }
            });
        }
        
    };
  
    /**
     * Every caller passes the country code as artistID. Tab 0 is fetched by its id through
     * loadArtistAlbums, ignoring fetchName, while tabs 1 and 2 are fetched by path. Pages hold 50
     * items with 160x160 images.
     */
    private void loadTracks(String fetchName, String artistID, int offset) {
        if (requestPending) return;
        releaseImageLoader();
        requestPending = true;
        // The tab is captured now because currentTab may change before the callback arrives.
        requestTab = currentTab;
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
        // Removing the earlier fallback keeps only one 20-second timer, counted from this request.
        handler.removeCallbacks(loadingFallback);
        handler.postDelayed(loadingFallback, 20000);
        
        setEmptyVisible(false);
        if (currentTab == 0) {
        	// No-more is declared when the offset last reported for the tab equals the total
        	// already collected and is non-zero. For example, if the loader reported offset 50
        	// while the tab holds 50 items, no request is sent.
        	if (tabOneOffset == tabOneCount && tabOneOffset != 0) {
                showNoMore();
        	} else {
        	    TidalDataLoader.loadArtistAlbums("artists", "" + tabItems.get(0).id, "160x160", 
        	            countryCode, offset, 50, tracksCallback);
        	}
        } else if (currentTab == 1) {
        	if (tabTwoOffset == tabTwoCount && tabTwoOffset != 0) {
                showNoMore();
        	} else {
        	    TidalDataLoader.loadSection("genres", fetchName, artistID, "160x160", offset, 50, tracksCallback);
        	}
        } else if (currentTab == 2) {
        	if (tabThreeOffset == tabThreeCount && tabThreeOffset != 0) {
                showNoMore();
        	} else {
        	    TidalDataLoader.loadSection("genres", fetchName, artistID, "160x160", offset, 50, tracksCallback);
        	}
        }
    }
    
    private void showNoMore() {
    	// Every pending runnable on the handler is dropped, including the fallback posted just
    	// before by loadTracks. The posted runnable hides the indicator itself and clears the
    	// requestPending flag that loadTracks had set.
    	handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() 
        {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(),true, 
                        resources.getString(R.string.No_more));
                requestPending = false;
                ptrGridView.onRefreshComplete();
            }
        });
    }
    
    /**
     * The list is passed by reference, so calling this again after a page is appended to it
     * refreshes the grid. The update runs on the handler's thread.
     */
    private void showTracks(final List<TiDalTracksBaseItem> tracks) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ptrGridView.onRefreshComplete();
                adapter.setTracks(tracks);
                adapter.notifyDataSetChanged();
            }
        });
    }
    
    View.OnClickListener clickListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) {
            // One listener serves both header buttons. They are told apart by identity against the
            // fields set in initView.
            if (v == backButton) {
                FragmentHelper.popBackStack(getActivity());
            } else if (v == moreButton) {
                TidalSearchFragment fragment = new TidalSearchFragment();
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    };
    
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            MessageMenuType type = obj.getType();
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                
            }
        }
    }
}
