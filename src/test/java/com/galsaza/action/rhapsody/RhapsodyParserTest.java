/*
 * Checks RhapsodyParser on JSON in the service's response shape: an album with a nested artist,
 * tags and tracks; a genre with subgenres; and a post with images and playlists. Each assertion
 * names the model field a JSON key lands in.
 */
package com.galsaza.action.rhapsody;

import static org.junit.Assert.assertEquals;

import com.galsaza.model.rhapsody.ArtistCategory;
import com.galsaza.model.rhapsody.PostInfo;
import com.galsaza.model.rhapsody.RhapsodyAlbum;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Napster answers read by the field names the pages use. */
@RunWith(RobolectricTestRunner.class)
public class RhapsodyParserTest {

    @Test
    public void albumKeepsReleaseTagsAndTracks() throws Exception {
        RhapsodyAlbum album = RhapsodyParser.parseAlbum(new JSONObject("{\"id\":\"Alb.1\",\"name\":\"One\","
                + "\"artist\":{\"id\":\"Art.2\",\"name\":\"Band\"},\"label\":\"L\",\"released\":1000,"
                + "\"tags\":[{\"id\":\"g.1\",\"name\":\"Rock\"}],"
                + "\"tracks\":[{\"id\":\"Tra.3\",\"name\":\"Song\",\"duration\":215,\"album\":{\"id\":\"Alb.1\"}}]}"));
        assertEquals("Band", album.artist.name);
        // "released" is copied unchanged, 1000 in and 1000 out.
        assertEquals(1000L, album.releaseDate);
        assertEquals("Rock", album.tags.names.get(0));
        assertEquals("Song", album.tracks.get(0).title);
        // Track duration keeps its number, 215 in and 215 out.
        assertEquals(215, album.tracks.get(0).duration);
    }

    @Test
    public void genreListsItselfThenItsSubgenres() throws Exception {
        List<ArtistCategory> genres = RhapsodyParser.parseCategoryList(new JSONArray("[{\"id\":\"g.5\",\"name\":\"Pop\","
                + "\"subgenres\":[{\"id\":\"g.6\",\"name\":\"Teen\"}]}]"));
        // The genre itself comes first, then its subgenres, so one genre with one subgenre gives
        // two items. The subgenre g.6 is also at index 1 of artists.
        assertEquals(2, genres.get(0).items.size());
        assertEquals("g.5", genres.get(0).items.get(0).id);
        assertEquals("g.6", genres.get(0).artists.get(1).id);
    }

    @Test
    public void postPictureIsItsFirstImage() throws Exception {
        PostInfo post = RhapsodyParser.parsePost(new JSONObject("{\"id\":\"p.1\",\"name\":\"Hot\","
                + "\"images\":[{\"url\":\"http://x/1.jpg\"},{\"url\":\"http://x/2.jpg\"}],\"playlists\":[{\"id\":\"pp.9\",\"name\":\"List\"}]}"));
        // Of two images, the first one is chosen.
        assertEquals("http://x/1.jpg", post.imageUrl);
        assertEquals("pp.9", post.playlists.get(0).id);
    }
}
