/*
 * Lists the stations in the device play queue. onResume shows a loading indicator with a 25-second
 * fallback hide, creates a PandoraOnlineQueue and starts StationPollThread, which fetches the
 * queue every 3 seconds while polling is true. stationCallback keeps the entries whose source is
 * "Pandora", clears polling once every station has a picture URL, cancels the fallback and posts
 * the list and the account name to the UI on handler. onPause stops the thread and onDestroy
 * releases the image loader. Tapping a station plays its queue and switches the pager tab, and the
 * adapter's more action saves the station as a radio preset.
 */
package com.galsaza.view.pagesmsccontent.pandora;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.pandora.PandoraBrowseAdapter;
import com.galsaza.action.pandora.PandoraLoginSessions;
import com.galsaza.action.pandora.PandoraOnlineQueue;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.preset.PresetSaver;

import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class PandoraStationsFragment extends MusicContentBaseFragment {
    private Button backButton;
    private Button moreButton;
    private TextView titleView;
    PTRListView stationList;
    private PandoraBrowseAdapter adapter;
    private PandoraOnlineQueue pandoraSession = null;

    /**
     * Set by the adapter's more listener right before saveStationPreset reads it.
     */
    private org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase selectedStation = null;

    /**
     * Bound to the looper of the thread that constructs the fragment. The loading timeout and the
     * list updates are queued here.
     */
    private Handler handler = new Handler();

    /**
     * Loop condition of StationPollThread. onResume and a reply with a blank picture URL set it
     * true, and a reply where every station has a picture sets it false.
     */
    private boolean polling = true;

    private StationPollThread pollThread = null;

    private ImageLoader resourceLoader = null;

    private Resources resources = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated fresh on every call, so initView builds a new adapter and image
        // loader each time.
        contentView = inflater.inflate(R.layout.frag_menu_netradio, null);
        initView();
        bindListeners();

        onViewsReady();
        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pollThread != null) {
            // stopPolling makes the loop return after its current sleep, and interrupt cuts that
            // sleep short. Clearing the field lets onResume start a fresh thread.
            pollThread.stopPolling();
            pollThread.interrupt();
            pollThread = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the image loader that initView created.
        releaseImageLoader();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        backButton = (Button) contentView.findViewById(R.id.vback);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        stationList = (PTRListView) contentView
                .findViewById(R.id.vlist);
        titleView.setText(resources.getString(R.string.Pandora).toUpperCase());
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setPadding(10, 10, 10, 10);
        moreButton.setBackgroundDrawable(null);
        moreButton.setSingleLine(true);
        moreButton.setEllipsize(TextUtils.TruncateAt.END);
        moreButton.setMaxWidth(200);
        moreButton.setTextSize(20);
        moreButton.setTextColor(resources.getColor(R.color.white));

        // initView runs on every view creation, so any previous loader is released before it is
        // replaced.
        releaseImageLoader();
        resourceLoader = new ImageLoader(getActivity());
        adapter = new PandoraBrowseAdapter(getActivity());
        // The adapter gets its loader before it is attached to the list.
        adapter.setImageLoader(resourceLoader);
        stationList.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        bindBackButton(backButton);
        moreButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The toast is shown before the activity check, and the login form is attached
                // only when an activity is present.
                WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Switch));
                if (getActivity() == null)
                    return;
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new PandoraLoginFragment(), false);
            }
        });

        adapter.setMoreListener(new PandoraBrowseAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position, List<org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase> items) {
                // Must be stored first, because saveStationPreset reads it without a null check.
                selectedStation = items.get(position);
                saveStationPreset();
            }
        });

        adapter.setItemListener(new PandoraBrowseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, List<org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase> items) {
                // The item is read from the adapter's current list at position. Its name selects
                // the queue, which starts playing at index 0.
                org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase item =
                        (org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase) adapter.getItems().get(position);
                PlaylistQueueController.playQueueAt(item.name, 0);
                refreshPlayControlDelayed();
                if (null != getActivity()) {
                    MusicContentPagersActivity pager = (MusicContentPagersActivity) getActivity();
                    if (null != pager) {
                        pager.selectTabById(2);
                    }
                }
            }
        });
    }

    /**
     * Null until initView has run, hence the check.
     */
    private void releaseImageLoader() {
        if (resourceLoader != null) {
            resourceLoader.release();
        }
    }

    /**
     * Saves selectedStation as a radio preset. The search and paging fields are zero or empty, and
     * name fills both title and queueName.
     */
    private void saveStationPreset() {
        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = contentView;
        item.search_id = 0;
        item.searchUrl = "";
        item.title = selectedStation.name;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = selectedStation.picUrl;
        item.albumlist = null;
        item.queueName = selectedStation.name;
        item.sourceType = "Pandora";
        item.Url = "";
        item.Metadata = "";
        item.isRadio = true;
        PresetSaver preset = new PresetSaver();
        preset.saveRadioPreset(item);
    }

    @Override
    public void onViewsReady() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // resources is set by initView, which runs in onCreateView before onResume.
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
        // Hide the loading indicator if no queue arrives within 25 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 25000);

        // polling is reset before the new thread starts, because an earlier reply may have left it
        // false and the loop would then exit at once.
        polling = true;
        pandoraSession = new PandoraOnlineQueue();
        // Any earlier thread is stopped so two loops never fetch at the same time.
        if (pollThread != null) {
            pollThread.stopPolling();
            pollThread.interrupt();
        }
        pollThread = new StationPollThread();
        pollThread.start();
    }

    PandoraOnlineQueue.OnlineQueueCallback stationCallback = new PandoraOnlineQueue.OnlineQueueCallback() {
        @Override
        public void onQueue(String hostUdn, org.teleal.cling.support.playqueue.callback.browsequeue.total.PlayQueue queue) {
            final List<org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase> sources = queue.filterBySource("Pandora");
            // Keep polling while any station still lacks its picture URL
            for (org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase item : sources) {
                // Every item must be a SourceItemPandora. Example: with picUrl filled, blank, filled,
                // the loop breaks at the second item with polling true. It ends false only when
                // every picUrl is non-blank. An empty list leaves polling unchanged.
                SourceItemPandora p = (SourceItemPandora) item;
                if (p.picUrl.trim().length() == 0) {
                    polling = true;
                    break;
                } else {
                    polling = false;
                }
            }

            // The 25-second hide is cancelled here, along with any earlier list update still
            // pending on handler.
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            if (handler != null) {
                // The button text and the adapter change only inside the runnable on handler's
                // thread. The button shows the session's account name.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        moreButton.setText(PandoraLoginSessions.Name);
                        adapter.setItems(sources);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onError(Throwable e) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    };

    /**
     * Called from StationPollThread each round. Replies go to stationCallback.
     */
    private void fetchStations() {
        pandoraSession.fetchOnlineQueue(stationCallback);
    }

    private class StationPollThread extends Thread {
        private volatile boolean running = true;

        public void stopPolling() {
            running = false;
        }

        @Override
        public void run() {
            super.run();
            // Each round fetches, waits 3 seconds, then returns if stopped. For example, if a
            // reply has every picture filled, polling turns false and the loop ends at its next
            // check, so fetches come at about 0, 3, 6 seconds until then.
            while (polling) {
                fetchStations();
                try {
                    sleep(3000);
                } catch (InterruptedException ex) {
                    // An interrupt only ends the sleep early, and the running check that follows
                    // decides whether to stop.
                    ex.printStackTrace();
                }
                if (!running)
                    return;
            }

            // Marks the thread as stopped once polling ends on its own.
            stopPolling();
        }
    }


    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject message = (MessageMenuObject) data;
            // When this fragment is hidden, the adapter's own list is set on it again on handler's
            // thread. The null checks skip this if the views were never built.
            if (message.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stationList != null && adapter != null) {
                            adapter.setItems(adapter.getItems());
                        }
                    }
                });
            }
        }
    }
}
