package com.zentalia.amazonmusic_library.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.aa;
import okhttp3.s;
import okhttp3.t;
import okhttp3.w;

import retrofit2.adapter.rxjava2.g;
import retrofit2.m;

public class RetrofitServiceManager {
    private static final int DEFAULT_TIME_OUT = 5;
    private static final int DEFAULT_READ_TIME_OUT = 10;
    private m mRetrofit;

    private RetrofitServiceManager(Context cxt) {

        w.a builder = new w.a();
        builder.a(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        builder.c(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
        builder.b(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
        builder.a(false);

        AMTokenBean bean = ToolUtils.ReadTokenInfoFromLocal(cxt);
        String token = "";
        if (bean != null) {
            token = bean.getAccess_token();
        }
        Log.d("AccessTokenss", TextUtils.isEmpty(token) ? "empty" : "present");
        String finalToken = token;

        builder.a(new t() {
            @Override
            public aa intercept(t.a chain) throws IOException {
                aa response = chain.a(chain.a());
                if (response.b() == 301 || response.b() == 307) {
                    String url = response.f().a("Location");
                    Log.e("xxxx", " code = " + response.b() + " location = " + url);
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.startsWith("https") && url.startsWith("http")) {
                            url = url.replace("http", "https");
                        }
                        ApiConfig.BASE_URL = url.substring(0, url.indexOf("amazon.com")) + "amazon.com/";
                        Log.e("xxxx", " base url = " + ApiConfig.BASE_URL);
                        response.close();
                        return chain.a(chain.a().e().b("Accept-Language", HttpHeaderUtil.makeAcceptLanguage()).a(url).c());
                    }
                }

                return response;
            }
        });

        builder.a(new t() {
            @Override
            public aa intercept(t.a chain) throws IOException {
                return chain.a(chain.a().e().b("Authorization", "Bearer " + finalToken)
                        .b("Accept-Language", HttpHeaderUtil.makeAcceptLanguage())
                        .a(chain.a().b(), chain.a().d()).c());
            }
        });

        mRetrofit = (new m.a())
                .a(builder.a())
                .a(g.a())
                .a(ApiConfig.BASE_URL).a();
    }

    private RetrofitServiceManager(Map<String, String> headerMap, String baseUrl) {

        w.a builder = new w.a();
        builder.a(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        builder.c(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
        builder.b(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
        builder.a(false);
        builder.a(new t() {
            @Override
            public aa intercept(t.a chain) throws IOException {
                aa response = chain.a(chain.a());
                if (response.b() == 301 || response.b() == 307) {
                    String url = response.f().a("Location");
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.startsWith("https") && url.startsWith("http")) {
                            url = url.replace("http", "https");
                        }
                        ApiConfig.BASE_URL = url.substring(0, url.indexOf("amazon.com")) + "amazon.com/";
                        response.close();
                        return chain.a(chain.a().e().b("Accept-Language", HttpHeaderUtil.makeAcceptLanguage()).a(url).c());
                    }
                }

                return response;
            }
        });
        if (headerMap != null) {
            builder.a(new t() {
                @Override
                public aa intercept(t.a chain) throws IOException {
                    return chain.a(chain.a().e().a(s.a(headerMap))
                            .b("Accept-Language", HttpHeaderUtil.makeAcceptLanguage())
                            .a(chain.a().b(), chain.a().d()).c());
                }
            });
        }
        mRetrofit = (new m.a())
                .a(builder.a())
                .a(g.a())
                .a(retrofit2.a.a.a.a())
                .a(baseUrl).a();
    }

    public static RetrofitServiceManager getInstance(Context cxt) {
        return new RetrofitServiceManager(cxt);
    }

    public static RetrofitServiceManager getInstance(Map<String, String> headerMap, String baseUrl) {
        return new RetrofitServiceManager(headerMap, baseUrl);
    }

    public <T> T create(Class<T> clz) {
        return mRetrofit.a(clz);
    }
}
