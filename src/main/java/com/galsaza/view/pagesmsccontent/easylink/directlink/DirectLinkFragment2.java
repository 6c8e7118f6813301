/*
 * Base fragment for the steps of the direct device-link flow. It gives shared helpers that look up
 * fixed view ids in a step's root view (title, previous and next buttons, bottom bar) and set
 * their text, theme, background and visibility. bindNavigationButtons routes button clicks to
 * onPrevClicked and onNextClicked, which are empty here, as are onStepShown and onStepHidden, so
 * subclasses can override them. goBack picks between the device-search step and finishing the
 * activity by the current device count. deleteWifiConfig removes the saved network named by the
 * scan result that LinkDeviceAddActivity holds statically.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.WifiManagerHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;

public class DirectLinkFragment2  extends Fragment {
    /**
     * Created on the first deleteWifiConfig call with the application instance, then reused for
     * later calls.
     */
    WifiManagerHelper wifiHelper = null;
    public DirectLinkFragment2() {
        super();
    }


    public void setTitle(View v, String title) {
        TextView t = v.findViewById(R.id.vtxt_title);
        if (t != null)
            t.setText(title);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void bindNavigationButtons(final View v) {
        View rl = v.findViewById(R.id.easy_link_step_btm);
        View t;

        t = v.findViewById(R.id.veasy_link_prev);
        if (t != null)
            t.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onPrevClicked();
                }

            });

        t = v.findViewById(R.id.veasy_link_next);
        if (t != null)
            t.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onNextClicked();
                }

            });

    }

    /**
     * Does nothing when the layout has no bottom bar.
     */
    public void setBottomBackground(final View v, Drawable drawable) {
        View rl = v.findViewById(R.id.easy_link_step_btm);
        if (rl != null)
            rl.setBackgroundDrawable(drawable);
    }

    /**
     * The bottom bar and title are optional, but the root view always gets the page background
     * color.
     */
    public void applyTheme(final View v) {
        View rl = v.findViewById(R.id.easy_link_step_btm);
        TextView t;
        t = v.findViewById(R.id.vtxt_title);

        if (rl != null)
            rl.setBackgroundResource(R.drawable.global_lightblue_default);
        if (t != null)
            t.setTextColor(ThemeColors.titleTextColor);

        v.setBackgroundColor(ThemeColors.pageBackgroundColor);

    }

    public void setPrevVisible(final View v, boolean isVisible) {
        View t = v.findViewById(R.id.veasy_link_prev);
        setVisibilityGone(t, isVisible);
    }

    public void setNextVisible(final View v, boolean isVisible) {
        View t = v.findViewById(R.id.veasy_link_next);
        setVisibilityGone(t, isVisible);
    }

    public void setTitleVisible(final View v, boolean isVisible) {
        View t = v.findViewById(R.id.vtxt_title);
        setVisibilityGone(t, isVisible);
    }

    /**
     * INVISIBLE keeps the button's layout space so neighbours do not shift, unlike setPrevVisible,
     * which uses GONE and collapses it.
     */
    public void setPrevKeepsSpace(final View v, boolean isVisible) {
        View t = v.findViewById(R.id.veasy_link_prev);
        setVisibilityKeepsSpace(t, isVisible);
    }

    public void setNextKeepsSpace(final View v, boolean isVisible) {
        View t = v.findViewById(R.id.veasy_link_next);
        setVisibilityKeepsSpace(t, isVisible);
    }

    private void setVisibilityKeepsSpace(View t, boolean isVisible) {
        if (t == null)
            return;
        if (isVisible)
            t.setVisibility(View.VISIBLE);
        else
            t.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike setVisibilityKeepsSpace there is no null check, so the ids passed in by the
     * set*Visible methods must exist in the layout.
     */
    private void setVisibilityGone(View t, boolean isVisible) {
        if (isVisible)
            t.setVisibility(View.VISIBLE);
        else
            t.setVisibility(View.GONE);
    }

    public void onPrevClicked() {
    }

    public void onNextClicked() {
    }

    protected void goBack() {
        // With no devices yet, the host is cast to LinkDeviceAddActivity and sent back to the
        // direct search step; otherwise the activity is finished. When the fragment is detached,
        // neither happens.
        if (DeviceManager.getInstance().getDeviceCount() == 0 && getActivity() != null) {
            ((LinkDeviceAddActivity) getActivity()).
                    showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SEARCH_DEVICE);
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void onStepShown() {
    }

    public void onStepHidden() {
    }

    /**
     * Does nothing when LinkDeviceAddActivity holds no scan result; the SSID is passed exactly as
     * ScanResult stores it.
     */
    public void deleteWifiConfig() {
        if (wifiHelper == null) {
            wifiHelper = new WifiManagerHelper(WAApplication.instance);
        }

        ScanResult result = LinkDeviceAddActivity.scanResult;
        if (result != null) {
            DebugLog.logVerbose("JAM-UI", "Delete WifiConfiguration " + result.SSID);
            wifiHelper.removeWifiConfiguration(result.SSID);
        }
    }

}
