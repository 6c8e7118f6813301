/*
 * Shows the current device's play queue as a list and lets the user play or delete tracks in it.
 * On every resume, refreshPlayList posts through the shared handler and picks a mode from the
 * device's play medium. For Spotify, it adds a title header and shows the preset-save button. For
 * the song-list and QPlay media, it asks PlaylistQueueController for the queue and fills albumList
 * when the result arrives. Row taps, deletions and menu messages all read albumList and rebuild or
 * refresh the single adapter field, with UI work posted back through handler from timer threads
 * and controller callbacks.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.service.DeviceController;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.pagesmsccontent.preset.PresetSaver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.support.playqueue.callback.browsequeue.playlist.ParsedPlayList;

/**
 * Registers itself as an observer of MenuSlideManager so that menu messages can refresh the list
 * while this screen is open.
 */
public class CurrPlayListActivity extends Activity implements Observer {

    private ImageView backButton = null;

    private ImageView moreButton = null;

    private ListView listView;

    private TextView titleView;

    private TextView emptyTextView = null;

    /**
     * Created along with the activity, and used to move work from Timer threads and controller
     * callbacks onto this handler's thread; the queue callbacks clear every pending post on it,
     * including a queued refresh.
     */
    private Handler handler = new Handler();

    /**
     * Holds the adapter most recently built by createAdapter; openPresetMode refuses to run while
     * it is null, and menu messages call notifyDataSetChanged on it.
     */
    private BaseAdapter adapter = null;

    /**
     * Backing data for the adapter; indexes here match adapter positions, which are list positions
     * minus any header row.
     */
    private List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();

