/*
 * Lists the tracks of the speaker queue named by name, on the speaker held as secondaryDevice in
 * the application. setName must be called before the view is created, since it sets the title and
 * names the queue in every request, and setIndex before Delete is used. Tracks load once the
 * activity exists; the back button pops the page. Without a secondary device, or a controller for
 * it, loading, playing and deleting do nothing.
 */
package com.galsaza.view.pagesdevcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.message.DeviceModelHub;
import com.galsaza.service.DeviceController;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.playlist.ParsedPlayList;

/**
 * Tracks of one preset slot whose content is a queue kept on the speaker (a custom list or the
 * favourites queue), opened from PresetListFragment. A tap plays the queue from that track;
 * Delete removes the queue and posts "type_set_keymapping" so the list empties the slot.
 */
public class PresetContentFragment extends BaseDeviceFragment {
	private String name = "";
	/** 1-based slot number. */
	private int index = 0;
	private ListView listView = null;
	private AlbumInfoAdapter adapter = null;

	public void setName(String name) {
		this.name = name;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_preset_content, null);
		resources = WAApplication.instance.getResources();
		((TextView) rootView.findViewById(R.id.vtitle)).setText(name);
		listView = (ListView) rootView.findViewById(R.id.vlist);
		adapter = new AlbumInfoAdapter(getActivity());
		listView.setAdapter(adapter);

		rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentHelper.popBackStack(getActivity());
			}
		});
		((Button) rootView.findViewById(R.id.vbtn1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteContent();
			}
		});
		// The adapter's positions are 0-based, so the first row plays queue index 1.
		adapter.setItemClickListener(new AlbumInfoAdapter.ItemClickListener() {
			@Override
			public void onItemClick(int position, List<AlbumInfo> albums) {
				DeviceController controller = secondaryController();
				// The device counts queue positions from 1.
				if (controller != null) controller.playQueueWithIndex(name, position + 1);
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading waits until the activity exists, because the loading dialog needs getActivity().
		loadTracks();
	}

	/** The speaker whose settings are open, not necessarily the one playing. */
	private DeviceController secondaryController() {
		if (WAApplication.instance.secondaryDevice == null) return null;
		return ServiceManager.getInstance().getController(WAApplication.instance.secondaryDevice.uuid);
	}

	private void loadTracks() {
		DeviceController controller = secondaryController();
		if (controller == null) return;
		// The loading dialog is hidden on both the result and the error path.
		WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
		controller.browseQueueItems(name, new DeviceController.QueueCallback() {
			@Override
			public void onBrowseResult(final ParsedPlayList result) {
				// Results are posted through handler so the adapter and dialog are changed on the
				// handler's thread, not the callback's.
				handler.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						// A null result still hides the dialog but leaves the list unchanged.
						if (result != null && adapter != null) {
							adapter.setAlbums(result.tracks);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}

			@Override
			public void onError(Throwable error) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A browse error only hides the dialog; the list stays empty and no
						// message is shown.
						WAApplication.instance.showLoading(getActivity(), false, null);
					}
				});
			}
		});
	}

	private void deleteContent() {
		DeviceController controller = secondaryController();
		// With no controller the delete does nothing and no dialog is shown.
		if (controller == null) return;
		WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
		controller.deleteQueue(name, new ServiceCallback() {
			@Override
			public void onSuccess(Map result) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						// The page is popped first, so the list page receives the slot number once
						// it is showing again.
						FragmentHelper.popBackStack(getActivity());
						// The list page, under this one, blanks the slot it opened.
						DeviceModelHub.getInstance().post("type_set_keymapping", index);
					}
				});
			}

			@Override
			public void onFailure(Throwable error) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						// On failure the page stays open with its tracks, so Delete can be tried
						// again.
						WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Failed));
					}
				});
			}
		});
	}
}
