// Stand-in for the old support library's FragmentTransaction (not served): adds fragments by tag on commit.
package android.support.v4.app;

import java.util.HashMap;
import java.util.Map;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final Map<String, Fragment> added = new HashMap<String, Fragment>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        added.put(tag, fragment);
        return this;
    }

    public int commitAllowingStateLoss() {
        manager.byTag.putAll(added);
        return 0;
    }
}
