/*
 * Lets the user choose a Wi-Fi access point for the device held in
 * WAApplication.instance.secondaryDevice and send it that network's credentials. Refreshing the
 * list fetches the device's property (its current ESSID) and then its AP scan list, which is
 * filtered, sorted and shown with the connected SSID marked. Tapping an entry asks for a password
 * when the AP is encrypted, saves it per SSID, and sends the configuration through WifiConnector.
 * Two seconds later the phone's own Wi-Fi is checked, and if it is not on the chosen network the
 * two ConnectionListener fields run a two-stage reconnection watch. The static showHeader flag
 * decides both whether the header is shown and whether finishWithTransition closes the activity.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.action.DeviceApi;
import com.galsaza.action.WifiConnector;
import com.galsaza.adapter.WifiListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.utils.AudioStreamUtils;
import com.galsaza.utils.BytesUtils;
import com.galsaza.utils.WifiConnectionMonitor;
import com.galsaza.view.dialog.PasswordInputDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceConnectAPActivity extends Activity {
    // UI Components
    private TextView deviceSelectNamedHint;
    private Button deviceAddRefresh;
    private ListView deviceList;

    // Adapter
    private WifiListAdapter apListAdapter;

    // Managers
    private WifiPasswordStore passwordStore;
    /**
     * Shared by both reconnection stages; each stage registers its own listener on it before
     * calling startMonitoring.
     */
    private WifiConnectionMonitor connectionMonitor;
    /**
     * Created on the UI thread in the field initializer, so the delayed check in configureNetwork
     * and the posts from startConnectionCheck run on the main looper; onResume clears all of its
     * pending work.
     */
    private Handler handler = new Handler();

    // Current state
    private DeviceProperty deviceProperty;

    // Visibility control
    public static boolean showHeader = false;

    // Header (hidden by default)
    private RelativeLayout header;
    private ImageView backButton;

    // Monitoring state
    private WifiConnectionMonitor.ConnectionListener refreshListener = new WifiConnectionMonitor.ConnectionListener() {
        @Override
        public void onConnectFailed(DeviceItem item) {
            startConnectionCheck();
        }

        @Override
        public void onConnected(DeviceItem item) {
            finishWithTransition();
        }

        @Override
        public void onConnectTimeout(DeviceItem item) {
            startConnectionCheck();
        }
    };

    /**
     * Second-stage listener: whatever the outcome of watching the speaker, the screen is closed,
     * so this stage never schedules another one.
     */
    private WifiConnectionMonitor.ConnectionListener finishListener = new WifiConnectionMonitor.ConnectionListener() {
        @Override
        public void onConnectFailed(DeviceItem item) {
            finishWithTransition();
        }

        @Override
        public void onConnected(DeviceItem item) {
            finishWithTransition();
        }

        @Override
        public void onConnectTimeout(DeviceItem item) {
            finishWithTransition();
        }
    };

    Runnable dismissLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wifi_config_ap);

        initViews();
        bindListeners();
        initManagers();
    }

    public void initViews() {
        deviceList = (ListView) findViewById(R.id.vlist);
        deviceSelectNamedHint = (TextView) findViewById(R.id.vdevice_select_namedhint);
        deviceAddRefresh = (Button) findViewById(R.id.device_add_refresh);

        // Header
        header = (RelativeLayout) findViewById(R.id.vheader);
        backButton = (ImageView) findViewById(R.id.vback);

        // The back button sits inside this header, so when showHeader is false it cannot be
        // reached.
        if(showHeader) {
            header.setVisibility(View.VISIBLE);

        } else {
            header.setVisibility(View.GONE);
        }
    }

    public void bindListeners() {
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current list, which after a refresh is the
                // filtered and sorted array, not the raw scan order.
                WifiListAdapter adapter = (WifiListAdapter) deviceList.getAdapter();
                ApScanItem scanItem = adapter.getWifiList().get(position);
                promptPasswordAndConnect(scanItem, DeviceConnectAPActivity.this);
            }
        });

        deviceAddRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadApList();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initManagers() {
        passwordStore = new WifiPasswordStore(this);
        connectionMonitor = new WifiConnectionMonitor(this);
        AudioStreamUtils.setMusicVolumeControl(this);
    }

    private void promptPasswordAndConnect(ApScanItem scanItem, Activity activity) {
        // Only the exact value "NONE" skips the prompt; the synthetic entry added in loadApList
        // has an empty encryption string, so it is treated as needing a password.
        final boolean needsPassword = !scanItem.encryption.equals("NONE");
        
        // Throws if secondaryDevice is null, because its Name is read just below.
        DeviceItem currentDevice = WAApplication.instance.secondaryDevice;

        String configureTitle = "开始设置网络" + currentDevice.Name;
        if (needsPassword == true) {
            // Scan SSIDs arrive hex-encoded, so the decoded text is used as the password-store key
            // and, later, for the phone's SSID comparison.
            final String ssid = BytesUtils.hexToText(scanItem.ssid);
            String password = passwordStore.getPassword(ssid);
            // A first-time SSID opens the dialog with an empty field instead of null.
            if (password == null) {
                password = "";
            }

            final PasswordInputDialog dlg = new PasswordInputDialog(DeviceConnectAPActivity.this, password, currentDevice.Name);
            dlg.setTitleText(getString(R.string.Please_enter_router_password));
            dlg.setListener(new PasswordInputDialog.PasswordInputListener() {
                @Override
                public void onCancel() {
                    dlg.dismiss();
                }

                @Override
                public void onConfirm(boolean checked, String psw) {
                    // Accepts only passwords of five or more characters. A shorter one shows a
                    // toast and the dialog is still dismissed, so the user must tap the AP again
                    // to retry.
                    if (null != psw && psw.length() != 0 && psw.length() >= 5) {
                        passwordStore.savePassword(ssid, psw);
                        configureNetwork(scanItem, psw);
                    } else {
                        WAApplication.instance.showToast(activity, true, getString(R.string.Password_length_needs_to_be_at_5));
                    }

                    dlg.dismiss();
                }
            });
            
            dlg.show();
        } else {
            configureNetwork(scanItem, "");
        }
    }

    private void configureNetwork(ApScanItem scanItem, String password) {
        // This loading indicator stays up until the delayed runnable below hides it; if onResume
        // clears the handler first, it is not hidden here.
        WAApplication.instance.showLoading(this, true, getString(R.string.Configure_network));

        // 发送配置到 speaker
        WifiConnector.connectAp(WAApplication.instance.secondaryDevice.IP, scanItem, password, null);
        
        // 延迟调用
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                 // 立即结束网络配置的 loading 状态
                 WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
                 final String ssid = BytesUtils.hexToText(scanItem.ssid);
                 
                 // 检查 phone 的 SSID 是否与选择的一样
                 boolean isConnected = WifiConnectionMonitor.isConnectedTo(getApplication(), ssid);
                 
                 // Success depends on the phone, not the speaker, already being on the chosen
                 // SSID. finishWithTransition closes the screen only when showHeader is true, so
                 // otherwise the activity stays open after the toast.
                 if (isConnected) {
                     WAApplication.instance.showToast(DeviceConnectAPActivity.this, true, getString(R.string.Set_success));
                     finishWithTransition(); 
                 } else {
                     // phone 的 SSID 与选择不一致, 尝试与 speaker 重连
                     // 这时，再启动一个 loading
                     WAApplication.instance.showLoading(DeviceConnectAPActivity.this, true, WAApplication.instance.getResources().getString(R.string.Please_wait));
                     // Starts stage one with the monitor inactive, watching a throwaway DeviceItem
                     // whose ssidName and Name are the decoded SSID, so refreshListener reacts to
                     // that network rather than to the stored secondary device.
                     connectionMonitor.setActive(false);
                     connectionMonitor.addListener(refreshListener);
                     DeviceItem device = new DeviceItem();
                     device.ssidName = ssid;
                     device.Name = ssid;
                     connectionMonitor.startMonitoring(device);
                 }
            }
        }, 2000);
    }

    /**
     * Stage two, reached from refreshListener: it watches the stored secondary device with the
     * monitor active, and finishListener ends the screen on any result. Posting to the handler
     * keeps the loading dialog and monitor calls on the main thread.
     */
    private void startConnectionCheck() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final DeviceItem currentDevice = WAApplication.instance.secondaryDevice;
                WAApplication.instance.showLoading(DeviceConnectAPActivity.this, true, WAApplication.instance.getResources().getString(R.string.Please_wait));
                connectionMonitor.setActive(true);
                connectionMonitor.addListener(finishListener);
                connectionMonitor.startMonitoring(currentDevice);
            }
        });
    }

    /**
     * Both listeners and the success path share this method, so with showHeader false no outcome
     * closes the activity.
     */
    private void finishWithTransition() {
        if (showHeader) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Runs on the UI thread, so it can be called from the property callback; null or empty means
     * the device reports no current network.
     */
    private void showConnectedStatus(final String ssid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == ssid || ssid.equals("")) {
                    deviceSelectNamedHint.setText(getString(R.string.Please_choice_An_AP_To_Connect));
                } else {
                    deviceSelectNamedHint.setText(getString(R.string.Device_has_connected_to) + " " + ssid);
                }
            }
        });
    }

    private void loadApList() {
        WAApplication.instance.showLoading(this, true, getString(R.string.Please_wait));

        // Reset UI
        deviceSelectNamedHint.setText("");
        // An empty adapter is installed at once so stale entries disappear while the two requests
        // are in flight.
        WifiListAdapter autoResetAdapter = new WifiListAdapter(DeviceConnectAPActivity.this);
        deviceList.setAdapter(autoResetAdapter);

        // The two requests are chained: the AP list is requested only after the property arrives,
        // because the connected ESSID is needed to build and mark the list. Either error only
        // hides the loading indicator and leaves the list empty.
        DeviceApi.fetchDeviceProperty(WAApplication.instance.secondaryDevice, new DeviceApi.DevicePropertyCallback() {
            @Override
            public void onPropertyReceived(String deviceIp, DeviceProperty property) {
                deviceProperty = property;
                // Kept as received; only the text shown in the hint is decoded.
                final String ssid = property.essid;

                final String ssidText = BytesUtils.hexToText(ssid);
                showConnectedStatus(ssidText);

                DeviceApi.getApList(WAApplication.instance.secondaryDevice, new DeviceApi.ApListCallback() {
                    @Override
                    public void onApListReceived(String deviceIp, List<ApScanItem> rawList) {
                        apListAdapter = new WifiListAdapter(DeviceConnectAPActivity.this);
                        
                        boolean connectedExist = false;
                        // Searches the scan results for the device's current network by comparing
                        // the ESSID as received against each decoded scan SSID. An empty or
                        // missing ESSID matches nothing.
                        for (int i = 0; i < rawList.size(); i++) {
                            ApScanItem item = rawList.get(i);
                            if (null == ssid || ssid.length() <= 0) {
                                // Nothing connected
                                continue;
                            }

                            if (ssid.equals(BytesUtils.hexToText(item.ssid))) {
                                connectedExist = true;
                                break;
                            }
                        }
                        
                        // Connected SSID may be missing from the scan results
                        if (!connectedExist && null != ssid && ssid.length() > 0) {
                            ApScanItem connectedInfo = new ApScanItem();
                            connectedInfo.ssid = ssid;
                            connectedInfo.bssid = "";
                            connectedInfo.rssi = 100;
                            connectedInfo.channel = 1;
                            connectedInfo.auth = "OPEN";
                            connectedInfo.encryption = "";
                            rawList.add(connectedInfo);
                        }

                        List<ApScanItem> filtered = new ArrayList<ApScanItem>();
                        for (int i = 0; i < rawList.size(); i++) {
                            ApScanItem item = rawList.get(i);
                            // Drops entries with an empty SSID, an SSID containing a colon, a
                            // fixed BSSID prefix, or an SSID starting with either listed prefix,
                            // ignoring case and surrounding spaces.
                            if (item.ssid.equals("") || item.ssid.contains(":") || item.bssid.startsWith("00:22:6c") || item.ssid.toLowerCase().trim().startsWith("allcast_") || item.ssid.toLowerCase().trim().startsWith("zentalia_")) {
                                continue;
                            }

                            filtered.add(item);
                        }

                        ApScanItem[] array = filtered.toArray(new ApScanItem[0]);
                        ApScanItem temp;
                        
                        // For each position i, every later entry is compared and swapped in when
                        // stronger, giving descending rssi. For example, rssi 40, 70, 55 becomes
                        // 70, 40, 55 at i=0 and then 70, 55, 40 at i=1. Equal rssi values are
                        // ordered by descending raw SSID string.
                        for (int i = 0; i < array.length; i++) {
                            for (int j = i; j <= array.length - 1; j++) {
                                if (array[i].rssi < array[j].rssi) {
                                    temp = array[i];
                                    array[i] = array[j];
                                    array[j] = temp;
                                } else if (array[i].rssi == array[j].rssi) {
                                    if (array[i].ssid.compareTo(array[j].ssid) < 0) {
                                        temp = array[j];
                                        array[j] = array[i];
                                        array[i] = temp;
                                    }
                                }
                            }
                        }
                        
                        apListAdapter.setWifiList(Arrays.asList(array));
                        // The raw ESSID is handed to the adapter for marking, the same form used
                        // for the synthetic entry's ssid.
                        apListAdapter.setConnectedSsid(ssid);
                        deviceList.setAdapter(apListAdapter);
                        WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
                    }

                    @Override
                    public void onError(Throwable error) {
                        WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        DeviceItem currentDevice = WAApplication.instance.secondaryDevice;
        // Reloads only when the device's pendSlave differs from the literal "unkown". Clearing the
        // handler first cancels any pending two-second network check or stage-two post, so a
        // refresh here abandons an in-progress configuration.
        if (!currentDevice.pendSlave.equals("unkown")) {
            handler.removeCallbacksAndMessages(null);
            handler.removeCallbacks(dismissLoadingRunnable);
            loadApList();
        }
    }
}
