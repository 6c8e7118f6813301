/*
 * Shows a list of three speaker modes in the linking flow and moves the user on once one is
 * tapped. initViews fills modeItems through loadModes and gives that list to a new adapter.
 * bindListeners then attaches the mode callback and the back button, so it must run after
 * initViews has created the adapter. A tapped mode's totalCount goes into the shared
 * LinkConstants.pageType, which later steps read to pick their texts and images, and the hosting
 * LinkDeviceAddActivity is asked to show a step.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.galsaza.adapter.SpeakerModeAdapter;
import com.galsaza.adapter.SpeakerModeAdapter.SpeakerModeClickListener;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.PageState;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;
import com.galsaza.view.pagesmsccontent.easylink.speakersetup.PowerOnPrepareFragment;

import java.util.ArrayList;
import java.util.List;

public class SpeakerSelectModeFragment extends BaseLinkFragment {
	private SpeakerModeAdapter modeAdapter;
	private Button backButton = null;
	private ListView modeList = null;
	/**
	 * Row descriptors for the list; loadModes replaces this list with a new one each time the
	 * views are set up.
	 */
	private List<PageState> modeItems = new ArrayList<PageState>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated only the first time and kept afterwards, but initViews still
		// runs on every call and rebuilds the rows and the adapter.
		if(rootView==null)
			rootView = inflater.inflate(R.layout.frag_easy_speaker_select_mode, null);
		
		initViews();
		bindListeners();
		onSetupDone();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void initViews() {
		resources = WAApplication.instance.getResources();
		
		modeList = (ListView)rootView.findViewById(R.id.vlist);
		backButton = (Button)rootView.findViewById(R.id.vbtn1);
		
		loadModes();
		
		modeAdapter = new SpeakerModeAdapter(getActivity());
		modeAdapter.setItems(modeItems);
		modeList.setAdapter(modeAdapter);
	}
	
	/**
	 * Each PageState is used as a row descriptor: status holds a drawable id, message the label,
	 * index a background color (alternating color_f3f3f3 and white) and totalCount the mode number
	 * 1, 2 or 3.
	 */
	private void loadModes() {
		modeItems = new ArrayList<PageState>();
		PageState state;
		
		state = new PageState();
		state.status = R.drawable.jam_easylink_select_001;
		state.message = "Jam Voice";
		state.index = resources.getColor(R.color.color_f3f3f3);
		state.totalCount = 1;
		modeItems.add(state);
		
		state = new PageState();
		state.status = R.drawable.jam_easylink_select_002;
		state.message = "Jam Rhythm";
		state.index = resources.getColor(R.color.white);
		state.totalCount = 2;
		modeItems.add(state);

		state = new PageState();
		state.status = R.drawable.jam_easylink_select_003;
		state.message = "Jam Symphony";
		state.index = resources.getColor(R.color.color_f3f3f3);
		state.totalCount = 3;
		modeItems.add(state);
		
	}
	
	public void bindListeners() {
		modeAdapter.setOnModeClickListener(new SpeakerModeClickListener() {
			
			@Override
			public void onModeClick(int position) {
				if (modeItems == null)
					return;
				
				// position indexes modeItems, which is the same list handed to the adapter through
				// setItems, so rows and entries line up.
				PageState state = modeItems.get(position);
				// Tapping the second row, for example, stores 2; SpeakerWpsTipsFragment then falls
				// into its default branch, because it handles only 1, 4 and 5 separately.
				LinkConstants.pageType = state.totalCount;
				if (state.totalCount == 5) {
					((LinkDeviceAddActivity) getActivity()).replaceFragment(new PowerOnPrepareFragment(), true);
				} else {
					((LinkDeviceAddActivity) getActivity()).showStepOptionalBack(STEPLINK.LINK_SPEAKER_POWER, false);
				}
			}
		});
		backButton.setOnClickListener(clickListener);
	}
	
	OnClickListener clickListener = new OnClickListener() {
	@Override
	public void onClick(View arg0) {
			onBackClick(arg0);
		}
	};
	
	/**
	 * Acts only when the view is backButton, and returns early if the fragment is detached,
	 * because both branches need the activity.
	 */
	private void onBackClick(View arg0) {
		if(arg0 == backButton) {
			if (getActivity()==null)
				return;
			
			// While LinkDeviceAddActivity's static isConfiguring flag is set, back returns to the
			// init step instead of closing the whole activity.
			if (LinkDeviceAddActivity.isConfiguring) {
				((LinkDeviceAddActivity) getActivity()).showStepOptionalBack(STEPLINK.LINK_SPEAKER_INIT, false);
			} else {
				getActivity().finish();
			}
		}
	}

	public void onSetupDone() {
		
	}
	
	
}
