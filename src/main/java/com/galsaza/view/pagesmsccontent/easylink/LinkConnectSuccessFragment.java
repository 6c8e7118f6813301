/*
 * Shows the connected page, where the user picks one of two speaker options. The choice is sent to
 * the secondaryDevice's MCU over its UART client as a JAMModeSet command. The fragment observes
 * MCUObservable between onCreate and onDestroy, and orientation events from the MCU select an
 * option through the handler. Each resume sends a mode query after 400 ms. Next sends the mode and
 * then pops back when skipAlexa is set, checks the Alexa login when the device has an Alexa
 * version, or otherwise finishes the activity. setSkipAlexa and setHideHint take effect only if
 * called before the view is created.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.action.alexa.AlexaManager;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaAuthInfo;
import com.galsaza.model.mcu_obervable.MCUMsgObject;
import com.galsaza.model.mcu_obervable.MCUObservable;
import com.galsaza.service.DeviceController;
import com.galsaza.service.ServiceManager;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.utils.mcu.jam.NIOUartClient;
import com.galsaza.utils.mcu.mcu_model.McuEvent;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.DeviceSelection;

import java.util.Observable;

public class LinkConnectSuccessFragment extends BaseLinkFragment {

    private Button nextButton = null;
    private TextView titleText = null;
    private TextView hintText = null;
    private ImageView optionOneImage = null;
    private ImageView optionTwoImage = null;
    /**
     * 0 means nothing is picked, 1 means option one and 2 means option two. Any value but 1 sends
     * mode 0.
     */
    private int selectedOption = 0;
    private RelativeLayout contentLayout = null;


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onButtonClick(view);
        }
    };
    /**
     * When true, the option picker is shown and Next only pops back. When false, the picker is
     * hidden, option one is preselected and the Alexa check follows Next.
     */
    private boolean skipAlexa = false;
    /**
     * When true, the hint is made invisible but still keeps its space in the layout.
     */
    private boolean hideHint = false;

    public void setSkipAlexa(boolean skipAlexa) {
        this.skipAlexa = skipAlexa;
    }

    public void setHideHint(boolean val) {
        hideHint = val;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();
        // Registration here is paired with deleteObserver in onDestroy, so update receives MCU
        // messages for the fragment's whole life.
        MCUObservable.getInstance().addObserver(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_easy_speaker_connect_success, null);
        }

        initViews();
        bindListeners();
        postInit();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (handler == null)
            return;
        // The query is sent 400 ms after every resume, not just the first. Without a handler it is
        // skipped.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                queryJamMode();
            }
        }, 400);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        MCUObservable.getInstance().deleteObserver(this);
    }

    /**
     * Returns null when there is no secondaryDevice or no controller is registered for it.
     */
    private NIOUartClient getUartClient() {
        DeviceItem itemCurrent = WAApplication.instance.secondaryDevice;
        if (null == itemCurrent) {
            return null;
        }
        ServiceManager servicemanager = ServiceManager.getInstance();
        DeviceController deviceController = servicemanager
                .getController(itemCurrent.uuid);
        if (deviceController == null)
            return null;
        return deviceController.getUartClient();
    }

    private void queryJamMode() {

        NIOUartClient uartClient = getUartClient();
        if (uartClient == null)
            return;
        // The command ends in '&'. If there is no device or controller, nothing is sent.
        final String cmd = "MCU+PAS+JAMModeGet&";
        uartClient.sendCommand(cmd);
    }

    private void setJamMode(int mode) {

        NIOUartClient uartClient = getUartClient();
        if (uartClient == null)
            return;

        // %03d pads the mode to three digits, so mode 1 gives "MCU+PAS+JAMModeSet+001&" and mode 0
        // gives "000".
        String theMode = String.format("%03d", mode);

        final String cmd = "MCU+PAS+JAMModeSet+" + theMode + "&";
        uartClient.sendCommand(cmd);
    }

    public void initViews() {
        hintText = (TextView) rootView.findViewById(R.id.vtxt2);
        nextButton = (Button) rootView.findViewById(R.id.vbtn1);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout1);
        optionOneImage = (ImageView) rootView.findViewById(R.id.vimg1);
        optionTwoImage = (ImageView) rootView.findViewById(R.id.vimg2);

        // Expects secondaryDevice and its devStatus to be set. The label is Next when an Alexa
        // version is present and Done otherwise.
        DeviceItem m = WAApplication.instance.secondaryDevice;
        if (DeviceProjectChecker.getInstance().isNonEmpty(m.devStatus.alexa_ver)) {
            nextButton.setText(resources.getString(R.string.Next));
        } else {
            nextButton.setText(resources.getString(R.string.Done));
        }


        if (skipAlexa) {
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            // This simulates a tap on option one even though the picker is hidden, so
            // selectedOption becomes 1 and Next later sends mode 1. The fields it uses were all
            // assigned just above.
            onButtonClick(optionOneImage);
            contentLayout.setVisibility(View.GONE);
        }

        if (hideHint) {
            hintText.setVisibility(View.INVISIBLE);
        } else {
            hintText.setVisibility(View.VISIBLE);
        }
    }

    public void bindListeners() {
        optionOneImage.setOnClickListener(clickListener);
        optionTwoImage.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }

    private void onButtonClick(View v) {
        if (v == optionOneImage) {
            selectedOption = 1;
            optionOneImage.setBackgroundResource(R.drawable.deviceaddflow_speakerset_001_selected);
            optionTwoImage.setBackgroundResource(R.drawable.deviceaddflow_speakerset_002_default);
        } else if (v == optionTwoImage) {
            selectedOption = 2;
            optionTwoImage.setBackgroundResource(R.drawable.deviceaddflow_speakerset_002_selected);
            optionOneImage.setBackgroundResource(R.drawable.deviceaddflow_speakerset_001_default);
        } else if (v == nextButton) {
            // Both an unset choice (0) and option two (2) send mode 0.
            if (selectedOption == 1) {
                setJamMode(1);
            } else {
                setJamMode(0);
            }

            // The mode command above is sent even if the fragment has already been detached,
            // because this check comes after it.
            if (getActivity() == null)
                return;

            if (skipAlexa) {
                FragmentHelper.popBackStack(getActivity());
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceItem m = WAApplication.instance.secondaryDevice;
                    // Unlike initViews, this path handles a null secondaryDevice by finishing the
                    // activity.
                    if (m != null && DeviceProjectChecker.getInstance().isNonEmpty(m.devStatus.alexa_ver)) {
                        checkAlexaLogin(m);
                    } else {
                        getActivity().finish();
                    }
                }
            });

        }

    }

    /**
     * Mirrors the success page's login check. Without a controller it returns silently, and the
     * loading indicator is hidden in both callbacks.
     */
    private void checkAlexaLogin(final DeviceItem device) {
        DeviceController deviceController = ServiceManager.getInstance().getController(device.uuid);
        if (deviceController == null)
            return;
        WAApplication.instance.showLoading(getActivity(), true, getResources().getString(R.string.Please_wait));
        AlexaManager.fetchUserInfo(deviceController, "ALEXA", new AlexaManager.AlexaCallback() {
            @Override
            public void onLoginStatus(AlexaAuthInfo alexaUserInfo) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (handler == null)
                    return;
                final AlexaAuthInfo info = alexaUserInfo;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Statuses other than "login" and "not login" leave the page as it is.
                        if (info.status.equals("login")) {
                            openAmazonPage(device, true);
                        } else if (info.status.equals("not login")) {
                            openAmazonPage(device, false);
                        }
                    }
                });
            }

            @Override
            public void onError(int erroNo, Exception e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true,
                        "Code = " + erroNo + " (" + e.getMessage() + ")");

            }
        });

    }

    /**
     * The Alexa page gets the link frame's id and the current pageType, and it is told whether an
     * account is already logged in.
     */
    private void openAmazonPage(DeviceItem device, boolean isLogin) {
        AlexaReadyInfoFragment newFragment = new AlexaReadyInfoFragment();
        DeviceSelection sel = new DeviceSelection();
        sel.state = R.id.vlink_add_frame;
        sel.lastState = LinkConstants.pageType;
        sel.device = device;
        newFragment.setLinkInfo(sel);
        newFragment.setSwitchAccount(isLogin);
        FragmentHelper.addFragment(getActivity(),
                R.id.vlink_add_frame, newFragment, true);
    }

    /**
     * An event value of 1 selects option one and any other value selects option two. The selection
     * runs on the handler because it changes views.
     */
    private void onOrientationChanged(final McuEvent event) {
        if (handler == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (event.getValue() == 1) {
                    onButtonClick(optionOneImage);
                } else {
                    onButtonClick(optionTwoImage);
                }
            }
        });

    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data == null)
            return;
        if (data instanceof MCUMsgObject) {
            MCUMsgObject msgObject = (MCUMsgObject) data;
            // Only messages whose type is named "object_orientation" are handled. Their payload is
            // cast to McuEvent.
            if (msgObject.getType().name.equals("object_orientation")) {
                McuEvent event = (McuEvent) msgObject.getMessage();
                onOrientationChanged(event);
            }
        }
    }

    public void postInit() {
    }


}
