// Stand-in for the TIDAL pages library (com.zentalia.lpmstidalui, not served): its home page entry, opened by the host through PageLauncher.
package com.zentalia.lpmstidalui.page;

import androidx.fragment.app.Fragment;

import com.zentalia.config.ServicePage;

/**
 * The TIDAL home page (account logged in on the speaker).
 */
public class TidalHomePage extends ServicePage {

    @Override
    public Fragment createFragment() {
        TidalHomeFragment fragment = new TidalHomeFragment();
        fragment.setRefresh(true);
        return fragment;
    }
}
