// Stand-in for the vendor's native library com.galsaza.ndk.IxbenixNDK (JNI .so, not available): supplies no secrets.
package com.galsaza.ndk;

public class IxbenixNDK {

	/** Password of the old client certificate: none is known, so empty (the certificate stays unreadable). */
	public String securityPwd() {
		return "";
	}

	/** Password of the new client certificate: likewise empty. */
	public String securityPwd1() {
		return "";
	}

	/** The native password encryption is not available: the password goes on unchanged. */
	public String encryptPwd(String password) {
		return password;
	}
}
