/*
 * Activity that loads the url from the intent extra into a WebView with JavaScript enabled, keeps
 * followed links inside it, and closes on back.
 */
package com.zentalia.amazonmusic_library.view.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentalia.amazonmusic_library.R;

/**
 * Shows the music service's subscription offer page given in the extra "buyUrl".
 */
public class AMVipBuy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.primemusic_vip_buy);
        findViewById(R.id.primemusic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.primemusic_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links in this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("buyUrl");
        // Without the extra, the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
