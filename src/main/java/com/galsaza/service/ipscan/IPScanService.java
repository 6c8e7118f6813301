/*
 * Background service that looks for reachable devices on the current Wi-Fi subnet and announces
 * each one with an IPSCAN_NOTIFY_DEVICE broadcast. Two paths run side by side. A daemon ScanThread
 * walks up to 40 addresses around the phone's own IP and probes each on probePort through
 * probeExecutor. A Timer runs a ScanTask on scanExecutor every 5 s; it replays the per-SSID cache
 * file, re-probes logged IPs and rewrites the cache. Both paths skip or pause work while the app
 * is not in the foreground. onCreate starts everything, registers an IPScanReceiver for the same
 * broadcast, and onDestroy stops the timer, clears the scanning flag and shuts down both pools.
 */
package com.galsaza.service.ipscan;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.bravevan.library.smartlinkver2.net.util.IpUtils;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceDebugLogManager;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.ipscan.model.ScanEntity;
import com.galsaza.service.ipscan.util.IpProber;
import com.galsaza.service.ipscan.receiver.IPScanReceiver;
import com.galsaza.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IPScanService extends Service {

    private final String logTag = "MUZO-UI";
    private Timer scanTimer = null;
    private IPScanReceiver receiver = null;
    private Executor scanExecutor; // 带缓冲大小线程池
    private Executor probeExecutor; // 带缓冲大小线程池
    // 缓存文件中读到的扫描结果
    private List<ScanEntity> scanResults = new ArrayList<ScanEntity>();
    private ScanThread scanThread;
    /**
     * Volatile because onDestroy writes it on the main thread while ScanThread reads it in its
     * loop.
     */
    private volatile boolean scanning = true;
    /**
     * The one port used by every reachability probe in both paths.
     */
    private final int probePort = 8819;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each path gets its own pool, so when one queue overflows and is cleared the other path's
        // tasks are kept.
        scanExecutor = createExecutor();
        probeExecutor = createExecutor();
        receiver = new IPScanReceiver();
        registerReceiver(receiver, new IntentFilter("IPSCAN_NOTIFY_DEVICE"));
        startScheduler();
        startScanThread();
    }


    private Executor createExecutor() {
        // 8 core threads and up to 16, extra threads expire after 5 s idle, and the queue holds
        // 512 tasks; ThreadPoolExecutor starts threads beyond the core only once that queue is
        // full.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(8, 16, 5L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(512)) {

            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                super.beforeExecute(t, r);
                // Renames the worker before each task with the active count at that moment, so log
                // lines show pool load.
                t.setName("Thread " + t.getId() + " (Active: "
                        + getActiveCount() + ")");
            }
        };
        // 队列已满时只保留队首任务，其余丢弃
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                // Example: with 16 threads busy and 512 tasks queued, a 513th task is rejected,
                // the queue shrinks to its single head task and the new task is dropped.
                Runnable head = e.getQueue().peek();
                BlockingQueue<Runnable> queue = e.getQueue();
                if (queue != null) {
                    queue.clear();
                    if (head != null) {
                        queue.add(head);
                    }
                }
                DebugLog.logWarn("UpnpLog",
                        "Thread pool saturated, discarding execution of '" + String.valueOf(r.getClass())
                        + "', consider raising the maximum pool or queue size");
                // DiscardPolicy's own handler does nothing, so r is silently dropped after the
                // warning.
                super.rejectedExecution(r, e);
            }
        });
        return executor;
    }


    private void startScheduler() {
        scanTimer = new Timer();
        // First run after 1 s, then every 5 s with a fixed delay, on the Timer's own thread.
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Skips this tick while the app is in the background; the cast requires the
                // application to be a WAApplication.
                if (!((WAApplication) getApplication()).isAppInForeground()) {
                    return;
                }
                triggerScan();
            }
        }, 1000, 5000);
    }

    private class ScanThread extends Thread {

        public void run() {
            // Built once before the loop and rebuilt after every pass, so a change of network or
            // IP is picked up on the next pass.
            List<String> ips = buildIpList();
            while (scanning) {
                DebugLog.logVerbose(logTag, "SCAN THREAD RUNNING...");
                // In the background the thread pauses 3 s per check and resumes probing once the
                // app returns to the foreground.
                if (!((WAApplication) getApplication()).isAppInForeground()) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // The foreground check is made only before a pass, so a pass that has started
                // finishes even if the app moves to the background.
                if (!ips.isEmpty()) {
                    for (int i = 0; i < ips.size(); i++) {
                        probeAndNotify(ips.get(i));
                        // Pauses 3.3 s after indexes 0, 5, 10 and so on; for 40 addresses that is
                        // 8 pauses, about 26 s per pass, with probes queued in bursts of five.
                        if (i % 5 == 0) {
                            try {
                                Thread.sleep(3300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // No Wi-Fi or no addresses: waits 3 s before rebuilding the list.
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                ips = buildIpList();
            }

            DebugLog.logVerbose(logTag, "SCAN THREAD RUNNING END");
        }


        private List<String> buildIpList() {
            List<String> loopIps = new ArrayList<String>();
            if (NetworkUtils.isCurrentWifiConnected()) {
                WifiManager mWifiManager = (WifiManager) WAApplication.instance
                        .getSystemService(Context.WIFI_SERVICE);
                if (mWifiManager == null) {
                    return loopIps;
                }
                String currentSSID = mWifiManager.getConnectionInfo().getSSID(); // ssid
                String currentIP = IpUtils.intToIp(mWifiManager.getConnectionInfo().getIpAddress()); // IP

                // Splits the dotted IP into its last octet and the first three octets, which are
                // used as the prefix.
                String currentPrefixPart = currentIP.substring(currentIP.lastIndexOf(".") + 1);
                int currentPart = Integer.parseInt(currentPrefixPart);
                String currentIpPrefix = currentIP.substring(0, currentIP.lastIndexOf("."));

                for (int i = 1; i < 21; i++) {
                    int larger = currentPart + i;
                    int smaller = currentPart - i;
                    if (larger < 254) {
                        loopIps.add(currentIpPrefix + "." + larger);
                    }
                    if (smaller > 0) {
                        loopIps.add(currentIpPrefix + "." + smaller);
                    }
                }


            } else {
                DebugLog.logVerbose(logTag, "getScanIpList !isCurrentWifiConnected");
            }
            return loopIps;
        }


        private void probeAndNotify(final String ip) {
            // Devices that are already connected are skipped on this thread, before any probe is
            // queued.
            if (DeviceManager.deviceIpMap.containsValue(ip)) {
                //已连接
                return;
            }
            probeExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (IpProber.isReachable(ip, probePort)) {
                        // Records the reachable IP in the shared ipLogs so that every later
                        // ScanTask probes it again.
                        DeviceDebugLogManager.ipLogs.put(ip, ip);
                        Intent intent = new Intent("IPSCAN_NOTIFY_DEVICE");
                        intent.putExtra("ip", ip);
                        sendBroadcast(intent);
                    }
                }
            });
        }


    }

    /**
     * 扫描并广播
     */
    private class ScanTask implements Runnable {

        private String ssid;
        private String localIp;
        private File cacheFile;

        /**
         * A new task is built on each timer tick, with the SSID and IP captured at trigger time.
         */
        public ScanTask(File cacheFile, String ssid, String localIp) {
            this.cacheFile = cacheFile;
            this.ssid = ssid;
            this.localIp = localIp;
        }

        @Override
        public void run() {
            // 扫描获取数据
            List<ScanEntity> scanResults = readCacheFile();

            // 扫描到的才广播
            for (int i = 0; i < scanResults.size(); i++) {
                ScanEntity entity = scanResults.get(i);
                // The first entry outside the current subnet clears that SSID's cache and ends the
                // task, so ipLogs are not re-probed and the cache is not rewritten on this pass.
                if (!IpProber.isSameSubnet(entity.getIp(), localIp)) {
                    // 条目ip不在当前ip网段
                    IpProber.clearCache(ssid);
                    return;
                }

                // APP没搜索到的，才进行广播
                if (!TextUtils.isEmpty(entity.getIp())) {
                    // A device already known by UUID is not broadcast; if its IP changed, the
                    // entity takes the live IP, and that is what the cache keeps.
                    DeviceItem infor = DeviceManager.getInstance().getDeviceItem(entity.getUuid());
                    if (infor == null) {
                        broadcastEntity(entity);
                    } else if (!entity.getIp().equals(infor.IP)) {
                        entity.setIp(infor.IP);
                    }
                }
            }

            // Every logged IP is sent to broadcastIp on each pass, and broadcastIp drops any
            // outside the subnet or already connected.
            if (!DeviceDebugLogManager.ipLogs.isEmpty()) {
                for (Map.Entry<String, String> entry : DeviceDebugLogManager.ipLogs
                        .entrySet()) {
                    String key = entry.getKey();
                    broadcastIp(key);
                }
            }

            int scanCount = scanResults.size();
            StringBuffer cacheSb = new StringBuffer();
            Map<String, Integer> filterMap = new HashMap<String, Integer>();
            // 当前设备，UUID重复的则抛弃
            StringBuffer localBuffer = new StringBuffer();
            {
                // Live devices go into filterMap with count 1 first, so cached entries with the
                // same UUID are removed below and the live line appended at the end replaces them.
                List<DeviceItem> list = DeviceManager.getInstance().getDeviceList();
                if (!list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        ScanEntity localEntity = new ScanEntity(list.get(i).IP, list.get(i).uuid, list.get(i).devStatus.uuid);
                        localBuffer.append(localEntity.toString() + "\r\n");
                        filterMap.put(localEntity.getUuid(), 1);
                    }
                }
            }

            // 去掉UUID重复或在取消列表中的条目
            if (!scanResults.isEmpty()) {
                // Walks backwards so that remove(i) never shifts an index not yet visited; among
                // duplicate UUIDs in the file, the last line is the one kept.
                for (int i = scanCount - 1; i >= 0; i--) {
                    ScanEntity entity = scanResults.get(i);
                    Integer seenCount = filterMap.get(entity.getUuid());
                    if (seenCount == null) {
                        seenCount = 0;
                    }
                    // Entries whose UUID is in cancelledEntities are removed here and written back
                    // from that map in the next step.
                    if (IpProber.cancelledEntities.containsKey(entity.getUuid()) || seenCount > 0) {
                        // 删除
                        scanResults.remove(i);
                    } else {
                        seenCount++;
                        filterMap.put(entity.getUuid(), seenCount);
                        // Only entries with all three fields non-empty are written to the cache.
                        if (!TextUtils.isEmpty(entity.getIp())
                                && !TextUtils.isEmpty(entity.getUuid())
                                && !TextUtils.isEmpty(entity.getStatUuid())) {
                            cacheSb.append(entity.toString() + "\r\n");
                        }
                    }
                }
            }

            // 取消列表中未重复的条目也写入缓存
            if (!IpProber.cancelledEntities.isEmpty()) {
                // A cancelled entry is written unless a live device or a kept scan entry with the
                // same UUID is already counted in filterMap.
                Iterator<Entry<String, ScanEntity>> it = IpProber.cancelledEntities.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, ScanEntity> entry = it.next();
                    ScanEntity entity = entry.getValue();
                    Integer seenCount = filterMap.get(entity.getUuid());
                    if (seenCount == null) {
                        seenCount = 0;
                    }
                    if (seenCount > 0) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(entity.getIp())
                            && !TextUtils.isEmpty(entity.getUuid())
                            && !TextUtils.isEmpty(entity.getStatUuid())) {
                        cacheSb.append(entity.toString() + "\r\n");
                    }
                }
            }

            // Live device lines are appended last; unlike the other lines, they are not checked
            // for empty fields.
            cacheSb.append(localBuffer.toString());

            // The file for this SSID is replaced each pass with the text built above.
            IpProber.writeCacheFile(cacheSb.toString(), ssid);
        }


        /**
         * Lines without "@" are skipped. A line with fewer than three fields throws on the array
         * index and only that line is dropped; split discards trailing empty fields, so "ip@uuid@"
         * is also dropped. Fields after the third are ignored.
         */
        private List<ScanEntity> readCacheFile() {
            List<ScanEntity> list = new ArrayList<ScanEntity>();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(cacheFile)))) {
                String content = null;
                while ((content = reader.readLine()) != null) {
                    // 每行格式: ip@uuid@statUUID
                    if (content.contains("@")) {
                        String[] values = content.split("@");
                        try {
                            list.add(new ScanEntity(values[0], values[1], values[2]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return list;
        }


        /**
         * 探测entity的ip，可达则广播
         */
        private void broadcastEntity(final ScanEntity entity) {
            DebugLog.logVerbose(logTag, "entity: " + entity.toString());
            // Probes on scanExecutor; unlike the sweep's broadcast, this one also carries uuid and
            // statUUID.
            scanExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // ip可达才广播
                    if (IpProber.isReachable(entity.getIp(), probePort)) {
                        Intent intent = new Intent("IPSCAN_NOTIFY_DEVICE");
                        intent.putExtra("ip", entity.getIp());
                        intent.putExtra("uuid", entity.getUuid());
                        intent.putExtra("statUUID", entity.getStatUuid());
                        sendBroadcast(intent);
                    }
                }
            });
        }


        /**
         * 探测ip，可达且未连接则广播
         */
        private void broadcastIp(final String devIp) {
            // The subnet is checked on the calling thread, and the connected check is made on the
            // worker just before probing.
            if (!IpProber.isSameSubnet(devIp, localIp)) {
                // ip不在当前网段
                return;
            }
            DebugLog.logVerbose(logTag, "devIp: " + devIp);
            scanExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    if (DeviceManager.deviceIpMap.containsValue(devIp)) {
                        //已连接
                        return;
                    }

                    //IP存在
                    if (IpProber.isReachable(devIp, probePort)) {
                        Intent intent = new Intent("IPSCAN_NOTIFY_DEVICE");
                        intent.putExtra("ip", devIp);
                        sendBroadcast(intent);
                    }

                }
            });
        }


    }

    /**
     * Does nothing unless Wi-Fi is connected; the cache file is chosen by the SSID that
     * WifiManager reports.
     */
    private void triggerScan() {
        if (NetworkUtils.isCurrentWifiConnected()) {
            WifiManager mWifiManager = (WifiManager) WAApplication.instance
                    .getSystemService(Context.WIFI_SERVICE);
            if (mWifiManager == null) {
                return;
            }
            String currentSSID = mWifiManager.getConnectionInfo().getSSID(); // ssid
            String currentIP = IpUtils.intToIp(mWifiManager.getConnectionInfo().getIpAddress()); // IP

            // 当前ssid对应的缓存文件
            File cacheFile = IpProber.getCacheFile(currentSSID);

            // 在子线程中执行扫描
            if (scanExecutor != null) {
                scanExecutor.execute(new ScanTask(cacheFile, currentSSID, currentIP));
            }

        }
    }

    private void startScanThread() {
        // 开始扫描线程
        scanning = true;
        scanThread = new ScanThread();
        // Daemon, so this thread alone does not keep the process's VM from exiting.
        scanThread.setDaemon(true);
        scanThread.start();
    }


    private void stopScanThread() {
        // 停止扫描
        DebugLog.logVerbose(logTag, "stopScanThread");
        // The thread is not interrupted; it leaves its loop the next time it checks the flag,
        // after any pass or sleep in progress.
        scanning = false;
    }

    private void stopScheduler() {
        // Cancels future ticks; a ScanTask already handed to scanExecutor still runs.
        if (scanTimer != null)
            scanTimer.cancel();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
        DebugLog.logVerbose(logTag, "Scan Service onDestroy...");
        stopScheduler();
        stopScanThread();
        // shutdown lets queued tasks finish but accepts no new ones.
        if (scanExecutor instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) scanExecutor).shutdown();
        }
        if (probeExecutor instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) probeExecutor).shutdown();
        }
    }
}
