/*
 * Builds the success page of the direct-link setup and shows which speaker joined which network.
 * onCreateView inflates once, sets the title and the navigation buttons (the Prev space is
 * released, the Next space is kept) and applies the theme. It then takes the speaker from the host
 * activity's selected device, or else from WAApplication.secondaryDevice. The network name comes
 * from the static LinkDeviceAddActivity.currentDevice scan item, hex-decoded through BytesUtils.
 * Next moves the activity to the LINK_DIRECT_RENAME step.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.LanguageUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.BytesUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

/**
 * The speaker has joined the router (netstat 2). Shows the speaker and the network; Next goes on
 * to naming the speaker.
 */
public class DirectConnectSuccessFragment extends DirectLinkFragment {

	private View rootView = null;
	private ImageView iconView;
	private TextView nameText;
	private TextView messageText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_direct_connect_success, null);
		}
		iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
		nameText = (TextView) rootView.findViewById(R.id.tv_label0);
		messageText = (TextView) rootView.findViewById(R.id.tv_label1);

		setTitle(rootView, WAApplication.instance.getString(R.string.Success).toUpperCase());
		bindNavigationButtons(rootView);
		setPrevKeepsSpace(rootView, false);
		setNextKeepsSpace(rootView, true);
		applyTheme(rootView);

		// Falls back to the application-wide secondaryDevice when the activity has no selected
		// speaker; with neither, the name label keeps whatever text the layout gives it.
		DeviceItem device = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
		if (device == null)
			device = WAApplication.instance.secondaryDevice;
		if (device != null)
			nameText.setText(TextUtils.isEmpty(device.Name) ? device.ssidName : device.Name);
		ApScanItem ap = LinkDeviceAddActivity.currentDevice;
		// The scan item holds the SSID as hex text; without a scan item the message ends in the
		// separating space with nothing after it.
		String ssid = ap == null ? "" : BytesUtils.hexToText(ap.ssid);
		messageText.setText(WAApplication.instance.getString(R.string.Device_has_connected_to) + " " + ssid);

		nameText.setTextColor(ThemeColors.titleTextColor);
		messageText.setTextColor(ThemeColors.messageTextColor);
		Drawable icon = LanguageUtil.tintDrawable(LanguageUtil.getDrawable(WAApplication.instance, 0, "setup_004"), ThemeColors.iconTintColor);
		iconView.setImageDrawable(icon);
		return rootView;
	}

	@Override
	public void onNextClicked() {
		// When the fragment is detached, getActivity() returns null and the instanceof test fails,
		// so a late Next press does nothing instead of throwing on the cast.
		if (getActivity() instanceof LinkDeviceAddActivity)
			((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_RENAME);
	}
}
