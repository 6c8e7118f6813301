/*
 * Checks PrimeMusicCacheHelper's store of node answers keyed by URL. Separate helper instances see
 * the same entries. A second add for a URL replaces its data. The store keeps at most 100 URLs and
 * drops the oldest first.
 */
package com.zentalia.amazonmusic_library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zentalia.amazonmusic_library.bean.PrimeMusicCacheItem;

import org.junit.After;
import org.junit.Test;

/** Node answers are kept per url, shared by all helpers, and the oldest go beyond 100. */
public class PrimeMusicCacheHelperTest {

    @After
    public void clear() {
        // The store is shared, so it is cleared after each test to keep entries from reaching
        // other tests.
        new PrimeMusicCacheHelper().removeAllCacheItem();
    }

    private static PrimeMusicCacheItem item(String url, String data) {
        PrimeMusicCacheItem item = new PrimeMusicCacheItem();
        item.setLoadurl(url);
        item.setLoaddata(data);
        return item;
    }

    @Test
    public void latestAnswerPerUrlIsSharedAndOldestIsDropped() {
        new PrimeMusicCacheHelper().addCacheItem(item("u0", "old"));
        new PrimeMusicCacheHelper().addCacheItem(item("u0", "new"));
        // A new helper reads "new", so the second add replaced the first, and the entry is visible
        // to every instance.
        assertEquals("new", new PrimeMusicCacheHelper().searchCacheItem("u0").getLoaddata());
        for (int i = 1; i <= 100; i++) {
            new PrimeMusicCacheHelper().addCacheItem(item("u" + i, "d"));
        }
        PrimeMusicCacheHelper helper = new PrimeMusicCacheHelper();
        // u0 plus u1..u100 makes 101 URLs, so u0, the oldest, was dropped while u1 and u100
        // remain.
        assertFalse(helper.hasHistoryItem("u0"));
        assertTrue(helper.hasHistoryItem("u1"));
        assertTrue(helper.hasHistoryItem("u100"));
        helper.removeAllCacheItem();
        assertFalse(helper.hasHistoryItem("u100"));
    }
}
