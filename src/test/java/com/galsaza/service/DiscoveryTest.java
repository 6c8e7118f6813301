package com.galsaza.service;

import static org.junit.Assert.assertEquals;

import com.galsaza.model.DeviceItem;
import com.galsaza.testing.Await;
import com.galsaza.testing.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app finds a speaker on the network: SSDP search, description, device info, registry. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    @Test
    public void aSpeakerOnTheNetworkJoinsTheDeviceList() throws Exception {
        try (SpeakerStandIn speaker = new SpeakerStandIn("127.0.0.11=Kitchen")) {
            // Discovery runs on the app's threads, so the test polls while the main looper runs;
            // Await raises the 20 s given here to at least 30 s.
            Await.until("the speaker in DeviceManager", 20000, () -> find("127.0.0.11") != null);
            DeviceItem item = find("127.0.0.11");
            assertEquals("Kitchen", item.Name);
            assertEquals(item, DeviceManager.getInstance().getDeviceItem(item.uuid));
        }
    }

    /**
     * A linear scan of the device list by IP; it returns null until discovery has added the
     * speaker.
     */
    static DeviceItem find(String ip) {
        for (DeviceItem d : DeviceManager.getInstance().getDeviceList())
            if (ip.equals(d.IP))
                return d;
        return null;
    }
}
