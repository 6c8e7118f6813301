/*
 * Reads the language currently set on the secondary device and highlights the matching one of
 * three language buttons. A click either moves straight on, when the code already matches, or asks
 * for confirmation and sends the new code. After that, routeAfterLink finishes the activity when
 * the device reports no alexa_ver. Otherwise it asks AlexaManager.fetchUserInfo for the login
 * status and adds AlexaReadyInfoFragment. loadLanguage runs from onActivityCreated, after
 * onCreateView has found the buttons its highlight messages touch, and a 10-second loadingTimeout
 * on the shared handler hides the spinner if the device never answers.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galsaza.action.alexa.AlexaManager;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaAuthInfo;
import com.galsaza.service.DeviceController;
import com.galsaza.service.ServiceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.dialog.LinkOkDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.DeviceSelection;

/**
 * Lets the user choose the device's language
 */
public class ChooseLanguageFragment extends BaseLinkFragment {
    private Button enUsButton;
    private Button enGbButton;
    /**
     * Last code reported by loadLanguage; until a non-empty body arrives it stays empty, so a
     * click on any of the three buttons shows the confirm dialog.
     */
    private String currentLanguage = "";
    private Button deButton = null;

    // Handles language button clicks
    View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleLanguageClick(v);
        }
    };
    /**
     * Message what 1, 2 and 3 map to the en-US, en-GB and de-DE buttons; sending through this
     * Handler runs the background change on the thread that created it, whatever thread the
     * network callback uses.
     */
    private Handler highlightHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    enUsButton.setBackgroundResource(R.drawable.global_lightblue_highlighted);
                    break;
                case 2:
                    enGbButton.setBackgroundResource(R.drawable.global_lightblue_highlighted);
                    break;
                case 3:
                    deButton.setBackgroundResource(R.drawable.global_lightblue_highlighted);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated, but initViews and bindListeners
        // still run each time so the button fields and listeners point at the current view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_easy_speaker_choose_language, null);
        }
        initViews();
        bindListeners();
        onViewsReady();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run after onCreateView, because the highlight messages it triggers dereference the
        // button fields set in initViews.
        loadLanguage();
    }


    public void initViews() {
        resources = WAApplication.instance.getResources();
        enUsButton = (Button) rootView.findViewById(R.id.btn_lan1);
        enGbButton = (Button) rootView.findViewById(R.id.btn_lan2);
        deButton = (Button) rootView.findViewById(R.id.btn_lan3);
    }

    public void bindListeners() {
        enUsButton.setOnClickListener(languageClickListener);
        enGbButton.setOnClickListener(languageClickListener);
        deButton.setOnClickListener(languageClickListener);
    }

    /* Callback when button click */
    private void handleLanguageClick(View v) {
        if (getActivity() == null)
            return;
        final DeviceItem device = WAApplication.instance.secondaryDevice;
        // Both the language request and the routing need this device's IP and status, so nothing
        // happens without it.
        if (device == null)
            return;
        String code = "";
        String text = "";
        if (v == enUsButton) {
            code = "en-US";
            text = enUsButton.getText().toString();
        } else if (v == enGbButton) {
            code = "en-GB";
            text = enGbButton.getText().toString();
        } else if (v == deButton) {
            code = "de-DE";
            text = deButton.getText().toString();
        }
        // Example: the device reported "en-GB" and the user taps the en-GB button, so the codes
        // match, no dialog or request is made and the flow continues at once.
        if (code.equals(currentLanguage)) {
            routeAfterLink(device);
            return;
        }
        LinkOkDialog dialog = new LinkOkDialog(getActivity());
        dialog.setTitleText(WAApplication.instance.getString(R.string.choose_language_notice2));
        dialog.setTitleColor(WAApplication.instance.getResources().getColor(R.color.blue_txt_normal));
        String s = WAApplication.instance.getResources().getString(R.string.choose_language_notice3);
        // The tapped button's label is the format argument, so the dialog names the language as
        // shown on screen.
        String alias = String.format(s, text);
        dialog.setAliasText(alias);
        dialog.setAliasColor(WAApplication.instance.getResources().getColor(R.color.blue_txt_normal));
        String buttonCancel = WAApplication.instance.getString(R.string.Cancel_Alexa);
        String buttonOk = WAApplication.instance.getString(R.string.choose_language_notice4);
        dialog.setButtonTexts(buttonCancel, buttonOk);
        // code is reassigned above, so this final copy is what the anonymous listener captures.
        final String code2 = code;
        dialog.setListener(new LinkOkDialog.LinkOkListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                if (!TextUtils.isEmpty(code2)) {
                    // The spinner stays until setLanguage answers; only success routes onward,
                    // while failure just hides it and leaves the user here to pick again.
                    WAApplication.instance.showLoading(
                            getActivity(), true, getActivity().getString(R.string.Please_wait));
                    AlexaManager.setLanguage(device.IP, code2, new EmptyCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            super.onSuccess(object);
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            routeAfterLink(device);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                            WAApplication.instance.showLoading(getActivity(), false, null);
                        }
                    });
                }
                // The dialog closes right after the request is started; the outcome arrives later
                // in the callback.
                dialog.dismiss();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void routeAfterLink(final DeviceItem device) {
        // An empty alexa_ver ends setup by finishing the activity; otherwise the login status
        // decides the next page.
        if (device == null || StringUtils.isEmpty(device.devStatus.alexa_ver)) {
            if (getActivity() != null)
                getActivity().finish();
            return;
        }
        loginAlexa(device);

    }

    private void loginAlexa(final DeviceItem device) {
        DeviceController controller = ServiceManager.getInstance().getController(device.uuid);
        // Without a controller for the device's uuid the page simply stays as it is.
        if (controller == null)
            return;
        WAApplication.instance.showLoading(getActivity(), true, this.getResources().getString(R.string.Please_wait));
        AlexaManager.fetchUserInfo(controller, "ALEXA", new AlexaManager.AlexaCallback() {
            @Override
            public void onLoginStatus(final AlexaAuthInfo authInfo) {
                // The spinner is hidden before the handler check, so returning early still leaves
                // no loading view.
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (handler == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Status "login" opens the next page with switch-account true and "not
                        // login" with false; any other status adds no page.
                        if (authInfo.status.equals("login"))
                            showAlexaFragment(device, true);
                        else if (authInfo.status.equals("not login"))
                            showAlexaFragment(device, false);
                    }
                });

            }

            @Override
            public void onError(int code, Exception e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, "Code = " + code + " (" + e.getMessage() + ")");
            }
        });
    }

    /* Displays the Alexa login fragment */
    private void showAlexaFragment(DeviceItem device, boolean login) {
        AlexaReadyInfoFragment alexaFragment = new AlexaReadyInfoFragment();
        DeviceSelection selection = new DeviceSelection();
        // The selection carries the container id, the page type from LinkConstants and the device
        // into the new fragment.
        selection.state = R.id.vlink_add_frame;
        selection.lastState = LinkConstants.pageType;
        selection.device = device;
        alexaFragment.setLinkInfo(selection);
        alexaFragment.setSwitchAccount(login);
        FragmentHelper.addFragment(getActivity(), R.id.vlink_add_frame, alexaFragment, true);
    }

    /**
     * Posted with a 10-second delay by loadLanguage; hides the spinner when neither callback has
     * removed it in time.
     */
    private final Runnable loadingTimeout = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    @Override
    public void onDetach() {
        // Drops a pending timeout so it cannot run after detach.
        if (handler != null)
            handler.removeCallbacks(loadingTimeout);
        super.onDetach();
    }

    /* Loads the language currently set on the device */
    private void loadLanguage() {
        final DeviceItem device = WAApplication.instance.secondaryDevice;
        if (device == null)
            return;
        WAApplication.instance.showLoading(getActivity(), true, getActivity().getString(R.string.Please_wait));
        handler.postDelayed(loadingTimeout, 10000); // 10 s
        AlexaManager.getLanguage(device.IP, new EmptyCallback() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                handler.removeCallbacks(loadingTimeout);
                WAApplication.instance.showLoading(getActivity(), false, null);
                // A null object or null response is routed through onFailure, which clears the
                // timeout and spinner; an empty body returns with currentLanguage and the
                // highlights unchanged.
                if (object == null) {
                    onFailure(new Exception("err"));
                    return;
                } else {
                    OkHttpResponseItem response = (OkHttpResponseItem) object;
                    if (response == null) {
                        onFailure(new Exception("err"));
                        return;
                    } else if (StringUtils.isEmpty(response.body)) {
                        return;
                    }
                    // Stored before matching, so even a code outside the three is remembered and
                    // compared on click, while it highlights no button.
                    currentLanguage = response.body;
                    if (response.body.equals("en-US")) {
                        highlightHandler.sendEmptyMessage(1);
                    } else if (response.body.equals("en-GB")) {
                        highlightHandler.sendEmptyMessage(2);
                    } else if (response.body.equals("de-DE")) {
                        highlightHandler.sendEmptyMessage(3);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                handler.removeCallbacks(loadingTimeout);
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    /**
     * Empty hook called last in onCreateView.
     */
    public void onViewsReady() {
    }
}
