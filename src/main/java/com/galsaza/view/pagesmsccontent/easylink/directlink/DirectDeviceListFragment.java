package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.LanguageUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.directlink.model.WifiEntry;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

/**
 * First direct-link step when a speaker is added from the app: the user picks the speaker model
 * (the entries of jam_speaker_list). Its names, hints and pictures become the shared fields the
 * next steps show, then the power-on step follows. The alternate way starts the EasyLink flow.
 */
public class DirectDeviceListFragment extends DirectLinkFragment {

	private View rootView = null;
	private ListView listView;
	private TextView hintText;
	private TextView alternateText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_direct_device_list, null);
		}
		listView = (ListView) rootView.findViewById(R.id.vlist);
		hintText = (TextView) rootView.findViewById(R.id.vtxt1);
		alternateText = (TextView) rootView.findViewById(R.id.vtxt2);

		setTitle(rootView, LanguageUtil.getString("adddevice_setup").toUpperCase());
		bindNavigationButtons(rootView);
		setPrevKeepsSpace(rootView, true);
		setNextKeepsSpace(rootView, false);
		applyTheme(rootView);

		hintText.setText(WAApplication.instance.getString(R.string.Select_speaker));
		hintText.setTextColor(ThemeColors.titleTextColor);
		alternateText.setText(WAApplication.instance.getString(R.string.Alternate_Way_to_Setup));
		alternateText.setTextColor(ThemeColors.linkColor);
		alternateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_INIT);
			}
		});

		List<String> names = new ArrayList<>();
		if (speakerList != null) {
			for (WifiEntry entry : speakerList)
				names.add(entry.ssid);
		}
		// Without a model list the defaults of DirectLinkFragment stay in use.
		if (names.isEmpty())
			names.add(appName);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_direct_device, R.id.vtxt1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectSpeaker(position);
			}
		});
		return rootView;
	}

	private void selectSpeaker(int index) {
		if (speakerList != null && index < speakerList.size()) {
			setAppName(index);
			setProductName(index);
			setDirectConnectHint(index);
			setEquipmentPreparedHint(index);
			setProductIds(index);
		}
		((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_PREPARE);
	}

	@Override
	public void onPrevClicked() {
		handleBack();
	}

	/** Back: to the device search while no speaker is known, else out of the setup. */
	public void handleBack() {
		goBack();
	}
}
