package com.galsaza.utils;

import java.nio.charset.Charset;

/**
 * Hex text (SSIDs and passwords are exchanged with the speaker as hex) and the little-endian
 * ints of the speaker's TCP packet header.
 */
public class BytesUtils {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
		}
		return sb.toString();
	}

	/** Hex digits of UTF-8 bytes back to text; null or odd-length/non-hex input is returned as is. */
	public static String hexToText(String hex) {
		if (hex == null || hex.length() % 2 != 0)
			return hex;
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				return hex;
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return new String(bytes, Charset.forName("UTF-8"));
	}

	public static int readInt(byte[] bs, int offset) {
		return (bs[offset] & 0xff) | (bs[offset + 1] & 0xff) << 8 | (bs[offset + 2] & 0xff) << 16
				| (bs[offset + 3] & 0xff) << 24;
	}

	public static void writeInt(byte[] bs, int offset, int value) {
		bs[offset] = (byte) value;
		bs[offset + 1] = (byte) (value >> 8);
		bs[offset + 2] = (byte) (value >> 16);
		bs[offset + 3] = (byte) (value >> 24);
	}
}
