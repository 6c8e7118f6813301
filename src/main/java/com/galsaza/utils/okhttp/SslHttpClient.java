/*
 * Builds an HTTP client that presents a client certificate over TLS. The constructor calls
 * createSslSocketFactory, which makes sure a copy of the asset named by getCertificateName exists
 * in the app's files directory, writing it with writeCertificateFile on first use, then loads it
 * as a PKCS12 keystore with getCertificatePassword and builds a TLS socket factory from its key
 * managers. Subclasses supply the name and password; because these are called from this
 * constructor, overrides run before subclass fields are initialised and must not depend on them.
 */
package com.galsaza.utils.okhttp;

import com.galsaza.app.WAApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class SslHttpClient extends HttpClient2 {
	// Decodes the XOR-obfuscated certificate asset into the file at the given path.
	protected boolean writeCertificateFile(String certName) {
		// The asset is opened by getCertificateName() while certName is only the output path; an
		// existing file is truncated and rewritten.
		try {
			InputStream is = WAApplication.instance.getResources().getAssets().open(getCertificateName());
			File file = new File(certName);
			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream to = new FileOutputStream(certName);
			// Copies one byte at a time; write(int) keeps the low eight bits of b ^ getXorKey().
			int b = is.read();
			while (b != -1) {
				to.write(b ^ getXorKey());
				b = is.read();
			}

			is.close();
			to.close();

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// createSslSocketFactory ignores this result; a failed write shows up there when the
			// file is opened or loaded, and the factory becomes null.
			return false;
		}
	}

	protected SSLSocketFactory createSslSocketFactory() {
		// Read outside the inner try, so a null password is caught only by the outer Throwable
		// handler, which yields null.
		String certPassword = getCertificatePassword();
		try {
			FileInputStream trustStream = null;

			try {
				// The written copy is reused on every later run; a changed asset takes effect only
				// after this file is deleted.
				String certName = WAApplication.instance.getFilesDir().getAbsolutePath() + File.separator + getCertificateName();
				File cert = new File(certName);

				if (!cert.exists()) {
					writeCertificateFile(certName);
					trustStream = new FileInputStream(cert);
				} else {
					trustStream = new FileInputStream(cert);
				}

				KeyStore trustStore = KeyStore.getInstance("PKCS12");
				// The same password opens the store and, below, recovers the private key; a wrong
				// one fails with IOException or UnrecoverableKeyException and the method returns
				// null.
				trustStore.load(trustStream, certPassword.toCharArray());
				// KeyManagerFactory充当基于密钥内容源的密钥管理器的工厂。
				KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
				keyManagerFactory.init(trustStore, certPassword.toCharArray());
				// SSLContext的实例表示安全套接字协议的实现，它充当用于安全套接字工厂或
				// SSLEngine 的工厂。
				// 使用 TLS 协议获取 SSLContext 的实例。
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(keyManagerFactory.getKeyManagers(), new X509TrustManager[] { new TrustAllManager() }, new SecureRandom());
				return sslContext.getSocketFactory();

			} catch (KeyStoreException e) {
				// Each checked failure is logged and turns into a null factory.
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (CertificateException e) {
				e.printStackTrace();
				return null;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return null;
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
				return null;
			} catch (KeyManagementException e) {
				e.printStackTrace();
				return null;
			} finally {
				// Closes the stream on every path, success or failure.
				if (trustStream != null) {
					try {
						trustStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Throwable e) {
		}
		// Also reached after the outer catch absorbs any other throwable.
		return null;
	}

	/**
	 * Returns the asset name of the client certificate.
	 */
	protected String getCertificateName() {
		return "";
	};

	protected String getCertificatePassword() {
		return "";
	};

	/**
	 * Final, so every subclass writes its certificate file with the same key.
	 */
	protected final int getXorKey() {
		return 2;
	}

	public SslHttpClient() {
		super();
		// Runs after super(), so the client built by HttpClient2's field initialiser is discarded
		// and replaced below.
		SSLSocketFactory sslSocketFactory = createSslSocketFactory();
		// Same timeouts as the base client but no RetryInterceptor, so certificate clients never
		// retry.
		client = new OkHttpClient.Builder().readTimeout(30L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).connectTimeout(15L, TimeUnit.SECONDS).hostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String s, SSLSession sslSession) {
				return true;
			}
		}).sslSocketFactory(sslSocketFactory).build();
	}

}
