/*
 * Fetches Prime music node and search data through Retrofit and refreshes the locally saved token,
 * reporting results through listener callbacks. getPrimeNodeData first checks a per-URL cache held
 * by PrimeMusicCacheHelper and answers from it while the entry is younger than its stored max-age.
 * Otherwise it requests the URL, stores the body when the response carries a max-age, and maps
 * status 409 to either a purchase prompt or a server-supplied message. refreshToken builds a
 * separate client for the token URL and then replaces or clears the saved token.
 */
package com.zentalia.amazonmusic_library.model.prime;

import android.content.Context;
import android.util.Log;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.PrimeMusicCacheItem;
import com.zentalia.amazonmusic_library.model.BaseModel;
import com.zentalia.amazonmusic_library.model.OnGetDataListener;
import com.zentalia.amazonmusic_library.model.OnGetResultListener;
import com.zentalia.amazonmusic_library.model.account.AMTokenModel;
import com.zentalia.amazonmusic_library.model.prime.IModel.IPrimeModel;
import com.zentalia.amazonmusic_library.utils.ApiConfig;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.PrimeMusicCacheHelper;
import com.zentalia.amazonmusic_library.utils.RetrofitServiceManager;
import com.zentalia.amazonmusic_library.utils.ToolUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

public class PrimeModel extends BaseModel {
    /**
     * Each request method replaces this with a fresh service created from
     * RetrofitServiceManager.getInstance(mContext).
     */
    private IPrimeModel iPrimeModel;
    private Context mContext;
    private PrimeMusicCacheHelper primeMusicCacheHelper;


    public PrimeModel(Context context) {
        super(context);
        this.mContext=context;
        primeMusicCacheHelper=new PrimeMusicCacheHelper();
    }

