/*
 * Turns JSON text or OkHttp response bodies into objects with Gson, and turns objects into JSON.
 * Every call builds a fresh Gson with identity field naming, so JSON keys must match Java field
 * names exactly. The response variants read the whole body as a string. They then hand it to the
 * matching string parser: fromJson for a Class, or fromModelJson for a TypeToken that can carry
 * generic types such as lists. Parse failures are logged and become null instead of exceptions, so
 * callers must check for null.
 */
package com.zentalia.amazonmusic_library.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Response;

public class GsonCore {

    private static final String TAG = "GsonCore";

    public static String toJson(Object obj) {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
        return gson.toJson(obj);
    }

    /**
     * Returns null on malformed JSON or a mapping error. Gson also yields null for null or empty
     * input, so null does not always mean an error.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
        try {
            if (!TextUtils.isEmpty(json))
                json = json.trim();
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString() + "\n" + Arrays.toString(e.getStackTrace()).replace(",", "\n"));
            return null;
        }
    }

    /**
     * The body can be read only once, so the response is used up after this call. Only I/O errors
     * while reading propagate; a null response or body parses as null.
     */
    public static <T> T fromResponse(Response response, Class<T> clazz) throws IOException {
        String js = null;
        if (response != null && response.body() != null) {
            js = response.body().string();
        }
        if (!TextUtils.isEmpty(js))
            js = js.trim();
        return fromJson(js, clazz);
    }

    /**
     * Use this when the target is generic, for example a list of beans, because a Class alone
     * loses the element type. A null TypeToken is logged and yields null.
     */
    public static <T> T fromModelJson(String json, TypeToken<T> type) {
        if (type == null) {
            Log.e(TAG, "GsonGore --> fromModelJson: error: Gson解析所需的 OFRModel TypeToken 不可为空");
            return null;
        }
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
        try {
            if (!TextUtils.isEmpty(json))
                json = json.trim();
            return gson.fromJson(json, type.getType());
        } catch (Exception e) {
            Log.e(TAG, "GsonGore --> fromModelJson: error: " + e.toString() + "\n" + Arrays.toString(e.getStackTrace()).replace(",", "\n"));
            return null;
        }
    }

    /**
     * Same reading rules as fromResponse, but the result is typed by the TypeToken.
     */
    public static <T> T fromModelResponse(Response response, TypeToken<T> type) throws IOException {
        String js = null;
        if (response != null && response.body() != null) {
            js = response.body().string();
        }
        if (!TextUtils.isEmpty(js))
            js = js.trim();
        return fromModelJson(js, type);
    }

}
