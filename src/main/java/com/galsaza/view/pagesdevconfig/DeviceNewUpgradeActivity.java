/*
 * Screen that drives a firmware upgrade of the app's secondary device and shows it as three steps:
 * download, upgrade and reboot. onCreate creates a DownloadTask for the firmware file on port
 * 5000, and initViews reads WAApplication.secondaryDevice and hands its IP to FirmwareUpdater with
 * updateCallback. If that updater reports an unknown status, the flow moves to VersionChecker with
 * versionStateListener. Both listeners feed the same main-thread progress helpers and showMessage,
 * which uses the confirm-only dialog rebuilt in each onResume. After completion, a 100-second
 * countdown fills the reboot bar while RebootWaitThread polls DeviceManager for the device's MAC;
 * confirming any dialog blocks further dialogs and finishes the screen two seconds later.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsaza.action.firmware.FirmwareUpdater;
import com.galsaza.action.firmware.UpdateCallback;
import com.galsaza.action.firmware.UpdateStatus;
import com.galsaza.action.firmware.VersionChecker;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.ActivityTracker;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.FirmwareUpdateWithApp.DownloadTask;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateFlags;
import com.galsaza.utils.DeviceIdUtils;
import com.galsaza.view.dialog.LinkOkDialog;
import com.galsaza.view.dialog.LoadingDialog;
import config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers with ActivityTracker in onCreate and finishes through the same tracker in
 * exitActivity. Key handling is overridden so the user cannot leave the screen with keys while an
 * upgrade runs.
 */
public class DeviceNewUpgradeActivity extends Activity {

    /**
     * Created in initViews with 100 s in total and 1 s ticks. It is started only when a listener
     * reports completion, and onDestroy cancels it.
     */
    CountdownTimer		countdownTimer;
    private ProgressBar	downloadProgressBar	= null;
    private ProgressBar	upgradeProgressBar	= null;
    private ProgressBar	rebootProgressBar	= null;
    private TextView	downloadStepText	= null;
    private TextView	upgradeStepText		= null;
    private TextView	rebootStepText		= null;
    private TextView	downloadPercentText	= null;
    private TextView	upgradePercentText	= null;
    private TextView	rebootTimeText		= null;
    String				deviceName			= "";
    String				deviceUuid			= "";
    String				deviceMac			= "";

    private LoadingDialog loadingDialog = null;

    private LinkOkDialog linkOkDialog	= null;
    /**
     * Set when the user confirms a dialog; from then on showMessage drops every message, so
     * nothing new appears during the two-second exit delay.
     */
    boolean				dialogSuppressed= false;
    /**
     * Set by the countdown's onFinish or by RebootWaitThread on a MAC match; updateRebootProgress
     * checks it, so the reboot text and bar stop changing afterwards.
     */
    boolean				timedOut		= false;

    /**
     * Filled in initViews from string resources with a "1.", "2." or "3." prefix; each label is
     * later used as the String.format pattern when its step's status is rendered.
     */
    String				downloadStepLabel	= "";
    String				upgradeStepLabel	= "";
    String				rebootStepLabel		= "";
    String				rebootingLabel		= "";

