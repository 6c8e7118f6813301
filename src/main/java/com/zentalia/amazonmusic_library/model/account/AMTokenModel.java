/*
 * Retrofit interface for the token endpoints. Both POST methods send form-encoded fields to the
 * base URL itself and differ only in name, so callers select the operation through the fields they
 * pass. getUserProfile sends the access token as a query parameter and returns the raw response.
 */
package com.zentalia.amazonmusic_library.model.account;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AMTokenModel {

    @POST(".")
    @FormUrlEncoded()
    Observable<AMTokenBean> getAmazonTokenByCode(
            @FieldMap Map<String, String> params
    );

    @POST(".")
    @FormUrlEncoded()
    Observable<AMTokenBean> refreshAmazonToken(
            @FieldMap Map<String, String> params
    );


    @GET("profile")
    Observable<Response<ResponseBody>> getUserProfile(@Query("access_token") String access_token);
}
