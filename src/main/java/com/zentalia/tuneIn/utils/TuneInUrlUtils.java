package com.zentalia.tuneIn.utils;

import org.teleal.cling.support.playqueue.callback.source.TextUtils2;

/**
 * Play URLs of TuneIn stations.
 */
public class TuneInUrlUtils {
	/** A stored search URL is kept XML-escaped (as sent in queue XML); this gives the plain URL. */
	public static String buildPlayUrl(String searchUrl) {
		return TextUtils2.unescapeText(searchUrl).trim();
	}
}
