/*
 * Builds the app's shared runtime in onCreate: crash handling, logging, image loading, UPnP device
 * search with its registry listener, service discovery and several streaming-service libraries,
 * all reachable through the static instance. A 3-second monitor holds the Wi-Fi multicast lock
 * while the app is in the foreground and periodically uploads logs; after 56 seconds in the
 * background it marks devices for reloading. A 10-second heartbeat searches for devices only while
 * that monitor has left the app active. A receiver tracks Wi-Fi state and answers a refresh
 * action, helpers show throttled toasts and one shared loading dialog, and exitApp tears down the
 * timers, discovery and device registries.
 */
package com.galsaza.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.bonjour.discovery.BonjourCallback;
import com.zentalia.bonjour.discovery.BonjourManager;
import com.zentalia.appcontext.AppContext;
import com.zentalia.lpmdpkit.utils.LpmdLogger;
import com.zentalia.lpmstidal.TidalSessionStore;
import com.zentalia.statisticslibrary.StatisticManager;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.galsaza.action.AlbumCollector;
import com.galsaza.action.AlbumImageLoader;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.api.LogApi;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.log.crash.CrashHandler;
import com.galsaza.action.newtidal.TidalHelperImpl;
import com.galsaza.action.prime.PrimeListenerImpl;
import com.galsaza.action.tuneIn.TuneInListenerImpl;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceListManager;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.DeviceRegistryListener;
import com.galsaza.service.PingServiceBinder;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.SlaveDeviceManager;
import com.galsaza.service.UpnpSearchManager;
import com.galsaza.storage.SavedConfigOpenHelper;
import com.galsaza.utils.FirmwareUpdateWithApp.DownloadTask;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.utils.StartupUtils;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.view.dialog.LoadingDialog;
import com.galsaza.view.dialog.ToastHelper;
import config.AppConfig;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.teleal.cling.android.AndroidUpnpService;

/**
 * 
 * 应用程序入口类
 * 
 */
public class WAApplication extends Application implements com.zentalia.bonjour.discovery.BonjourSetup.Callback, BonjourCallback, com.zentalia.bonjour.browse.DeviceBrowser.Listener {

