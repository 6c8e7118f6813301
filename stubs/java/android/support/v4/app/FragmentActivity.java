// Stand-in for the old support library's FragmentActivity (not served): Glide 3.7 names it in its with() overloads and instanceof checks.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager();

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }
}
