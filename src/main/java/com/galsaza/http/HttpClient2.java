/*
 * Wraps one shared OkHttpClient behind static methods that send GET, POST, PUT and DELETE requests
 * with form, JSON or file bodies. Each public static call gets the lazily created singleton, and a
 * private builder turns its Header lists into an OkHttp Request. The call is then enqueued on
 * OkHttp's own threads. When a response arrives, its body is read on that background thread into
 * an OkHttpResponseItem, and the result or failure is posted to the Android main thread through
 * one Handler, so callbacks can touch the UI. getSync is the one blocking path and returns its
 * item directly.
 */
package com.galsaza.http;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.utils.okhttp.OkHttpResponseItem;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient2 {

    /**
     * Public so callers can build their own JSON bodies; within this class only the PUT JSON
     * builder uses it.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Content type given to every file upload body, whatever the file holds.
     */
    private static final MediaType OCTET_STREAM_MEDIA_TYPE = MediaType.parse("application/octet-stream");

    /**
     * Created on the first getInstance call and never cleared here, so every request shares one
     * client and one Handler.
     */
    private static HttpClient2 sInstance;

    /**
     * Shared by every request, so OkHttp reuses its connection pool and dispatcher threads across
     * calls.
     */
    private OkHttpClient client;

    /**
     * Bound to the main looper, so runnables posted by notifySuccess and notifyFailure run on the
     * UI thread no matter which OkHttp thread posts them.
     */
    private Handler mainHandler;

    private HttpClient2() {
        // Reads wait up to 30 s for data, writes up to 10 s and connects up to 15 s. A timeout
        // surfaces as an IOException through onFailure for enqueued calls, or as null from
        // executeSync.
        client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS).build();
        // Looper.getMainLooper works from any thread, so the first getInstance call need not run
        // on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so two threads calling at once cannot each build a client; after the first call
     * it only returns the cached instance.
     */
    private static synchronized HttpClient2 getInstance() {
        if (sInstance == null) {
            sInstance = new HttpClient2();
        }
        return sInstance;
    }

    /**
     * Results arrive on the main thread through callback; a null callback silently drops them.
     */
    public static void getAsync(List<Header> headers, String url, com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback) {
        getInstance().enqueueGet(headers, url, callback);
    }

    /**
     * Blocks the calling thread until the whole body has been read. It sends no custom headers and
     * returns null on any exception.
     */
    public static OkHttpResponseItem getSync(String url) {
        return getInstance().executeSync(url);
    }

    /**
     * Any exception, including the RuntimeException that parseResponse throws for a failed body
     * read, is printed and turned into null. Callers therefore get null both for network failures
     * and for a null response.
     */
    private OkHttpResponseItem executeSync(String url) {
        Request request = new Request.Builder()
                .url(url).build();
        if (request == null) {

            return null;
        }

        Call call = client.newCall(request);

        try {
            Response response = call.execute();
            return parseResponse(response);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parameter order differs from the private method: the header list comes first here but is
     * passed last to enqueueDelete.
     */
    public static void deleteAsync(List<Header> header, String url, com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback) {
        getInstance().enqueueDelete(url, callback, header);
    }

    /**
     * Sends a DELETE with neither custom headers nor a request body of its own.
     */
    public static void deleteAsync(String url, com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback) {
        getInstance().enqueueDelete(url, callback);
    }

    public static void getAsync(String url, com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback) {
        getInstance().enqueueGet(url, callback);
    }

    /**
     * The list given here becomes form fields of the POST body, not HTTP headers; see
     * buildFormRequest.
     */
    public static void postFormAsync(String url,
                                     com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback, List<Header> header) {
        getInstance().enqueueForm(url, callback, header);
    }

    /**
     * Sends header as real request headers and hastParams as url-encoded form fields in a POST
     * body.
     */
    public static void postParamsAsync(String url,
                                       com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback, List<Header> header,
                                       List<Header> hastParams) {
        getInstance().enqueueParams(url, callback, header, hastParams);
    }

    /**
     * hastParams is the raw JSON text sent as the POST body; header entries become request
     * headers.
     */
    public static void postJsonAsync(String url,
                                     com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback, List<Header> header,
                                     String hastParams) {
        getInstance().enqueueJson(url, callback, header, hastParams);
    }

    /**
     * Sends the file's bytes as the body of a PUT, not a POST, labelled application/octet-stream.
     */
    public static void uploadAsync(String url,
                                   com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback, List<Header> header,
                                   File file) {
        getInstance().enqueueUpload(url, callback, header, file);
    }

    /**
     * Same as postJsonAsync, but uses PUT and labels the body as UTF-8 JSON.
     */
    public static void putJsonAsync(String url,
                                    com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback, List<Header> header,
                                    String hastParams) {
        getInstance().enqueuePutJson(url, callback, header, hastParams);
    }

    /**
     * Same as postParamsAsync, but the form body is sent with PUT.
     */
    public static void putParamsAsync(String url,
                                      com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback, List<Header> header,
                                      List<Header> hastParams) {
        getInstance().enqueuePutParams(url, callback, header, hastParams);
    }

    /**
     * Every enqueue method follows one pattern: build the request, create a Call on the shared
     * client, and enqueue it. OkHttp then calls exactly one of onFailure or onResponse on a
     * background thread, and both hand off to the main thread.
     */
    private void enqueueGet(List<Header> headers, String url,
                            final com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback) {
        Request request = buildGetRequest(url, headers);
        if (request == null) {

            return;
        }

        Call call = client.newCall(request);
        if (call == null) {

            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures such as DNS, connect errors or timeouts land here before any
                // response exists.
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {

                // The body is read here, off the UI thread. Any response, including an HTTP error
                // code or an item partly filled after an unexpected error, is reported as success;
                // transport failures and I/O failures while reading the body reach onFailure.
                deliverResponse(callback, response);
            }
        });
    }

    /**
     * Plain GET without custom headers, built inline instead of through buildGetRequest.
     */
    private void enqueueGet(String url,
                            final com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback) {
        Request request = new Request.Builder()
                .url(url).build();
        if (request == null) {

            return;
        }

        Call call = client.newCall(request);
        if (call == null) {

            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {

                deliverResponse(callback, response);
            }
        });
    }

    private void enqueueForm(String url,
                             final com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback, List<Header> headers) {
        // Whatever pairs headers holds, such as a list from DefaultHeaders, are sent as form
        // fields; the request itself gets no added headers.
        Request request = buildFormRequest(url, headers);
        if (request == null) {

            return;
        }

        Call call = client.newCall(request);
        if (call == null) {

            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {

                deliverResponse(callback, response);
            }
        });
    }

    private void enqueueParams(String url,
                               final com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback, List<Header> headers,
                               List<Header> params) {
        // Headers and params stay apart: the first go on the request, the second into the form
        // body.
        Request request = buildParamsRequest(url, headers, params);
        if (request == null) {

            return;
        }

        Call call = client.newCall(request);
        if (call == null) {

            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {

                deliverResponse(callback, response);
            }
        });
    }

    private void enqueueJson(final String url,
                             final com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback, List<Header> headers,
                             String jsonBody) {
        Request request = buildJsonRequest(url, headers, jsonBody);
        if (request == null) {

            return;
        }

        Call call = client.newCall(request);
        if (call == null) {

            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {

                deliverResponse(callback, response);
            }
        });
    }

    private void enqueueUpload(String url,
                               final com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback, List<Header> headers,
                               File file) {
        // The file is not read here; its body reads it only when OkHttp writes the request, so an
        // unreadable file fails later through onFailure.
        Request request = buildUploadRequest(url, headers, file);
        if (request == null) {

            return;
        }

        Call call = client.newCall(request);
        if (call == null) {

            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {

                deliverResponse(callback, response);
            }
        });
    }

    private void enqueueDelete(String url,
                               final com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback) {
        // Built inline; it differs from buildRequest only in adding no headers.
        Request request = new Request.Builder()
                .url(url).delete().build();
        if (request == null) {

            return;
        }

        Call call = client.newCall(request);
        if (call == null) {

            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {

                deliverResponse(callback, response);
            }
        });
    }

    private void enqueueDelete(String url,
                               final com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback, List<Header> headers) {
        // buildRequest is the DELETE builder despite its general name, so this overload sends the
        // headers with a DELETE.
        Request request = buildRequest(url, headers);
        if (request == null) {

            return;
        }

        Call call = client.newCall(request);
        if (call == null) {

            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {

                deliverResponse(callback, response);
            }
        });
    }

    private void enqueuePutParams(String url,
                                  final com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback, List<Header> headers,
                                  List<Header> params) {
        // Request headers come from headers and the form body from params, sent with PUT.
        Request request = buildPutParamsRequest(url, headers, params);
        if (request == null) {

            return;
        }

        Call call = client.newCall(request);
        if (call == null) {

            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {

                deliverResponse(callback, response);
            }
        });
    }

    private void enqueuePutJson(String url,
                                final com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback, List<Header> headers,
                                String body) {
        // The body string is labelled with JSON_MEDIA_TYPE, unlike the POST JSON path.
        Request request = buildPutJsonRequest(url, headers, body);
        if (request == null) {

            return;
        }

        Call call = client.newCall(request);
        if (call == null) {

            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {

                deliverResponse(callback, response);
            }
        });
    }

    /**
     * Posts even when callback is null; the null check runs later on the main thread, where the
     * runnable then does nothing. The exception is passed on unchanged.
     */
    private void notifyFailure(final com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback, final Exception exception) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(exception);
                }
            }
        });
    }

    /**
     * result is the OkHttpResponseItem from parseResponse, or null for a null response, handed
     * over typed as Object.
     */
    private void notifySuccess(final com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback, final Object result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Reads the body, then picks the outcome. A RuntimeException from parseResponse means the body
     * read failed, and its IOException cause is unwrapped so callers see the same type as a
     * transport failure. For example, a read timeout midway through the body reaches onFailure as
     * that IOException, not as the wrapper.
     */
    private void deliverResponse(final com.galsaza.utils.okhttp.HttpClient2.ResponseCallback callback, Response response) {
        OkHttpResponseItem item;
        try {
            item = parseResponse(response);
        } catch (RuntimeException e) {
            notifyFailure(callback, e.getCause() instanceof IOException ? (IOException) e.getCause() : e);
            return;
        }
        notifySuccess(callback, item);
    }

    /**
     * Name/value pair used both for HTTP headers and for form fields. The fields are
     * package-private, so only classes in com.galsaza.http can set them directly; the no-argument
     * constructor leaves both null.
     */
    public static class Header {
        String name;
        String value;

        public Header() {

        }

        public Header(String name, String value) {
            this.name = name;
            this.value = value;
        }

    }

    /**
     * Adds headers in list order with addHeader, which appends rather than replaces, so a name
     * listed twice is sent twice. The request is always a DELETE.
     */
    private Request buildRequest(String url, List<Header> header_list) {
        Request.Builder requestBuilder = new Request.Builder();
        if (header_list != null) {
            for (Header h : header_list) {
                requestBuilder.addHeader(h.name, h.value);
            }
        }
        return requestBuilder.url(url).delete().build();
    }

    /**
     * Same header handling, and no method is set, so OkHttp's default GET is used.
     */
    private Request buildGetRequest(String url, List<Header> header_list) {
        Request.Builder requestBuilder = new Request.Builder();
        if (header_list != null) {
            for (Header h : header_list) {
                requestBuilder.addHeader(h.name, h.value);
            }
        }
        return requestBuilder.url(url).build();
    }

    /**
     * Each pair in header_list becomes a url-encoded form field; no request headers are added. A
     * null or empty list yields an empty form body.
     */
    private Request buildFormRequest(String url, List<Header> header_list) {
        FormBody.Builder formEncodingBuilder = new FormBody.Builder();
        if (header_list != null) {
            for (Header h : header_list) {
                formEncodingBuilder.add(h.name, h.value);
            }
        }
        FormBody formBody = formEncodingBuilder
                .build();
        Request request = new Request.Builder().url(url)
                .post(formBody).build();
        return request;
    }

    private Request buildParamsRequest(String url, List<Header> header_list,
                                       List<Header> params) {
        Request.Builder requestBuilder = new Request.Builder();
        if (header_list != null) {
            for (Header h : header_list) {
                requestBuilder.addHeader(h.name, h.value);
            }
        }

        FormBody.Builder formEncodingBuilder = new FormBody.Builder();

        // A null params list gives an empty form body instead of failing.
        if (params != null) {
            for (Header h : params) {
                formEncodingBuilder.add(h.name, h.value);
            }
        }

        FormBody formBody = formEncodingBuilder
                .build();
        return requestBuilder.url(url)
                .post(formBody).build();
    }

    private Request buildJsonRequest(String url, List<Header> header_list,
                                     String jsonBody) {
        Request.Builder requestBuilder = new Request.Builder();
        if (header_list != null) {
            for (Header h : header_list) {
                requestBuilder.addHeader(h.name, h.value);
            }
        }
        // A null media type leaves the body without a Content-Type, and OkHttp then encodes the
        // string as UTF-8.
        RequestBody body = RequestBody.create(null, jsonBody);
        return requestBuilder.url(url)
                .post(body).build();
    }

    /**
     * Identical to buildParamsRequest except that the form body is sent with PUT.
     */
    private Request buildPutParamsRequest(String url,
                                          List<Header> header_list, List<Header> params) {
        Request.Builder requestBuilder = new Request.Builder();
        if (header_list != null) {
            for (Header h : header_list) {
                requestBuilder.addHeader(h.name, h.value);
            }
        }

        FormBody.Builder formEncodingBuilder = new FormBody.Builder();

        if (params != null) {
            for (Header h : params) {
                formEncodingBuilder.add(h.name, h.value);
            }
        }

        FormBody formBody = formEncodingBuilder
                .build();
        return requestBuilder.url(url)
                .put(formBody).build();
    }

    private Request buildUploadRequest(String url, List<Header> header_list,
                                       File file) {
        Request.Builder requestBuilder = new Request.Builder();
        if (header_list != null) {
            for (Header h : header_list) {
                requestBuilder.addHeader(h.name, h.value);
            }
        }
        RequestBody body = RequestBody.create(
                OCTET_STREAM_MEDIA_TYPE, file);
        return requestBuilder.url(url)
                .put(body).build();
    }

    private Request buildPutJsonRequest(String url, List<Header> header_list,
                                        String jsonBody) {
        Request.Builder requestBuilder = new Request.Builder();
        if (header_list != null) {
            for (Header h : header_list) {
                requestBuilder.addHeader(h.name, h.value);
            }
        }
        // JSON_MEDIA_TYPE declares utf-8, so the string is encoded as UTF-8 and the Content-Type
        // carries that charset.
        RequestBody body = RequestBody.create(
                JSON_MEDIA_TYPE, jsonBody);
        return requestBuilder.url(url)
                .put(body).build();
    }

    /**
     * Returns null only for a null response. The whole body is read into memory first; an I/O
     * failure while reading is thrown wrapped in a RuntimeException, and any other failure
     * leaves bytes, body, headers and code at their defaults.
     */
    private OkHttpResponseItem parseResponse(Response response) {
        // deliverResponse passes this null on as a successful result.
        if (response == null) {
            return null;
        }
        OkHttpResponseItem item = new OkHttpResponseItem();
        try {
            // bytes() reads the whole body into memory and closes it. The text is then decoded
            // with the platform default charset, not the charset the response declares.
            item.bytes = response.body().bytes();
            item.body = new String(item.bytes);
            item.headers = response.headers();
            item.code = response.code();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (Throwable e) {
            // any other failure still returns the partly filled item
        }
        return item;
    }
}
