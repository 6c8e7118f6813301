/*
 * Supplies behaviour shared by content pages: back navigation, relays to a
 * MusicContentPagersActivity host, loading and queue callbacks, helpers that find the emtpy_layout
 * and emtpy_textview views, and title-bar settings. Subclasses record buttons and colours with the
 * show and set methods, and initPageView later applies them to a view. Every queue and add
 * callback clears loadingHandler's pending messages before posting its result, so a later result
 * cancels earlier pending ones. update does nothing here, and subclasses override it to react to
 * the five notifiers.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.playback.PlaybackNotifier;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.model.tidal.obervable.TidalMessageBus;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.service.callback.ServiceCallback;

import config.ThemeColors;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Base for music content pages. It observes five shared notifiers from onCreate to onDestroy and
 * passes queue results back through loadingHandler.
 */
public class MusicContentBaseFragment extends LoadingFragment implements Observer {
    /**
     * Reset to false on every attach.
     */
    protected boolean wasAttached = false;
    /**
     * The current device's uuid, read at attach time. It is null if no device was selected then.
     */
    protected String deviceUuid = null;

    @Override
    public void onAttach(Activity parent) {
        super.onAttach(parent);
        this.wasAttached = false;
        this.deviceUuid = WAApplication.instance.currentDevice != null ? WAApplication.instance.currentDevice.uuid : null;
    }

