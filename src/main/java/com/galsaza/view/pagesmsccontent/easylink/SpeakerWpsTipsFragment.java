/*
 * Tells the user how to put the speaker into connection mode, picking image and text from the
 * shared LinkConstants.pageType, and then collects the router password. initViews also reads the
 * current Wi-Fi SSID, which is the key in WifiPasswordStore both when the dialog is pre-filled and
 * when the confirmed password is saved. Next opens PasswordEditorDialog; confirming saves the
 * entry, passes a value to the activity and moves to the begin-config step. Back returns to the
 * wait screen while the setup timer is within three minutes, and to the boot step otherwise.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.action.SetupTimer;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.view.dialog.PasswordEditorDialog;
import com.galsaza.view.dialog.PasswordEditorDialog.PasswordEditorListener;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;

public class SpeakerWpsTipsFragment extends BaseLinkFragment {
	private Button backButton = null;
	private Button nextButton = null;
	private ImageView tipImage = null;
	private TextView tipText = null;
	private TextView tipSubText = null;
	private PasswordEditorDialog passwordDialog = null;
	private WifiPasswordStore passwordStore = null;
	private String ssid = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The store is built in onCreate from the attached activity, so it exists before any
		// dialog can be confirmed.
		passwordStore = new WifiPasswordStore(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// A reused root view may still be attached to its previous container; removing it from
		// that parent first matters because Android throws IllegalStateException when a view that
		// already has a parent is added again.
		if(rootView==null)
			rootView = inflater.inflate(R.layout.frag_easy_speaker_press_wpstips, null);
		else {
			ViewGroup p=(ViewGroup)rootView.getParent();
			if (p!=null)
				p.removeView(rootView);
		}
		
		initViews();
		bindListeners();
		onSetupDone();
		return rootView;
	}
	
	public void initViews() {
		resources = WAApplication.instance.getResources();
		
		tipImage = (ImageView)rootView.findViewById(R.id.vimg1);
		tipText = (TextView)rootView.findViewById(R.id.vtxt1);
		tipSubText = (TextView)rootView.findViewById(R.id.vtxt2);
		backButton = (Button)rootView.findViewById(R.id.vbtn_prev);
		nextButton = (Button)rootView.findViewById(R.id.vbtn_next);
		
		// pageType 1, 4 and 5 each get their own image plus an inline button icon; 4 and 5 share
		// the same text in lower case. Any other value, such as 2 or 3 from the mode list, gets
		// the default image and text.
		if (LinkConstants.pageType == 1)  {
			tipImage.setBackgroundResource(R.drawable.jam_easylink_007);
			tipText.setText(resources.getString(R.string.Press_and_hold_the));
			// The img source string is handed to imageGetter, which parses it to load the drawable
			// shown inline in the text.
			tipText.append(Html.fromHtml("<img src='2131231572'/>", imageGetter, null));
			tipText.append("\n" + resources.getString(R.string.button_on_the_bottom_of_the_speaker_for_3_seconds_Once_in_connection_mode_the_speaker_will_give_you_an_audible_confirmation_Have_your_network_password_ready));
			tipSubText.setText("");
		} else if (LinkConstants.pageType == 4) {
			tipImage.setBackgroundResource(R.drawable.jam_easylink_w200_003);
			tipText.setText(resources.getString(R.string.Press_and_hold_the).toLowerCase());
			tipText.append(Html.fromHtml("<img src='2131231572'/>", imageGetter, null));
			tipText.append("\n" + resources.getString(R.string.button_on_the_bottom_of_the_speaker_for_3_seconds_Once_in_connection_mode_the_speaker_will_give_a_vioce_confrimation_Have_your_network_password_ready));
			tipSubText.setText("");
		} else if (LinkConstants.pageType == 5) {
			tipImage.setBackgroundResource(R.drawable.jam_easylink_w120_013);
			tipText.setText(resources.getString(R.string.Press_and_hold_the).toLowerCase());
			tipText.append(Html.fromHtml("<img src='2131231572'/>", imageGetter, null));
			tipText.append("\n" + resources.getString(R.string.button_on_the_bottom_of_the_speaker_for_3_seconds_Once_in_connection_mode_the_speaker_will_give_a_vioce_confrimation_Have_your_network_password_ready));
			tipSubText.setText("");
		} else {
			tipImage.setBackgroundResource(R.drawable.deviceaddflow_wpstips_001);
			tipText.setText(resources.getString(R.string.Press_the_Wi__Fi_Graphics_button_on_the_back_of_the_speaker));
			tipSubText.setText(resources.getString(R.string.Once_in_connection_mode__the_red_light_on_top_of_the_speaker_will_start_blinking_blue));
		}
		backButton.setText(resources.getString(R.string.Back));
		nextButton.setText(resources.getString(R.string.Next));
		
		// Reset on each setup and left null when NetworkUtils returns no WifiInfo; the raw SSID,
		// quotes included, is kept as the store key.
		ssid = null;
		WifiInfo wi = NetworkUtils.getWifiInfo();
		if(wi!=null)
			ssid = wi.getSSID();
	}
	
	// the img source is a drawable resource id
	ImageGetter imageGetter = new ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// Integer.parseInt throws NumberFormatException for a source that is not a number.
			int rid = Integer.parseInt(source);
			Drawable d = resources.getDrawable(rid);
			// Sets the bounds to the drawable's own size; without bounds the drawable has an empty
			// area.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};
	
	public void bindListeners() {
		backButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
	}

	public void onSetupDone() {

	}
	
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			onNavButtonClick(arg0);
		}
	};
	
	private void onNavButtonClick(View arg0) {
		if (arg0==backButton) {
			// Elapsed time since the setup timer started, in whole seconds: 60,000 ms leads to the
			// wait step. A value of 0, with less than a second elapsed, fails timeRemain > 0 and
			// leads to the boot step, as does anything over 180,000.
			long timeRemain = (System.currentTimeMillis() - SetupTimer.SetupTimerHolder.getInstance().getStartTime()) / 1000 * 1000;
			if (timeRemain>0 && timeRemain<=180000)
				((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_SPEAKER_WAIT_AMOMENT);
			else
				((LinkDeviceAddActivity) getActivity()).showStepOptionalBack(STEPLINK.LINK_SPEAKER_BOOT, false);
		} else if (arg0==nextButton) {
			showPasswordDialog();
		}
	}
	
	PasswordEditorListener passwordDialogListener = new PasswordEditorListener() {
		@Override
		public void onConfirm(Dialog dlg, String password) {
			// The dialog is dismissed first, so it closes even if the fragment has detached in the
			// meantime.
			dlg.dismiss();
			
			if (getActivity()==null)
				return;
			
			// Saved under the same raw SSID key that showPasswordDialog uses to pre-fill the
			// dialog next time.
			passwordStore.savePassword(ssid, password);
			((LinkDeviceAddActivity) getActivity()).setSelectedSsid(password);
			((LinkDeviceAddActivity) getActivity()).showStepOptionalBack(STEPLINK.LINK_SPEAKER_BEGIN_CONFIG, false);
		}
		@Override
		public void onCancel() {
		}
	};
	
	private void showPasswordDialog() {
		// The dialog is created once and reused, and a tap while it is already showing is ignored.
		if (passwordDialog==null) {
			passwordDialog = new PasswordEditorDialog(getActivity());
		}
		if (passwordDialog.isShowing())
			return;
		
		String pass = passwordStore.getPassword(ssid);
		String displaySsid = WAApplication.stripQuotes(ssid);
		
		String title = resources.getString(R.string.Please_enter_router_Password);
		// The title resource is a format string whose argument is the SSID with its quotes
		// stripped.
		title = String.format(title, displaySsid);
		passwordDialog.setToggleVisible(true);
		passwordDialog.setAliasHint("");
		// Pre-fills the field with the password saved earlier for this SSID.
		passwordDialog.setAliasText(pass);
		passwordDialog.setTitleText(title);
		passwordDialog.setAliasColor(resources.getColor(R.color.blue_txt_normal));
		passwordDialog.setTitleColor(resources.getColor(R.color.blue_txt_normal));
		passwordDialog.setButtonTexts(resources.getString(R.string.Cancel), resources.getString(R.string.Confirm));
		passwordDialog.setListener(passwordDialogListener);
		passwordDialog.show();
	}
}
