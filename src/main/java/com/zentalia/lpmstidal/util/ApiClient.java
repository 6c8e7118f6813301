/*
 * Holds one lazily built OkHttpClient for the process, limited to HTTP/1.1 with a small idle pool.
 * The holder class creates the singleton on the first getInstance call. getClient is synchronized,
 * so concurrent first calls build only one client.
 */
package com.zentalia.lpmstidal.util;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

/**
 * API 管理类
 */
public class ApiClient {
    private OkHttpClient client;

    private ApiClient() {
    }

    public final static ApiClient getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private final static ApiClient instance = new ApiClient();
    }

    public synchronized OkHttpClient getClient() {
        // Built on first use: up to 5 idle connections, each dropped after 5 idle seconds.
        if (client == null) {
            // 各超时均为15秒
            client = new OkHttpClient.Builder()
                    .protocols(Arrays.asList(Protocol.HTTP_1_1))
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(5, 5, TimeUnit.SECONDS))
                    .build();
        }
        return client;
    }
}
