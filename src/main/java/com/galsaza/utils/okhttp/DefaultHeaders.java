/*
 * Builds the standard header pairs for HttpClient2 requests: JSON Accept, the current locale as
 * Accept-Language, and a circular-redirects flag. A new list is returned on each call, so callers
 * may append to it.
 */
package com.galsaza.utils.okhttp;

import com.galsaza.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultHeaders {
	public static List<HttpClient2.NameValuePair> getDefaultHeaders() {
		List<HttpClient2.NameValuePair> paramList = new ArrayList<HttpClient2.NameValuePair>();
		paramList.add(new HttpClient2.NameValuePair("http.protocol.allow-circular-redirects", "false"));
		paramList.add(new HttpClient2.NameValuePair("Accept", "application/json"));
		// Read at call time, so a locale change applies to later requests.
		paramList.add(new HttpClient2.NameValuePair("Accept-Language", LocaleUtils.getLocaleTag()));
		return paramList;
	}
}
