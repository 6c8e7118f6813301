package com.zentalia.amazonmusic_library.model.account;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.b.d;
import retrofit2.b.e;
import retrofit2.b.f;
import retrofit2.b.o;
import retrofit2.b.t;

/**
 * Both token calls take the whole request as a params map. PrimeModel.refreshToken fills it with
 * grant_type, refresh_token, client_id and client_secret.
 */
public interface AMTokenModel {

    @o(a = ".")
    @e()
    Observable<AMTokenBean> getAmazonTokenByCode(
            @d Map<String, String> params
    );

    @o(a = ".")
    @e()
    Observable<AMTokenBean> refreshAmazonToken(
            @d Map<String, String> params
    );


    /**
     * The token is passed under the name access_token.
     */
    @f(a = "profile")
    Observable<Response<ResponseBody>> getUserProfile(@t(a = "access_token") String access_token);
}
