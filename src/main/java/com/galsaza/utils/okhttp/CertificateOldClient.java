/*
 * Lazily created, synchronized singleton SslHttpClient that loads the "certificate_old" asset with
 * the password from IxbenixNDK.securityPwd(); HttpClient2 selects it for security "https".
 */
package com.galsaza.utils.okhttp;

import com.galsaza.ndk.IxbenixNDK;

public class CertificateOldClient extends SslHttpClient {
	/**
	 * Runs from the SslHttpClient constructor before this class's fields are set, so it must not
	 * read instance state.
	 */
	@Override
	protected String getCertificatePassword() {
		return new IxbenixNDK().securityPwd();
	}

	private static CertificateOldClient instance;

	private CertificateOldClient() {
	}

	public static synchronized CertificateOldClient getInstance() {
		if (instance == null) {
			instance = new CertificateOldClient();
		}
		return instance;
	}

	@Override
	protected String getCertificateName() {
		return "certificate_old";
	}

}
