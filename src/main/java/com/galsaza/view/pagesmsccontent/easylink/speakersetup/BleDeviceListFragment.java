/*
 * Scans for Bluetooth LE speakers and lists them so the user can pick one for Wi-Fi setup.
 * onResume first looks up the Bluetooth adapter, then checks location permissions, asks to enable
 * Bluetooth if it is off, and only then starts a scan through BleScanner. Found devices go into
 * both the adapter's list and devicesByAddress, which drops repeats by MAC. When the scanner
 * reports the end of a scan, the handler picks the next page: exactly one device opens
 * BlePasswordFragment for it, none opens SpeakerWifiSettingFragment, and two or more stay listed
 * for the user to choose.
 */
package com.galsaza.view.pagesmsccontent.easylink.speakersetup;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.RefreshLayout;
import com.galsaza.view.pagesmsccontent.easylink.BaseLinkFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.SpeakerWifiSettingFragment;
import com.galsaza.view.pagesmsccontent.easylink.adapter.BleDeviceAdapter;
import com.galsaza.view.pagesmsccontent.easylink.callback.BleScanCallback;
import com.galsaza.view.pagesmsccontent.easylink.model.BleDevice;
import com.galsaza.view.pagesmsccontent.easylink.protocol.BleScanner;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * SpeakerSetup - BleDeviceListFragment
 *
 */
public class BleDeviceListFragment extends BaseLinkFragment {

    public RefreshLayout refreshLayout;
    private View contentView;
    private ListView listView;
    private BleDeviceAdapter adapter;
    private BleScanner scanner;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Keyed by MAC address. It outlives view recreation, so initViews fills each new adapter with
     * the devices already found.
     */
    private ConcurrentHashMap<String, BleDevice> devicesByAddress = new ConcurrentHashMap<>();
    /**
     * Stops startScan from starting a second scan while one runs. It is cleared when a scan
     * finishes or when onCreateView replaces the scanner.
     */
    private boolean scanning = false;
    private boolean refreshing = false;
    /**
     * Lets the permission prompt appear at most once per fragment instance. If the user denies it,
     * later onResume calls start no scan.
     */
    private boolean permissionRequested = false;

