/*
 * Shows the "no device found" step of the direct-link flow: a title, a power-up hint and, from API
 * 23, a note that listing networks needs GPS permission, all in the theme's primary text color.
 * onCreateView inflates the layout once and keeps it in rootView. It still runs bindViews and
 * setTexts on every call, so views are looked up again and texts reset each time the view is
 * recreated. Back calls the base handler and then goBack.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.LanguageUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import config.ThemeColors;

public class NoDeviceFragment extends DirectLinkFragment2 {

	private View rootView = null;
	private TextView noDeviceTitleView, noDeviceHintView,noDeviceGpsView;
	private ImageView iconView;

	/**
	 * Read when the fragment object is constructed, so WAApplication.instance must already be set
	 * by then.
	 */
	Resources resources = WAApplication.instance.getResources();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			// Inflated without a parent; later calls reuse the cached view as it is.
			rootView = inflater.inflate(R.layout.frag_direct_no_device, null);
		}

		bindViews();
		setupListeners();
		setTexts();

		return rootView;
	}

	public void bindViews() {
	     iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
		noDeviceTitleView = (TextView) rootView.findViewById(R.id.tv_label0);
		noDeviceHintView = (TextView) rootView.findViewById(R.id.tv_label1);
		noDeviceGpsView = (TextView) rootView.findViewById(R.id.tv_label2);

		setTitle(rootView, LanguageUtil.getString("adddevice_MUZO_Cobblestone").toUpperCase());
		setNextKeepsSpace(rootView, false);
		setPrevKeepsSpace(rootView, true);
		setTitleVisible(rootView, true);
		bindNavigationButtons(rootView);

		// The GPS note is laid out only on API 23 and above; GONE removes its space on older
		// versions.
		if(Build.VERSION.SDK_INT >= 23)
		{
			noDeviceGpsView.setVisibility(View.VISIBLE);
		}else
			noDeviceGpsView.setVisibility(View.GONE);


	}

	public void setupListeners() {
	}

	public void setTexts() {
		noDeviceTitleView.setText(LanguageUtil.getString("adddevice_No_device_found_"));
		noDeviceTitleView.setTextColor(ThemeColors.primaryTextColor);


		noDeviceHintView.setText(LanguageUtil.getString("adddevice_Please_make_sure_your_device_is_powered_up"));
		noDeviceHintView.setTextColor(ThemeColors.primaryTextColor);

		noDeviceGpsView.setText(LanguageUtil.getString("adddevice_Getting_network_list_requires_GPS_permission_for_devices_with_Android_6_0_and_above__Please_check_if"));
		noDeviceGpsView.setTextColor(ThemeColors.primaryTextColor);

		applyTheme(rootView);
	}

	@Override
	public void onPrevClicked() {
		super.onPrevClicked();
		goBack();

	}

	@Override
	public void onNextClicked() {
		super.onNextClicked();
	}

}
