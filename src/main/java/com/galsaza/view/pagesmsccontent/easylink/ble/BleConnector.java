/*
 * Finds advertising BLE devices whose parsed name carries a fixed marker, then connects to one
 * over GATT and writes a payload built from a Wi-Fi SSID and password, reporting progress through
 * the scan and GATT listeners. A scan runs until stopScan or a 10 s timeout that triggers
 * onScanFinished. After connect, the steps are: the link comes up, service discovery starts 1 s
 * later, notifications are set up, and an MTU request follows 3 s later. The write comes 2 s after
 * a successful MTU change, or 3 s after the request otherwise, and replies arrive as
 * notifications. Most GATT and timing work is posted to one Handler, which orders closing and
 * reconnecting.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.view.pagesmsccontent.easylink.callback.BleScanCallback;
import com.galsaza.view.pagesmsccontent.easylink.callback.GattListener;
import com.galsaza.view.pagesmsccontent.easylink.model.BleDevice;
import com.galsaza.view.pagesmsccontent.easylink.protocol.BleUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds at most one GATT connection in gatt; device, ssid and password keep the values from the
 * latest connect call, and reconnects and the later write reuse them.
 */
@TargetApi(21)
public class BleConnector {
    private static final int MSG_CHECK_RESULT = 1;
    private static final int MSG_WRITE_BLE = 3;
    /**
     * Despite its name, MSG_ENABLE_IND starts the MTU request step, sent 3 s after notifications
     * are set up.
     */
    private static final int MSG_ENABLE_IND = 2;

    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;
    private Handler handler;
    private final String logTag = "MUZO-UI";
    private BluetoothGatt gatt = null;
    private BluetoothDevice device;
    private String ssid;
    private String password;
    /**
     * Set in onServicesDiscovered; it is both the notification source and the target of the
     * payload write in writeData.
     */
    private BluetoothGattCharacteristic writeCharacteristic = null;

    private BleScanCallback scanListener;
    private GattListener gattListener;

    private boolean scanning = false;
    /**
     * True once the link has come up; on a disconnect it separates a failed attempt, which is
     * retried, from the loss of an established link, which is reported as a timeout.
     */
    private boolean connected = false;
    private int retryCount = 0;
    /**
     * retryCount is raised before the check, so disconnects 1 to 5 before a link forms each
     * trigger a new attempt and the sixth gives up with onTimeout.
     */
    private final int maxRetries = 5;

    /**
     * Reset before each MTU request and set by a successful onMtuChanged, so the fallback write
     * can tell whether a write is already queued.
     */
    private boolean mtuNegotiated = false;

