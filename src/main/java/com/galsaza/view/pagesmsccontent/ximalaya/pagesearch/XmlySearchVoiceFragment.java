/*
 * A search-results fragment lists voice tracks through a TrackAdapter. On a row tap it converts
 * every result into an AlbumInfo and hands the whole list, with the tapped position, to
 * PlaylistQueueController. From onCreate to onDestroy it observes MenuSlideManager and redraws the
 * list when a fragment-hide message arrives. A row's option control opens the album options menu
 * for that track.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.adapter.ximalaya.BaseAlbumAdapter;
import com.galsaza.adapter.ximalaya.TrackAdapter;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.ximalaya.XmlySearchTrackItem;
import com.galsaza.model.ximalaya.XmlyTrackUtils;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class XmlySearchVoiceFragment extends XmlyBaseSearchFragment<XmlySearchTrackItem> implements TrackAdapter.OnTrackClickListener, Observer {

    @Override
    protected XmlySearchPageType getPageType() {
        return XmlySearchPageType.TYPE_VOICE;
    }

    @Override
    protected BaseAlbumAdapter<XmlySearchTrackItem> createAdapter() {
        TrackAdapter adapter = new TrackAdapter(getActivity());
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added in onCreate and removed in onDestroy. Without the removal, the singleton would
        // keep notifying this fragment after it is destroyed.
        MenuSlideManager.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MenuSlideManager.getInstance().deleteObserver(this);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both the list view and searchResult.resultList, so the two must
                // hold the same rows; an out-of-range position makes list.get throw
                // IndexOutOfBoundsException.
                List<XmlySearchTrackItem> list = searchResult.resultList;
                XmlySearchTrackItem model = list.get(position);
                // Every result is converted, not just the tapped one. For three results and a tap
                // on the second, data has three entries and position 1 is passed with them.
                List<AlbumInfo> data = new ArrayList<>();
                for (XmlySearchTrackItem item : list) {
                    data.add(XmlyTrackUtils.toAlbumInfo(item));
                }

                // The queue source is labelled with the tapped track's title and a fixed source
                // name, with an empty search URL and not disabled.
                org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase base = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                base.name = model.title;
                base.source = "Ximalaya";
                base.searchUrl = "";
                base.disabled = false;

                PlaylistQueueController.playAlbumList(base, data, position);

                // Asks the hosting activity to refresh its play controls after the queue is handed
                // over.
                updateAlbumArt();
            }
        });
    }

    protected void updateAlbumArt() {
        FragmentActivity activity = getActivity();
        // Skipped when the fragment is detached or hosted by any other activity type.
        if (activity != null && activity instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) activity).refreshPlayControlDelayed();
        }
    }

    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * Does nothing when the adapter has not been created yet.
     */
    private void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTrackClick(View convertView, int position, XmlySearchTrackItem model) {
        // Options are made visible before the menu opens for the track at position in the
        // adapter's current album list.
        setOptionsHidden(false);
        showAlbumOptions(convertView, this.adapter.getAlbums(), position);

    }

    @Override
    public void update(Observable observable, Object data) {
        // Only hide messages trigger a refresh. The redraw is posted through handler rather than
        // run on the thread that sent the notification.
        if (data instanceof MessageMenuObject && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });
        }
    }
}
