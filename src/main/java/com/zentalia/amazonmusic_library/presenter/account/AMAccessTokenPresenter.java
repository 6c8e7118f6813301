/*
 * Validates the device uuid and the token, saves the token locally, then fetches the account
 * profile to learn the user id. On success it builds a colon-separated line of the user id, the
 * encrypted access and refresh tokens and the lifetime, and hands it to the global music listener.
 * On a profile failure it refreshes the token once and restarts; a second failure sends the user
 * to login. Profile requests run on an I/O thread and report back on the main thread.
 */
package com.zentalia.amazonmusic_library.presenter.account;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.UserProFileBean;
import com.zentalia.amazonmusic_library.model.OnGetDataListener;
import com.zentalia.amazonmusic_library.model.account.AMTokenModel;
import com.zentalia.amazonmusic_library.model.prime.PrimeModel;
import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.amazonmusic_library.utils.ApiConfig;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.RetrofitServiceManager;
import com.zentalia.amazonmusic_library.utils.ToolUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Hands an Amazon token to the speaker: the profile names the account, the tokens go encrypted
 * with the device key (first 16 characters of its uuid) through gotoDeviceLogin.
 */
public class AMAccessTokenPresenter {
    private static final String TAG = "AMAccessToken";

    public void setAccessToken(FragmentActivity activity, int framid, String uuid, AMTokenBean bean) {
        // The public entry allows at most one refresh retry.
        setAccessToken(activity, framid, uuid, bean, true);
    }

    private void setAccessToken(final FragmentActivity activity, final int framid, final String uuid,
                                final AMTokenBean bean, final boolean mayRefresh) {
        // Written to shared globals before validation, so even a rejected call updates them.
        Constants.DEVICEUUID = uuid;
        Constants.framid = framid;
        // The key is the first 16 characters of uuid, so a shorter or missing uuid goes to login.
        if (bean == null || uuid == null || uuid.length() < 16) {
            ToolUtils.gotoLogin(activity);
            return;
        }
        // Stored before the profile check, so a token whose profile request later fails is still
        // saved locally.
        ToolUtils.SaveTokenInfo2Local(activity, bean);
        getUserProfile(bean.getAccess_token(), new OnGetDataListener() {
            @Override
            public void onSuccess(Object data) {
                UserProFileBean user = new Gson().fromJson(data.toString(), UserProFileBean.class);
                ToolUtils.saveLoginUserName(activity, user.getUser_id());
                ToolUtils.saveLoginUserEmail(activity, user.getEmail());
                String key = uuid.substring(0, 16);
                // Example: user u1 with lifetime 3600 gives
                // username=u1:token=<enc>:refreshToken=<enc>:expires_in=3600.
                String tokenInfo = "username=" + user.getUser_id()
                        + ":token=" + ToolUtils.encrypt(bean.getAccess_token(), key, activity)
                        + ":refreshToken=" + ToolUtils.encrypt(bean.getRefresh_token(), key, activity)
                        + ":expires_in=" + bean.getExpires_in();
                // Without a registered listener the line is built and then dropped, with no
                // callback to the caller.
                if (AMConfig.mOnPrimeMusicListener != null) {
                    AMConfig.mOnPrimeMusicListener.gotoDeviceLogin(activity, framid, tokenInfo, uuid);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "profile failed: " + e);
                // an expired token is refreshed once, anything else needs a new login
                if (!mayRefresh) {
                    ToolUtils.gotoLogin(activity);
                    return;
                }
                new PrimeModel(activity).refreshToken(new OnGetDataListener() {
                    @Override
                    public void onSuccess(Object data) {
                        // The refreshed token restarts the whole flow, so it is saved again before
                        // the next profile call.
                        setAccessToken(activity, framid, uuid, (AMTokenBean) data, false);
                    }

                    @Override
                    public void onError(Exception error) {
                        ToolUtils.gotoLogin(activity);
                    }
                });
            }
        });
    }

    /**
     * Login with Amazon profile of the token's account; onSuccess gets the JSON text.
     */
    public void getUserProfile(String accessToken, final OnGetDataListener listener) {
        AMTokenModel model = RetrofitServiceManager.getInstance(null, ApiConfig.PROFILE_URL).create(AMTokenModel.class);
        model.getUserProfile(accessToken).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        try {
                            // Anything but a 200 with a body becomes an error, e.g. a 401 reports
                            // "profile: HTTP 401", which in setAccessToken triggers the refresh.
                            if (response.code() == 200 && response.body() != null) {
                                listener.onSuccess(response.body().string());
                            } else {
                                listener.onError(new Exception("profile: HTTP " + response.code()));
                            }
                        } catch (Exception e) {
                            listener.onError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures arrive here as a Throwable and are wrapped, so
                        // listeners see a plain Exception.
                        listener.onError(new Exception(e));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
