package com.galsaza.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

/** Screen steps for the jobs' tests: open a source page as the source grid does, lay the screen out. */
public class Ui {
    /** What LeftMenuFragment does for a chosen source: its page in vfrag, the frame shown over the grid. */
    public static <T extends Fragment> T openSource(FragmentActivity activity, T page) {
        FragmentHelper.replaceFragment(activity, R.id.vfrag, page, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.gview).setVisibility(View.GONE);
        activity.findViewById(R.id.vsource_frame).setVisibility(View.VISIBLE);
        layout(activity);
        return page;
    }

    /** A measure and layout pass of the whole window (the paused looper draws no frames by itself). */
    public static void layout(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
