/*
 * Shows the connection-failed page of the setup flow, with an optional message supplied by the
 * caller. The buttons send the hosting LinkDeviceAddActivity to the wireless-link step, or pick
 * the WPS step or the wait step from the elapsed setup time, or finish the activity. On every
 * resume with Wi-Fi connected, it stores the first known device as the application's
 * secondaryDevice and copies the current SSID into the activity's static link fields.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.action.SetupTimer;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.NetworkUtils;

import java.util.List;

public class LinkConnectFailedFragment extends BaseLinkFragment {

    private Button connectButton = null;
    private Button retryButton = null;
    private Button doneButton;

    /**
     * This listener is shared by all three buttons and dispatches on the view's identity in
     * onButtonClick.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    };

    /**
     * Set through setMessage and read only in initViews, so it must be set before the view is
     * created. When it is null, the layout's default text stays.
     */
    private String pendingMessage;


    public void setMessage(String msg) {
        pendingMessage = msg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_easy_speaker_connect_failed, null);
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
        if (NetworkUtils.isWifiConnected()) {
            List<DeviceItem> ds = DeviceManager.getInstance().getDeviceList();
            // An empty device list leaves the previous secondaryDevice in place.
            if (!ds.isEmpty())
                WAApplication.instance.secondaryDevice = ds.get(0);

            // The chained assignment gives linkSsid and linkPassword the same value, the current
            // SSID with its quotes stripped.
            LinkDeviceAddActivity.linkSsid = LinkDeviceAddActivity.linkPassword = WAApplication
                    .stripQuotes(NetworkUtils.getConnectionInfo().getSSID());
        }
    }

    public void initViews() {

        resources = WAApplication.instance.getResources();

        connectButton = (Button) rootView.findViewById(R.id.vbtn_connect);
        retryButton = (Button) rootView.findViewById(R.id.vbtn_retry);
        doneButton = (Button) rootView.findViewById(R.id.vbtn1);

        if (pendingMessage != null) {
            TextView textView = (TextView) rootView.findViewById(R.id.vtxt1);
            textView.setText(pendingMessage);
        }

        // Retry is hidden each time the views are set up, so only the connect and done buttons are
        // visible at first.
        retryButton.setVisibility(View.GONE);

    }

    public void bindListeners() {
        connectButton.setOnClickListener(clickListener);
        retryButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
    }

    private void onButtonClick(View v) {
        if (getActivity() == null)
            return;
        if (v == connectButton) {
            ((LinkDeviceAddActivity) getActivity())
                    .showStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_WIRELESS);
        } else if (v == retryButton) {
            long s = System.currentTimeMillis();

            long n = SetupTimer.SetupTimerHolder.getInstance().getStartTime();
            // elapsed time since setup start, truncated to whole seconds
            long interval = (s - n) / 1000;
            // Multiplying back gives the elapsed milliseconds rounded down to whole seconds. For
            // example, 125,700 ms becomes 125 and then 125,000.
            interval *= 1000;
            // A non-positive interval, which happens when the start time is now or later, or
            // anything over 180,000 ms (three minutes), goes back to the WPS step. For example,
            // 125,000 goes to the wait step and 200,000 goes to the WPS step.
            if (interval <= 0 || interval > 3 * 60 * 1000)
                ((LinkDeviceAddActivity) getActivity())
                        .showStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_PRESS_WPS);
            else
                ((LinkDeviceAddActivity) getActivity())
                        .showStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_WAIT_AMOMENT);
        } else if (v == doneButton) {
            ((LinkDeviceAddActivity) getActivity()).finish();
        }
    }

    public void postInit() {

    }

}
