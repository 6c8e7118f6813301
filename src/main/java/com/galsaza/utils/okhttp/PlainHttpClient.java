/*
 * Lazily created, synchronized singleton using HttpClient2's default client without a certificate;
 * chosen for non-secure devices.
 */
package com.galsaza.utils.okhttp;

public class PlainHttpClient extends HttpClient2 {
	private static PlainHttpClient instance;
	private PlainHttpClient(){

	}

	public static synchronized PlainHttpClient getInstance(){
		if( instance == null ){
			instance = new PlainHttpClient();
		}

		return instance;
	}
}
