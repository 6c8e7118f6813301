/*
 * Runs the network step of adding a speaker. While the page is resumed, it broadcasts the selected
 * SSID through SmartLinkManager, spins four ring images and observes DeviceOnLineNotifier. A
 * 1-second uiTimer stops the broadcast once paused and fails the step after 60 s. The first
 * DEVICE_ON_LINE message hands its IP and UUID to a 2-second deviceCheckTimer, which waits up to
 * 40 s for DeviceManager to list that UUID at that IP. On success, the secondary device's project
 * and alexa_ver pick a success step, AlexaReadyInfoFragment or finishing the activity; on timeout
 * the activity shows a Wi-Fi or general failure step. The WPS button sets wpsPressed, which stops
 * the timers and makes the later failure and success handlers return.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bravevan.library.smartlinkver2.DeviceFoundListener;
import com.bravevan.library.smartlinkver2.NotifyType;
import com.bravevan.library.smartlinkver2.SmartLinkManager;
import com.bravevan.library.smartlinkver2.SsdpLogger;
import com.bravevan.library.smartlinkver2.matcheasylink.ProductType;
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
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.DeviceSelection;
import com.ixbenix.util.LogUtil;

import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidUpnpService;

/**
 * 1. configure 界面
 * 2. easy link 广播，并监听 ssdp/notify device on line
 * 3. 超时处理
 */
