/*
 * OkHttp interceptor that copies each outgoing request into an AWS SDK DefaultRequest and signs
 * that copy with AWS4Signer. The credentials come from the provider on every call. It then copies
 * each header the signer produced back onto the OkHttp request before passing it down the chain.
 * The body is buffered into memory only for signing; the original body object is what gets sent.
 */
package com.zentalia.statisticslibrary.utils;

import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.http.HttpMethodName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Signs each request with AWS Signature V4 for the given service and region.
 */
public class AwsInterceptor implements Interceptor {
    private final AWSCredentialsProvider credentialsProvider;
    private final String serviceName;
    private final String region;

    public AwsInterceptor(AWSCredentialsProvider credentialsProvider, String serviceName, String region) {
        this.credentialsProvider = credentialsProvider;
        this.serviceName = serviceName;
        this.region = region;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        DefaultRequest<Object> awsRequest = new DefaultRequest<Object>(serviceName);
        URI uri = request.url().uri();
        // The endpoint takes only the scheme and authority, with the path set on its own below.
        // The query string is not copied into awsRequest.
        awsRequest.setEndpoint(URI.create(uri.getScheme() + "://" + uri.getRawAuthority()));
        awsRequest.setResourcePath(uri.getRawPath());
        // HttpMethodName.valueOf throws IllegalArgumentException for a method name that the enum
        // does not define.
        awsRequest.setHttpMethod(HttpMethodName.valueOf(request.method()));
        for (String name : request.headers().names()) {
            // request.header(name) gives only the last value of a repeated header, so one value
            // per name is signed.
            awsRequest.addHeader(name, request.header(name));
        }
        if (request.body() != null) {
            Buffer body = new Buffer();
            request.body().writeTo(body);
            awsRequest.setContent(new ByteArrayInputStream(body.readByteArray()));
        }
        AWS4Signer signer = new AWS4Signer();
        signer.setServiceName(serviceName);
        signer.setRegionName(region);
        // Calling getCredentials on each request lets rotated credentials take effect without
        // rebuilding the interceptor.
        signer.sign(awsRequest, credentialsProvider.getCredentials());

        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> header : awsRequest.getHeaders().entrySet()) {
            // header() replaces rather than appends, so signer-added headers such as Authorization
            // and X-Amz-Date win over any same-named header on the original request.
            builder.header(header.getKey(), header.getValue());
        }
        return chain.proceed(builder.build());
    }
}
