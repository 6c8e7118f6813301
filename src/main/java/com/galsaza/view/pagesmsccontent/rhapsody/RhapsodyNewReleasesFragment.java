/*
 * Shows new-release albums in a two-column pull-to-refresh grid and opens an album page when one
 * is tapped. If setAlbums supplied a non-empty list before the activity is created, that list is
 * shown as given. Otherwise onActivityCreated shows loading and requests either the general list
 * or the genre list chosen through setCategory. AlbumsListener stores each result in albums and in
 * the adapter, and the tap handler reads albums by position. Back pops the screen and the more
 * button opens search.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.DataCallback;
import com.galsaza.adapter.rhapsody.AlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.ArtistCategory;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;

public class RhapsodyNewReleasesFragment extends RhapsodyContentFragment
{
    /**
     * Shared by the adapter and the tap handler. A null or empty value at activity creation
     * triggers a request.
     */
    private List<RhapsodyAlbum> albums = null;
    private AlbumAdapter albumAdapter = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    private ArtistCategory category;
    /**
     * Created once, on first need; its failure counter therefore carries over between requests
     * made with it.
     */
    AlbumsListener albumsListener = null;

    /**
     * Read only in onActivityCreated, so it must be set before then to choose the request.
     */
    public void setCategory(ArtistCategory category)
    {
        this.category = category;
    }

    /**
     * Read in onActivityCreated to decide whether to fetch. Setting it later changes what a tap
     * resolves to but not what the grid shows.
     */
    public void setAlbums(List<RhapsodyAlbum> albums)
    {
        this.albums = albums;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DebugLog.logVerbose("RHAPSODY", tag + "  onCreateView");
        // Inflation and wiring happen once; later calls return the same view.
        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
            initView();
            bindListeners();
            onViewsReady();
        }

        return contentView;
    }

    @Override
    public void initView()
    {
        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) contentView.findViewById(R.id.emtpy_textview);

        contentView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        titleView.setText(resources.getString(R.string.NEW_RELEASES));
        moreButton.setBackgroundResource(R.drawable.select_icon_favorite_search);
        moreButton.setVisibility(View.VISIBLE);

        pullGridView = (PTRGridView) contentView.findViewById(R.id.vgrid);
        pullGridView.getRefreshableView().setNumColumns(2);
        pullGridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.px20));
        pullGridView.getRefreshableView().setVerticalSpacing(0);
        pullGridView.setPadding(resources.getDimensionPixelSize(R.dimen.px20), 0, resources.getDimensionPixelSize(R.dimen.px20), 0);

        albumAdapter = new AlbumAdapter(this);
        albumAdapter.setShowTitle(true);
        albumAdapter.setShowSubtitle(true);

        pullGridView.setAdapter(albumAdapter);
    }

    @Override
    public void bindListeners()
    {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        pullGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                RhapsodyAlbumFragment fragment = new RhapsodyAlbumFragment();
                // Reads albums rather than the adapter, relying on both holding the same list in
                // the same order.
                RhapsodyAlbum album = albums.get(position);
                fragment.setAlbum(album);
                replaceFragment(RhapsodyNewReleasesFragment.this.getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }

    @Override
    public void onViewsReady()
    {
        contentView.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // A preset non-empty list skips both the request and the loading indicator.
        if(albums != null && albums.size() != 0)
        {
            albumAdapter.setAlbums(albums);
        }
        else
        {
            showLoading(resources.getString(R.string.loading), true, 5000);

            if(albumsListener == null)
            {
                albumsListener = new AlbumsListener();
            }

            // Without a category, it requests 20 new albums from offset 0. With one, it requests
            // up to 100 new albums of the genre whose id is that of category.artists' first entry,
            // so category.artists must be non-empty.
            if (category == null) {
                RhapsodyApi.getNewAlbums(20, 0, albumsListener);
            } else {
                RhapsodyApi.getGenreNewAlbums(category.artists.get(0).id, 100, albumsListener);
            }
        }
    }

    private void showEmptyState(boolean show, String tip)
    {
        if(show)
        {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyTextView.setText(tip);
        }
        else
        {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * errorCount counts failures since the last success.
     */
    class AlbumsListener implements DataCallback<RhapsodyAlbum>
    {
        private int errorCount = 0;

        @Override
        public void onSuccess(List<RhapsodyAlbum> albums)
        {
            WAApplication.instance.showLoading(RhapsodyNewReleasesFragment.this.getActivity(), false, null);
            errorCount = 0;
            showEmptyState(false, null);

            // The result is stored and shown even when null or empty, and the empty layout is
            // hidden either way.
            RhapsodyNewReleasesFragment.this.albums = albums;
            albumAdapter.setAlbums(RhapsodyNewReleasesFragment.this.albums);
        }

        @Override
        public void onFailure(Throwable t)
        {
            WAApplication.instance.showLoading(RhapsodyNewReleasesFragment.this.getActivity(), false, null);
            errorCount++;

            // The first two failures after a success only hide the indicator; from the third on,
            // the empty layout shows no_results. No request is repeated here.
            if (errorCount < 3)
            {
                // Do nothing.
            }
            else
            {
                showEmptyState(true, resources.getString(R.string.no_results));
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(v == backButton)
            {
                FragmentHelper.popBackStack(RhapsodyNewReleasesFragment.this.getActivity());
            }
            else if (v == moreButton)
            {
                RhapsodySearchFragment fragment = new RhapsodySearchFragment();
                replaceFragment(RhapsodyNewReleasesFragment.this.getActivity(), R.id.vfrag, fragment, true);
            }
        }
    };
}
