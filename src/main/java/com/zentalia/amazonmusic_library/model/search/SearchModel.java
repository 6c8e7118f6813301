package com.zentalia.amazonmusic_library.model.search;

import retrofit2.b.f;
import retrofit2.b.t;
import retrofit2.b.x;

/**
 * Same "search/" path and "keywords" binding as IPrimeModel.getDataBySearch, with a different
 * return type.
 */
public interface SearchModel {

    @f
    io.reactivex.q<okhttp3.ab> getSearchSeeAllData(@x String pNodeId);

    @f(a = "search/")
    io.reactivex.q<okhttp3.ab> getDataBySearch(@t(a = "keywords") String pNodeId);
}
