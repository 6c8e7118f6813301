/*
 * Wizard step that tells the user to wait while the speaker boots. onCreateView inflates the
 * layout once and reuses it, then fills in the image and text for the speaker type in
 * LinkConstants.pageType and wires up Back and Next. Back returns to the power step without a
 * back-stack entry. Next chooses the following step by how long ago SetupTimer started.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.action.SetupTimer;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;

public class SpeakerBootFragment extends BaseLinkFragment {

    private Button prevButton = null;
    private Button nextButton = null;
    private ImageView imageView = null;
    private TextView mainText = null;
    private TextView subText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView outlives the fragment's view. On recreation the existing view is detached from
        // its old parent before being returned, because adding a view that still has a parent
        // throws IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_easy_speaker_boot, null);
        } else {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) {
                vg.removeView(rootView);
            }
        }

        initViews();
        bindClickListeners();
        onViewsReady();

        return rootView;
    }

    /**
     * Stores the application's resources in the inherited resources field, then looks up the views
     * by id in the reused rootView.
     */
    public void initViews() {
        resources = WAApplication.instance.getResources();

        imageView = (ImageView) rootView.findViewById(R.id.vimg1);
        mainText = (TextView) rootView.findViewById(R.id.vtxt1);
        subText = (TextView) rootView.findViewById(R.id.vtxt2);
        prevButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        nextButton = (Button) rootView.findViewById(R.id.vbtn_next);

        String mMainText = "";


        // pageType 1, 4 and 5 select model-specific artwork and prompts. Types 4 and 5 share one
        // prompt string but use different images. Any other value falls back to the generic boot
        // image and wait text.
        if (LinkConstants.pageType == 1) {
            imageView.setBackgroundResource(R.drawable.jam_easylink_006);

            mMainText = resources.getString(R.string.An_audible_tone_will_indicate_that_the_unit_is_turned_on_wait_for_a_second_audible_tone_to_indicate_your_speaker_is_ready_to_connect_to_you_WiFi_network);
            mainText.setText(mMainText);
            // A message longer than 160 characters is shrunk to 20dp text so it fits. Only the
            // pageType 1 message gets this check.
            if (mMainText.length() > 160) {
                mainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            }
            subText.setText("");
        } else if (LinkConstants.pageType == 4) {
            imageView.setBackgroundResource(R.drawable.jam_easylink_w200_002);
            mMainText = resources.getString(R.string.An_audible_tone_will_indicate_that_the_unit_is_turned_on_wait_for_a_voice_prompt_indicating_your_speaker_is_ready_to_connect_to_your_WiFi_network);
            mainText.setText(mMainText);
            subText.setText("");
        } else if (LinkConstants.pageType == 5) {
            imageView.setBackgroundResource(R.drawable.jam_easylink_w120_012);
            mMainText = resources.getString(R.string.An_audible_tone_will_indicate_that_the_unit_is_turned_on_wait_for_a_voice_prompt_indicating_your_speaker_is_ready_to_connect_to_your_WiFi_network);
            mainText.setText(mMainText);
            subText.setText("");
        } else {
            imageView
                    .setBackgroundResource(R.drawable.deviceaddflow_equipmentboot_001);
            mMainText = resources.getString(R.string.Wait_60_Seconds_for_the);
            mainText.setText(mMainText);
            subText.setText("");
        }


        prevButton.setText(resources.getString(R.string.Back));
        nextButton.setText(resources.getString(R.string.Next));
    }

    public void bindClickListeners() {
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }

    public void onViewsReady() {

    }

    private void onButtonClicked(View btn) {
        // The on-screen Back button replaces this step with the power step and adds no back-stack
        // entry.
        if (btn == prevButton) {
            ((LinkDeviceAddActivity) getActivity())
                    .showStepOptionalBack(
                            STEPLINK.LINK_SPEAKER_POWER, false);
        } else if (btn == nextButton) {
            // Elapsed time since SetupTimer's start, truncated to whole seconds but kept in
            // milliseconds. For 95,740 ms: 95740 / 1000 = 95, and 95 × 1000 = 95,000.
            long time = (System.currentTimeMillis() - SetupTimer.getInstance()
                    .getStartTime()) / 1000 * 1000;

            // An elapsed time above zero and up to 180,000 ms (three minutes) leads to the
            // wait-a-moment step, e.g. 95,000 ms. Zero, negative or longer times, e.g. 200,000 ms,
            // go to the WPS tips step. Both steps are added to the back stack.
            if (time > 0 && time <= 3 * 60 * 1000) {
                ((LinkDeviceAddActivity) getActivity())
                        .showStep(STEPLINK.LINK_SPEAKER_WAIT_AMOMENT);

            } else {
                ((LinkDeviceAddActivity) getActivity())
                        .showStep(STEPLINK.LINK_SPEAKER_PRESS_WPS);
            }

        }
    }

    /**
     * One listener serves both buttons. onButtonClicked tells them apart by object identity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onButtonClicked(v);
        }
    };

}
