package com.zentalia.config;

import androidx.fragment.app.Fragment;

/**
 * A page of a music service module that the host opens; it makes its fragment.
 */
public abstract class ServicePage {

    private boolean fromMenu = false;

    /** true when opened from the host's source menu (back then leaves the service). */
    public void setFromMenu(boolean fromMenu) {
        this.fromMenu = fromMenu;
    }

    public boolean isFromMenu() {
        return fromMenu;
    }

    public abstract Fragment createFragment();
}
