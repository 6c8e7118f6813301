/*
 * Lazily created, synchronized singleton SslHttpClient that loads the "certificate_new" asset with
 * the password from IxbenixNDK.securityPwd1(); HttpClient2 selects it for security "https/2.0".
 */
package com.galsaza.utils.okhttp;

import com.galsaza.ndk.IxbenixNDK;

public class CertificateNewClient extends SslHttpClient {
	/**
	 * Runs from the SslHttpClient constructor before this class's fields are set, so it must not
	 * read instance state.
	 */
	@Override
	protected String getCertificatePassword() {
		return new IxbenixNDK().securityPwd1();
	}

	private static CertificateNewClient instance;

	private CertificateNewClient() {
	}

	public static synchronized CertificateNewClient getInstance() {
		if (instance == null) {
			instance = new CertificateNewClient();
		}
		return instance;
	}

	@Override
	protected String getCertificateName() {
		return "certificate_new";
	}

}
