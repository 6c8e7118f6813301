/*
 * Shows a sign-in success screen with the device name as title, a continue button leading to
 * AlexaFarFieldFragment, an optional Alexa settings button, and sample phrases styled with theme
 * colors. setLinkInfo must be called before the view is created, since initViews reads it for the
 * title and both buttons pass it on. onCreateView runs initViews, bindListeners and then
 * applyStyling, and the styling depends on that order because it uses continueButton.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;

public class AlexaLoginSuccessFarFieldFragment extends Fragment {
	private View rootView = null;
	private Resources resources = null;
	private Button continueButton = null;
    private Button settingsButton;
    private TextView deviceNameText = null;
    DeviceSelection linkInfo = null;
    private Handler handler = new Handler();

    /**
     * This field is private and set only by its initializer in this class; isFarField reports it,
     * and the continue button passes it to AlexaFarFieldFragment.
     */
    private boolean farFieldFlag = false;

    public void setLinkInfo(DeviceSelection linkInfo) {
        this.linkInfo = linkInfo;
    }

    public boolean isFarField() {
        return farFieldFlag;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // The layout is inflated once and reused if the view is recreated; views are looked up
        // again each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_login_success_far_filed, null);
        }
        initViews();
        bindListeners();
        applyStyling();

		return rootView;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

    public void initViews() {
        resources = WAApplication.instance.getResources();

        deviceNameText = (TextView) rootView.findViewById(R.id.device_name);
        if (linkInfo != null && linkInfo.device != null) {
            String name = linkInfo.device.Name;
            // Falls back to ssidName when Name is empty; TextUtils.isEmpty treats null as empty
            // too.
            if (TextUtils.isEmpty(name)) {
                name = linkInfo.device.ssidName;
            }

            if (deviceNameText != null) {
                deviceNameText.setText(name);
            }
        }

        continueButton = (Button) rootView.findViewById(R.id.vbtn1);
        // Continue_to_App is a format string whose placeholder receives the product name in lower
        // case.
        continueButton.setText(String.format(resources.getString(R.string.Continue_to_App), resources.getString(R.string.JAM_Product).toLowerCase()));

        settingsButton = (Button) rootView.findViewById(R.id.alexa_setting);
    }

    public void bindListeners() {
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isFarField is true, the host is cast to LinkDeviceAddActivity and the
                // fragment is replaced; otherwise the far-field screen is added into the vfrag
                // container. Both branches pass linkInfo and the flag on.
                if (isFarField()) {
                    AlexaFarFieldFragment frag = new AlexaFarFieldFragment();
                    frag.setLinkInfo(linkInfo);
                    frag.setFarFieldEnabled(isFarField());
                    ((LinkDeviceAddActivity)getActivity()).replaceFragment(frag, false);
                }
                else {
                    AlexaFarFieldFragment frag = new AlexaFarFieldFragment();
                    frag.setLinkInfo(linkInfo);
                    frag.setFarFieldEnabled(isFarField());
                    FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, false);
                }
            }
        });
        // The settings button is optional in the layout, so the listener is bound only when it
        // exists; applyDrawables checks the same way.
        if (settingsButton != null) {
            settingsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Settings needs the device IP, passed as the "ip" extra; without a device the
                    // tap is ignored.
                    if (linkInfo == null || linkInfo.device == null) {
                        return;
                    }
                    startActivity(new Intent(getActivity(), AlexaSettingsActivity.class)
                            .putExtra("ip", linkInfo.device.IP));
                }
            });
        }
    }

    /**
     * applyStyling only forwards to applyStyles, which forwards to applyDrawables.
     */
    public void applyStyling() {
        applyStyles();
    }

    private void applyStyles() {
        applyDrawables();
    }

    private void applyDrawables() {
        // DrawableCompat.wrap returns a drawable that accepts tinting across Android versions; the
        // continue background is wrapped but not tinted.
        Drawable drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(WAApplication.instance.getResources().getDrawable(R.drawable.select_pwd_cancel));
        continueButton.setBackground(drawable);

        if (settingsButton != null) {
            Drawable settings = androidx.core.graphics.drawable.DrawableCompat.wrap(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_dev_setting));
            androidx.core.graphics.drawable.DrawableCompat.setTint(settings, ThemeColors.iconColor);
            settingsButton.setBackground(settings);
        }

        // Of the sample phrases, vtxt1 and vtxt3 get accent-tinted backgrounds, while vtxt2 and
        // vtxt4 only get text. Each view is optional and skipped when absent from the layout.
        TextView rainyText = (TextView) rootView.findViewById(R.id.vtxt1);
        if (rainyText != null) {
            rainyText.setText(resources.getString(R.string.alexa_whats_the_weather));
            Drawable bg = androidx.core.graphics.drawable.DrawableCompat.wrap(WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_sourcehome_010));
            androidx.core.graphics.drawable.DrawableCompat.setTint(bg, ThemeColors.accentColor);
            rainyText.setBackground(bg);
        }

        TextView hipHopText = (TextView) rootView.findViewById(R.id.vtxt2);
        if (hipHopText != null) {
            hipHopText.setText(resources.getString(R.string.alexa_play_my_flash_briefing));
        }

        TextView pastaText = (TextView) rootView.findViewById(R.id.vtxt3);
        if (pastaText != null) {
            pastaText.setText(resources.getString(R.string.alexa_what_are_some_toprated_indian_restaurants));
            Drawable bg = androidx.core.graphics.drawable.DrawableCompat.wrap(WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_sourcehome_012));
            androidx.core.graphics.drawable.DrawableCompat.setTint(bg, ThemeColors.accentColor);
            pastaText.setBackground(bg);
        }

        TextView timerText = (TextView) rootView.findViewById(R.id.vtxt4);
        if (timerText != null) {
            timerText.setText(resources.getString(R.string.alexa_set_a_timer_for_20_mins));
        }
    }
}
