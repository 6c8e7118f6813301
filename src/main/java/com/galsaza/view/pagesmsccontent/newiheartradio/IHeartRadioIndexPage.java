/*
 * Shows the entry screen for a user with no radio account, with Sign in and Log in buttons that
 * each swap a new fragment into R.id.vfrag. onCreateView drives setup once per instance, in this
 * order: inflate, initView, bindListeners, onViewsReady, then registerOnFirstLaunch. While a
 * counter in SharedPreferences is still zero, that last step records the launch and sends
 * IHeartRadioApi.register, ignoring its outcome. Tab and mini-header visibility is changed through
 * the shared handler, and only while the fragment is attached to a MusicContentPagersActivity.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.action.iheart.IHeartActionHelper;
import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.newiheartradio.IHeartRadioSignupResult;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.BaseIHeartRadioFragment;

public class IHeartRadioIndexPage extends BaseIHeartRadioFragment {
    private TextView titleView;
    private Button backButton;
    private Button signInButton;
    private Button logInButton = null;
    private Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context comes from the application singleton, so registerOnFirstLaunch reads
        // preferences without needing an attached activity.
        appContext = WAApplication.instance.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs only on first inflation, so registerOnFirstLaunch is attempted at most once per
        // fragment instance.
        if (rootView == null) {
            // The layout is inflated with a null parent, so no layout params come from container;
            // the result is cached in rootView and returned as-is on later calls.
            rootView = inflater.inflate(R.layout.frag_niheartradio_index_page, null);
            initView();
            bindListeners();
            onViewsReady();

            registerOnFirstLaunch();
        }
        return rootView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initView() {
        // View.setBackground exists only from API 16, which is why the method carries
        // @TargetApi(JELLY_BEAN).
        rootView.findViewById(R.id.vheader).setBackground(null);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText("");
        backButton = (Button) rootView.findViewById(R.id.vback);
        signInButton = (Button) rootView.findViewById(R.id.btn_sign_in);
        logInButton = (Button) rootView.findViewById(R.id.btn_log_in);
        // This page hides the pager's mini header and indicator.
        setTabsVisible(false);
    }

    private void setTabsVisible(final boolean b) {
        // With no handler the call is a no-op. Posting defers the change to the handler's thread,
        // and the run body bails out if the fragment has been detached by then.
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                ((MusicContentPagersActivity) getActivity()).setMiniHeaderVisible(b);
                ((MusicContentPagersActivity) getActivity()).setIndicatorVisible(b);
            }
        });
    }

    @Override
    public void bindListeners() {
        bindBackButton(backButton);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 15000 ms timeout bounds the spinner if neither callback arrives; both
                // callbacks hide it explicitly.
                WAApplication.instance.showLoadingWithTimeout(getActivity(), 15000L, null);
                // Success and failure take the same path, hiding the loading indicator and opening
                // SignUpFragment; the returned item is not read, and failure is only logged.
                IHeartRadioApi.getDefaultLocationConfig(new IHeartActionHelper.UserInfoCallback() {

                    @Override
                    public void onSuccess(NIHeartRadioGetUserInfoItem item) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        SignUpFragment signupFragment = new SignUpFragment();
                        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, signupFragment, false);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        DebugLog.logVerbose("JAM-UI", "getLocationConfig Signup onFailure: " + error.getMessage());
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        SignUpFragment signupFragment = new SignUpFragment();
                        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, signupFragment, false);
                    }
                });


            }
        });

        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log in navigates straight away, with no request and no loading indicator.
                IHeartRadioLoginFragment loginFragment = new IHeartRadioLoginFragment();
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, loginFragment, false);
            }
        });
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
    }

    private void registerOnFirstLaunch() {
        SharedPreferences sp = appContext.getSharedPreferences("index", Context.MODE_PRIVATE);
        // The file and the key are both named "index"; a missing key reads as 0, meaning
        // registration has not been attempted.
        int launchCount = sp.getInt("index", 0);
        // only runs on the first launch
        if (launchCount != 0) return;
        // The counter is saved synchronously with commit before the request is sent. On the first
        // run, 0 is read and 1 is stored, then register is called; later runs read 1 and return,
        // so a failed registration is not retried.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("index", ++launchCount);
        editor.commit();

        // Both callbacks are empty, so the result of registration has no effect on this screen.
        IHeartRadioApi.register(new IHeartRadioApi.RegisterCallback() {
            @Override
            public void onSuccess(IHeartRadioSignupResult result) {
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }
}
