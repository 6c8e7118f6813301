/*
 * Checks EasyLinkController from both ends. encode must turn network name, password and IP into a
 * sequence of packet lengths. beginSearch must send that sequence as UDP packets to the static
 * broadcastAddress and port until stopSearch is called, and then deliver onStop to the listener.
 */
package com.bravevan.library.smartlinkver2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** EasyLink: the Wi-Fi travels as UDP packet lengths, sent to the configured address. */
@RunWith(RobolectricTestRunner.class)
public class EasyLinkControllerTest {

	@Test
	public void lengthsCarrySsidKeyAddressAndChecksumInIndexedPairs() {
		byte[] ip = { (byte) 192, (byte) 168, 1, 23 };
		int[] l = EasyLinkController.encode("Home".getBytes(StandardCharsets.UTF_8), "pw1".getBytes(StandardCharsets.UTF_8), ip);
		// The sequence opens with three fixed lengths. After them, each payload byte takes two
		// lengths: 0x500 plus its index, then 0x100 plus the byte.
		assertArrayEquals(new int[] { 0x5AA, 0x5AB, 0x5AC }, java.util.Arrays.copyOf(l, 3));
		// n is the number of index/data pairs after the three-length header.
		int n = (l.length - 3) / 2;
		byte[] payload = new byte[n];
		for (int i = 0; i < n; i++) {
			assertEquals(0x500 + i, l[3 + 2 * i]);
			payload[i] = (byte) (l[4 + 2 * i] - 0x100);
		}
		// Payload layout: name length, key length, name bytes, key bytes, four address bytes, then
		// a checksum. For "Home" and "pw1", the address starts at 2+4+3 = 9.
		assertEquals(4, payload[0]);
		assertEquals(3, payload[1]);
		assertEquals("Home", new String(payload, 2, 4, StandardCharsets.UTF_8));
		assertEquals("pw1", new String(payload, 6, 3, StandardCharsets.UTF_8));
		assertArrayEquals(ip, java.util.Arrays.copyOfRange(payload, 9, 13));
		// The checksum is the low 8 bits of the unsigned sum of every payload byte before it.
		int sum = 0;
		for (int i = 0; i < n - 1; i++)
			sum += payload[i] & 0xFF;
		assertEquals(sum & 0xFF, payload[n - 1] & 0xFF);
	}

	@Test
	public void beginSearchSendsTheCycleToTheSettingAddressUntilStopped() throws Exception {
		try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			// The timeout makes a controller that sends nothing fail the test instead of hanging
			// it.
			receiver.setSoTimeout(5000);
			EasyLinkController.broadcastAddress = "127.0.0.1";
			EasyLinkController.port = receiver.getLocalPort();
			final CountDownLatch stopped = new CountDownLatch(1);
			EasyLinkController controller = new EasyLinkController();
			controller.setOnLinkingListener(new EasyLinkListener() {
				public void onTimeout() {
				}

				public void onSendFailure(Exception e) {
				}

				public void onStop() {
					stopped.countDown();
				}
			});
			Context context = RuntimeEnvironment.getApplication();
			controller.beginSearch(context, "secret");
			int[] first = new int[8];
			byte[] buf = new byte[2048];
			for (int i = 0; i < first.length; i++) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				receiver.receive(p);
				first[i] = p.getLength();
			}
			// Stopping before the assertions lets the latch show that onStop arrives within one
			// second.
			controller.stopSearch();
			assertTrue(stopped.await(1, TimeUnit.SECONDS));
			assertEquals(0x5AA, first[0]);
			assertEquals(0x5AC, first[2]);
			assertEquals(0x500, first[3]);
			assertEquals(0x501, first[5]);
			// first[6] is the data length paired with index 1, the key length: 0x100 + 6.
			assertEquals(0x100 + "secret".length(), first[6]);
		}
	}
}