    /**
     * Written by each status-1 event as the checked part of the transfer and subtracted again in
     * status 3, so bytes already counted as downloaded are not also counted as written.
     */
    long				downloadedBytes		= 0;
    /**
     * Accumulator for onVerifying's stepped progress; it only grows, is capped at 80, and nothing
     * here resets it.
     */
    float				downloadProgress	= 0;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, and Activities are
     * constructed on the main thread, so every Runnable posted here runs on the UI thread.
     */
    Handler				progressHandler	= new Handler();
    private Resources	resources		= null;
    /**
     * Built once in onCreate and stopped and cleared in onDestroy; it stays null if its
     * constructor throws.
     */
    DownloadTask		firmwareDownloadTask	= null;
    /**
     * Replaced each time a completion event arrives; onDestroy stops only the instance held here.
     */
    RebootWaitThread	rebootWaitThread	= null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_new_upgrade);
        try {
            // DownloadTask gets port 5000 and the firmware file path from AppConfig. On
            // IOException the trace is printed and the screen carries on without the task.
            if (firmwareDownloadTask == null) {
                firmwareDownloadTask = new DownloadTask(5000, new File(AppConfig.firmwareFilePath));
                // Logs the local address and port as one "ip:5000" string under the verbose tag.
                DebugLog.logVerbose("DeviceUpgradeActivity", DeviceIdUtils.getLocalIp(this) + ":5000");
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        // Order matters: initViews assigns resources, which onResume reads, and initViews also
        // starts the update, so views and labels exist before any callback posts progress.
        this.initViews();
        this.setupListeners();
        this.initExtras();
        ActivityTracker.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the app-wide upgrading flag so the rest of the app no longer sees an upgrade in
        // progress once this screen is gone.
        FirmwareUpdateFlags.isUpgrading = false;
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // running is cleared before interrupt because the thread catches and ignores
        // InterruptedException; the interrupt only cuts a sleep short, and the loop then exits at
        // its running check.
        if (rebootWaitThread != null) {
            rebootWaitThread.running = false;
            rebootWaitThread.interrupt();
        }
        // stop is called only when the task was created successfully; clearing the field
        // afterwards keeps a second onDestroy from stopping it twice.
        if (firmwareDownloadTask != null) {
            firmwareDownloadTask.stop();
            firmwareDownloadTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh dialog is built on every resume and replaces the previous reference. The cancel
        // button is hidden, so Confirm is the only visible choice.
        linkOkDialog = new LinkOkDialog(this);
        linkOkDialog.setTitleText("");
        linkOkDialog.setAliasText("");
        linkOkDialog.setAliasColor(resources.getColor(com.galsaza.jam.R.color.blue_txt_normal));
        linkOkDialog.setButtonTexts(resources.getString(com.galsaza.jam.R.string.Cancel), resources.getString(com.galsaza.jam.R.string.Confirm));
        linkOkDialog.setCancelVisible(false);
        linkOkDialog.setListener(new LinkOkDialog.LinkOkListener() {

            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                // From here on, showMessage ignores all results still coming from the background,
                // such as a later timeout or reboot notice.
                dialogSuppressed = true;
                WAApplication.instance.showLoading(DeviceNewUpgradeActivity.this, true, resources.getString(R.string.Please_wait));
                // java.util.Timer fires on its own thread, which is why exitActivity posts the
                // finish to the UI thread. Cancelling the timer inside its single run ends that
                // thread.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask(){

                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(DeviceNewUpgradeActivity.this, false, null);

                        exitActivity();
                        timer.cancel();
                    }
                }, 2000);


            }

            @Override
            public void onCancel(Dialog dialog) {
                // Dismisses without setting dialogSuppressed, so later messages can still be
                // shown.
                linkOkDialog.cancel();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    public void initViews() {
        // Application-level Resources are used for every string and color on this screen, and
        // onResume depends on this assignment.
        resources = WAApplication.instance.getResources();
        downloadStepText = (TextView) this.findViewById(R.id.vdownload_step);
        upgradeStepText = (TextView) this.findViewById(R.id.vupgrade_step);
        rebootStepText = (TextView) this.findViewById(R.id.vreboat_step);
        downloadProgressBar = (ProgressBar) this.findViewById(R.id.vprogressbar_download);
        upgradeProgressBar = (ProgressBar) this.findViewById(R.id.vprogressbar_upgrade);
        rebootProgressBar = (ProgressBar) this.findViewById(R.id.vprogressbar_reboat);
        downloadPercentText = (TextView) this.findViewById(R.id.vdownload_percent);
        upgradePercentText = (TextView) this.findViewById(R.id.vupgrade_percent);
        rebootTimeText = (TextView) this.findViewById(R.id.vreboat_time);

        downloadStepLabel = "1." + resources.getString(com.galsaza.jam.R.string.Download_the_firmware);
        upgradeStepLabel = "2." + resources.getString(com.galsaza.jam.R.string.Firmware_upgrade);
        rebootStepLabel = "3." + resources.getString(com.galsaza.jam.R.string.Reboot_device);
        rebootingLabel = "(" + resources.getString(com.galsaza.jam.R.string.Rebooting) + ")";

        // 100 000 ms with a 1 000 ms interval gives about 100 ticks, each passing whole seconds
        // left to updateRebootProgress, where 100 s left means an empty bar.
        countdownTimer = new CountdownTimer(100000, 1000);

        String msgNotSatrted = "(" + resources.getString(com.galsaza.jam.R.string.Not_started) + ")";
        String stepLabel = downloadStepLabel;
        // The step label serves as the format pattern, with the red "not started" status as its
        // argument; the same pattern is used in every later progress update.
        downloadStepText.setText(Html.fromHtml(String.format(stepLabel, "<font color=#FF0000>" + msgNotSatrted + "</font>")));
        stepLabel = upgradeStepLabel;
        upgradeStepText.setText(Html.fromHtml(String.format(stepLabel, "<font color=#FF0000>" + msgNotSatrted + "</font>")));
        stepLabel = rebootStepLabel;
        rebootStepText.setText(Html.fromHtml(String.format(stepLabel, "<font color=#FF0000>" + msgNotSatrted + "</font>")));

        loadingDialog = new LoadingDialog(DeviceNewUpgradeActivity.this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        // The device to upgrade comes from WAApplication rather than from Intent extras; it is
        // read again in onUnknownStatus and clearDeviceCache.
        DeviceItem temp = WAApplication.instance.secondaryDevice;

        if (temp != null) {
            deviceUuid = temp.uuid;
            // deviceMac is kept for findDeviceByMac, which identifies the device after its reboot.
            deviceMac = temp.devStatus.mac;

            deviceName = temp.Name;
            // A blank Name falls back to ssidName and then to "UNKNOWN". Both fields must be
            // non-null, because trim is called on them.
            if (deviceName.trim().length() == 0) {
                deviceName = temp.ssidName;
                if (deviceName.trim().length() == 0) {
                    deviceName = "UNKNOWN";
                }
            }
            // The loading overlay stays up until the first callback hides it; every updateCallback
            // result reaches the screen through the listener passed here.
            showLoading(true);
            FirmwareUpdater.startUpdate(temp.IP, updateCallback);
        }
        else {
            // Without a device no update starts, so the only result is the not-connected message.
            showLoading(false);
            deviceName = "";
            final String msg = resources.getString(com.galsaza.jam.R.string.The_device_is_not_connect_to_the_Internet);
            // Posting defers the message to a later turn of the main loop instead of running it
            // during onCreate. showMessage's null check covers a dialog that is not yet built.
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    showMessage(msg);
                }
            });
        }
    }

    public void setupListeners() {

    }

    public void initExtras() {
    }

    /**
     * Can be called from any thread because it moves to the UI thread. A message is dropped if the
     * dialog is not built, is already showing, or after Confirm, so among quick successive
     * messages the first one wins.
     */
    private void showMessage(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != linkOkDialog && !linkOkDialog.isShowing() && !dialogSuppressed) {
                    linkOkDialog.setAliasText(msg);
                    linkOkDialog.show();
                }
            }
        });
    }

    /**
     * Finishing goes through ActivityTracker, the same registry used in onCreate, and runs on the
     * UI thread because the caller is a Timer thread.
     */
    private void exitActivity() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityTracker.getInstance().finishActivity(DeviceNewUpgradeActivity.this);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only HOME is consumed here; every other key goes to the normal dispatch, which ends in
        // the onKeyDown above.
        int keyCode = event.getKeyCode();
        switch (keyCode) {
        case KeyEvent.KEYCODE_HOME:
            return true;
        default:
            break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Background callbacks use this to toggle the app-wide loading overlay, so it always switches
     * to the UI thread first.
     */
    private void showLoading(final boolean isShow) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    WAApplication.instance.showLoading(DeviceNewUpgradeActivity.this, true, resources.getString(com.galsaza.jam.R.string.Please_wait));
                }
                else {
                    WAApplication.instance.showLoading(DeviceNewUpgradeActivity.this, false, null);
                }
            }
        });
    }

    /**
     * Drops the secondary device from both the device service and DeviceManager. Both completion
     * paths call it just before RebootWaitThread starts polling DeviceManager's list by MAC.
     */
    private void clearDeviceCache() {
        DeviceItem temp = WAApplication.instance.secondaryDevice;

        if (temp != null) {
            String uuid = temp.uuid;
            WAApplication.deviceService.removeDevice(uuid);
            DeviceManager.getInstance().removeDeviceItem(uuid);
        }
    }

    /**
     * The bar moves only forward and only for values in 1..100: with the bar at 40, a call with 35
     * or 0 leaves it unchanged, while 55 moves it to 55. The step text changes in every case.
     */
    private void updateDownloadProgress(final int percent, final String msg) {
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                String stepLabel = downloadStepLabel;
                if (percent > 0 && downloadProgressBar.getProgress() <= percent && percent <= 100) {
                    downloadProgressBar.setProgress(percent);
                    downloadPercentText.setText(percent + "%");
                }
                // Once the bar reads 100, the step always shows Success, whatever msg the caller
                // passed, so later calls with other labels do not overwrite it.
                if (downloadProgressBar.getProgress() == 100) {
                    String msgSuccess = "(" + resources.getString(com.galsaza.jam.R.string.Success) + ")";
                    downloadStepText.setText(Html.fromHtml(String.format(stepLabel, "<font color=#FF0000>" + msgSuccess + "</font>")));
                }
                else {
                    downloadStepText.setText(Html.fromHtml(String.format(stepLabel, "<font color=#FF0000>" + msg + "</font>")));
                }
            }
        });
    }

    /**
     * The step text is always replaced, but the bar follows the same forward-only rule for 1..100
     * as the download bar, so a call with 0 changes only the label.
     */
    private void updateUpgradeProgress(final int percent, final String msg) {
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                String stepLabel = upgradeStepLabel;
                upgradeStepText.setText(Html.fromHtml(String.format(stepLabel, "<font color=#FF0000>" + msg + "</font>")));
                if (percent > 0 && upgradeProgressBar.getProgress() <= percent && percent <= 100) {
                    // Any real upgrade progress means the download is done, so a download bar
                    // still below 100 is filled at the same time.
                    if (downloadProgressBar.getProgress() < 100) {
                        downloadProgressBar.setProgress(100);
                        downloadPercentText.setText(100 + "%");
                    }
                    upgradeProgressBar.setProgress(percent);
                    upgradePercentText.setText(percent + "%");
                }
            }
        });
    }

    /**
     * time is seconds left on the 100 s countdown; with 73 left the bar shows 27, so it fills as
     * time runs down. Posts run later, so timedOut is checked when each post runs, not when it is
     * posted.
     */
    private void updateRebootProgress(final int time) {
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!timedOut) {
                    String stepLabel = rebootStepLabel;
                    rebootStepText.setText(Html.fromHtml(String.format(stepLabel, "<font color=#FF0000>" + rebootingLabel + "</font>")));
                    rebootProgressBar.setProgress(100 - time);
                    rebootTimeText.setText(time + resources.getString(R.string.S));
                }
            }
        });
    }

    /**
     * Drives the reboot step: each tick updates the bar, and the end of the 100 s raises the
     * Timeout message.
     */
    class CountdownTimer extends CountDownTimer {
        public CountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Setting timedOut first freezes the reboot display before the message is requested.
            timedOut = true;

            String msgTimeout = resources.getString(R.string.Timeout);
            showMessage(msgTimeout);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The milliseconds left are cut down to whole seconds, so 99 500 ms becomes 99.
            updateRebootProgress((int) (millisUntilFinished / 1000));
        }
    }

    /**
     * Returns null when the device list is null or empty or when no MAC was recorded. Otherwise it
     * returns the first entry whose MAC matches deviceMac.
     */
    private DeviceItem findDeviceByMac() {
        List<DeviceItem> list = DeviceManager.getInstance().getDeviceList();
        if (list != null && list.size() > 0) {
            // With no stored MAC there is nothing to compare, so nothing can match.
            if (TextUtils.isEmpty(deviceMac)) {
                return null;
            }
            for (DeviceItem item : list) {
                // Entries without a status or MAC are skipped instead of failing the whole search.
                if (null == item || null == item.devStatus || TextUtils.isEmpty(item.devStatus.mac)) {
                    continue;
                }
                // Colons and dashes are removed from both sides, so "AA:BB:CC:DD:EE:FF" matches
                // "AA-BB-CC-DD-EE-FF". The comparison is case-sensitive.
                String tempMac = deviceMac.replace(":", "").replace("-", "");
                if (item.devStatus.mac.replace(":", "").replace("-", "").equals(tempMac)) {
                    // On a match, deviceUuid is updated to the uuid the device now has in the
                    // list.
                    deviceUuid = item.uuid;
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Started with the countdown when a listener reports completion; it waits about nine seconds,
     * then checks for the device every half second.
     */
    class RebootWaitThread extends Thread {
        volatile boolean	running		= true;
        /**
         * Starts at 1 and the wait ends at 10, so nine one-second sleeps happen before the first
         * search.
         */
        private int waitSeconds = 1;

        @Override
        public void run() {
            super.run();
            // Loops until a match is found or the screen is destroyed. The countdown finishing
            // does not clear running, so
            // polling continues after the timeout message.
            while (running) {
                // Even an interrupted sleep counts as one waited second, and the continue returns
                // to the running check.
                if (waitSeconds < 10) {
                    try {
                        sleep(1000);
                    }catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    waitSeconds += 1;
                    continue;
                }
                // Each search runs on this background thread against DeviceManager's current list.
                DeviceItem tmpDevice = findDeviceByMac();
                if (tmpDevice != null) {
                    String msg = resources.getString(R.string.Upgrade_finished__reboot_device);
                    showMessage(msg);
                    // timedOut stops further countdown updates on the reboot bar, and clearing
                    // running ends the loop if the return below were removed.
                    timedOut = true;
                    running = false;
                    try {
                        sleep(20);
                    }catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                try {
                    sleep(500);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives FirmwareUpdater results on an unspecified thread. Every branch goes through the
     * posting helpers or showMessage, which do their own move to the UI thread.
     */
    final UpdateCallback	updateCallback			= new UpdateCallback() {

                                                        @Override
                                                        public void onFinished() {
                                                            // Completion path: the upgrade step shows Success
                                                            // (which also fills the download bar), the cached
                                                            // device is removed, then the MAC poll and the 100 s
                                                            // countdown start together.
                                                            showLoading(false);
                                                            String msgSuccess = "(" + resources.getString(R.string.Success) + ")";
                                                            updateUpgradeProgress(100, msgSuccess);
                                                            clearDeviceCache();
                                                            // firmware updated, rebooting
                                                            rebootWaitThread = new RebootWaitThread();
                                                            rebootWaitThread.start();
                                                            countdownTimer.start();
                                                        }

                                                        @Override
                                                        public void onUnknownStatus() {
                                                            runOnUiThread(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    DeviceItem device = WAApplication.instance.secondaryDevice;

                                                                    if (device != null) {
                                                                        deviceUuid = device.uuid;
                                                                        deviceName = device.Name;
                                                                        // Unlike initViews, this fallback ends in an empty
                                                                        // name rather than "UNKNOWN".
                                                                        if (deviceName.trim().length() == 0) {
                                                                            deviceName = device.ssidName;
                                                                            if (deviceName.trim().length() == 0) {
                                                                                deviceName = "";
                                                                            }
                                                                        }
                                                                        // From here on, results arrive through
                                                                        // versionStateListener instead of this callback.
                                                                        VersionChecker.start(device.IP, versionStateListener);
                                                                    }
                                                                    else {
                                                                        showLoading(false);
                                                                        deviceName = "";
                                                                        String msg = resources.getString(R.string.The_device_is_not_connect_to_the_Internet);
                                                                        showMessage(msg);
                                                                    }
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onStart() {
                                                            // Calls the app's showToast with an empty message.
                                                            WAApplication.instance.showToast(DeviceNewUpgradeActivity.this, true, "");
                                                        }

                                                        @Override
                                                        public void onStartFailed() {
                                                            // The update could not start; the cached device is
                                                            // kept here, unlike in the failure paths below.
                                                            showLoading(false);
                                                            String msgStartFail = resources.getString(R.string.Please_select_network_to_connect);
                                                            showMessage(msgStartFail);
                                                        }

                                                        @Override
                                                        public void onPendingStatus(UpdateStatus updateStatus, String url) {
                                                            // Both arguments are ignored; any pending status is
                                                            // treated as a failure, and the cached device is
                                                            // removed.
                                                            showLoading(false);
                                                            String msgStartFail = resources.getString(R.string.Upgrade_failure);
                                                            clearDeviceCache();
                                                            showMessage(msgStartFail);
                                                        }

                                                        @Override
                                                        public void onStatus(UpdateStatus updateStatus, final String url) {
                                                            // Status 1 is download progress. With totalSize
                                                            // 4000, downloadedSize 1000, checkedSize 2000 and
                                                            // progress 50: downloadedBytes is 1000, the written
                                                            // size is 2000 and percent is 50.
                                                            if (updateStatus.status == 1) {
                                                                showLoading(false);
                                                                downloadedBytes = (long) (updateStatus.checkedSize * updateStatus.progress * 1.0 / 100);
                                                                final int wroteDownloadSize = (int) (updateStatus.downloadedSize + updateStatus.checkedSize * updateStatus.progress * 1.0 / 100);
                                                                String msgUpgrading = "(" + resources.getString(R.string.Downloading) + ")";
                                                                // The division is done in double, so a totalSize of
                                                                // 0 gives an out-of-range or zero percent that
                                                                // updateDownloadProgress ignores, not an exception.
                                                                final int percent = (int) (wroteDownloadSize * 1.0 / updateStatus.totalSize * 100);
                                                                updateDownloadProgress(percent, msgUpgrading);
                                                            }
                                                            else if (updateStatus.status == 2) {
                                                                String msgGetInfoFail = resources.getString(R.string.Download_failed);
                                                                showLoading(false);
                                                                clearDeviceCache();
                                                                showMessage(msgGetInfoFail);
                                                            }
                                                            else if (updateStatus.status == 3) {
                                                                showLoading(false);
                                                                String msgUpgrading = "(" + resources.getString(R.string.Upgrading) + ")";
                                                                // Status 3 is flash writing. With downloadedSize
                                                                // 3000, downloadedBytes 1000, writtenSize 500 and
                                                                // totalSize 5000: 2000 + 500 = 2500, which is 50 %.
                                                                // A negative difference counts as 0.
                                                                long writeFlashSize = (updateStatus.downloadedSize - downloadedBytes <= 0) ? 0 : updateStatus.downloadedSize - downloadedBytes;
                                                                final long upgradedSize = writeFlashSize + updateStatus.writtenSize;
                                                                final int percent = (int) (upgradedSize * 100 * 1.0 / updateStatus.totalSize);
                                                                updateUpgradeProgress(percent, msgUpgrading);
                                                            }
                                                            else if (updateStatus.status == 4) {
                                                                showLoading(false);

                                                            }
                                                            else if (updateStatus.status == 5) {
                                                                showLoading(false);
                                                                String msgGetInfoFail = resources.getString(R.string.Upgrade_failure);
                                                                clearDeviceCache();
                                                                showMessage(msgGetInfoFail);
                                                            }
                                                            else if (updateStatus.status == 6) {
                                                                showLoading(false);
                                                                String msgSuccess = "(" + resources.getString(R.string.Success) + ")";
                                                                updateUpgradeProgress(100, msgSuccess);

                                                                clearDeviceCache();
                                                                showMessage(msgSuccess);
                                                            }
                                                        }

                                                        @Override
                                                        public void onTimeout() {
                                                            showLoading(false);
                                                            String msgGetInfoFail = resources.getString(R.string.Timeout);
                                                            showMessage(msgGetInfoFail);
                                                        }
                                                    };

    /**
     * Receives VersionChecker results after onUnknownStatus switched paths. Several callbacks show
     * messages or progress that differ from what their names suggest, so changes should follow the
     * bodies.
     */
    final VersionChecker.VersionStateListener	versionStateListener	= new VersionChecker.VersionStateListener() {
                                                                            final Activity	activity	= DeviceNewUpgradeActivity.this;

                                                                            @Override
                                                                            public void onPreparing() {
                                                                            }

                                                                            @Override
                                                                            public void onStart() {
                                                                                // onStart does the same as onPreparing, which is
                                                                                // empty, so a start event changes nothing on screen.
                                                                                onPreparing();
                                                                            }

                                                                            @Override
                                                                            public void onBurnComplete() {
                                                                                showLoading(false);
                                                                                String msgSuccess = "(" + resources.getString(R.string.Downloading) + ")";
                                                                                // Reaching 100 makes updateDownloadProgress show
                                                                                // Success, so the Downloading label passed here is
                                                                                // never displayed.
                                                                                updateDownloadProgress(100, msgSuccess);
                                                                            }

                                                                            @Override
                                                                            public void onStartFailed() {
                                                                                showLoading(false);
                                                                                // A failed start is handled exactly as onError: a
                                                                                // download-failed message and removal of the cached
                                                                                // device.
                                                                                onError();
                                                                            }

                                                                            @Override
                                                                            public void onPercentStart() {
                                                                                showLoading(false);
                                                                                String msgUpgrading = "(" + resources.getString(R.string.Upgrading) + ")";
                                                                                // With percent 0 no bar moves; only the upgrade
                                                                                // step's label changes to Upgrading.
                                                                                updateUpgradeProgress(0, msgUpgrading);
                                                                            }

                                                                            @Override
                                                                            public void onPercentFailed() {
                                                                                showLoading(false);
                                                                                String msgFail = resources.getString(R.string.Upgrade_failure);
                                                                                // Shows the failure message but, unlike onError,
                                                                                // keeps the cached device.
                                                                                showMessage(msgFail);
                                                                            }

                                                                            @Override
                                                                            public void onProgress(int percent) {
                                                                                showLoading(false);
                                                                                // 100 means completion and follows the same steps as
                                                                                // updateCallback.onFinished, including a new
                                                                                // RebootWaitThread and the countdown start.
                                                                                if (percent == 100) {
                                                                                    String msgSuccess = "(" + resources.getString(R.string.Success) + ")";
                                                                                    updateUpgradeProgress(100, msgSuccess);
                                                                                    clearDeviceCache();

                                                                                    // firmware updated, rebooting
                                                                                    rebootWaitThread = new RebootWaitThread();
                                                                                    rebootWaitThread.start();
                                                                                    countdownTimer.start();
                                                                                }
                                                                                else if (percent == -100) {
                                                                                    String msgGetInfoFail = resources.getString(R.string.Download_failed);
                                                                                    clearDeviceCache();
                                                                                    showMessage(msgGetInfoFail);
                                                                                }
                                                                                else {
                                                                                    String msgUpgrading = "(" + resources.getString(R.string.Upgrading) + ")";
                                                                                    updateUpgradeProgress(percent, msgUpgrading);
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onError() {
                                                                                showLoading(false);
                                                                                String msgGetInfoFail = resources.getString(R.string.Download_failed);
                                                                                clearDeviceCache();
                                                                                showMessage(msgGetInfoFail);
                                                                            }

                                                                            @Override
                                                                            public void onFinished() {
                                                                                // Marks the download step complete; the Success
                                                                                // label matches what updateDownloadProgress shows at
                                                                                // 100.
                                                                                showLoading(false);
                                                                                String msgUpgrading = "(" + resources.getString(R.string.Success) + ")";
                                                                                updateDownloadProgress(100, msgUpgrading);
                                                                            }

                                                                            @Override
                                                                            public void onDownloading() {
                                                                                showLoading(false);
                                                                                // This callback tells the user the current version
                                                                                // is up to date and leaves the progress bars
                                                                                // unchanged.
                                                                                String msg = resources.getString(R.string.Current_version_is_up_to_date);
                                                                                showMessage(msg);
                                                                            }

                                                                            @Override
                                                                            public void onBurning() {
                                                                                showLoading(false);
                                                                                // Shows that the upgrade failed and the device will
                                                                                // restart, and drops the cached device.
                                                                                String msgGetInfoFail = resources.getString(R.string.Upgrade_failed_device_will_restart);
                                                                                clearDeviceCache();
                                                                                showMessage(msgGetInfoFail);
                                                                            }

                                                                            @Override
                                                                            public void onVerifying() {
                                                                                showLoading(false);
                                                                                String msgUpgrading = "(" + resources.getString(R.string.Downloading) + ")";
                                                                                // Each call adds 2 and stops at 80, so the 5th call
                                                                                // shows 10 % and the 40th and later calls show 80 %.
                                                                                // The download bar is never filled from here.
                                                                                downloadProgress += 2.0;
                                                                                if (downloadProgress > 80) {
                                                                                    downloadProgress = (float) 80.0;
                                                                                }
                                                                                final int percent = (int) downloadProgress;
                                                                                updateDownloadProgress(percent, msgUpgrading);
                                                                            }

                                                                            @Override
                                                                            public void onCancelled() {
                                                                                showLoading(false);
                                                                                String msgGetInfoFail = resources.getString(R.string.Download_failed);
                                                                                showMessage(msgGetInfoFail);
                                                                            }
                                                                        };
}
