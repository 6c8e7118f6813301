/*
 * Lets the user pick one of three Alexa languages for the speaker held in a DeviceSelection, then
 * moves the link flow on. setState must be called before the view is created, because initViews
 * reads state.device. Once the activity is created, loadCurrentLanguage asks the device for its
 * locale, stores it in currentLanguage and highlights the matching button through
 * highlightHandler. When a button is tapped and its locale already matches, the fragment goes
 * straight to navigateAfterLanguage. Otherwise it asks for confirmation, sends the new locale with
 * AlexaManager.setLanguage and navigates once the device accepts it.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.action.alexa.AlexaManager;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.dialog.LinkOkDialog;
import com.galsaza.view.dialog.LinkOkDialog.LinkOkListener;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.easylink.BaseLinkFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class AlexaChooseLanguageFragment extends BaseLinkFragment {

    private Button englishUsButton;
    private Button englishUkButton;
    private Button moreButton;

    /**
     * Locale last reported by the device, such as "en-GB". It stays empty until
     * loadCurrentLanguage gets a non-empty reply, so until then every language button tap asks for
     * confirmation.
     */
    private String currentLanguage = "";
    private Button germanButton = null;
    /**
     * Shared selection passed between the link fragments. device is the chosen speaker, and state
     * holds the container id that later fragments are added to.
     */
    DeviceSelection state = null;
    private TextView titleText = null;

    public void setState(DeviceSelection state) {
        this.state = state;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across recreations of the view, but views are looked up and
        // listeners bound again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_choose_language, null);
        }

        initViews();
        bindListeners();
        hideMoreButton();

        return rootView;
    }


    /**
     * The language request starts here, after onCreateView, because its reply highlights buttons
     * that initViews has already looked up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get current alexa language information
        loadCurrentLanguage();
    }

    /**
     * Initialise views such as buttons and text from XML and customisations
     */
    public void initViews() {
        resources = WAApplication.instance.getResources();

        englishUsButton = (Button) rootView.findViewById(R.id.btn_lan1);
        englishUkButton = (Button) rootView.findViewById(R.id.btn_lan2);
        germanButton = (Button) rootView.findViewById(R.id.btn_lan3);

        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        // Without a selected device the title keeps its layout text. The buttons are found before
        // this return, so bindListeners works either way.
        if (state.device == null) {
            return;
        }

        String title = state.device.Name;
        // The device name is preferred; the SSID name is shown when the name is empty.
        if (StringUtils.isEmpty(title)) {
            title = state.device.ssidName;
        }

        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * Bind listeners to buttons etc in the interface
     */
    public void bindListeners() {
        // click listeners
        englishUsButton.setOnClickListener(languageClickListener);
        englishUkButton.setOnClickListener(languageClickListener);
        germanButton.setOnClickListener(languageClickListener);
    }

    /**
     * One listener serves all three language buttons; onLanguageChosen tells them apart by
     * comparing the clicked view with each button field.
     */
    View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onLanguageChosen(v);
        }
    };

    /**
     * Maps the tapped button to a locale: US English to "en-US", UK English to "en-GB" and German
     * to "de-DE". Example: with currentLanguage "en-GB", tapping the UK button navigates at once,
     * while tapping the US button opens a dialog whose message is filled with that button's label.
     */
    private void onLanguageChosen(View view) {
        if (getActivity() == null) {
            return;
        }

        if (state.device == null) {
            return;
        }

        final DeviceItem device = state.device;
        if (device == null) {
            return;
        }

        final String locale;
        String buttonText = "";
        if (view == englishUsButton) {
            locale = "en-US";
            buttonText = englishUsButton.getText().toString();
        } else if (view == englishUkButton) {
            locale = "en-GB";
            buttonText = englishUkButton.getText().toString();
        } else if (view == germanButton) {
            locale = "de-DE";
            buttonText = germanButton.getText().toString();
        } else {
            // Any other view gives an empty locale. Before the current language is known, that
            // matches the empty currentLanguage and navigates directly. Otherwise, confirming the
            // dialog sends nothing.
            locale = "";
        }

        // if locale is same as current language, navigate on directly
        if (locale.equals(currentLanguage)) {
            navigateAfterLanguage(device);
            return;
        }



        LinkOkDialog dlg = new LinkOkDialog(getActivity());
        dlg.setTitleText(WAApplication.instance.getString(R.string.choose_language_notice2));
        dlg.setTitleColor(WAApplication.instance.getResources().getColor(R.color.blue_txt_normal));
        dlg.setAliasText(String.format(WAApplication.instance.getResources().getString(R.string.choose_language_notice3), buttonText));

        dlg.setAliasColor(WAApplication.instance.getResources().getColor(R.color.blue_txt_normal));
        dlg.setButtonTexts(WAApplication.instance.getString(R.string.Cancel_Alexa), WAApplication.instance.getString(R.string.choose_language_notice4));
        final String finalLocale = locale;
        dlg.setListener(new LinkOkListener() {

            @Override
            public void onConfirm(Dialog dialog) {
                if (!TextUtils.isEmpty(finalLocale)) {
                    // The loading indicator stays up until the request answers. On failure it is
                    // hidden and the user stays on this screen to pick again.
                    WAApplication.instance.showLoading(getActivity(), true, getActivity().getString(R.string.Please_wait));

                    AlexaManager.setLanguage(device.IP, finalLocale, new EmptyCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            super.onSuccess(o);

                            WAApplication.instance.showLoading(getActivity(), false, null);

                            // navigate screen based on device project
                            navigateAfterLanguage(device);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                            WAApplication.instance.showLoading(getActivity(), false, null);
                        }
                    });
                }
                // The dialog is dismissed right away while setLanguage is still running, so
                // navigation happens from the callback and not from here.
                dialog.dismiss();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dlg.show();

    }


    /**
     * Ends the activity when the device reports no Alexa version. Otherwise it shows the login
     * success page, but only inside LinkDeviceAddActivity. Projects accepted by
     * DeviceProjectChecker.isHxW120OrGp338 get the far-field fragment in R.id.vfrag with false as
     * the last addFragment argument. Other projects get the plain fragment in the container held
     * in state.state, with true. The project is read from state.device, not from the argument. In
     * any other activity nothing happens.
     */
    private void navigateAfterLanguage(DeviceItem device) {
        if (device == null || StringUtils.isEmpty(device.devStatus.alexa_ver)) {
            getActivity().finish();
            return;
        }

        if (getActivity() instanceof LinkDeviceAddActivity) {
            String project = state.device.devStatus.project;
            if (!TextUtils.isEmpty(project) && DeviceProjectChecker.getInstance().isHxW120OrGp338(project)) {
                AlexaLoginSuccessFarFieldFragment fra = new AlexaLoginSuccessFarFieldFragment();
                fra.setLinkInfo(state);
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fra, false);
            } else {
                AlexaLoginSuccessFragment fra = new AlexaLoginSuccessFragment();
                fra.setLinkInfo(state);
                FragmentHelper.addFragment(getActivity(), state.state, fra, true);
            }
        }
    }

    /**
     * Uses INVISIBLE so the button still takes its space, then centres the title. The cast assumes
     * the title sits in a RelativeLayout.
     */
    public void hideMoreButton() {
        moreButton.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        parms.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleText.setLayoutParams(parms);
    }

    private void loadCurrentLanguage() {
        if (state == null) {
            return;
        }

        final DeviceItem device = state.device;
        if (device == null) {
            return;
        }

        WAApplication.instance.showLoading(getActivity(), true, getActivity().getString(R.string.Please_wait));
        // Hides the loading indicator after 10 seconds if the device never answers. Both callbacks
        // remove this runnable, so it cannot fire after a reply.
        final Runnable hideLoadingTimeout = new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        };
        handler.postDelayed(hideLoadingTimeout, 10 * 1000);

        AlexaManager.getLanguage(device.IP, new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);

                handler.removeCallbacks(hideLoadingTimeout);
                WAApplication.instance.showLoading(getActivity(), false, null);

                // A null reply is passed to onFailure, which cancels the timeout and hides the
                // loading indicator again.
                if (o == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                OkHttpResponseItem response = (OkHttpResponseItem) o;
                if (response == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                // An empty body leaves currentLanguage empty and no button highlighted.
                if (StringUtils.isEmpty(response.body)) {
                    return;
                }

                currentLanguage = response.body;

                // load language based on current locale
                if (response.body.equals("en-US")) {
                    highlightHandler.sendEmptyMessage(1);
                } else if (response.body.equals("en-GB")) {
                    highlightHandler.sendEmptyMessage(2);
                } else if (response.body.equals("de-DE")) {
                    highlightHandler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                handler.removeCallbacks(hideLoadingTimeout);
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }


    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the fragment. The network reply only sends a message code (1 for US, 2 for UK, 3 for
     * German), and the background change happens here. Highlights are only added, never cleared.
     */
    private Handler highlightHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    englishUsButton.setBackgroundResource(R.drawable.global_lightblue_highlighted);
                    break;
                case 2:
                    englishUkButton.setBackgroundResource(R.drawable.global_lightblue_highlighted);
                    break;
                case 3:
                    germanButton.setBackgroundResource(R.drawable.global_lightblue_highlighted);
                    break;
                default:
                    break;
            }
        }
    };
}
