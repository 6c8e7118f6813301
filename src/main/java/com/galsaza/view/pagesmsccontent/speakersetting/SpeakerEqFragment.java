/*
 * Shows the secondary device's bass and treble levels on two seek bars that run from 0 to 8, and
 * sends each change to the device as a text command over its UART client. onCreateView inflates
 * the layout once and reuses it. bindViews seeds the bars from the cached device values and asks
 * the device for its current ones, then setListeners wires the buttons and bars. Replies arrive
 * through update, which hands EQ messages to handleMcuMessage, and that method posts to the
 * handler to move the bars. Buttons step, clamp or reset a bar and send the new value, while a
 * dragged bar sends only when released.
 */
package com.galsaza.view.pagesmsccontent.speakersetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.SeekBar;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.mcu_obervable.MCUMsgObject;
import com.galsaza.service.ServiceManager;
import com.galsaza.utils.mcu.jam.NIOUartClient;
import com.galsaza.utils.mcu.mcu_model.McuEvent;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.Observable;

/*
 * MCU Bass/Treble
 */

public class SpeakerEqFragment extends SpeakerSettingBaseFragment {

	private Button bassDownButton = null;
	private Button bassUpButton = null;
	private Button trebleDownButton = null;
	private Button trebleUpButton = null;
	private Button resetButton = null;
	private Button navButton = null;
	
	private SeekBar bassSeekBar = null;
	private SeekBar trebleSeekBar = null;
	
	private final int delayMs = 1000;
	
