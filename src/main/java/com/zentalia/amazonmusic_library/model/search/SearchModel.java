/*
 * Retrofit GET endpoints that return only the raw body: one fetches a URL given per call, the
 * other queries search/ with keywords.
 */
package com.zentalia.amazonmusic_library.model.search;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface SearchModel {

    @GET
    Observable<ResponseBody> getSearchSeeAllData(@Url String pNodeId);

    @GET("search/")
    Observable<ResponseBody> getDataBySearch(@Query("keywords") String keywords);
}
