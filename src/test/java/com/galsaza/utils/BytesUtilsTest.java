/*
 * Checks BytesUtils. Hex text of UTF-8 bytes must decode back to the same string, and
 * writeInt/readInt must store an int at an offset with the low byte first.
 */
package com.galsaza.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Hex SSIDs/passwords exchanged with the speaker and its TCP header ints. */
public class BytesUtilsTest {

	@Test
	public void hexTextRoundTripsUtf8() throws Exception {
		String ssid = "Café 5G";
		String hex = BytesUtils.bytesToHex(ssid.getBytes("UTF-8"));
		// é takes the two bytes c3 a9 in UTF-8, so seven characters give eight bytes, or sixteen
		// hex digits.
		assertEquals("436166c3a9203547", hex);
		assertEquals(ssid, BytesUtils.hexToText(hex));
	}

	@Test
	public void headerIntsAreLittleEndian() {
		byte[] bs = new byte[8];
		BytesUtils.writeInt(bs, 4, 0x20189618);
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0x18, (byte) 0x96, 0x18, 0x20 }, bs);
		assertEquals(0x20189618, BytesUtils.readInt(bs, 4));
	}
}
