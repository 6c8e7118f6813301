package com.zentalia.tuneIn.utils;

import org.teleal.cling.support.playqueue.callback.source.TextUtils2;

/**
 * Display form of TuneIn titles: entities decoded, blanks collapsed.
 */
public class TextFormatter {
	public static String format(String text) {
		return TextUtils2.unescapeText(text).trim().replaceAll("\\s+", " ");
	}
}