    /**
     * Posted for 10 s by doStartScan; it stops the scan and then reports onScanFinished through
     * the handler.
     */
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            scanning = false;
            stopScan();
            handler.sendEmptyMessage(MSG_CHECK_RESULT);
        }
    };


    /**
     * Must be built on a thread with a Looper, because createHandler uses the no-argument Handler
     * constructor, which binds to the calling thread's looper; every posted step below runs on
     * that thread.
     */
    public BleConnector(Context context) {
        this.context = context.getApplicationContext();
        bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        createHandler();
    }

    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_WRITE_BLE:
                        writeData();
                        break;
                    case MSG_CHECK_RESULT:
                        if (scanListener != null) {
                            scanListener.onScanFinished();
                        }
                        break;
                    case MSG_ENABLE_IND:
                        mtuNegotiated = false;
                        if (gatt != null) {
                            // Asks for a 200-byte MTU; the answer arrives in onMtuChanged, and the
                            // fallback covers the case where no successful answer comes.
                            gatt.requestMtu(200);
                        }
                        scheduleMtuFallback();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Three seconds after the MTU request, writes the payload if no MTU change has succeeded;
     * after a failed MTU change this still runs, so onFailed is followed by a write.
     */
    private void scheduleMtuFallback() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mtuNegotiated) {
                    handler.sendEmptyMessage(MSG_WRITE_BLE);
                }
            }
        }, 3000);
    }

    public void startScan() {
        doStartScan();
    }

    private void doStartScan() {
        // A call while a scan runs is ignored, so onStart fires once per scan.
        if (scanning) {
            return;
        }
        scanning = true;
        DebugLog.logInfo(logTag, "startScaning ");
        if (scanListener != null) {
            scanListener.onStart();
        }

        // From API 21 the BluetoothLeScanner is fetched once and reused; older versions use the
        // adapter's legacy LE scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (leScanner == null) {
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
            }
            // The filter list is empty, so every advertisement reaches scanCallback and the name
            // check there does the filtering.
            leScanner.startScan(createScanFilters(), createScanSettings(), scanCallback);

        } else {
            bluetoothAdapter.startLeScan(leScanCallback);
        }

        handler.postDelayed(scanTimeout, 10000);
    }



    public void stopScan() {
        scanning = false;
        // Cancelling the timeout keeps a manual stop from later firing onScanFinished.
        handler.removeCallbacks(scanTimeout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DebugLog.logInfo(logTag, "stopScaning mBluetoothLeScanner: " + leScanner);
            if (leScanner != null) {
                leScanner.stopScan(scanCallback);
            }
        } else {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    public void removeScanListener() {
        scanListener = null;
    }

    /**
     * Each call updates the target and credentials, but a new connection starts only when none is
     * up; the retry counter restarts at zero for it.
     */
    public void connect(BluetoothDevice device, String ssid, String password) {
        this.device = device;
        this.ssid = ssid;
        this.password = password;
        if (!connected) {
            retryCount = 0;
            connectGatt();
        }
    }

    public void disconnect() {
        connected = false;
        closeGatt();
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            // Batch results are only logged; devices reach the listener through onScanResult.
            for (ScanResult sr : results) {
                DebugLog.logVerbose(logTag,"onBatchScanResults: " + sr.getDevice().getName());
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            String brandName = BleUtils.parseName(result.getScanRecord().getBytes());
            DebugLog.logVerbose(logTag,"WOCAO-BRANDNAME: " + brandName + result.getDevice().getName());
            // A device is reported only with a non-empty name, a parsed advertised name containing
            // the fixed marker, and a listener set; each matching advertisement makes a new
            // BleDevice, so the same device can be reported repeatedly.
            if (!TextUtils.isEmpty(result.getDevice().getName()) && brandName.contains("zentalia") && scanListener != null) {
                BleDevice bleDevice = new BleDevice(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes(), brandName);
                scanListener.onDeviceFound(bleDevice);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };


    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            DebugLog.logVerbose(logTag,"发现设备：" + device.getName());
            String brandName = BleUtils.parseName(scanRecord);

            // Same acceptance rule as the API 21 callback.
            if (!TextUtils.isEmpty(device.getName()) && brandName.contains("zentalia") && scanListener != null) {
                BleDevice bleDevice = new BleDevice(device, rssi, scanRecord, brandName);
                scanListener.onDeviceFound(bleDevice);
            }
        }
    };

    private void releaseGatt() {
        // Closing runs on the handler so it is ordered with the posted connect and reconnect
        // steps.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gatt != null) {
                    DebugLog.logInfo(logTag, "关闭GATT...");
                    gatt.disconnect();
                    gatt.close();
                    gatt = null;
                }
            }
        });
    }

    public void closeGatt() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gatt != null) {
                    gatt.disconnect();
                    gatt.close();
                    gatt = null;
                    DebugLog.logInfo(logTag, "关闭连接...");
                }
            }
        });
    }

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            DebugLog.logInfo(logTag, "onConnectionStateChange status: " + status + " newState: " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                // Service discovery starts 1 s after the link comes up, while onConnected is
                // reported at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.logInfo(logTag, "启动服务发现:" + gatt.discoverServices());
                    }
                }, 1000);
                if (gattListener != null) {
                    gattListener.onConnected();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                DebugLog.logInfo(logTag, "启动服务发现失败，连接已断开");
                // The service cache is refreshed on every disconnect before deciding whether to
                // retry.
                refreshGattCache();
                if (!connected) {
                    retryCount++;
                    if (retryCount > maxRetries) {
                        releaseGatt();
                        if (gattListener != null) {
                            gattListener.onTimeout();
                        }
                    } else {
                        // After 1 s the old connection is closed and a new one started;
                        // connectGatt waits a further 500 ms, so attempts are about 1.5 s apart.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                releaseGatt();
                                reconnect();
                            }
                        }, 1000);
                    }
                } else {
                    // An established link that drops is not retried: the flag is reset, the
                    // connection closed and onTimeout reported.
                    connected = false;
                    closeGatt();
                    if (gattListener != null) {
                        gattListener.onTimeout();
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DebugLog.logInfo(logTag, "成功发现服务");
                // Looks up a fixed service and characteristic; without either, setup stops here
                // with only a log line and no listener call.
                BluetoothGattService wifiService = gatt.getService(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"));
                if (wifiService != null) {
                    writeCharacteristic = wifiService.getCharacteristic(UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"));
                    if(writeCharacteristic==null){
                        DebugLog.logInfo(logTag, "The write characteristic is null");
                        return;
                    }
                    BleConnector.this.gatt.setCharacteristicNotification(writeCharacteristic, true);

                    // Each descriptor gets ENABLE_NOTIFICATION_VALUE so the device's replies
                    // arrive in onCharacteristicChanged.
                    for (BluetoothGattDescriptor dp : writeCharacteristic.getDescriptors()) {
                        dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        BleConnector.this.gatt.writeDescriptor(dp);
                    }
                    // The MTU step waits 3 s after the descriptor writes are issued.
                    handler.sendEmptyMessageDelayed(MSG_ENABLE_IND, 3000);
                } else {
                    DebugLog.logInfo(logTag, "The special service is null");
                }
            } else {
                DebugLog.logInfo(logTag, "服务发现失败，错误码为:" + status);
                if (gattListener != null) {
                    gattListener.onFailed();
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DebugLog.logInfo(logTag, "写入成功 " + new String(characteristic.getValue()));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DebugLog.logInfo(logTag, "读取成功" + characteristic.getValue() + " " + new String(characteristic.getValue()));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is decoded with the platform default charset.
            final String data = new String(characteristic.getValue());
            DebugLog.logInfo(logTag, "onCharacteristicChanged, data:" + data);

            // A reply starting with the fixed prefix is reported as success; any other reply,
            // including an empty one, goes to onReceive, both after BleUtils.parseResult.
            if (!TextUtils.isEmpty(data) && data.startsWith("LP0.1:NETRES:DHCPOK:IP")) {
                if (gattListener != null) {
                    gattListener.onSuccess(BleUtils.parseResult(data));
                }
            } else {
                if (gattListener != null) {
                    gattListener.onReceive(BleUtils.parseResult(data));
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            DebugLog.logInfo(logTag, "onMtuChanged  , status:" + status + " mtu: " + mtu);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mtuNegotiated = true;
                // On success the write follows 2 s later; a failed MTU change reports onFailed.
                handler.sendEmptyMessageDelayed(MSG_WRITE_BLE, 2000);
            } else {
                if (gattListener != null) {
                    gattListener.onFailed();
                }
            }
        }
    };

    /**
     * Builds the payload from the stored ssid and password and sends it as an acknowledged write,
     * whose result only reaches the log in onCharacteristicWrite; with no connection it reports
     * onFailed instead.
     */
    private void writeData() {
        if (gatt != null) {
            String data = BleUtils.buildPayload(ssid, password);
            gatt.setCharacteristicNotification(writeCharacteristic, true);
            writeCharacteristic.setValue(data.getBytes());
            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            gatt.writeCharacteristic(writeCharacteristic);
        } else {
            if (gattListener != null) {
                gattListener.onFailed();
            }
        }
    }

    private List<ScanFilter> createScanFilters() {
        return new ArrayList<>();
    }

    private ScanSettings createScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        // Low-power mode trades slower discovery for less battery use within the 10 s window.
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
        return builder.build();
    }

    // BluetoothGatt.refresh() is hidden, so it is called by reflection to clear the service cache
    private void refreshGattCache() {
        // When gatt is already null the lookup throws, and the catch only logs, so the disconnect
        // handling goes on.
        try {
            Method method = gatt.getClass().getMethod("refresh");
            if (method != null) {
                DebugLog.logInfo(logTag, "refreshGatt: " + (boolean) method.invoke(gatt));
            }
        } catch (Exception e) {
            DebugLog.logInfo("refreshServices()", "An exception occured while refreshing device");
        }
    }

    private void reconnect() {
        // Skips the attempt if a link came up during the 1 s wait.
        if (!connected) {
            DebugLog.logInfo(logTag, "重连");
            connectGatt();
        }
    }
    private void connectGatt() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoConnect is false, so this is a single direct attempt; its result reaches
                // gattCallback, and the new connection replaces the gatt field.
                gatt = device.connectGatt(context, false, gattCallback);
            }
        }, 500);
    }

    public void setScanListener(BleScanCallback scanListener) {
        this.scanListener = scanListener;
    }

    public void setGattListener(GattListener gattListener) {
        this.gattListener = gattListener;
    }

}
