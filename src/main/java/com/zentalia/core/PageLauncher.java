/*
 * Creates the fragment of the config's page and swaps it into the given container of the activity,
 * optionally on the back stack.
 */
package com.zentalia.core;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zentalia.config.MusicServiceConfig;

/**
 * Opens the page of a configuration in a container of the host activity.
 */
public class PageLauncher {

    public static void launch(FragmentActivity activity, MusicServiceConfig config, int containerId, boolean addToBackStack) {
        // Any missing piece makes launch a silent no-op, and no fragment is created.
        if (activity == null || config == null || config.getPage() == null) {
            return;
        }
        Fragment fragment = config.getPage().createFragment();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Lets the swap run even after the activity saved its state, at the cost of losing the
        // change if that state is restored.
        transaction.commitAllowingStateLoss();
    }
}
