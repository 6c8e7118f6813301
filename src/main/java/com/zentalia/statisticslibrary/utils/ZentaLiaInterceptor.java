/*
 * Adds HMAC-SHA256 signature headers to every request passing through an OkHttp client, using a
 * project, origin, device uuid and content string fixed at construction. intercept calls sign,
 * which stores the request's method, path and host in fields; getHeaders then reads those fields
 * to build a canonical request, a string to sign and an Authorization header. The headers are
 * added to a copy of the request, which continues down the chain. Because getHeaders depends on
 * fields set by sign, calling it directly before any request has gone through puts "null" for
 * method, path and host into the signed text.
 */
package com.zentalia.statisticslibrary.utils;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class ZentaLiaInterceptor implements Interceptor {

    /**
     * method, canonical_uri and host are overwritten by each sign call, so one instance serving
     * concurrent requests can mix one request's values into another's signature.
     */
    private String method;
    private String canonical_uri;
    private String host;
    private String project;
    private String origin;
    private String uuid;
    private String request_parameters;


    //origin = android
    public ZentaLiaInterceptor(String project, String origin, String uuid, String request_parameters){
        String mproject = "unkonw";
        try {
            // The project is URL-encoded once here and used in that form in the header, the scope
            // and the key, so "a b" becomes "a+b" in all three.
            mproject = URLEncoder.encode(project,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("ZentaLiaInterceptorAABB", "projectname="+project);
        this.project = mproject;
        this.origin = origin;
        this.uuid = uuid;
        this.request_parameters = request_parameters;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request signedRequest = this.sign(chain.request());
        Log.d("ZentaLiaInterceptorAA", "signedRequest.head=" + signedRequest.headers().toString());
        return chain.proceed(signedRequest);
    }

    private Request sign(Request request) throws IOException {
        final Request.Builder builder = request.newBuilder();
        method = request.method();
        canonical_uri = request.url().encodedPath();
        host = request.url().host();
        final Buffer body = new Buffer();
        // Requires a request with a body, since writeTo is called on it directly.
        request.body().writeTo(body);
        // Headers are added rather than set, so a request already carrying one of these names ends
        // up with two values for it.
        applyAwsHeaders(builder,this.getHeaders());
        return builder.build();
    }


    public Map<String, String> getHeaders() {
        // Both formats are taken from the same Date, so the timestamp header and the day in the
        // scope and key never disagree around midnight.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date cur_time = new Date(System.currentTimeMillis());
        String current_date = sdf.format(cur_time);
        final SimpleDateFormat sdfday = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        sdfday.setTimeZone(TimeZone.getTimeZone("UTC"));
        String current_date_day = sdfday.format(cur_time);

        StringBuilder canonical_header = new StringBuilder();
        // Header names are lowercase and in alphabetical order, one per line ending in a newline;
        // signed_header must list the same names in the same order.
        canonical_header.append("host:").append(host).append("\n")
                .append("x-zentalia-date:").append(current_date).append("\n")
                .append("x-zentalia-origin:").append(origin).append("\n")
                .append("x-zentalia-project:").append(project).append("\n")
                .append("x-zentalia-uuid:").append(uuid).append("\n");
        String signed_header = "host;x-zentalia-date;x-zentalia-origin;x-zentalia-project;x-zentalia-uuid";
        String content_decode = ToolUtils.getSHA256(request_parameters);

        StringBuilder canonical_request = new StringBuilder();
        // The lines are method, path, an empty query string, the header block (already ending in a
        // newline, so a blank line follows), the signed-header list and the content hash.
        canonical_request.append(method).append("\n")
                .append(canonical_uri).append("\n")
                .append("").append("\n")
                .append(canonical_header).append("\n")
                .append(signed_header).append("\n")
                .append(content_decode);

        String algorithm = "LKP1-HMAC-SHA256";
        String region = "zentalia_request";
        StringBuilder string_to_sign = new StringBuilder();
        string_to_sign.append(algorithm).append("\n")
                .append(current_date).append("\n")
                .append(current_date_day).append("/").append(origin).append("/").append(project).append("/").append(region).append("\n")
                .append(ToolUtils.getSHA256(canonical_request.toString()));
        // The key chain runs "LKP1"+uuid → day → origin → project → "zentalia_request". The key
        // therefore changes daily and per project, and its last step must match region.
        byte[] signing_key = getSignatureKey(uuid, current_date_day, origin, project);
        String signature = null;
        try {
            // If the HMAC throws, signature stays null and the Authorization header is sent with
            // "Signature=null".
            signature = ToolUtils.bytesToHex(ToolUtils.HmacSHA256(string_to_sign.toString(), signing_key));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The credential scope starts with a fixed word rather than the uuid; the uuid is sent
        // separately in its own header.
        String authorization_header = algorithm + " Credential=" + "zentalia" + "/" + current_date_day + "/" + origin + "/" + project + "/" + region + ", " + "SignedHeaders=" + signed_header + ", " + "Signature=" + signature;


        // LinkedHashMap keeps insertion order, so the headers are added to the request in exactly
        // this order.
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-Zentalia-Date", current_date);
        headers.put("X-Zentalia-Uuid", uuid);
        headers.put("X-Zentalia-Project", project);
        headers.put("X-Zentalia-Origin", origin);
        headers.put("X-Zentalia-Content", content_decode);
        headers.put("Authorization", authorization_header);
        return headers;

    }

    /**
     * Each HMAC takes the previous result as key and the next scope part as data; on any exception
     * null is returned instead of a key.
     */
    private byte[] getSignatureKey(String appKey, String current_date_day, String origin, String project) {
        try {
            byte[] dateKey = ToolUtils.HmacSHA256(current_date_day, ("LKP1"+appKey).getBytes("UTF8"));
            byte[] originKey = ToolUtils.HmacSHA256(origin, dateKey);
            byte[] projectKey = ToolUtils.HmacSHA256(project, originKey);
            return ToolUtils.HmacSHA256("zentalia_request", projectKey);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;


    }


    private void applyAwsHeaders(final Request.Builder builder, final Map<String, String> headers) {
        for (final Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
    }

}
