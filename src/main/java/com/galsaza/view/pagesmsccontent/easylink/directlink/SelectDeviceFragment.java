/*
 * Guides the phone onto the speaker's hotspot, then polls for the speaker before moving the link
 * flow on. onCreateView inflates the layout only once and caches it in rootView, so binding,
 * listeners and theming run only on the first call. Each onResume first refreshes the GPS panel.
 * If the phone is already on the device hotspot, it builds secondaryDevice from the current SSID
 * and local IP and copies that SSID into LinkDeviceAddActivity's static linkSsid and linkPassword.
 * It then starts WaitForSpeakerThread, which looks for a device whose SSID equals linkSsid and
 * opens the choose-network step, or shows a failure after about thirty seconds.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.LanguageUtil;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.DeviceIdUtils;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Iterator;

import config.ThemeColors;

/**
 * Asks the user to join the speaker's hotspot from the phone's Wi-Fi settings. Once the phone
 * is on that hotspot, waits for the speaker to show up in the device list.
 */
public class SelectDeviceFragment extends DirectLinkFragment {

    private View rootView = null;
    private Button nextButton = null;
    private Button gpsButton = null;
    private TextView gpsHintText = null;
    TextView label1;
    TextView label2;
    View numberOneView;
    View numberTwoView;
    TextView noteText;
    ImageView ssidHintImage;
    private Button prevButton;
    private Resources resources;
    private TextView helpText;
    private View listLayout;
    private View gpsLayout;
    /**
     * Cleared on the first resume that has location on and no hotspot connection, so the "please
     * connect" toast appears only on later resumes, such as returning from Wi-Fi settings still
     * off the hotspot.
     */
    private boolean firstResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetched on every call, before the cached-view check, because bindViews reads it for the
        // Back label.
        resources = WAApplication.instance.getResources();
        // The view is inflated without a parent and bound only here. A reused rootView keeps its
        // first view references, listeners and texts.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_select_device, null);
            bindViews();
            setClickListeners();
            applyTheme();
            bindNavigationButtons(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the connection check: it switches between the GPS panel and the list panel,
        // and its result decides whether the reminder toast may be shown.
        boolean gpsEnable = updateGpsState();

        DebugLog.logVerbose("DIRECT-LINK", " FragDirectSelectDevice  direct link started, currNetwork: " +
                WAApplication.stripQuotes(NetworkUtils.getConnectionInfo().getSSID()) + " API level: " + Build.VERSION.SDK_INT +
                " gpsEnable: " + gpsEnable);

        // On the hotspot, advancing is automatic. Each resume while connected builds a fresh
        // placeholder device and starts another polling thread.
        if (NetworkUtils.isConnectedToDeviceAp()){
            DebugLog.logVerbose("DIRECT-LINK", " FragDirectSelectDevice  is acme wifi");
            WAApplication.instance.secondaryDevice = new DeviceItem();
            // The address from getLocalIp is stored as the placeholder device's IP. The SSID fills
            // both name fields.
            String s = DeviceIdUtils.getLocalIp(getActivity());
            WAApplication.instance.secondaryDevice.IP = s;
            String currNetwork = WAApplication.stripQuotes(NetworkUtils.getConnectionInfo().getSSID());
            WAApplication.instance.secondaryDevice.ssidName = currNetwork;
            WAApplication.instance.secondaryDevice.Name = currNetwork;
            // linkSsid is the value WaitForSpeakerThread matches against. Both statics receive the
            // same SSID string.
            LinkDeviceAddActivity.linkSsid = currNetwork;
            LinkDeviceAddActivity.linkPassword = currNetwork;
            onNextClicked();

        }else{
            if (gpsEnable){
                DebugLog.logVerbose("DIRECT-LINK", " FragDirectSelectDevice  is not acme wifi");
                // No toast on the very first resume: the user has not yet been sent to Wi-Fi
                // settings.
                if (firstResume){
                    firstResume = false;

                }else{
                    String msg = LanguageUtil.getString("adddevice_Please_connect_your_new_") + appName;
                    WAApplication.instance.showToast(getActivity(), true, msg);
                }

            }else{
                // Nothing else happens here. The GPS panel made visible by updateGpsState offers
                // the button to location settings.
                DebugLog.logVerbose("DIRECT-LINK", " FragDirectSelectDevice   GPS location is off");
            }
        }

    }

