// Stand-in for Cling 1.0 ModelUtil (org.teleal.cling.model.ModelUtil): UPnP time strings.
package org.teleal.cling.model;

public class ModelUtil {

	/** Seconds to "H:MM:SS". */
	public static String toTimeString(long seconds) {
		long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
		// Hours are not zero-padded here, so 65 gives "0:01:05"; Cling pads hours to two digits.
		return h + ":" + (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
	}

	/** "H+:MM:SS[.F+]" to seconds. */
	public static long fromTimeString(String time) {
		if (time.lastIndexOf('.') != -1)
			time = time.substring(0, time.lastIndexOf('.'));
		String[] split = time.split(":");
		if (split.length != 3)
			throw new IllegalArgumentException("Can't parse time string: " + time);
		return Long.parseLong(split[0].trim()) * 3600 + Long.parseLong(split[1]) * 60 + Long.parseLong(split[2]);
	}
}