    // 播放列表名称
    private String albumTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_current_queue_playing);
        // Paired with deleteObserver in onDestroy, so the manager stops calling update once the
        // activity is gone.
        MenuSlideManager.getInstance().addObserver(this);
        initViews();
        bindListeners();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted rather than called directly, so the refresh runs after onResume returns, and it
        // runs again on every return to this screen.
        handler.post(refreshRunnable);
    }

    @Override
    protected void onDestroy() {
        MenuSlideManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPlayList();
        }
    };

    /**
     * Chooses among three outcomes from the current device's play medium and track source: a
     * Spotify header view, an empty-state message, or an asynchronous fetch of the device queue;
     * with no current device it does nothing.
     */
    public void refreshPlayList() {
        // 获取播放列表
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null)
            return;
        DeviceInfoExt deviceInfoExt = device.devInfoExt;
        // Both values are upper-cased, so "spotify" in either field selects this branch; the queue
        // is not fetched here and the adapter is built over whatever albumList already holds.
        if (deviceInfoExt.getDlnaPlayMedium().toUpperCase().equals("SPOTIFY")
                || deviceInfoExt.getDlnaTrackSource().toUpperCase().equals("SPOTIFY")) {
            moreButton.setVisibility(View.VISIBLE);
            albumTitle = deviceInfoExt.albumInfo.title;
            TextView headerView = new TextView(this);
            headerView.setText(albumTitle);
            headerView.setPadding(15, 15, 15, 15);
            headerView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            headerView.setTextColor(WAApplication.instance.getResources().getColor(R.color.song_title_fg));
            headerView.setSingleLine();
            headerView.setBackgroundResource(R.drawable.select_libg);
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX,WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.ts_18sp));
            Drawable spotifyDraw = WAApplication.instance.getResources().getDrawable(R.drawable.icon_current_playqueue_spotify);
            spotifyDraw.setBounds(0, 0, spotifyDraw.getMinimumWidth(), spotifyDraw.getMinimumHeight());
            headerView.setCompoundDrawables(spotifyDraw, null, null, null);
            // The header takes list position 0, which is why the item click listener subtracts
            // getHeaderViewsCount before indexing albumList.
            listView.addHeaderView(headerView);
            listView.setAdapter(createAdapter());
        } else {
            moreButton.setVisibility(View.INVISIBLE);
            // The two SONGLIST values must match exactly in case, while QPLAY is compared
            // upper-cased; any one match enables the fetch.
            boolean enabled = false;
            enabled |= deviceInfoExt.getDlnaPlayMedium().equals("SONGLIST-LOCAL");
            enabled |= deviceInfoExt.getDlnaPlayMedium().equals("SONGLIST-NETWORK");
            enabled |= deviceInfoExt.getDlnaPlayMedium().toUpperCase().equals("QPLAY");
            if (false == enabled) {// 不符合条件
                // For an unsupported medium, the list is emptied and rebound so no stale rows
                // remain, and the empty message is shown.
                emptyTextView.setVisibility(View.VISIBLE);
                albumList.clear();
                listView.setAdapter(createAdapter());
                return;
            }
            emptyTextView.setVisibility(View.INVISIBLE);
            albumList.clear();
            // The list is cleared and rebound before the fetch starts, so old rows do not show
            // while loading; if the result later turns out null or empty, the list stays blank and
            // the empty message stays invisible.
            listView.setAdapter(createAdapter());

            WAApplication.instance.showLoading(CurrPlayListActivity.this, true, getString(R.string.Please_wait));
            // A fallback that hides the loading dialog after 15000 ms if neither queue callback
            // has arrived by then; both callbacks cancel it.
            final Timer tm = new Timer();
            tm.schedule(new TimerTask() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(CurrPlayListActivity.this, false, null);
                }
            }, 15000);
            // The queue arrives through onBrowseResult or onError; both cancel the timer, drop
            // pending handler posts and hide the loading dialog before anything else.
            PlaylistQueueController.replaceLocalQueue(false, new DeviceController.QueueCallback() {

                @Override
                public void onError(Throwable e) {
                    handler.removeCallbacksAndMessages(null);
                    WAApplication.instance.showLoading(CurrPlayListActivity.this, false, null);
                    tm.cancel();
                }

                @Override
                public void onBrowseResult(final ParsedPlayList bl) {
                    tm.cancel();
                    handler.removeCallbacksAndMessages(null);
                    WAApplication.instance.showLoading(CurrPlayListActivity.this, false, null);
                    // The list update is posted to handler, so albumList and the views change on
                    // the handler's thread rather than in the callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null == bl)
                                return;
                            if (bl.tracks.size() <= 0)
                                return;
                            if (null != albumList)
                                albumList.clear();
                            else
                                albumList = new ArrayList<AlbumInfo>();

                            for (int i = 0; i < bl.tracks.size(); i++) {
                                AlbumInfo item = bl.tracks.get(i);
                                // Each track is tagged with the queue's listName, which playTrack
                                // and deleteItem later pass to playQueueAt as the queue to play
                                // from.
                                item.sourceType = bl.listName;
                                albumList.add(item);
                            }
                            if (albumList.size() <= 0) {
                                emptyTextView.setVisibility(View.VISIBLE);
                            } else {
                                emptyTextView.setVisibility(View.GONE);
                            }
                            listView.setAdapter(createAdapter());
                            // Scrolls to the row whose playUri matches the device's current track
                            // URI, or to row 0 when none matches.
                            listView.setSelection(findPositionByUri(WAApplication.instance.currentDevice.devInfoExt
                                    .getDlnaTrackURI()));
                        }
                    });
                }
            });
        }
    }

    public void initViews() {
        // The more button starts out GONE and only becomes visible once refreshPlayList finds a
        // Spotify source.
        moreButton = (ImageView) findViewById(R.id.vmore);
        backButton = (ImageView) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);
        emptyTextView = (TextView) findViewById(R.id.emtpy_textview);
        listView = (ListView) findViewById(R.id.vlist);
        moreButton.setVisibility(View.GONE);
        titleView.setText(getString(R.string.Current).toUpperCase());
    }

    public void bindListeners() {

        moreButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openPresetMode();
            }
        });

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts a list position into an albumList index; with the Spotify header,
                // tapping position 1 plays index 0, and tapping the header itself gives -1 and is
                // ignored.
                position -= listView.getHeaderViewsCount();
                if (position < 0)
                    return;
                playTrack(position);
                return;
            }
        });
    }

    public void initData() {

    }

    /**
     * Saves the shown queue as a preset built from albumTitle and the whole albumList; for a title
     * "Mix" the queue name becomes "Mix_#~spotify".
     */
    private void openPresetMode() {
        if (adapter == null)
            return;
        PresetModeItem item = new PresetModeItem();
        item.activity = CurrPlayListActivity.this;
        item.parent = listView;
        item.search_id = 0;
        item.searchUrl = "";
        item.title = albumTitle;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = "";
        item.albumlist = albumList;
        item.queueName = albumTitle + "_#~" + "spotify";
        item.sourceType = "SPOTIFY";
        item.isRadio = false;
        new PresetSaver().savePreset(item);
    }

    /**
     * Starts playback at the tapped index of the track's own queue, then shows loading and, one
     * second later, hides it and posts finish to close the screen.
     */
    private void playTrack(int position) {
        if (albumList.size() <= position)
            return;
        // spotifyId 不需要点击
        if (albumList.get(position).sourceType.contains("SPOTIFY")) {
            return;
        }
        PlaylistQueueController.playQueueAt(albumList.get(position).sourceType, position);

        WAApplication.instance.showLoading(CurrPlayListActivity.this, true, getString(R.string.Please_wait));
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Cancelling inside the task ends this Timer's thread after its single run.
                timer.cancel();
                WAApplication.instance.showLoading(CurrPlayListActivity.this, false, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }, 1000);
    }

    /**
     * Builds a new adapter on every call and stores it in the field; getCount reads albumList
     * live, and getItem returns the position rather than the AlbumInfo.
     */
    private BaseAdapter createAdapter() {
        adapter = new BaseAdapter() {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Inflates only when no recycled view is given; every field and the delete
                // listener are bound again each time, so a reused row always acts on its current
                // position.
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(CurrPlayListActivity.this);
                    convertView = inflater.inflate(R.layout.item_current_playing_queue, null);
                }
                TextView songNameText = (TextView) convertView.findViewById(R.id.vsong_name);
                TextView singerNameText = (TextView) convertView.findViewById(R.id.vsinger_name);
                TextView durationText = (TextView) convertView.findViewById(R.id.vduration);
                ImageView delImage = (ImageView) convertView.findViewById(R.id.vimg_del);
                // Rows are bound by looking up each child view on every call instead of caching
                // them.
                delImage.setImageResource(R.drawable.select_icon_search_del_history);

                ViewUtils.applyTheme((ViewGroup) convertView);
                final AlbumInfo item = albumList.get(position);

                songNameText.setText(item.title);
                singerNameText.setText(item.artist + "-" + item.album);
                // Durations are in milliseconds, and 0 or 1 is shown blank; for example 215000 ms
                // is divided to 215 seconds before ModelUtil.toTimeString formats it.
                if (item.duration != 0 && item.duration != 1) {
                    durationText.setText(ModelUtil.toTimeString(item.duration / 1000L));
                } else {
                    durationText.setText("");
                }
                delImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteItem(position);
                    }
                });

                // 播放歌曲文字颜色变化
                if (WAApplication.instance.currentDevice == null) {
                    return convertView;
                }
                DeviceInfoExt playingDeviceExt = WAApplication.instance.currentDevice.devInfoExt;
                String creator = playingDeviceExt.albumInfo.artist;
                String album = playingDeviceExt.albumInfo.album;
                // A row is highlighted only when title, album and artist all equal the device's
                // current track; both branches set a colour so a recycled row does not keep an old
                // highlight.
                if ((playingDeviceExt.albumInfo.title.equals(item.title) 
                    && album.equals(item.album)
                    && creator.equals(item.artist)) ) {
                    songNameText.setTextColor(WAApplication.instance.getResources().getColor(
                            R.color.song_title_fg));
                } else {
                    songNameText.setTextColor(WAApplication.instance.getResources().getColor(
                            R.color.white));
                }

                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return albumList.size();
            }
        };
        return adapter;
    }

    /**
     * Returns the first index whose trimmed playUri equals the trimmed uri, and 0 when nothing
     * matches or the list is empty.
     */
    public int findPositionByUri(String uri) {
        for (int i = 0; i < albumList.size(); i++) {
            AlbumInfo item = albumList.get(i);
            if (item.playUri.trim().equals(uri.trim())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Removes one track on the device's "CurrentQueue" first; only on success does it, if needed,
     * move playback on, and three seconds later remove the row locally and rebuild the list.
     */
    private void deleteItem(final int position) {
        WAApplication.instance.showLoading(CurrPlayListActivity.this, true, getString(R.string.Please_wait));
        final Timer tm = new Timer();
        // A fallback that hides the loading dialog after 6000 ms if the removal callback has not
        // cancelled it.
        tm.schedule(new TimerTask() {

            @Override
            public void run() {
                WAApplication.instance.showLoading(CurrPlayListActivity.this, false, null);
            }
        }, 6000);
        // The requested range is the row index plus one on both ends, so row 0 asks for 1 to 1 and
        // row 2 for 3 to 3. Only one item is removed.
        PlaylistQueueController.removeQueueTracks("CurrentQueue", position + 1, position + 1,
                new ServiceCallback() {

                    @Override
                    public void onSuccess(Map result) {
                        // On success, cancelling here stops the fallback, and the 3000 ms timer
                        // below hides the dialog instead.
                        tm.cancel();
                        // 判断删除歌曲是否在播放
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Each step runs only if the ones before it passed, so every field
                                // is known non-null before the equals calls below use it.
                                boolean enabled = false;
                                AlbumInfo info = WAApplication.instance.currentDevice.devInfoExt.albumInfo;
                                enabled = info != null;
                                enabled = enabled && WAApplication.instance.currentDevice.devInfoExt.albumInfo.creator != null;
                                enabled = enabled && WAApplication.instance.currentDevice.devInfoExt.albumInfo.album != null;
                                enabled = enabled && WAApplication.instance.currentDevice.devInfoExt.albumInfo.title != null;
                                enabled = enabled && albumList != null;
                                enabled = enabled && albumList.get(position) != null;
                                enabled = enabled && albumList.get(position).creator != null;
                                enabled = enabled && albumList.get(position).album != null;
                                enabled = enabled && albumList.get(position).title != null;

                                if (enabled) {
                                    /*
                                     * 删除的是当前播放歌曲
                                     */
                                    if (WAApplication.instance.currentDevice.devInfoExt.albumInfo.creator
                                            .equals(albumList.get(position).creator)
                                            && WAApplication.instance.currentDevice.devInfoExt.albumInfo.album
                                                    .equals(albumList.get(position).album)
                                            && WAApplication.instance.currentDevice.devInfoExt.albumInfo.title
                                                    .equals(albumList.get(position).title)) {

                                        // 播放列表索引
                                        int desIndex = -1;
                                        // 被删除播放列表中歌曲的最终索引
                                        int tagIndex = -1;
                                        // desIndex picks the row whose sourceType names the queue
                                        // and tagIndex is the index to play; with 4 rows, deleting
                                        // index 3 plays index 0, and deleting index 1 takes row
                                        // 2's sourceType and plays index 1, the track that
                                        // followed; with one or no rows nothing is played.
                                        if (albumList.size() < 1) {

                                        } else if (albumList.size() == 1) {

                                        } else {
                                            if (position == (albumList.size() - 1)) {
                                                // 删除最后一首
                                                desIndex = 0;
                                                tagIndex = 0;
                                            } else {
                                                desIndex = position + 1;
                                                tagIndex = position;
                                            }
                                        }
                                        if (desIndex > -1) {
                                            try {
                                                // Runs while the deleted row is still in albumList,
                                                // so desIndex refers to positions before the local
                                                // removal.
                                                PlaylistQueueController.playQueueAt(
                                                        albumList.get(desIndex).sourceType, tagIndex);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                // Waits 3000 ms before updating the local list, then hides loading
                                // and posts the removal, rebuild and toast to handler.
                                final Timer time = new Timer();
                                time.schedule(new TimerTask() {

                                    @Override
                                    public void run() {
                                        time.cancel();
                                        WAApplication.instance.showLoading(CurrPlayListActivity.this, false, null);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // An out-of-range position here shows the failure
                                                    // toast. The empty-text visibility below still runs.
                                                    albumList.remove(position);
                                                    // The adapter is rebuilt rather than notified, and
                                                    // the list scrolls back to the track the device
                                                    // reports as current.
                                                    listView.setAdapter(createAdapter());
                                                    listView.setSelection(findPositionByUri(WAApplication.instance.currentDevice.devInfoExt
                                                            .getDlnaTrackURI()));
                                                    WAApplication.instance.showToast(CurrPlayListActivity.this, true,
                                                            getString(R.string.Delete_success));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    WAApplication.instance.showToast(CurrPlayListActivity.this, true,
                                                            getString(R.string.Delete_fail));
                                                }
                                                // Runs after both the success and failure paths, so
                                                // the empty message always matches the list size
                                                // left after the attempt.
                                                if (albumList.size() <= 0) {
                                                    emptyTextView.setVisibility(View.VISIBLE);
                                                } else {
                                                    emptyTextView.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }
                                }, 3000);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // The 6-second timer is cancelled here, so it does not hide the dialog
                        // again later.
                        tm.cancel();
                        WAApplication.instance.showLoading(CurrPlayListActivity.this, false, null);
                        String msg = getString(R.string.Delete_fail);
                        WAApplication.instance.showToast(CurrPlayListActivity.this, true, msg);
                    }
                });
    }

    /**
     * Called by MenuSlideManager for each notification; only MessageMenuObject payloads are acted
     * on and all others are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            onMenuMessage((MessageMenuObject) data);
        }
    }

    private void onMenuMessage(MessageMenuObject data) {
        MessageMenuType type = data.getType();

        // When a fragment hides, the rows are redrawn on the handler's thread so the playing-track
        // highlight is worked out again; nothing happens before the first adapter exists.
        if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            if (handler == null)
                return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });
        }
    }

}
