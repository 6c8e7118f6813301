/*
 * Shows the preparation step, which tells the user how to power the speaker. The image and text
 * are chosen from LinkConstants.pageType. Back returns the hosting LinkDeviceAddActivity to the
 * mode-selection step and Next moves on to the boot step. The cached root view is detached from
 * any old parent before it is returned again.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;

public class LinkSpeakerPrepareFragment extends BaseLinkFragment {

    private Button backButton = null;
    private Button nextButton = null;
    private TextView titleText = null;
    private TextView subtitleText = null;
    private ImageView imageView = null;

    /**
     * The back and next buttons share this listener, and onButtonClick tells them apart by
     * identity.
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

        // On reuse, the view is removed from its previous parent so the container can attach it
        // again without an error.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_easy_speaker_prepare, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        initViews();
        bindListeners();
        postInit();
        return rootView;
    }


    public void initViews() {
        resources = WAApplication.instance.getResources();
        imageView = (ImageView) rootView.findViewById(R.id.vimg1);
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        subtitleText = (TextView) rootView.findViewById(R.id.vtxt2);
        backButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        nextButton = (Button) rootView.findViewById(R.id.vbtn_next);
        // Page types 1, 4 and 5 show the power-button instruction with their own image. Any other
        // value shows the power-adapter instructions.
        if (LinkConstants.pageType == 1) {
            imageView.setBackgroundResource(R.drawable.jam_easylink_005);
            titleText.setText(resources.getString(R.string.Power_on_your_speaker_by_pressing_and_holding_the_power_button_for_3_seconds));
            // The subtitle is cleared so no text from the layout remains under the power-button
            // instruction.
            subtitleText.setText("");
        } else if (LinkConstants.pageType == 4) {
            imageView.setBackgroundResource(R.drawable.jam_easylink_w200_001);
            titleText.setText(resources.getString(R.string.Power_on_your_speaker_by_pressing_and_holding_the_power_button_for_3_seconds));
            subtitleText.setText("");
        } else if (LinkConstants.pageType == 5) {
            imageView.setBackgroundResource(R.drawable.jam_easylink_w120_011);
            titleText.setText(resources.getString(R.string.Power_on_your_speaker_by_pressing_and_holding_the_power_button_for_3_seconds));
            subtitleText.setText("");
        } else {
            imageView.setBackgroundResource(R.drawable.deviceaddflow_equipmentprepared_001);
            titleText.setText(resources.getString(R.string.Connect_the_speaker_to_the_power_adapter));
            subtitleText.setText(resources.getString(R.string.Plug_the_other_end_of_the_power_adapter_into_an_electrical_outlet));
        }
        backButton.setText(resources.getString(R.string.Back));
        nextButton.setText(resources.getString(R.string.Next));
    }

    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }

    private void onButtonClick(View v) {
        // Only Back checks for a detached fragment. Next casts the activity directly.
        if (v == backButton) {
            if (getActivity() == null)
                return;
            ((LinkDeviceAddActivity) getActivity())
                    .showStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_SELECT_MODE);
        } else if (v == nextButton) {
            ((LinkDeviceAddActivity) getActivity())
                    .showStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_BOOT);
        }
    }

    public void postInit() {
    }

}
