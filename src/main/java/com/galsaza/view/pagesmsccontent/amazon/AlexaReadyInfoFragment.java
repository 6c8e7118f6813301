/*
 * Shown when a device can be connected to an Amazon account, either for a first sign-in or, with
 * switchAccount, to change accounts. It titles the page with the device name and labels two
 * buttons according to that mode. The first button asks the device for its Alexa profile through
 * AlexaManager, opens AlexaLoginFragment when the profile is complete and otherwise shows a retry
 * toast. The second button leaves the add-device flow or returns to speaker selection, depending
 * on linkInfo.state. setLinkInfo must be called with a non-null value before the view is created,
 * since initViews dereferences it.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.action.alexa.AlexaManager;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.easylink.BaseLinkFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class AlexaReadyInfoFragment extends BaseLinkFragment {
    private Button prevButton = null;
    private Button nextButton = null;

    private TextView titleView = null;
    private TextView descriptionView = null;
    private TextView detailView = null;

    private Button moreButton;

    DeviceSelection linkInfo = null;

    /**
     * When true, the buttons read "switch account" and "Skip", the notice text replaces the
     * description, and the detail text is hidden.
     */
    private boolean switchAccount = false;

    public void setLinkInfo(DeviceSelection linkInfo) {
        this.linkInfo = linkInfo;
    }

    public void setSwitchAccount(boolean enabled){
        switchAccount = enabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused across view recreation, while views, listeners and layout
        // tweaks are applied on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_readyinfo, null);
        }
        initViews();
        bindClickListeners();
        adjustLayout();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();

        nextButton = (Button)rootView.findViewById(R.id.vbtn_next);
        prevButton = (Button)rootView.findViewById(R.id.vbtn_prev);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button)rootView.findViewById(R.id.vmore);
        descriptionView = (TextView) rootView.findViewById(R.id.vtxt1);
        detailView = (TextView) rootView.findViewById(R.id.vtxt2);

        // With no device, the labels and title keep their layout values, but onCreateView still
        // binds the click listeners.
        if(linkInfo.device == null) {
            return;
        }

        prevButton.setText(resources.getString(R.string.Sign_in_with_Amazon));
        nextButton.setText(resources.getString(R.string.Cancel_Alexa));

        String name = linkInfo.device.Name;
        if(StringUtils.isEmpty(name)){
            name = linkInfo.device.ssidName;
        }

        if(titleView != null) {
            titleView.setText(name);
        }

        if(switchAccount){
            prevButton.setText(resources.getString(R.string.alexa_switch_account));
            nextButton.setText(resources.getString(R.string.Skip));

            descriptionView.setText(resources.getString(R.string.alexa_switch_account_notice));
            // INVISIBLE keeps the detail text's space, so the rest of the layout does not move
            // between the two modes.
            detailView.setVisibility(View.INVISIBLE);
        }else{
            prevButton.setText(resources.getString(R.string.Sign_in_with_Amazon));
            nextButton.setText(resources.getString(R.string.Cancel_Alexa));

            descriptionView.setText(resources.getString(R.string.Your_device_includes_access_to_Alexa_Connect_your_Amazon_account_to_access_personalized_features));
            detailView.setVisibility(View.VISIBLE);

        }

    }

    public void bindClickListeners() {
        prevButton.setOnClickListener( clickListener );
        nextButton.setOnClickListener( clickListener );
    }

    public void adjustLayout() {
        // The more button is hidden but still takes its space, and it gets no click listener in
        // this class.
        moreButton.setVisibility(View.INVISIBLE);


        // The cast requires the title's parent to be a RelativeLayout. Adding CENTER_HORIZONTAL
        // centres the title on the page.
        RelativeLayout.LayoutParams titleViewParams = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
        titleViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleView.setLayoutParams(titleViewParams);

    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    };

    private void onButtonClick(View v) {
        if(v==prevButton) {
            fetchProfileInfo();
        }else if(v==nextButton) {

            // In the add-device frame, an offline app finishes the activity, and otherwise the
            // host moves to the switch-network step. Under vfrag the page returns to speaker
            // selection.
            if(linkInfo.state == R.id.vlink_add_frame) {
                if (WAApplication.instance.offline) {
                    getActivity().finish();
                } else {
                    ((LinkDeviceAddActivity)getActivity()).showStep( LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SWITCH_NETWORK);
                }
            }else if(linkInfo.state == R.id.vfrag && getActivity()!=null){
                AlexaSelectSpeakerFragment frag = new AlexaSelectSpeakerFragment();
                frag.setState(linkInfo);
                FragmentHelper.addFragment(getActivity(), linkInfo.state, frag, true);
            }

        }
    }


    private void fetchProfileInfo(){
        if(linkInfo.device == null) {
            return;
        }
        // devStatus is dereferenced here, so it must be set on the device.
        DebugLog.logVerbose("AMAZON-ALEXA", "设备联网状态:" + linkInfo.device.devStatus.isInternetAccessed());
        AlexaManager.getAlexaProfile(linkInfo.device, new EmptyCallback(){
            @Override
            public void onSuccess(Object entity) {
                super.onSuccess(entity);

                // An entity that is null or not an AlexaProfileInfo is ignored silently, with no
                // toast.
                if(entity == null){return;}
                if(!(entity instanceof AlexaProfileInfo)){return;}
                AlexaProfileInfo aci = (AlexaProfileInfo)entity;

                if(aci == null) {return;}

                // All four profile fields must be non-empty. If any one is empty, the same timeout
                // toast as a failed request appears.
                if(TextUtils.isEmpty(aci.name) || TextUtils.isEmpty(aci.client_id) || TextUtils.isEmpty(aci.client_secert) || TextUtils.isEmpty(aci.url)){
                    WAApplication.instance.showToast(getActivity(), true,resources.getString(R.string.time_out_please_retry) );
                }else {
                    // The login page receives both the fetched profile and the selection, and it
                    // replaces this page in the container held in linkInfo.state.
                    AlexaLoginFragment frag = new AlexaLoginFragment();
                    frag.setProfileInfo(aci);
                    frag.setDeviceSelection(linkInfo);
                    FragmentHelper.addFragment(getActivity(), linkInfo.state, frag, true);
                }
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                WAApplication.instance.showToast(getActivity(), true,resources.getString(R.string.time_out_please_retry) );
            }
        });
    }



}
