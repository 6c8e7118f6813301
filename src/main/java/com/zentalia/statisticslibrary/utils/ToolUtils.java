/*
 * Static helpers for two concerns. The first is hex SHA-256 and raw HMAC-SHA256 for request
 * signing. The second is a private SharedPreferences file that keeps the registration DataBean as
 * Gson JSON and a random per-install UUID.
 */
package com.zentalia.statisticslibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zentalia.statisticslibrary.bean.DeviceBackData;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing helpers of the request signer, and the stored registration of this installation.
 */
public class ToolUtils {
    private static final String PREFS = "statistics";
    private static final String KEY_AWS = "aws_msg";
    private static final String KEY_UUID = "install_uuid";

    public static String getSHA256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return bytesToHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Any exception gives an empty string instead of propagating; a null text ends up here
            // through a NullPointerException.
            return "";
        }
    }

    /**
     * Unlike getSHA256 this lets exceptions through; an empty key array makes SecretKeySpec throw
     * IllegalArgumentException.
     */
    public static byte[] HmacSHA256(String data, byte[] key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xFF maps the signed byte to 0..255 and %02x zero-pads it. For example, byte -1
            // gives ff and 10 gives 0a, so the output is always two lowercase characters per byte.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** The registration answer saved by SaveAwsMsg, or null before the first registration. */
    public static DeviceBackData.ApiBean.DataBean ReadAwsMsg(Context context) {
        String json = prefs(context).getString(KEY_AWS, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, DeviceBackData.ApiBean.DataBean.class);
        } catch (Exception e) {
            // Corrupt or incompatible JSON is treated the same as never having registered.
            return null;
        }
    }

    public static void SaveAwsMsg(Context context, DeviceBackData.ApiBean.DataBean data) {
        // A null data writes null, which SharedPreferences treats as remove, so ReadAwsMsg returns
        // null again afterwards.
        prefs(context).edit().putString(KEY_AWS, data == null ? null : new Gson().toJson(data)).apply();
    }

    /** A random id made once per installation. */
    public static String getInstallUuid(Context context) {
        SharedPreferences prefs = prefs(context);
        String uuid = prefs.getString(KEY_UUID, null);
        // apply() writes to disk later but updates the in-memory preferences at once. Later calls
        // in the same process therefore read back this same id.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
