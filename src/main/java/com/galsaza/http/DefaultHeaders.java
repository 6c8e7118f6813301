/*
 * Builds a new mutable list of three name/value pairs for HttpClient2 calls. The pairs are a
 * redirect flag set to false, a JSON Accept header, and the current locale tag from LocaleUtils as
 * Accept-Language.
 */
package com.galsaza.http;

import com.galsaza.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultHeaders {

    public static List<HttpClient2.Header> create() {
        List<HttpClient2.Header> headers = new ArrayList<HttpClient2.Header>();
        String name = "http.protocol.allow-circular-redirects";
        headers.add(new HttpClient2.Header(name, "false"));
        name = "Accept";
        headers.add(new HttpClient2.Header(name, "application/json"));
        name = "Accept-Language";
        headers.add(new HttpClient2.Header(name, LocaleUtils.getLocaleTag()));
        return headers;
    }
}
