/*
 * OkHttp interceptor that repeats a request while the reply is not 2xx, up to maxRetries extra
 * attempts, closing each rejected response first so its connection is released. With maxRetries 1,
 * a 500 then a 200 returns the 200 after two attempts, while two 500s return the second 500.
 * IOExceptions from proceed are not retried and propagate.
 */
package com.galsaza.utils.okhttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
	public int maxRetries;
	private int retryCount = 0;

	public RetryInterceptor(int maxRetry) {
		this.maxRetries = maxRetry;
	}

	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
		Request request = chain.request();

		// Counted in a local per call, so concurrent requests through one interceptor don't share
		// a count.
		int retryCount = 0;
		// try the request
		com.nostra13.universalimageloader.utils.L.d("retryNum=" + retryCount);

		Response response = chain.proceed(request);

		while (!response.isSuccessful() && retryCount < maxRetries) {
			retryCount++;
			com.nostra13.universalimageloader.utils.L.d("retryNum=" + retryCount);

			// try the request
			response.close();
			response = chain.proceed(request);
		}
		return response;
	}
}
