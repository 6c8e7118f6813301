/*
 * Final direct-link screen: tells the user the speaker is joining the router network and asks them
 * to reconnect the phone to it. onCreateView sets up the base title bar first, with the title
 * shown and the base prev/next controls hidden. The message is built from the selected device's
 * hex-encoded essid. Its Wi-Fi-settings phrase becomes a link to system settings, and occurrences
 * of the network name are colored. The only visible button closes the hosting add-device activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.LanguageUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.BytesUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

public class SwitchNetworkFragment extends DirectLinkFragment {

	private View rootView = null;
	private Button nextButton;
	private Button prevButton;
	private TextView messageText;
	private ImageView warnImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_direct_switch_network, null);
		}
		// The base navigation buttons are hidden here; this screen's own next button, bound below,
		// is the only way out.
		bindNavigationButtons(rootView);
		setTitleVisible(rootView,true);
		setPrevVisible(rootView,false);
		setNextVisible(rootView,false);
		setTitle(rootView, LanguageUtil.getString("adddevice_Connect_phone_back_to_router").toUpperCase());
		bindViews();
		setClickListeners();
		applyTheme();
		return rootView;
	}

	public void bindViews() {
		warnImage= (ImageView) rootView.findViewById(R.id.img_warn);
		messageText = (TextView) rootView.findViewById(R.id.vtxt1);
		prevButton = (Button) rootView.findViewById(R.id.vbtn_prev);
		nextButton = (Button) rootView.findViewById(R.id.vbtn_next);


		String nextString = LanguageUtil.getString("adddevice_Continue_to_MUZO_App");
		// The placeholder token in the label is replaced with the localized app title.
		nextString = nextString.replaceAll("MUZO", LanguageUtil.getString("app_title"));

		nextButton.setText(nextString);
		buildMessageSpans();
		// Back is hidden and the next button's margins are zeroed so it takes the full row.
		prevButton.setVisibility(View.GONE);

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) nextButton.getLayoutParams();
		linearParams.setMargins(0, 0, 0, 0);
		nextButton.setLayoutParams(linearParams);
	}

	private void buildMessageSpans(){
		// Assumes the host activity is LinkDeviceAddActivity.
		LinkDeviceAddActivity parent = (LinkDeviceAddActivity) getActivity();
		DeviceItem item = parent.getSelectedDevice();
		// Without a selected device, the message view keeps its layout text and gets no spans.
		if (item == null) {
			return;
		}
		// The device status holds the network name as hex text, so it is decoded before use.
		String wifiSsid = BytesUtils.hexToText(item.devStatus.essid);
		String msg = LanguageUtil.getString("adddevice_The_speaker_is_connecting_to_network_YYYY__Please_go_to_your_Phone_s_Wi_Fi_Settings_and_connect_to_Y");
		String wifiSettings = LanguageUtil.getString("adddevice_Wi_Fi_Settings");
		// format fills the settings phrase into the placeholder, then each literal YYYY becomes
		// the SSID. For example, with SSID Home, "Connecting to YYYY. Open %s and join YYYY."
		// becomes "Connecting to Home. Open Wi-Fi Settings and join Home.". That gives
		// firstSsidPos 14, wifiSettingsPos 25 and lastSsidPos 49.
		String mixed =  String.format(msg, wifiSettings).replace("YYYY", wifiSsid);
		int firstSsidPos = mixed.indexOf(wifiSsid);
		int lastSsidPos = mixed.lastIndexOf(wifiSsid);
		int wifiSettingsPos = mixed.indexOf(wifiSettings);
		SpannableString spannableString = new SpannableString(mixed);
		// The > 0 test skips both a missing phrase (-1) and a phrase at the very start of the
		// text.
		if (wifiSettingsPos > 0 ){
			spannableString.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(ThemeColors.linkColor);
					ds.setUnderlineText(true);
				}

				@Override
				public void onClick(View widget) {
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				}
			}, wifiSettingsPos, wifiSettingsPos + wifiSettings.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		// The first and the last SSID occurrence are both colored as links without an underline. Their taps do nothing. If the SSID occurs once, both spans
		// cover the same range.
		if (lastSsidPos > 0) {
			spannableString.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(ThemeColors.linkColor);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {

				}
			}, lastSsidPos, lastSsidPos + wifiSsid.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (firstSsidPos > 0) {
			spannableString.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(ThemeColors.linkColor);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {

				}
			}, firstSsidPos, firstSsidPos + wifiSsid.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Transparent highlight avoids a tap flash; LinkMovementMethod is needed for the clickable
		// spans to react.
		messageText.setText(spannableString);
		messageText.setHighlightColor(0);
		messageText.setMovementMethod(LinkMovementMethod.getInstance());
	}


	public void setClickListeners() {
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes only when hosted by LinkDeviceAddActivity; under any other host the
				// button does nothing.
				if (getActivity() instanceof LinkDeviceAddActivity) {
					getActivity().finish();
				}
			}
		});
	}

	public void applyTheme() {
		applyThemeColors();
	}

	private void applyThemeColors() {
		messageText.setTextColor(ThemeColors.messageTextColor);
		nextButton.setTextColor(ThemeColors.buttonTextColor);
		Drawable drawable = LanguageUtil.getDrawable(WAApplication.instance, 0, "deviceaddflow_alternateaddfail_002");
		// The warning icon is tinted with the theme text color before it is shown.
		drawable = LanguageUtil.tintDrawable(drawable, ThemeColors.textColor);
		warnImage.setImageDrawable(drawable);
		applyTheme(rootView);
	}

	/**
	 * Empty because the base previous and next controls are hidden on this screen.
	 */
	@Override
	public void onPrevClicked() {

	}

	@Override
	public void onNextClicked() {

	}

}
