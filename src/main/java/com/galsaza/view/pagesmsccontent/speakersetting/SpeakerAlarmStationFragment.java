/*
 * Lists alarm sound sources, here a single iHeartRadio row, and hands a picked live station back
 * to the alarm add page. Tapping row 0 opens LiveRadioFragment with a play listener. Instead of
 * playing, that listener builds the station's queue, broadcasts it through AlbumInfoNotifier and
 * pops two pages. Back only clears the list and pops this page.
 */
package com.galsaza.view.pagesmsccontent.speakersetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.iheart.api.IHeartRadioUrls;
import com.galsaza.adapter.alarm.StationAdapter;
import com.galsaza.adapter.iheart.listener.ItemPlayListener;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.alarm.AlarmText;
import com.galsaza.model.alarm.SpeakerInfoItem;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.newiheartradio.model.IHeartRadioStation2;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.LiveRadioFragment;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.backup.QueueContextXml;
import org.teleal.cling.support.playqueue.callback.model.QueueItemInfo;

public class SpeakerAlarmStationFragment extends SpeakerSettingBaseFragment {
	
	private TextView titleView = null;
	private ListView listView = null;
	private Button backButton = null;
	
	private StationAdapter stationAdapter = null;
	/**
	 * Rows for the list. Index 0 must stay the iHeartRadio row, because onItemClick reacts only to
	 * position 0.
	 */
	private List<AlarmText> stations = null;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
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
			// Back discards the rows and pops this page without sending anything to the add page.
			@Override
			public void onClick(View arg0) {
				clearStations();
				FragmentHelper.popBackStack(getActivity());
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					onStationSelected();
				}
			}
		});
	}
	
	public void onResumeView() {
		
	}

	/**
	 * Rebuilds the list from scratch each time, with a single row.
	 */
	private void fillStations() {
		if (stations == null) {
			stations = new ArrayList<AlarmText>();
		}
		
		stations.clear();
		AlarmText station = new AlarmText();
		station.text = resources.getString(R.string.iHeartRadio);
		stations.add(station);
	}
	
	/**
	 * The user picks a live station on the iHeartRadio page, opened in this settings frame. The
	 * station picked is not played: it goes back to the add page as indexChanged 2, with its name
	 * as the alarm's context and its queue as the backup queue context, and this page closes.
	 */
	private void onStationSelected() {
		LiveRadioFragment liveRadio = new LiveRadioFragment();
		liveRadio.playItemListener = new ItemPlayListener<IHeartRadioStation2>() {
			@Override
			public void onItemPlay(int position, List<IHeartRadioStation2> items) {
				// The picked station becomes a queue item whose URL is the live-station URL format
				// filled with station.id, and stationId is set as well.
				IHeartRadioStation2 station = items.get(position);
				QueueItemInfo queue = new QueueItemInfo(station.name, "iHeartRadio",
						String.format(IHeartRadioUrls.getLiveStationUrlFormat(), station.id));
				queue.stationId = station.id;
				SpeakerInfoItem infoItem = new SpeakerInfoItem();
				infoItem.indexChanged = 2;
				// mCurrAlarm is used without being created here, so SpeakerInfoItem must already
				// provide it.
				infoItem.mCurrAlarm.setContext(station.name);
				infoItem.mCurrAlarm.setBackupQueueContext(QueueContextXml.getIheartRadioBackupQueueXml(queue));
				AlbumInfoNotifier.getInstance().notifyContextChanged(infoItem);

				// the iHeartRadio page, then this one
				clearStations();
				FragmentHelper.popBackStack(getActivity());
				FragmentHelper.popBackStack(getActivity());
			}
		};
		FragmentHelper.addFragment(getActivity(), R.id.vedit_device_frame, liveRadio, true);
	}
}
