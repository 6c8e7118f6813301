/*
 * Shows the connecting screen while the device joins the Wi-Fi network chosen earlier, then sends
 * the host LinkDeviceAddActivity to the success or failure step. onCreateView binds views and,
 * through loadTargetDevice, sends the connect request to WAApplication.secondaryDevice's IP. The
 * SSID comes from LinkDeviceAddActivity.currentDevice, and the activity's pendingName is passed as
 * the password. When the request succeeds, a WifiStatusThread polls every 2.5 s: it looks the
 * device up by uuid, and netstat 2 ends in success. A 90 s limit, or 20 s with the phone off the
 * target SSID, ends in failure. Results reach the UI through uiHandler posts, and the rings spin
 * only between onResume and onPause.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.LanguageUtil;
import com.views.view.CircleImageView;
import com.galsaza.action.DeviceApi;
import com.galsaza.action.WifiConnector;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.BytesUtils;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;

/**
 * Fragment shown when device is connecting during Direct Link setup
 * Shows the speaker connecting to the network with the target network name and a cancel button
 */
public class DirectAlmostDoneFragment extends DirectLinkFragment {
    private View rootView = null;
    private TextView connectingText;
    private ImageView iconView;
    private CircleImageView ringView1;
    private CircleImageView ringView2;
    private CircleImageView ringView3;
    private CircleImageView ringView4;
    private Button cancelButton;
    private TextView label0;
    private TextView label1;
    private Resources resources = WAApplication.instance.getResources();
    private Activity hostActivity;
    /**
     * This must be set before onCreateView, because the connect request is sent during bindViews;
     * true selects WifiConnector.connectHiddenAp instead of connectAp.
     */
    private boolean useAltConnect = false;

    public void setUseAltConnect(boolean useAlt) {
        useAltConnect = useAlt;
    }

