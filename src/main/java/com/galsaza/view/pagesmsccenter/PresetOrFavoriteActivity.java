/*
 * Shows the current device's preset slots as a list, and lets the user save what is playing into a
 * slot or add the current album to a collection. On resume, three named track sources first browse
 * the device's current queue into queueInfo; every path then ends in loadPresetList.
 * loadPresetList fetches the device queue context, filters it by the device's preset_key, and
 * passes the result to buildItems, which makes the adapter rows. A tap on a row goes by play
 * medium and track source to playSpotify, playIHeartRadio or playItem; each fills a PresetModeItem
 * for PresetSaver, and a successful save reposts loadPresetList. The shared handler carries both
 * these UI posts and the 10-second delayed runnables that hide the loading indicator.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.galsaza.action.AlbumDao;
import com.galsaza.action.iheart.api.IHeartRadioUrls;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.PresetOrFavoriteAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.preset_favorite.PresetOrFavoriteItem;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.service.DeviceController;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.dialog.PresetKeyPopup;
import com.galsaza.view.dialog.ReplacePresetDialog;
import com.galsaza.view.pagesmsccontent.preset.PresetSaver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.keymap.QueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.playlist.ParsedPlayList;
import org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper;
import org.teleal.cling.support.playqueue.callback.PlayListXmlBuilder;

public class PresetOrFavoriteActivity extends Activity {
	/**
	 * Set in initViews from the application, and used by buildItems for the label of an empty
	 * slot.
	 */
	private Resources resources = null;
	private ListView listView = null;
	private Button closeButton = null;
	private PresetOrFavoriteAdapter adapter = null;
	/**
	 * Rows given to the adapter. buildItems clears and refills it, or recreates it if onDestroy
	 * has set it to null.
	 */
	private List<PresetOrFavoriteItem> items = new ArrayList<PresetOrFavoriteItem>();
	/**
	 * Created while the activity is constructed, so it posts to that thread's looper. Callbacks
	 * use it to reach the UI, and loading timeouts are queued on it, so clearing it cancels both.
	 */
	private Handler handler = new Handler();
	/**
	 * The filtered preset list from the last successful load. The position of a tapped row is used
	 * directly as an index into it and passed to PresetSaver.
	 */
	private List<QueueItem> presets = null;
	private AlbumDao collectionManager = null;
	/**
	 * Captured once in initViews; onResume reads currentDevice again into a local variable
	 * instead.
	 */
	private DeviceItem deviceItem = null;
	/**
	 * Starts as an empty ParsedPlayList so playItem can read its fields even when no browse ran or
	 * the browse failed. It is replaced only by a successful browse.
	 */
	private ParsedPlayList queueInfo = new ParsedPlayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_presetorfavorite);

		// initViews must run first because setListeners registers on the adapter and button that
		// it creates.
		initViews();
		setListeners();
		onInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		// A new AlbumDao is made on every resume, and collectAlbum uses it.
		collectionManager = new AlbumDao();
		// For iHeartRadio, Rhapsody and newTuneIn, the queue is browsed first so that playItem
		// later has the search URL, parent, station and login fields. Both branches end in
		// loadPresetList.
		if (deviceItem != null && deviceItem.devInfoExt != null
				&& ("iHeartRadio".equals(deviceItem.devInfoExt.getDlnaTrackSource())
					|| "Rhapsody".equals(deviceItem.devInfoExt.getDlnaTrackSource())
					|| "newTuneIn".equals(deviceItem.devInfoExt.getDlnaTrackSource()))) {
			fetchQueueInfo();
		} else {
			loadPresetList();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops pending loading timeouts and queued list rebuilds so they do not run after
		// destruction.
		handler.removeCallbacksAndMessages(null);

		if (collectionManager != null) {
			collectionManager = null;
		}

		if (items != null) {
			items.clear();
			items = null;
		}
	}

	public void initViews() {
		resources = WAApplication.instance.getResources();
		deviceItem = WAApplication.instance.currentDevice;
		listView = (ListView) findViewById(R.id.vlist);
		closeButton = (Button) findViewById(R.id.vbtn1);
		adapter = new PresetOrFavoriteAdapter(getApplicationContext());
	}

	public void setListeners() {
		adapter.setOnItemClickListener(new PresetOrFavoriteAdapter.PresetOrFavoriteClickListener() {

			@Override
			public void onItemClick(final int position, List<PresetOrFavoriteItem> items) {
				if (null == items || items.size() <= 0)
					return;
				PresetOrFavoriteItem item = items.get(position);
				if (null == item) {
					return;
				}
				// Only body rows react; other rows return here.
				if (!item.is_item_body) {
					return;
				}
				// A preset row saves the current content into that slot; any other body row
				// collects the current album instead.
				if (item.childItemTypePreset) {
					// Spotify is matched on the upper-cased play medium, while iHeartRadio is
					// matched on the track source. Spotify is checked first.
					if (deviceItem.devInfoExt.getDlnaPlayMedium().toUpperCase().equals("SPOTIFY")) {
						// isPreset is true only when the slot had a name, so an occupied slot asks
						// before it is overwritten, and an empty slot saves at once.
						if (item.isPreset) {
							ReplacePresetDialog dialog = new ReplacePresetDialog(PresetOrFavoriteActivity.this);
							dialog.setMessage(PresetKeyPopup.getSourceDisplayName(presets.get(position).name));
							dialog.setListener(new ReplacePresetDialog.ReplaceListener() {

								@Override
								public void onConfirm(Dialog dialog) {
									if (null == PresetOrFavoriteActivity.this) {
										if (null != dialog)
											dialog.dismiss();
										return;
									}
									WAApplication.instance.showLoading(PresetOrFavoriteActivity.this, true, PresetOrFavoriteActivity.this.resources.getString(R.string.Please_wait));
									// Hides the loading indicator after 10 seconds, unless a
									// reload after a successful save has already hidden it and
									// cleared the handler.
									handler.postDelayed(new Runnable() {
										public void run() {
											if (null == PresetOrFavoriteActivity.this) {
												return;
											}
											WAApplication.instance.showLoading(PresetOrFavoriteActivity.this, false, null);
										}
									}, 10000);
									playSpotify(position);
									dialog.dismiss();
								}

								@Override
								public void onCancel(Dialog dialog) {
									if (null != dialog)
										dialog.dismiss();
								}
							});
							dialog.show();
						} else {
							playSpotify(position);
						}
					} else if (deviceItem.devInfoExt.getDlnaTrackSource().equals("iHeartRadio")) {
						DebugLog.logVerbose("RHAPSODY", "播放界面预置");
						playIHeartRadio(position);
					} else {
						// isPreset is passed on as the replace flag, so occupied slots are
						// replaced and empty ones are filled.
						if (item.isPreset) {
							playItem(item, position, true);
						} else {
							playItem(item, position, false);
						}
					}
				} else {
					collectCurrentAlbum();
				}
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PresetOrFavoriteActivity.this.finish();
			}
		});
	}

	/**
	 * Does something only when the device's album info is an IHeartRadioAlbumInfo and a URL can be
	 * built from it. Unlike the other save paths, it goes through confirmAndSavePreset.
	 */
	private void playIHeartRadio(final int position) {
		if (deviceItem != null && deviceItem.devInfoExt != null && deviceItem.devInfoExt.albumInfo != null
				&& deviceItem.devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
			String searchUrl = buildIHeartRadioUrl(((IHeartRadioAlbumInfo) deviceItem.devInfoExt.albumInfo));
			if (StringUtils.isEmpty(searchUrl)) {
				return;
			}
			final PresetModeItem pmi = new PresetModeItem();
			pmi.activity = this;
			pmi.parent = listView;
			pmi.search_id = 0;
			pmi.searchUrl = searchUrl;
			pmi.title = deviceItem.devInfoExt.albumInfo.album;
			pmi.search_page = 0;
			pmi.page_count = 0;
			pmi.strImgUrl = "";
			pmi.albumlist = null;
			pmi.queueName = deviceItem.devInfoExt.albumInfo.album;
			pmi.sourceType = "iHeartRadio";
			pmi.Url = null;
			pmi.Metadata = null;
			pmi.isRadio = false;
			PresetSaver presetSaver = new PresetSaver();
			// On success the list is reloaded on the handler; a failure is ignored and the list
			// stays as it was.
			presetSaver.confirmAndSavePreset(pmi, presets, position, new ServiceCallback() {
				@Override
				public void onSuccess(Map result) {
					if (handler == null) {
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadPresetList();
						}
					});
				}

				@Override
				public void onFailure(Throwable t) {
				}
			});
		}
	}

	/**
	 * Matches stationType after upper-casing it, so "live" and "LIVE" both pick the live format.
	 * LIVE and CUSTOM format StationID alone, and PODCAST formats StationID and then song_id. Any
	 * other type gives null, which playIHeartRadio treats as empty and stops.
	 */
	private String buildIHeartRadioUrl(IHeartRadioAlbumInfo albumInfo) {
		if (albumInfo == null) {
			return null;
		}

		// 电台直播
		if (albumInfo.stationType.toUpperCase().equals("LIVE")) {
			return String.format(IHeartRadioUrls.getLiveStationUrlFormat(), albumInfo.StationID);
		}

		if (albumInfo.stationType.toUpperCase().equals("CUSTOM")) {
			return String.format(IHeartRadioUrls.getCustomStationUrlFormat(), albumInfo.StationID);
		}

		if (albumInfo.stationType.toUpperCase().equals("PODCAST")) {
			return String.format(IHeartRadioUrls.getPodcastUrlFormat(), albumInfo.StationID, albumInfo.song_id);
		}

		return null;
	}

	/**
	 * Saves the current Spotify album into the slot without a source-type check. The title comes
	 * from subid, and the queue name is subid followed by PresetModeItem's local formatted time.
	 */
	private void playSpotify(final int position) {
		if (null == adapter) {
			return;
		}
		PresetModeItem pmi = new PresetModeItem();
		pmi.activity = this;
		pmi.parent = listView;
		pmi.search_id = 0;
		pmi.searchUrl = "";
		pmi.title = deviceItem.devInfoExt.albumInfo.subid;
		pmi.search_page = 0;
		pmi.page_count = 0;
		pmi.strImgUrl = deviceItem.devInfoExt.albumInfo.albumArtURI;
		pmi.albumlist = Arrays.asList(deviceItem.devInfoExt.getAlbumInfo());
		pmi.queueName = deviceItem.devInfoExt.albumInfo.subid + PresetModeItem.getLocalFormatTime();
		pmi.sourceType = "SPOTIFY";
		pmi.isRadio = false;
		PresetSaver presetSaver = new PresetSaver();
		presetSaver.savePresetAt(pmi, presets, position, new ServiceCallback() {
			@Override
			public void onSuccess(Map result) {
				if (handler == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadPresetList();
					}
				});
			}

			@Override
			public void onFailure(Throwable t) {
			}
		});

	}

	/**
	 * Shows the loading indicator, then allows collecting only when SourceClassifier reports a
	 * remote-local source. Any other source hides the indicator at once and shows the "disabled"
	 * toast.
	 */
	private void collectCurrentAlbum() {
		if (null == deviceItem || null == deviceItem.devInfoExt || null == deviceItem.devInfoExt.albumInfo) {
			return;
		}
		AlbumInfo albumInfo = deviceItem.devInfoExt.getAlbumInfo();
		if (albumInfo == null) {
			return;
		}
		WAApplication.instance.showLoading(PresetOrFavoriteActivity.this, true, getResources().getString(R.string.Please_wait));
		handler.postDelayed(new Runnable() {
			public void run() {
				if (null == PresetOrFavoriteActivity.this) {
					return;
				}
				WAApplication.instance.showLoading(PresetOrFavoriteActivity.this, false, null);
			}
		}, 10000);
		if (!org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isRemoteLocal(albumInfo.sourceType)) {
			WAApplication.instance.showLoading(PresetOrFavoriteActivity.this, false, null);
			WAApplication.instance.showToast(this, true, getString(R.string.Collection_is_disabled));
			return;
		}

		collectAlbum(albumInfo);

		return;
	}

	/**
	 * Has three outcomes. An album already in the default folder gives "Has been collected"; a
	 * successful save gives "Added successfully"; a failed save gives the "disabled" toast. In
	 * each case the slide menu is notified and loading is hidden; the 10-second timeout stays
	 * queued.
	 */
	private void collectAlbum(AlbumInfo albumInfo) {
		if (!collectionManager.existsInDefaultFolder(albumInfo)) {
			if (collectionManager.saveToDefaultFolder(albumInfo)) {
				WAApplication.instance.showToast(this, true, getString(R.string.Added_successfully));
			} else {
				WAApplication.instance.showToast(this, true, getString(R.string.Collection_is_disabled));
			}
		} else {
			WAApplication.instance.showToast(this, true, getString(R.string.Has_been_collected));
		}
		MenuSlideManager.getInstance().notifyFragmentHide();
		WAApplication.instance.showLoading(this, false, null);
	}

	/**
	 * Fills the save request from the device album info and from queueInfo, then decides
	 * sourceType in stages. The first constant is replaced by the remote-local check, and the
	 * network-radio case can override it again along with metadata and URL.
	 */
	private void playItem(PresetOrFavoriteItem item, int position, boolean isReplace) {
		if (null == adapter) {
			return;
		}

		if (deviceItem != null && deviceItem.devInfoExt != null && deviceItem.devInfoExt.albumInfo != null) {
			AlbumInfo infoList = deviceItem.devInfoExt.getAlbumInfo();
			if (infoList == null) {
				return;
			}
			PresetModeItem pmi = new PresetModeItem();
			pmi.activity = this;
			pmi.parent = listView;
			pmi.search_id = 0;
			// iHeartRadio uses the album name as the title; other sources use the track title.
			if (deviceItem.devInfoExt.getDlnaTrackSource().equals("iHeartRadio"))
				pmi.title = infoList.album;
			else
				pmi.title = infoList.title;
			pmi.search_page = 0;
			pmi.page_count = 0;
			pmi.strImgUrl = infoList.albumArtURI;
			pmi.albumlist = Arrays.asList(infoList);
			// Takes the row label, which for an empty slot is the "Content is empty" string from
			// buildItems.
			pmi.queueName = item.mStrName;
			pmi.sourceType = "IxbenixCustomList";
			pmi.isRadio = false;

			pmi.searchUrl = queueInfo.searchUrl;
			pmi.SrcParent = queueInfo.srcParent;
			pmi.stationId = queueInfo.stationId;
			pmi.Login_username = queueInfo.loginUsername;
			pmi.Group_name = queueInfo.groupName;

			if (org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isOnlineRadio(infoList.sourceType)) {
				pmi.isRadio = true;
			}
			// Sources matching c.a.b or containing "_RemoteLocal" are saved as "IxbenixCustomList";
			// all others keep the album's own source type.
			if (deviceItem.devInfoExt.albumInfo.sourceType.equalsIgnoreCase(org.teleal.cling.support.playqueue.callback.source.SourceNames.REMOTE_LOCAL) || deviceItem.devInfoExt.albumInfo.sourceType.contains("_RemoteLocal")) {
				pmi.sourceType = "IxbenixCustomList";
			} else {
				pmi.sourceType = deviceItem.devInfoExt.albumInfo.sourceType;
			}

			// Reads the play medium from the application's currentDevice, not the deviceItem
			// field. In this case the album's own source type always wins over the earlier choice.
			if (WAApplication.instance.currentDevice.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("RADIO-NETWORK")) {
				pmi.isRadio = true;
				pmi.sourceType = deviceItem.devInfoExt.albumInfo.sourceType;
				pmi.Metadata = AlbumInfoMapper.createMetadata(infoList, pmi.isRadio);
				// The track URI is XML-escaped, and metadata is built from the album with the
				// radio flag set.
				pmi.Url = PlayListXmlBuilder.XmlEscaper.encodeXml(WAApplication.instance.currentDevice.devInfoExt.getDlnaTrackURI());
			}

			PresetSaver presetSaver = new PresetSaver();
			presetSaver.savePresetFromSource(pmi, presets, position, isReplace, new ServiceCallback() {
				@Override
				public void onSuccess(Map result) {
					if (handler == null) {
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadPresetList();
						}
					});
				}

				@Override
				public void onFailure(Throwable t) {
				}
			});
		}
	}

	/**
	 * Both outcomes continue to loadPresetList; on error queueInfo keeps its previous value.
	 */
	private void fetchQueueInfo() {
		PlaylistQueueController.browseCurrentQueue(new DeviceController.QueueCallback() {

			@Override
			public void onError(Throwable e) {
				loadPresetList();
			}

			@Override
			public void onBrowseResult(ParsedPlayList queue) {
				queueInfo = queue;
				loadPresetList();
			}
		});
	}

	/**
	 * Shows loading with a 10-second timeout. If there is no device controller it returns, and the
	 * indicator stays until that timeout. Both callbacks hide loading, clear the handler, then
	 * rebuild the rows on the main thread.
	 */
	private void loadPresetList() {
		WAApplication.instance.showLoading(this, true, getResources().getString(R.string.Please_wait));
		handler.postDelayed(new Runnable() {
			public void run() {
				if (null == PresetOrFavoriteActivity.this) {
					return;
				}
				WAApplication.instance.showLoading(PresetOrFavoriteActivity.this, false, null);
			}
		}, 10000);
		if (null == WAApplication.instance.getCurrentDeviceController()) {
			return;
		}
		PlaylistQueueController.fetchDeviceQueueContext(deviceItem, new PlaylistQueueController.QueueCallback() {

			@Override
			public void onError(Throwable e) {
				WAApplication.instance.showLoading(PresetOrFavoriteActivity.this, false, null);
				if (handler == null) {
					return;
				}
				// Clearing all callbacks also cancels the loading timeouts queued by the click
				// handlers, since the indicator is already hidden.
				handler.removeCallbacksAndMessages(null);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (null == adapter) {
							return;
						}

						// An error builds from null, so items ends up empty and the list shows no
						// rows.
						buildItems((List<QueueItem>) null);
						adapter.setItems(items);
						listView.setAdapter(adapter);
					}
				});
			}

			@Override
			public void onQueueLoaded(final List<QueueItem> collections) {
				WAApplication.instance.showLoading(PresetOrFavoriteActivity.this, false, null);
				if (handler == null) {
					return;
				}
				handler.removeCallbacksAndMessages(null);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (null == adapter) {
							return;
						}
						// The device's current preset_key is passed to filterPresets, which
						// decides which slots are listed.
						int preset_key = deviceItem.devStatus.preset_key;
						presets = PresetKeyPopup.filterPresets(collections, preset_key);
						buildItems(presets);
						adapter.setItems(items);
						listView.setAdapter(adapter);
					}
				});
			}
		});
	}

	/**
	 * Each non-null preset becomes one row. presetIndex is 1-based: the preset at i = 0 gets
	 * presetIndex 1, and at i = 4 gets 5. A null entry is skipped, and the indexes of later
	 * presets stay the same.
	 */
	private void buildItems(List<QueueItem> presets) {
		if (null != items) {
			items.clear();
		} else {
			items = new ArrayList<PresetOrFavoriteItem>();
		}
		if (null != presets) {
			int count = presets.size();
			for (int i = 0; i < count; i++) {
				QueueItem preset = presets.get(i);
				if (null != preset) {
					PresetOrFavoriteItem item = new PresetOrFavoriteItem();
					// A null or zero-length name marks an empty slot, which gets the localized
					// empty label and an empty source.
					if (preset.name != null && preset.name.length() > 0) {
						item.isPreset = true;
						item.mStrName = preset.name;
						item.mStrSource = preset.source;
					} else {
						item.isPreset = false;
						item.mStrName = resources.getString(R.string.Content_is_empty);
						item.mStrSource = "";
					}
					item.childItemTypePreset = true;
					item.presetIndex = i + 1;
					item.is_item_body = true;
					items.add(item);
				}
			}
		}

		if(deviceItem.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("RADIO-NETWORK")){
			return;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the activity directly and consumes the key.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called last in onCreate, after the views and listeners are set up; its body is empty.
	 */
	public void onInit() {

	}
}
