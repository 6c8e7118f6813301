/*
 * Runs a push-to-talk intercom screen that records the phone microphone and streams it to the
 * speakers selected in a list, either through the talk button (mode 0) or the broadcast button
 * (mode 1). Touches pass through a permission gate into onRecordTouch, which configures the shared
 * IntercomSender and IntercomController singletons and reacts to per-device RecordCallback
 * replies. Touch handling, callbacks and the 30-second RecordCountdown coordinate through the
 * flags talking, idle, busy, mode and allLineIn. Every view change goes through uiHandler on the
 * main looper using message codes 1 to 4.
 */
package com.galsaza.view.pagesmsccontent;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.DeviceListAdapter;
import com.galsaza.adapter.IntercomAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.VolumeWaveView;
import com.galsaza.view.pageintercomview.IntercomController;
import com.galsaza.view.pageintercomview.IntercomDevice;
import com.galsaza.view.pageintercomview.IntercomSender;
import com.galsaza.view.pageintercomview.RecordCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class IntercomFragment extends MusicContentBaseFragment {
	private ListView deviceList = null;
	private Button talkButton = null, broadcastButton = null;
	private ImageView statusImage = null;
	private TextView statusText = null;
	private List<IntercomDevice> devices = null;
	private Resources resources = null;
	private ImageLoader imageLoader = null;
	private IntercomController intercomController = null;
	private IntercomSender intercomSender = null;
	/**
	 * talking is true while a button is held; idle turns false on a valid press; busy turns true
	 * once any device callback arrives, and ACTION_UP reports a sent message only when idle is
	 * false and busy is true.
	 */
	private boolean talking = false, idle = true, busy = false;
	private RecordCountdown countDownTimer = null;
	/**
	 * Last value passed to RecordCountdown.onTick, which ACTION_UP uses to work out how long the
	 * talk button was held.
	 */
	private long remainingMillis = 0;
	/**
	 * Recomputed from the touched view on every touch event: 0 for the talk button and for unknown
	 * ids, 1 for broadcast.
	 */
	private int mode = 0;
	/**
	 * Set on a broadcast press when every listed device plays from LINE-IN; while true, no audio
	 * is sent, no countdown runs and status texts are suppressed.
	 */
	private boolean allLineIn = false;;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's own layout parameters are not applied.
		rootView = inflater.inflate(R.layout.frag_menu_content_intercome, null);
		this.initView();
		this.bindListeners();
		this.onViewsReady();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh adapter is bound on each resume; it shares the same devices list object that
		// refreshDevices fills.
		deviceList.setAdapter(this.createAdapter());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (imageLoader != null)
			imageLoader.release();
	}

	@Override
	public void initView() {
		imageLoader = new ImageLoader(getActivity());
		resources = WAApplication.instance.getResources();

		volumeWave = rootView.findViewById(R.id.vwave);
		statusImage = rootView.findViewById(R.id.vimg1);
		talkButton = rootView.findViewById(R.id.vbtn1);
		broadcastButton = rootView.findViewById(R.id.vbtn2);
		statusText = rootView.findViewById(R.id.vtxt1);
		deviceList = rootView.findViewById(R.id.vlist);

		deviceList.setVisibility(View.VISIBLE);

		volumeWave.setPaintColor(resources.getColor(R.color.color_33fffe));

		broadcastButton.setVisibility(View.VISIBLE);

		// The devices list must be filled here, before onResume builds the adapter, and the
		// singletons must be fetched before any touch is handled.
		this.refreshDevices();
		this.initControllers();
	}

	@Override
	public void bindListeners() {
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		talkButton.setOnTouchListener(touchListener);
		broadcastButton.setOnTouchListener(touchListener);
	}

	private boolean onRecordTouch(View view, MotionEvent event) {
		final int action = event.getAction();

		// The mode is reassigned on every event, including MOVE and UP, from whichever button
		// delivered it.
		int btnId = view.getId();

		if (btnId == R.id.vbtn1) {
			mode = 0;
		} else if (btnId == R.id.vbtn2) {
			mode = 1;
		} else {
			mode = 0;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			DebugLog.logVerbose("AlexaRecord", "ACTION_DOWN: " + System.currentTimeMillis());

			DebugLog.logVerbose("MUZO-UI", "updateTimeUI ACTION_DOWN...");
			this.sendAnimState(true);

			// Without a selected device the press only shows a toast; talking and idle stay
			// unchanged.
			if (!this.hasSelectedDevices()) {
				WAApplication.instance.showToastAt(getActivity(), true, resources.getString(R.string.No_active_box), Gravity.CENTER);
				break;
			}

			// Only the pressed button stays enabled and highlighted, so both modes cannot run at
			// once.
			switch (mode) {
			case 0:
				setButtonsEnabled(true, false);
				break;
			case 1:
				setButtonsEnabled(false, true);
				break;
			}

			talking = true;
			idle = false;

			// Without a sender the press is consumed but no callbacks or countdown are set up.
			if (intercomSender == null)
				return true;

			if (mode == 1) {
				boolean all = true;
				boolean one = false;

				// Checks every listed device, selected or not. For example, with two devices in
				// LINE-IN and one with no extended info, one becomes true and all becomes false,
				// so the unplug toast shows and sending still goes ahead.
				for (int i = 0; i < devices.size(); i++) {
					IntercomDevice td = devices.get(i);
					DeviceItem di = DeviceManager.getInstance().getDeviceItem(td.uuid);
					if (di != null) {
						if (di.devInfoExt != null) {
							if ("LINE-IN".equals(di.devInfoExt.getDlnaPlayMedium()))
								one = true;
							else
								all = false;
						} else
							all = false;
					} else
						all = false;
				}

				allLineIn = all;

				if (one) {
					WAApplication.instance.showToastAt(getActivity(), true,
							resources.getString(R.string.To_talk_to_me_please_unplug_the_audio_cable), Gravity.CENTER);
				}
			}

			// The sender gets the device list, send type and callback before any reply can arrive;
			// each callback names the device that answered.
			intercomSender.setDevices(devices);
			DebugLog.logVerbose("MUZO-UI", "sendType: " + mode);
			intercomSender.setSendType(mode);
			intercomSender.setRecordCallback(new RecordCallback() {
				@Override
				public void onFree(IntercomDevice device) {
					DebugLog.logVerbose("JAM-UI", "onFree record");

					busy = true;
					updateDeviceState(device);

					intercomController.setMode(mode);
					intercomController.setFragment(IntercomFragment.this);
					intercomController.setTalking(talking);
					intercomController.startRecording();

					if (mode == 1) {
						if (!allLineIn)
							intercomSender.startSending(device);
					} else
						intercomSender.startSending(device);
				}

				@Override
				public void onBusy(IntercomDevice device) {
					DebugLog.logVerbose("MUZO-UI", "WOCAO: onBusy...");
					busy = true;
					updateDeviceState(device);
					uiHandler.sendEmptyMessage(1);
					intercomSender.stopSending();
				}

				@Override
				public void onNoMemory(IntercomDevice device) {
					DebugLog.logVerbose("MUZO-UI", "WOCAO: onNoMemory...");
					busy = true;
					updateDeviceState(device);
					uiHandler.sendEmptyMessage(1);
					intercomSender.stopSending();
				}
			});

			// b is false only for a broadcast in which every device is in LINE-IN; then the list
			// refresh and countdown are skipped.
			boolean b = mode == 1 && allLineIn ? false : true;

			if (b) {
				uiHandler.sendEmptyMessage(1);

				// The CountDownTimer is created on the UI thread, and any earlier timer is
				// cancelled first so only one counts down 30 seconds in 1-second ticks.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (countDownTimer != null) {
							countDownTimer.cancel();
							countDownTimer = null;
						}

						countDownTimer = new RecordCountdown(30 * 1000, 1000);
						countDownTimer.start();
					}
				});
			}

			break;
		case MotionEvent.ACTION_UP:
			DebugLog.logVerbose("MUZO-UI", "updateTimeUI ACTION_UP...");

			talking = false;

			resetButtons();
			clearDeviceStatuses();
			uiHandler.sendEmptyMessage(1);

			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}

			intercomController.setTalking(talking);
			intercomController.stopRecording();

			if (!idle && busy) {
				if (mode == 0) {
					// c is the time held so far. For example, remainingMillis of 29500 gives c =
					// 500, which is 1000 or less, so the recording is rejected as too short and
					// cancelled.
					long c = 30 * 1000 - remainingMillis;

					if (c <= 1000) {
						DebugLog.logVerbose("MUZO-UI", "updateTimeUI AudioInfoItem.count_down_time - mRecordTimeCount <= AudioInfoItem.count_pre_time...");

						sendStatusText(resources.getString(R.string.Please_hold_more_than_1_second));

						intercomController.setTalking(talking);
						intercomController.cancelRecording();

						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								sendVolume(0);
							}
						}, 10);

						// Recording is cancelled before the short pause and cancelSending, so
						// capture stops before the send is dropped.
						try {
							Thread.sleep(10);

							if (intercomSender != null)
								intercomSender.cancelSending();

							uiHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									sendStatusText("");
								}
							}, 1000);
						} catch (Exception e) {
							e.printStackTrace();
						}

						idle = true;
						busy = false;

						// This break skips the shared ending below, so finishSending is never
						// called for a rejected short press.
						break;
					} else {
						DebugLog.logVerbose("MUZO-UI", "updateTimeUI Message Sent...");
						sendVolume(0);
						this.sendAnimState(false);
						sendStatusText(resources.getString(R.string.Message_Sent));
					}
				} else {
					DebugLog.logVerbose("MUZO-UI", "updateTimeUI Message Sent...");
					sendVolume(0);
					this.sendAnimState(false);
					sendStatusText(resources.getString(R.string.Message_Sent));
				}
			}

			// The flags reset on every release; a later press needs idle to be true again.
			idle = true;
			busy = false;

			try {
				Thread.sleep(10);

				if (intercomSender != null) {

					// finishSending runs on its own thread so the touch callback does not block
					// the main thread.
					new Thread() {
						@Override
						public void run() {
							intercomSender.finishSending();
						}
					}.start();
				}

				if (uiHandler == null) {
					break;
				}

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendStatusText("");
					}
				}, 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case MotionEvent.ACTION_CANCEL:

			// A broadcast ignores the cancel gesture and keeps recording until release.
			if (mode == 1)
				break;

			resetButtons();

			talking = false;

			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}

			// Canceled is shown only if a press had actually started a recording.
			if (!idle)
				sendStatusText(resources.getString(R.string.Canceled));

			idle = true;

			intercomController.setTalking(talking);
			intercomController.cancelRecording();

			try {
				if (intercomSender != null)
					intercomSender.cancelSending();

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendStatusText("");
					}
				}, 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case MotionEvent.ACTION_MOVE:

			// The coordinates are relative to the touched view, but the circle is measured on the
			// talk button. For example, a 200x160 button gives centre (100,80) and radius 80, so a
			// touch at (100,0) lies outside and cancels.
			int x = (int) event.getX();
			int y = (int) event.getY();

			int vw = talkButton.getWidth();
			int vh = talkButton.getHeight();

			int cx = vw / 2;
			int cy = vh / 2;

			// finger left the round talk area: cancel the recording
			if (!isWithinRadius(x, y, cx, cy, cy)) {

				// As with ACTION_CANCEL, a broadcast is not cancelled by sliding off the button.
				if (mode == 1)
					break;

				talking = false;
				idle = true;

				sendVolume(0);

				if (countDownTimer != null) {
					countDownTimer.cancel();
					countDownTimer = null;
				}

				sendStatusText(resources.getString(R.string.Canceled));

				intercomController.setTalking(talking);
				intercomController.cancelRecording();

				try {
					Thread.sleep(10);

					if (intercomSender != null)
						intercomSender.cancelSending();

					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							sendStatusText("");
						}
					}, 1000);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		case MotionEvent.ACTION_OUTSIDE:
			resetButtons();
			break;
		}

		// Every event is reported as consumed, so the button keeps receiving the rest of the
		// gesture.
		return true;
	}

	/**
	 * Assigned in initView; the handler updates it with volume and animation messages.
	 */
	VolumeWaveView volumeWave;

	@Override
	public void onViewsReady() {
	}

	/**
	 * Drives the 30-second limit: each tick stores the remaining time and shows a countdown text.
	 * Finishing ends the recording as if the button were released.
	 */
	class RecordCountdown extends CountDownTimer {
		public RecordCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// After cancel(), this tick still updates remainingMillis and the status text.
			if (!talking)
				cancel();

			remainingMillis = millisUntilFinished;
			// Integer division gives whole seconds, so 29400 ms displays as 29.
			sendStatusText(String.format(resources.getString(R.string.Listening_seconds_remaining), millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			// The handler posts finishRecording, which resets the same state ACTION_UP would.
			if (talking)
				sendStatusText(resources.getString(R.string.Message_Sent));

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					finishRecording();
				}
			});
		}
	}

	boolean permissionGranted = false;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 1 matches requestRecordPermission; only the first result is checked, since
		// one permission is requested.
		if (requestCode == 1 && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
				permissionGranted = true;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The request is asynchronous, so the touch that triggers it goes unhandled; permissionGranted
	 * changes only in the result callback, or immediately when already granted.
	 */
	private void requestRecordPermission(View view, MotionEvent event) {

		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.RECORD_AUDIO }, 1);
		} else {
			permissionGranted = true;
		}
	}

	/**
	 * The arguments say which button stays enabled; each state has its own highlighted or disabled
	 * background.
	 */
	private void setButtonsEnabled(boolean sending, boolean broadcasting) {
		talkButton.setEnabled(sending);
		talkButton.setBackgroundResource(sending ? R.drawable.intercome_intercomhome_004_highlighted : R.drawable.intercome_intercomhome_004_disable);
		broadcastButton.setEnabled(broadcasting);
		broadcastButton.setBackgroundResource(broadcasting ? R.drawable.intercome_intercomhome_005_highlighted : R.drawable.intercome_intercomhome_005_disable);
	}

	/**
	 * Re-enables both buttons with their default backgrounds after a session ends or is cancelled.
	 */
	private void resetButtons() {
		talkButton.setEnabled(true);
		broadcastButton.setEnabled(true);
		talkButton.setBackgroundResource(R.drawable.intercome_intercomhome_004_default);
		broadcastButton.setBackgroundResource(R.drawable.intercome_intercomhome_005_default);
	}

	/**
	 * A device counts as free when its status contains FREE. When none does, this also cancels the
	 * countdown as a side effect. A null or empty list returns false without touching the timer.
	 */
	private boolean isAnyDeviceFree() {
		if (devices != null && devices.size() > 0) {
			boolean online = false;

			for (int i = 0; i < devices.size(); i++) {
				IntercomDevice td = devices.get(i);

				if (td.status.contains("FREE")) {
					online = true;

					break;
				}
			}

			if (!online) {
				if (countDownTimer != null) {
					countDownTimer.cancel();
					countDownTimer = null;
				}
			}

			return online;
		}

		return false;
	}

	/**
	 * Copies the reported status onto the first selected device with the same IP, then warns if no
	 * device is now free. For example, if the first reply is BUSY while the other statuses are
	 * still blank, the toast shows and the countdown stops.
	 */
	private void updateDeviceState(IntercomDevice device) {
		if (device == null)
			return;

		for (int i = 0; i < devices.size(); i++) {
			IntercomDevice td = devices.get(i);
			if (td == null)
				continue;

			if (td.selected && td.ip.equals(device.ip)) {
				td.status = device.status;
				devices.set(i, td);
				break;
			}
		}

		if (!isAnyDeviceFree()) {
			WAApplication.instance.showToastAt(getActivity(), true, resources.getString(R.string.No_active_box), Gravity.CENTER);
		}
	}

	/**
	 * Blank statuses mean isAnyDeviceFree sees nothing free until fresh callbacks arrive.
	 */
	private void clearDeviceStatuses() {
		if (devices != null && devices.size() > 0) {
			for (int i = 0; i < devices.size(); i++) {
				IntercomDevice td = devices.get(i);

				if (td != null) {
					td.status = "";
					devices.set(i, td);
				}
			}
		}
	}

	/**
	 * Uses the Euclidean distance with a strict comparison, so a point exactly on the radius
	 * counts as outside.
	 */
	public boolean isWithinRadius(double x, double y, int centerX, int centerY, int radius) {
		double distance = Math.sqrt(Math.pow(x > centerX ? x - centerX : centerX - x, 2) + Math.pow(y > centerY ? y - centerY : centerY - y, 2));

		if (distance < radius)
			return true;

		return false;
	}

	private void initControllers() {
		intercomController = IntercomController.getInstance();
		intercomSender = IntercomSender.getInstance();
	}

	/**
	 * Synchronized with computeVolume so both run one at a time on this fragment; the bytes go
	 * straight to the sender.
	 */
	public synchronized void sendAudio(byte[] src, int offset, int length) {
		if (intercomSender != null)
			intercomSender.write(src, offset, length);
	}

	/**
	 * Averages the absolute byte values of the first count bytes. For example, {10,-20,30,-40}
	 * gives 100/4 = 25. A count of 0 throws ArithmeticException, and averages above 100, possible
	 * because bytes reach 128, are dropped by sendVolume.
	 */
	public synchronized void computeVolume(byte[] src, int count, int length) {
		int sum = 0;

		for (int i = 0; i < count; i++)
			sum += Math.abs(src[i]);

		int volume = sum / count;

		sendVolume(volume);
	}

	/**
	 * Levels outside 0 to 100 are ignored rather than clamped.
	 */
	private void sendVolume(int volume) {
		if (volume < 0 || volume > 100)
			return;

		Message msg = new Message();
		msg.what = 2;
		Bundle bd = new Bundle();
		bd.putInt("volume", volume);
		msg.setData(bd);
		uiHandler.sendMessage(msg);
	}

	/**
	 * The flag travels in a Bundle under the key stop and reaches VolumeWaveView.updateAnim on the
	 * main thread.
	 */
	private void sendAnimState(boolean stop) {
		Message msg = new Message();
		msg.what = 4;
		Bundle bd = new Bundle();
		bd.putBoolean("stop", stop);
		msg.setData(bd);
		uiHandler.sendMessage(msg);
	}

	/**
	 * Status texts go through message 3, where the handler hides them during an all-LINE-IN
	 * broadcast.
	 */
	private void sendStatusText(String txt) {
		Message msg = new Message();
		msg.what = 3;
		Bundle bd = new Bundle();
		bd.putString("txt", txt);
		msg.setData(bd);
		uiHandler.sendMessage(msg);
	}

	/**
	 * Runs the same shutdown as a normal release, without the too-short check or the Message Sent
	 * text, which onFinish has already shown.
	 */
	private void finishRecording() {
		talking = false;

		resetButtons();
		clearDeviceStatuses();
		uiHandler.sendEmptyMessage(1);
		sendVolume(0);

		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

		intercomController.setTalking(talking);
		intercomController.stopRecording();

		idle = true;
		busy = false;

		try {
			if (intercomSender != null) {

				new Thread() {
					@Override
					public void run() {
						intercomSender.finishSending();
					}
				}.start();
			}

			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					sendStatusText("");
				}
			}, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message codes: 1 refreshes the list from devices, 2 sets the wave volume, 3 sets the status
	 * text and 4 toggles the wave animation.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:

				// No adapter exists before the first onResume, so refresh requests arriving
				// earlier are dropped.
				IntercomAdapter a = currentAdapter();
				if (a == null)
					return;
				else {
					a.setItems(devices);
					a.notifyDataSetChanged();
				}

				break;

			case 2:

				Bundle bd2 = msg.getData();
				int volume = bd2.getInt("volume");
				volumeWave.setVolume(volume);

				break;

			case 3:

				// In broadcast mode the status text changes only when some device is not in
				// LINE-IN.
				if (mode == 1) {
					if (!allLineIn) {
						Bundle bd3 = msg.getData();
						statusText.setText(bd3.getString("txt"));
					}
				} else {
					Bundle bd3 = msg.getData();
					statusText.setText(bd3.getString("txt"));
				}

				break;

			case 4:

				Bundle bd4 = msg.getData();
				boolean stop = bd4.getBoolean("stop");
				volumeWave.updateAnim(stop);

				break;

			default:

				break;
			}
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Checks again right after requesting, so an already-granted permission lets this same
			// touch through.
			if (!permissionGranted) {
				requestRecordPermission(view, motionEvent);
			}

			if (permissionGranted)
				return onRecordTouch(view, motionEvent);
			else
				return false;
		}
	};

	/**
	 * Builds intercom entries from the loaded device list. A group master is paired with the next
	 * entry when its uuid contains that entry's uuid, giving the slave's IP and uuid under the
	 * master's name. Plain masters are used directly, and other roles are skipped.
	 */
	private void refreshDevices() {
		List<IntercomDevice> devicesTemp = new ArrayList<IntercomDevice>();
		if (devices == null)
			devices = new ArrayList<IntercomDevice>();

		DeviceListAdapter a = new DeviceListAdapter(getActivity(), null);
		List<DeviceItem> list = a.loadDevices();

		if (list != null && list.size() > 0) {
			for (int i = 0, size = list.size(); i < size; i++) {
				DeviceItem device = list.get(i);
				if (device == null)
					continue;

				if (device.pendSlave.equals("group master")) {
					int s = i + 1;
					DeviceItem subDevice = list.get(s);
					if (subDevice == null)
						continue;

					if (device.uuid.contains(subDevice.uuid)) {
						IntercomDevice td = new IntercomDevice(subDevice.IP);
						td.uuid = subDevice.uuid;
						td.name = device.Name;
						td.selected = true;
						devicesTemp.add(td);
						// the following entry is this group's slave, already handled
						i++;
					}
				} else {
					if (device.pendSlave.equals("master")) {
						IntercomDevice td = new IntercomDevice(device.IP);
						td.name = device.Name;
						td.uuid = device.uuid;
						td.selected = true;
						devicesTemp.add(td);
					}
				}
			}

			int sizeOld = devices.size();
			int sizeNew = devicesTemp.size();

			// New entries default to selected; an entry whose IP matched an earlier one keeps that
			// entry's selection and uuid.
			for (int i = 0; i < sizeNew; i++) {
				IntercomDevice tdTemp = devicesTemp.get(i);

				for (int m = 0; m < sizeOld; m++) {
					IntercomDevice tdOld = devices.get(m);
					if (tdOld.ip.equals(tdTemp.ip)) {
						tdTemp.selected = tdOld.selected;
						tdTemp.uuid = tdOld.uuid;
						devicesTemp.set(i, tdTemp);

						break;
					}
				}
			}

			if (devices != null) {
				// The list is refilled in place, so adapters already holding this list object see
				// the new contents. An empty load leaves the previous devices untouched.
				devices.clear();
				devices.addAll(devicesTemp);
			}
		}
	}

	/**
	 * True as soon as one device is selected; a null or empty list gives false.
	 */
	private boolean hasSelectedDevices() {
		boolean has = false;
		if (devices != null && devices.size() > 0) {
			for (int i = 0, size = devices.size(); i < size; i++) {
				IntercomDevice tdTemp = devices.get(i);
				if (tdTemp.selected) {
					has = true;
					break;
				}
			}
		}

		return has;
	}

	private IntercomAdapter createAdapter() {
		IntercomAdapter a = new IntercomAdapter(getActivity());
		a.setImageLoader(imageLoader);
		// Toggles change the selected flag of the device at that adapter position, then ask the
		// handler to redraw the list.
		a.setListener(new IntercomAdapter.OnToggleListener() {
			@Override
			public void onToggle(int position, boolean toggleOn) {
				if (devices == null || devices.size() <= 0)
					return;

				if (toggleOn)
					devices.get(position).selected = true;
				else
					devices.get(position).selected = false;

				uiHandler.sendEmptyMessage(1);
			}
		});
		a.setItems(devices);

		return a;
	}

	/**
	 * The cast assumes the list only ever holds an IntercomAdapter; it is null before the first
	 * onResume.
	 */
	private IntercomAdapter currentAdapter() {
		return (IntercomAdapter) deviceList.getAdapter();
	}

	/**
	 * Re-reads the devices and, when an adapter is attached, pushes the refreshed list to it.
	 */
	private void reloadDevices() {
		refreshDevices();

		IntercomAdapter a = currentAdapter();
		if (a == null)
			return;
		else {
			a.setItems(devices);
			a.notifyDataSetChanged();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only MessageMenuObject notifications matter; the reload is posted to the main thread,
		// since observers may be notified from any thread.
		if (data == null)
			return;

		if (data instanceof MessageMenuObject) {
			final MessageMenuObject mmo = (MessageMenuObject) data;

			if (uiHandler == null)
				return;

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mmo.getType() == MessageMenuType.TYPE_INTERCOME) {
						reloadDevices();
					}
				}
			});
		}
	}
}
