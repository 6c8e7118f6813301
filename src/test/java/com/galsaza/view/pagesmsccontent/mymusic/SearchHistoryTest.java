/*
 * Checks that searches typed in the history popup are stored per service key through
 * SearchHistoryDao and cleared only for that key, and that stored entries take the text colour set
 * on the popup. Each test stores an entry directly, builds a SearchHistoryPopup for the key
 * tidal_search and shows it anchored to the activity's decor view before reading its views.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.SearchHistoryDao;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.FileEntry;
import com.galsaza.view.SearchView;
import com.galsaza.view.dialog.SearchHistoryPopup;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The search history of the music services' search boxes (SearchHistoryPopup over SearchHistoryDao). */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    @Test
    public void searchesAreRememberedOncePerKeyAndClearedPerService() {
        MusicContentPagersActivity activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        // An entry under another key, tunein_search, shows that clearing one key leaves the rest
        // alone.
        FileEntry other = new FileEntry();
        other.name = "news";
        other.path = "tunein_search";
        new SearchHistoryDao().saveHistory(other);
        String[] chosen = new String[1];
        SearchHistoryPopup popup = new SearchHistoryPopup(activity, "tidal_search");
        popup.setListener(e -> chosen[0] = e.name);
        // The popup is shown again for each key; child 0 of the SearchView is its text field and
        // child 1 the button that runs the search.
        for (String key : new String[]{" miles ", "miles", "   "}) {
            popup.showAnchored(activity.getWindow().getDecorView());
            SearchView box = popup.getContentView().findViewById(R.id.vsearch_view);
            ((EditText) box.getChildAt(0)).setText(key);
            box.getChildAt(1).performClick();
        }
        // The padded and the bare miles end as one stored entry named miles, and the blank key
        // leaves the last chosen name at miles.
        assertEquals("miles", chosen[0]);
        List<FileEntry> tidal = new SearchHistoryDao().getHistory("tidal_search");
        assertEquals(1, tidal.size());
        assertEquals("miles", tidal.get(0).name);

        popup.showAnchored(activity.getWindow().getDecorView());
        ListView list = popup.getContentView().findViewById(R.id.listhistory);
        // One entry plus the footer makes two rows, so the footer sits at position 1.
        assertEquals("the entry and the remove-all footer", 2, list.getAdapter().getCount());
        View footer = list.getAdapter().getView(1, null, list);
        list.performItemClick(footer, 1, 1);
        assertTrue(new SearchHistoryDao().getHistory("tidal_search").isEmpty());
        assertEquals(1, new SearchHistoryDao().getHistory("tunein_search").size());
    }

    @Test
    public void storedSearchesShowInTheTextColourTheScreenSets() {
        MusicContentPagersActivity activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        FileEntry earlier = new FileEntry();
        earlier.name = "miles";
        earlier.path = "tidal_search";
        new SearchHistoryDao().saveHistory(earlier);
        int blue = WAApplication.instance.getResources().getColor(R.color.blue_txt_normal);
        SearchHistoryPopup popup = new SearchHistoryPopup(activity, "tidal_search");
        // The second colour is the one the entries' text gets, as the last assertion checks.
        popup.setColors(WAApplication.instance.getResources().getColor(R.color.white), blue); // as the TIDAL search does
        popup.showAnchored(activity.getWindow().getDecorView());
        ListView list = popup.getContentView().findViewById(R.id.listhistory);
        TextView entry = list.getAdapter().getView(0, null, list).findViewById(R.id.vtitle);
        assertEquals("miles", entry.getText().toString());
        assertEquals(blue, entry.getCurrentTextColor());
    }

}