    protected void bindBackButton(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * Inside a MusicContentPagersActivity this pops the fragment back stack and selects the source
     * tab. In any other host it finishes the activity.
     */
    protected void goBack() {
        if (getActivity() instanceof MusicContentPagersActivity) {
            FragmentHelper.popBackStack(getActivity());
            ((MusicContentPagersActivity) getActivity()).selectSourceTab(true);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Does nothing when the fragment is detached or the host is not a MusicContentPagersActivity.
     * showTuneInResultDelayed below follows the same rule.
     */
    protected void refreshPlayControlDelayed() {
        Activity ac = getActivity();
        if (ac == null) return;
        if (ac instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity)ac).refreshPlayControlDelayed();
        }
    }

    protected void showTuneInResultDelayed() {
        Activity ac = getActivity();
        if (ac == null) return;
        if (ac instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity)ac).showTuneInResultDelayed();
        }
    }

    /**
     * Shows the loading indicator and posts a hide on loadingHandler. The queue and add callbacks
     * clear that pending hide when they deliver a result first.
     */
    protected void showLoadingBriefly() {
        WAApplication.instance.showLoading(getActivity(), true,
                WAApplication.instance.getResources().getString(R.string.Please_wait));

        // hide the loading indicator again after five seconds
        loadingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 5000);
    }

    /**
     * Sends the items to the device queue and delivers the result on loadingHandler's thread, whatever
     * thread reports it. The callback may be null.
     */
    protected void queueItems(org.teleal.cling.support.playqueue.callback.model.QueueItemInfo queueCtx,
            List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> items, int currentIndex, final ServiceCallback callback) {
        // The outer callback may be called on any thread. Only the posted runnable calls the
        // caller's callback.
        PlaylistQueueController.sendQueueToDevice(queueCtx, items, currentIndex, new ServiceCallback() {
            @Override
            public void onSuccess(final Map map) {
                // Without loadingHandler the result is dropped and the callback is never called.
                if (loadingHandler == null) {
                    return;
                }
                // This clears every pending loadingHandler message, including the delayed hide posted by
                // showLoadingBriefly, before posting the result.
                loadingHandler.removeCallbacksAndMessages(null);
                loadingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onSuccess(map);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final Throwable obj) {
                if (loadingHandler == null) {
                    return;
                }
                loadingHandler.removeCallbacksAndMessages(null);
                loadingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The stack trace is printed only when a callback was given, so failures
                        // with a null callback go unlogged.
                        if (null != callback) {
                            obj.printStackTrace();
                            callback.onFailure(obj);
                        }
                    }
                });
            }
        });
    }

    /**
     * Works like queueItems but goes through replaceQueue, which also takes the albums and the
     * current playlist. Results are delivered on loadingHandler in the same way, and the callback
     * may be null.
     */
    protected void queueAlbums(org.teleal.cling.support.playqueue.callback.model.QueueItemInfo queueCtx, List<AlbumInfo> albums,
            List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> currentPlaylist, int currentIndex, final ServiceCallback callback) {
        PlaylistQueueController.replaceQueue(queueCtx, albums, currentPlaylist, currentIndex,
                new ServiceCallback() {
            @Override
            public void onSuccess(final Map map) {
                if (loadingHandler == null) {
                    return;
                }
                loadingHandler.removeCallbacksAndMessages(null);
                loadingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onSuccess(map);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final Throwable obj) {
                if (loadingHandler == null) {
                    return;
                }
                loadingHandler.removeCallbacksAndMessages(null);
                loadingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            obj.printStackTrace();
                            callback.onFailure(obj);
                        }
                    }
                });
            }
        });

    }

    /**
     * Shared callback for add actions. On success or failure it hides the loading indicator and
     * shows a toast on loadingHandler's thread.
     */
    final ServiceCallback addSuccessCallback = new ServiceCallback() {
        @Override
        public void onSuccess(Map map) {
            if (loadingHandler == null) {
                return;
            }
            loadingHandler.removeCallbacksAndMessages(null);
            loadingHandler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getResources().getString(R.string.Added_successfully));
                }
            });
        }

        @Override
        public void onFailure(Throwable obj) {
            if (loadingHandler == null) {
                return;
            }
            loadingHandler.removeCallbacksAndMessages(null);
            loadingHandler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getResources().getString(R.string.Added_failed));
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Each registration here is removed in onDestroy. Until then, every notification from
        // these singletons calls update on this fragment.
        MenuSlideManager.getInstance().addObserver(this);
        AlbumInfoNotifier.getInstance().addObserver(this);
        TidalMessageBus.getInstance().addObserver(this);
        RightFragObservable.getInstance().addObserver(this);
        PlaybackNotifier.getInstance().addObserver(this);
    }

    /**
     * Ignores all notifications by default. FavoriteAlbumsFragment overrides this to reload on
     * TYPE_FRAGMENT_HIDE.
     */
    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MenuSlideManager.getInstance().deleteObserver(this);
        AlbumInfoNotifier.getInstance().deleteObserver(this);
        TidalMessageBus.getInstance().deleteObserver(this);
        RightFragObservable.getInstance().deleteObserver(this);
        PlaybackNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When scrolling stops, this reads the list's adapter, so listView must have an adapter set by
     * then.
     */
    protected void attachScrollListener(final ListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    int first = listView.getFirstVisiblePosition();
                    int last = listView.getLastVisiblePosition();
                    int cnt = listView.getAdapter().getCount();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    /**
     * Does nothing until contentView2 (or, for pages that inflate their own, contentView) has been inflated.
     */
    protected void setEmptyVisible(boolean isVisible) {
        // When contentView2 is set, it takes priority over contentView.
        setEmptyLayoutVisible(contentView2 != null ? contentView2 : contentView, isVisible);
    }

    /**
     * Does nothing if parent is null or has no emtpy_textview. A null text leaves the current text
     * in place.
     */
    protected void setEmptyText(View parent, String text) {
        if (parent == null)
            return;

        View toReturnVV = parent.findViewById(R.id.emtpy_textview);
        if (toReturnVV == null) {
            return;
        }
        TextView vv = (TextView)toReturnVV;
        if (text != null) {
            vv.setText(text);
        }
    }

    /**
     * Same lookup as setEmptyText, but the text comes from the string resource resId.
     */
    protected void setEmptyTextRes(View parent, int resId) {
        if (parent == null) {
            return;
        }

        View toReturnVV = parent.findViewById(R.id.emtpy_textview);
        if (toReturnVV == null) {
            return;
        }
        TextView vv = (TextView)toReturnVV;
        vv.setText(resId);
    }

    /**
     * The background is set to ThemeColors.contentBackground on every call, whether the layout is
     * being shown or hidden.
     */
    protected void setEmptyLayoutVisible(View parent, boolean bVisible) {
        if (parent == null) {
            return;
        }
        View toReturnVV = parent.findViewById(R.id.emtpy_layout);
        if (toReturnVV == null) {
            return;
        }
        toReturnVV.setBackgroundColor(ThemeColors.contentBackground);

        if (bVisible) {
            toReturnVV.setVisibility(View.VISIBLE);
        } else {
            toReturnVV.setVisibility(View.GONE);
        }
    }

    /** Title-bar buttons a page shows or hides (by view id) and its colours; initPageView applies them. */
    private final java.util.Map<Integer, Boolean> headerButtons = new java.util.HashMap<Integer, Boolean>();
    /**
     * pageBackgroundColor and titleColor stay null until their setters run. While null,
     * initPageView leaves the view's own colour alone.
     */
    private Integer pageBackgroundColor = null;
    private Integer titleColor = null;

    protected void showBackButton(boolean show) {
        headerButtons.put(R.id.vback, show);
    }

    protected void showSearchButton(boolean show) {
        headerButtons.put(R.id.vsearch_view, show);
    }

    protected void showOptionButton(boolean show) {
        headerButtons.put(R.id.vmore, show);
    }

    protected void showHomeButton(boolean show) {
        headerButtons.put(R.id.vhome, show);
    }

    protected void showPresetButton(boolean show) {
        headerButtons.put(R.id.vpreset, show);
    }

    protected void setPageBackgroundColor(int color) {
        pageBackgroundColor = color;
    }

    protected void setTitleColor(int color) {
        titleColor = color;
    }

    /** Applies the requested title-bar buttons and colours to the page's views. */
    protected void initPageView(View viewMain) {
        if (viewMain == null)
            return;
        for (Map.Entry<Integer, Boolean> e : headerButtons.entrySet()) {
            View v = viewMain.findViewById(e.getKey());
            if (v != null)
                v.setVisibility(e.getValue() ? View.VISIBLE : View.GONE);
        }
        if (pageBackgroundColor != null)
            viewMain.setBackgroundColor(pageBackgroundColor);
        View title = viewMain.findViewById(R.id.vtitle);
        if (titleColor != null && title instanceof TextView)
            ((TextView) title).setTextColor(titleColor);
    }
}
