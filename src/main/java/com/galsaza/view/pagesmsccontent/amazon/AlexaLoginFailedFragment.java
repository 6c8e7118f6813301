/*
 * Runs the Alexa sign-in recovery screen for one device: it retries exchanging a stored
 * authorization code for tokens, then hands those tokens to the device. The setters must be called
 * before the view is created. initViews reads linkInfo for the title, and onActivityCreated at
 * once calls requestToken, which needs linkInfo, its device, tokenInfo and profileInfo. Results
 * come back through tokenCallback, which writes the new tokens into tokenInfo, calls
 * AlexaManager.setAccessToken and, on success, opens a language, far-field or success fragment
 * chosen by the host activity and the device project. Every failure path returns the screen to its
 * idle failed state: timeout text, bottomLayout2, failure image and a stopped spinner.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.views.view.CircleImageView;
import com.galsaza.action.alexa.AlexaManager;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.amazon.AlexaAuthInfo;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.BaseLinkFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class AlexaLoginFailedFragment extends BaseLinkFragment {
	private Button prevButton = null;
    private Button retryButton = null;
    private Button nextButton = null;
    private Button moreButton;
    private RelativeLayout bottomLayout1 = null;
    private RelativeLayout bottomLayout2;
	private TextView statusText = null;
	private ImageView statusImage = null;
	private CircleImageView circleImage = null;

    private TextView titleText = null;
    DeviceSelection linkInfo = null;
    AlexaProfileInfo profileInfo = null;
    private AlexaAuthInfo tokenInfo = null;

    /**
     * Counts automatic token retries: onError retries once on code 0 while this is 0, and
     * onSuccess resets it to 0. The retry button does not reset it, so after one automatic retry a
     * later code-0 error goes straight to the failed state.
     */
    private int retryCount = 0;

    public void setLinkInfo(DeviceSelection linkInfo) {
        this.linkInfo = linkInfo;
    }
    
    public void setProfileInfo(AlexaProfileInfo profileInfo) {
        this.profileInfo = profileInfo;
    }

    public void setAuthInfo(AlexaAuthInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // rootView is inherited and kept when the view is recreated, so the layout is inflated
        // once; views are still looked up and listeners rebound on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_login_failed, null);
        }
        initViews();
        bindListeners();
        adjustTitleLayout();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Starts in the loading state with the spinner turning before the request goes out, so
        // progress shows until tokenCallback or the missing-input branch of requestToken switches
        // to the failed state.
        setLoadingState(true);
        startRotate();
        requestToken();
	}

    public void initViews() {
        resources = WAApplication.instance.getResources();

        prevButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        retryButton = (Button) rootView.findViewById(R.id.vbtn_next);
        bottomLayout1 = (RelativeLayout) rootView.findViewById(R.id.vbtm_layout1);
        bottomLayout2 = (RelativeLayout) rootView.findViewById(R.id.vbtm_layout2);
        statusText = (TextView) rootView.findViewById(R.id.vtxt1);
        statusImage = (ImageView) rootView.findViewById(R.id.vimg1);
        nextButton = (Button) rootView.findViewById(R.id.vbtn1);

        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        circleImage = (CircleImageView) rootView.findViewById(R.id.vcircleimg1);
        
        prevButton.setText(resources.getString(R.string.Back));
        retryButton.setText(resources.getString(R.string.Retry));
        nextButton.setText(resources.getString(R.string.Next));
        // Nothing in this class enables the Next button; moving forward happens only through the
        // navigation in tokenCallback.
        nextButton.setEnabled(false);
        // The default status is the timeout text; requestToken replaces it with the wait message
        // when it can send a request.
        statusText.setText(resources.getString(R.string.Amazon_login_timeout));
        
        // The title shows the device Name, falling back to ssidName when Name is empty; with no
        // linkInfo or device the title keeps its layout text.
        if (linkInfo != null && linkInfo.device != null) {
            String name = linkInfo.device.Name;
            if (StringUtils.isEmpty(name)) {
                name = linkInfo.device.ssidName;
            }
            if (titleText != null) {
                titleText.setText(name);
            }
        }
        
        configureCircle();
    }

    /**
     * Sets up the rotating circle used as the loading indicator; the values go straight to
     * CircleImageView.
     */
    private void configureCircle() {
        circleImage.setBorderColor(Color.GRAY);
        circleImage.setBorderWidth(0);
        circleImage.setStepAngle(6);
        circleImage.setRoatateReversal(false);
    }

    private void startRotate() {
        circleImage.setVisibility(View.VISIBLE);
        if (circleImage != null) {
            circleImage.roatateStart();
        }
    }

    private void cancelRotate() {
        if (circleImage != null) {
            circleImage.roatateCancel();
        }
    }

    /**
     * The two bottom layouts are shown exclusively: true shows bottomLayout1 for loading, false
     * shows bottomLayout2.
     */
    public void setLoadingState(boolean isLoading) {
        if (isLoading) {
            bottomLayout2.setVisibility(View.INVISIBLE);
            bottomLayout1.setVisibility(View.VISIBLE);
        }
        else {
            bottomLayout1.setVisibility(View.INVISIBLE);
            bottomLayout2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passing true hides the status image; passing false shows it with the failure drawable. Every
     * failure path passes false, and the retry button passes true.
     */
    private void setImageVisible(boolean show) {
        if (show) {
            statusImage.setVisibility(View.INVISIBLE);
        }
        else {
            statusImage.setVisibility(View.VISIBLE);
            statusImage.setBackgroundResource(R.drawable.sourcemanage_amazon_jam_002);
        }
    }

    /**
     * Sends the fetch only when linkInfo, its device, tokenInfo and profileInfo are all set, and
     * the result arrives in tokenCallback. Otherwise it goes straight to the failed state, which
     * needs an attached activity because it calls getActivity().runOnUiThread.
     */
    private void requestToken() {
        if (linkInfo != null && linkInfo.device != null
                && tokenInfo != null && profileInfo != null) {
            // post queues the text change on the UI thread, so requestToken works whether it is
            // called from the UI or from tokenCallback.onError.
            statusText.post(new Runnable() {
                @Override
                public void run() {
                    statusText.setText(resources.getString(R.string.Amazon_landing__please_wait_a_moment));
                }
            });
            // Uses the stored authCode; fetchUserInfo reports back through tokenCallback.onSuccess
            // or onError.
            AlexaManager.fetchUserInfo(profileInfo, tokenInfo.authCode, tokenCallback);
        }
        else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusText.setText(resources.getString(R.string.Amazon_login_timeout));
                    setLoadingState(false);
                    setImageVisible(false);
                    cancelRotate();
                }
            });
        }
    }

	public void bindListeners() {
		prevButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Back depends on where the flow started. The add-device frame closes the whole
                // activity, and the vfrag container pops this fragment and reselects the source
                // tab when the host is MusicContentPagersActivity. Any other state, or no
                // linkInfo, does nothing.
                if (linkInfo == null) return;

                if (linkInfo.state == R.id.vlink_add_frame) {
                    getActivity().finish();
                }
                else if (linkInfo.state == R.id.vfrag) {
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        FragmentHelper.popBackStack(getActivity());
                        ((MusicContentPagersActivity)getActivity()).selectSourceTab(true);
                    }
                }
			}
		});

        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the loading state first, so the press gives instant feedback even
                // when no request can be sent.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(resources.getString(R.string.Amazon_landing__please_wait_a_moment));
                        setLoadingState(true);
                        setImageVisible(true);
                        startRotate();

                        if (linkInfo == null || linkInfo.device == null
                                || tokenInfo == null || profileInfo == null) {
                            // With inputs missing, the spinner shows for 1000 ms before the screen
                            // falls back to the failed state, instead of flipping back at once.
                            handler.postDelayed( new Runnable() {
                                @Override
                                public void run() {
                                    statusText.setText(resources.getString(R.string.Amazon_login_timeout));
                                    setLoadingState(false);
                                    setImageVisible(false);
                                    cancelRotate();
                                }
                            }, 1000);
                            return;
                        }

                        requestToken();
                    }
                });
            }
        });
	}

    /**
     * Hides the more button and centers the title; the cast requires the title to sit in a
     * RelativeLayout.
     */
    public void adjustTitleLayout() {
        moreButton.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleText.setLayoutParams(lp);
    }

    /**
     * Handles the code-for-token exchange started by requestToken, then pushes the tokens to the
     * device.
     */
    AlexaManager.AlexaCallback tokenCallback = new AlexaManager.AlexaCallback() {
        @Override
        public void onSuccess(AlexaAuthInfo info) {
            // Without a device there is nowhere to send the tokens, so the result is dropped and
            // the spinner keeps turning.
            if (linkInfo == null || linkInfo.device == null) {
                return;
            }
            DebugLog.logVerbose("AMAZON-ALEXA", "getAmazonTokenByCode success");
            retryCount = 0;
            // Copies the tokens into the same tokenInfo object given through setAuthInfo, so a
            // later requestToken and the setAccessToken call below see the new values.
            tokenInfo.accessToken = info.accessToken;
            tokenInfo.refreshToken = info.refreshToken;
            AlexaManager.setAccessToken(linkInfo.device, tokenInfo.accessToken, tokenInfo.refreshToken, new EmptyCallback() {
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    DebugLog.logVerbose("AMAZON-ALEXA", "setAmazonAccessToken success");
                    // The device call may finish after the fragment is detached; with no activity
                    // nothing is updated.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelRotate();

                            // The next screen depends on the host. In LinkDeviceAddActivity the
                            // language chooser opens in linkInfo.state. In
                            // MusicContentPagersActivity the project picks either the far-field
                            // success screen in vfrag or the normal success screen in
                            // linkInfo.state. Any other host only stops the spinner.
                            if (getActivity() instanceof LinkDeviceAddActivity) {
                                AlexaChooseLanguageFragment frag = new AlexaChooseLanguageFragment();
                                frag.setState(linkInfo);
                                FragmentHelper.addFragment(getActivity(), linkInfo.state, frag, true);
                            }
                            else if (getActivity() instanceof MusicContentPagersActivity) {
                                String project = linkInfo.device.devStatus.project;
                                DebugLog.logVerbose("AMAZON-ALEXA", "project: " + project);

                                // An empty project skips the project check and leads to
                                // AlexaLoginSuccessFragment.
                                if (!TextUtils.isEmpty(project) && DeviceProjectChecker.getInstance()
                                        .isW120OrGp338(project)) {
                                    AlexaLoginSuccessFarFieldFragment frag = new AlexaLoginSuccessFarFieldFragment();
                                    frag.setLinkInfo(linkInfo);
                                    FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, false);
                                }
                                else {
                                    AlexaLoginSuccessFragment frag = new AlexaLoginSuccessFragment();
                                    frag.setLinkInfo(linkInfo);
                                    FragmentHelper.addFragment(getActivity(), linkInfo.state, frag, true);
                                }
                            }
                        }

                    });
                }

                @Override
                public void onFailure(Exception error) {
                    super.onFailure(error);
                    DebugLog.logVerbose("AMAZON-ALEXA", "setAmazonAccessToken failure: " + error.getLocalizedMessage());
                    if (getActivity() == null) {
                        return;
                    }
                    // The toast shows a fixed code plus the exception message, so this device-side
                    // failure can be told apart from a fetch error, whose toast shows the callback
                    // code.
                    WAApplication.instance.showToast(getActivity(), true, "Code = -1004 (" + error.getMessage() + ")");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            statusText.setText(resources.getString(R.string.Amazon_login_timeout));
                            setLoadingState(false);
                            setImageVisible(false);
                            cancelRotate();
                        }
                    });
                }

            });
        }

        @Override
        public void onError(int code, Exception ex) {
            DebugLog.logVerbose("AMAZON-ALEXA", "getAmazonTokenByCode onFailed " + code);
            if (getActivity() == null) {
                return;
            }
            // Example: the first error with code 0 triggers one automatic requestToken and raises
            // retryCount to 1. A second code-0 error then shows the toast and the failed state,
            // and so does any non-zero code at once.
            if (code == 0 && retryCount == 0) {
                requestToken();
                retryCount++;
            }
            else {
                WAApplication.instance.showToast(getActivity(), true, "Code = " + code + " (" + ex.getMessage() + ")");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(resources.getString(R.string.Amazon_login_timeout));
                        setLoadingState(false);
                        setImageVisible(false);
                        cancelRotate();
                    }
                });
            }
        }
    };
	
}
