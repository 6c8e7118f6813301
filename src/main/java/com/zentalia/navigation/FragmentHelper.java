package com.zentalia.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Page changes of the music service modules, done in the container of the current page.
 */
public class FragmentHelper {

    public static void popBack(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        fragment.getParentFragmentManager().popBackStack();
    }

    /** Puts next in place of current (keeping current on the back stack when asked). */
    public static void showFragment(Fragment current, Fragment next, boolean addToBackStack) {
        if (current == null || next == null || !current.isAdded()) {
            return;
        }
        FragmentManager manager = current.getParentFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(current.getId(), next);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }
}