public class EasySpeakerConfigFragment extends BaseLinkFragment {
    /**
     * Static, so initViews can stop a manager left running by an earlier instance before creating
     * a new one.
     */
    public static SmartLinkManager smartLink;
    private TextView statusText = null;
    private CircleImageView ringImage1 = null;
    private CircleImageView ringImage2 = null;
    private CircleImageView ringImage3 = null;
    private CircleImageView ringImage4 = null;
    private Button wpsButton = null;
    private boolean wpsPressed = false;
    /**
     * Lets only the first DEVICE_ON_LINE message proceed; startLinkTask resets it to false for
     * each new attempt.
     */
    private AtomicBoolean deviceFound = new AtomicBoolean(false);
    /**
     * Set in onPause and read each second on the uiTimer thread, which then calls stopEasyLink.
     */
    private boolean paused = false;
    Timer uiTimer = null;
    Timer deviceCheckTimer = null;
    /**
     * Set when startLinkTask begins; checkTimeout measures its 60-second limit from here.
     */
    long linkStartTime = 0;
    long checkStartTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_easy_speaker_config, null);
        }
        initViews();
        bindWpsButton();
        setupRingImages();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initViews() {
        wpsPressed = false;
        resources = WAApplication.instance.getResources();
        wpsButton = (Button) rootView.findViewById(R.id.vbtn1);
        statusText = (TextView) rootView.findViewById(R.id.vtxt1);
        ringImage1 = (CircleImageView) rootView.findViewById(R.id.vimg1);
        ringImage2 = (CircleImageView) rootView.findViewById(R.id.vimg2);
        ringImage3 = (CircleImageView) rootView.findViewById(R.id.vimg3);
        ringImage4 = (CircleImageView) rootView.findViewById(R.id.vimg4);

        /* 监听设备 easy link 上线 */
        org.teleal.cling.android.DeviceOnLineNotifier.getInstance().addObserver(this);

        // The field is static, so a manager from a previous instance is stopped and dropped before
        // the new one is made.
        if (smartLink != null) {
            smartLink.stop();
            smartLink = null;
        }

        if (getActivity() == null)
            return;

        smartLink = new SmartLinkManager(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        SmartLinkManager.ready = false;
        /* 监听设备 easy link 上线 */
        org.teleal.cling.android.DeviceOnLineNotifier.getInstance().addObserver(this);
        /* 发 easy link */
        DebugLog.logVerbose("MUZO-UI", "FragEasySpeakerConfig-startLink EZLINK...");
        startEasyLink();
        startRingAnimations();
    }

    @Override
    public void onPause() {
        super.onPause();
        /* 停止发 easy link */
        paused = true;
        // The uiTimer tick also calls stopEasyLink when it sees paused, covering a tick that is
        // already running.
        stopEasyLink();
        stopRingAnimations();
        cancelUiTasks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /* Clean up EasyLink resources */
        stopRingAnimations();
        cancelUiTasks();
        if (deviceCheckTimer != null)
            deviceCheckTimer.cancel();
        /* 停止监听 easy link 上线 */
        org.teleal.cling.android.DeviceOnLineNotifier.getInstance().deleteObserver(this);
        // Restarts the normal device search once the page is gone, so discovery continues without
        // the link broadcast.
        WAApplication.instance.serviceManager.searchDevices();
    }

    private void cancelUiTasks() {
        if (handler == null)
            return;
        // Posted through the handler, so the timer cancel and the nulling of smartLink happen
        // after this method returns, not immediately.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (uiTimer != null)
                    uiTimer.cancel();
                if (smartLink != null) {
                    smartLink.stop();
                    smartLink = null;
                }
            }
        });
    }

    public void bindWpsButton() {
        wpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From here on, the timeout and success handlers return early, because the WPS
                // step has taken over the screen.
                wpsPressed = true;
                stopRingAnimations();
                cancelUiTasks();
                if (deviceCheckTimer != null)
                    deviceCheckTimer.cancel();
                /* 显示 WPS 配置界面 */
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_PRESS_WPS);
            }
        });
    }

    /**
     * The four rings get step angles 1, 6, 12 and 0 and alternating rotation directions, so they
     * turn at different rates.
     */
    public void setupRingImages() {
        ringImage1.setBorderColor(Color.GRAY);
        ringImage1.setBorderWidth(0);
        ringImage1.setStepAngle(1);
        ringImage1.setRoatateReversal(true);

        ringImage2.setBorderColor(Color.GRAY);
        ringImage2.setBorderWidth(0);
        ringImage2.setStepAngle(6);
        ringImage2.setRoatateReversal(false);

        ringImage3.setBorderColor(Color.GRAY);
        ringImage3.setBorderWidth(0);
        ringImage3.setStepAngle(12);
        ringImage3.setRoatateReversal(true);

        ringImage4.setBorderColor(Color.GRAY);
        ringImage4.setBorderWidth(0);
        ringImage4.setStepAngle(0);
        ringImage4.setRoatateReversal(false);
    }

    private void startRingAnimations() {
        if (ringImage1 != null)
            ringImage1.roatateStart();
        if (ringImage2 != null)
            ringImage2.roatateStart();
        if (ringImage3 != null)
            ringImage3.roatateStart();
        if (ringImage4 != null)
            ringImage4.roatateStart();
    }

    private void stopRingAnimations() {
        if (ringImage1 != null)
            ringImage1.roatateCancel();
        if (ringImage2 != null)
            ringImage2.roatateCancel();
        if (ringImage3 != null)
            ringImage3.roatateCancel();
        if (ringImage4 != null)
            ringImage4.roatateCancel();
    }

    /* 启动 easy link 发包, 异步 */
    private void startEasyLink() {
        paused = false;
        ((LinkDeviceAddActivity) getActivity()).getSelectedSsid();
        // A separate thread keeps the SSDP search and link.start off the UI thread.
        new Thread(startLinkTask).start();
    }

    final Runnable startLinkTask = new Runnable() {
        @Override
        public void run() {
            final String ssid = ((LinkDeviceAddActivity) getActivity()).getSelectedSsid();
            /* 启动 easy link 定时器，1S ，检测 easy link 超时 与暂停 */
            if (uiTimer != null)
                uiTimer.cancel();
            // One SSDP search for all device types (STAllHeader) is sent before the broadcast
            // begins.
            sendSsdpDiscovery();
            linkStartTime = System.currentTimeMillis();
            uiTimer = new Timer();
            // Delay 0, period 1000 ms: the first pause and timeout check runs immediately, then
            // once per second.
            uiTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (paused) {
                        stopEasyLink();
                    }
                    checkTimeout();
                }
            }, 0, 1000);
            deviceFound.set(false);
            SsdpLogger.setEnabled(true);
            // The static field is copied once, so a concurrent cancelUiTasks nulling it cannot
            // affect the calls below after the null check.
            final SmartLinkManager link = smartLink;
            if (link == null)
                return;
            link.setProductType(ProductType.MAINMUZO);
            link.setMainMuzoListener(new DeviceFoundListener() {
                @Override
                public void onDeviceFound(Map devices) {
                    // Found devices are forwarded to DeviceOnLineNotifier, which is what delivers
                    // them to update on this fragment.
                    org.teleal.cling.android.DeviceOnLineNotifier.getInstance().notifyDeviceOnLine(devices);
                }
            });
            link.start(ssid);
        }
    };

    /* 检测超时,最大 60 s*/
    private void checkTimeout() {
        long now = System.currentTimeMillis();
        final long MAX_DURATION = 60000;
        // Example: linkStartTime 1,000 and now 61,001 give 60,001 > 60,000, so the attempt times
        // out; at exactly 60,000 it does not. stopEasyLink cancels uiTimer, so this fires once.
        if (now - linkStartTime > MAX_DURATION) {
            /* 恢复默认的 ssdp 服务 */
            LogUtil.logEasyLink("MAX_DURATION 超时 停止发  ssdp:easylink  ，恢复 ssdp:wiimudevice");
            WAApplication.instance.serviceManager.searchDevices();
            stopEasyLink();
            if (getActivity() != null) {
                String text = WAApplication.instance.getString(R.string.Timeout);
                WAApplication.instance.showToast(getActivity(), true, text);
            }
            reportLinkFailure();
        }
    }

    /* 连接超时 - 更新UI */
    private void reportLinkFailure() {
        /* 停动画，关定时器 */
        stopRingAnimations();
        if (uiTimer != null) {
            uiTimer.cancel();
            uiTimer = null;
        }
        /* 显示连接失败界面 */
        if (wpsPressed)
            return;

        if (getActivity() == null)
            return;
        if (handler == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                SetupTimer.SetupTimerHolder.getInstance().setTime(System.currentTimeMillis());
                // The offline flag chooses the Wi-Fi failure step; otherwise the general connect
                // failure step is shown.
                if (WAApplication.instance.offline)
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_WIFI_CONNECT_FAILED);
                else
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_CONNECT_FAILED);
            }
        });
    }

    /* UPnP SSDP device on line 消息通知 */
    @Override
    public synchronized void update(Observable observable, Object observerData) {
        if (observerData instanceof org.teleal.cling.android.DeviceOnLineNotifier.NotifyMessage) {
            org.teleal.cling.android.DeviceOnLineNotifier.NotifyMessage notify = (org.teleal.cling.android.DeviceOnLineNotifier.NotifyMessage) observerData;
            NotifyType notifyType = notify.getType();
            boolean isFound = deviceFound.get();
            if (NotifyType.DEVICE_ON_LINE == notifyType && !isFound) {
                deviceFound.set(true);
                /* 停止 easy link 返回IP  */
                stopEasyLink();
                /* easy link 返回的设备 IP信息 */
                Map<String, String> deviceInfo = notify.getData();
                // The notification data carries the device under the keys "UUID" and "IP"; both
                // are passed on to the online check.
                final String uuid = deviceInfo.get("UUID");
                final String ip = deviceInfo.get("IP");
                DebugLog.logVerbose("MUZO-UI", "FragEasySpeakerConfig-EZLINK success uuid: " + uuid + " ip: " + ip);
                LogUtil.logEasyLink("收到设备IP，关闭  uitimer");
                if (uiTimer != null) {
                    uiTimer.cancel();
                    uiTimer = null;
                }
                SetupTimer.DeviceIpSaver.saveIp(ip);
                // Posts scheduleDeviceCheck, which posts again; if either throws, the activity
                // falls back to openMusicContent instead of leaving the page stuck.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scheduleDeviceCheck(ip, uuid);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (EasySpeakerConfigFragment.this.getActivity() != null) {
                                LinkDeviceAddActivity a = (LinkDeviceAddActivity) EasySpeakerConfigFragment.this.getActivity();
                                a.openMusicContent();
                            }
                        }
                    }
                });
            } else if (NotifyType.STOP_EASY_LINK == notifyType) {
            }
        }
    }

    private void scheduleDeviceCheck(final String ip, final String uuid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    waitForDeviceOnline(uuid, ip);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (EasySpeakerConfigFragment.this.getActivity() != null) {
                        LinkDeviceAddActivity a = (LinkDeviceAddActivity) EasySpeakerConfigFragment.this.getActivity();
                        a.openMusicContent();
                    }
                }
            }
        });
    }

    /* 每2秒检测，超时：UUID 连接，无线网IP匹配 */
    private void waitForDeviceOnline(String uuid, final String ip) {
        if (wpsPressed)
            return;
        /* 打开 ssdp 服务 */
        LogUtil.logEasyLink("收到设备的IP后，切换为 ssdp:wiimudevice   " + uuid);
        WAApplication.instance.serviceManager.searchDevices();
        // Normalised so it contains "uuid:": "abc" becomes "uuid:abc", and a value that already
        // contains the prefix anywhere is kept as it is.
        if (!uuid.contains("uuid:"))
            targetUuid = "uuid:" + uuid;
        else
            targetUuid = uuid;
        final long startedAt = System.currentTimeMillis();

        // Kept in deviceCheckTimer so onDestroy and the WPS click can cancel it, while the final
        // local lets the task cancel its own timer.
        final Timer timer = new Timer();
        Timer checkTimer = timer;
        deviceCheckTimer = timer;

        checkTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                final long MAX_CHECKING_DURATION = 40000;
                long now = System.currentTimeMillis();
                // Ticks run at 0, 2, … 40 s; at 40 s the difference is not yet over 40,000, so
                // failure lands on the tick near 42 s.
                if (now - startedAt > MAX_CHECKING_DURATION) {
                    LogUtil.logEasyLink("MAX_CHECKING_DURATION  超时");
                    stopRingAnimations();
                    timer.cancel();
                    reportConnectFailure();
                } else {
                    DeviceItem d = DeviceManager.getInstance().getDeviceItem(targetUuid);
                    LogUtil.logGeneral("d is null");
                    if (d != null) {
                        LogUtil.logEasyLink("设备上线了 connected  " + d.ssidName);
                        // A matching UUID alone is not enough: the device must also report the IP
                        // from the link notification, otherwise polling continues until the
                        // timeout.
                        if (d.IP.equals(ip)) {
                            //DEVICE CONNECTED
                            stopRingAnimations();
                            timer.cancel();
                            if (getActivity() != null)
                                WAApplication.instance.showLoading(getActivity(), false, null);
                            onDeviceConnected(d);
                        }
                    }
                }
            }
        }, 0, 2000);
    }

    private void onDeviceConnected(final DeviceItem d) {
        // Cancelled again here so no 60-second timeout can fire after the device has connected.
        if (uiTimer != null) {
            uiTimer.cancel();
            uiTimer = null;
        }
        if (wpsPressed)
            return;
        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        if (activity == null)
            return;
        activity.setSelectedDevice(d);
        checkLinkResult();
    }

    private void checkLinkResult() {
        if (handler == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                SetupTimer.SetupTimerHolder.getInstance().setTime(System.currentTimeMillis());
                if (getActivity() == null)
                    return;
                // Routing reads WAApplication.instance.secondaryDevice, not the d passed to
                // onDeviceConnected, and finishes the activity when it is missing.
                final DeviceItem device = WAApplication.instance.secondaryDevice;
                if (device == null) {
                    LinkDeviceAddActivity a = (LinkDeviceAddActivity) getActivity();
                    a.finish();
                    return;
                }
                if (device == null)
                    return;
                // Branches are checked in order: a W3211 with a non-empty alexa_ver goes to the
                // login check, not to LINK_SPEAKER_CONNECT_ALEXA_SUCCESS, even though the later
                // branch also tests alexa_ver.
                if (DeviceProjectChecker.getInstance().isW3111(device.devStatus.project)) {
                    LinkDeviceAddActivity a = (LinkDeviceAddActivity) getActivity();
                    a.showStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_CONNECT_SUCCESS);
                    return;
                } else if (DeviceProjectChecker.getInstance().isW3211(device.devStatus.project)) {
                    // The login check, which shows a loading view and may add a fragment, is run
                    // through runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (DeviceProjectChecker.getInstance().isNonEmpty(device.devStatus.alexa_ver)) {
                                loginAlexa(device);
                            } else {
                                LinkDeviceAddActivity a = (LinkDeviceAddActivity) getActivity();
                                a.finish();
                                return;
                            }
                        }
                    });
                } else if (DeviceProjectChecker.getInstance().isP590(device.devStatus.project)
                        || DeviceProjectChecker.getInstance().isP790(device.devStatus.project)
                        || DeviceProjectChecker.getInstance().isW200(device.devStatus.project)
                        || DeviceProjectChecker.getInstance().isNonEmpty(device.devStatus.alexa_ver)) {
                    LinkDeviceAddActivity a = (LinkDeviceAddActivity) getActivity();
                    a.showStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_CONNECT_ALEXA_SUCCESS);
                    return;
                } else {
                    LinkDeviceAddActivity a = (LinkDeviceAddActivity) getActivity();
                    a.finish();
                    return;
                }

            }
        });
    }

    /**
     * Same flow as the language page: without a controller nothing happens; otherwise the login
     * status picks the switch-account flag for AlexaReadyInfoFragment.
     */
    private void loginAlexa(final DeviceItem device) {
        DeviceController controller = ServiceManager.getInstance().getController(device.uuid);
        if (controller == null)
            return;
        WAApplication.instance.showLoading(getActivity(), true, this.getResources().getString(R.string.Please_wait));
        AlexaManager.fetchUserInfo(controller, "ALEXA", new AlexaManager.AlexaCallback() {
            @Override
            public void onLoginStatus(final AlexaAuthInfo authInfo) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (handler == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (authInfo.status.equals("login"))
                            showAlexaFragment(device, true);
                        else if (authInfo.status.equals("not login"))
                            showAlexaFragment(device, false);
                    }
                });
            }

            @Override
            public void onError(int code, Exception e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, "Code = " + code + " (" + e.getMessage() + ")");
            }
        });
    }

    private void showAlexaFragment(DeviceItem device, boolean login) {
        AlexaReadyInfoFragment alexaFragment = new AlexaReadyInfoFragment();
        DeviceSelection selection = new DeviceSelection();
        selection.state = R.id.vlink_add_frame;
        selection.lastState = LinkConstants.pageType;
        selection.device = device;
        alexaFragment.setLinkInfo(selection);
        alexaFragment.setSwitchAccount(login);

        FragmentHelper.addFragment(getActivity(), R.id.vlink_add_frame, alexaFragment, true);
    }

    private void stopEasyLink() {
        /* 停止监听 easy link 上线 */
        org.teleal.cling.android.DeviceOnLineNotifier.getInstance().deleteObserver(this);
        if (uiTimer != null)
            uiTimer.cancel();
        if (smartLink != null) {
            smartLink.stop();
            smartLink.stopBroadcast();
            smartLink.stopEasyLinkThread();
            smartLink.stopEasyLinkSearch();
        }
    }

    /* 发起一次 SSDP 搜索 */
    private void sendSsdpDiscovery() {
        AndroidUpnpService service = WAApplication.instance.upnpService;
        // The search is skipped when upnpService is null.
        if (service != null) {
            service.getControlPoint().search(new org.teleal.cling.model.message.header.STAllHeader());
        }
    }

    /**
     * Written by waitForDeviceOnline and read on the deviceCheckTimer thread on each 2-second
     * tick.
     */
    private String targetUuid = "";

    /* 设备上线检测超时，显示连接失败界面 */
    private void reportConnectFailure() {
        if (uiTimer != null) {
            uiTimer.cancel();
            uiTimer = null;
        }
        if (wpsPressed)
            return;
        if (handler == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                SetupTimer.SetupTimerHolder.getInstance().setTime(System.currentTimeMillis());
                if (getActivity() == null)
                    return;
                if (WAApplication.instance.offline)
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_WIFI_CONNECT_FAILED);
                else
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_CONNECT_FAILED);
            }
        });
    }

}
