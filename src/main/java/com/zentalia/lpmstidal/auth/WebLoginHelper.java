/*
 * Prepares a WebView for browser-based sign-in and watches its navigation for the OAuth redirect.
 * setupWebView enables JavaScript, DOM storage and zoom, then installs two clients.
 * LoginWebViewClient catches the redirect carrying an authorization code, saves the code in
 * TidalSessionStore and passes it to the callback, and ProgressChromeClient drives the progress
 * bar. No page is loaded here.
 */
package com.zentalia.lpmstidal.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Set;

import com.zentalia.lpmdpkit.utils.LpmdLogger;
import com.zentalia.lpmstidal.TidalSessionStore;
import com.zentalia.lpmstidal.callback.WebLoginCallback;
import com.zentalia.lpmstidal.util.ApiUrls;

public class WebLoginHelper {

    public static void setupWebView(Context context, WebView webView, ProgressBar progressBar, WebLoginCallback callback) {
        // A missing WebView is reported through onFailure instead of throwing.
        if (webView == null) {
            if (callback != null) {
                callback.onFailure(new Exception("WebView is null"));
            }
            return;
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();

        webView.setWebViewClient(new LoginWebViewClient(context, callback));
        webView.setWebChromeClient(new ProgressChromeClient(progressBar));
    }

    /**
     * Each instance serves one setupWebView call and keeps that call's context and callback.
     */
    private static final class LoginWebViewClient extends WebViewClient {

        String codeParam = "code";
        String scopeParam = "scope";
        boolean redirectHandled = false;
        private WebLoginCallback callback;
        private Context context;

        LoginWebViewClient(Context context, WebLoginCallback callback) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LpmdLogger.debug("LPMSTidal", "onPageStarted === " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LpmdLogger.debug("LPMSTidal", "onPageFinished === " + url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LpmdLogger.debug("LPMSTidal", "onReceivedError === " + errorCode + description + "   failingUrl === " + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The code value is masked before logging so the authorization code never reaches the
            // log.
            LpmdLogger.debug("LPMSTidal", "shouldOverrideUrlLoading === " + url.replaceAll("code=[^&]*", "code=***"));
            // The match needs code as the first query parameter right after the redirect URI:
            // redirectUri?code=abc&state=x matches, but redirectUri?state=x&code=abc does not.
            if (url.contains(ApiUrls.redirectUri + "?" + codeParam + "=")) {
                Uri uri = Uri.parse(url);
                Set<String> paramsList = uri.getQueryParameterNames();
                for (String param : paramsList) {
                    if (param.equals(codeParam)) {
                        String value = uri.getQueryParameter(codeParam);
                        Log.e("webview", "code received");
                        TidalSessionStore.getInstance().setAuthCode(value);
                        if (callback != null) {
                            callback.onAuthCode(value);
                        }
                        // Returning true stops the WebView from loading the redirect URI itself.
                        return true;
                    }
                }
            } else if (url.contains("error_description=Access+not+permitted.&error=access_denied")) {
                if (callback != null) {
                    callback.onAccessDenied();
                }
                return true;
            }
            // Every other URL gets the default handling and loads in this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    public static final class ProgressChromeClient extends WebChromeClient {
        private final ProgressBar progressBar;

        ProgressChromeClient(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again, so a later page load
            // brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
