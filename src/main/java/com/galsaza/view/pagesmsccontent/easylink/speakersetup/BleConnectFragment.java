/*
 * Runs the BLE Wi-Fi provisioning step for the device given to setDevice. On resume it sends the
 * phone's current SSID and saved password through BleScanner, starts a 60-second watchdog and
 * spins four rings. BleScanner reports back through controllerCallback: an error reply, failure or
 * timeout ends the attempt, while the first success starts polling DeviceManager for the reported
 * UUID. Timers and callbacks never navigate themselves; they post LINK_ERROR or LINK_SUCCESS to
 * uiHandler, which releases the BLE link and picks the next page. resultHandled, guarded by
 * stateLock, ensures only one success is acted on.
 */
package com.galsaza.view.pagesmsccontent.easylink.speakersetup;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bravevan.library.smartlinkver2.SmartLinkManager;
import com.views.view.CircleImageView;
import com.galsaza.action.SetupTimer;
import com.galsaza.action.alexa.AlexaManager;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaAuthInfo;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.ServiceManager;
import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.DeviceSelection;
import com.galsaza.view.pagesmsccontent.easylink.BaseLinkFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkConnectFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkConstants;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.SpeakerWifiFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.callback.GattListener;
import com.galsaza.view.pagesmsccontent.easylink.model.ConnectResult;
import com.galsaza.view.pagesmsccontent.easylink.protocol.BleScanner;

