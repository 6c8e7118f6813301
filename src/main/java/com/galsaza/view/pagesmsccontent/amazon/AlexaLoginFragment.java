/*
 * Signs a device in through Amazon's Alexa authorization page inside a WebView and forwards the
 * authorization code it returns. A caller first sets the profile and device selection.
 * onCreateView then wires the views and, once per saved fragment state, posts a message whose
 * handler builds the authorization URL from the profile and loads it. The WebView client shows and
 * hides a loading indicator across page loads and watches each navigation. A URL carrying a code
 * and scope hands the code to onAuthCodeReceived, which replaces this fragment with
 * AlexaLoginFailedFragment carrying the device, code and profile; an access-denied URL pops back
 * instead.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.amazon.AlexaAuthInfo;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.easylink.BaseLinkFragment;
import com.zentalia.amazonmusic_library.utils.ApiConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AlexaLoginFragment extends BaseLinkFragment
{
	private WebView webView = null;
	private Button backButton = null;
	private TextView titleView = null;
	WebSettings webSettings = null;
	/**
	 * Created only when a code arrives, to hold the code passed on to the next fragment.
	 */
	AlexaAuthInfo authInfo = null;
    /**
     * Saved under "bLogin" so that a fragment recreated from saved state does not load the
     * authorization page a second time.
     */
    private boolean loginRequested = false;
    AlexaProfileInfo profileInfo = null;
    DeviceSelection deviceSelection = null;

    /**
     * Must be called before onCreateView, because the URL handler returns without loading anything
     * while profileInfo is null.
     */
    public void setProfileInfo(AlexaProfileInfo info) {
        this.profileInfo = info;
    }

    /**
     * Must be set with a non-null device before onCreateView, or startLogin returns early. Its
     * state is also passed on when the code arrives.
     */
    public void setDeviceSelection(DeviceSelection selection) {
        this.deviceSelection = selection;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the view inflated on an earlier pass, so the layout is kept when the fragment is
		// re-attached from the back stack.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_amazon_alexa_login, null);
		}

		// initWebView must run first: it sets resources and looks up the views that bindBackButton
		// and initLayout use.
		initWebView();
		bindBackButton();
        initLayout();
		
		if (savedInstanceState != null) {
			loginRequested = savedInstanceState.getBoolean("bLogin");
		}
		// Only the first creation starts login. For example, after rotation the restored flag is
		// true and the page is not reloaded here.
		if (!loginRequested) {
			startLogin();
			loginRequested = true;
		}
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean("bLogin", loginRequested);
		}
	}

	@Override
	public void onResume() {
	    super.onResume();
    }
	
	public void initWebView()
	{
        resources = WAApplication.instance.getResources();
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
		webView = (WebView) rootView.findViewById(R.id.id_webView);
		backButton = (Button) rootView.findViewById(R.id.vback);
        titleView.setText(resources.getString(R.string.amazon).toUpperCase() + " " + resources.getString(R.string.login).toUpperCase());

		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
	    webSettings.setDomStorageEnabled(true);
	    webView.requestFocus();
	    webSettings.setLoadWithOverviewMode(true);
	    webSettings.setSupportZoom(true);
	    webSettings.setBuiltInZoomControls(true);
	    // The custom client is what intercepts the redirect; without a WebViewClient, navigations
	    // would leave this WebView and the code would never be seen.
	    webView.setWebViewClient(new AlexaWebViewClient());
	    // Both flags start false on every view setup; startLogin then sets loginInProgress, so the
	    // first onPageStarted only marks pageLoading.
	    pageLoading = false;
        loginInProgress = false;
	}

	public void bindBackButton()
	{
		backButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				FragmentHelper.popBackStack(getActivity());
			}
		});
	}

	public void initLayout()
	{
        applyBackground();
	}

    private void applyBackground() {
        rootView.setBackgroundColor(resources.getColor(R.color.content_bg));
    }

    /**
     * Shows the wait indicator and posts message 1 rather than loading directly, so the URL is
     * built in the handler. Without a selected device, nothing is shown or loaded.
     */
    private synchronized void startLogin() {
        if (deviceSelection == null || deviceSelection.device == null) {
            return;
        }
        loginInProgress = true;
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
        Message msg = new Message();
        msg.what = 1;
        urlHandler.sendMessage(msg);
    }
	
	private Handler urlHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        
	        switch (msg.what) {
	        case 1: {
                if (profileInfo == null) {
                    return;
                }
                // build the Amazon authorization URL for this device
	        	StringBuffer buffer = new StringBuffer();
                // Produces AUTH_URL?client_id=ID&scope=alexa%3Aall&scope_data=…, where scope_data
                // is the percent-encoded JSON
                // {"alexa:all":{"productID":"<name>","productInstanceAttributes":{"deviceSerialNumber":"<dsn>"}}}.
                // The name and dsn are spliced in as they are.
                buffer.append(String.format(ApiConfig.AUTH_URL + "?client_id=%s", profileInfo.client_id));
                buffer.append("&scope=alexa%3Aall&scope_data=%7B%22alexa%3Aall%22%3A%7B%22productID%22%3A%22");
                buffer.append(profileInfo.name);
                buffer.append("%22,%22productInstanceAttributes%22%3A%7B%22deviceSerialNumber%22%3A%22");
                buffer.append(profileInfo.dsn);
                buffer.append("%22%7D%7D%7D&response_type=code&redirect_uri=");
                try {
                    // The profile's url is URL-decoded before it is appended as redirect_uri. If
                    // decoding throws, the URL ends with an empty redirect_uri.
                    buffer.append(URLDecoder.decode(profileInfo.url, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

	            DebugLog.logVerbose("AMAZON-ALEXA", "FragAmazonAlexaLogin url: " + buffer.toString());
                webView.loadUrl(buffer.toString());
                break;
	        }
	        case 2: {
	        	break;
	        }
	        }
        }
	};

    /**
     * Set by onPageStarted when a load starts while loginInProgress is true; only then does
     * onPageFinished hide the indicator.
     */
    public boolean pageLoading = false;
    public boolean loginInProgress = false;

    final class AlexaWebViewClient extends WebViewClient
	{ 
        /**
         * Any navigation URL containing this substring ends the login by popping the back stack.
         */
        String accessDeniedMarker = "&error=access_denied";
        String codeParam = "code";
        String scopeParam = "scope";
        boolean redirectPending = false;

        @Override 
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
        	super.onPageStarted(view, url, favicon);

            // Trace after startLogin: loginInProgress is already true, so the first page start
            // sets pageLoading, and the matching onPageFinished hides the indicator that
            // startLogin showed. If a load starts with loginInProgress false, the indicator is
            // shown here instead.
            if (!loginInProgress) {
                loginInProgress = true;
                WAApplication.instance.showLoading(getActivity(), true,  resources.getString(R.string.Please_wait));
            } else {
                pageLoading = true;
            }
        }
        	
        @Override 
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            if (pageLoading) {
            	WAApplication.instance.showLoading(getActivity(), false, null);
            }
        } 

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
          super.onReceivedError(view, errorCode, description, failingUrl);
        }
       
        @Override 
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
        {
            // Example: a redirect ending in ?code=ABC&scope=alexa%3Aall passes the substring test,
            // and Uri parsing finds the key code. ABC is then handed on, and returning true stops
            // the page from loading. If the substrings match but no parameter is named exactly
            // code, the URL loads normally.
            if (url.contains(codeParam + "=") && url.contains("&" + scopeParam + "=")) { // redirect after logging in
                Uri uri = Uri.parse(url);
                for (String key : uri.getQueryParameterNames()) {
                    if (key.equals(codeParam)) {
                        String code = uri.getQueryParameter(codeParam);
                        onAuthCodeReceived(code);
                        return true;
                    }
                }
            } else if (url.contains(accessDeniedMarker)) { // access denied, leave the login page
                FragmentHelper.popBackStack(getActivity());
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

	/**
	 * Dereferences deviceSelection, which startLogin already required to be non-null before any
	 * page was loaded. Its state is passed to replaceFragment as the target for the next screen.
	 */
	private void onAuthCodeReceived(final String code) {
		authInfo = new AlexaAuthInfo();
		authInfo.authCode = code;
        DebugLog.logVerbose("AMAZON-ALEXA", "FragAmazonAlexaLogin onPageFinished code received");

        AlexaLoginFailedFragment fragment = new AlexaLoginFailedFragment();
        fragment.setLinkInfo(deviceSelection);
        fragment.setAuthInfo(this.authInfo);
        fragment.setProfileInfo(profileInfo);
        FragmentHelper.replaceFragment(getActivity(), deviceSelection.state, fragment, false);
	}
}