    public DisplayImageOptions displayImageOptions;
    /**
     * Assigned at the start of onCreate and read by the static helpers and the receiver, so it is
     * null until onCreate runs.
     */
    public static WAApplication instance;
    public SQLiteDatabase database;
    public static ConcurrentHashMap<String, String> stringCache = new ConcurrentHashMap<String, String>();
    public UpnpSearchManager serviceManager;
    public AndroidUpnpService upnpService;
    /**
     * Static so that clearDevices can reach it, but assigned only in initServices; clearDevices
     * therefore has to run after initServices.
     */
    public static DeviceRegistryListener deviceService;
    private DeviceController deviceController = null;
    public DeviceItem currentDevice;
    public String selectedDeviceUuid = "";
    public DeviceItem secondaryDevice;
    /** Screen metrics read at start (Splash2Activity), in px. */
    public int statusBarHeight;
    public int screenWidth;
    public int screenHeight;
    /** Cleared while a group change is in progress; the heartbeat search waits for it. */
    public boolean refreshEnabled = true;
    /** Slave volume goes through the multiroom HTTP API instead of UPnP. */
    public boolean useMultiroomApi = false;
    public static int layoutType = 0;
    public static int loginMode = 1;
    public static int loadCount = 0;
    /**
     * When true, releaseMulticastLock returns at once and the background branch of the foreground
     * monitor skips both the timeout check and the release.
     */
    public static boolean keepMulticastLock = false;
    public static boolean networkReady = false;
    /**
     * Refreshed by the foreground monitor every 3 seconds.
     */
    public static boolean isForeground = true;
    /**
     * Set to true after the background timeout; nothing in this class sets it back to false.
     */
    public static boolean deviceTimedOut = false;
    /**
     * Counts foreground ticks that have a usable network. Log upload is attempted only when the
     * count passes wifiCheckLimit. With a limit of 2, the counter goes 1 and 2 (skip), then 3
     * (reset to 0 and try). At the 3-second tick rate this is one attempt about every 9 seconds.
     */
    private static int wifiCheckCount = 0;
    private static int wifiCheckLimit = 2;
    private Timer pollTimer;
    private CountDownTimer countDownTimer;
    /**
     * These four action names are added to the receiver's filter in initServices, but only
     * refreshDeviceAction triggers any work in handleBroadcastAction.
     */
    public static String loadImagesAction = "load_audio_images";
    public static String researchImagesAction = "research_load_audio_images";
    public static String restartUpnpAction = "restart_upnpservice";
    public static String refreshDeviceAction = "refresh_device";
    /**
     * MediaScanThread sets this back to false when its scan ends.
     */
    public static boolean scanning = false;
    public boolean firstFlag = false;
    public boolean secondFlag = false;
    public boolean wifiConnected = false;
    private WifiManager wifiManager;
    private WifiManager.MulticastLock multicastLock;
    /**
     * True when the phone is not on a speaker's own access point. It is set once in initServices
     * and then updated only when Wi-Fi reaches CONNECTED.
     */
    public boolean offline = false;
    ConnectivityManager connectivityManager;
    public int firstCount = 0;
    public int secondCount = 0;
    public int thirdCount = 0;
    public boolean started = false;
    /**
     * Guards active and the multicast lock, which the timer thread and other callers both change.
     */
    private ReentrantLock stateLock = new ReentrantLock();
    /**
     * The heartbeat reads this to decide whether to search. It is true while the multicast lock is
     * held for the foreground and false once the lock is released.
     */
    private boolean active = true;
    /**
     * This is 56 seconds in milliseconds. It is compared against the time since lastActiveTime on
     * each background tick.
     */
    private final long inactivityTimeout = 56000L;
    /**
     * Updated on every acquireMulticastLock call, so in practice it holds the time of the last
     * foreground tick.
     */
    private long lastActiveTime = System.currentTimeMillis();
    DownloadTask downloadTask = null;
    Handler handler = new Handler();
    boolean thirdFlag = false;

    public WAApplication() {
    }

    public void onCreate() {
        super.onCreate();
        // Must be set before initServices, which ends by writing instance.offline.
        instance = this;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        startForegroundMonitor();

        CrashHandler.getInstance().init(this.getApplicationContext());
        this.initServices();

        DebugLog.init();

        // Sends the library's verbose and info logs into DebugLog. This comes after DebugLog.init
        // so that those logs have a destination.
        LpmdLogger.setCallback(new com.zentalia.lpmdpkit.callback.LogCallback() {
            @Override
            public void verbose(String tag, String content) {
                DebugLog.logVerbose(tag, content);
            }

            @Override
            public void info(String tag, String content) {
                DebugLog.logInfo(tag, content);
            }
        });

        this.initImageLoader(this.getApplicationContext());
        // Uses the same placeholder drawable while an image loads, for an empty URI and on
        // failure. Images are cached both in memory and on disk.
        this.displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.global_images).showImageForEmptyUri(R.drawable.global_images).showImageOnFail(R.drawable.global_images).cacheInMemory(true).cacheOnDisk(true).build();

        PingServiceBinder.bindPingService(this);

        //bonjour
        com.zentalia.bonjour.discovery.BonjourSetup.init(this, this);
        com.zentalia.bonjour.config.BonjourConfig bonjourConfig = new com.zentalia.bonjour.config.BonjourConfig.Builder().build();
        bonjourManager = new BonjourManager(this, this);
        bonjourManager.setConfig(bonjourConfig);
        bonjourManager.setListener(this);

//统计口初始化
        StatisticManager.getInstance().init(this, "Lyra", true);