    /**
     * Bound to the main looper and used only through post(), so the polling thread's UI changes
     * and step switches run on the main thread.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Set by loadTargetDevice; connectAp reads its IP and Name, and the polling thread reads its
     * uuid.
     */
    DeviceItem targetDevice = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only on the first call; later calls rebind the same tree, which also sends the
        // connect request again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_almost_done, null);
        }
        hostActivity = getActivity();
        // bindViews binds cancelButton and the ring views, so it must come before the
        // listener and UI setup that use them. It also starts the connect request through
        // loadTargetDevice.
        bindViews();
        setCancelListener();
        setupUi();

        return rootView;
    }

    // bind views, fill in the connecting texts and start connecting
    public void bindViews() {
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        connectingText = (TextView) rootView.findViewById(R.id.txt_connecting);
        label1 = (TextView) rootView.findViewById(R.id.txt_label1);
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        label0 = (TextView) rootView.findViewById(R.id.tv_label0);
        ringView1 = (CircleImageView) rootView.findViewById(R.id.vimg1);
        ringView2 = (CircleImageView) rootView.findViewById(R.id.vimg2);
        ringView3 = (CircleImageView) rootView.findViewById(R.id.vimg3);
        ringView4 = (CircleImageView) rootView.findViewById(R.id.vimg4);

        if (label0 != null) {
            label0.setText(LanguageUtil.getString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
        }

        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);

        setTitle(rootView, LanguageUtil.getString("adddevice_CONNECTING"));

        connectingText.setText(LanguageUtil.getString("adddevice_Connecting___"));

        // With no current scan item, label1 keeps its layout text, and loadTargetDevice later
        // returns without connecting.
        ApScanItem scanItem = LinkDeviceAddActivity.currentDevice;
        if (scanItem != null) {
            // The SSID is held as hex and decoded to text; the placeholder "YYYY" in the message
            // is replaced with it.
            String ssid = BytesUtils.hexToText(scanItem.ssid);
            String msg = LanguageUtil.getString("adddevice_The_speaker_is_connecting_to_network_YYYY_");
            msg = msg.replace("YYYY", ssid);
            label1.setText(msg);
        }

        // This is called last, so the labels are filled before the request starts.
        loadTargetDevice();
    }

    public void setCancelListener() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored once the fragment is detached.
                if (getActivity() == null) {
                    return;
                }
                goBack();
            }
        });
    }

    // set up the rotating rings and the icon
    public void setupUi() {
        setupRingsAndIcon();
    }

    @Override
    public void onResume() {
        super.onResume();
        startRingAnimations();
    }

    private void setupRingsAndIcon() {
        // The four rings get step angles 1, 6, 12 and 0, with rotation reversal alternating true,
        // false, true, false.
        ringView1.setBorderColor(Color.GRAY);
        ringView1.setBorderWidth(0);
        ringView1.setStepAngle(1);
        ringView1.setRoatateReversal(true);

        ringView2.setBorderColor(Color.GRAY);
        ringView2.setBorderWidth(0);
        ringView2.setStepAngle(6);
        ringView2.setRoatateReversal(false);

        ringView3.setBorderColor(Color.GRAY);
        ringView3.setBorderWidth(0);
        ringView3.setStepAngle(12);
        ringView3.setRoatateReversal(true);

        ringView4.setBorderColor(Color.GRAY);
        ringView4.setBorderWidth(0);
        ringView4.setStepAngle(0);
        ringView4.setRoatateReversal(false);

        applyTheme(rootView);

        // The "setup_004" drawable is tinted with ThemeColors.iconTintColor before it is shown.
        Drawable changedDrawable = LanguageUtil.tintDrawable(
                LanguageUtil.getDrawable(WAApplication.instance, 0, "setup_004"), ThemeColors.iconTintColor);
        iconView.setImageDrawable(changedDrawable);
    }

    // take the device being set up and ask it to join the selected network
    private void loadTargetDevice() {
        targetDevice = WAApplication.instance.secondaryDevice;
        // If either the device or the scan item is missing, no request is sent and no polling
        // thread starts, so the screen stays on its connecting state.
        if (targetDevice == null) {
            return;
        }
        ApScanItem scanItem = LinkDeviceAddActivity.currentDevice;
        if (scanItem == null) {
            return;
        }
        // The cast requires the host to be LinkDeviceAddActivity, and its pendingName is passed as
        // the password argument.
        String password = ((LinkDeviceAddActivity) getActivity()).pendingName;
        connectAp(scanItem, password);
    }

    // ask the device to join the selected access point
    private void connectAp(ApScanItem scanItem, String password) {
        String ssid = BytesUtils.hexToText(scanItem.ssid);
        DebugLog.logVerbose("DIRECT-LINK",
                " FragDirectAlmostDone " + " connectAp--- deviceName " + targetDevice.Name + ", tartgetSSID = " + ssid);
        if (useAltConnect) {
            WifiConnector.connectHiddenAp(targetDevice.IP, scanItem, password, connectCallback);
        } else {
            WifiConnector.connectAp(targetDevice.IP, scanItem, password, connectCallback);
        }
    }

    EmptyCallback connectCallback = new EmptyCallback() {
        @Override
        public void onSuccess(Object result) {
            super.onSuccess(result);
            DebugLog.logVerbose("DIRECT-LINK", " FragDirectAlmostDone " + " ApcliConfigAction.connectAp onSuccess");
            // This guard makes a repeated success callback start only one polling thread while one
            // is held.
            if (wifiStatusThread == null) {
                wifiStatusThread = new WifiStatusThread();
                wifiStatusThread.start();
            }
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            DebugLog.logVerbose("DIRECT-LINK", " FragDirectAlmostDone " + " ApcliConfigAction.connectAp onFailure: " + e.getLocalizedMessage());
            // On failure the rings stop, isSearching is cleared, and the failure step is shown
            // only if the fragment is still attached.
            stopRingAnimations();
            LinkDeviceAddActivity.isSearching = false;
            if (getActivity() != null) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
            }
        }
    };


    @Override
    public void onPause() {
        super.onPause();
        stopRingAnimations();
    }

    @Override
    public void onDestroyView() {
        DebugLog.logVerbose("DIRECT-LINK", " FragDirectAlmostDone " + " onDestroyView");
        // Clearing running lets the loop end at its next check, and nulling the field lets a later
        // success start a new thread.
        if (wifiStatusThread != null) {
            wifiStatusThread.setRunning(false);
            wifiStatusThread = null;
        }
        super.onDestroyView();
    }

    // polls the phone's Wi-Fi and the device's network state after connectAp succeeded
    WifiStatusThread wifiStatusThread = null;

    class WifiStatusThread extends Thread {
        private final int checkIntervalMs = 20000;
        /**
         * It is volatile because it is written from the main thread and from inside run(), but
         * read on the polling thread.
         */
        private volatile boolean running = true;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            // The scan item is read again here, because the static field may have changed since
            // the request was sent.
            ApScanItem targetApscan = LinkDeviceAddActivity.currentDevice;
            if (targetApscan == null) {
                DebugLog.logVerbose("DIRECT-LINK",
                        " FragDirectAlmostDone " + " WifiStatusThread---    LinkDeviceAddActivity.apScanItem == null,  return.");
                return;
            }
            String targetSSID = BytesUtils.hexToText(targetApscan.ssid);

            // connectTimeMs stays -1 until the first poll. notConnectedTs starts at thread start,
            // so the 20 s SSID window counts from then.
            long connectTimeMs = -1;
            long notConnectedTs = System.currentTimeMillis();
            WAApplication.clearDevices();

            try {
                // This extra sleep, plus the one at the top of the loop, puts the first check
                // about 5 s after the thread starts.
                Thread.sleep(2500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            while (running) {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The limit counts from the first poll: if that poll was at t=5 s, the first poll
                // past t=95 s posts failure. If the fragment is detached by then, the thread just
                // ends.
                if (connectTimeMs > 0) {
                    if (System.currentTimeMillis() - connectTimeMs > 90 * 1000) {
                        if (getActivity() == null) {
                            return;
                        }
                        DebugLog.logVerbose("DIRECT-LINK", " FragDirectAlmostDone " + " WifiStatusThread---    timeout 60s");
                        DebugLog.logVerbose("DIRECT-LINK", " FragDirectAlmostDone " + " WifiStatusThread--- finished");
                        notifyConnectFailed();
                        return;
                    }
                }
                // WifiInfo.getSSID can return the name in quotes; stripQuotes removes them so the
                // name can be compared with targetSSID.
                String currentSSID = WAApplication.stripQuotes(NetworkUtils.getWifiInfo().getSSID());

                // This runs only once, on the first pass, fixing the start of the 90 s limit.
                if (connectTimeMs < 0) {
                    connectTimeMs = System.currentTimeMillis();
                }
                DebugLog.logVerbose("DIRECT-LINK", " FragDirectAlmostDone " + " WifiStatusThread--- connected to wifi: " + currentSSID + "  pass " + (System.currentTimeMillis() - connectTimeMs) + "ms");
                DeviceItem retriveDev = DeviceManager.getInstance().getDeviceItem(targetDevice.uuid);
                if (retriveDev != null) {
                    int netStat = retriveDev.devStatus.netstat;
                    DebugLog.logVerbose("DIRECT-LINK", " FragDirectAlmostDone " + " WifiStatusThread--- netstat: " + netStat + " ip: " + retriveDev.IP);
                    // netstat 2 counts as online: the found record becomes secondaryDevice, the
                    // activity is told, the loop is stopped and success is posted. The rest of
                    // this pass still runs.
                    if (netStat == 2) {
                        DebugLog.logVerbose("DIRECT-LINK", " FragDirectAlmostDone " + " WifiStatusThread--- device online success: " + retriveDev.ssidName + " netstat: " + netStat + "   " + "ip:" + retriveDev.IP);
                        WAApplication.instance.secondaryDevice = retriveDev;
                        if (getActivity() != null) {
                            ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(retriveDev);
                        }

                        running = false;
                        notifyConnectSuccess();
                    } else {
                        DebugLog.logVerbose("DIRECT-LINK", " FragDirectAlmostDone " + " WifiStatusThread--- device online success: " + retriveDev.ssidName + " has not connected to internet");
                    }

                    // This runs on each pass that finds the record. The callback replaces
                    // devStatus, so the next pass reads a fresh netstat.
                    DeviceApi.fetchDeviceProperty(retriveDev, new DeviceApi.DevicePropertyCallback() {
                        @Override
                        public void onPropertyReceived(String ip, DeviceProperty devStatus) {
                            DebugLog.logVerbose("DIRECT-LINK", " FragDirectAlmostDone " + " WifiStatusThread--- requestDeviceProperty onSuccess netstat:" + devStatus.netstat);
                            retriveDev.devStatus = devStatus;
                        }

                        @Override
                        public void onError(Throwable error) {
                            DebugLog.logVerbose("DIRECT-LINK", " FragDirectAlmostDone " + " WifiStatusThread--- requestDeviceProperty onFailed: " + error.getLocalizedMessage());
                        }
                    });
                } else {
                    DebugLog.logVerbose("DIRECT-LINK", " FragDirectAlmostDone " + " WifiStatusThread--- device not online, go on...");
                }

                // Each pass with the phone on the target SSID resets the timer. For example, if
                // the phone was last on it at t=10 s, the first pass at or after t=30 s posts
                // failure.
                if (targetSSID.equals(currentSSID)) {
                    notConnectedTs = System.currentTimeMillis();
                }
                // Checking running first stops a pass that already posted success from also
                // posting failure.
                if (running && (System.currentTimeMillis() - notConnectedTs) >= 20 * 1000) {
                    DebugLog.logVerbose("DIRECT-LINK", " FragDirectAlmostDone " + " WifiStatusThread--- phone not connected to " + targetSSID + " after 20s, go to failure page.");
                    if (getActivity() != null) {
                        notifyConnectFailed();
                    }
                    // The thread ends here even when detached; in that case nothing is posted.
                    return;
                }
            }
            DebugLog.logVerbose("DIRECT-LINK", " FragDirectAlmostDone " + " WifiStatusThread--- finished");
        }
    }

    private void notifyConnectFailed() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The thread can outlive the view, so the host is checked again on the main thread
                // before the step changes.
                if (getActivity() == null || !(getActivity() instanceof LinkDeviceAddActivity)) {
                    return;
                }
                stopRingAnimations();
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
            }
        });
    }

    private void notifyConnectSuccess() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || !(getActivity() instanceof LinkDeviceAddActivity)) {
                    return;
                }
                stopRingAnimations();
                // Success sets isSearching to true, while the failure callback of the connect
                // request sets it to false.
                LinkDeviceAddActivity.isSearching = true;
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
            }
        });
    }

    private void startRingAnimations() {
        // The null checks skip rings missing from the layout, and the same guards appear in
        // stopRingAnimations.
        if (ringView1 != null) {
            ringView1.roatateStart();
        }
        if (ringView2 != null) {
            ringView2.roatateStart();
        }
        if (ringView3 != null) {
            ringView3.roatateStart();
        }
        if (ringView4 != null) {
            ringView4.roatateStart();
        }
    }

    private void stopRingAnimations() {
        if (ringView1 != null) {
            ringView1.roatateCancel();
        }
        if (ringView2 != null) {
            ringView2.roatateCancel();
        }
        if (ringView3 != null) {
            ringView3.roatateCancel();
        }
        if (ringView4 != null) {
            ringView4.roatateCancel();
        }
    }
}
