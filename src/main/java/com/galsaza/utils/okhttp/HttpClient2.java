/*
 * Wraps an OkHttpClient to send device HTTP requests asynchronously and report each result on the
 * Android main thread. Each public enqueue method builds a Request (plain GET, GET with headers,
 * url-encoded form POST or raw-body POST), enqueues it, converts the Response into an
 * OkHttpResponseItem and hands it to deliverSuccess or deliverFailure, which post to a main-looper
 * handler. getSync is the one blocking path. Static helpers map a device security string to a URL
 * scheme and to one of three singletons, two of which replace the client field with a
 * certificate-backed one.
 */
package com.galsaza.utils.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import config.AppConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient2 {

	public final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

	private final MediaType octetMediaType = MediaType.parse("application/octet-stream");

	/**
	 * Timeouts are read 30 s, write 10 s and connect 15 s; RetryInterceptor(1) sends a non-2xx
	 * request once more. SslHttpClient overwrites this field with a client that has the same
	 * timeouts but no retry interceptor.
	 */
	protected OkHttpClient client = new OkHttpClient.Builder().readTimeout(30L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).connectTimeout(15L, TimeUnit.SECONDS).addInterceptor(new RetryInterceptor(1)).build();

	/**
	 * Bound to the main looper, so every callback runs on the UI thread whatever thread OkHttp
	 * finished on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Not public; callers obtain instances through getClient, getClientBySecurity or a subclass
	 * getInstance.
	 */
	protected HttpClient2() {
	}

	/**
	 * Results arrive through raw-typed delivery as OkHttpResponseItem or null, so T should be
	 * OkHttpResponseItem or Object, or the bridge cast in onSuccess throws ClassCastException.
	 */
	public abstract static class ResponseCallback<T> {

		public abstract void onSuccess( T data);

		public abstract void onFailure(Exception e);

	}

	/**
	 * Serves both as a request header and as a form field; the fields are package-private, so only
	 * this package reads them.
	 */
	public static class NameValuePair {
		String name;
		String value;

		public NameValuePair() {
		};

		public NameValuePair(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}



	public void enqueue(String url, final ResponseCallback callback) {
		doEnqueue(url, callback);
	}

	/**
	 * Blocks the calling thread until the reply arrives; any exception, including one from calling
	 * on the main thread, yields null. Unlike the async paths, the item is returned for every
	 * status code, so callers check code themselves.
	 */
	public OkHttpResponseItem getSync(String url){
        return executeSync(url);
    }

    private OkHttpResponseItem executeSync(String url) {
        Request request = new Request.Builder().url(url).build();
        if (request == null) {
            return null;
        }

        Call call = this.client.newCall(request);
        try{
            Response response = call.execute();
            return toResponseItem(response);
        }catch ( Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public void enqueueWithHeaders(List<NameValuePair> params, String url, ResponseCallback callback) {
		doEnqueueWithHeaders(params, url, callback);
	}

	public void enqueueForm(String url, final ResponseCallback callback, List<NameValuePair> headerPairs, List<NameValuePair> formPairs) {
		doEnqueueForm(url, callback, headerPairs, formPairs);
	}

	public void enqueueBody(String url, final ResponseCallback callback, List<NameValuePair> headerPairs, String body) {
		doEnqueueBody(url, callback, headerPairs, body);
	}

	private void doEnqueueWithHeaders(List<NameValuePair> params, String url, final ResponseCallback callback) {
		// add headers
		Request request = buildRequest(url, params);
		if (request == null) {
			deliverFailure(callback, new Exception("okhttp Request is nullponter"));
			return;
		}

		Call call = this.client.newCall(request);
		if (call == null) {
			deliverFailure(callback, new Exception("okhttp call is nullponter"));
			return;
		}

		// Codes 200 to 299 and 304 reach onSuccess with the item; any other code reaches onFailure
		// with a generic exception and the item is dropped. A transport IOException goes to
		// onFailure unchanged.
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				OkHttpResponseItem resp = toResponseItem(response);
				if ((resp == null) || isSuccessCode(resp.code)) {
					deliverSuccess(callback, resp);
				} else {
					deliverFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				deliverFailure(callback, e);
			}
		});
	}

	/**
	 * Plain GET with no extra headers; results are routed as in doEnqueueWithHeaders.
	 */
	private void doEnqueue(String url, final ResponseCallback callback) {
		Request request = new Request.Builder().url(url).build();
		if (request == null) {
			deliverFailure(callback, new Exception("okhttp Request is nullponter"));
			return;
		}

		Call call = this.client.newCall(request);
		if (call == null) {
			deliverFailure(callback, new Exception("okhttp call is nullponter"));
			return;
		}

		call.enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				OkHttpResponseItem resp = toResponseItem(response);
				if ((resp == null) || isSuccessCode(resp.code)) {
					deliverSuccess(callback, resp);
				} else {
					deliverFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				deliverFailure(callback, e);
			}
		});
	}

	/**
	 * POSTs formPairs as an url-encoded FormBody, with headerPairs as headers; results are routed
	 * as in doEnqueueWithHeaders.
	 */
	private void doEnqueueForm(String url, final ResponseCallback callback, List<NameValuePair> headerPairs, List<NameValuePair> formPairs) {

		Request request = buildFormRequest(url, headerPairs, formPairs);
		if (request == null) {
			deliverFailure(callback, new Exception("okhttp Request is nullponter"));
			return;
		}

		Call call = this.client.newCall(request);
		if (call == null) {
			deliverFailure(callback, new Exception("okhttp Call is nullponter"));
			return;
		}

		call.enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				OkHttpResponseItem resp = toResponseItem(response);
				if ((resp == null) || isSuccessCode(resp.code)) {
					deliverSuccess(callback, resp);
				} else {
					deliverFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				deliverFailure(callback, e);
			}
		});
	}

	/**
	 * POSTs the string body with headerPairs as headers; results are routed as in
	 * doEnqueueWithHeaders.
	 */
	private void doEnqueueBody(String url, final ResponseCallback callback, List<NameValuePair> headerPairs, String body) {

		Request request = buildBodyRequest(url, headerPairs, body);
		if (request == null) {
			deliverFailure(callback, new Exception("okhttp Request is nullponter"));
			return;
		}

		Call call = this.client.newCall(request);
		if (call == null) {
			deliverFailure(callback, new Exception("okhttp Call is nullponter"));
			return;
		}

		call.enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				OkHttpResponseItem resp = toResponseItem(response);
				if ((resp == null) || isSuccessCode(resp.code)) {
					deliverSuccess(callback, resp);
				} else {
					deliverFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				deliverFailure(callback, e);
			}
		});
	}

	/**
	 * Posting rather than calling directly keeps callbacks on the main thread; a null callback is
	 * allowed and the result is then dropped.
	 */
	private void deliverFailure(final ResponseCallback callback, final Exception error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onFailure(error);
				}
			}
		});
	}

	private void deliverSuccess(final ResponseCallback callback, final Object data) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(data);
				}
			}
		});
	}

	/**
	 * addHeader is used, so a repeated name produces repeated header lines instead of replacing
	 * the first.
	 */
	private Request buildRequest(String url, List<NameValuePair> params) {
		Request.Builder builder = new Request.Builder();
		if (params != null) {
			for (NameValuePair param : params) {
				builder.addHeader(param.name, param.value);
			}
		}
		return builder.url(url).build();
	}

	private Request buildFormRequest(String url, List<NameValuePair> params, List<NameValuePair> formPairs) {
		Request.Builder builder = new Request.Builder();
		if (params != null) {
			for (NameValuePair param : params) {
				builder.addHeader(param.name, param.value);
			}
		}
		FormBody.Builder formPairBuilder = new FormBody.Builder();
		if (formPairs != null) {
			for (NameValuePair formPair : formPairs) {
				formPairBuilder.add(formPair.name, formPair.value);
			}
		}
		// With null or empty formPairs the request is still a POST, with an empty form body.
		FormBody formPair = formPairBuilder.build();
		return builder.url(url).post(formPair).build();

	}

	private Request buildBodyRequest(String url, List<NameValuePair> params, String body) {
		Request.Builder builder = new Request.Builder();
		if (params != null) {
			for (NameValuePair param : params) {
				builder.addHeader(param.name, param.value);
			}
		}
		// A null media type adds no Content-Type from the body, so callers supply one in
		// headerPairs when needed; OkHttp encodes the string as UTF-8 in this case.
		RequestBody requestBody = RequestBody.create((MediaType) null, body);
		return builder.url(url).post(requestBody).build();
	}

	/**
	 * Reads the whole body into memory, which consumes it, so the Response cannot be read again.
	 * Returns null only for a null response.
	 */
	private OkHttpResponseItem toResponseItem(Response response) {
		if (response == null) {
			return null;
		}

		OkHttpResponseItem result = new OkHttpResponseItem();
		try {
			try {
				result.bytes = response.body().bytes();
				// new String decodes with the platform default charset.
				result.body = new String(result.bytes);

				result.headers = response.headers();
				result.code = response.code();
				return result;

			} catch (IOException e) {
				// Headers and code are set only after the body is read, so here the item keeps
				// null headers, the default code 200, and the exception message as body.
				result.body = e.getMessage();
				return result;

			}
		} catch (Throwable e) {
		}
		// Reached when a non-IOException escapes, for example from a null body; the partly filled
		// item is returned.
		return result;
	}

    private boolean isSuccessCode(int i) {
        // Example: 204 and 304 succeed, 301 and 404 fail.
        return ((i >= 200) && (i < 300)) || (i == 304);
    }

	/**
	 * With AppConfig.forceHttps set, every security value, null included, counts as secure and as
	 * "https".
	 */
	private static boolean isSecure(String security) {
		return isHttps(security) || isHttp2(security);
	}

	private static boolean isHttps(String security) {
		if (AppConfig.forceHttps) {
			return true;
		}
		// Calling equals on the literal makes a null security plain false.
		return "https".equals(security);
	}

	private static boolean isHttp2(String security) {
		if (AppConfig.forceHttps) {
			return true;
		}
		return "https/2.0".equals(security);
	}

	/**
	 * Returns a prefix ending in "command=", to which the caller appends the command; only the
	 * scheme depends on security.
	 */
	public static String getDeviceBaseUrl(final DeviceItem item) {
		if (isSecure(item.devStatus.security)) {
			return "https://" + item.IP + "/httpapi.asp?command=";
		} else {
			return "http://" + item.IP + "/httpapi.asp?command=";
		}
	}

	public static String getParamBaseUrl(final DeviceInfoParam param) {
		if (isSecure(param.security)) {
			return "https://" + param.IP + "/httpapi.asp?command=";
		} else {
			return "http://" + param.IP + "/httpapi.asp?command=";
		}
	}

	/**
	 * Trace with forceHttps off: "https" gives CertificateOldClient, "https/2.0" gives
	 * CertificateNewClient, and null or any other value gives PlainHttpClient.
	 */
	public static HttpClient2 getClient(final DeviceItem item) {
		if (isSecure(item.devStatus.security)) {
			if (isHttps(item.devStatus.security)) {
				return CertificateOldClient.getInstance();
			} else {
				return CertificateNewClient.getInstance();
			}

		} else {
			return PlainHttpClient.getInstance();
		}
	}

	public static String getScheme(String security) {
		if (isSecure(security)) {
			return "https://";
		} else {
			return "http://";
		}
	}

	/**
	 * Same selection as getClient, from a bare security string.
	 */
	public static HttpClient2 getClientBySecurity(String security) {
		if (isSecure(security)) {
			if (isHttps(security)) {
				return CertificateOldClient.getInstance();
			} else {
				return CertificateNewClient.getInstance();
			}

		} else {
			return PlainHttpClient.getInstance();
		}
	}

}
