// Stand-in for the TIDAL pages library (com.zentalia.lpmstidalui, not served): its sign-in page, the OAuth page in a WebView.
package com.zentalia.lpmstidalui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;
import com.zentalia.appcontext.AppContext;
import com.zentalia.callback.AccountListener;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.utils.LpmdUtils;
import com.zentalia.lpmstidal.auth.WebLoginHelper;
import com.zentalia.lpmstidal.callback.WebLoginCallback;
import com.zentalia.navigation.FragmentHelper;

/**
 * TIDAL login: the OAuth page in a WebView; the code it yields goes to the speaker, then the home
 * page opens.
 */
public class TidalLoginFragment extends Fragment {

    private boolean refresh = false;
    private String message = "";
    private WebView webView;

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /** The OAuth login URL to open. */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = pageWithBack(this);
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(getContext());
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        WebLoginHelper.setupWebView(getContext(), webView, progressBar, new WebLoginCallback() {
            @Override
            public void onAuthCode(String code) {
                sendCodeToDevice();
            }

            @Override
            public void onAccessDenied() {
                AppContext.navigator.openFragment(TidalLoginFragment.this);
            }

            @Override
            public void onFailure(Exception e) {
                LpmdUtils.showToast(getContext(), e.getMessage());
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (refresh && message != null && message.length() > 0) {
            refresh = false;
            webView.loadUrl(message);
        }
    }

    private void sendCodeToDevice() {
        LPAccount account = new LPAccount();
        account.setSource("Tidal");
        AppContext.navigator.openAccountFragmentWithListener(this, account, new AccountListener() {
            @Override
            public void onSuccess(String body, String uuid) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TidalHomeFragment home = new TidalHomeFragment();
                        home.setRefresh(true);
                        FragmentHelper.showFragment(TidalLoginFragment.this, home, false);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                LpmdUtils.log("LPMSTidalUI", "login error " + e.getMessage());
            }
        });
    }

    /** A page's column, topped by its Back button (which hands the page to the app's navigator). */
    static LinearLayout pageWithBack(final Fragment page) {
        LinearLayout root = new LinearLayout(page.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        Button back = new Button(page.getContext());
        back.setText(R.string.Back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.navigator.openFragment(page);
            }
        });
        root.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }
}
