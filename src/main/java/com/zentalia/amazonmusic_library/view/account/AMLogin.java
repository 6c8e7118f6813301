/*
 * The fragment loads the authorization page and watches navigation for the redirect uri. A
 * redirect with a code exchanges it over Retrofit and RxJava; one without a code leaves through
 * the host listener. On success the token goes to AMAccessTokenPresenter with the frame id and
 * device uuid from setFramid and setDevice_uuid, so those setters must run before login finishes.
 * On failure the authorization page is loaded again, and a pending request is disposed in
 * onDestroy.
 */
package com.zentalia.amazonmusic_library.view.account;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.model.account.AMTokenModel;
import com.zentalia.amazonmusic_library.presenter.account.AMAccessTokenPresenter;
import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.amazonmusic_library.utils.ApiConfig;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.RetrofitServiceManager;
import com.zentalia.amazonmusic_library.utils.ToolUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Login with Amazon in a web page (authorization code grant). The code from the redirect is
 * exchanged for a token, which AMAccessTokenPresenter hands to the speaker.
 */
public class AMLogin extends Fragment {
    private int framid;
    private String device_uuid;
    private View rootView;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Also copies the value into the static Constants.framid, which is shared across the library.
     */
    public void setFramid(int framid) {
        this.framid = framid;
        Constants.framid = framid;
    }

    /**
     * Also copies the value into the static Constants.DEVICEUUID.
     */
    public void setDevice_uuid(String device_uuid) {
        this.device_uuid = device_uuid;
        Constants.DEVICEUUID = device_uuid;
    }

    /** Authorization page of the login service for this app. */
    static String buildAuthUrl() {
        // Each value is percent-encoded, so the space in the scope becomes %20; response_type=code
        // asks the service to put an authorization code in the redirect.
        return ApiConfig.AUTH_URL + "?client_id=" + Uri.encode(Constants.AMAZON_MUSIC_CLIENT_ID)
                + "&scope=" + Uri.encode(Constants.SCOPE)
                + "&response_type=code&redirect_uri=" + Uri.encode(Constants.REDIRECT_URI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view built earlier when the fragment's view is created again, so the WebView
        // keeps its page and is not reloaded.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.primemusic_login, container, false);
        rootView.findViewById(R.id.primemusic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AMConfig.mOnPrimeMusicListener != null) {
                    AMConfig.mOnPrimeMusicListener.indexBack(getActivity());
                }
            }
        });
        WebView webView = (WebView) rootView.findViewById(R.id.primemusic_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the redirect is intercepted; returning true keeps the WebView from loading
                // it, while every other url loads normally.
                if (!url.startsWith(Constants.REDIRECT_URI)) {
                    return false;
                }
                // A redirect without a code parameter, such as an error redirect, closes the page
                // through indexBack.
                String code = Uri.parse(url).getQueryParameter("code");
                if (code != null) {
                    exchangeCode(code);
                } else if (AMConfig.mOnPrimeMusicListener != null) {
                    AMConfig.mOnPrimeMusicListener.indexBack(getActivity());
                }
                return true;
            }
        });
        webView.loadUrl(buildAuthUrl());
        return rootView;
    }

    private void exchangeCode(String code) {
        // Shows the progress dialog while the code is exchanged; both onNext and onError close it
        // again.
        ToolUtils.showProgDlg(getActivity(), 15000L, "");
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        Map<String, String> params = new HashMap<>();
        // This is the authorization code grant body: redirect_uri must match the one in
        // buildAuthUrl, and the client id and secret identify the app.
        params.put("grant_type", "authorization_code");
        params.put("code", code);
        params.put("redirect_uri", Constants.REDIRECT_URI);
        params.put("client_id", Constants.AMAZON_MUSIC_CLIENT_ID);
        params.put("client_secret", Constants.AMAZON_MUSIC_SECRET);
        // The request runs on the io scheduler and delivers on the main thread, so the callbacks
        // can touch the dialog and the WebView; keeping it in disposables lets onDestroy cancel
        // it.
        disposables.add(RetrofitServiceManager.getInstance(headers, ApiConfig.TOKEN_URL).create(AMTokenModel.class)
                .getAmazonTokenByCode(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<AMTokenBean>() {
                    @Override
                    public void onNext(AMTokenBean bean) {
                        ToolUtils.showProgDlg(getActivity(), false, "");
                        if (AMConfig.mOnPrimeMusicListener != null) {
                            AMConfig.mOnPrimeMusicListener.amazonMusicRegistration();
                        }
                        // Registration is reported before the token is passed on; framid and
                        // device_uuid come from the setters and are 0 and null if those were never
                        // called.
                        new AMAccessTokenPresenter().setAccessToken(getActivity(), framid, device_uuid, bean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed exchange reloads the authorization page so the user can sign in
                        // again.
                        ToolUtils.showProgDlg(getActivity(), false, "");
                        ((WebView) rootView.findViewById(R.id.primemusic_webview)).loadUrl(buildAuthUrl());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // Disposing the pending exchange keeps its callbacks from running against a destroyed
        // fragment.
        disposables.clear();
        super.onDestroy();
    }
}