import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class BleConnectFragment extends BaseLinkFragment {

    private  final String tag = "APP-UI";
    private TextView statusText = null;
    private CircleImageView ring1 = null;
    private CircleImageView ring2 = null;
    private CircleImageView ring3 = null;
    private CircleImageView ring4 = null;
    private Button actionButton = null;
    /**
     * Watchdog for the whole attempt; it is replaced on each resume and cancelled on failure,
     * success or destroy.
     */
    private Timer timeoutTimer;
    private BluetoothDevice device;
    /**
     * Polls for the device to come online after a success reply; only one runs at a time.
     */
    private Timer deviceCheckTimer;
    /**
     * Built anew in initViews on every view creation, and released on every uiHandler outcome and
     * in onDestroy.
     */
    private BleScanner controller;
    private AtomicBoolean checking = new AtomicBoolean(false);
    private boolean paused = false;
    private boolean busy = false;
    private ReentrantLock stateLock = new ReentrantLock();
    /**
     * Set by the first onSuccess so that later success callbacks are ignored. Failure and timeout
     * clear it so a later attempt can succeed. It is read and written only while stateLock is
     * held.
     */
    private boolean resultHandled = false;
    /**
     * Must be called before onResume; without a device, sendConfig returns and only the watchdog
     * ends the attempt.
     */
    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Looked up in sendConfig by the raw SSID from WifiInfo to get the saved password.
     */
    private WifiPasswordStore wifiPasswords = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiPasswords = new WifiPasswordStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and then reused, but the lookups, button binding and ring
        // styling run on every call.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_easy_speaker_config, null);

        initViews();
        bindButtons();
        styleRings();
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initViews() {
        // Each view creation replaces any earlier BleScanner with a new one.
        controller = new BleScanner(getActivity());
        resources = WAApplication.instance.getResources();
        actionButton = (Button)rootView.findViewById(R.id.vbtn1);
        statusText = (TextView)rootView.findViewById(R.id.vtxt1);
        ring1 = (CircleImageView)rootView.findViewById(R.id.vimg1);
        ring2 = (CircleImageView)rootView.findViewById(R.id.vimg2);
        ring3 = (CircleImageView)rootView.findViewById(R.id.vimg3);
        ring4 = (CircleImageView)rootView.findViewById(R.id.vimg4);
    }

    @Override
    public void onResume() {
        super.onResume();
        SmartLinkManager.ready = false;
        DebugLog.logVerbose(tag, "BLE EAZYLINK...");
        // startLinking sends the config only when no attempt is open. The watchdog, though,
        // restarts on every resume and gives a fresh 60 seconds.
        startLinking();
        startTimeoutTimer();
        startRings();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the rings stop while hidden; the timers and the BLE attempt keep running.
        paused = true;
        stopRings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the rings, both timers and the BLE scan and connection.
        stopRings();
        cancelTimeoutTimer();
        cancelDeviceCheck();
        if (controller != null) {
            controller.stopScan();
            controller.release();
        }
    }

    /**
     * True from the moment a config is sent until onTimeout or onSuccess clears it. onFailed
     * leaves it set, so a later resume does not resend.
     */
    private boolean connectStarted = false;

    /**
     * Guards against sending the config twice while an attempt is open.
     */
    private void startLinking() {
        if (connectStarted) {
            return;
        }
        connectStarted = true;
        sendConfig();
    }

    /**
     * Reads the phone's current Wi-Fi and hands the SSID and its stored password to
     * BleScanner.connect.
     */
    private void sendConfig() {
        if ( device == null ) {
            return;
        }
        if (busy) {
            return;
        }

        WifiInfo connWifiInfo = NetworkUtils.getWifiInfo();
        // The SSID sent is the formatted form, while the password store is keyed by the raw value
        // from WifiInfo.
        String ssid = NetworkUtils.formatSsid(connWifiInfo.getSSID());
        String password = wifiPasswords.getPassword(connWifiInfo.getSSID());
        // controllerCallback receives every outcome of this connection.
        controller.connect(device, ssid, password, controllerCallback);
    }

    /**
     * Stays null unless parseError matches a code, so a plain failure or watchdog timeout opens
     * the failure page with a null message.
     */
    private String errorMessage = null;

    /**
     * Maps the two-digit code after CODE: to a localised string. Codes outside 01 to 07 leave
     * errorMessage as it was.
     */
    private void parseError(String text) {
        if (text.startsWith("LP0.1:NETRES:ERR:CODE:01")) {
            errorMessage = resources.getString(R.string.ble_link_error_01);
        } else if (text.startsWith("LP0.1:NETRES:ERR:CODE:02")) {
            errorMessage = resources.getString(R.string.ble_link_error_02);
        } else if (text.startsWith("LP0.1:NETRES:ERR:CODE:03")) {
            errorMessage = resources.getString(R.string.ble_link_error_03);
        } else if (text.startsWith("LP0.1:NETRES:ERR:CODE:04")) {
            errorMessage = resources.getString(R.string.ble_link_error_04);
        } else if (text.startsWith("LP0.1:NETRES:ERR:CODE:05")) {
            errorMessage = resources.getString(R.string.ble_link_error_05);
        } else if (text.startsWith("LP0.1:NETRES:ERR:CODE:06")) {
            errorMessage = resources.getString(R.string.ble_link_error_06);
        } else if (text.startsWith("LP0.1:NETRES:ERR:CODE:07")) {
            errorMessage = resources.getString(R.string.ble_link_error_07);
        }
    }

    /**
     * Schedules a repeating check that ends the attempt once 60 seconds have passed since this
     * call.
     */
    private void startTimeoutTimer() {
        // Cancelling any earlier watchdog keeps only one alive across repeated resumes.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        final long startTime = System.currentTimeMillis();
        timeoutTimer = new Timer();
        TimerTask tk = new TimerTask() {
            @Override
            public void run() {
                long current = System.currentTimeMillis();
                // The task runs on the Timer thread every 2 s from now, and it measures elapsed
                // time rather than counting ticks. The error therefore fires on the first tick
                // past 60000 ms, between 60 and about 62 s.
                if (current - startTime > 60 * 1000) {
                    // Releasing the link and stopping this timer before posting means the watchdog
                    // reports only once.
                    controller.release();
                    timeoutTimer.cancel();
                    uiHandler.sendEmptyMessage(LINK_ERROR);
                }
            }
        };

        timeoutTimer.schedule(tk, 0, 2000);
    }

    private void cancelTimeoutTimer() {
        // Nulling the field makes later calls no-ops; callbacks call this as well as onDestroy.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Receives BleScanner's outcome for the connection started in sendConfig and turns it into
     * uiHandler messages.
     */
    private GattListener controllerCallback = new GattListener() {
        @Override
        public void onFailed() {
            // A failure clears resultHandled so a later success is accepted; connectStarted stays
            // set.
            stateLock.lock();
            resultHandled = false;
            stateLock.unlock();
            cancelTimeoutTimer();
            uiHandler.sendEmptyMessage(LINK_ERROR);
        }

        @Override
        public void onTimeout() {
            // Clearing connectStarted lets the next resume send the config again.
            connectStarted = false;
            cancelTimeoutTimer();
            stateLock.lock();
            resultHandled = false;
            stateLock.unlock();
            uiHandler.sendEmptyMessage(LINK_ERROR);
        }

        @Override
        public void onConnected() {
            // Do nothing
        }

        @Override
        public void onReceive(ConnectResult result) {
            // Only error replies carry a message (see BleUtils.parseResult), so replies without
            // one are ignored here.
            if ( result == null ) {
                return;
            }
            if ( result.getMessage() != null ) {
                parseError(result.getMessage());
                // An error reply is handled as a timeout, and errorMessage is set first so the
                // failure page can show it.
                onTimeout();
            }
        }

        @Override
        public void onSuccess(ConnectResult result) {
            DebugLog.logInfo(tag, "BLE onSuccess checkOnlie");
            connectStarted = false;
            stateLock.lock();
            // Check-and-set under the lock: if two success callbacks arrive, the second sees true
            // and returns, so only one online poll starts. Both branches unlock.
            if (resultHandled) {
                stateLock.unlock();
                return;
            }
            resultHandled = true;
            stateLock.unlock();
            // Stopping the watchdog here hands the time limit over to the 40-second online poll.
            cancelTimeoutTimer();
            onDeviceConnected(result);
        }
    };


    /**
     * Polls every 3 s from now for the reported UUID to appear in DeviceManager. Checks run at 0,
     * 3, ... 39 s, 14 in all, and the tick at about 42 s exceeds 40000 ms and reports failure.
     */
    private void onDeviceConnected(final ConnectResult result) {
        final String uuid = result.getUuid();
        final String ip = result.getIp();

        // Cancelling an earlier poll keeps a single timer running.
        if ( deviceCheckTimer != null ) {
            deviceCheckTimer.cancel();
        }

        final long startTime = System.currentTimeMillis();
        deviceCheckTimer = new Timer();
        deviceCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long current = System.currentTimeMillis();
                if (current - startTime > 40 * 1000) {
                    onCheckFailed();
                } else {
                    DeviceItem deviceItem = DeviceManager.getInstance().getDeviceItem(uuid);
                    // Once the device is found, it becomes the activity's selected device before
                    // success is reported.
                    if (deviceItem != null) {
                        DebugLog.logVerbose(tag, "BLE 设备已上线，配网成功");
                        ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(deviceItem);
                        onCheckSuccess();
                    }
                }
            }
        }, 0, 3000);
    }

    /**
     * Nulling the field makes repeated cancels harmless.
     */
    private void cancelDeviceCheck() {
        if ( deviceCheckTimer != null ) {
            deviceCheckTimer.cancel();
            deviceCheckTimer = null;
        }
    }

    /**
     * Cancelling the poll before posting stops further ticks, and calling Timer.cancel from inside
     * its own task is allowed.
     */
    private void onCheckFailed() {
        DebugLog.logInfo(tag, "checkFailed");
        cancelDeviceCheck();
        uiHandler.sendEmptyMessage(LINK_ERROR);
    }

    /**
     * Same order as onCheckFailed: stop the poll, then post the outcome.
     */
    private void onCheckSuccess() {
        DebugLog.logInfo(tag, "checkSuccess");
        cancelDeviceCheck();
        uiHandler.sendEmptyMessage(LINK_SUCCESS);
    }

    /**
     * Message codes for uiHandler; timer threads and callbacks post them rather than touching
     * views.
     */
    private static final int LINK_ERROR = 3;
    private static final int LINK_SUCCESS = 2;
    private static final int LINK_CONNECTED = -1;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the fragment. Every outcome releases the BLE link before navigating.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LINK_ERROR:
                    controller.release();
                    navigateAfterError();
                    break;
                case LINK_SUCCESS:
                    controller.release();
                    navigateAfterLink();
                    break;
                case LINK_CONNECTED:
                    controller.release();
                    break;
            }
        }
    };

    /**
     * The cancel button stops the rings and leaves the page by popping the back stack.
     */
    public void bindButtons() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRings();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Each ring gets its own step angle and rotation direction, and ring4's step is 0.
     */
    public void styleRings() {
        ring1.setBorderColor(Color.GRAY);
        ring1.setBorderWidth(0);
        ring1.setStepAngle(1);
        ring1.setRoatateReversal(true);

        ring2.setBorderColor(Color.GRAY);
        ring2.setBorderWidth(0);
        ring2.setStepAngle(6);
        ring2.setRoatateReversal(false);

        ring3.setBorderColor(Color.GRAY);
        ring3.setBorderWidth(0);
        ring3.setStepAngle(12);
        ring3.setRoatateReversal(true);

        ring4.setBorderColor(Color.GRAY);
        ring4.setBorderWidth(0);
        ring4.setStepAngle(0);
        ring4.setRoatateReversal(false);

    }

    /**
     * Guarded so a call before the views are looked up does nothing.
     */
    private void startRings() {
        if (ring1 != null)
            ring1.roatateStart();
        if (ring2 != null)
            ring2.roatateStart();
        if (ring3 != null)
            ring3.roatateStart();
        if (ring4 != null)
            ring4.roatateStart();
    }

    /**
     * Also called from onPause, onDestroy and the cancel button.
     */
    private void stopRings() {
        if (ring1 != null)
            ring1.roatateCancel();
        if (ring2 != null)
            ring2.roatateCancel();
        if (ring3 != null)
            ring3.roatateCancel();
        if (ring4 != null)
            ring4.roatateCancel();
    }

    @Override
    public synchronized void update(Observable o, final Object arg) {

    }



    /**
     * Posts to the inherited handler. Nothing happens if that handler is null or if the fragment
     * is detached by the time the task runs.
     */
    private void navigateAfterLink() {
        if (handler == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The finish time is recorded before any page change.
                SetupTimer.getInstance().setTime(System.currentTimeMillis());
                if (getActivity() == null)
                    return;
                // Without a secondaryDevice the setup just closes the activity.
                if (WAApplication.instance.secondaryDevice == null) {
                    ((LinkDeviceAddActivity) getActivity()).finish();
                    return;
                }

                final DeviceItem item = WAApplication.instance.secondaryDevice;
                if (item == null) {
                    return;
                }

                // Branches on the device's project. W3111 goes to the plain success step, and
                // W3211 checks the Amazon login only when alexa_ver is set. P590, P790, W200 or
                // any other device with an alexa_ver goes to the Alexa success step, and the rest
                // close the activity. W3211 is tested before the generic alexa_ver test, so it
                // never reaches it.
                if (DeviceProjectChecker.getInstance().isW3111(item.devStatus.project)) {
                    ((LinkDeviceAddActivity) getActivity())
                            .showStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_CONNECT_SUCCESS);
                } else if (DeviceProjectChecker.getInstance().isW3211(item.devStatus.project)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (DeviceProjectChecker.getInstance().isNonEmpty(item.devStatus.alexa_ver)) {
                                checkAmazonLogin(item);
                            } else {
                                getActivity().finish();
                            }
                        }
                    });

                } else if (DeviceProjectChecker.getInstance().isP590(item.devStatus.project)
                        || DeviceProjectChecker.getInstance().isP790(item.devStatus.project)
                        || DeviceProjectChecker.getInstance().isW200(item.devStatus.project)
                        || DeviceProjectChecker.getInstance().isNonEmpty(item.devStatus.alexa_ver)) {
                    ((LinkDeviceAddActivity) getActivity())
                            .showStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_CONNECT_ALEXA_SUCCESS);
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Asks the device's controller for the Alexa login status and opens the Alexa page in switch
     * or sign-in mode. With no controller for the uuid it returns without showing loading or
     * navigating.
     */
    private void checkAmazonLogin(final DeviceItem item) {
        // This local controller shadows the BleScanner field.
        DeviceController controller = ServiceManager.getInstance().getController(item.uuid);
        if (controller == null)
            return;
        WAApplication.instance.showLoading(getActivity(), true, getResources().getString(R.string.Please_wait));
        AlexaManager.fetchUserInfo(controller, "ALEXA", new AlexaManager.AlexaCallback() {

            @Override
            public void onLoginStatus(final AlexaAuthInfo authInfo) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (handler == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Statuses other than login and not login leave the page unchanged.
                        if (authInfo.status.equals("login")) {
                            showAmazonPage(item, true);
                        } else if (authInfo.status.equals("not login")) {
                            showAmazonPage(item, false);
                        }
                    }
                });
            }

            @Override
            public void onError(int errNo, Exception error) {
                // On error the loading dialog is hidden and a toast shows the code and exception
                // message; no page change follows.
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, "Code = " + errNo + " (" + error.getMessage() + ")");
            }
        });
    }

    /**
     * Called with true for status login and false for not login.
     */
    private void showAmazonPage(DeviceItem item, boolean isSwitchAccount) {
        AlexaReadyInfoFragment alexaReadyInfoFragment = new AlexaReadyInfoFragment();
        // The selection carries the target frame, the current LinkConstants.pageType and the
        // device.
        DeviceSelection deviceSel = new DeviceSelection();
        deviceSel.state = R.id.vlink_add_frame;
        deviceSel.lastState = LinkConstants.pageType;
        deviceSel.device = item;
        alexaReadyInfoFragment.setLinkInfo(deviceSel);
        alexaReadyInfoFragment.setSwitchAccount(isSwitchAccount);
        FragmentHelper.addFragment(getActivity(), R.id.vlink_add_frame, alexaReadyInfoFragment, true);
    }

    /**
     * Picks the failure page. Page type 5 gets BleRetryFragment; otherwise the app's offline flag
     * chooses between SpeakerWifiFailedFragment and LinkConnectFailedFragment. Each page receives
     * errorMessage, which may be null.
     */
    private void navigateAfterError() {
        if (handler == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;
                SetupTimer.getInstance().setTime(System.currentTimeMillis());
                if (LinkConstants.pageType == 5) {
                    BleRetryFragment fragment = new BleRetryFragment();
                    fragment.setMessage(errorMessage);
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
                } else {
                    if (WAApplication.instance.offline) {
                        SpeakerWifiFailedFragment fragment = new SpeakerWifiFailedFragment();
                        fragment.setErrorMessage(errorMessage);
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
                    } else {
                        LinkConnectFailedFragment fragment = new LinkConnectFailedFragment();
                        fragment.setMessage(errorMessage);
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
                    }
                }
            }
        });
    }

    @Override
    protected void handleBack() {
        // Back pops this page off the stack, like the cancel button, but without stopping the
        // rings.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
