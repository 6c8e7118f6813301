/*
 * Lists the known speakers that report an Alexa version. When one is tapped, it asks that speaker
 * for its Alexa login status to decide which page comes next. initViews filters DeviceManager's
 * device list into AlexaSpeakerAdapter, and bindListeners routes taps to selectSpeaker.
 * selectSpeaker calls AlexaManager.fetchUserInfo through the speaker's DeviceController. The reply
 * is handled on the fragment's handler, which stores the speaker in the shared DeviceSelection and
 * adds either the logout page or the login information page into the container held in
 * state.state.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.alexa.AlexaManager;
import com.galsaza.action.alexa.AlexaManager.AlexaCallback;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.alexa.AlexaSpeakerAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaAuthInfo;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.ServiceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.BaseLinkFragment;

import java.util.ArrayList;
import java.util.List;

public class AlexaSelectSpeakerFragment extends BaseLinkFragment {
    private TextView headerText = null;
    private Button backButton = null;

    private ListView deviceList = null;
    private AlexaSpeakerAdapter deviceAdapter = null;

    /**
     * Shared selection handed on to the next fragment. selectSpeaker writes the chosen speaker
     * into its device field before opening that fragment.
     */
    DeviceSelection state = null;

    public void setState(DeviceSelection state) {
        this.state = state;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate layout XML
        rootView = inflater.inflate(R.layout.frag_amazon_alexa_select_speaker, null);

        // The layout is inflated anew on every call, so the speaker list is rebuilt from the
        // current device list each time the view is created.
        initViews();
        bindListeners();
        onViewsReady();

        // Clears any loading indicator left by an earlier screen. The call is posted, so it runs
        // after this method returns.
        updateActivityLoading(false);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    /**
     * Posts the change to the handler instead of calling showLoading directly, and does nothing
     * when there is no handler.
     */
    private void updateActivityLoading(final boolean show) {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), show, null);
            }
        });
    }

    /**
     * Initialise views such as buttons and text from XML and customisations
     */
    public void initViews() {
        resources = WAApplication.instance.getResources();

        headerText = (TextView) rootView.findViewById(R.id.vtxt1);
        backButton = (Button) rootView.findViewById(R.id.vbtn1);
        deviceList = (ListView) rootView.findViewById(R.id.vlist1);

        // init text
        headerText.setText(resources.getString(R.string.Select_speaker).toUpperCase());
        backButton.setText(resources.getString(R.string.Back));

        // init device list
        deviceAdapter = new AlexaSpeakerAdapter(getActivity());
        // The device list is read once here, so devices found later only appear when the view is
        // created again.
        deviceAdapter.setDevices(filterSupportedDevices(DeviceManager.getInstance().getDeviceList()));
        deviceList.setAdapter(deviceAdapter);
    }

    /**
     * Returns a null or empty input list itself. Otherwise it returns a new list of the non-null
     * devices whose status carries a non-empty Alexa version. Example: [A with version "2.0",
     * null, B with empty version] gives [A]. Each item's devStatus is read directly, so it must be
     * set.
     */
    private List<DeviceItem> filterSupportedDevices(List<DeviceItem> list) {
        if (list == null || list != null && list.size() <= 0) {
            return list;
        }

        List<DeviceItem> supported = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            DeviceItem item = list.get(i);
            if (item == null) {
                continue;
            }

            if (StringUtils.isEmpty(item.devStatus.alexa_ver)) {
                continue;
            }

            supported.add(item);
        }

        return supported;
    }

    /**
     * Bind listeners to buttons etc in the interface
     */
    public void bindListeners() {
        // The adapter calls back with the tapped DeviceItem, and selectSpeaker handles the rest.
        deviceAdapter.setOnSpeakerClickListener(new AlexaSpeakerAdapter.OnSpeakerClickListener() {
            @Override
            public void onSpeakerClick(DeviceItem info) {
                selectSpeaker(info);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only acts inside MusicContentPagersActivity, where it pops this fragment
                // and selects the source tab.
                if (getActivity() instanceof MusicContentPagersActivity) {
                    FragmentHelper.popBackStack(getActivity());
                    ((MusicContentPagersActivity) getActivity()).selectSourceTab(true);
                }
            }
        });
    }

    public void onViewsReady() {

    }

    /**
     * Shows a loading dialog, then asks the chosen speaker for its Alexa user info and branches on
     * the returned status.
     */
    private void selectSpeaker(final DeviceItem item) {
        // show loading dialog
        String strPleaseWait = resources.getString(R.string.Please_wait);
        WAApplication.instance.showLoading(getActivity(), true, strPleaseWait);

        // if handler is null, then return
        if (handler == null) {
            return;
        }

        // loading for at the most 20 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20 * 1000);

        // check if item is null
        if (item == null) {
            return;
        }

        // check device controller
        DeviceController controller = ServiceManager.getInstance().getController(item.uuid);
        // Without a controller for the speaker's uuid, no request can be sent.
        if (controller == null) {
            return;
        }

        // start a job to get user info
        String moduleName = "ALEXA";
        AlexaManager.fetchUserInfo(controller, moduleName, new AlexaCallback() {
            @Override
            public void onLoginStatus(final AlexaAuthInfo authInfo) {
                // if handler is null, then return
                if (handler == null) {
                    return;
                }

                // run on ui thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // hide loading dialog
                        WAApplication.instance.showLoading(getActivity(), false, null);

                        // set selected device item
                        state.device = item;

                        // do smth based on auth info
                        DebugLog.logVerbose("AMAZON-ALEXA", " FragAmazonAlexaSelectSpeaker AmazonRequestAction.getUserInfo, alexa login info: " + item.ssidName + ", " + authInfo.status);
                        // Only the exact strings "login" and "not login" lead to another page. Any
                        // other status just hides the dialog and leaves the list shown, though
                        // state.device has already been updated.
                        if (authInfo.status.equals("login")) {
                            // device is already logged in, open alexa logout page
                            DebugLog.logVerbose("AMAZON-ALEXA", "用户已经登录");

                            // show logout page
                            final AlexaLogoutFragment fragment = new AlexaLogoutFragment();
                            fragment.setLinkInfo(state);
                            FragmentHelper.addFragment(getActivity(), state.state, fragment, true);
                        } else if (authInfo.status.equals("not login")) {
                            // log to indicate that user is not logged in
                            DebugLog.logVerbose("AMAZON-ALEXA", "用户没有登录");

                            // show alexa login page
                            AlexaReadyInfoFragment readyInfoFragment = new AlexaReadyInfoFragment();
                            readyInfoFragment.setLinkInfo(state);
                            FragmentHelper.addFragment(getActivity(), state.state, readyInfoFragment, true);
                        }
                    }
                });
            }

            // Unlike onLoginStatus, this hides the dialog directly instead of posting to the handler.
            @Override
            public void onError(int i, Exception e) {
                // hide loading dialog
                WAApplication.instance.showLoading(getActivity(), false, null);

                // show toast with the error
                WAApplication.instance.showToast(getActivity(), true, "Code = " + i + " (" + e.getMessage() + ")");
            }
        });
    }
}
