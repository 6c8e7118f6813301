/*
 * Shows the first page of speaker setup, with guidance about the user's router. Next moves the
 * hosting LinkDeviceAddActivity to the mode-selection step and Back finishes it. Setting up the
 * views also sets LinkDeviceAddActivity.isConfiguring to true.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;

public class LinkSpeakerInitFragment extends BaseLinkFragment {

    private Button nextButton = null;
    private Button backButton = null;
    private TextView titleText = null;
    private TextView infoText = null;




	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	 Bundle savedInstanceState) {
			 // A reused view is removed from its old parent first, because a view can have only
			 // one parent and the container will add it again.
			 if (rootView == null) {
			 rootView = inflater.inflate(R.layout.frag_easy_speaker_init, null);
	        } else if (rootView.getParent() != null) {
	       	 ((ViewGroup) rootView.getParent()).removeView(rootView);
	        }
	
			initViews();
			bindListeners();
			postInit();
			return rootView;
		 }


	public void initViews(){

        // Set on every view creation, not only the first.
        LinkDeviceAddActivity.isConfiguring = true;
	    resources = WAApplication.instance.getResources();

        nextButton = (Button)rootView.findViewById(R.id.vbtn_next);
        backButton = (Button)rootView.findViewById(R.id.vbtn_prev);

        titleText = (TextView)rootView.findViewById(R.id.vtxt1);

        infoText = (TextView)rootView.findViewById(R.id.vtxt2);
        // Two strings are joined with a newline into one text view.
        infoText.setText(resources.getString(R.string.Not_sure_what_you_are_currently_using) + "\n" + resources.getString(R.string.Refer_to_your_routers_user_guide_for_more_info));

        backButton.setText(resources.getString(R.string.Back));
        nextButton.setText(resources.getString(R.string.Next));
	
	}
	
	public void bindListeners(){
		// Next passes false as the second argument of showStepOptionalBack when moving to the
		// mode-selection step.
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

                ((LinkDeviceAddActivity)getActivity()).showStepOptionalBack(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_SELECT_MODE, false);
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Back closes the whole setup activity instead of returning to an earlier step.
                if (getActivity() != null)
                    getActivity().finish();
			}
		});
	}
	
	public void postInit(){
	}

	

}