        AMConfig.init(this, new PrimeListenerImpl());
        // This service library is initialized only when the AppConfig flag enables it.
        if (AppConfig.tuneInEnabled) {
            com.zentalia.tuneIn.utils.TuneInUtils.init(this, new TuneInListenerImpl());
        }
        AppContext.init(this, new TidalHelperImpl());
        AppContext.isCacheEnabled = true;
        TidalSessionStore.getInstance().init(this);
    }

    public void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Priority 3 is below Thread.NORM_PRIORITY (5), so image decoding yields to
        // normal-priority threads.
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        // Caps the in-memory bitmap cache at 4 MB (4 * 1024 * 1024 bytes).
        config.memoryCacheSize(4 * 1024 * 1024);
        // LIFO means the most recently requested image loads first, which favours items that have
        // just scrolled into view.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Bitmaps kept in the memory cache are decoded to at most 100 by 100 px.
        config.memoryCacheExtraOptions(100, 100);
        ImageLoader.getInstance().init(config.build());
    }

    private void initServices() {

        StartupUtils.prepare();

        this.database = SavedConfigOpenHelper.getDatabase(getApplicationContext());
        // Collects albums off the main thread, so startup does not wait for it.
        new Thread() {
            @Override
            public void run() {
                AlbumCollector.getAllAlbums();
            }
        }.start();

        DeviceListManager.getInstance().init(this);

        this.serviceManager = new UpnpSearchManager(this);
        this.deviceService = new DeviceRegistryListener(this);
        // The registry listener is attached before binding, so it is in place when the bound
        // service starts reporting devices.
        this.serviceManager.setRegistryListener(this.deviceService);
        this.serviceManager.bindUpnpService();

        // Starts periodic device searches. The first search comes 1.5 seconds later, once the
        // binding above has had time to start.
        startHeartbeat();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WAApplication.loadImagesAction);
        filter.addAction(WAApplication.researchImagesAction);
        filter.addAction(WAApplication.restartUpnpAction);
        filter.addAction(WAApplication.refreshDeviceAction);
        // The same receiver handles both the system connectivity change and the app's own actions.
        registerReceiver(connectivityReceiver, filter);

        // This is the initial value. Afterwards it changes only in the connectivity receiver when
        // wifi connects.
        // "offline" = the phone is not on a speaker's own Wi-Fi (masters on a router, grouped through ConnectMasterAp)
        instance.offline = !NetworkUtils.isConnectedToDeviceAp();

        AlbumImageLoader.getInstance();

        // Set only after every step above has run, so it marks a completed initialization.
        this.started = true;
    }

    public void shutdown() {
        try {
            // Failures while closing are ignored so that the UPnP unbind below still runs.
            this.database.close();
        } catch (Exception ex) {
        }

        this.serviceManager.unbindUpnpService();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // try block makes a repeated shutdown harmless.
            unregisterReceiver(connectivityReceiver);
        } catch (Exception ex) {
        }
    }

    public void acquireMulticastLock() {
        // Updated before taking stateLock, so each call, even one that finds the lock already
        // held, resets the background timeout.
        lastActiveTime = System.currentTimeMillis();
        stateLock.lock();
        active = true;
        // The Wi-Fi lock is created lazily on first use and tagged with this class's simple name.
        if (multicastLock == null) {
            wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifiManager.createMulticastLock(getClass().getSimpleName());
        }
        // MulticastLock is reference-counted by default. Acquiring only when it is not held keeps
        // the count at one, so a single release frees it.
        if (!multicastLock.isHeld()) {
            multicastLock.acquire();
        }
        stateLock.unlock();
    }

    public void releaseMulticastLock() {
        if (keepMulticastLock) {
            return;
        }
        stateLock.lock();
        // Clearing active stops the heartbeat from searching until the next acquire.
        active = false;
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
        stateLock.unlock();
    }

    public boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) this.getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        String packageName = this.getApplicationContext().getPackageName();

        // The process list can be null. That case counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only this app's own process counts, and only at IMPORTANCE_FOREGROUND; a visible but
            // non-foreground state returns false.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private void startForegroundMonitor() {
        pollTimer = new Timer();
        // Runs on the Timer's own thread, starting immediately and repeating every 3 seconds.
        pollTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                isForeground = isAppInForeground();
                if (isForeground) {
                    uploadLogIfNeeded();
                    // This call also refreshes lastActiveTime, so the background timeout is
                    // measured from the last foreground tick.
                    acquireMulticastLock();
                } else {
                    // In background for longer than the timeout: mark devices to be reloaded
                    if (!WAApplication.keepMulticastLock) {
                        long temp = System.currentTimeMillis();
                        // Example: the last foreground tick was at T. Background ticks at T+3s
                        // through T+54s only release the lock. From the first tick after T+56s,
                        // deviceTimedOut is set and devices are marked on every tick, because
                        // lastActiveTime no longer moves.
                        if (temp - lastActiveTime > inactivityTimeout) {
                            deviceTimedOut = true;
                            markDevicesNeedLoading();
                        }
                        releaseMulticastLock();
                    }
                }
            }
        }, 0, 3 * 1000);
    }

    private void uploadLogIfNeeded() {
        ConnectivityManager cm = connectivityManager;
        boolean netWorkState = false;
        // With no ConnectivityManager or no active network, netWorkState stays false and nothing
        // is uploaded.
        if (cm != null) {

            NetworkInfo activeNetWorkInfo = cm.getActiveNetworkInfo();
            if (activeNetWorkInfo != null) {
                netWorkState = activeNetWorkInfo.isAvailable();
            }
        }

        if (!netWorkState) {
            return;
        }

        wifiCheckCount++;
        if (wifiCheckCount <= wifiCheckLimit) {
            return;
        }
        wifiCheckCount = 0;

        // The upload manager decides whether there is anything due. The counter above only limits
        // how often it is asked.
        if (!com.galsaza.action.log.LogUploadManager.getInstance().shouldUpload()) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The upload runs on a new thread so the network call does not block the timer
                    // thread. Spaces are stripped from the app name before sending.
                    String appName = WAApplication.instance.getAppName().replaceAll(" ", "");

                    LogInfoItem item = com.galsaza.action.log.LogUploadManager.getInstance().getLogInfo();
                    item.appName = appName;
                    LogApi.uploadLog(item, new EmptyCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            super.onSuccess(object);
                            // Only a successful upload is reported back to the manager. A failure
                            // leaves the log to be offered again on a later check.
                            com.galsaza.action.log.LogUploadManager.getInstance().onUploaded();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void markDevicesNeedLoading() {
        List<DeviceItem> devices = DeviceManager.getInstance().getDeviceList();
        if (!devices.isEmpty()) {
            for (int i = 0; i < devices.size(); i++) {
                // Flags every known device so that it will be loaded again.
                devices.get(i).needLoading = true;
            }
        }
    }

    private void stopPollTimer() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    public void exitApp() {
        // Stops discovery, the ping service and logging before clearing devices, so that they stop
        // feeding device state back in.
        bonjourManager.release();
        PingServiceBinder.unbindPingService(this);
        DebugLog.stop(this);
        // The poll timer is stopped before the lock is released; otherwise a later foreground tick
        // could acquire the lock again.
        stopPollTimer();
        releaseMulticastLock();
        clearDevices();
        // Only cancelled, not set to null, so a later startHeartbeat would reuse this same Timer
        // object.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }

        DeviceManager.getInstance().clear();
        // Finishes every activity tracked by ActivityTracker.
        com.galsaza.app.ActivityTracker.getInstance().finishAll();
    }

    long currentToastTime = 0;
    long lastToastTime = 0;

    public void showToast(Activity ac, boolean isinfo, final String content) {
        final Context toastContext;
        // Ignore calls that come within 2s of the previous one
        currentToastTime = System.currentTimeMillis();
        // This first throttle applies to every call, even when isinfo is false. Example: calls at
        // 0 ms and 1500 ms, so the second is dropped; a call at 2100 ms passes and becomes the new
        // reference. A dropped call does not move lastToastTime.
        if (currentToastTime - lastToastTime < 2000) {
            return;
        }
        lastToastTime = currentToastTime;

        // When isinfo is false nothing is shown, but the call above has still used up the 2-second
        // window.
        if (isinfo) {
            if (ac != null)
                toastContext = ac;
            else
                toastContext = instance;

            // Toasts must be shown on the main looper. From another thread, a helper thread posts
            // the toast to a main-thread Handler.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Thread() {
                    public void run() {
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.makeToast(toastContext, Toast.LENGTH_SHORT, content).show();
                            }
                        });
                    }

                }.start();
            } else {
                // On the main thread a second throttle applies, shared with showToastAt.
                // lastDialogTime holds the current time and currentDialogTime holds the time of
                // the last toast shown. Because currentDialogTime starts at construction time, a
                // main-thread toast within 2 seconds of app creation is suppressed.
                lastDialogTime = System.currentTimeMillis();
                if (lastDialogTime - currentDialogTime > 2000) {
                    currentDialogTime = System.currentTimeMillis();
                    ToastHelper.makeToast(toastContext, Toast.LENGTH_SHORT, content).show();
                }
            }
        }
    }

    /**
     * Unlike showToast, there is no per-call throttle here, only the shared dialog-time throttle.
     * Off the main thread that check runs inside the posted task, on the main thread. Gravity is
     * passed through to ToastHelper.
     */
    public void showToastAt(Activity ac, boolean isinfo, final String content, final int Gravity) {
        final Context toastContext;
        if (!isinfo) {
            return;
        }

        if (ac != null)
            toastContext = ac;
        else
            toastContext = instance;

        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Thread() {
                public void run() {
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            lastDialogTime = System.currentTimeMillis();
                            if (lastDialogTime - currentDialogTime > 2000) {
                                currentDialogTime = System.currentTimeMillis();
                                ToastHelper.makeToastWithGravity(toastContext, Toast.LENGTH_SHORT, content, Gravity).show();
                            }
                        }
                    });
                }

            }.start();
        } else {
            lastDialogTime = System.currentTimeMillis();
            if (lastDialogTime - currentDialogTime > 2000) {
                currentDialogTime = System.currentTimeMillis();
                ToastHelper.makeToastWithGravity(toastContext, Toast.LENGTH_SHORT, content, Gravity).show();
            }
        }
    }

    public void showLoadingWithTimeout(final Activity ac, final long timeoutms, final String message) {
        // A null activity does nothing. Unlike showLoading, this method has no way to dismiss a
        // dialog through a null argument.
        if (ac == null) {
            return;
        } else {
            if (instance.getApplicationContext() == null) {
                return;
            }
        }
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A dialog that is missing or no longer showing is rebuilt for this activity.
                    // A dialog that is already visible is reused, whichever activity created it.
                    if (loadingDialog == null || !loadingDialog.isShowing()) {
                        loadingDialog = new LoadingDialog(ac);
                        loadingDialog.setMessage(message);
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                        // Created inside runOnUiThread because CountDownTimer delivers its
                        // callbacks on the looper of the thread that creates it. With an interval
                        // of 1000, onTick fires every second and does nothing.
                        countDownTimer = new CountDownTimer(timeoutms, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                // The dialog is dismissed but stays referenced. Later calls see
                                // that it is not showing and build a new one.
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        };
                        countDownTimer.start();

                    } else {
                        // Restarting the countdown extends the timeout. Example: called with 10000
                        // at t=0 and again at t=4000, the dialog closes at about t=14000. The new
                        // timeoutms is ignored, because the old timer restarts with its own
                        // duration.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer.start();
                        }
                        loadingDialog.setMessage(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared with the toast helpers as the 2-second throttle pair.
     */
    long currentDialogTime = System.currentTimeMillis();
    long lastDialogTime = 0;
    /**
     * One dialog is shared across all activities and is replaced whenever it is not showing.
     */
    LoadingDialog loadingDialog = null;

    public void showLoading(final Activity ac, final boolean show, final String message) {
        if (ac == null) {
            // With a null activity, the dialog is dismissed on the calling thread directly, with
            // no hop to the UI thread.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            return;

        }
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (show) {
                        // Showing starts no timeout. A countdown already running from
                        // showLoadingWithTimeout is left as is and can still dismiss the dialog.
                        if (loadingDialog == null || !loadingDialog.isShowing()) {
                            loadingDialog = new LoadingDialog(ac);
                            loadingDialog.setMessage(message);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadingDialog.setCancelable(false);
                            loadingDialog.show();
                        } else {
                            loadingDialog.setMessage(message);
                        }

                    } else {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // The reference is dropped only if the dialog was still showing; a dialog
                        // that was already dismissed stays referenced until replaced.
                        if (null != loadingDialog) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes every double quote anywhere in the string, then trims the ends. For example, the
     * text "Room 1" with quotes and a trailing space becomes Room 1. Null passes through as null.
     */
    public static String stripQuotes(String string) {
        if (string != null)
            return string.replace("\"", "").trim();
        else
            return null;
    }

    private Timer heartbeatTimer = null;
    /**
     * Each heartbeat tick is skipped while this is positive, decrementing it by one per tick.
     */
    private int skipCount = 0;

    public void startHeartbeat() {
        // The Timer is reused if it already exists. Each call schedules another task on it, so
        // calling this twice doubles the search rate.
        if (this.heartbeatTimer == null)
            this.heartbeatTimer = new Timer();

        this.heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (skipCount > 0) {
                    skipCount--;
                    return;
                }
                if (serviceManager != null) {
                    // Searches only while the foreground monitor holds the app active and no group
                    // change has cleared refreshEnabled.
                    if (active && refreshEnabled)
                        serviceManager.searchDevices();
                }

            }
        }, 1500, 10000);
    }

    /**
     * Called from the receiver on refreshDeviceAction. It searches at once and ignores active,
     * refreshEnabled and skipCount.
     */
    private void refreshDevices() {
        serviceManager.searchDevices();
    }

    /**
     * Synchronized on the class, so concurrent clears do not interleave.
     */
    public static synchronized void clearDevices() {
        DebugLog.logVerbose("ORBIT-UI", "WAApplication-clearDevice 清除所有设备");
        List<DeviceItem> devices = DeviceManager.getInstance().getDeviceList();
        // Each device is removed from the registry listener by uuid before DeviceManager's list,
        // which supplies those uuids, is cleared below.
        for (DeviceItem item : devices) {
            deviceService.removeDevice(item.uuid);
        }
        // Then clears the controller map, favorites, both device lists and the slave devices.
        ServiceManager.getInstance().clear();
        DeviceListManager.getInstance().clearFavorites();
        DeviceListManager.getInstance().clearDevices();
        DeviceManager.getInstance().clear();
        SlaveDeviceManager.getInstance().clearDeviceItems();
    }

    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        // Synchronized on the receiver object, so broadcasts are handled one at a time.
        public synchronized void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo.State wifiState = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                DebugLog.logInfo("wfstate", "wifi changed and State=" + wifiState);
                // Only a CONNECTED state recomputes offline and sets wifiConnected; the
                // DISCONNECTED branch only rebroadcasts and leaves wifiConnected unchanged.
                if (wifiState == NetworkInfo.State.CONNECTED) {
                    boolean offline = instance.offline;
                    boolean nowOffline = !NetworkUtils.isConnectedToDeviceAp();
                    if (nowOffline != offline) {
                        instance.offline = nowOffline;
                    }
                    // Other receivers must match these action strings exactly as written.
                    sendBroadcast(new Intent("wifi  connected"));
                    instance.wifiConnected = true;
                } else if (wifiState == NetworkInfo.State.DISCONNECTED) {
                    sendBroadcast(new Intent("wifi disconnected"));
                } else if (wifiState == NetworkInfo.State.UNKNOWN) {
                } else if (wifiState == NetworkInfo.State.CONNECTING) {
                }
            }

            // Runs for every received action. The system connectivity action matches none of the
            // custom names, so it falls through here.
            handleBroadcastAction(action);

            if (intent != null) {
                Serializable keyevent = intent.getSerializableExtra(Intent.EXTRA_KEY_EVENT);
                if (keyevent != null) {
                    KeyEvent event = (KeyEvent) keyevent;
                    // 25 is KeyEvent.KEYCODE_VOLUME_DOWN. The event is only logged.
                    if (event.getKeyCode() == 25) {
                        DebugLog.logInfo("DownVol", "vol down:" + event.getKeyCode());
                    }
                }
            }
        }

        public void handleBroadcastAction(String action) {
            // loadImagesAction, researchImagesAction and restartUpnpAction are accepted but do
            // nothing. Only refreshDeviceAction starts a device search.
            if (action.equals(loadImagesAction)) {
            } else if (action.equals(researchImagesAction)) {
            } else if (action.equals(restartUpnpAction)) {
            } else if (action.equals(refreshDeviceAction)) {
                refreshDevices();
            }
        }
    };

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ex) {
            // Callers get this fixed text instead of an exception when the package lookup fails.
            return "No Version Name";
        }
    }

    public String getAppName() {
        try {
            // Returns the package name's last dot-separated segment, so a.b.player becomes player.
            // A name with no dot is returned whole, and a failed lookup returns a single space.
            String packName = this.getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.packageName.toString();
            int index = packName.lastIndexOf(".");
            if (index != -1) {
                packName = packName.substring(index + 1);
            }
            return packName;
        } catch (Exception ex) {
            return " ";
        }
    }

    public synchronized DeviceController getDeviceController() {
        return deviceController;
    }

    public synchronized void setDeviceController(DeviceController value) {
        deviceController = value;
    }

    public synchronized DeviceController getCurrentDeviceController() {
        // Copied to a local variable so that the null check and the lookup use the same device
        // even if currentDevice is reassigned meanwhile. Returns null when no device is selected;
        // otherwise the controller is looked up by the device's uuid.
        DeviceItem tempStartDevice = instance.currentDevice;
        if (null == tempStartDevice) {
            return null;
        } else {
            return ServiceManager.getInstance().getController(tempStartDevice.uuid);
        }
    }

    public synchronized DeviceController getSecondaryDeviceController() {
        // Same lookup as getCurrentDeviceController, but for the secondary device.
        DeviceItem dev = instance.secondaryDevice;
        if (null == dev) {
            return null;
        } else {
            return ServiceManager.getInstance().getController(dev.uuid);
        }
    }

    public int getTimeoutSeconds() {
        return 60;
    }

    private BonjourManager bonjourManager;

    @Override
    public void onLog(String tag, String content) {
        DebugLog.logVerbose(tag, content);
    }

    @Override
    public void onDiscoveryStart() {
        // The null check covers any callback that arrives before onCreate assigns bonjourManager,
        // since the setup is initialized before the manager is built.
        if (bonjourManager != null) {
            bonjourManager.start();
        }
    }

    @Override
    public void onDiscoveryStop() {
        if (bonjourManager != null) {
            bonjourManager.stop();
        }
    }

    @Override
    public void onDeviceFound(com.zentalia.bonjour.model.BonjourDevice deviceItem) {
        // Found devices are handed to OnlineDeviceHandler. Updates and losses, below, are not
        // acted on here.
        com.galsaza.service.online_service.bonjour.OnlineDeviceHandler.handleBonjourDevice(deviceItem);
    }

    @Override
    public void onDeviceUpdated(com.zentalia.bonjour.model.BonjourDevice deviceItem) {

    }

    @Override
    public void onDeviceLost(com.zentalia.bonjour.model.BonjourDevice deviceItem) {

    }
}
