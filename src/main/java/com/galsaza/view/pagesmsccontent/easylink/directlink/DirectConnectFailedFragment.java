/*
 * Builds the failure page of the direct-link setup and wires its three actions. onCreateView
 * inflates the layout once, then on every call looks up the views, fills in the title, message,
 * help link, button texts and a tinted icon, and sets the click handlers. Try Again asks the
 * hosting LinkDeviceAddActivity to show the LINK_DIRECT_RESEARCH step, and Cancel calls the
 * inherited goBack. The help text stacks a DirectAdvancedSetupFragment into R.id.vlink_add_frame.
 * The page has to run inside LinkDeviceAddActivity, because Try Again casts the host to that
 * class.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.LanguageUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

/**
 * The speaker did not join the router in time, or refused the request. Try Again waits for it
 * once more (the research step), Cancel leaves the setup, Help explains the router settings.
 */
public class DirectConnectFailedFragment extends DirectLinkFragment {

	/**
	 * Kept across onCreateView calls so the layout is inflated only once per fragment instance;
	 * the view lookups, texts and listeners below are redone on each call against the same view.
	 */
	private View rootView = null;
	private ImageView iconView;
	private TextView messageText;
	private TextView helpText;
	private Button retryButton;
	private Button cancelButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_direct_connect_failed, null);
		}
		iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
		messageText = (TextView) rootView.findViewById(R.id.vtxt1);
		helpText = (TextView) rootView.findViewById(R.id.txt_help);
		retryButton = (Button) rootView.findViewById(R.id.vbtn_retry);
		cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);

		// The title is upper-cased with toUpperCase(), which uses the default locale of the
		// device.
		setTitle(rootView, WAApplication.instance.getString(R.string.Connect_fail).toUpperCase());
		applyTheme(rootView);
		messageText.setText(WAApplication.instance.getString(R.string.Add_a_device_failed_to_connect));
		messageText.setTextColor(ThemeColors.messageTextColor);
		helpText.setText(LanguageUtil.getString("adddevice_Help"));
		helpText.setTextColor(ThemeColors.linkColor);
		retryButton.setText(WAApplication.instance.getString(R.string.Try_Again));
		cancelButton.setText(LanguageUtil.getString("adddevice_Cancel_setup"));
		// The icon is looked up by name through LanguageUtil and tinted with the theme text color,
		// so it follows the current theme like the texts above.
		Drawable icon = LanguageUtil.tintDrawable(LanguageUtil.getDrawable(WAApplication.instance, 0, "deviceaddflow_alternateaddfail_002"), ThemeColors.textColor);
		iconView.setImageDrawable(icon);

		// Try Again goes through the activity's step switch, the same entry point the success page
		// uses for its Next step.
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_RESEARCH);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		helpText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The help page is stacked into the setup frame directly instead of being selected
				// as an activity step.
				FragmentHelper.addFragment(getActivity(), R.id.vlink_add_frame, new DirectAdvancedSetupFragment(), true);
			}
		});
		return rootView;
	}
}
