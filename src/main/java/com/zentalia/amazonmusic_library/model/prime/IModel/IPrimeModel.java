/*
 * Retrofit GET endpoints returned as RxJava Observables; two take their URL per call through @Url,
 * and one queries search/ with keywords.
 */
package com.zentalia.amazonmusic_library.model.prime.IModel;

import com.zentalia.amazonmusic_library.bean.StationsTrackDefintion;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface IPrimeModel {

    /**
     * The Response wrapper exposes the HTTP status and headers beside the raw body.
     */
    @GET
    Observable<Response<ResponseBody>> getPrimeNodeData(@Url String pNodeId);

    @GET
    Observable<StationsTrackDefintion> getStationsTrackDefintion(@Url String TrackDefinition);

    @GET("search/")
    Observable<Response<ResponseBody>> getDataBySearch(@Query("keywords") String keywords);
}
