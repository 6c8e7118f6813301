/*
 * Wraps single fragment transactions on an activity's support fragment manager: it either replaces
 * or adds a fragment in a container view, and it returns quietly when the activity, manager or
 * transaction is null.
 */
package com.zentalia.amazonmusic_library.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragTabUtils
{
    public static void replaceFrag(FragmentActivity activity, int containerViewId,
                                   Fragment fragment, boolean canAddStack)
    {
        if (activity == null)
            return;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null)
        {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction == null)
            return;
        transaction.replace(containerViewId, fragment);
        // With canAddStack the transaction is pushed onto the back stack without a name, so Back
        // undoes it.
        if (canAddStack)
            transaction.addToBackStack((String) null);
        // This commit does not throw if the activity has already saved its state, but the change
        // may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    public static void addFrag(FragmentActivity activity, int containerViewId,
                               Fragment fragment, boolean canAddStack)
    {
        if (activity == null)
            return;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null)
        {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction == null)
            return;
        // Add stacks the fragment on top of any already in the container, while replaceFrag
        // removes them first.
        transaction.add(containerViewId, fragment);
        if (canAddStack)
            transaction.addToBackStack((String) null);
        // A plain commit throws IllegalStateException once the activity has saved its state, so
        // call this only while the activity is active.
        transaction.commit();
    }
}
