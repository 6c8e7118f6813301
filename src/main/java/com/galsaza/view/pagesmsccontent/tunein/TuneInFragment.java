/*
 * Shows one level of a radio directory as a pull-to-refresh list and lets the user open deeper
 * levels, play a stream or save it as a preset. Each level is a new instance of this same
 * fragment. Link rows make the child fetch an OPML listing from a URL, while section rows hand the
 * child an already-known list of children in "show sections" mode. Network callbacks post their UI
 * work onto the fragment's handler. When a stream's info can't be fetched, a postcode dialog
 * starts a feedback path: it sends a ticket, collects system logs from the listed master devices
 * and their slaves, and uploads them once a shared counter says all are done.
 */
package com.galsaza.view.pagesmsccontent.tunein;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.feedback.FeedbackApi;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.SysLogInfoItem;
import com.galsaza.action.log.LogUploader;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.log.syslog.SysLogFetcher;
import com.galsaza.action.tune.TuneRequestAction;
import com.galsaza.action.tune.model.TuneBrowseAdapter;
import com.galsaza.action.tune.model.TuneRadioItem;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DeviceDebugLogManager;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.service.SlaveDeviceManager;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.postcode.PostcodeDialog;
import com.galsaza.view.pagesmsccontent.preset.PresetSaver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class TuneInFragment extends MusicContentBaseFragment {
	
	private Button backButton, moreButton;
	private TextView titleView;
	private Resources resources;
	private DeviceItem device;	
	PTRListView listView;
	private TuneBrowseAdapter adapter;   
	/**
	 * Either "show links", the default, where onActivityCreated fetches itemUrl, or "show
	 * sections", where the list comes from sections. onSaveInstanceState does not keep it, so a
	 * fragment rebuilt from saved state starts in the default mode.
	 */
	private String displayMode = "show links";
	private String itemText;
    private String itemUrl;
    /**
     * Children handed over by openSectionPage. They are read only in "show sections" mode, and a
     * null list leaves the adapter empty.
     */
    private List<TuneRadioItem> sections = null;
    /**
     * Row whose more button was tapped. addPresetItem reads it both to start the album fetch and
     * again inside the runnable it posts later.
     */
    private TuneRadioItem selectedItem = null;
    
    /**
     * Image loader handed to the adapter for row artwork.
     */
    private ImageLoader statusAdapter = null;
    /**
     * Created with the fragment, so it is bound to the thread that built it. All posted UI work
     * and the delayed feedback steps run through it.
     */
    private Handler handler = new Handler();
	/**
	 * Postcode dialog shown when a stream's info can't be fetched. Its confirm starts the feedback
	 * path, and uploadLogs later switches it into post mode with the reply.
	 */
	private PostcodeDialog feedbackDialog;
	
	public void setItemText(String text) {
		itemText = text;
	}
	
	public void setItemUrl(String url) {
		itemUrl = url;
	}
	
	
	/**
	 * Must be set before the fragment is added, since onActivityCreated reads the mode only once.
	 */
	public void setDisplayMode(String mode) {
		displayMode = mode;
	}
	
	
	/**
	 * Like the mode, this must be set before onActivityCreated, which is the only place sections
	 * is read.
	 */
	public void setSections(List<TuneRadioItem> list) {
		sections = list;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = WAApplication.instance.getResources();
		
		// Only the text and the URL are restored; the mode and sections are not kept across
		// recreation.
		if (savedInstanceState != null) {
			itemText = savedInstanceState.getString("itemtext");
            itemUrl = savedInstanceState.getString("itemurl");
		}
	}
	
	@Override
    protected int getContentLayoutId(){return R.layout.frag_menu_netradio ;}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showContent(true);
		// Replaces the fixed heading set in initView with the shortened item text. itemText must
		// be non-null here, as truncateTitle calls length on it.
		titleView.setText(truncateTitle(itemText).toUpperCase());
		
		// In sections mode nothing is fetched; the children passed by the parent page fill the
		// list directly.
		if (displayMode.equals("show sections")) {
			
			if (sections != null)
				adapter.setItems(sections);
			
		} else {
			// The loading indicator stays up until browseCallback hides it, on success or failure.
			WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait)); 	
			TuneRequestAction.fetchOpml(itemUrl, browseCallback);
		}
	}
	
	
	@Override
    public void onResume() {
    	super.onResume();
    }
	
	@Override
    public void initView() {
		// The device is captured once here. sendFeedback only checks it for null to choose between
		// fetching device logs and uploading straight away.
		device = WAApplication.instance.currentDevice; 
    	feedbackDialog = new PostcodeDialog(getActivity());
    	
    	titleView = (TextView)rootView.findViewById(R.id.vtitle);
		backButton = (Button)rootView.findViewById(R.id.vback);
		moreButton = (Button)rootView.findViewById(R.id.vmore);
		listView = (PTRListView)rootView.findViewById(R.id.vlist);
		
		statusAdapter = new ImageLoader(getActivity());
		
		adapter = new TuneBrowseAdapter(getActivity());  
		adapter.setImageLoader(statusAdapter);
		listView.setAdapter(adapter);    	 	
    	
		titleView.setText(resources.getString(R.string.TuneIn).toUpperCase());
		moreButton.setVisibility(View.GONE);
		
		listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setJustScrolling(true);
		
		setEmptyText(rootView, resources.getString(R.string.Nothing));
		// The empty text stays hidden until a fetch returns no rows.
		setEmptyVisible(false);
    }
	
	@Override
    public void bindListeners() {
		moreButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
			}});
		
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				FragmentHelper.popBackStack(getActivity());
			}});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// The code treats list position 1 as adapter index 0, so every tap is shifted down
				// by one before the lookup.
				final int index = position - 1;
				final TuneRadioItem item = (TuneRadioItem) adapter.getItems().get(index);
				
				// The row type picks the action: "link" opens a fetched level, "audio" plays the
				// row, and any other or missing type opens the row's own children as sections.
				if (item.type != null) {

					if (item.type.equals("link")) {
						openLinkPage(item);
						
					} else if (item.type.equals("audio")) {
						playAudio(item);
						
					} else {
						openSectionPage(item);
					}
					
				} else {
					openSectionPage(item);
				}
			}});
		
		adapter.setOnMoreClickListener(new TuneBrowseAdapter.OnMoreClickListener() {
			@Override
			public void onMoreClick(int position, List<TuneRadioItem> list) {
				// The position indexes the list the adapter passes in, not the list view, so no
				// offset is applied here.
				selectedItem = list.get(position);
				addPresetItem();
			}});
		

		feedbackDialog.setConfirmListener(new PostcodeDialog.OnConfirmListener() {
			@Override
			public void onConfirm(final Dialog dialog, String msg) {
				// An empty postcode leaves the dialog as it is and sends nothing.
				if(StringUtils.isEmpty(msg)) return;
				// Stored in the field so that buildFeedbackJson and uploadLogs both put it into
				// their text.
				postcode = msg;
				final String feedbackContent = buildFeedbackJson();
				
				WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.loading));
				//get device logs first, then post feedback
				DeviceDebugLogManager.getInstance();
				// The device debug log task starts first. sendFeedback runs on the handler five
				// seconds later, giving that task a head start.
				DeviceDebugLogManager.runDebugLogTask();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendFeedback(feedbackContent);
					}
				}, 5000);
			}
		});

	}
	
	private void addPresetItem() {
		// The loading indicator stays visible until one of the fetch callbacks hides it on the
		// handler.
		WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait)); 	
		
		DebugLog.logVerbose("MUZO-UI", "doPreset begain browseRadioItemMMS");
		
		TuneRequestAction.fetchAlbumInfo(selectedItem, new TuneRequestAction.AlbumCallback() {
			@Override
			public void onSuccess(String content, final AlbumInfo album) {
				DebugLog.logVerbose("MUZO-UI", "browseRadioItemMMS onSuccess content: " + content);
				if (handler == null)
					return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						
						// The preset takes its title from the selected row, but its play URL and
						// artwork URL come from the fetched album. The creator, artist and album
						// labels are all set to the same source name.
						final AlbumInfo playable = TuneRequestAction.buildAlbumInfo(selectedItem);
						playable.creator = "TuneIn";
						playable.artist = playable.creator;
						playable.album = playable.artist;
						playable.playUri = album.playUri;
						playable.sourceType = "TuneIn";
						
						// The metadata is built from the finished album first, because the preset
						// entry carries it as a ready string.
						String metadata = org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper.createMetadata(playable, true);
						PresetModeItem mode = new PresetModeItem();
						
						mode.activity = getActivity();
						mode.parent = rootView;
						mode.search_id = 0;
						mode.searchUrl = "";
						mode.title = selectedItem.text;
						mode.search_page  = 0;
						mode.page_count   = 0;
						mode.strImgUrl    = album.albumArtURI;
						mode.albumlist    = null;
						// The queue name is text-escaped and the URL XML-encoded, using the same
						// library that builds the metadata.
						mode.queueName    = org.teleal.cling.support.playqueue.callback.source.TextUtils2.escapeText(selectedItem.text);
						mode.sourceType   = "TuneIn";
						mode.Url          = org.teleal.cling.support.playqueue.callback.PlayListXmlBuilder.XmlEscaper.encodeXml( album.playUri);
						mode.Metadata     = metadata;
						mode.isRadio = true;
						
						new PresetSaver().saveRadioPreset(mode);
					}
				}); 
			}

			@Override
			public void onFailure(Throwable error) {
				DebugLog.logVerbose("MUZO-UI", "browseRadioItemMMS onFailure Throwable: " + error);
				if (handler == null)
					return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						// On failure the loading indicator is dropped and a toast is shown;
						// nothing is saved.
						WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Added_failed));
					}
				});
			}
			
			
		
		});
		
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Only these two values survive recreation, which is enough for the default links mode to
		// fetch its page again.
		outState.putString("itemtext", itemText);
		outState.putString("itemurl", itemUrl);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	

	private String truncateTitle(String title) { 
		// When the char count equals the byte count in the default charset, titles over 15 chars
		// are cut to their first 10 plus "...". Otherwise the 5-char cut applies only when there
		// are more chars than bytes. Example: a 20-letter ASCII title becomes 10 letters plus
		// "...", 13 chars in all, while a 12-letter one is kept whole.
		if (title.length() == title.getBytes().length) {
			if (title.length() > 15) {
				title = title.substring(0, 10) + "...";
			}
			
		} else {
			if (title.length() > title.getBytes().length) {
				if (title.length() > 5) {
					
					title = title.substring(0, 5) + "...";
				}
			}
		}
		
		return title;
	}
	
	
	/**
     * 组页面点击
     */
	private void openLinkPage(TuneRadioItem item) {
		// Link rows open a new instance in the default mode, which fetches the item's URL in its
		// onActivityCreated.
		TuneInFragment fragTuneIn = new TuneInFragment();
		fragTuneIn.setItemText(item.text);
        fragTuneIn.setItemUrl(item.url);
		
		FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragTuneIn, true);
	}
	
    /**
     * section 页面点击
     */
	private void openSectionPage(TuneRadioItem item) {
		String url = item.url;
		// With no URL, the text becomes the child's itemUrl. In sections mode that value is never
		// fetched, but if the child is rebuilt from saved state, it fetches it in links mode.
		if (url == null || url.length() == 0) {
            url = item.text;
        }

		TuneInFragment fragTuneIn = new TuneInFragment();
		fragTuneIn.setDisplayMode("show sections");
		
		// The child gets a copy of audioList, so its adapter does not share the parent item's list
		// object.
		List<TuneRadioItem> items = new ArrayList<TuneRadioItem>();
		items.addAll(item.audioList);
		fragTuneIn.setSections(items);
		fragTuneIn.setItemText(item.text);
        fragTuneIn.setItemUrl(url);
		
		FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragTuneIn, true);
	}
	
	
	/**
	 * audio 点击 播放
	 */
	private void playAudio(TuneRadioItem item) {
        // Switches the host to its tab with id 2 before the fetch starts, but only when the host
        // is the pager activity.
        if (getActivity() != null && getActivity() instanceof MusicContentPagersActivity) {
        	MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
			activity.selectTabById(2);
		}
        
        this.refreshPlayControlDelayed();
  
        DebugLog.logVerbose("MUZO-UI", "showAudio begain browseRadioItemMMS");
		
		TuneRequestAction.fetchAlbumInfo(item, new TuneRequestAction.AlbumCallback() {
			@Override
			public void onSuccess(String content, AlbumInfo aux) {
				DebugLog.logVerbose("MUZO-UI", "browseRadioItemMMS onSuccess content: " + content);
				
				List<AlbumInfo> list = new ArrayList<AlbumInfo>();
				final AlbumInfo album = aux;
				
				album.sourceType = "TuneIn";
				// A blank artist is replaced by the source label, and creator follows it. A
				// non-blank artist is kept and creator is left as fetched.
				if (album.artist.trim().length() == 0) {
					album.artist = "TuneIn";
					album.creator = album.artist;
				}
				
				list.add(album);
				
				// The single album is wrapped in a source entry whose searchUrl is the row's URL.
				// Playback starts at index 0, the only entry in the list.
				org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase source = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
				source.name = "TuneIn";
				source.source = "TuneIn";
				source.searchUrl = item.url;
				source.disabled = true;

				// play
				PlaylistQueueController.playAlbumList(source, list, 0);
			}

			@Override
			public void onFailure(Throwable error) {
				DebugLog.logVerbose("MUZO-UI", "browseRadioItemMMS onFailure Throwable: " + error);
				
				// A failed fetch opens the postcode dialog, which is the entry point of the
				// feedback path.
				if (feedbackDialog != null) {
					feedbackDialog.show();
				}
			}
		});
		
	}
	
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// Only fragment-hide menu messages matter here; every other update is handled by the base
		// class alone.
		if (!(data instanceof MessageMenuObject)) {
			return;
		}
		MessageMenuObject object = (MessageMenuObject)data;
		MessageMenuType type = object.getType();
		if (type != MessageMenuType.TYPE_FRAGMENT_HIDE) {
			return;
		}
		if (handler == null) {
			return;
		}
		// Setting the adapter's own list back onto it re-applies the current rows on the handler
		// thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listView != null && adapter != null) {
					List<TuneRadioItem> list = adapter.getItems();
					adapter.setItems(list);
				}
				
			}
		});
	};
	
	
	/**
	 * opml callback 
	 */
	final TuneRequestAction.OpmlCallback browseCallback = new TuneRequestAction.OpmlCallback() {
		
		@Override
		public void onSuccess(String content, final TuneRadioItem radioItem) {
			if (handler == null) {
                return;
            }
			// List and view updates are posted to handler, which is bound to the thread that
			// constructed the fragment.
			handler.post(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);

					// Copies the fetched children so the adapter holds its own list. An empty
					// result shows the empty text in place of rows.
					List<TuneRadioItem> audioList = new ArrayList<TuneRadioItem>();
					audioList.addAll(radioItem.audioList);

					if (audioList.size() <= 0) {
						setEmptyVisible(true);
					} else {
						setEmptyVisible(false);
					}

					adapter.setItems(audioList);
				}
			});

		}
		
		@Override
		public void onFailure(Throwable error) {
			// On failure only the loading indicator is hidden, without going through the handler,
			// and the list stays as it was.
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	};
	
    
    
    
    //////////////log////////////////
    private static int deviceCount = 0;
    /**
     * Both counters are static, so they are shared by every instance of this fragment.
     * sendFeedback resets them, and markDeviceDone compares them.
     */
    private static int doneCount = 0;
    /**
     * Postcode entered in the dialog; it stays empty until a confirm with text.
     */
    private String postcode = "";
    /**
     * Body of the log upload reply, later shown in the dialog as the confirmation id.
     */
    private String feedbackReply = "";

    private String buildFeedbackJson() {
        // Produces a ticket object holding a subject and a comment whose body is "Postcode: " plus
        // the postcode. Example: postcode AB1 gives the body "Postcode: AB1". On a JSONException,
        // whatever was already put is still returned as a string.
        JSONObject data = new JSONObject();
        JSONObject ticket = new JSONObject();
        try {
            JSONObject comment = new JSONObject();
            comment.put("body", "Postcode: " + postcode);

            JSONObject group = new JSONObject();
            group.put("locale_id", 1);
            group.put("email", "null");

            ticket.put("subject", "Jam: TuneIn play failed");
            ticket.put("comment", comment);
            data.put("ticket", ticket);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    private void sendFeedback(String feedbackContent) {
        // The counter is reset before counting, so completions from this run are measured against
        // this run's total.
        doneCount = 0;
        deviceCount = countDevices();

        if(handler != null) handler.removeCallbacksAndMessages(0);

        DebugLog.logVerbose("MUZO-UI", "TUNEIN PLAY FAILED, FEEDBACK CONTENT: " + feedbackContent);

        // With no current device, or an empty device list, logs are uploaded at once without
        // waiting for any completion. The empty-list case also returns before the ticket is sent.
        if(device != null){
            List<DeviceItem> devices = DeviceManager.getInstance().getDeviceList();

            if(devices != null && devices.size() > 0){
                int count = devices.size();
                boolean first = true;
                for(int pos = 0; pos < count; pos ++){
                    DeviceItem dev = devices.get(pos);
                    if(dev != null) {
                        final SysLogInfoItem item = new SysLogInfoItem();
                        item.masterDevItem = dev;
                        item.isMaster = true;
                        item.slaveDevItem = null;

                        // Only the first non-null device is fetched with first set to true. A failed
                        // fetch still goes on to the master's slaves, so that they are counted too.
                        SysLogFetcher.fetchMasterSysLog(first, item, new SysLogFetcher.SysLogCallback() {
                            @Override
                            public void onSysLog(SysLogInfoItem fetched) {
                                masterLogCallback.onSysLog(fetched);
                            }

                            @Override
                            public void onError(Throwable error) {
                                masterLogCallback.onError(error);
                                fetchSlaveLogs(item.masterDevItem);
                            }
                        });
                        if(first) first = false;
                    }
                }
            }else{
                uploadLogs();
                return;
            }
        }else{
            uploadLogs();
        }

        // The ticket is sent right after the log fetches start, without waiting for them. Its
        // success path only checks the response: a missing response or an empty body is turned
        // into onFailure, which does nothing beyond the base class.
        FeedbackApi.send(feedbackContent, new EmptyCallback() {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                if (obj == null) {
                    onFailure(new Exception("error"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem)obj;
                if (response == null) {
                    onFailure(new Exception("error"));
                    return;
                }
                if (StringUtils.isEmpty(response.body)) {
                    onFailure(null);
                    return;
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
            }
        });
    }

    private int countDevices(){
        // Counts each master plus the slaves found for its uuid, and a null slave list counts as
        // the master alone. Example: master A with 2 slaves and master B with a null list give 3 +
        // 1 = 4, so uploadLogs runs on the fourth markDeviceDone.
        int result = 0;
        List<DeviceItem> devices = DeviceManager.getInstance().getDeviceList();
        if(devices == null || devices.size() == 0) {
            return result;
        }else{
            int count = devices.size();
            for(int pos = 0; pos < count; pos ++){
                DeviceItem dev = devices.get(pos);
                List<DeviceItem> slaves = SlaveDeviceManager.getInstance().getDevicesByRouter(dev.uuid);
                result += (slaves == null) ? 1 : (slaves.size() + 1);
            }
            return result;
        }
    }

    private static synchronized boolean markDeviceDone() {
        // Synchronized on the class because completions arrive from fetch callbacks, the handler
        // and slave threads. Only the call that brings doneCount exactly to deviceCount returns
        // true, so uploadLogs starts at most once per reset.
        doneCount++;
        return doneCount == deviceCount;
    }

    SysLogFetcher.SysLogCallback masterLogCallback = new SysLogFetcher.SysLogCallback() {
        @Override
        public void onSysLog(final SysLogInfoItem item) {
            // The download starts five seconds after the master's log is ready, and it runs on
            // handler's thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The file name joins a prefix, the master's SSID and the current time. Spaces
                    // are then stripped from the whole name, the SSID included.
                    SimpleDateFormat formater = new SimpleDateFormat(
                            "yyyyMMdd_HHmmss");
                    String filename = "master-"
                            + item.masterDevItem.ssidName
                            + "-"
                            + formater.format(new Date()) + ".log";

                    String fileName = filename.replace(" ", "");
                    // A failed download still goes on to the master's slaves, as a finished one does.
                    SysLogFetcher.downloadSysLogAsync(fileName, item, new SysLogFetcher.SysLogCallback() {
                        @Override
                        public void onSysLog(SysLogInfoItem downloaded) {
                            // A finished download passes to slaveLogCallback, which counts this
                            // master as done and, unless that was the last one, moves on to its
                            // slaves.
                            slaveLogCallback.onSysLog(downloaded);
                        }

                        @Override
                        public void onError(Throwable error) {
                            slaveLogCallback.onError(error);
                            fetchSlaveLogs(item.masterDevItem);
                        }
                    });

                }
            }, 5000);
        }

        @Override
        public void onError(Throwable error) {
            // A failed master fetch counts that master as done. If that was the last pending
            // completion, logs are uploaded.
            if (markDeviceDone()) uploadLogs();
        }
    };

    /**
     * Here this receives master download results. Success counts the master as done and starts its
     * slaves unless all are done, while an error only counts it.
     */
    SysLogFetcher.SysLogCallback slaveLogCallback = new SysLogFetcher.SysLogCallback() {
        @Override
        public void onSysLog(SysLogInfoItem item) {
            if (markDeviceDone()) uploadLogs();
            else fetchSlaveLogs(item.masterDevItem);
        }

        @Override
        public void onError(Throwable error) {
            if (markDeviceDone()) uploadLogs();
        }
    };

    private void fetchSlaveLogs(final DeviceItem masterDevice){
        // Slaves are handled one at a time on a new thread. Each fetch is followed by a six-second
        // sleep before that slave's log is downloaded, and each slave is counted done once its
        // download call returns. With no slaves, nothing is counted here.
        final List<DeviceItem> slaves = SlaveDeviceManager.getInstance().getDevicesByRouter(masterDevice.uuid);
        if( slaves == null || slaves.size() == 0 ) return;
        final int count = slaves.size();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for(int pos = 0; pos < count; pos ++){
                    DebugLog.logVerbose("FEEDBACK", "get Slave device log begin");
                    DeviceItem slaveDev = slaves.get(pos);
                    if (slaveDev != null) {
                        SysLogInfoItem item = new SysLogInfoItem();
                        item.masterDevItem = masterDevice;
                        item.slaveDevItem = slaveDev;
                        item.isMaster = false;
                        SysLogFetcher.fetchSlaveSysLog(item);
                        try {
                            // An interrupted sleep is only printed, and the download still goes
                            // ahead.
                            Thread.sleep(6000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat formater = new SimpleDateFormat(
                                "yyyyMMdd_HHmmss");
                        String filename = "slave-"
                                + item.masterDevItem.ssidName
                                + "-"
                                + item.slaveDevItem.ssidName + "-"
                                + formater.format(new Date()) + ".log";

                        String fileName = filename.replace(" ", "");
                        SysLogFetcher.downloadSysLog(fileName, item);
                        // Counts this slave; if it was the last pending device, the upload starts
                        // from this thread.
                        if (markDeviceDone()) uploadLogs();
                        DebugLog.logVerbose("FEEDBACK", "get Slave device log end");
                    }
                }
            }
        }).start();
    }

    private void uploadLogs(){
        // The upload runs on its own thread, and its callbacks post all UI changes through the
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String appName = WAApplication.instance.getAppName().replaceAll(" ", "");
                    LogInfoItem info = new LogInfoItem();
                    info.appName = appName;
                    info.subject = "Jam: TuneIn play failed";
                    info.email = "null";
                    info.desc = "Postcode: " + postcode;

                    LogUploader.getInstance().upload(info, new EmptyCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            super.onSuccess(obj);
                            if (obj == null) {
                                onFailure(new Exception("error"));
                                return;
                            }
                            OkHttpResponseItem response = (OkHttpResponseItem)obj;
                            if (response == null) {
                                onFailure(new Exception("error"));
                                return;
                            }
                            // The reply body is stored before posting, so the runnable reads it
                            // from the field.
                            feedbackReply = response.body;
                            // The dialog is updated through handler because this callback runs
                            // off the thread that owns the views.
                            TuneInFragment.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    feedbackDialog.setConfirmationId(feedbackReply);
                                    feedbackDialog.setPostMode(true);;
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                }
                            });
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                            TuneInFragment.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                    // On failure the dialog is left unchanged; only the loading
                                    // indicator is hidden and a failure toast is shown.
                                    WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getString(R.string.feedback_txt_012));
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // Any exception while building or starting the upload is only printed.
                    e.printStackTrace();
                }
            }
        }).start();
    }

	@Override
	public void onViewsReady() {
		
	}
}
