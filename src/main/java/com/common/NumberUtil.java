package com.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lenient number parsing.
 */
public class NumberUtil {
	private static final Pattern LAST_NUMBER = Pattern.compile("(-?\\d+)\\D*$");

	/** The last integer in the text ("ch 6" gives 6, "tips_0012" gives 12); 0 when there is none. */
	public static int parseInt(String text) {
		if (text == null)
			return 0;
		Matcher m = LAST_NUMBER.matcher(text.trim());
		try {
			return m.find() ? Integer.parseInt(m.group(1)) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
