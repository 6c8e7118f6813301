package com.galsaza.view.pagesmsccontent.speakersetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.adapter.alarm.StationAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.alarm.AlarmText;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists alarm stations. Only one fixed entry is ever shown.
 */
public class SpeakerAlarmStationFragment extends SpeakerSettingBaseFragment {
	
	private TextView titleView = null;
	private ListView listView = null;
	private Button backButton = null;
	
	private StationAdapter stationAdapter = null;
	private List<AlarmText> stations = null;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    // onResumeView runs as the last step of view creation, after the list and listeners are
	    // set up.
	    rootView = inflater.inflate(R.layout.frag_speaker_choisealarm_home, null);
	    initViews();
	    bindListeners();
	    onResumeView();
	    return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void clearStations() {
		if (stations != null) {
			stations.clear();
			stations = null;
		}
	}
	
	public void initViews() {
		resources = WAApplication.instance.getResources();
		titleView = (TextView) rootView.findViewById(R.id.vtxt1);
		backButton = (Button) rootView.findViewById(R.id.vbtn1);
		listView = (ListView) rootView.findViewById(R.id.vlist);

		titleView.setText(resources.getString(R.string.Alarm_Station));
		backButton.setText(resources.getString(R.string.Back));
		
		fillStations();
		stationAdapter = new StationAdapter(getActivity());
		stationAdapter.setStations(stations);
		listView.setAdapter(stationAdapter);
	}

	public void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The list is dropped before popping, because the adapter holds the same list.
				clearStations();
				FragmentHelper.popBackStack(getActivity());
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only row 0 exists, the single station added in fillStations.
				if (position == 0) {
					onStationSelected();
				}
			}
		});
	}
	
	public void onResumeView() {
		
	}

	private void fillStations() {
		if (stations == null) {
			stations = new ArrayList<AlarmText>();
		}
		
		// Cleared on every call so that rebuilding the view does not add the station twice.
		stations.clear();
		AlarmText station = new AlarmText();
		station.text = resources.getString(R.string.iHeartRadio);
		stations.add(station);
	}
	
	private void onStationSelected() {
		
	}
}
