/*
 * Copies values that IHeartJsonParser filled into the other field names the iHeartRadio screens
 * read, one fill overload per model type. Each overload ignores a null argument and only assigns
 * fields of the object it is given. Every assignment reads a source field and writes a differently
 * named field, so calling fill twice gives the same result. The call has to come after parsing, or
 * the targets get copies of unset sources.
 */
package com.galsaza.action.iheart.api;

import com.galsaza.model.newiheartradio.model.Activity2;
import com.galsaza.model.newiheartradio.model.CustomRadio;
import com.galsaza.model.newiheartradio.model.Episode;
import com.galsaza.model.newiheartradio.model.FavoriteStation;
import com.galsaza.model.newiheartradio.model.IHeartRadioGroup;
import com.galsaza.model.newiheartradio.model.IHeartRadioStation;
import com.galsaza.model.newiheartradio.model.IHeartRadioStation2;
import com.galsaza.model.newiheartradio.model.RecentStation;
import com.galsaza.model.newiheartradio.model.SearchArtist;
import com.galsaza.model.newiheartradio.model.SearchPodcast;

/**
 * Fills the field names the iHeartRadio screens read from the ones IHeartJsonParser fills.
 */
class ScreenNames {
    /**
     * One source value can fan out to several targets, e.g. stationType goes to customType, genre
     * and seedType, and featuredStationId goes to both moodId and stationId.
     */
    static void fill(FavoriteStation s) {
        if (s == null)
            return;
        s.code = s.type;
        s.customType = s.stationType;
        s.genre = s.stationType;
        s.seedType = s.stationType;
        s.artistId = s.artistSeed;
        s.seedArtistId = s.artistSeed;
        s.trackId = s.trackSeed;
        s.moodId = s.featuredStationId;
        s.stationId = s.featuredStationId;
        s.podcastId = s.seedShow;
        s.seedShowId = s.seedShow;
    }

    static void fill(RecentStation s) {
        if (s == null)
            return;
        // type is the only target given a default, so a missing stationType becomes "" rather than
        // null, while the other targets keep whatever the sources hold.
        s.type = s.stationType == null ? "" : s.stationType;
        s.name = s.title;
        // seedId is written into contentId and every per-kind id whatever the station's type, so a
        // reader has to choose the field by type.
        s.contentId = s.seedId;
        s.customType = s.radioType;
        s.artistId = s.seedId;
        s.trackId = s.seedId;
        s.moodId = s.seedId;
        s.podcastId = s.seedId;
    }

    static void fill(IHeartRadioStation2 s) {
        if (s != null)
            s.type = s.responseType;
    }

    static void fill(CustomRadio c) {
        if (c == null)
            return;
        c.id = c.contentId;
        c.name = c.label;
    }

    static void fill(Episode e) {
        if (e == null)
            return;
        e.stationId = e.showId;
        e.songId = e.episodeId;
        e.artist = e.showName;
        // The cover URL is derived from showId alone.
        e.imageUrl = String.format("https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)", e.showId);
    }

    static void fill(SearchArtist a) {
        if (a == null)
            return;
        a.id = a.artistId;
        a.name = a.artistName;
    }

    static void fill(SearchPodcast p) {
        if (p != null)
            p.description = p.subtitle;
    }

    static void fill(Activity2 a) {
        if (a == null)
            return;
        a.title = a.activityName;
        // groups and playlists end up as the same list object, so the station types set below show
        // through both fields.
        a.groups = a.playlists;
        // Null playlist lists, null groups, null station lists and null stations are each skipped.
        if (a.playlists != null)
            for (IHeartRadioGroup g : a.playlists)
                if (g != null && g.stations != null)
                    for (IHeartRadioStation s : g.stations)
                        if (s != null)
                            s.type = s.kind;
    }
}
