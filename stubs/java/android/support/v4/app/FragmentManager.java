// Stand-in for the old support library's FragmentManager (not served): keeps the fragments added by tag.
package android.support.v4.app;

import java.util.HashMap;
import java.util.Map;

public class FragmentManager {
    final Map<String, Fragment> byTag = new HashMap<String, Fragment>();

    public Fragment findFragmentByTag(String tag) {
        return byTag.get(tag);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }
}
