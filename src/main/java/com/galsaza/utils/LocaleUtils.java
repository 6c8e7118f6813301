package com.galsaza.utils;

import java.util.Locale;

/**
 * The phone's language as an IETF tag, sent as Accept-Language and country code.
 */
public class LocaleUtils {
	public static String getLocaleTag() {
		return Locale.getDefault().toLanguageTag();
	}
}
