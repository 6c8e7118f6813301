/*
 * Lets the user choose a new name for the device held in WAApplication.instance.secondaryDevice,
 * from a list or by typing a custom one. initViews builds the list: it takes every name already
 * used by a master or slave device, which the adapter shows as disabled, and adds the resource's
 * reserved names. It sorts the list and puts a "Custom..." entry first. A row tap, or a confirmed
 * custom name, reaches aliasListener, which stores selectedAlias. The done button hands that name
 * to saveAlias, which renames the item locally, sends the remote rename that pendSlave selects,
 * and shows a 3 s loading state before calling exitWithAnimation.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.DeviceSaver;
import com.galsaza.action.MultiroomApi;
import com.galsaza.adapter.AliasSelectAdapter;
import com.galsaza.app.ActivityTracker;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.SlaveDeviceManager;
import com.galsaza.utils.AudioStreamUtils;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.dialog.AliasEditorDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.Vector;

public class AliasSettingActivity extends Activity {
	
	/**
	 * Loaded from a resource array in initViews. These names are offered as selectable unless a
	 * known device already carries the same name.
	 */
	String[] reservedNames;
	
	/**
	 * Static and public, so other classes can read it; onResume replaces it with the current
	 * secondaryDevice every time the activity comes to the front.
	 */
	public static DeviceItem currentDevice;
	
	ImageView cancelButton;
	Button doneButton;
	ListView aliasList;
	AliasSelectAdapter aliasAdapter;
	AliasEditorDialog editorDialog;
	List<String> names = new ArrayList<String>();
	Map<String, Boolean> nameUsage = new HashMap<String, Boolean>();
	Vector<String> nameList = new Vector<String>();
	DeviceSaver deviceSaver = new DeviceSaver();
	/**
	 * Holds the "fromWPS" intent extra, or stays "" when the intent lacks that extra.
	 */
	String wpsSource = "";
	TextView hintView = null;
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_device_rename);
		// Must run before bindListeners and initDialog, which dereference cancelButton, aliasList
		// and aliasAdapter that are assigned here.
		initViews();
		
		bindListeners();
		initDialog();
		// Registers with the tracker; exitWithAnimation removes the activity again.
		ActivityTracker.getInstance().addActivity(this);
		Intent intent = getIntent();
		if(intent!=null&&intent.hasExtra("fromWPS"))
			wpsSource = intent.getStringExtra("fromWPS");
	}	
	

	@Override
	protected void onResume() {
		super.onResume();
		
		currentDevice = WAApplication.instance.secondaryDevice;

		if(currentDevice!=null&&currentDevice.Name.trim().length()==0) {
			String ssidName = currentDevice.ssidName;
		}
	}
	
	/**
	 * Takes the activity out of ActivityTracker and sets the push-left transition; it does not
	 * call finish() itself.
	 */
	private void exitWithAnimation() {
		ActivityTracker.getInstance().removeActivity(this);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);		
	}
	
	public void initViews() {
		doneButton = (Button)findViewById(R.id.vmore);
		cancelButton = (ImageView)findViewById(R.id.valias_editor_cancel);
		aliasList = (ListView)findViewById(R.id.vlist);
		hintView = (TextView)findViewById(R.id.valias_adder_hint);
		
		reservedNames = getResources().getStringArray(R.array.devicemanage_devicerename_list_002);
		hintView.setText(getResources().getString(R.string.Custom)+"...");
		
		// set collects every candidate without duplicates; used is a TreeSet, so the names of
		// current devices come out sorted when copied into disabledNames.
		Set<String> set = new HashSet<String>(20);
		Set<String> used = new TreeSet<String>();
		List<DeviceItem> items = DeviceManager.getInstance().getDeviceList();
		DeviceItem[] slaves = SlaveDeviceManager.getInstance().getAllDeviceItems().toArray(new DeviceItem[0]);
		
        // Each device is handled inside its own try block, so a null Name (NullPointerException on
        // length()) skips only that device. Unnamed devices add nothing.
        for(int i = 0; i < items.size(); i++) {
            try {
                DeviceItem item = items.get(i);
                if(item!=null && item.Name.length() > 0) {
                	used.add(item.Name);
                	set.add(item.Name);
                }
                
            } catch(Exception el) {
            }            
        }		
        
        for(int i = 0; i < slaves.length; i++) {
            try {
            	DeviceItem item = slaves[i];
                if(item!=null && item.Name.length() > 0) {
                	used.add(item.Name);
                	set.add(item.Name);
                }
                
            } catch(Exception el) {
            }            
        }
		
		// Reserved names go into set only, never into used. A reserved "Kitchen" that a device
		// already uses therefore appears once and disabled; otherwise it appears once and
		// selectable.
		for(int i = 0; i < reservedNames.length; i++) {
			set.add(reservedNames[i]);
		}
		
		
		List<String> disabledNames = new ArrayList<String>();
		
		// Every candidate starts unchecked; the current device's name is switched on further down.
		Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();
		Vector<String> aliases = new Vector<String>(20);
		disabledNames.addAll(used);
		aliases.addAll(set);
		for(String name : set) {
			checkedStates.put(name, false);
		}

		aliasAdapter = new AliasSelectAdapter(this);
		
		// sort.
		Comparator<String> comparator = new Comparator()
	    {
	      public int compare(Object o1, Object o2)
	      {
	        String s1 = (String)o1;
	        String s2 = (String)o2;
	        return s1.compareTo(s2);
	      }
	    };
        Collections.sort(aliases, (Comparator<? super String>) comparator);
        
        
        // Inserted after sorting so it always stays at position 0, which onItemClick treats as
        // "open the editor".
        String strCustom = getString(R.string.Custom) + "...";
        aliases.add(0, strCustom);
		checkedStates.put(strCustom, false);

		
        // Marks the current device's name checked. If that name was never added as a row, for
        // example an empty name, the map gains a key that has no matching row.
        DeviceItem selDev = WAApplication.instance.secondaryDevice;
        if(selDev!= null) {
        	checkedStates.put(selDev.Name, true);
        }
        
		aliasAdapter.setAliases(aliases);
		aliasAdapter.setCheckedStates(checkedStates);
		aliasAdapter.setDisabledNames(disabledNames);		
		aliasAdapter.setOnSelectListener(aliasListener);
		
		aliasList.setAdapter(aliasAdapter);
		reset(); 

		styleDoneButton();
	}
	
	public void bindListeners() {
		cancelButton.setOnClickListener(cancelClickListener);
		aliasList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is the custom entry. The isShowing check keeps a repeated tap from
				// reopening the dialog, and clearAlias empties any text left from earlier.
				if(position == 0) {
					if(!editorDialog.isShowing()) {
						editorDialog.clearAlias();
						editorDialog.show();
					}
				} else {
					// Other rows go to the adapter. selectedAlias changes only through
					// aliasListener.onSelected, which is registered on the adapter in initViews.
					aliasAdapter.selectItem(position);
				}
				
			}
		});
		
		if (doneButton!=null) {
	        doneButton.setOnClickListener(new View.OnClickListener() {
	    
	            @Override
	            public void onClick(View v) {
	                // selectedAlias is null when nothing was picked, and saveAlias then only calls
	                // exitWithAnimation without renaming.
	                saveAlias(selectedAlias);
	            }
	
	
	        });
		}
	}
	
	public void initDialog() {
		editorDialog = new AliasEditorDialog(this);
		editorDialog.setListener(new AliasEditorDialog.AliasConfirmListener() {

			@Override
			public void onConfirm(Dialog dlg, String alias) {
				// The check covers every row, including disabled, reserved and the "Custom..."
				// label itself. On a match the dialog stays open and only a toast is shown.
				if(aliasAdapter.getAliases().contains(alias)) {
					WAApplication.instance.showToast(AliasSettingActivity.this,true, getString(R.string.Please_Refresh__This_Name_Has_Been_Used));
				} else {
					dlg.dismiss();
					
					// A blank or whitespace-only alias closes the dialog without adding anything.
					if(alias.trim().length() > 0) {
						// Starts at 1 so every row except the custom entry is unchecked, leaving
						// the new alias as the only checked row.
						for(int i = 1; i< aliasAdapter.getAliases().size(); i++) {
							aliasAdapter.getCheckedStates().put(aliasAdapter.getAliases().get(i), false);
						}
						// Appended at the end rather than re-sorted; setSelection scrolls to it as
						// the last row.
						aliasAdapter.getAliases().add(alias);
						aliasAdapter.getCheckedStates().put(alias, true);
						aliasAdapter.notifyDataSetChanged();
						aliasList.setSelection(aliasAdapter.getCount()-1);
						
						
						if(aliasListener!=null) {
							// Position -1 marks a name that did not come from a list tap; this
							// sets selectedAlias just as a row selection does.
							aliasListener.onSelected(-1, alias);
						}
					}
					
				}
			}
			
		});
		
		ViewUtils.applyTheme((ViewGroup)getWindow().getDecorView());
        AudioStreamUtils.setMusicVolumeControl(this);
	}
	
	View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == cancelButton) {
				// cancel.
				exitWithAnimation();;
			}
		}
		
	};
	
	private void reset( ) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){  
	    if(keyCode ==event.KEYCODE_BACK) {
	          finish();//finish当前activity
	    	return false;
	    }else{  
	         return super.onKeyDown(keyCode, event); 
	    }  

	}
	
	/**
	 * Null until a row or custom name is chosen; each later selection overwrites it.
	 */
	private String selectedAlias = null;
	
	private void styleDoneButton() {
		if (doneButton == null) {
			return;
		}
		doneButton.setText(this.getString(R.string.Done));
		doneButton.setTextColor(0xffffffff);
		doneButton.setPadding(20, 0, 20, 0);
		// A ColorDrawable built with no color is transparent, so only the white text shows.
		doneButton.setBackgroundDrawable(new ColorDrawable());
	}
	
	AliasSelectAdapter.OnAliasSelectListener aliasListener = new AliasSelectAdapter.OnAliasSelectListener() {

		@Override
		public void onSelected(int position, String name) {
			selectedAlias = name;
		}

		@Override
		public void onDisabledClick(int position, String name) {
			WAApplication.instance.showToast(AliasSettingActivity.this, true, getString(R.string.Please_Change__This_Name_Has_Been_Used));
		}
		
	};
	
	/**
	 * With no name the screen just runs exitWithAnimation. With no secondaryDevice it returns
	 * without showing loading or running exitWithAnimation.
	 */
	private void saveAlias(String name) {
		if (name == null || name.length() == 0) {
			exitWithAnimation();
			return;
		}
		
		DeviceItem master = WAApplication.instance.secondaryDevice;
		if (master == null) {
			return;
		}
		
		// The local rename and save happen before any remote call, so local state changes even if
		// the device request fails.
		applyAlias(name, master);
		
		// remote setting.		
		if(master.pendSlave.equals("slave")) {
			if(!WAApplication.instance.offline) {
				MultiroomApi.setDeviceName(master, name);
			} else {
				if(SlaveDeviceManager.getInstance().getDeviceItem(master.uuid) != null) {
					DeviceItem router = DeviceManager.getInstance().getDeviceItem(master.Router);
					if(router != null)
						MultiroomApi.setSlaveDeviceName(router, master, name, null);
				}
				
			}
		} else if(master.pendSlave.equals("master")){
			// nothing to do but remote set Name.
			MultiroomApi.setDeviceName(master, name);
		}

		// The loading state lasts a fixed 3 s whatever the remote calls return. timer.cancel()
		// inside run stops the Timer's thread after its single task.
		WAApplication.instance.showLoading(this, true, getString(R.string.Please_wait));
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				timer.cancel();
				WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
				
				exitWithAnimation();
			}
		}, 3 * 1000);
		
	}
	
	/**
	 * Renames the device item, persists it under its uuid, and updates RouterAlias on the slaves
	 * listed under that router.
	 */
	private void applyAlias(String name, DeviceItem master) {
		if (name.equals("") || master == null) {
			return;
		}
		
		master.Name = name;		
		deviceSaver.save(master.uuid, master);
		
		// Slaves list their router by its uuid, which the rename does not change.
		List<DeviceItem> subList = SlaveDeviceManager.getInstance().getDevicesByRouter(master.uuid);
		for(int i = 0; i < subList.size(); i++) {
			// Only the in-memory slave objects get the new RouterAlias; deviceSaver persists just
			// the renamed item above.
			subList.get(i).RouterAlias = name;
		}
	}
	
}
