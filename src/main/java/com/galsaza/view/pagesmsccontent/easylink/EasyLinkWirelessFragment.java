/*
 * Lists the Wi-Fi networks that the speaker in WAApplication.instance.secondaryDevice can see, and
 * sends that speaker onto the one the user picks. onResume calls loadApList, which first reads the
 * speaker's current network and then its scan list, then filters and sorts the list and shows it.
 * A tap opens the password dialog if needed and calls connectAp. After the speaker accepts,
 * pollPhoneConnection runs a Timer that moves the phone onto the same network and waits for the
 * speaker to reappear in DeviceManager. It then picks the next setup step from the speaker's
 * project type. Delayed and UI work goes through the inherited handler; the pending configuration
 * and scan result fields are shared between the timer thread and posted runnables.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.app.Activity;
import android.app.Dialog;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galsaza.action.DeviceApi;
import com.galsaza.action.WifiConnector;
import com.galsaza.action.alexa.AlexaManager;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.WifiListAdapter;
import com.galsaza.app.ActivityTracker;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.amazon.AlexaAuthInfo;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.ServiceManager;
import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.utils.AudioStreamUtils;
import com.galsaza.utils.BytesUtils;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiConnectionMonitor;
import com.galsaza.utils.WifiManagerHelper;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.view.dialog.PasswordEditorDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.RefreshLayout;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.DeviceSelection;
import com.calvato.SoftApHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * rootView, resources and handler are not declared here; they are inherited fields that this class
 * fills or uses.
 */
public class EasyLinkWirelessFragment extends BaseLinkFragment {

    public RefreshLayout refreshLayout;
    private ListView listView = null;
    private PasswordEditorDialog passwordDialog = null;
    private WifiListAdapter apAdapter;

