/*
 * Lists top artists and opens an artist page when one is tapped. The view, adapter and click
 * listener are built once in onCreateView. onActivityCreated requests artists only while the
 * adapter holds none, so showing the page again reuses the list already loaded. With a category
 * that has items, the first item's id selects that genre's top artists; otherwise the overall top
 * artists are requested, and both calls pass 100. Results and failures are posted to the handler
 * before the list or the empty view changes.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.DataCallback;
import com.galsaza.adapter.rhapsody.ArtistAdapter;
import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.ArtistCategory;
import com.galsaza.model.rhapsody.RhapsodyArtist;

import java.util.List;

/**
 * The top artists of a genre (of all Napster without one); a tap opens the artist.
 */
public class ArtistsFragment extends RhapsodyContentFragment {

    /**
     * Set before the page is shown; only the id of its first item is used.
     */
    private ArtistCategory category = null;
    private ArtistAdapter adapter = null;

    public void setCategory(ArtistCategory category) {
        this.category = category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            contentView.findViewById(R.id.vheader).setVisibility(View.GONE);
            pullListView = (PTRListView) contentView.findViewById(R.id.vlist);
            adapter = new ArtistAdapter(this);
            pullListView.setAdapter(adapter);
            pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Valid positions run from 1 to artists.size(); for example, position 1 opens
                    // artists.get(0).
                    List<RhapsodyArtist> artists = adapter.getArtists();
                    // the pull-to-refresh header is the first row
                    if (artists == null || position < 1 || position > artists.size()) {
                        return;
                    }
                    ArtistInfoFragment fragment = new ArtistInfoFragment();
                    fragment.setArtist(artists.get(position - 1));
                    replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                }
            });
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null list in the adapter means a load already succeeded, so no new request is
        // made.
        if (adapter.getArtists() != null) {
            return;
        }
        DataCallback<RhapsodyArtist> callback = new DataCallback<RhapsodyArtist>() {
            @Override
            public void onSuccess(final List<RhapsodyArtist> list) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setArtists(list);
                        // A null or empty result shows the No_Result text in the empty view.
                        showEmptyView(contentView, list == null || list.isEmpty(), resources.getString(R.string.No_Result));
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure leaves the adapter without artists, so the next
                        // onActivityCreated requests them again.
                        showEmptyView(contentView, true, resources.getString(R.string.load_fail));
                    }
                });
            }
        };
        // A category with an empty items list is handled the same as no category.
        if (category != null && category.items.size() > 0) {
            RhapsodyApi.getGenreTopArtists(category.items.get(0).id, 100, callback);
        } else {
            RhapsodyApi.getTopArtists(100, 0, callback);
        }
    }
}
