package com.zentalia.amazonmusic_library.model.prime.IModel;

import com.zentalia.amazonmusic_library.bean.StationsTrackDefintion;

import retrofit2.b.f;
import retrofit2.b.t;
import retrofit2.b.x;

public interface IPrimeModel {

    @f
    io.reactivex.q<retrofit2.l<okhttp3.ab>> getPrimeNodeData(@x String pNodeId);

    @f
    io.reactivex.q<StationsTrackDefintion> getStationsTrackDefintion(@x String TrackDefinition);

    /**
     * Despite its name, pNodeId here carries the search term, bound to "keywords".
     */
    @f(a = "search/")
    io.reactivex.q<retrofit2.l<okhttp3.ab>> getDataBySearch(@t(a = "keywords") String pNodeId);
}
