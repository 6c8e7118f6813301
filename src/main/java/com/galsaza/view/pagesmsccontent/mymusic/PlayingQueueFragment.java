/*
 * Shows one music queue as a list under a header with a banner image, a play button and a
 * save-as-preset button. On each resume, loadQueue picks a source from queueName: the remote-local
 * source name loads nothing, "USBDiskQueue" browses the device asynchronously, and any other name
 * reads the favourites folder of that name. Loaded items reach the list through updateAlbums,
 * which posts to the shared handler and swaps the contents of the AlbumInfoAdapter behind the
 * header wrapper. The same handler carries the five-second loading timeout, and onPause clears
 * both it and the adapter's list. The header buttons either drive the device's transport or start
 * this folder as a new play queue, depending on whether the device is already playing one of its
 * tracks.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DeviceController;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.action.albumart.AlbumArtLoader;
import com.galsaza.utils.AlbumUtils;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.pagesmsccontent.ContentFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.preset.PresetSaver;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.playlist.ParsedPlayList;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class PlayingQueueFragment
  extends ContentFragment
{
  private ImageLoader imageLoader;
  /**
   * Decides which branch loadQueue takes and is the folder key for every favouriteAction lookup,
   * so it must be set through setQueueName or restored state before onResume calls equals on it.
   */
  private String queueName;
  private ListView queueListView;
  /**
   * Shown upper-cased in the title bar and used to build the preset queue name; it starts empty so
   * toUpperCase works when the setter was never called.
   */
  private String detailTitle = "";
  
  public void setQueueName(String queueName)
  {
    this.queueName = queueName;
  }
  
  public void setDetailTitle(String detailTitle)
  {
    this.detailTitle = detailTitle;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Reads back the two values onSaveInstanceState writes under the same keys, so a recreated
    // fragment keeps its queue and title.
    if (savedInstanceState != null)
    {
      queueName = savedInstanceState.getString("QueueName");
      detailTitle = savedInstanceState.getString("detailTitle");
    }
    imageLoader = new ImageLoader(getActivity());
    // Sizes decoded images to the full screen width by the header-height dimension, which is the
    // banner that loadBanner fills.
    imageLoader.setImageSize(WAApplication.instance.screenWidth, (int)getResources().getDimension(R.dimen.ttpod_header_height));
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The inflated view is kept across view recreations; it is detached from its old parent before
    // being returned again, because a View may have only one parent.
    if (this.contentView == null) {
      this.contentView = inflater.inflate(R.layout.frag_music_folder_playing_details, null);
    } else if (this.contentView.getParent() != null) {
      ((ViewGroup)this.contentView.getParent()).removeView(this.contentView);
    }
    // initView must run first because it assigns queueListView, headerView and the buttons that
    // the later calls and listeners dereference.
    initView();
    bindListeners();
    onViewsReady();
    return this.contentView;
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // onPause empties the adapter, so reloading here refills the list each time the fragment
    // becomes visible.
    loadQueue();
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    if (this.imageLoader != null) {
      this.imageLoader.release();
    }
    // Drops the pending loading timeout and any queued updateAlbums runnable so that none of them
    // runs while the fragment is paused.
    this.handler.removeCallbacksAndMessages(null);
    AlbumInfoAdapter adapter;
    // With a header added, ListView.getAdapter returns a HeaderViewListAdapter that wraps the real
    // AlbumInfoAdapter, so it is unwrapped here and in every other place that needs the adapter.
    if ((this.queueListView.getAdapter() instanceof HeaderViewListAdapter)) {
      adapter = (AlbumInfoAdapter)((HeaderViewListAdapter)this.queueListView.getAdapter()).getWrappedAdapter();
    } else {
      adapter = (AlbumInfoAdapter)this.queueListView.getAdapter();
    }
    if ((this.queueListView != null) && (adapter != null))
    {
      adapter.getAlbums().clear();
      adapter.notifyDataSetChanged();
    }
  }
  
  private void loadUsbQueue()
  {
    // The spinner is shown first, and a fallback posted for 5000 ms hides it if the device never
    // calls back.
    WAApplication.instance.showLoading(getActivity(), true, getString(R.string.Please_wait));
    this.handler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        WAApplication.instance.showLoading(PlayingQueueFragment.this.getActivity(), false, null);
      }
    }, 5000L);
    // This early return comes after the fallback is posted, so the spinner still closes after five
    // seconds.
    if (WAApplication.instance.getDeviceController() == null) {
      return;
    }
    WAApplication.instance.getDeviceController().getQueueContext(new DeviceController.QueueCallback()
    {
      @Override
      public void onBrowseResult(ParsedPlayList result)
      {
        // Cancels the five-second fallback, and with it any other message still pending on the
        // shared handler.
        PlayingQueueFragment.this.handler.removeCallbacksAndMessages(null);
        WAApplication.instance.showLoading(PlayingQueueFragment.this.getActivity(), false, null);
        // A null track list leaves the current list untouched.
        if (result.tracks != null) {
          PlayingQueueFragment.this.updateAlbums("USBDiskQueue", result.tracks);
        }
      }
      
      @Override
      public void onError(Throwable error)
      {
        PlayingQueueFragment.this.handler.removeCallbacksAndMessages(null);
        WAApplication.instance.showLoading(PlayingQueueFragment.this.getActivity(), false, null);
      }
    });
  }
  
  private void loadFavouriteQueue()
  {
    List<AlbumInfo> albums = this.favoriteAction.getAlbumsInFolder(this.queueName);
    // The tag is not "USBDiskQueue", so updateAlbums keeps each item's own sourceType and binds
    // album-art URIs.
    updateAlbums("MyFavouriteQueue", albums);
  }
  
  private void onEmptyQueue() {}
  
  private void loadQueue()
  {
    if (WAApplication.instance.getDeviceController() == null) {
      return;
    }
    // For the remote-local source name, onEmptyQueue has an empty body, so the list keeps whatever
    // createAdapter seeded.
    if (this.queueName.equals(org.teleal.cling.support.playqueue.callback.source.SourceNames.REMOTE_LOCAL)) {
      onEmptyQueue();
    } else if (this.queueName.equals("USBDiskQueue")) {
      loadUsbQueue();
    } else {
      loadFavouriteQueue();
    }
  }
  
  private View headerView = null;
  private ImageView bannerImage = null;
  private ImageView playButton = null;
  private ImageView presetButton = null;
  /**
   * Created when the fragment is constructed and bound to that thread's looper; it carries both
   * the loading timeout and the list updates.
   */
  private Handler handler = new Handler();
  
  public void updateAlbums(final String queueNameTemp, final List<AlbumInfo> albums)
  {
    // Posting lets the device callback hand over results while all adapter changes run on the
    // handler's thread.
    this.handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (albums != null)
        {
          List<AlbumInfo> albumsTemp = new ArrayList();
          for (int i = 0; i < albums.size(); i++)
          {
            AlbumInfo aTmp = albums.get(i);
            
            DebugLog.logWarn("albumAction", " old:" + aTmp);
            // Only USB items have their sourceType overwritten with the queue name. The items are
            // the same objects as in the incoming list, so the change is visible to its holder.
            if (queueNameTemp.equals("USBDiskQueue"))
            {
              aTmp.sourceType = queueNameTemp;
            }
            
            albumsTemp.add(aTmp);
            System.out.println();
          }
          AlbumInfoAdapter adapter;
          if ((PlayingQueueFragment.this.queueListView.getAdapter() instanceof HeaderViewListAdapter)) {
            adapter = (AlbumInfoAdapter)((HeaderViewListAdapter)PlayingQueueFragment.this.queueListView.getAdapter()).getWrappedAdapter();
          } else {
            adapter = (AlbumInfoAdapter)PlayingQueueFragment.this.queueListView.getAdapter();
          }
          // The adapter gets a fresh ArrayList that holds the same item references.
          adapter.setAlbums(albumsTemp);
          // Album-art URI binding is skipped for USB items.
          if (!queueNameTemp.equals("USBDiskQueue")) {
            adapter.bindAlbumArtUris();
          }
          adapter.notifyDataSetChanged();
        }
      }
    });
  }
  
  @Override
  public void initView()
  {
    this.queueListView = ((ListView)this.contentView.findViewById(R.id.vlist));
    TextView title = (TextView)this.contentView.findViewById(R.id.vtitle);
    title.setText(this.detailTitle.toUpperCase());
    
    if (this.headerView == null) {
      this.headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_favorite_head_layout, null);
    }
    
    // The header is as wide as screenWidth and two fifths of it high, e.g. 1080 gives 432.
    this.headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.screenWidth, WAApplication.instance.screenWidth * 2 / 5));
    this.bannerImage = ((ImageView)this.headerView.findViewById(R.id.vhead_favorite_bg));
    this.playButton = ((ImageView)this.headerView.findViewById(R.id.vplay));
    this.presetButton = ((ImageView)this.headerView.findViewById(R.id.vpreset));
    this.playButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        PlayingQueueFragment.this.togglePlayback();
      }
    });
    this.presetButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        PlayingQueueFragment.this.saveAsPreset();
      }
    });
    // initView runs on every onCreateView against the same retained ListView, so the header is
    // added only the first time.
    if (this.queueListView.getHeaderViewsCount() == 0) {
      this.queueListView.addHeaderView(this.headerView);
    }
    setEmptyTextRes(this.contentView, R.string.NO_Songs);
    
    refreshAdapter();
  }
  
  public AlbumInfoAdapter createAdapter()
  {
    AlbumInfoAdapter adapter = new AlbumInfoAdapter(getActivity());
    adapter.setDisplayType(AlbumInfoAdapter.ViewDisplayType.TYPE_THIRD);
    // The adapter is always seeded from the favourites folder; USB content replaces it later
    // through updateAlbums.
    adapter.setAlbums(this.favoriteAction.getAlbumsInFolder(this.queueName));
    
    adapter.setMoreClickListener(new AlbumInfoAdapter.MoreClickListener()
    {
      @Override
      public void onMoreClick(int position, List<AlbumInfo> albums)
      {
        PlayingQueueFragment.this.setAlbums(albums, position);
        PlayingQueueFragment.this.setOption0Visible(true);
        PlayingQueueFragment.this.refreshFavoriteVisibility();
        PlayingQueueFragment.this.setOption6Visible(true);
        // The last option is shown only when the album name has text; for example, null or "  "
        // hides it.
        if ((albums.get(position).album == null) || (albums.get(position).album.trim().length() == 0)) {
          PlayingQueueFragment.this.setOption7Visible(false);
        } else {
          PlayingQueueFragment.this.setOption7Visible(true);
        }
        PlayingQueueFragment.this.showOptionsAt(PlayingQueueFragment.this.queueListView);
      }
    });
    adapter.setItemClickListener(new AlbumInfoAdapter.ItemClickListener()
    {
      @Override
      public void onItemClick(int position, List<AlbumInfo> albums)
      {
        // Plays the adapter's current list after fixAlbumUris, starting at the tapped position,
        // with both the source name and the source set to queueName.
        AlbumInfoAdapter wrappedAdapter = PlayingQueueFragment.this.queueListView.getAdapter() instanceof HeaderViewListAdapter ? (AlbumInfoAdapter)((HeaderViewListAdapter)PlayingQueueFragment.this.queueListView.getAdapter()).getWrappedAdapter() : (AlbumInfoAdapter)PlayingQueueFragment.this.queueListView.getAdapter();
        
        List<AlbumInfo> tempLists = AlbumUtils.fixAlbumUris(wrappedAdapter.getAlbums());
        SourceItemBase item = new SourceItemBase();
        item.name = PlayingQueueFragment.this.queueName;
        item.source = PlayingQueueFragment.this.queueName;
        item.searchUrl = "";
        item.disabled = false;
        PlaylistQueueController.playAlbumList(item, tempLists, position);
        PlayingQueueFragment.this.refreshPlayControlDelayed();
      }
    });
    return adapter;
  }
  
  private void updatePlayButton(String status)
  {
    // STOPPED and PAUSED_PLAYBACK both set the pause drawable and PLAYING sets the play drawable;
    // any other status leaves the button as it was.
    if (this.headerView != null) {
      if (status.equals("STOPPED")) {
        this.playButton.setBackgroundResource(R.drawable.select_icon_preset_pause);
      } else if (status.equals("PLAYING")) {
        this.playButton.setBackgroundResource(R.drawable.select_icon_preset_play);
      } else if (status.equals("PAUSED_PLAYBACK")) {
        this.playButton.setBackgroundResource(R.drawable.select_icon_preset_pause);
      }
    }
  }
  
  private void refreshContent()
  {
    List<AlbumInfo> albums = this.favoriteAction.getAlbumsInFolder(this.queueName);
    // The empty layout follows the stored folder count, not the adapter contents.
    if (albums.size() == 0) {
      setEmptyLayoutVisible(this.contentView, true);
    } else {
      setEmptyLayoutVisible(this.contentView, false);
    }
    if (albums.size() > 0)
    {
      // With no current device, this returns before the list, the button and the banner are
      // touched.
      DeviceItem selectedDevice = WAApplication.instance.currentDevice;
      if (selectedDevice == null) {
        return;
      }
      DeviceInfoExt devInfoExt = selectedDevice.devInfoExt;
      this.queueListView.setVisibility(0);
      // The button shows the device's status only when the device's current track belongs to this
      // folder; otherwise it is drawn as stopped.
      if (isCurrentQueuePlaying()) {
        updatePlayButton(devInfoExt.getDlnaPlayStatus());
      } else {
        updatePlayButton("STOPPED");
      }
      loadBanner();
    }
    else if (this.headerView != null)
    {
      // 8 is View.GONE, so the header disappears together with the list and only the empty text
      // remains.
      this.queueListView.setVisibility(8);
      setEmptyTextRes(this.contentView, R.string.NO_Songs);
      setEmptyLayoutVisible(this.contentView, true);
    }
    else
    {
      setEmptyTextRes(this.contentView, R.string.NO_Songs);
      setEmptyLayoutVisible(this.contentView, true);
    }
  }
  
  public void updatePlayingState()
  {
    DeviceItem selectedDevice = WAApplication.instance.currentDevice;
    if (selectedDevice == null) {
      return;
    }
    DeviceInfoExt devInfoExt = selectedDevice.devInfoExt;
    
    boolean playing = false;
    // Re-reads the folder on each iteration and stops at the first item whose playUri equals the
    // device's current playUri.
    for (int i = 0; i < this.favoriteAction.getAlbumsInFolder(this.queueName).size(); i++) {
      if (devInfoExt.albumInfo.playUri.equals(this.favoriteAction.getAlbumsInFolder(this.queueName).get(i).playUri))
      {
        playing = true;
        
        break;
      }
    }
    if (playing) {
      updatePlayButton(devInfoExt.getDlnaPlayStatus());
    } else {
      updatePlayButton("STOPPED");
    }
  }
  
  public void refreshAdapter()
  {
    if (this.queueListView == null) {
      return;
    }
    // refreshContent reads the store directly, so it can run before the new adapter is attached.
    refreshContent();
    this.queueListView.setAdapter(createAdapter());
  }
  
  private void loadBanner()
  {
    List<AlbumInfo> songs = this.favoriteAction.getAlbumsInFolder(this.queueName);
    // Reached only from refreshContent when the folder is non-empty, so index 0 exists; the first
    // item's art becomes the banner.
    AlbumInfo album = songs.get(0);
    
    this.imageLoader.displayAlbumImage(album, this.bannerImage, R.drawable.global_banner, new ImageLoader.ImageLoadCallback()
    {
      @Override
      public void onBitmapLoaded(ImageView view, Bitmap bitmap)
      {
        BitmapUtils.setBitmap(view, bitmap);
      }
      
      @Override
      public void onDefaultImage(ImageView view, int resId)
      {
        AlbumArtLoader.setDefaultImage(view, PlayingQueueFragment.this.getActivity(), resId);
      }
    });
  }
  
  private void saveAsPreset()
  {
    PresetModeItem item = new PresetModeItem();
    item.activity = getActivity();
    item.parent = this.contentView;
    item.search_id = 0L;
    item.searchUrl = "";
    item.title = this.detailTitle;
    item.search_page = 0;
    item.page_count = 0;
    item.strImgUrl = "";
    // Only adapter items with a non-blank playUri and a source other than remote-local go into the
    // preset.
    item.albumlist = getPlayableAlbums();
    // e.g. a title "Road" gives the queue name "IxbenixCustomList_Road".
    item.queueName = ("IxbenixCustomList_" + this.detailTitle);
    item.sourceType = "IxbenixCustomList";
    item.isRadio = false;
    new PresetSaver().savePreset(item);
  }
  
  private void togglePlayback()
  {
    DeviceItem selectedDevice = WAApplication.instance.currentDevice;
    if (selectedDevice == null) {
      return;
    }
    DeviceInfoExt devInfoExt = selectedDevice.devInfoExt;
    
    // When the device is already on this folder, the button acts as transport; otherwise it starts
    // the whole folder from track 0.
    if (isCurrentQueuePlaying())
    {
      // STOPPED and PAUSED_PLAYBACK call play and become PLAYING, PLAYING calls stop and is
      // recorded as PAUSED_PLAYBACK, and any other status passes through unchanged. The local
      // status is stored right away so the button updates before the device reports back.
      String status = devInfoExt.getDlnaPlayStatus();
      if (status.equals("STOPPED"))
      {
        WAApplication.instance.getDeviceController().play();
        status = "PLAYING";
      }
      else if (status.equals("PLAYING"))
      {
        WAApplication.instance.getDeviceController().stop();
        status = "PAUSED_PLAYBACK";
      }
      else if (status.equals("PAUSED_PLAYBACK"))
      {
        WAApplication.instance.getDeviceController().play();
        status = "PLAYING";
      }
      devInfoExt.setDlnaPlayStatusByLocal(status);
      

      updatePlayButton(status);
    }
    else
    {
      List<AlbumInfo> songs = this.favoriteAction.getAlbumsInFolder(this.queueName);
      songs = AlbumUtils.fixAlbumUris(songs);
      SourceItemBase item = new SourceItemBase();
      // This path names the source "MyFavouriteQueue", while a row tap uses queueName.
      item.name = "MyFavouriteQueue";
      item.source = "MyFavouriteQueue";
      item.searchUrl = "";
      item.disabled = false;
      PlaylistQueueController.playAlbumList(item, songs, 0);
      refreshPlayControlDelayed();
    }
  }
  
  private boolean isCurrentQueuePlaying()
  {
    DeviceItem selectedDevice = WAApplication.instance.currentDevice;
    if (selectedDevice == null) {
      return false;
    }
    DeviceInfoExt devInfoExt = selectedDevice.devInfoExt;
    List<AlbumInfo> songs = this.favoriteAction.getAlbumsInFolder(this.queueName);
    boolean isCurrentDev = false;
    // Returns true as soon as any stored item's playUri matches the device's current one; an empty
    // folder gives false.
    for (int i = 0; i < songs.size(); i++) {
      if (devInfoExt.albumInfo.playUri.equals(songs.get(i).playUri))
      {
        isCurrentDev = true;
        
        break;
      }
    }
    return isCurrentDev;
  }
  
  @Override
  public void removeFavorite()
  {
    super.removeFavorite();
    AlbumInfoAdapter adapter;
    if ((this.queueListView.getAdapter() instanceof HeaderViewListAdapter)) {
      adapter = (AlbumInfoAdapter)((HeaderViewListAdapter)this.queueListView.getAdapter()).getWrappedAdapter();
    } else {
      adapter = (AlbumInfoAdapter)this.queueListView.getAdapter();
    }
    // Removes the entry from the popup's list in place; refreshContent then recomputes the empty
    // state from the store before the list is redrawn.
    this.optionsPopup.albums.remove(this.optionsPopup.position);
    refreshContent();
    
    adapter.notifyDataSetChanged();
  }
  
  private List<AlbumInfo> getPlayableAlbums()
  {
    AlbumInfoAdapter adapter;
    if ((this.queueListView.getAdapter() instanceof HeaderViewListAdapter))
    {
      adapter = (AlbumInfoAdapter)((HeaderViewListAdapter)this.queueListView.getAdapter()).getWrappedAdapter();
    }
    else
    {
      adapter = (AlbumInfoAdapter)this.queueListView.getAdapter();
    }
    List<AlbumInfo> albums = adapter.getAlbums();
    List<AlbumInfo> playable = new ArrayList();
    for (int i = 0; i < albums.size(); i++) {
      // An item counts as playable only with a non-blank playUri and a source other than
      // remote-local; for example, a playUri of "  " is left out.
      if ((albums.get(i).playUri.trim().length() > 0) && (!albums.get(i).getSourceType().equals(org.teleal.cling.support.playqueue.callback.source.SourceNames.REMOTE_LOCAL))) {
        playable.add(albums.get(i));
      }
    }
    return playable;
  }
  
  @Override
  public void bindListeners()
  {
    this.queueListView.setLongClickable(false);
    // result is not used
    this.queueName.equals(org.teleal.cling.support.playqueue.callback.source.SourceNames.REMOTE_LOCAL);
    this.contentView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        FragmentHelper.popBackStack(PlayingQueueFragment.this.getActivity());
      }
    });
  }
  
  @Override
  public void onViewsReady()
  {
    ViewUtils.applyTheme((ViewGroup)this.contentView);
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putString("QueueName", this.queueName);
    outState.putString("detailTitle", this.detailTitle);
  }
  
  @Override
  public void update(Observable observable, Object data)
  {
    super.update(observable, data);
    if ((data instanceof MessageMenuObject)) {
      // A fragment-hide message rebuilds the adapter from the store on the handler thread.
      if (((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
      {
        if (this.handler == null) {
          return;
        }
        this.handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            PlayingQueueFragment.this.refreshAdapter();
          }
        });
      }
    }
  }
}
