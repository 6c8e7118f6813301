/*
 * Shows the step telling the user that Wi-Fi is off on this phone, with the phone's Build.MODEL
 * inserted into the notice and hint strings. onCreateView inflates once, then on every call binds
 * views, attaches the settings button listener and reapplies colors. bindViews must run first
 * because the other two use the fields it fills. When the step is shown, the host activity is
 * moved to the direct device-search step, and back presses are ignored here.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.LanguageUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;

public class NoWifiFragment extends DirectLinkFragment2 {

    private View rootView = null;
    private ImageView wifiIcon;
    private TextView noticeText, hintText;
    private Button wifiSettingsButton;
    private boolean wifiEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_no_wifi, null);
        }
        bindViews();
        setupListeners();
        refreshTheme();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void bindViews() {
        wifiIcon = (ImageView) rootView.findViewById(R.id.iv_wifi_icon);
        noticeText = (TextView) rootView.findViewById(R.id.tv_device_notice);
        hintText = (TextView) rootView.findViewById(R.id.tv_txt2);
        wifiSettingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);

        String deviceModel = Build.MODEL;
        // Both strings are format templates that take the model name as their argument.
        noticeText.setText(String.format(LanguageUtil.getString("adddevice_Your_device_____doesn_t_enable_Wi_Fi_connection"), deviceModel));
        hintText.setText(String.format(LanguageUtil.getString("adddevice_Please_enable_Wi_Fi_connection_then_search_again"), deviceModel));
        wifiSettingsButton.setText(LanguageUtil.getString("adddevice_Wi_Fi_Settings"));
        // The settings button starts GONE and the hint INVISIBLE, so only the notice shows;
        // INVISIBLE keeps the hint's space in the layout, while GONE does not.
        wifiSettingsButton.setVisibility(View.GONE);
        hintText.setVisibility(View.INVISIBLE);
    }


    public void setupListeners() {
        wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings screen; the tap can only happen once the button
                // has been made visible.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    public void refreshTheme() {
        applyColors();
    }

    private void applyColors() {
        applyTheme(rootView);
        noticeText.setTextColor(ThemeColors.secondaryTextColor);
        hintText.setTextColor(ThemeColors.secondaryTextColor);

        // The icon is tinted to the secondary text color and is set only when both the tinted
        // drawable and the view exist.
        Drawable wifiIconDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_wificonnecttips_001_an);
        wifiIconDrawable = LanguageUtil.tintDrawable(WAApplication.instance, wifiIconDrawable, ThemeColors.secondaryTextColor);
        if (wifiIconDrawable != null && wifiIcon != null) {
            wifiIcon.setImageDrawable(wifiIconDrawable);
        }

        Drawable buttonBackground = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        buttonBackground = LanguageUtil.wrapDrawable(buttonBackground);
        // The button background is wrapped and tinted with a color list built from pressedColor
        // and normalColor, so it follows the theme rather than the drawable's own colors.
        ColorStateList colorList = LanguageUtil.createColorStateList(ThemeColors.pressedColor, ThemeColors.normalColor);
        buttonBackground = LanguageUtil.tintDrawable(buttonBackground, colorList);

        if (buttonBackground != null && wifiSettingsButton != null) {
            wifiSettingsButton.setBackgroundDrawable(buttonBackground);
            wifiSettingsButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    /**
     * The host activity must be a LinkDeviceAddActivity or the cast fails; showing this step tells
     * it to display the direct device-search step.
     */
    @Override
    public void onStepShown() {
        super.onStepShown();
        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SEARCH_DEVICE);
    }

    @Override
    public void onStepHidden() {
        super.onStepHidden();
    }

	/**
	 * Left empty, without calling super, so back does nothing on this step.
	 */
	@Override
	public void onPrevClicked() {

	}

}
