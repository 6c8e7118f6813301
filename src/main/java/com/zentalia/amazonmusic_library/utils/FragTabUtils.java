package com.zentalia.amazonmusic_library.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.e;
import androidx.fragment.app.j;

public class FragTabUtils
{
    public static void replaceFrag(FragmentActivity activity, int containerViewId,
                                   Fragment fragment, boolean canAddStack)
    {
        if (activity == null)
            return;
        e fragmentManager = activity.i();
        if (fragmentManager == null)
        {
            return;
        }
        j transaction = fragmentManager.a();
        if (transaction == null)
            return;
        transaction.b(containerViewId, fragment);
        if (canAddStack)
            transaction.a((String) null);
        transaction.d();
    }

    public static void addFrag(FragmentActivity activity, int containerViewId,
                               Fragment fragment, boolean canAddStack)
    {
        if (activity == null)
            return;
        e fragmentManager = activity.i();
        if (fragmentManager == null)
        {
            return;
        }
        j transaction = fragmentManager.a();
        if (transaction == null)
            return;
        transaction.a(containerViewId, fragment);
        if (canAddStack)
            transaction.a((String) null);
        transaction.c();
    }
}