    /**
     * Runs the post-scan decision on the main thread, because onScanFinished sends message 1 here.
     * The message content is never read.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            refreshing = false;
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // The fragment may be detached by the time the scan ends, and navigating would then
            // need an activity that is null.
            if (getActivity() == null) {
                return;
            }
            // Example: 1 device connects straight away, 0 devices opens the empty page, and 3
            // devices do nothing here, so the list stays up for selection.
            int listCount = adapter.getCount();
            if (listCount == 1) {
                connectDevice(adapter.getDevices().get(0));
            } else if (listCount < 1) {
                showEmptyPage();
            }
        }
    };

    private void connectDevice(BleDevice device) {
        BlePasswordFragment fragment = new BlePasswordFragment();
        fragment.setDevice(device.getDevice());
        ((LinkDeviceAddActivity)getActivity()).replaceFragment(fragment, true);
    }

    private void showEmptyPage() {
        SpeakerWifiSettingFragment fragment = new SpeakerWifiSettingFragment();
        ((LinkDeviceAddActivity)getActivity()).replaceFragment(fragment, true);
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        // The inflated view is kept across view recreation, so the same layout and field lookups
        // are reused.
        if (this.contentView == null) {
            this.contentView = paramLayoutInflater.inflate(R.layout.frag_easy_speaker_ble_list, null);
        }

        // A new scanner is made on every onCreateView. The previous one is stopped and released
        // first, and onDestroy stops and releases the last one.
        if (scanner != null) {
            scanner.stopScan();
            scanner.release();
            scanning = false;
        }
        scanner = new BleScanner(getActivity());
        initViews();
        bindListeners();
        onPostInit();
        return this.contentView;
    }

    public void initViews() {
        this.refreshLayout = (RefreshLayout)this.contentView.findViewById(R.id.swipe_layout);
        this.listView = (ListView) this.contentView.findViewById(R.id.vlist);
        // The adapter gets a copy of the map's values. From then on onDeviceFound adds to the
        // adapter's list and to the map separately, so the two must be updated together.
        adapter = new BleDeviceAdapter(getActivity(), new ArrayList<BleDevice>(devicesByAddress.values()));
        this.listView.setAdapter(adapter);
    }

    /**
     * Stores the system adapter in bluetoothAdapter for requestEnableAndScan. On failure it only
     * shows a toast, which leaves bluetoothAdapter null, so no scan is requested.
     */
    private void checkBluetooth() {
        if (!getActivity().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(getActivity(), "not support", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(getActivity(), "否支持蓝牙", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    public void bindListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh waits 10 seconds (10 * 1000 ms) and then scans with no loading
                // overlay. startScan ignores the request if a scan is still running.
                refreshing = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startScan(false);
                    }
                }, 10 * 1000);
            }
        });

        adapter.setDeviceSelectListener(new BleDeviceAdapter.DeviceSelectListener() {
            @Override
            public void onDeviceSelected(BleDevice device) {
                //switch to password page
                BlePasswordFragment fragment = new BlePasswordFragment();
                fragment.setDevice(device.getDevice());
                ((LinkDeviceAddActivity)getActivity()).replaceFragment(fragment, true);
            }
        });

        // The vbtn1 button goes back one page.
        this.contentView.findViewById(R.id.vbtn1)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                });

    }

    @Override
    protected void handleBack()
    {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     *  @ Title - Needed for subclass to implement
     */
    public void onPostInit()
    {

    } // end onPostInit

    @Override
    public void onResume()
    {
        super.onResume();

        DebugLog.logInfo("MUZO-UI", "BLELIST onResume");
        // Order matters: checkBluetooth sets bluetoothAdapter, which requestEnableAndScan needs.
        // In the other order the first resume would scan nothing.
        checkBluetooth();
        checkPermissionsAndScan();
    }

    private BleScanCallback scanCallback = new BleScanCallback() {
        @Override
        public void onStart() {
            // The loading view is already shown by startScan.
        }

        @Override
        public void onScanFinished() {
            // Removes the loading overlay shown by startScan(true) and clears scanning so a later
            // refresh can scan again.
            WAApplication.instance.showLoading(getActivity(), false, null);
            refreshing = false;
            scanning = false;
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onDeviceFound(BleDevice device) {
            BluetoothDevice d = device.getDevice();
            String mac = d.getAddress();
            // A second result with the same MAC address leaves both the list and the map
            // unchanged.
            if (!devicesByAddress.containsKey(mac)) {
                adapter.getDevices().add(device);
                devicesByAddress.put(mac, device);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * showLoading decides whether an overlay with the search text covers the screen. The first
     * scan uses it and refresh scans don't.
     */
    private void startScan(boolean showLoading) {
        if (scanning) {
            return;
        }
        scanning = true;

        if (scanner != null) {
            if (showLoading) {
                WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.search_ble_device));
            }
            scanner.startScan(scanCallback);
        }
    }

    private void checkPermissionsAndScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Scanning needs both coarse and fine location. If either is missing, both are
            // requested under request code 1.
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                requestEnableAndScan();
            } else if (!permissionRequested) {
                permissionRequested = true;
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION },
                        1);
            }
        } else {
            requestEnableAndScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // Only the first result, coarse location, is checked before scanning.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestEnableAndScan();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 here belongs to the enable-Bluetooth intent from requestEnableAndScan.
        // Permissions use the same number, but the two arrive through different callbacks.
        if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // If the user turned Bluetooth on, a scan starts with the loading overlay; if they
            // refused, this page is left.
            if (resultCode == Activity.RESULT_OK) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startScan(true);
                    }
                });
            } else {
                //cancel
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    private void requestEnableAndScan() {
        if (bluetoothAdapter != null) {
            // If Bluetooth is off, the system dialog is shown and the scan waits for
            // onActivityResult; if it is on, the scan starts now.
            if (!bluetoothAdapter.isEnabled()) {
                startActivityForResult(
                        new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
            } else {
                startScan(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending refresh runnable or post-scan message so neither runs after the
        // fragment is gone.
        handler.removeCallbacksAndMessages(null);
        WAApplication.instance.showLoading(getActivity(), false, null);
        if (scanner != null) {
            scanner.stopScan();
            scanner.release();
        }
    }
} // end class BleDeviceListFragment
