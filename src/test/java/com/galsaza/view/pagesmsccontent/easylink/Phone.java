package com.galsaza.view.pagesmsccontent.easylink;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The phone's Wi-Fi as the setup screens read it (Robolectric shadows), and what the wizard shows. */
public class Phone {
    /** The phone is on Wi-Fi ssid with address 127.0.0.1; gateway is the network's router (a speaker's AP address on its hotspot). */
    public static void onWifi(String ssid, String gateway) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        byte[] g = InetAddress.getByName(gateway).getAddress();
        dhcp.gateway = (g[0] & 0xff) | (g[1] & 0xff) << 8 | (g[2] & 0xff) << 16 | (g[3] & 0xff) << 24;
        shadowOf(wm).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Like Await.until, but the paused clock moves on 50 ms a round: the setup screens' spinners turn forever,
     * and a frame that moves the clock itself (Robolectric's default) never lets idle() end.
     */
    public static void until(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        ShadowChoreographer.setPaused(true);
        long end = System.currentTimeMillis() + Math.max(timeoutMs, 30000); // as Await.until
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (Boolean.TRUE.equals(condition.call()))
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    public static Fragment step(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
    }

    public static DeviceItem device(String ip) {
        for (DeviceItem d : DeviceManager.getInstance().getDeviceList())
            if (ip.equals(d.IP))
                return d;
        return null;
    }
}