    public void getPrimeNodeData(final String url, final OnGetResultListener onGetDataListener) {
        RetrofitServiceManager retrofitServiceManager = RetrofitServiceManager.getInstance(mContext);
        iPrimeModel = retrofitServiceManager.create(IPrimeModel.class);
        // A cache hit calls onSuccess synchronously on the caller's thread, while network results
        // arrive on the main thread through observe.
        if(primeMusicCacheHelper.hasHistoryItem(url)){
            try {
               PrimeMusicCacheItem primeMusicCacheItem= primeMusicCacheHelper.searchCacheItem(url);
                if(primeMusicCacheItem!=null) {
                    long mTimes = Long.parseLong(primeMusicCacheItem.getSaveTime());
                    long CurTimes = System.currentTimeMillis() / 1000L;
                    // Both times are in seconds. For example, with a save time of 1000 and a cache
                    // time of "300", a request at 1250 gives 250 < 300 and is served from the
                    // cache. At 1300 the entry is stale and the URL is fetched again.
                    if (CurTimes - mTimes < Long.parseLong(primeMusicCacheItem.getCacheTime().replace(" ", ""))) {
                        onGetDataListener.onSuccess(primeMusicCacheItem.getLoaddata());
                        // The return skips the network request; a stale or missing entry falls
                        // through to it.
                        return;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Observable<Response<ResponseBody>> primeNodeData = iPrimeModel.getPrimeNodeData(url);
        observe(primeNodeData).subscribe(new DisposableObserver<Response<ResponseBody>>() {
            @Override
            public void onNext(Response<ResponseBody> primeBeanRetrofitResponse) {
                int code = primeBeanRetrofitResponse.code();
                Log.d("getPrimeBaseData", "code=" + code);
                if (code == 200) {
                    try {
                        // The header is read before the body. The body text can be read only once,
                        // so strReuslt serves both the cache entry and the listener.
                        String mHeaderCache=primeBeanRetrofitResponse.headers().get("Cache-Control");
                        String strReuslt = primeBeanRetrofitResponse.body().string();
                        // Only responses whose Cache-Control contains max-age are stored. The text
                        // number after "max-age=" becomes the cache time, so "max-age=300" stores
                        // "300".
                        if(mHeaderCache!=null&&mHeaderCache.contains("max-age")){
                            PrimeMusicCacheItem primeMusicCacheItem=new PrimeMusicCacheItem();
                            primeMusicCacheItem.setSaveTime(""+System.currentTimeMillis() / 1000L);
                            primeMusicCacheItem.setLoadurl(""+url);
                            primeMusicCacheItem.setLoaddata(""+strReuslt);
                            // Skipping the seven characters of "max-age" leaves, for example,
                            // "=300, must-revalidate", which the regex reduces to "300". If no
                            // digits follow "=", the text is stored unchanged, and the next cache
                            // check fails to parse it and refetches.
                            primeMusicCacheItem.setCacheTime(""+mHeaderCache.substring(mHeaderCache.indexOf("max-age")+7).replaceFirst("^\\s*=\\s*(\\d+).*$","$1"));
                            primeMusicCacheHelper.addCacheItem(primeMusicCacheItem);
                        }
                        Log.d("getPrimeBaseDataCACHE", "cache=" + mHeaderCache);
                        onGetDataListener.onSuccess(strReuslt);
                    } catch (IOException e) {
                        // A failure to read the body is reported as 500, not as the 200 the server
                        // sent.
                        onGetDataListener.onError(new Exception(getResString(R.string.primemusic_primemusic_Unexpected_error)), 500);
                        e.printStackTrace();
                    }

                } else if (code == 409) {
                    try {
                        // On 409 the payload is in errorBody, not body.
                        String result = primeBeanRetrofitResponse.errorBody().string();
                        Log.d("getPrimeBaseData", "result=" + result);
                        // A body without "upsell_banner" must be JSON whose "result" names a key
                        // in generalErrorReports. For example, "#FOO" has its '#' stripped and
                        // looks up generalErrorReports.FOO, and that text is shown as a message.
                        if (!result.contains("upsell_banner")) {
                            JSONObject jsonObject = new JSONObject(result);
                            String reason = jsonObject.getString("result").replace("#", "");
                            String errorcontent = jsonObject.getJSONObject("generalErrorReports").getString(reason);
                            onGetDataListener.onShowMsg(errorcontent);
                            Log.d("getPrimeBaseData", "errorcontent=" + errorcontent);


                        } else {
                            onGetDataListener.onNeedBuy(result);
                        }
                        Log.d("getPrimeBaseData", "result=" + result);


                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("getPrimeBaseData", "e=" + e);
                        // A missing key or malformed JSON ends up here and is reported with code
                        // 409.
                        onGetDataListener.onError(new Exception(getResString(R.string.primemusic_primemusic_Unexpected_error)), code);
                    }

                } else {
                    try {
                        // For any other status the error body is only logged; the listener gets
                        // the generic message with the real status code.
                        Log.d("getPrimeBaseData", "response.body()=" + primeBeanRetrofitResponse.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    onGetDataListener.onError(new Exception(getResString(R.string.primemusic_primemusic_Unexpected_error)), code);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Failures with no HTTP response, such as network errors, are reported as 500 and
                // wrap the original throwable.
                onGetDataListener.onError(new Exception(e), 500);
            }

            @Override
            public void onComplete() {

            }
        });


    }

    /**
     * Unlike getPrimeNodeData, search results are never cached, and every 409 goes to onNeedBuy
     * without inspecting the body.
     */
    public void getNodeDataBySearch(final String searchKey, final OnGetResultListener onGetDataListener) {
        RetrofitServiceManager retrofitServiceManager = RetrofitServiceManager.getInstance(mContext);
        iPrimeModel = retrofitServiceManager.create(IPrimeModel.class);
        Observable<Response<ResponseBody>> primeNodeData = iPrimeModel.getDataBySearch(searchKey);
        observe(primeNodeData).subscribe(new DisposableObserver<Response<ResponseBody>>() {
            @Override
            public void onNext(Response<ResponseBody> primeBeanRetrofitResponse) {
                int code = primeBeanRetrofitResponse.code();
                Log.d("getNodeDataBySearch", "code=" + code);
                if (code == 200) {
                    try {
                        String strReuslt = primeBeanRetrofitResponse.body().string();
                        onGetDataListener.onSuccess(strReuslt);
                    } catch (IOException e) {
                        onGetDataListener.onError(new Exception(getResString(R.string.primemusic_primemusic_Unexpected_error)), 500);
                        e.printStackTrace();
                    }

                } else if (code == 409) {
                    // This logs the ResponseBody object itself; its text is read on the next line.
                    Log.d("getPrimeBaseData", "response.body()=" + primeBeanRetrofitResponse.errorBody());
                    try {
                        String result = primeBeanRetrofitResponse.errorBody().string();
                        Log.d("getPrimeBaseData", "result=" + result);
                        onGetDataListener.onNeedBuy(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onGetDataListener.onError(new Exception(getResString(R.string.primemusic_primemusic_Unexpected_error)), code);
                    }

                } else {
                    // Any status other than 200 or 409 is passed on without reading the error
                    // body.
                    onGetDataListener.onError(new Exception(getResString(R.string.primemusic_primemusic_Unexpected_error)), code);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                onGetDataListener.onError(new Exception(e), 500);
            }

            @Override
            public void onComplete() {

            }
        });


    }

    /**
     * 刷新TOKEN
     */
    public void refreshToken(final OnGetDataListener onGetDataListener) {

        // These headers go to a client built for ApiConfig.TOKEN_URL, separate from the one used
        // for music data.
        Map<String, String> header=new HashMap<>();
        header.put("Host","api.amazon.com");
        header.put("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
        RetrofitServiceManager retrofitServiceManager = RetrofitServiceManager.getInstance(header,ApiConfig.TOKEN_URL);
        AMTokenModel amTokenModel = retrofitServiceManager.create(AMTokenModel.class);
        AMTokenBean amTokenBean= ToolUtils.ReadTokenInfoFromLocal(mContext);
        Log.d("REFRESH_TOKEN","amTokenBean="+amTokenBean);
        // With no saved token, no request is made: the local token is cleared and onError runs
        // synchronously.
        if(amTokenBean==null){
            ToolUtils.SaveTokenInfo2Local(mContext,null);
            onGetDataListener.onError(new Exception("刷新失败了"));
            return;
        }
        String refresh_token=amTokenBean.getRefresh_token();
        String client_id=Constants.AMAZON_MUSIC_CLIENT_ID;
        String client_secret=Constants.AMAZON_MUSIC_SECRET;
        Map<String,String> params=new HashMap<>();
        params.put("grant_type","refresh_token");
        params.put("refresh_token",refresh_token);
        params.put("client_id",client_id);
        params.put("client_secret",client_secret);
        Log.d("REFRESH_TOKEN","client_id="+client_id);

        // This subscribes with the same schedulers that observe applies.
        amTokenModel.refreshAmazonToken(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<AMTokenBean>() {
            @Override
            public void onNext(AMTokenBean amTokenBean) {
                // The new token is saved before the listener runs, so code in onSuccess that reads
                // the stored token gets the refreshed one.
                ToolUtils.SaveTokenInfo2Local(mContext,amTokenBean);
                onGetDataListener.onSuccess(amTokenBean);
            }

            @Override
            public void onError(Throwable e) {
                Log.d("REFRESH_TOKEN",""+e);
                // Clearing the stored token on failure means a later refreshToken call finds no
                // token and fails at once without a request.
                ToolUtils.SaveTokenInfo2Local(mContext,null);
                onGetDataListener.onError(new Exception("刷新失败了"));
            }

            @Override
            public void onComplete() {

            }
        });
    }


}
