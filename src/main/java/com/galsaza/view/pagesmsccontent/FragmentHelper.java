/*
 * Static helpers that swap or stack fragments in an activity container, pop its back stack, and
 * give a pull-to-refresh layout the app's icons and colours. The transaction helpers do nothing
 * when the activity, its fragment manager or the transaction is null. They commit with
 * commitAllowingStateLoss, so a call made after the activity saved its state does not throw.
 * styleRefreshLayout is the step BaseRefreshFragment.initViews runs on each inflated page.
 */
package com.galsaza.view.pagesmsccontent;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;

/**
 * 封装Fragment切换。
 */
public class FragmentHelper {
    static int colorBlack = Color.BLACK;
    /**
     * Read once when the class is first loaded, so WAApplication.instance must already be set by
     * then.
     */
    static int colorWhite = WAApplication.instance.getResources().getColor(R.color.white);

    public static void replaceFragment(FragmentActivity parent, int resId, Fragment fragment,
            boolean addBackStack) {
        if (parent == null) {
            return;
        }
        FragmentManager fm = parent.getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        androidx.fragment.app.FragmentTransaction tx = fm.beginTransaction();
        if (tx == null) {
            return;
        }

        // replace removes the fragments already in resId before adding this one, while addFragment
        // keeps them underneath.
        tx.replace(resId, fragment);
        if (addBackStack) {
            // With a null name the transaction is recorded so that a later popBackStack or back
            // press reverses it.
            tx.addToBackStack(null);
        }
        // Allowing state loss means this change can be dropped if the activity is later recreated
        // from saved state.
        tx.commitAllowingStateLoss();

    }

    public static void addFragment(FragmentActivity parent, int resId, Fragment fragment,
            boolean addBackStack) {
        if (parent == null) {
            return;
        }
        FragmentManager fm = parent.getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        androidx.fragment.app.FragmentTransaction tx = fm.beginTransaction();
        if (tx == null) {
            return;
        }

        tx.add(resId, fragment);
        if (addBackStack) {
            tx.addToBackStack(null);
        }
        tx.commitAllowingStateLoss();

    }

    public static void popBackStack(FragmentActivity parent) {
        if (parent == null) {
            return;
        }
        if (parent.getSupportFragmentManager() == null) {
            return;
        }

        // The pop is queued and runs asynchronously, not before this call returns.
        parent.getSupportFragmentManager().popBackStack();
    }

    /**
     * 更新刷新控件样式
     */
    public static void styleRefreshLayout(View root) {
        if (root != null) {
            // Only the descendant with id refresh_view is styled, and it must be a
            // PullToRefreshLayout or the cast below throws.
            View view = root.findViewById(R.id.refresh_view);
            if (view == null) {
                return;
            }

            PullToRefreshLayout refresh = (PullToRefreshLayout) view;
            Drawable normal = refresh.getContext().getResources()
                    .getDrawable(R.drawable.ptr_load_normal);
            Drawable success = refresh.getContext().getResources()
                    .getDrawable(R.drawable.ptr_load_succeed);
            Drawable fail = refresh.getContext().getResources()
                    .getDrawable(R.drawable.ptr_load_failed);

            refresh.setNormalIconImage(normal);
            refresh.setSuccessIconImage(success);
            refresh.setFailIconImage(fail);

            refresh.setLoadStateTextViewColor(colorBlack);
            refresh.setRefreshStateTextViewColor(colorBlack);
            // Each call builds fresh ColorDrawables, so the two backgrounds never share one
            // drawable.
            refresh.setLoadmoreViewBackground(new ColorDrawable(colorWhite));
            refresh.setRefreshingViewBackground(new ColorDrawable(colorWhite));
            // requestLayout makes the control re-measure with the new icons and backgrounds.
            refresh.requestLayout();
        }
    }
}
