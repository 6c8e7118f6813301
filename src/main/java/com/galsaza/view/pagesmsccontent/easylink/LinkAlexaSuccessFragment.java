/*
 * Shows the last page of the speaker setup flow. It picks an illustration from the selected
 * device's project, or from LinkConstants.pageType when no project check matches. Tapping Next
 * reads the selected device from the hosting LinkDeviceAddActivity. If the device reports an Alexa
 * version, the fragment asks its controller for the Alexa login status through AlexaManager and
 * then pushes AlexaReadyInfoFragment into the link frame; otherwise it finishes the activity. The
 * callback result is posted to the inherited handler before the next page is opened.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.action.alexa.AlexaManager;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaAuthInfo;
import com.galsaza.service.DeviceController;
import com.galsaza.service.ServiceManager;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.DeviceSelection;

import java.util.Observable;

public class LinkAlexaSuccessFragment extends BaseLinkFragment {

    private Button nextButton = null;
    private TextView titleText = null;
    private ImageView imageView = null;

    /**
     * The image and the button share this listener, but onButtonClick acts only on nextButton, so
     * tapping the image does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated only on the first call. Later calls reuse it and run initViews and
        // bindListeners on it again.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_easy_speaker_connect_alexamode_success, null);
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
    public void onDestroy() {
        super.onDestroy();
    }

    public void initViews() {

        // Resources are cached in the inherited field for the string lookup at the end of this
        // method.
        resources = WAApplication.instance.getResources();
        nextButton = (Button) rootView.findViewById(R.id.vbtn1);
        imageView = (ImageView) rootView.findViewById(R.id.vimg1);

        // The project checks run in order and the first match wins. The host must be a
        // LinkDeviceAddActivity whose selected device has devStatus set, or the cast or the field
        // access throws.
        if (DeviceProjectChecker.getInstance().isHxP590(((LinkDeviceAddActivity) this.getActivity()).getSelectedDevice().devStatus.project)) {
            imageView.setBackgroundResource(R.drawable.deviceaddflow_speakerset_003);
        } else if (DeviceProjectChecker.getInstance().isHxW200(((LinkDeviceAddActivity) this.getActivity()).getSelectedDevice().devStatus.project)) {
            imageView.setBackgroundResource(R.drawable.jam_easylink_w200_004);
        } else if (DeviceProjectChecker.getInstance().isHxW120OrGp338(((LinkDeviceAddActivity) this.getActivity()).getSelectedDevice().devStatus.project)) {
            imageView.setBackgroundResource(R.drawable.jam_easylink_w120_014);
        } else {
            // This fallback applies when no project matches. Page types 4 and 5 reuse the W200 and
            // W120 images, and any other value keeps the layout's own image.
            if (LinkConstants.pageType == 4) {
                imageView.setBackgroundResource(R.drawable.jam_easylink_w200_004);
            } else if (LinkConstants.pageType == 5) {
                imageView.setBackgroundResource(R.drawable.jam_easylink_w120_014);
            }
        }
        nextButton.setText(resources.getString(R.string.Next));

    }

    public void bindListeners() {
        imageView.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }

    private void onButtonClick(View v) {
        if (v == nextButton) {
            // A detached fragment has no activity to read the device from or to finish, so the
            // click is ignored.
            if (getActivity() == null)
                return;
            final DeviceItem device = ((LinkDeviceAddActivity) getActivity())
                    .getSelectedDevice();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A missing device or an empty Alexa version ends the flow by closing the
                    // whole setup activity.
                    if (device != null && !StringUtils.isEmpty(device.devStatus.alexa_ver)) {
                        checkAlexaLogin(device);
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }

    }

    /**
     * With no controller for the device's uuid, the method returns before showing the loading
     * indicator, so the page stays as it is.
     */
    private void checkAlexaLogin(final DeviceItem device) {
        DeviceController deviceController = ServiceManager.getInstance().getController(device.uuid);
        if (deviceController == null)
            return;
        WAApplication.instance.showLoading(getActivity(), true, getResources().getString(R.string.Please_wait));
        // The loading indicator shown above is hidden again in both callbacks, on success and on
        // error.
        AlexaManager.fetchUserInfo(deviceController, "ALEXA", new AlexaManager.AlexaCallback() {
            @Override
            public void onLoginStatus(AlexaAuthInfo alexaUserInfo) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // Without a handler the result is dropped after the indicator is hidden.
                if (handler == null)
                    return;
                final AlexaAuthInfo info = alexaUserInfo;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the statuses "login" and "not login" lead on. Any other status
                        // leaves the user on this page.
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
                // The toast shows the numeric error code together with the exception's message.
                WAApplication.instance.showToast(getActivity(), true,
                        "Code = " + erroNo + " (" + e.getMessage() + ")");

            }
        });

    }

    /**
     * The DeviceSelection records the container id as state and the current pageType as lastState,
     * which lets the Alexa page know where it was opened from in the link flow.
     */
    private void openAmazonPage(DeviceItem device, boolean isLogin) {
        AlexaReadyInfoFragment newFragment = new AlexaReadyInfoFragment();
        DeviceSelection sel = new DeviceSelection();
        sel.state = R.id.vlink_add_frame;
        sel.lastState = LinkConstants.pageType;
        sel.device = device;
        newFragment.setLinkInfo(sel);
        // True is passed when the device already reports a logged-in Alexa account.
        newFragment.setSwitchAccount(isLogin);
        FragmentHelper.addFragment(getActivity(),
                R.id.vlink_add_frame, newFragment, true);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

    }

    public void postInit() {

    }


}
