package com.galsaza.utils;

import java.util.Locale;

/**
 * Connectivity and the phone's UI language.
 */
public class NetworkUtils {

	public static boolean isConnected() {
		return NetworkUtils2.isNetworkAvailable();
	}

	private static String language() {
		return Locale.getDefault().getLanguage();
	}

	public static boolean isChinese() {
		return "zh".equals(language());
	}

	public static boolean isEnglish() {
		return "en".equals(language());
	}

	public static boolean isGerman() {
		return "de".equals(language());
	}

	public static boolean isSpanish() {
		return "es".equals(language());
	}

	public static boolean isFrench() {
		return "fr".equals(language());
	}

	public static boolean isPortuguese() {
		return "pt".equals(language());
	}

	public static boolean isItalian() {
		return "it".equals(language());
	}

	/** Chinese, Japanese or Korean: sentences are joined without a space. */
	public static boolean isCjkLocale() {
		String l = language();
		return "zh".equals(l) || "ja".equals(l) || "ko".equals(l);
	}
}
