/*
 * Refreshes the stored access token with an OAuth refresh_token grant sent to the token endpoint.
 * It builds a client with a form-encoded content type, reads the saved token, and posts its
 * refresh token together with the app's client id and secret. The request runs on the io scheduler
 * and reports on the main thread. On success the new token is saved and passed to the listener. A
 * missing saved token, or any request error, saves null as the token and reports an error.
 */
package com.zentalia.amazonmusic_library.presenter;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.model.OnGetDataListener;
import com.zentalia.amazonmusic_library.model.account.AMTokenModel;
import com.zentalia.amazonmusic_library.utils.ApiConfig;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.RetrofitServiceManager;
import com.zentalia.amazonmusic_library.utils.ToolUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ErrorPresenter extends BasePresenter {
    /**
     * The listener receives the new token or an error, delivered on the main thread when a request
     * was made.
     */
    public void refreshToken(FragmentActivity activity, final OnGetDataListener onGetDataListener) {
        Map<String, String> rheaders = new HashMap<>();
        rheaders.put("Host", "api.amazon.com");
        rheaders.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        AMTokenModel refreshModelService = RetrofitServiceManager.getInstance(rheaders, ApiConfig.TOKEN_URL).create(AMTokenModel.class);//这里采用的是Java的动态代理模式
        AMTokenBean amTokenBean = ToolUtils.ReadTokenInfoFromLocal(activity);
        // With no saved token there is nothing to refresh, so null is saved and the error is
        // reported without sending a request.
        if (amTokenBean == null) {
            ToolUtils.SaveTokenInfo2Local(activity, null);
            onGetDataListener.onError(new Exception("刷新失败了"));
            return;
        }
        String refresh_token = amTokenBean.getRefresh_token();
        String client_id = Constants.AMAZON_MUSIC_CLIENT_ID;
        String client_secret = Constants.AMAZON_MUSIC_SECRET;
        // These keys form the refresh_token grant body; a null refresh token from the saved bean
        // is passed through as is.
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refresh_token);
        params.put("client_id", client_id);
        params.put("client_secret", client_secret);
        Log.d("REFRESH_TOKEN", "client_id=" + client_id);
        refreshModelService.refreshAmazonToken(params).subscribeOn(Schedulers.io())//发送请求所在的线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成的数据所发送的事件(也就是下面观察者所处在的线程)
                .subscribe(new DisposableObserver<AMTokenBean>() {
                    @Override
                    public void onNext(AMTokenBean amTokenBean) {
                        // The token is saved before the listener runs, so anything the listener
                        // triggers can read the new token from local storage.
                        ToolUtils.SaveTokenInfo2Local(activity, amTokenBean);
                        onGetDataListener.onSuccess(amTokenBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("REFRESH_TOKEN", "" + e);
                        // A failed refresh discards the saved token before reporting, so the
                        // user-facing cause is replaced by a fixed message.
                        ToolUtils.SaveTokenInfo2Local(activity, null);
                        onGetDataListener.onError(new Exception("刷新失败了"));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
