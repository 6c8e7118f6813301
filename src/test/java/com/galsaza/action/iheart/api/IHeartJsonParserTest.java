/*
 * Feeds hand-written JSON arrays to the IHeartJsonParser list methods and checks the fields they
 * derive: blanked names, picture URLs built from a station's kind and seed, the type code mapped
 * from radioType, search logos, and the sorting of live genres.
 */
package com.galsaza.action.iheart.api;

import static org.junit.Assert.assertEquals;

import com.galsaza.model.newiheartradio.model.FavoriteStation;
import com.galsaza.model.newiheartradio.model.Genre;
import com.galsaza.model.newiheartradio.model.RecentStation;
import com.galsaza.model.newiheartradio.model.SearchStation;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The iHeartRadio JSON shapes read into the models. */
@RunWith(RobolectricTestRunner.class)
public class IHeartJsonParserTest {

    @Test
    public void favouritePictureFollowsItsKindAndNullNamesAreBlank() throws Exception {
        // Three favourites: an artist-seeded CR station, a CT station with seedShow, and an LR
        // station with no seed.
        List<FavoriteStation> list = IHeartJsonParser.parseFavoriteStations(new JSONArray(
                "[{\"id\":\"1\",\"name\":\"null\",\"type\":\"CR\",\"stationType\":\"ARTIST\",\"artistSeed\":\"77\"},"
                        + "{\"id\":\"2\",\"name\":\"Talk\",\"type\":\"CT\",\"seedShow\":\"55\"},"
                        + "{\"id\":\"3\",\"name\":\"Live\",\"type\":\"LR\"}]"));
        // The literal name "null" is turned into an empty string.
        assertEquals("", list.get(0).name);
        // The artist seed 77 goes into the artist catalog path, CT's seedShow 55 into the show
        // path, and LR, having no seed, uses its own id 3 in the live path. All three share the
        // same fit size suffix.
        assertEquals("https://iscale.iheart.com/catalog/artist/77/?ops=fit(360,360)", list.get(0).imageUrl);
        assertEquals("https://iscale.iheart.com/catalog/show/55/?ops=fit(360,360)", list.get(1).imageUrl);
        assertEquals("https://iscale.iheart.com/catalog/live/3/?ops=fit(360,360)", list.get(2).imageUrl);
    }

    @Test
    public void recentRadioTypeGivesTheStationType() throws Exception {
        List<RecentStation> list = IHeartJsonParser.parseRecentStations(new JSONArray(
                "[{\"id\":\"9\",\"title\":\"A\",\"radioType\":\"LIVE\"},{\"id\":\"8\",\"radioType\":\"TALK_SHOW\",\"seedId\":\"4\"}]"));
        assertEquals("LR", list.get(0).stationType);
        // TALK_SHOW maps to CT, and its seedId 4 builds the show picture, as seedShow does for
        // favourites.
        assertEquals("CT", list.get(1).stationType);
        assertEquals("https://iscale.iheart.com/catalog/show/4/?ops=fit(360,360)", list.get(1).imageUrl);
    }

    @Test
    public void aSearchedStationGetsTheLiveLogoOfItsId() throws Exception {
        List<SearchStation> list = IHeartJsonParser.parseSearchStationList(new JSONArray(
                "[{\"id\":\"12\",\"name\":\"Rock FM\",\"newlogo\":\"\"}]"));
        // An empty newlogo still yields a live logo built from the id 12.
        assertEquals("https://iscale.iheart.com/catalog/live/12/?ops=fit(360,360)", list.get(0).logo);
    }

    @Test
    public void liveGenresAreSortedByName() throws Exception {
        // The input lists Rock before Country, so the output order can only come from sorting by
        // name.
        List<Genre> list = IHeartJsonParser.parseLiveRadioGenres(new JSONArray(
                "[{\"id\":\"2\",\"name\":\"Rock\"},{\"id\":\"1\",\"name\":\"Country\"}]"));
        assertEquals("Country", list.get(0).name);
        assertEquals("Rock", list.get(1).name);
    }
}
