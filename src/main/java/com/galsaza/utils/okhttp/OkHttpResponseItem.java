/*
 * Holds a response as read by HttpClient2: raw bytes, their string form, headers and status code.
 */
package com.galsaza.utils.okhttp;

import java.io.Serializable;

import okhttp3.Headers;

public class OkHttpResponseItem implements Serializable {

	public String body = "";
	public byte[] bytes;

	public Headers headers;
	public int code = 200;
}