    /**
     * Requires rootView to be inflated. The views it looks up here are kept in fields for theming,
     * listeners and updateGpsState.
     */
    public void bindViews() {

        listLayout = rootView.findViewById(R.id.ll_select);
        gpsLayout = rootView.findViewById(R.id.rl_gps);
        gpsButton = (Button) rootView.findViewById(R.id.btn_gps);
        gpsHintText = (TextView) rootView.findViewById(R.id.tv_gps_hint);
        numberOneView = rootView.findViewById(R.id.txt_num1);
        numberTwoView = rootView.findViewById(R.id.txt_num2);
        label1 = (TextView) rootView.findViewById(R.id.txt_lable1);
        label2 = (TextView) rootView.findViewById(R.id.txt_lable2);
        ssidHintImage = (ImageView) rootView.findViewById(R.id.vimg_ssid_hint);
        noteText = (TextView) rootView.findViewById(R.id.txt_note);

        nextButton = (Button) rootView.findViewById(R.id.vbtn_next);
        prevButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        helpText = (TextView) rootView.findViewById(R.id.txt_help);

        final String NO_DIRECT_CONNECTION_HELP = LanguageUtil.getString("adddevice_Could_not_find_Zentalia_XXXX_");

        String s = LanguageUtil.getString("adddevice_Unable_to_connect_");
        helpText.setText(s);
        helpText.setTextColor(ThemeColors.textColor);


        // The note view is optional in the layout, so it is filled only when present.
        if (noteText != null) {
            String msg = LanguageUtil.getString("adddevice_Note__In_some_cases_certain_speakers_will_require_a_password_12345678_to_connect_for_the_first_time__");
            noteText.setText(msg);
            noteText.setTextColor(ThemeColors.textColor);
        }
        // Despite its field name, this button opens the phone's Wi-Fi settings (see
        // setClickListeners). Advancing happens from onResume once the hotspot is joined.
        nextButton.setText(LanguageUtil.getString("adddevice_Settings"));

        // goToWifiSettingsHint comes from the base class and is a format string whose placeholder
        // receives productName.
        String clickSetupHint = String.format(goToWifiSettingsHint, productName);
        label1.setText(clickSetupHint);
        label2.setText(LanguageUtil.getString("adddevice_Then__come_back_to_this_App_"));
        loadSsidImage();


        setTitle(rootView, LanguageUtil.getString("adddevice_setup").toUpperCase());
        setNextKeepsSpace(rootView, false);
        setPrevKeepsSpace(rootView, false);

        // When started from the loader path, Back is hidden and the next button's margins are
        // zeroed so it fills the row on its own.
        if (LinkDeviceAddActivity.fromLoader) {
            prevButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) nextButton.getLayoutParams();
            linearParams.setMargins(0, 0, 0, 0);
            nextButton.setLayoutParams(linearParams);
        } else {
            // Relies on resources having been set in onCreateView before bindViews runs.
            prevButton.setText(resources.getString(R.string.Back));
        }
    }

    /**
     * Sets the picture only if a localized drawable named directConnectHint exists; otherwise the
     * layout's own image stays.
     */
    private void loadSsidImage(){
        /* infographic instruction to go to Settings to find device hotspot */
        if (LanguageUtil.resourceExists(directConnectHint)){
            ssidHintImage.setImageDrawable(LanguageUtil.getDrawable(WAApplication.instance, 0, directConnectHint));
        }
    }

    /**
     * The GPS, Back and help views are null-checked, but the next button is not, so the layout
     * must contain vbtn_next.
     */
    public void setClickListeners() {
        if (gpsButton != null) {
            gpsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        if (prevButton != null) {
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPrevClicked();
                }
            });
        }
        if (helpText != null) {
            helpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds the troubleshooting screen into the activity's link frame; its own Back
                    // pops the back stack to return here.
                    SetupInstructionsFragment fragment = new SetupInstructionsFragment();
                    FragmentHelper.addFragment(getActivity(), R.id.vlink_add_frame, fragment, true);
                }
            });
        }
    }

    public void applyTheme() {
        applyThemeColors();
    }

    /**
     * The two step-number views get the text color as background, so the markers match the label
     * text.
     */
    private void applyThemeColors() {
        setBottomBackground(rootView, new ColorDrawable(ThemeColors.bottomBackgroundColor));

        label1.setTextColor(ThemeColors.textColor);
        label2.setTextColor(ThemeColors.textColor);
        numberOneView.setBackgroundColor(ThemeColors.textColor);
        numberTwoView.setBackgroundColor(ThemeColors.textColor);
        applyTheme(rootView);

    }

    /**
     * From the loader path, Back returns to the prepare step inside the activity; otherwise it
     * closes the whole add-device activity.
     */
    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        if (LinkDeviceAddActivity.fromLoader) {
            if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_PREPARE);
            }
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Each call starts a new thread with no reference kept, so polling cannot be cancelled from
     * the fragment.
     */
    @Override
    public void onNextClicked() {
        super.onNextClicked();
        new WaitForSpeakerThread().start();
    }

    /**
     * A worker that polls the device list until a device with the linked SSID appears or the time
     * budget runs out.
     */
    class WaitForSpeakerThread extends Thread {
        boolean done = false;
        /**
         * A 30000 ms budget at 2000 ms steps. The thread sleeps before subtracting, so scans run
         * at 28000, 26000 … 2000 remaining (14 scans). On the 15th pass the budget reaches 0 and
         * the failure branch runs.
         */
        int remainingTimeoutMs = 1000 * 30;
        int pollIntervalMs = 2000;

        @Override
        public void run() {
            super.run();
            // The loading indicator is shown from this worker thread, before the first sleep.
            WAApplication.instance.showLoading(getActivity(), true, LanguageUtil.getString("adddevice_Please_wait"));
            while (!done) {
                try {
                    // An interrupt is only logged. The loop goes on and the budget still shrinks
                    // by a full step.
                    Thread.sleep(pollIntervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                remainingTimeoutMs -= pollIntervalMs;
                if (remainingTimeoutMs > 0) {
                    Iterator<DeviceItem> iter = DeviceManager.getInstance().getDeviceList().iterator();
                    while (iter.hasNext()) {
                        DeviceItem item = iter.next();
                        // Quotes are stripped to match linkSsid, which onResume stored already
                        // stripped.
                        String ssidName = WAApplication.stripQuotes(item.ssidName);
                        if (ssidName.equals(LinkDeviceAddActivity.linkSsid)) {
                            // The real list entry replaces the placeholder device built in
                            // onResume.
                            WAApplication.instance.secondaryDevice = item;
                            // If the fragment is no longer attached, the thread ends here without
                            // touching the UI.
                            if (getActivity() == null) {
                                return;
                            }
                            // A looper is prepared on this worker thread before the UI calls
                            // below. It is told to quit before loop(), so loop() runs only what
                            // this thread's queue already holds and returns; done is set after.
                            Looper.prepare();
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                            // done stops the outer polling loop, and break leaves the scan of the
                            // current list.
                            done = true;

                            break;
                        }

                    }
                } else {
                    // Timeout path: hides the loading indicator, shows the failure toast and ends
                    // the loop.
                    done = true;
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    String warning = LanguageUtil.getString("adddevice_Fail");
                    WAApplication.instance.showToast(getActivity(), true, warning);
                    DebugLog.logVerbose("DIRECT-LINK", " FragDirectSelectDevice  speaker is not online");
                }
            }
        }
    }

    /**
     * Shows either the list panel with the setup title or the GPS panel with its own title,
     * depending on the base class's location check, and returns that check's result.
     */
    private boolean updateGpsState() {
        boolean isGpsLocationAvailable = isLocationAvailable(getActivity());
        boolean gps = isGpsLocationAvailable;
        if (gps) {
            gpsLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            String title = LanguageUtil.getString("adddevice_setup").toUpperCase();
            setTitle(rootView, title);
        } else {
            gpsLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            setTitle(rootView, LanguageUtil.getString("Turn on GPS"));
        }
        return isGpsLocationAvailable;
    }
}
