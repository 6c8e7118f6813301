// Stand-in for the old support library's Fragment (not served): the base of Glide 3.7's SupportRequestManagerFragment.
package android.support.v4.app;

import android.app.Activity;

public class Fragment {
    FragmentActivity activity;
    Fragment parent;
    private final FragmentManager childFragmentManager = new FragmentManager();

    public final FragmentActivity getActivity() {
        return activity;
    }

    public final Fragment getParentFragment() {
        return parent;
    }

    public final FragmentManager getChildFragmentManager() {
        return childFragmentManager;
    }

    /**
     * Empty here, while the support library's callbacks also mark that super was called, which its
     * FragmentManager checks.
     */
    public void onAttach(Activity activity) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onLowMemory() {
    }
}
