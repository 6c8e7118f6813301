/*
 * Tests that a Ximalaya category opens its page and that an album's track plays on the speaker,
 * using a local server at the static HOST_URL. rows and find are shared with the other Ximalaya
 * tests: find walks the view tree for the first ListView, and rows polls until that list holds a
 * given number of data rows. The album page is opened directly with a hand-built album item rather
 * than from the genre list.
 */
package com.galsaza.view.pagesmsccontent.ximalaya;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.action.ximalaya.XimalayaApi2;
import com.galsaza.action.ximalaya.XmlyAlbumItemInfo;
import com.galsaza.jam.R;
import com.galsaza.testing.Await;
import com.galsaza.testing.SourceScreens;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.ximalaya.detail.XmlyAnchorDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ximalaya.XimalayaServer;

/** Ximalaya from its stand-in: categories, an album's tracks; a track plays on the speaker from its play URL. */
@RunWith(RobolectricTestRunner.class)
public class XimalayaJobsTest {
    private XimalayaServer cloud;
    private String base;

    @Before
    public void cloud() throws Exception {
        cloud = new XimalayaServer(0);
        base = XimalayaApi2.HOST_URL = "http://127.0.0.1:" + cloud.start();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /**
     * find runs again on every poll and once more at the end, because the page's view tree may be
     * rebuilt while loading; for count 2 with one header, the adapter must report 3.
     */
    static ListView rows(Fragment page, int count) throws Exception {
        Await.until(count + " rows", 10000, () -> {
            ListView l = find(page.getView());
            // A missing list or adapter counts as not ready rather than as an error.
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() - l.getHeaderViewsCount() == count;
        });
        return find(page.getView());
    }

    /**
     * Depth-first in child order, returning the first ListView found, so on a page with several
     * lists only the first is seen; null if there is none.
     */
    static ListView find(View v) {
        if (v instanceof ListView)
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((ViewGroup) v).getChildAt(i));
                if (l != null)
                    return l;
            }
        return null;
    }

    @Test
    public void categoriesOpenTheirPageAndAnAlbumsTrackPlaysOnTheSpeaker() throws Exception {
        try (SourceScreens s = new SourceScreens("127.0.0.80")) {
            XmlyMainFragment main = s.open("Ximalaya", XmlyMainFragment.class);
            ListView categories = rows(main, 2);
            categories.performItemClick(null, categories.getHeaderViewsCount(), 0);
            s.await(XmlyClassifyFragment.class);

            // Only id and title are set; the id selects which album's tracks the server returns.
            XmlyAlbumItemInfo album = new XmlyAlbumItemInfo(); // as the genre page opens an album
            album.id = 801;
            album.title = "Journey to the West";
            XmlyAnchorDetailFragment tracks = new XmlyAnchorDetailFragment();
            tracks.setAlbumItem(album);
            // Pushes the track page into the activity's vfrag container, as the genre page would.
            FragmentHelper.addFragment(s.activity, R.id.vfrag, tracks, true);
            ListView list = rows(s.await(XmlyAnchorDetailFragment.class), 3);
            // Header offset plus 1 is the second track, whose stream path ends in 80102.
            list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).performClick();
            Await.until("track 2 playing", 10000, () -> s.soap("PlayQueue", "BrowseQueue", "QueueName", "CurrentQueue").contains(base + "/audio/64/80102.mp3")
                    && String.valueOf(s.soap("AVTransport", "GetPositionInfo", "InstanceID", "0")).contains(base + "/audio/64/80102.mp3"));
        }
    }
}
