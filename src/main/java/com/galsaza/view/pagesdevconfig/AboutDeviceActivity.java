/*
 * Shows the details of the device held in WAApplication.instance.secondaryDevice as a list of rows
 * and lets the user change some of its settings. onCreate builds the views, which fills the label
 * map and loads the details. An offline slave is described from its cached DeviceItem fields; any
 * other device is fetched through DeviceApi.fetchDeviceProperty. showDeviceInfo turns the details
 * into PlaybackSettings rows whose selectedIndex is both the itemLabels key and the case tested in
 * the click handler. Each change is sent through DeviceApi, shows the shared loading indicator,
 * and ends in finishAndReset after a fixed delay, a callback or a short RetryTimer poll.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.DeviceApi;
import com.galsaza.action.firmware.DeviceNameFormatter;
import com.galsaza.action.internet.ConnectionWaiter;
import com.galsaza.action.internet.InternetCheckCallback;
import com.galsaza.adapter.AboutDeviceAdapter;
import com.galsaza.app.ActivityTracker;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.PlaybackSettings;
import com.galsaza.service.DeviceManager;
import com.galsaza.storage.BuildDatePrefs;
import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.utils.AudioStreamUtils;
import com.galsaza.utils.BytesUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.view.dialog.AliasEditorDialog;
import com.galsaza.view.dialog.LanguageSettingDialog;
import com.galsaza.view.dialog.LinkOkDialog;
import com.galsaza.view.dialog.LoadingDialog;
import com.galsaza.view.dialog.PasswordSettingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class AboutDeviceActivity extends Activity {
	Button backButton = null;
	TextView titleView = null;
	ListView listView = null;
	AboutDeviceAdapter listAdapter = null;
	
	/**
	 * Created with the activity, so the Runnables posted here run on the thread that built it.
	 * Password changes use it for their 3000 ms delayed close, and language callbacks use it to
	 * get back onto that thread.
	 */
	Handler handler = new Handler();
	/**
	 * Becomes true only in the success callback of fetchDeviceProperty, and every row click is
	 * ignored while it is false. The offline-slave path in loadDeviceInfo never sets it, so rows
	 * built from cached data cannot be clicked.
	 */
	private boolean loaded = false;
	
	WifiPasswordStore passwordStore;
	LoadingDialog progressDialog;
	/**
	 * A single dialog shared by restoreFactorySettings, which replaces its listener each time it
	 * is shown.
	 */
	LinkOkDialog confirmDialog;
	
	/**
	 * Maps a row id to its display title. The same ids are stored in
	 * PlaybackSettings.selectedIndex and matched by the click handler's switch.
	 */
	HashMap<Byte, String> itemLabels = new HashMap<Byte, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about_device);
		
		// initViews must run before initListeners, because the listeners are attached to the views
		// it looks up. It also starts the device load.
		initViews();
        initListeners();
        initWifiSetup();
        ActivityTracker.getInstance().addActivity(this);
	}
	
	/**
	 * Keys 0 to 11 are row ids. Only rows 1, 3, 9, 10 and 11 react to clicks.
	 */
	private void fillItemLabels(Map<Byte, String> itemLabels) {
		itemLabels.put((byte)0, getString(R.string.Speaker_Name));
		itemLabels.put((byte)3, getString(R.string.Firmware_Version));
		itemLabels.put((byte)2, getString(R.string.Hardware_Version));
		itemLabels.put((byte)6, getString(R.string.Ethernet_IP));
		itemLabels.put((byte)9, getString(R.string.Language));
		itemLabels.put((byte)5, getString(R.string.IP));
		itemLabels.put((byte)10, getString(R.string.Device_password));
		itemLabels.put((byte)11, getString(R.string.Restore_Factory_Settings));
		itemLabels.put((byte)8, getString(R.string.Connect_to_Network));
		itemLabels.put((byte)1, getString(R.string.SSID));
		itemLabels.put((byte)4, getString(R.string.UUID));
		itemLabels.put((byte)7, getString(R.string.Build_Date));
	}
	
	private void loadDeviceInfo() {
		
		final DeviceItem dev = WAApplication.instance.secondaryDevice;
		// An offline slave is not queried. Its details are assembled from the cached DeviceItem
		// and shown at once, and the loading indicator is never raised.
		if (dev.pendSlave.equals("slave") && WAApplication.instance.offline) {
			DeviceProperty info = new DeviceProperty();
			info.DeviceName = dev.Name;
			info.ssid = dev.ssidName;
			info.uuid = dev.uuid;
			// Removes a leading "uuid:" and also drops the final character. For example,
			// "uuid:abcd1" (10 chars) gives substring(5, 9) = "abcd".
			if(!TextUtils.isEmpty(info.uuid) && info.uuid.indexOf("uuid:") == 0){
				info.uuid = info.uuid.substring(5, info.uuid.length()-1);
			}
			info.apcli0 = dev.IP;
			info.essid = dev.RouterAlias;
			info.firmware = dev.Version;
			// The build date is looked up by the unstripped dev.uuid, not by the shortened value
			// shown in the UUID row.
			info.release = BuildDatePrefs.getBuildDate(WAApplication.instance, dev.uuid);
			showDeviceInfo(info);
			return;
		}
		
		// Hidden again in both the success and the error callback.
		WAApplication.instance.showLoading(this, true, getString(R.string.Please_wait));
		
		DeviceApi.fetchDeviceProperty(dev, new DeviceApi.DevicePropertyCallback() {

            @Override
            public void onPropertyReceived(String uuid, final DeviceProperty info) {
                // The result is moved to the UI thread before the flag and the list are touched,
                // because the list adapter must be updated there.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loaded = true;

                        WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
                        showDeviceInfo(info);
                    }

                });
            }

            @Override
            public void onError(Throwable ev) {
                // On error, loaded stays false and no rows are shown, so the page stays empty and
                // inert.
                loaded = false;

                WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
            }
        });
	}
	 
	/**
	 * Builds the rows in a fixed order: network, name, SSID, IP, firmware, build date, language,
	 * password, UUID, restore. Each row is added only when its source value is present. setItems
	 * runs only at the end, so a null info or any exception caught below leaves the current list
	 * unchanged.
	 */
	private void showDeviceInfo(DeviceProperty info) {
		if (info == null) 
			return;
		try
		{
			DeviceItem dev = WAApplication.instance.secondaryDevice;
			List<PlaybackSettings> settingItems = new ArrayList<PlaybackSettings>();
			if (info.essid != null) {
				PlaybackSettings item = new PlaybackSettings();
				item.selectedIndex = 8;
				// The essid arrives hex-encoded and is decoded for display. For a slave, it is
				// replaced by the ssidName of the device registered under dev.Router, when
				// DeviceManager knows one.
				item.subtitle = ": " + BytesUtils.hexToText(info.essid);
				if (dev != null && dev.pendSlave.equals("slave")) {
					String essid = dev.Router;
					DeviceItem master = DeviceManager.getInstance().getDeviceItem(essid);
					if (master != null) {
						item.subtitle = ": " + master.ssidName;
					}
				}
				item.title = itemLabels.get((byte)8);
				item.selected = true;
				item.visible = true;
				settingItems.add(item);
			}
			
			// A blank name (after trim) falls back to the device SSID, so the name row is always
			// present.
			if(dev.Name.trim().length()==0){
    			PlaybackSettings item = new PlaybackSettings();
    			item.selectedIndex = 0;
    			item.subtitle = ": " + info.ssid;
    			item.title = itemLabels.get((byte)0);
    			item.selected = true;
    			item.visible = true;
    			settingItems.add(item);
    		}else{
    			PlaybackSettings item = new PlaybackSettings();
    			item.selectedIndex = 0;
    			item.subtitle = ": " + dev.Name;
    			item.title = itemLabels.get((byte)0);
    			item.selected = true;
    			item.visible = true;
    			settingItems.add(item);
    		}
			
			// SSID
    		if (info.ssid != null) 
    		{
    			PlaybackSettings item = new PlaybackSettings();
    			item.selected = true;
    			// When pendSlave ends with "slave", the row is kept in the list but marked
    			// invisible. showSsidDialog then refuses to open for it.
    			if(dev.pendSlave.endsWith("slave")){
    				item.count = 0;
    				item.visible = false;
    			}else{
    				item.count = 0;
    				item.visible = true;
    			}
    			item.selectedIndex = 1;
    			item.subtitle = ": " + info.ssid;
    			item.title = itemLabels.get((byte)1);
    			settingItems.add(item);
    		}
    		
    		// IP
    		if (dev.IP != null) 
    		{
    			PlaybackSettings item = new PlaybackSettings();
    			item.selectedIndex = 5;
    			item.subtitle = ": " + dev.IP;
    			item.title = itemLabels.get((byte)5);
    			item.selected = true;
    			item.visible = true;
    			settingItems.add(item);
    		}
    		
    		
    		// Firmware
    		if (info.firmware != null) 
    		{
    			String sVer = DeviceNameFormatter.normalizeName(info.firmware);
    			PlaybackSettings item = new PlaybackSettings();
    			// count becomes 2 when the update flag is 1 or the device is in build-backup
    			// state, and 0 otherwise.
    			if(dev.devInfoExt.getVerUpdateFlag() == 1 || dev.devStatus.isBuildBackup()){
    				item.count = 2;
    			}else{
    				item.count = 0;
    			}
    			item.selectedIndex = 3;
    			item.subtitle = ": " + sVer;
    			item.title = itemLabels.get((byte)3);
    			item.selected = true;
    			item.visible = true;
    			settingItems.add(item);
    		}
    		
    		// build date
    		if (info.release != null) {
    			PlaybackSettings item = new PlaybackSettings();
    			item.selectedIndex = 7;
    			item.subtitle = ": " + info.release;
    			item.title = itemLabels.get((byte)7);
    			item.selected = true;
    			item.visible = true;
    			settingItems.add(item);
    		}

    		// Language
    		if (!dev.pendSlave.equals("slave") && info.language != null) {
    			PlaybackSettings item = new PlaybackSettings();
    			item.selectedIndex = 9;
    			item.subtitle = ": " + info.language.toUpperCase();
    			item.title = itemLabels.get((byte)9);
    			item.count = 1;
    			item.selected = true;
    			if(item.selected) {
    				item.visible = true;
    				settingItems.add(item);
    			}
    		}
    		
    		// device password
    		if (!dev.pendSlave.equals("slave") && info.securemode != null) {
    			String secMode = info.securemode.trim();
    			PlaybackSettings item = new PlaybackSettings();
    			// A trimmed securemode of "0" shows OFF and any other value shows ON. This
    			// subtitle, including its ": " prefix, is later passed to the password dialog as
    			// its current state.
    			if (secMode.equals("0")) {
    				item.subtitle = ": " + getString(R.string.OFF);
    			} else {
    				item.subtitle = ": " + getString(R.string.ON);
    			}
    			item.title = itemLabels.get((byte)10);
    			item.count = 1;
    			item.selectedIndex = 10;
    			item.selected = true;
    			item.visible = true;
    			settingItems.add(item);
    		}
    		// UUID
    		if(info.uuid != null){
    			PlaybackSettings item = new PlaybackSettings();
    			item.selectedIndex = 4;
    			item.subtitle = ": " + info.uuid;
    			item.title = itemLabels.get((byte)4);
    			item.selected = true;
    			item.visible = true;
    			settingItems.add(item);
    		}
    		// restore factory settings
    		if (!dev.pendSlave.equals("slave") && info.securemode != null) {
    			PlaybackSettings item = new PlaybackSettings();
    			item.selectedIndex = 11;
    			item.subtitle = "";
    			item.title = itemLabels.get((byte)11);
    			item.selected = true;
    			item.visible = true;
    			settingItems.add(item);
    		}
			
			listAdapter.setItems(settingItems);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * itemLabels is filled before loadDeviceInfo because the offline path calls showDeviceInfo
	 * synchronously, and that reads the titles.
	 */
	public void initViews(){
		confirmDialog = new LinkOkDialog(this);
		backButton = (Button)findViewById(R.id.vback);
		titleView = (TextView)findViewById(R.id.vtitle);
		listView = (ListView)findViewById(R.id.vlist);
		
		titleView.setText(getString(R.string.Speaker_Info).toUpperCase());
		
		// The adapter is built from the application context, not from the activity.
		listAdapter = new AboutDeviceAdapter(this.getApplicationContext());
		listView.setAdapter(listAdapter);
		
		progressDialog = new LoadingDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		
		fillItemLabels(itemLabels);
		loadDeviceInfo();
	}
	
	public void initListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutDeviceActivity.this.finish();
				AboutDeviceActivity.this.overridePendingTransition(0, R.anim.push_right_out);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
            	if (!loaded) 
            		return;
            	
            	// position indexes the list last passed to setItems, so a row's meaning comes from
            	// its selectedIndex, not from where it sits.
            	PlaybackSettings item = listAdapter.getItems().get(position);
            	switch (item.selectedIndex) {
            	case 10:
            		// The full subtitle, such as ": ON", is passed to the dialog as the current
            		// security state.
            		showWifiPasswordDialog(item.subtitle);
            		break;
            		
            	// firmware version
            	case 3:
            		// The device is looked up again in DeviceManager by uuid. A build-backup state
            		// takes precedence, and when that dialog is shown the upgrade prompt is
            		// skipped.
            		final DeviceItem dev = WAApplication.instance.secondaryDevice;
                	final DeviceItem deviceItem = DeviceManager.getInstance().getDeviceItem(dev.uuid);
                	if(handleBuildBackup(deviceItem))
                		return;
            		showUpgradePrompt(dev);
            		break;
            		
            	// language
            	case 9:
            		showLanguageDialog(item.subtitle.toString());
            		break;
            		
            	// SSID
            	case 1:
            		showSsidDialog(item);
            		break;
            		
            	// restore
            	case 11:
            		restoreFactorySettings();
            		break;
             
            	default:
            		break;
            	}
            }  
        });
	}
	
	/**
	 * Returns true only when it showed the build-backup dialog, which tells the caller to stop. It
	 * returns false for a null item or a device not in backup state. On confirm, an internet check
	 * decides the next page: the upgrade page when online, or the AP connection page with
	 * CLEAR_TOP when offline. In both cases the item becomes secondaryDevice first.
	 */
	public boolean handleBuildBackup(final DeviceItem item){
		if (item == null || !item.devStatus.isBuildBackup())
			return false;
		
		final LinkOkDialog dialog = new LinkOkDialog(this);
		Resources res = getResources();
		dialog.setAliasText(res.getString(R.string.Firmware_occurs_error__please_upgrade));
		dialog.setAliasColor(res.getColor(R.color.blue_txt_normal));
		dialog.setCancelVisible(false);
		dialog.setButtonTexts(res.getString(R.string.Cancel), 
				res.getString(R.string.Confirm));
		dialog.setListener(new LinkOkDialog.LinkOkListener() {

	            @Override
	            public void onConfirm(Dialog dialog) {
	                dialog.dismiss();

	                ConnectionWaiter.startInternetCheck(AboutDeviceActivity.this, item, new InternetCheckCallback() {

	                    @Override
	                    public void onResult(boolean hasInternet) {
	                    	if (item == null)
	                			return;
	                        if (hasInternet) {
	                            WAApplication.instance.secondaryDevice = item;
	                            startActivity(new Intent(AboutDeviceActivity.this, DeviceUpgradeActivity.class));
	                        }else {
	                            WAApplication.instance.secondaryDevice = item;
	                            Intent confIntent = new Intent(AboutDeviceActivity.this, DeviceConnectAPActivity.class);
	                            confIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                            startActivity(confIntent);
	                        }
	                        
	                    }

	                });
	            }

	            @Override
	            public void onCancel(Dialog dialog) {
	                dialog.dismiss();
	            }
	        });
	        dialog.show();

		
		return true;
	}
	
    /**
     * Creates the local password store used by the password dialog and applies AudioStreamUtils'
     * music volume setting to this activity.
     */
    public void initWifiSetup() {
        passwordStore = new WifiPasswordStore(this);
        AudioStreamUtils.setMusicVolumeControl(this);
    }
    
    void showWifiPasswordDialog(String security) {
    	// The SSID is read once, when the dialog is built, and is the key under which the chosen
    	// password is stored.
    	final String ssid = WAApplication.instance.secondaryDevice.ssidName;
        
        final PasswordSettingDialog dialog = new PasswordSettingDialog(this);
        dialog.setCurrentState(security);
        dialog.setListener(new PasswordSettingDialog.PasswordSettingListener() {

            @Override
            public void onPasswordConfirm(Dialog dialog, String password) {
                // A password that fails StringUtils.isValidPassword only triggers a toast. The
                // dismiss below runs in both branches, so the user must reopen the dialog to try
                // again.
                if (StringUtils.isValidPassword(password)) {
                	final DeviceItem deviceItem = WAApplication.instance.secondaryDevice;
                    WAApplication.instance.showLoading(AboutDeviceActivity.this, true, getString(R.string.Configuring_device));
                    // The password is saved locally before it is sent. setNetwork takes no
                    // callback, so the page closes after a fixed 3000 ms whatever the device does.
                    passwordStore.savePassword(ssid, password);
                    DeviceApi.setNetwork(deviceItem, password);
                    handler.postDelayed(new Runnable(){

						@Override
						public void run() {
							WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
							finishAndReset();
						}
                    	
                    }, 3000);
                } else {
                    WAApplication.instance.showToast(AboutDeviceActivity.this, true, 
                    		getString(R.string.Password_length_needs_to_be_at_least_8));
                }

                dialog.dismiss();
            }

            @Override
            public void onOpenConfirm(Dialog dialog) {
            	final DeviceItem deviceItem = WAApplication.instance.secondaryDevice;
                WAApplication.instance.showLoading(AboutDeviceActivity.this, true, getString(R.string.Configuring_device));
                // Turning security off stores and sends an empty password, then follows the same
                // 3000 ms close as a normal password change.
                passwordStore.savePassword(ssid, "");
                DeviceApi.setNetwork(deviceItem, "");
                handler.postDelayed(new Runnable(){

					@Override
					public void run() {
						WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
						finishAndReset();
					}
                	
                }, 3000);

                dialog.dismiss();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }

        });
        dialog.show();
    }
    
    /**
     * An update flag of 1 offers the upgrade with the new version name. Both buttons mark the
     * prompt as handled through setCancelClick(true), and only confirm opens the upgrade page and
     * closes this one. Any other flag value starts an update check through DeviceApi.startCheck
     * instead.
     */
    void showUpgradePrompt(DeviceItem dev) {
    	if(dev.devInfoExt.getVerUpdateFlag() == 1){
    		LinkOkDialog dlg = new LinkOkDialog(AboutDeviceActivity.this);
            dlg.setButtonTexts(getString(R.string.Not_Now), getString(R.string.Upgrade));
            dlg.setAliasText(getString(R.string.Firmware_update_available) + "  " + DeviceNameFormatter.normalizeName(WAApplication.instance.secondaryDevice.devStatus.NewVer));
            dlg.setListener(new LinkOkDialog.LinkOkListener() {

                @Override
                public void onConfirm(Dialog dialog) {
                    dlg.dismiss();
                    WAApplication.instance.secondaryDevice.devStatus.setCancelClick(true);
                    startActivity(new Intent(AboutDeviceActivity.this, DeviceUpgradeActivity.class));
                    AboutDeviceActivity.this.finish();
                    AboutDeviceActivity.this.overridePendingTransition(0, R.anim.push_right_out);
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dlg.dismiss();
                    WAApplication.instance.secondaryDevice.devStatus.setCancelClick(true);
                }
            });
            dlg.show();
    	}else{
    		DeviceApi.startCheck(WAApplication.instance.secondaryDevice);
    	}
    }
    
    /**
     * The subtitle, such as ": EN", is passed as shown on the row.
     */
    void showLanguageDialog(String subtitle) {
    	LanguageSettingDialog languageDialog = new LanguageSettingDialog(this);
        languageDialog.setLanguage(subtitle);
        languageDialog.setListener(new LanguageSettingDialog.LanguageSettingListener() {

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(Dialog dialog, String language) {
                final DeviceItem dev = WAApplication.instance.secondaryDevice;
                WAApplication.instance.showLoading(AboutDeviceActivity.this, true, getString(R.string.Configuring_device));
                // Success and failure end the same way: the indicator is hidden and the page
                // closes, so the list is never refreshed in place.
                DeviceApi.setLanguage(dev, language, new EmptyCallback() {
                	@Override
                	public void onSuccess(Object result) {
                		super.onSuccess(result);
                		if (handler == null)
                			return;
                		handler.post(new Runnable() {

                            @Override
                            public void run() {
                                WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
                                finishAndReset();
                            }
                        });
                	}
                	@Override
                	public void onFailure(final Exception e) {
                		super.onFailure(e);
                		if (handler == null)
                			return;
                		handler.post(new Runnable() {

                            @Override
                            public void run() {
                                WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
                                finishAndReset();
                            }
                        });
                	}
                });
                dialog.dismiss();
            }

        });
        languageDialog.show();
    }
    
    /**
     * The uuid is taken before the request so that RetryTimer polls the device that was reset. On
     * failure only the indicator is hidden, and the page stays open.
     */
    void restoreFactorySettings() {
    	confirmDialog.setAliasText(getString(R.string.Doing_this_will_restore_your_speaker_to_its_factory_settings));
        confirmDialog.setListener(new LinkOkDialog.LinkOkListener() {
            @Override
            public void onConfirm(Dialog dialog) {
            	dialog.dismiss();
            	final DeviceItem dev = WAApplication.instance.secondaryDevice;
            	final String uuid = dev.uuid;
            	WAApplication.instance.showLoading(AboutDeviceActivity.this, true, getString(R.string.Please_wait));
                DeviceApi.restoreDefault(dev, new EmptyCallback() {
                	@Override
                	public void onSuccess(Object result) {
                		super.onSuccess(result);
                		new RetryTimer(uuid).start();
                	}
                	@Override
                	public void onFailure(Exception e) {
                		super.onFailure(e);
                		WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
                	}
                });
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        confirmDialog.show();
    }
    
    void showSsidDialog(PlaybackSettings item) {
    	// Rows hidden for slave devices ignore clicks.
    	if(!item.visible){
    		return;
    	}
    	
    	AliasEditorDialog dlg = new AliasEditorDialog(AboutDeviceActivity.this);
        dlg.setTitleText(getString(R.string.SSID));
        dlg.setAliasHint(getString(R.string.Please_Enter_Device_SSID));
        dlg.setListener(new AliasEditorDialog.AliasConfirmListener() {

            @Override
            public void onConfirm(Dialog dialog, String alias) {
            	dialog.dismiss();
            	final DeviceItem dev = WAApplication.instance.secondaryDevice;
            	final String uuid = dev.uuid;
                WAApplication.instance.showLoading(AboutDeviceActivity.this, true, getString(R.string.Please_wait));
                // Surrounding whitespace is removed before the new SSID is sent. On success, the
                // page waits out a RetryTimer; on failure, it closes at once, and finishAndReset
                // also hides the indicator.
                alias = alias.trim();
                DeviceApi.setSsid(dev, alias, new EmptyCallback() {
                	@Override
                	public void onSuccess(Object result) {
                		super.onSuccess(result);
                		new RetryTimer(uuid).start();
                	}
                	@Override
                	public void onFailure(Exception e) {
                		super.onFailure(e);
                		e.printStackTrace();
                		finishAndReset();
                	}
                });
            }

        });
        dlg.show();
    }
    
    // Polls the device a few times after a change, then closes the page
    private final class RetryTimer extends Timer {
		/**
		 * Counts ticks across the timer thread. Ticks fire at 0, 3000 and 6000 ms: the first two
		 * refresh the device, and the third (count 3) stops the timer and closes the page, about 6
		 * s after the start.
		 */
		AtomicInteger attemptCount = new AtomicInteger(0);
		final int maxAttempts = 3;
		String uuid;
		public RetryTimer(String uuid) {
			this.uuid = uuid;
		}
		
		public void start() {
			scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if(attemptCount.addAndGet(1) >= maxAttempts) {
						// This cancels the Timer itself, which stops further ticks and ends its thread.
						RetryTimer.this.cancel();
						// Ticks run on the Timer's own thread, so closing the activity is handed
						// to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
								finishAndReset();
							}
						});
						return;
					}
				
					// The loading indicator is raised again on every poll before a refresh of the
					// captured uuid is requested.
					WAApplication.instance.showLoading(AboutDeviceActivity.this, true, getString(R.string.Please_wait));
					WAApplication.deviceService.refreshDevice(uuid);
				}
			}, 0, 3000);
		}
    }
    
	/**
	 * Removes the activity from ActivityTracker, which added it in onCreate, before finishing. Its
	 * left-push animation differs from the right-out animation used by the back button.
	 */
	private void finishAndReset() {
        WAApplication.instance.showLoading(this, false, null);
    	ActivityTracker.getInstance().removeActivity(this);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
	
	
}
