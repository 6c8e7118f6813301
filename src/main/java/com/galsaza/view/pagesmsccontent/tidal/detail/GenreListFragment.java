/*
 * Shows one list of Tidal genres and opens a genre's page when one is tapped. onCreateView
 * inflates or reuses the content view, then calls initView and bindListeners. onActivityCreated
 * starts loadGenres, which shows a spinner, schedules a 15-second hide and posts the request.
 * genresCallback stores the returned genres and wraps them in one section item for
 * TidalGridSectionAdapter. The grid click listener looks up the tapped genre in that stored list
 * by index, and onDestroy drops every pending post on uiHandler.
 */
package com.galsaza.view.pagesmsccontent.tidal.detail;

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
import com.galsaza.action.log.core.DebugLog;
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
 * 描述：Tidal Genres列表
 *
 */
public class GenreListFragment extends TidalBaseFragment implements Observer
{
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Bound to the looper of the thread that constructs the fragment. The spinner timeout, the
     * request, showGenres and the error path all post through it.
     */
    private Handler uiHandler = new Handler();

    private Resources resources = null;

    /**
     * Holds the last non-empty list from genresCallback and is null until then. The grid click
     * handler indexes into it, so the adapter's positions must follow this list's order.
     */
    private List<TiDalMainBaseItem> genres = null;
    private ListView genreListView = null;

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
        // The inflated view is kept across view recreation. When reused, it is first detached from
        // its old parent, because a view that already has a parent cannot be added to another.
        // initView and bindListeners still run each time, so every call builds a new adapter.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_tidal_genres_main, null);
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) parent.removeView(contentView);
        }
        initView();
        bindListeners();

        onViewsReady();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so resources and the adapter set in initView are ready when
        // loadGenres uses them.
        loadGenres();
    }

    @Override
    public void initView()
    {
        resources = WAApplication.instance.getResources();
        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
        genreListView = (ListView) contentView.findViewById(R.id.vlist);

        // UI
        titleView.setText(resources.getString(R.string.Genres));
        setEmptyText(contentView, resources.getString(R.string.Load_fail));
        setEmptyVisible(false);

        // Data
        imageLoader = new ImageLoader(getActivity());
        // The adapter starts empty; showGenres later fills it with the single section built in
        // genresCallback.
        adapter = new TidalGridSectionAdapter(getActivity());
        adapter.setImageLoader(imageLoader);
        genreListView.setAdapter(adapter);
    }

    @Override
    public void bindListeners()
    {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        adapter.setItemClickListener(new TidalGridSectionAdapter.GridItemClickListener()
        {
            @Override
            public void onGridItemClick(int index, String mainGroupType)
            {
                TidalWhatsNewFragment fragment = new TidalWhatsNewFragment();
                TiDalMainBaseItem item = new TiDalMainBaseItem();
                // covert2This builds the item handed to TidalWhatsNewFragment from the genre at
                // the clicked index in genres.
                item = TiDalMainBaseItem.covert2This(genres.get(index));
                fragment.setMainItem(item);
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });


    }

    @Override
    public void onViewsReady()
    {
        super.onViewsReady();
    }


    private void loadGenres()
    {
        WAApplication.instance.showLoading(getActivity(), true, resources
                .getString(R.string.Please_wait));
        // Fallback that hides the spinner after 15 seconds whether or not the request has
        // finished. It stays queued until it runs or onDestroy clears the handler.
        uiHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);
        setEmptyVisible(false);
        // The request is posted rather than called directly, so it starts only after the current
        // message on uiHandler's looper finishes.
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                TidalDataLoader.loadGenres("220x146", genresCallback);
            }
        });
    }

    /**
     * Hands the section list to the adapter and hides the spinner inside one post, so the list
     * refresh and the spinner change happen together on uiHandler's looper.
     */
    private void showGenres(final List<TidalWhatsNewMainItem> items)
    {
        if (uiHandler == null) {
            return;
        }

        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == backButton) {
                FragmentHelper.popBackStack(getActivity());
            } else if (v == moreButton) {
                TidalSearchFragment fragment = new TidalSearchFragment();
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    };

    TidalDataLoader.TidalListCallback genresCallback = new TidalDataLoader.TidalListCallback()
    {
        @Override
        public void onListLoaded(List<TiDalMainBaseItem> genres)
        {
            if (uiHandler == null) {
                return;
            }

            // A null or empty result shows the load-failure text, and no retry is started here.
            if (genres != null && genres.size() > 0) {
                setEmptyVisible(false);
                GenreListFragment.this.genres = genres;
                // All genres go into one TidalWhatsNewMainItem whose mFeatureList holds the whole
                // list, so the adapter receives a one-element list. For 12 genres, recommends has
                // size 1 and its single item's mFeatureList has size 12.
                List<TidalWhatsNewMainItem> recommends = new ArrayList<TidalWhatsNewMainItem>();
                if (GenreListFragment.this.genres != null) {
                    TidalWhatsNewMainItem dataItem = new TidalWhatsNewMainItem();
                    dataItem.mShowNum = -1;
                    dataItem.mTrackType = "genres";
                    // 加入总数据
                    dataItem.mFeatureList.addAll(GenreListFragment.this.genres);
                    recommends.add(dataItem);
                }

                showGenres(recommends);
            }
            else {
                // Unlike the success path, these two calls run directly on the callback's thread
                // instead of being posted.
                WAApplication.instance.showLoading(getActivity(), false, null);
                setEmptyVisible(true);
            }
        }

        @Override
        public void onError(Throwable error)
        {
            if (uiHandler == null) {
                return;
            }

            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (adapter == null) {
                        return;
                    }

                    // An error after an earlier successful load keeps the old list visible. The
                    // failure text and the log line with the error message appear only when the
                    // adapter has no items.
                    if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                        setEmptyVisible(false);
                    }
                    else {
                        DebugLog.logVerbose("rookie", "fail list null: " + error.getMessage());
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
        // Drops the pending 15-second spinner hide and any queued showGenres or error posts, so
        // none of them runs after the fragment is destroyed.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
