package com.galsaza.utils.unsigned;

/**
 * Unsigned view of a 32-bit int.
 */
public final class UnsignedInts {
	private UnsignedInts() {
	}

	public static long toUnsignedLong(int value) {
		return value & 0xffffffffL;
	}
}