    /**
     * True while a swipe refresh is running; loadApList then skips its loading dialog, and
     * refreshHandler sets it back to false.
     */
    private boolean refreshing = false;
    /**
     * Remembers passwords by decoded SSID, so the dialog can be prefilled on the next attempt.
     */
    private WifiPasswordStore passwordStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; it must be detached from its old
        // parent first, because returning a view that still has a parent makes the container throw
        // when it adds it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_easy_speaker_wirelesses, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }
        // These run on every view creation, so listeners are rebound and the password store and
        // monitor are rebuilt each time.
        initViews();
        bindListeners();
        initHelpers();
        return rootView;
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
        listView = (ListView) rootView.findViewById(R.id.vlist);
    }

    public void bindListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the delayed load so loadApList shows no loading dialog on top of the
                // swipe spinner; the load starts 500 ms later.
                refreshing = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadApList(false);
                    }
                }, 500);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the sorted list that loadApList last gave the adapter.
                final ApScanItem apItem = ((WifiListAdapter) listView.getAdapter()).getWifiList().get(position);
                showPasswordDialog(apItem, getActivity());
            }
        });
    }

    public void initHelpers() {
        passwordStore = new WifiPasswordStore(getActivity());
        wifiUtils = new WifiConnectionMonitor(getActivity());
        AudioStreamUtils.setMusicVolumeControl(getActivity());
    }

    /**
     * Used by the polling timer to look up the scan result for the target SSID.
     */
    private WifiConnectionMonitor wifiUtils;


    private void showPasswordDialog(final ApScanItem apItem, final Activity activity) {
        // Only the literal "NONE" counts as open, so an entry with an empty encryption string,
        // like the current-network entry added in loadApList, still gets the password dialog.
        final boolean encrypted = !apItem.encryption.equals("NONE");
        final DeviceItem device = WAApplication.instance.secondaryDevice;

        if (!encrypted) {
            connectAp(apItem, "");
            return;
        }

        // SSIDs arrive hex-encoded; the decoded text is the password-store key.
        final String ssid = BytesUtils.hexToText(apItem.ssid);
        String encKey = passwordStore.getPassword(ssid);
        // No saved password leaves the field blank.
        encKey = encKey != null ? encKey : "";

        // One dialog is created and reused; a second tap while it is open does nothing.
        if (passwordDialog == null)
            passwordDialog = new PasswordEditorDialog(getActivity());
        if (passwordDialog.isShowing()) return;

        String title = resources.getString(R.string.Please_enter_the_password);

        passwordDialog.setToggleVisible(true);
        passwordDialog.setAliasHint("");
        passwordDialog.setAliasText(encKey);
        passwordDialog.setTitleText(title);
        passwordDialog.setAliasColor(resources.getColor(R.color.blue_txt_normal));
        passwordDialog.setTitleColor(resources.getColor(R.color.blue_txt_normal));

        passwordDialog.setButtonTexts(resources.getString(R.string.Cancel), resources.getString(R.string.Confirm));
        passwordDialog.setListener(new PasswordEditorDialog.PasswordEditorListener() {
            @Override
            public void onConfirm(Dialog dialog, String password) {
                // Anything under 5 characters only shows a toast, and the dialog stays open so the
                // user can retry.
                if (password == null || password.length() == 0 || password.length() < 5) {
                    WAApplication.instance.showToast(activity, true, resources.getString(R.string.Password_length_needs_to_be_at_5));
                } else {
                    // Saved before connecting, so the password is kept even if the connection
                    // later fails.
                    passwordStore.savePassword(ssid, password);
                    connectAp(apItem, password);
                    passwordDialog.dismiss();
                }
            }

            @Override
            public void onCancel() {

            }
        });

        passwordDialog.show();
    }


    /**
     * Shows a loading dialog, then asks the speaker at its current IP to join the chosen network;
     * on success the phone-side polling starts 5 s later.
     */
    private void connectAp(final ApScanItem apItem, final String password) {
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Configure_network));

        // The uuid is captured now because pollPhoneConnection later replaces secondaryDevice; the
        // speaker is found again by this uuid.
        final String deviceUuid = WAApplication.instance.secondaryDevice.uuid;
        final String deviceIp = WAApplication.instance.secondaryDevice.IP;


        DebugLog.logVerbose("MUZO-UI", "connectAp " + deviceUuid + " " + deviceIp);

        WifiConnector.connectAp(deviceIp, apItem, password, new EmptyCallback() {
            @Override
            public void onSuccess(final Object o) {
                super.onSuccess(o);

                // The 5000 ms wait gives the speaker time to switch networks before polling
                // starts.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pollPhoneConnection(deviceUuid, apItem, password);
                    }
                }, 5000);
            }

            @Override
            public void onFailure(Exception t) {
                super.onFailure(t);
                // On failure the loading dialog is closed and the user stays on this list.
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true,
                        getActivity().getString(R.string.Add_a_device_failed_to_connect));
            }
        });

    }

    /**
     * Every 4 s, after a first delay of 3 s, checks whether the phone is on the speaker's new
     * network and helps it join if not. Once the speaker is known again under its uuid, it picks
     * the next step. The poll gives up after 60 s.
     */
    private void pollPhoneConnection(final String deviceUuid, final ApScanItem apItem, final String password) {


        DebugLog.logVerbose("MUZO-UI", "phoneConnectAp " + deviceUuid);

        final String ssid = BytesUtils.hexToText(apItem.ssid);
        final WifiManagerHelper wifiManagerHelper = new WifiManagerHelper(WAApplication.instance);
        // Start time for the 60 s limit.
        final long startTime = System.currentTimeMillis();


        // TimerTask runs on the Timer's own thread, so step changes are posted to handler.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Polling stops once the fragment is detached.
                if (getActivity() == null) {
                    timer.cancel();
                    return;
                }

                // 1000 * 60 = 60000 ms. Ticks fall near 3 s, 7 s, ... 59 s, which is 15 checks;
                // the tick near 63 s is the first over the limit and gives up.
                if ((System.currentTimeMillis() - startTime) > 1000 * 60) {
                    timer.cancel();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, getActivity().getString(R.string.Add_a_device_failed_to_connect));
                    // Goes back to the speaker Wi-Fi settings step so the user can choose again.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_WIFI_SETTINGS);
                        }
                    });
                    return;
                }

                // The phone must be on the same SSID the speaker was sent to before the speaker
                // can be found there.
                boolean isConnectedFlag = WifiConnectionMonitor.isConnectedTo(getActivity().getApplication(), ssid);
                if (isConnectedFlag) {
                    DebugLog.logVerbose("MUZO-UI", "isConnected2SSID: " + ssid + " " + deviceUuid);
                    // Stays null until DeviceManager knows the speaker by that uuid again; the
                    // timer then simply tries on the next tick.
                    final DeviceItem item = DeviceManager.getInstance().getDeviceItem(deviceUuid);
                    if (item != null) {

                        // From here on the rediscovered item is the device used by the rest of
                        // setup.
                        WAApplication.instance.secondaryDevice = item;

                        DebugLog.logVerbose("JAM-UI", "device id = "
                                + item.uuid + " , device ip = " + item.IP + " , device uart_port = "
                                + item.devStatus.uart_pass_port);

                        DeviceProjectChecker.getInstance().isW3111(item.devStatus.project);

                        // Waits 3000 ms before closing the loading dialog and moving on.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                // Nothing happens if the host is not LinkDeviceAddActivity; the
                                // timer is only cancelled inside this branch.
                                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                                    ((LinkDeviceAddActivity) getActivity()).setSelectedSsid(password);
                                    ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(item);
                                    //stop polling
                                    timer.cancel();

                                    // Next step by project: W3111 goes to CONNECT_SUCCESS. W3211
                                    // checks the Alexa login if alexa_ver is non-empty, and
                                    // otherwise closes the activity. P590, P790 and W200, or any
                                    // device with a non-empty alexa_ver, go to
                                    // CONNECT_ALEXA_SUCCESS. Everything else finishes through
                                    // finishAddActivity.
                                    if (!DeviceProjectChecker.getInstance().isW3111(item.devStatus.project)) {
                                        if (DeviceProjectChecker.getInstance().isW3211(item.devStatus.project)) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (DeviceProjectChecker.getInstance().isNonEmpty(item.devStatus.alexa_ver)) {
                                                        checkAlexaLogin(item);
                                                    } else {
                                                        ((LinkDeviceAddActivity) getActivity()).finish();
                                                    }
                                                }
                                            });
                                        } else {
                                            if (DeviceProjectChecker.getInstance().isP590(item.devStatus.project)
                                                    || DeviceProjectChecker.getInstance().isP790(item.devStatus.project)
                                                    || DeviceProjectChecker.getInstance().isW200(item.devStatus.project)
                                                    || DeviceProjectChecker.getInstance().isNonEmpty(item.devStatus.alexa_ver)) {
                                                ((LinkDeviceAddActivity) getActivity()).showStep(
                                                        LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_CONNECT_ALEXA_SUCCESS);
                                            } else {
                                                // Also closes LinkDeviceAddActivity through
                                                // ActivityTracker, not only the current activity.
                                                finishAddActivity();
                                            }
                                        }
                                    } else {
                                        ((LinkDeviceAddActivity) getActivity()).showStep(
                                                LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_CONNECT_SUCCESS);
                                    }
                                }
                            }
                        }, 3000);

                    }
                } else {
                    // Not on the target network yet: reuse a saved configuration or create one from the scan result
                    pendingConfig = SoftApHelper.findConfiguration(WAApplication.instance, ssid);
                    // A found saved configuration is enabled; without one, a configuration is
                    // built from the scan result.
                    if (pendingConfig == null) {
                        // No scan result for the SSID means nothing is done on this tick.
                        pendingScanResult = wifiUtils.findScanResult(ssid);
                        if (pendingScanResult != null) {

                            // Creation is posted to handler and only adds the network. A later
                            // tick runs findConfiguration again and enables the network only if it
                            // now returns it.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The security type comes from the scan result, so the
                                    // configuration matches how the network is actually secured.
                                    int securityType = SoftApHelper.getSecurityType(pendingScanResult);
                                    pendingConfig = wifiManagerHelper.createConfiguration(ssid, password, securityType);
                                    wifiManagerHelper.addNetwork(pendingConfig);
                                }
                            });
                        }
                    } else {
                        // Runs on each tick that finds a saved configuration, until the phone
                        // reports the connection.
                        wifiManagerHelper.enableNetwork(pendingConfig);
                    }
                }

            }
        }, 3000, 4000);
    }


    /**
     * Written by both the timer thread and runnables on handler; each tick overwrites them.
     */
    WifiConfiguration pendingConfig = null;
    ScanResult pendingScanResult = null;


    /**
     * Without a controller for the device's uuid, the method returns quietly, leaving the loading
     * state and step as they are.
     */
    private void checkAlexaLogin(DeviceItem item) {
        DeviceController controller = ServiceManager.getInstance().getController(item.uuid);
        if (controller == null) {
            return;
        }
        WAApplication.instance.showLoading(getActivity(), true, getResources().getString(R.string.Please_wait));
        AlexaManager.fetchUserInfo(controller, "ALEXA", new AlexaManager.AlexaCallback() {
            @Override
            public void onLoginStatus(final AlexaAuthInfo alexaAuthInfo) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // The callback may arrive after handler is gone; the page is then left as is.
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only "login" and "not login" are handled; with any other status the
                        // loading dialog closes and the page does not change.
                        if (alexaAuthInfo.status.equals("login")) {
                            showAmazonPage(item, true);
                        } else if (alexaAuthInfo.status.equals("not login")) {
                            showAmazonPage(item, false);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, final Exception e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // The error code and the exception message are shown as a toast.
                WAApplication.instance.showToast(getActivity(), true,
                        "Code = " + i + " (" + e.getMessage() + ")");
            }
        });
    }

    /**
     * Opens the Alexa info page inside the add-device frame. switchLogin is true when the speaker
     * is already logged in, and that value is passed as the switch-account flag.
     */
    private void showAmazonPage(DeviceItem device, boolean switchLogin) {
        AlexaReadyInfoFragment alexaReadyInfoFragment = new AlexaReadyInfoFragment();
        DeviceSelection info = new DeviceSelection();
        info.state = R.id.vlink_add_frame;
        // The previous page type comes from the shared LinkConstants.pageType, which is 2 unless
        // changed elsewhere.
        info.lastState = LinkConstants.pageType;
        info.device = device;
        alexaReadyInfoFragment.setLinkInfo(info);
        alexaReadyInfoFragment.setSwitchAccount(switchLogin);
        FragmentHelper.addFragment(getActivity(), R.id.vlink_add_frame, alexaReadyInfoFragment, true);
    }

    /**
     * Does nothing once detached; otherwise it finishes the host and any tracked
     * LinkDeviceAddActivity.
     */
    private void finishAddActivity() {
        if (getActivity() != null) {
            getActivity().finish();
            ActivityTracker.getInstance().finishActivity(LinkDeviceAddActivity.class);
        }
    }


    /**
     * Every exit path of loadApList sends message 0 here; the content is ignored, and any message
     * ends the swipe refresh.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshing = false;
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
        }
    };

    /**
     * Two chained device calls: first the property with the speaker's current network, then the
     * scan list. Every exit sends refreshHandler a message so the spinner always stops.
     */
    private void loadApList(boolean showLoading) {
        // The dialog appears only for a non-swipe load that asks for it, as onResume does.
        if (!refreshing && showLoading) WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
        // Without a selected speaker, there is nothing to scan.
        if (WAApplication.instance.secondaryDevice == null) {
            refreshHandler.sendEmptyMessage(0);
            WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }
        DeviceApi.fetchDeviceProperty(WAApplication.instance.secondaryDevice, new DeviceApi.DevicePropertyCallback() {
            @Override
            public void onPropertyReceived(String s, DeviceProperty deviceProperty) {
                // The speaker's current network, decoded; it is used both to add a missing entry
                // and to mark the connected row.
                final String essid = BytesUtils.hexToText(deviceProperty.essid);
                DeviceApi.getApList(WAApplication.instance.secondaryDevice, new DeviceApi.ApListCallback() {
                    @Override
                    public void onApListReceived(String deviceUUID, List<ApScanItem> wifiList) {
                        refreshHandler.sendEmptyMessage(0);
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        apAdapter = new WifiListAdapter(getActivity());

                        boolean contains = false;
                        // Linear search comparing decoded names; it stops at the first match.
                        for (int i = 0; i < wifiList.size(); i++) {
                            final ApScanItem apScanItem = wifiList.get(i);
                            final String tmp = BytesUtils.hexToText(apScanItem.ssid);
                            if (essid.equals(tmp)) {
                                contains = true;
                                break;
                            }
                        }

                        // The device's current network is missing from the scan: put it on top
                        if (!contains && essid != null && essid.length() > 0) {
                            // The synthetic entry has a non-empty BSSID, so it passes the filter
                            // below, and rssi 100 sorts it ahead of any scanned entry with a lower
                            // rssi.
                            ApScanItem apScanItem = new ApScanItem();
                            apScanItem.ssid = deviceProperty.essid;
                            apScanItem.bssid = "00:00:00:00:00:01";
                            apScanItem.rssi = 100;
                            apScanItem.channel = 1;
                            apScanItem.auth = "OPEN";
                            apScanItem.encryption = "";
                            wifiList.add(0, apScanItem);
                        }

                        // Drops entries with an empty BSSID or one of the listed prefixes; each
                        // prefix is also checked without its leading zero, as in "0:22:6c".
                        List<ApScanItem> filteredList = new ArrayList<>();
                        int i = 0;
                        while (i < wifiList.size()) {
                            final ApScanItem apScanItem = wifiList.get(i);
                            BytesUtils.hexToText(wifiList.get(i).ssid);
                            final String bssid = wifiList.get(i).bssid;
                            // Skip entries without a BSSID or with one of these BSSID prefixes
                            if (StringUtils.isEmpty(bssid)
                                    || bssid.startsWith("00:22:6c") || bssid.startsWith("00:25:92")
                                    || bssid.startsWith("0:22:6c") || bssid.startsWith("0:25:92")) {
                                i++;
                                continue;
                            }

                            filteredList.add(apScanItem);
                            i++;
                        }

                        // Sort by signal strength, then by SSID
                        final ApScanItem[] sortedAps = filteredList.toArray(new ApScanItem[0]);
                        // Swaps until position k holds the best remaining entry. Higher rssi wins;
                        // on equal rssi, the larger raw hex ssid wins, so ties end up in
                        // descending order. Example: two entries at -50 with ssid "41" and "42"
                        // put "42" first.
                        for (int k = 0; k < sortedAps.length; k++) {
                            for (int j = k; j <= sortedAps.length - 1; j++) {
                                if (sortedAps[k].rssi < sortedAps[j].rssi) {
                                    final ApScanItem apScanItem = sortedAps[k];
                                    sortedAps[k] = sortedAps[j];
                                    sortedAps[j] = apScanItem;
                                } else if ((sortedAps[k].rssi == sortedAps[j].rssi)
                                        && (sortedAps[k].ssid.compareTo(sortedAps[j].ssid) < 0)) {
                                    final ApScanItem apScanItem = sortedAps[j];
                                    sortedAps[j] = sortedAps[k];
                                    sortedAps[k] = apScanItem;
                                }
                            }
                        }
                        // Arrays.asList gives a fixed-size list backed by sortedAps.
                        apAdapter.setWifiList(Arrays.asList(sortedAps));
                        // The decoded name of the current network lets the adapter mark the
                        // connected row.
                        apAdapter.setConnectedSsid(essid);
                        ((Activity) listView.getContext()).runOnUiThread(new Runnable() {
                            public void run() {
                                // Callbacks may come off the main thread, so the adapter is set
                                // through the list's activity.
                                listView.setAdapter(apAdapter);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On either error the old list stays; only the spinner and the dialog are
                        // cleared.
                        refreshHandler.sendEmptyMessage(0);
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                refreshHandler.sendEmptyMessage(0);
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();;
        // Drops every pending runnable on handler, such as a delayed swipe load or a pending step
        // change, before a fresh load with the dialog.
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(hideLoadingTask);
        loadApList(true);
    }

    /**
     * Closes the loading dialog when run; onResume removes it from handler.
     */
    Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };


}
