/*
 * Builds Retrofit instances on OkHttp clients for REST calls, with RxJava2 call adapters. There
 * are two set-ups. The context variant reads the stored access token once and adds it as a Bearer
 * Authorization header on every request. The map variant copies caller-given headers instead and
 * adds a Gson converter. Both turn off OkHttp's own redirects and handle 301 and 307 in an
 * interceptor. That interceptor retries once at the Location URL and rewrites the shared static
 * ApiConfig.BASE_URL, so any instance built later starts from the new host.
 */
package com.zentalia.amazonmusic_library.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitServiceManager {
    /**
     * The connect timeout is 5 seconds; the READ value of 10 seconds is used for both write and
     * read timeouts.
     */
    private static final int DEFAULT_TIME_OUT = 5;
    private static final int DEFAULT_READ_TIME_OUT = 10;
    /**
     * Built once in the constructor, so each instance is fixed to the base URL and token it saw at
     * that moment.
     */
    private Retrofit mRetrofit;

    private RetrofitServiceManager(Context cxt) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
        // With redirects off, 301 and 307 reach the interceptor below; other redirect codes such
        // as 302 come back to the caller unchanged.
        builder.followRedirects(false);

        // The token is read only here, so a token saved after this instance exists reaches
        // requests only through a new getInstance call.
        AMTokenBean bean = ToolUtils.ReadTokenInfoFromLocal(cxt);
        String token = "";
        if (bean != null) {
            token = bean.getAccess_token();
        }
        // Logs only whether a token exists, never its value.
        Log.d("AccessTokenss", TextUtils.isEmpty(token) ? "empty" : "present");
        // A final copy is needed because the anonymous interceptor captures it.
        String finalToken = token;

        // Added first, so it runs outermost: its proceed calls pass through the Authorization
        // interceptor, and the retried request gets the header too.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                if (response.code() == 301 || response.code() == 307) {
                    String url = response.headers().get("Location");
                    Log.e("xxxx", " code = " + response.code() + " location = " + url);
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.startsWith("https") && url.startsWith("http")) {
                            url = url.replace("http", "https");
                        }
                        ApiConfig.BASE_URL = url.substring(0, url.indexOf("amazon.com")) + "amazon.com/";
                        Log.e("xxxx", " base url = " + ApiConfig.BASE_URL);
                        // Releases the first response's body and connection before a second
                        // proceed on the same chain.
                        response.close();
                        // Only one hop is followed: if the retry redirects again, that response is
                        // returned as is.
                        return chain.proceed(chain.request().newBuilder().header("Accept-Language", HttpHeaderUtil.makeAcceptLanguage()).url(url).build());
                    }
                }

                return response;
            }
        });

        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // Sets Authorization and Accept-Language on every request, replacing any earlier
                // values, and keeps the original method and body. Without a stored token the
                // Bearer value is empty.
                return chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer " + finalToken)
                        .header("Accept-Language", HttpHeaderUtil.makeAcceptLanguage())
                        .method(chain.request().method(), chain.request().body()).build());
            }
        });

        // No converter factory is added, so services built here can only use types Retrofit
        // handles by default, such as ResponseBody.
        mRetrofit = (new Retrofit.Builder())
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ApiConfig.BASE_URL).build();
    }

    /**
     * Takes caller-given headers and base URL in place of the stored token and ApiConfig.BASE_URL.
     * Redirect handling matches the other constructor, minus the logging.
     */
    private RetrofitServiceManager(Map<String, String> headerMap, String baseUrl) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
        builder.followRedirects(false);
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                if (response.code() == 301 || response.code() == 307) {
                    String url = response.headers().get("Location");
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.startsWith("https") && url.startsWith("http")) {
                            url = url.replace("http", "https");
                        }
                        ApiConfig.BASE_URL = url.substring(0, url.indexOf("amazon.com")) + "amazon.com/";
                        response.close();
                        return chain.proceed(chain.request().newBuilder().header("Accept-Language", HttpHeaderUtil.makeAcceptLanguage()).url(url).build());
                    }
                }

                return response;
            }
        });
        // A null map leaves requests with their own headers plus whatever the redirect retry sets.
        if (headerMap != null) {
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    // Headers.of replaces the request's whole header set with the map's entries,
                    // and Accept-Language is then set on top.
                    return chain.proceed(chain.request().newBuilder().headers(Headers.of(headerMap))
                            .header("Accept-Language", HttpHeaderUtil.makeAcceptLanguage())
                            .method(chain.request().method(), chain.request().body()).build());
                }
            });
        }
        mRetrofit = (new Retrofit.Builder())
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl).build();
    }

    /**
     * Each call builds a new client and reads the token again; no instance is cached.
     */
    public static RetrofitServiceManager getInstance(Context cxt) {
        return new RetrofitServiceManager(cxt);
    }

    public static RetrofitServiceManager getInstance(Map<String, String> headerMap, String baseUrl) {
        return new RetrofitServiceManager(headerMap, baseUrl);
    }

    /**
     * Returns a Retrofit proxy for the service interface, bound to this instance's client and base
     * URL.
     */
    public <T> T create(Class<T> clz) {
        return mRetrofit.create(clz);
    }
}
