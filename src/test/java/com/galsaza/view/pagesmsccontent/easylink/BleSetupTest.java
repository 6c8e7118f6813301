/*
 * Checks the BLE branch of the speaker setup wizard under Robolectric. Permissions, the BLE
 * feature and an enabled adapter are set up first, and then the device list page starts a scan.
 * The test feeds two adverts straight into each registered scan callback, one carrying the speaker
 * mark and one without it. It expects a single listed row, after which the list step hands over to
 * the password step once the scan has ended.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import static com.galsaza.view.pagesmsccontent.easylink.Phone.step;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.easylink.speakersetup.BleDeviceListFragment;
import com.galsaza.view.pagesmsccontent.easylink.speakersetup.BlePasswordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** BLE setup: the scan keeps only speakers that advertise the maker's mark; one found goes on to the password. */
@RunWith(RobolectricTestRunner.class)
public class BleSetupTest {

    @Test
    public void theScanListsOnlyMarkedSpeakersAndOneFoundAsksForThePassword() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        LinkDeviceAddActivity activity = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup().get();
        // The device list is placed directly instead of being reached through the earlier wizard
        // steps.
        activity.replaceFragment(new BleDeviceListFragment(), true);
        // Waits until the page has registered a scan callback, because results delivered earlier
        // would reach no one.
        Phone.until("the scan", 5000, () -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        // the stack reports what it hears (Robolectric's own delivery matches no result against an empty filter list)
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert(adapter, "AA:BB:CC:00:00:01", "Speaker", "zentalia"));
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert(adapter, "AA:BB:CC:00:00:02", "Headset", "acme"));
        }
        ListView list = step(activity).getView().findViewById(R.id.vlist);
        // At least one row must appear before the clock jumps, so the listing is checked while the
        // scan is still running.
        Phone.until("the speaker listed", 5000, () -> list.getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the scan ends after 10 s
        Phone.until("the password step", 5000, () -> step(activity) instanceof BlePasswordFragment);
        // The count is still one, because the unmarked headset never joined the list.
        assertEquals(1, list.getAdapter().getCount());
    }

    /** An advertisement: the device's name, and the manufacturer-specific record (0xFF) with the given mark. */
    static ScanResult advert(BluetoothAdapter adapter, String mac, String name, String mark) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] m = mark.getBytes(StandardCharsets.US_ASCII), n = name.getBytes(StandardCharsets.US_ASCII);
        // Each record is a length byte counting the type byte plus the data, followed by the type
        // and the data; an 8-byte mark gives a length of 9.
        b.write(m.length + 1);
        b.write(0xFF);
        b.write(m, 0, m.length);
        b.write(n.length + 1);
        // 0x09 is the complete local name type.
        b.write(0x09);
        b.write(n, 0, n.length);
        return new ScanResult(device, ScanRecord.parseFromBytes(b.toByteArray()), -50, 0);
    }
}
