/*
 * Lists the stations of one genre and plays a station when its row is tapped. The list comes
 * either from setStations before the fragment is shown or from RhapsodyApi.getGenreStations, using
 * the id of the genre's first item and StationLoadCallback, which retries failed requests. A row
 * tap builds a queue source item that points at the station's tracks address, hands it to
 * PlaylistQueueController.playAlbumList and switches to the music page. The adapter's more control
 * turns every station into an AlbumInfo and opens the options menu for the chosen one. The back
 * button pops the back stack, and the more button in the header opens the search page.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.action.rhapsody.RhapsodyUrls;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.DataCallback;
import com.galsaza.adapter.rhapsody.RhapsodyStationAdapter;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.ArtistCategory;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyStation;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class RhapsodyStationsFragment extends RhapsodyContentFragment {

    private Button backButton;
    private TextView titleView;
    private Button moreButton;
    private List<RhapsodyStation> stations = null;
    private RhapsodyStationAdapter stationAdapter;
    /**
     * Supplies both the title text and the id used to fetch stations when none were preset.
     */
    private ArtistCategory genre = null;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                FragmentHelper.popBackStack(getActivity());
            }
            else if (view == moreButton) {
                // Replaces the content of R.id.vfrag with a new search fragment.
                RhapsodySearchFragment fragment = new RhapsodySearchFragment();
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    };

    /**
     * Stations set here before onActivityCreated are shown directly, with no request.
     */
    public void setStations(List<RhapsodyStation> stations) {
        this.stations = stations;
    }

    public void setGenre(ArtistCategory genre) {
        this.genre = genre;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (null == contentView) {
            contentView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindListeners();
            onViewsReady();
        }

        return contentView;
    }

    @Override
    public void initView() {
        contentView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_favorite_search);
        pullListView = (PTRListView) contentView.findViewById(R.id.vlist);
        stationAdapter = new RhapsodyStationAdapter(this);
        // stationClickListener is a field initializer, so it is already assigned when initView
        // runs from onCreateView.
        stationAdapter.setStationListener(stationClickListener);
        pullListView.setAdapter(stationAdapter);
        pullListView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        // The divider height is 2 raw pixels, not a dimension resource.
        pullListView.getRefreshableView().setDividerHeight(2);
    }

    @Override
    public void bindListeners() {
        // Unlike the other list fragments, the base class binds its listeners first.
        super.bindListeners();

        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isSubscriptionInvalid is checked first, so an ignored tap starts no playback.
                if (isSubscriptionInvalid()) return;
                // the pull-to-refresh header occupies the first row
                position = position - 1;
                // Example: with five stations, a tap on row 5 becomes index 4 and plays, while row
                // 6 becomes 5 and is rejected, as is the header row at -1.
                if (position < 0 || position >= stations.size()) return;
                RhapsodyStation station = stations.get(position);

                org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase stationQueueItem =
                        new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                // A station named "Chill" is queued as "Chill Station", with the source set to
                // "Rhapsody".
                stationQueueItem.name = station.name + " Station";
                stationQueueItem.source = "Rhapsody";
                // The station id replaces %s, giving the base URL followed by
                // stations/<id>/tracks.
                stationQueueItem.searchUrl = String.format(RhapsodyUrls.baseUrl + "stations/%s/tracks", station.id);
                stationQueueItem.disabled = false;

                // Playback gets the station item together with a single empty AlbumInfo and index
                // 0.
                PlaylistQueueController.playAlbumList(stationQueueItem, Arrays.asList(new AlbumInfo()), 0);

                switchToMusicPage(true);
            }
        });
    }

    RhapsodyStationAdapter.StationAdapterListener stationClickListener = new RhapsodyStationAdapter.StationAdapterListener() {
        @Override
        public void onStationMoreClick(int index, List<RhapsodyStation> stations) {
            // A null or empty list opens no menu.
            if (stations == null || stations.size() == 0) return;
            List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
            // Every station is converted in order, so index points at the same station in
            // albumInfos as in stations.
            for (RhapsodyStation ss : stations) {
                AlbumInfo ai = RhapsodyAlbumInfo.convert(ss);
                albumInfos.add(ai);
            }

            // The chosen station's buttons and status are prepared before the options view is
            // shown at contentView.
            setAlbums(albumInfos, index);
            RhapsodyStationsFragment.this.refreshStationButtons(stations.get(index));
            RhapsodyStationsFragment.this.loadStationStatus(stations.get(index));
            RhapsodyStationsFragment.this.showOptionsAt(contentView);
        }
    };

    @Override
    public void onViewsReady() {
        super.onViewsReady();

        setBackgroundAndTitle();
    }

    private void setBackgroundAndTitle() {
        contentView.setBackgroundColor(Color.parseColor("#ffffff"));

        // The title reads as the genre name, a space, then the stations string; with no genre the
        // title is left unchanged.
        if (genre != null) titleView.setText(genre.name + " " + resources.getString(R.string.stations));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (stations != null && stations.size() != 0) {
            showEmptyView(contentView, false, null);
            stationAdapter.setStations(stations);
        }
        else {
            // The empty message is shown before any request and stays until a success with a
            // non-empty list hides it.
            String emptyMessage = resources.getString(R.string.no_stations_are_available_for_this_genre);
            showEmptyView(contentView, true, emptyMessage);
            // With no genre, or a genre with no items, no request is made and the empty message
            // stays.
            if (genre == null) return;
            if (genre.items != null && genre.items.size() > 0) {
                if (loadCallback == null) {
                    loadCallback = new StationLoadCallback();
                }
                // Only the first item's id is used to ask for the genre's stations.
                RhapsodyApi.getGenreStations(genre.items.get(0).id, loadCallback);
            }
        }
    }

    StationLoadCallback loadCallback = null;
    class StationLoadCallback implements DataCallback {

        /**
         * Counts consecutive failed requests and is reset to zero by each success.
         */
        private int failureCount = 0;

        @Override
        public void onSuccess(List list) {
            failureCount = 0;
            // Whatever the result, the list is stored and given to the adapter, even when it is
            // null or empty; only the empty message depends on its size.
            if (list == null || list.size() == 0) {
                String emptyMessage = resources.getString(R.string.no_stations_are_available_for_this_genre);
                showEmptyView(contentView, true, emptyMessage);
            }
            else {
                showEmptyView(contentView, false, null);
            }
            stations = list;
            stationAdapter.setStations(stations);
        }

        @Override
        public void onFailure(Throwable error) {
            // The third consecutive failure returns without a new request and without changing the
            // view, so the empty message from onActivityCreated stays in place.
            failureCount++;
            // give up after three consecutive failures
            if (failureCount >= 3) {
                return;
            }

            if (loadCallback == null) {
                loadCallback = new StationLoadCallback();
            }

            // The retry reads genre.items.get(0) again when it runs, using the same callback
            // instance and its running count.
            RhapsodyApi.getGenreStations(genre.items.get(0).id, loadCallback);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            final MessageMenuObject refreshObject = (MessageMenuObject) data;
            // Only a fragment-hide message triggers the redraw below.
            if (refreshObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On a fragment-hide message the station rows are redrawn on handler.
                        stationAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

}
