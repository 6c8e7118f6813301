/*
 * Shows the preset slots of WAApplication.instance.secondaryDevice and lets the user open, play or
 * clear them. reloadPresets runs from onActivityCreated: it fetches the raw queue items, filters
 * them by the device's preset_key into presetItems, and turns them into presets rows. A tapped row
 * either opens PresetContentFragment or sends a short key press. A swipe delete calls deleteQueue,
 * then clearPreset writes presetItems back with that slot blanked and resets the row. The two
 * lists are kept in parallel, and update clears the slot in pendingIndex when a key-mapping
 * envelope arrives.
 */
package com.galsaza.view.pagesdevcenter;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.action.DeviceApi;
import com.galsaza.adapter.PresetAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.message.Envelope;
import com.galsaza.model.preset_favorite.PresetOrFavoriteItem;
import com.galsaza.service.DeviceController;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.MessageDialog;
import com.galsaza.view.dialog.PresetKeyPopup;
import com.galsaza.view.pagesdevcenter.swipemenulistview.SwipeMenu;
import com.galsaza.view.pagesdevcenter.swipemenulistview.SwipeMenuCreator;
import com.galsaza.view.pagesdevcenter.swipemenulistview.SwipeMenuItem;
import com.galsaza.view.pagesdevcenter.swipemenulistview.SwipeMenuListView;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class PresetListFragment extends BaseDeviceFragment {
	private Button clearButton = null;
	private TextView titleView = null;
	private SwipeMenuListView listView = null;
	private PresetAdapter adapter;
	/**
	 * Display rows, one per non-null entry of presetItems; presetIndex links each row back to its
	 * raw slot.
	 */
	private List<PresetOrFavoriteItem> presets = new ArrayList<PresetOrFavoriteItem>();
	
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private Resources resources2 = null;
	/**
	 * Filtered raw slots in device order; deletePreset reaches a slot at presetIndex-1 and
	 * clearPreset sends the whole list back to the device.
	 */
	private List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> presetItems = new ArrayList<>();
	
	/**
	 * Row last opened into PresetContentFragment, or -1 when none. A key-mapping event clears this slot once.
	 */
	private int pendingIndex = -1;
	/**
	 * Passed to FragmentHelper.addFragment in the position where DeviceContentActivity passes its
	 * container view id; stays 0 unless setTargetIndex is called before a row is opened.
	 */
	private int targetIndex = 0;
	
	public void setTargetIndex(int index) {
		targetIndex = index;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept across view recreation; it must be detached from its old parent first,
		// because Android throws when a view that already has a parent is added again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_dev_content, null);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}

		// Runs again on every view creation, so each time a new PresetAdapter is created and
		// attached to the list.
		initViews();
		bindListeners();
		initEvents();

		return rootView;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        reloadPresets();
    }
    
    private void clearPresets() 
    {
    	if(presets != null)
    		presets.clear();
    }

	public void initViews() {
		resources2 = WAApplication.instance.getResources();
		Button backButton = (Button) rootView.findViewById(R.id.vback);		
		backButton.setVisibility(View.INVISIBLE);

		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		listView = (SwipeMenuListView) rootView.findViewById(R.id.vlist);
		
		clearButton = (Button) rootView.findViewById(R.id.vbtn1);
		
		titleView.setText(resources2.getString(R.string.Presets));
		adapter = new PresetAdapter(getActivity());
		listView.setAdapter(adapter);
		// menuCreator is a field initializer, so it is already set when initViews runs.
		listView.setMenuCreator(menuCreator);
	}

	public void initEvents() {

	}

	public void bindListeners() {
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empties only the local rows and leaves; nothing is sent to the device.
				clearPresets();
				FragmentHelper.popBackStack(PresetListFragment.this.getActivity());
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				String source_name = presets.get(position).mStrSource;
				if(StringUtils.isEmpty(source_name)) return;
				
				// Custom-list and favourite-queue slots open their content page. Any other slot is
				// played by a short key press on the slot's 1-based presetIndex.
				if(source_name.equals("IxbenixCustomList") || source_name.equals("MyFavouriteQueue"))
				{
					pendingIndex = position;
					PresetContentFragment file = new PresetContentFragment();
					file.setName(presets.get(position).mStrName);
					file.setIndex(presets.get(position).presetIndex);
	        		FragmentHelper.addFragment(getActivity(), targetIndex, file, true);
				}
				else
				{
					  // presetIndex is 1-based, so the first slot sends key 1. After the key
					  // press, the music pager switches to tab 2 and this activity finishes.
					  DeviceApi.sendKeyShortClick(WAApplication.instance.secondaryDevice, presets.get(position).presetIndex);
	                  MusicContentPagersActivity.instance.selectIndicatorTab(2);
	                  MusicContentPagersActivity.foreground = false;
	                  PresetListFragment.this.getActivity().finish();
				}
			}
		});
		
		// listen for menu item clicks
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only item menuCreator adds, the delete button.
				switch (index) {
				case 0:
					deletePreset(position);
					break;
				}
				return false;
			}
		});

		// set SwipeListener
		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

		// set MenuStateChangeListener
		listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
			@Override
			public void onMenuOpen(int position) {
			}

			@Override
			public void onMenuClose(int position) {
			}
		});
	}

	SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(
					getActivity());
			// Red delete button 90 dp wide, converted to pixels through dpToPx.
			deleteItem.setBackground(new ColorDrawable(0xFFFF0000));
			deleteItem.setWidth(dpToPx(90));
			deleteItem.setTitle(resources2.getString(R.string.Delete));
			deleteItem.setTitleColor(resources2.getColor(R.color.white));
			deleteItem.setTitleSize((int) resources2.getDimension(R.dimen.ts_9sp));
			menu.addMenuItem(deleteItem);
		}
	};
	
	
	private void deletePreset(final int position ) {
		if(mainHandler == null) return;
		if(presets == null) return;
		
		final PresetOrFavoriteItem preset = presets.get(position);
		
		// The delayed task hides the loading state after 10 s. If no controller is found below,
		// this timer is the only thing that hides it.
		WAApplication.instance.showLoading(getActivity(), true, resources2.getString(R.string.Please_wait));
		mainHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 10000);
		
		DeviceController deviceController = ServiceManager.getInstance().getController(WAApplication.instance.secondaryDevice.uuid);
		if(deviceController == null) return;
		
		deviceController.deleteQueue(preset.mStrName, new ServiceCallback() {

	        @Override
	        public void onSuccess(Map result) {
	        	// Blanks the slot in the cached raw list before the whole list is
	        	// rewritten.
	        	org.teleal.cling.support.playqueue.callback.keymap.QueueItem slot = presetItems.get(preset.presetIndex-1);
	        	slot.name = "";
	        	slot.source = "";
	        	slot.picUrl = "";
	        	
	        	clearPreset(position);
	        }

	        @Override
	        public void onFailure(Throwable error) {
	        	WAApplication.instance.showLoading(getActivity(), false, null);
	        }
	    });
		
	}
	
	/**
	 * Builds a full copy of presetItems and writes it to the device, since setPresetList takes the
	 * whole list.
	 */
	private void clearPreset(final int position) {
		if(presets == null) return;
		if(presets.size() <= position) return;
		
		final DeviceController deviceController = ServiceManager.getInstance().getController(WAApplication.instance.secondaryDevice.uuid);
		if(deviceController == null) return;
		
		if(presetItems == null)
		{
			WAApplication.instance.showLoading(getActivity(), false, null);
			return;
		}
		
		PresetOrFavoriteItem preset = presets.get(position);
		List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> new_list = new ArrayList<>();
		for(int i=0; i<presetItems.size(); i++) {
			org.teleal.cling.support.playqueue.callback.keymap.QueueItem item = presetItems.get(i);
			// Every slot whose name equals the row's name is replaced by a blank item, so
			// duplicates are cleared together. Null slots fall to the else branch and are copied
			// as null, so positions stay aligned.
			if(item != null && preset.mStrName.equals(item.name)) {
				org.teleal.cling.support.playqueue.callback.keymap.QueueItem new_item = new org.teleal.cling.support.playqueue.callback.keymap.QueueItem();
				new_item.name = "";
				new_item.source = "";
				new_item.picUrl = "";
				new_list.add(new_item);
			}
			else new_list.add(item);
		}
		
		deviceController.setPresetList(new_list, new ServiceCallback() {

	        @Override
	        public void onSuccess(Map result) {
	        	WAApplication.instance.showLoading(getActivity(), false, null);
    
	        	// mainHandler is bound to the main looper, so the row update runs on the UI thread.
	        	mainHandler.post(new Runnable() {					
					@Override
					public void run() {
						// Puts the row into the same state that setPresets gives an empty slot, so
						// the list looks as it would after a reload.
						PresetOrFavoriteItem preset = presets.get(position);
						preset.mStrSource = "";
						preset.isPreset = false;
						preset.childItemTypePreset = true;
						preset.mStrName = resources2.getString(R.string.Content_is_empty);
						preset.is_item_body = true;
						
						if (adapter == null)
		                    return;
						adapter.notifyDataSetChanged();
					}
				});
	        }

	        @Override
	        public void onFailure(Throwable error) {
	        	WAApplication.instance.showLoading(getActivity(), false, null);
	        }
	    });
	}
	
    public void reloadPresets() {
    	WAApplication.instance.showLoading(getActivity(), true, resources2.getString(R.string.Please_wait));
    	// Fallback that hides the loading state after 10 s if the fetch never answers.
    	mainHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 10000);
    	
    	PlaylistQueueController.fetchDeviceQueueContext(WAApplication.instance.secondaryDevice, new PlaylistQueueController.QueueCallback() {

	        @Override
	        public void onQueueLoaded(final List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> items) {
	        	WAApplication.instance.showLoading(getActivity(), false, null);
	        	if(mainHandler == null) return;
	        	
	        	// Drops every pending message on mainHandler, which includes the 10 s fallback
	        	// above, before posting the list update.
	        	mainHandler.removeCallbacksAndMessages(null);
	        	mainHandler.post(new Runnable() {					
					@Override
					public void run() {
						if (adapter == null)
		                    return;

		                int key = WAApplication.instance.secondaryDevice.devStatus.preset_key;
		                // preset_key comes from the device status and controls which items
		                // filterPresets keeps.
		                presetItems = PresetKeyPopup.filterPresets(items, key);
		                setPresets(presetItems);
		                adapter.setItems(presets);
		                // Setting the adapter again makes the list rebuild its rows from the new
		                // items.
		                listView.setAdapter(adapter);
					}
				});
	        }

	        @Override
	        public void onError(Throwable error) {
	        	WAApplication.instance.showLoading(getActivity(), false, null);
	        	// The timeout is cleared before the message is posted, or the clearing drops the message too.
	        	mainHandler.removeCallbacksAndMessages(null);
	        	showLoadError();
	        }
	    });
    }
    
    /**
     * Single-button dialog; its confirm button leaves this screen through popBackStack before
     * dismissing the dialog.
     */
    private void showLoadError() {
    	mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				final MessageDialog dialog = new MessageDialog(getActivity(),R.style.CustomDialog);
		        dialog.show();
		        dialog.titleView.setSingleLine(false);
		        // Allows a multi-line title with a px10 margin on each side.
		        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)dialog.titleView.getLayoutParams();
		        layoutParams.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.px10);
		        layoutParams.rightMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.px10);
		        dialog.titleView.setLayoutParams(layoutParams);
		        dialog.setTitleText(WAApplication.instance.getResources().getString(R.string.Failed));
		        dialog.setMessage(WAApplication.instance.getResources().getString(R.string.Failed)+"!");
		        dialog.setConfirmText(WAApplication.instance.getResources().getString(R.string.Cancel));
		        dialog.setTwoButtonMode(false);
		        dialog.setCanceledOnTouchOutside(false);
		        dialog.setConfirmListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FragmentHelper.popBackStack(PresetListFragment.this.getActivity());
						dialog.dismiss();
					}
				});
			}
		});
    }
    
    /**
     * Reuses the list object the adapter already holds. A null or empty input leaves it with no
     * rows.
     */
    private void setPresets(List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> items) {
    	if (presets != null) {
    		presets.clear();
    	} else {
    		presets = new ArrayList<PresetOrFavoriteItem>();
    	}
    	
    	if (items == null || items.size() <= 0) {
    		return;
    	}
    	
    	PresetOrFavoriteItem map;
    	org.teleal.cling.support.playqueue.callback.keymap.QueueItem item;
    	int size = items.size();
    	for (int i = 0; i < size; i++) {
    		item = items.get(i);
    		// Null slots are skipped but still use up an index: items [A, "", null, B] give rows
    		// A(1), empty(2), B(4).
    		if (item == null) {
    			continue;
    		} else {
    			map = new PresetOrFavoriteItem();
    		}
    		
    		if (item.name != null && item.name.length() > 0) {
    			map.isPreset = true;
    			map.mStrName = item.name;
    			map.mStrSource = item.source;
    		} else {
    			map.isPreset = false;
    			map.mStrName = resources2.getString(R.string.Content_is_empty);
    			map.mStrSource = "";
    		}
    		
    		map.childItemTypePreset = true;
    		map.presetIndex= i+1;
    		map.is_item_body = true;
    		
    		presets.add(map);
    	}
    }

    @Override
    public void update(Observable observable, Object data) {
    	super.update(observable, data);
    	
    	if (data instanceof Envelope) {
            Envelope param = (Envelope)data;
            // Only an Envelope whose category name is "type_set_keymapping" matters, and only
            // while a row is pending; any other data is ignored.
            if ( param.getCategory().name.equals("type_set_keymapping") && pendingIndex >= 0 ) {
            	clearPreset(pendingIndex);
            	pendingIndex = -1;
            } 
    	}
    }
   
}
