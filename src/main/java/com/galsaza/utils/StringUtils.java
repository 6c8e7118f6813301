package com.galsaza.utils;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * String checks used by the UI and the models.
 */
public class StringUtils {

	/** Longest name or search text accepted, in UTF-8 bytes. */
	public static final int MAX_TEXT_BYTES = 64;

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern NAME = Pattern.compile("^\\w+$");

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	/** Empty or whitespace only. */
	public static boolean isBlank(CharSequence s) {
		return s == null || s.toString().trim().length() == 0;
	}

	public static boolean isValidEmail(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	/** Only letters, digits and underscores, at least one. */
	public static boolean isValidName(String s) {
		return s != null && NAME.matcher(s).matches();
	}

	public static boolean isValidLength(String s) {
		return s != null && s.getBytes(Charset.forName("UTF-8")).length <= MAX_TEXT_BYTES;
	}

	/** A Wi-Fi (WPA) password: 8 to 63 characters. */
	public static boolean isValidPassword(String s) {
		return s != null && s.length() >= 8 && s.length() <= 63;
	}

	/** First letter upper case, the rest lower case: "Your Email" gives "Your email", "OFF" "Off". */
	public static String format(String s) {
		if (isEmpty(s))
			return s;
		return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
	}

	public static String formatStatus(String s) {
		return format(s);
	}
}
