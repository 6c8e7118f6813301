/*
 * Shows a caller-supplied list of albums in a two-column pull-to-refresh grid under the
 * Similar_Albums heading, and loads nothing itself. The caller stores the list and a name through
 * setItems. onCreateView then runs initView, which builds the grid and an adapter over that same
 * list, and bindListeners, which wires the header buttons and item taps. Tapping an album copies
 * its song_id into album_id and opens a detail fragment in albums mode. The back button pops the
 * fragment stack and the other header button opens search.
 */
package com.galsaza.view.pagesmsccontent.tidal.detail;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.adapter.tidal.WhatsNewAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.tidal.TidalBaseFragment;
import com.galsaza.view.pagesmsccontent.tidal.search.TidalSearchFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class OtherAlbumsFragment extends TidalBaseFragment implements Observer
{
    /**
     * UI object define
     */
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    
    private Handler handler = new Handler();
    
    private Resources resources = null;
    
    private WhatsNewAdapter adapter = null;  
    private ImageLoader imageLoader = null;
    
    private List<TiDalTracksBaseItem> tracks = new ArrayList<TiDalTracksBaseItem>();
    /**
     * Name given to setItems. initView passes it to the adapter, not to the title view, which
     * always shows the Similar_Albums string.
     */
    private String listName = "";
    
    public void setItems(List<TiDalTracksBaseItem> items, String title) {
        // The list is kept by reference, not copied. Call this before the view is created, because
        // initView hands it to the adapter.
        this.tracks = items;
        this.listName = title;
    }
    
    @Override
    public void onCreate(Bundle bundle) {
        // Resources are taken from the application instance before super.onCreate, so they are
        // ready for initView and onResume, which both read this field.
        resources = WAApplication.instance.getResources();
        
        super.onCreate(bundle);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The inflated view is cached in contentView and reused when the view is created again. A
        // reused view is first detached from its old parent, because a view that still has a
        // parent cannot be added to a new container.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_tidal_otheralbums_info, null);
        } else if (contentView.getParent() != null) {
            if (contentView.getParent() != null) {
                ((ViewGroup)contentView.getParent()).removeView(contentView);
            }
        }
        
        // bindListeners attaches listeners to buttons looked up here, so this call must come first.
        initView();
        bindListeners();
        
        onViewsReady();
        
        return contentView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so the grid returns to pull-from-end mode with light gray
        // loading text. resources must already be set by onCreate.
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
        titleView.setText(resources.getString(R.string.Similar_Albums).toUpperCase());
        setEmptyText(contentView, resources.getString(R.string.Load_fail));
        setEmptyVisible(false);
        
        ptrGridView = (PTRGridView) contentView.findViewById(R.id.vgrid);
        // Two columns, with the same 20-pixel dimension used for both spacings and for padding on
        // all four sides.
        ptrGridView.getRefreshableView().setNumColumns(2);
        ptrGridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.px20));
        ptrGridView.getRefreshableView().setVerticalSpacing(resources.getDimensionPixelSize(R.dimen.px20));
        ptrGridView.setPadding(resources.getDimensionPixelSize(R.dimen.px20), 
                resources.getDimensionPixelSize(R.dimen.px20), 
                resources.getDimensionPixelSize(R.dimen.px20), 
                resources.getDimensionPixelSize(R.dimen.px20));
        
        imageLoader = new ImageLoader(getActivity());
        // The adapter is built from listName and tracks as they stand at this moment. A later
        // setItems call replaces the fields but not the adapter's list until the view is created
        // again.
        adapter = new WhatsNewAdapter(getActivity(), listName, -1);
        adapter.setImageLoader(imageLoader);
        adapter.setItems(tracks);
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
        
        ptrGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                TidalDetailFragment fragment = new TidalDetailFragment();
                TiDalTracksBaseItem album = new TiDalTracksBaseItem();
                // position indexes tracks directly, which matches the grid because the adapter was
                // given this same list. The object taken here is the instance inside the list, so
                // the album_id write below changes that shared item.
                album = tracks.get(position);
                album.album_id = album.song_id;
                // song_id has just been copied into album_id, and the item is passed on with the
                // albums tag.
                fragment.setItem(album, "albums");
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }
    
    View.OnClickListener clickListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) {
            // One listener serves both buttons. They are told apart by identity against the fields
            // set in initView.
            if (v == backButton) {
                FragmentHelper.popBackStack(getActivity());
            } else if (v == moreButton) {
                TidalSearchFragment fragment = new TidalSearchFragment();
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    };
}
