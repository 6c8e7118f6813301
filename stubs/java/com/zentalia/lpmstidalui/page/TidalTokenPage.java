// Stand-in for the TIDAL pages library (com.zentalia.lpmstidalui, not served): its sign-in page entry, opened by the host through PageLauncher.
package com.zentalia.lpmstidalui.page;

import androidx.fragment.app.Fragment;

import com.zentalia.config.ServicePage;

/**
 * The TIDAL login page for the OAuth URL the speaker asked for.
 */
public class TidalTokenPage extends ServicePage {

    private String token = "";

    /** The OAuth login URL. */
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public Fragment createFragment() {
        TidalLoginFragment fragment = new TidalLoginFragment();
        fragment.setRefresh(true);
        fragment.setMessage(token);
        return fragment;
    }
}