	private DeviceItem deviceItem = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so a reused view is first detached
		// from its old parent; a view can have only one parent, and adding it again while still
		// attached throws IllegalStateException.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_speaker_eq, null);
		} else {
			ViewParent p = rootView.getParent();
			ViewGroup group = (ViewGroup) p;
			if (group != null) group.removeView(rootView);
		}

		bindViews();
		
		setListeners();
		
		loadData();

		return rootView;
	}
	
	public void loadData() {
		
	}
	
	public void bindViews() {
		// When there is no secondary device, this returns before any view is looked up, and
		// setListeners checks the same field, so the controls stay unbound.
		deviceItem = WAApplication.instance.secondaryDevice;
		if(deviceItem == null) {
			return ;
		}
		
		bassDownButton = (Button)rootView.findViewById(R.id.vbtn1);
		bassUpButton = (Button)rootView.findViewById(R.id.vbtn2);
		trebleDownButton = (Button)rootView.findViewById(R.id.vbtn3);
		trebleUpButton = (Button)rootView.findViewById(R.id.vbtn4);
		resetButton = (Button)rootView.findViewById(R.id.vbtn5);
		navButton = (Button)rootView.findViewById(R.id.vbtn6);
		
		bassSeekBar = (SeekBar)rootView.findViewById(R.id.vseekbar1);
		trebleSeekBar = (SeekBar)rootView.findViewById(R.id.vseekbar2);
		
		// Both bars use the range 0 to 8, and resetEq treats 4 as the midpoint.
		bassSeekBar.setMax(8);
		trebleSeekBar.setMax(8);

		//先显示例子里的值, 再去设备请求实时值, 取值后更新seekbar
		bassSeekBar.setProgress(deviceItem.bass);
		trebleSeekBar.setProgress(deviceItem.treble);
		requestEqValues();
	}
	
	public void setListeners() {
		if(deviceItem == null) {
			return ;
		}
		bassDownButton.setOnClickListener(buttonClickListener);
		bassUpButton.setOnClickListener(buttonClickListener);
		trebleDownButton.setOnClickListener(buttonClickListener);
		trebleUpButton.setOnClickListener(buttonClickListener);
		resetButton.setOnClickListener(buttonClickListener);
		navButton.setOnClickListener(buttonClickListener);
		bassSeekBar.setOnSeekBarChangeListener(seekBarListener);
		trebleSeekBar.setOnSeekBarChangeListener(seekBarListener);
	}
	
	private NIOUartClient getUartClient() {
		// requestEqValues and sendEqValue both return without sending anything when this lookup
		// yields no client.
		return ServiceManager.getInstance().getController(deviceItem.uuid).getUartClient();
	}
	
	private void requestEqValues() {
		NIOUartClient uartClient = getUartClient();
		if(uartClient == null) {
			return ;
		}
		// Bass and treble are queried with separate commands, each ending in '&'. The answers come
		// back later as observer messages through update, not from sendCommand.
		String cmdString = "MCU+PAS+EQGET" + "bass&";
		uartClient.sendCommand(cmdString);
		
		cmdString = "MCU+PAS+EQGET" + "treble&";
		uartClient.sendCommand(cmdString);
	}
	
	private void sendEqValue(int what, int value) {
		NIOUartClient uartClient = getUartClient();
		if(uartClient == null) {
			return ;
		}
		
		String key;
		// The value of what selects the field: 0 is bass and 1 is treble, and any other value
		// sends nothing.
		if(what == 0) {
			key = "bass";
			// The value is zero-padded to two digits, so bass at 4 produces
			// "MCU+PAS+EQSETbass+04&".
			String cmdString = "MCU+PAS+EQSET" + key + "+" + String.format("%02d", value) + "&";
			uartClient.sendCommand(cmdString);
		} else if(what == 1) {
			key = "treble";
			String cmdString = "MCU+PAS+EQSET" + key + "+" + String.format("%02d", value) + "&";
			uartClient.sendCommand(cmdString);
		}
	}
	
	private void onButtonClick(View view) {
		if(view == bassDownButton) {
			decreaseBass();
		} else if(view == bassUpButton) {
			increaseBass();
		} else if(view == trebleDownButton) {
			decreaseTreble();
		} else if(view == trebleUpButton) {
			increaseTreble();
		} else if(view == resetButton) {
			resetEq();
		} else if(view == navButton) {
			goBack();
		}
	}
	
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onButtonClick(v);
		}
	};
	
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekbar) {
			// Sending only when the touch ends gives one command per drag. Because
			// onProgressChanged is empty, the setProgress calls in the step methods and in
			// handleMcuMessage never trigger a second send.
			int value = seekbar.getProgress();
			if(seekbar == bassSeekBar) {
				sendEqValue(0, value);
			} else if(seekbar == trebleSeekBar) {
				sendEqValue(1, value);
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekbar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		}
	};

	private void decreaseBass() {
		// Clamped at the bottom: from 0 the result is -1, which becomes 0, and 0 is sent again.
		int value = bassSeekBar.getProgress() - 1;
		if(value < 0) {
			value = 0;
		}
		bassSeekBar.setProgress(value);
		sendEqValue(0, value);
	}
	
	private void increaseBass() {
		int value = bassSeekBar.getProgress() + 1;
		// Clamped at the top: from 8 the result is 9, which becomes 8.
		if(value >= 8) {
			value = 8;
		}
		bassSeekBar.setProgress(value);
		sendEqValue(0, value);
	}
	
	private void decreaseTreble() {
		int value = trebleSeekBar.getProgress() - 1;
		if(value < 0) {
			value = 0;
		}
		trebleSeekBar.setProgress(value);
		sendEqValue(1, value);
	}
	
	private void increaseTreble() {
		int value = trebleSeekBar.getProgress() + 1;
		if(value >= 8) {
			value = 8;
		}
		trebleSeekBar.setProgress(value);
		sendEqValue(1, value);
	}
	
	private void resetEq() {
		// Both bars return to 4 on screen, and each value is then sent as its own command.
		bassSeekBar.setProgress(4);
		trebleSeekBar.setProgress(4);
		sendEqValue(0, 4);
		sendEqValue(1, 4);
	}
	
	private void goBack() {
		if(getActivity() == null) return ;
		FragmentHelper.popBackStack(getActivity());
	}
	
	private void handleMcuMessage(final McuEvent event) {
		// The handler comes from the base class; when it is null, the reply is dropped.
		if(handler == null) { return ; }
		handler.post(new Runnable() {
			@Override
			public void run() {
				String key = event.getKey();
				// Keys other than these two are ignored.
				if(key.equals("Key_Bass")) {
					bassSeekBar.setProgress(event.getValue());
				} else if(key.equals("Key_Treble")) {
					trebleSeekBar.setProgress(event.getValue());
				}
			}
		});
	}
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		if(data == null) {
			return ;
		}

		if(data instanceof MCUMsgObject) {
			MCUMsgObject msgObject = (MCUMsgObject) data;
			String identifier = msgObject.getType().name;
			
			// Only messages with this type name are cast to McuEvent; all others pass through
			// untouched.
			if (identifier == "object_eq") {
				handleMcuMessage((McuEvent) msgObject.getMessage());
			}
		}
	}
}
