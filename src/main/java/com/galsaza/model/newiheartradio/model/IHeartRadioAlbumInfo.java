/*
 * Turns each kind of iHeartRadio list item into an IHeartRadioAlbumInfo that the play queue and
 * presets take. Every static convert goes through make, which replaces null text with empty
 * strings, sets sourceType to iHeartRadio, copies the title into presetName and stores a preset
 * search URL. That URL comes from one of the IHeartRadioUrls format strings, either through live,
 * through custom or through an inline format call. Each convert then keeps its input item in the
 * matching field. parseChildItem instead copies the station fields the speaker reported onto an
 * existing info.
 */
package com.galsaza.model.newiheartradio.model;

import com.galsaza.action.iheart.api.IHeartRadioUrls;
import com.galsaza.model.AlbumInfo;

/**
 * An iHeartRadio station as an AlbumInfo: what the speaker reports as playing (StationID, station
 * type, featured id) and, for a row of a list, the list item it came from plus the preset it makes
 * (presetName, presetSearchUrl).
 */
public class IHeartRadioAlbumInfo extends AlbumInfo {
    /**
     * Station fields filled by make or by parseChildItem; presetSearchUrl holds the formatted URL
     * that a preset made from this row will search.
     */
    public String StationID = "";
    public String stationType = "";
    public String featuredStationId = "";
    public String presetName = "";
    public String presetSearchUrl = "";
    public String customRadio = "";

    /**
     * Each convert sets exactly one of these to its input item, so the rest stay null and a reader
     * can tell the row's origin by which one is set.
     */
    public ForYouContent ForYouItem;
    public CustomRadio CustomRadioItem;
    public IHeartRadioStation2 LiveRadioItem;
    public FavoriteStation FavoriteItem;
    public RecentStation RecentItem;
    public IHeartRadioStation StationItem;
    public SearchStation SearchStationItem;
    public SearchArtist SearchArtistItem;
    public SearchSong SearchSongItem;
    public SearchPodcast SearchPodcastItem;

    /** Takes the station fields the speaker reported (the AlbumInfo part is copied by parse). */
    public void parseChildItem(IHeartRadioAlbumInfo item) {
        // Only these three fields are copied; title, artist and the preset fields are left as they
        // were.
        StationID = item.StationID;
        stationType = item.stationType;
        featuredStationId = item.featuredStationId;
    }

    /**
     * Null text arguments become empty strings, but searchUrl is stored as given; creator mirrors
     * artist and presetName mirrors the title.
     */
    private static IHeartRadioAlbumInfo make(String id, String type, String title, String artist, String image, String searchUrl) {
        IHeartRadioAlbumInfo info = new IHeartRadioAlbumInfo();
        info.StationID = id == null ? "" : id;
        info.stationType = type == null ? "" : type;
        info.title = title == null ? "" : title;
        info.artist = artist == null ? "" : artist;
        info.creator = info.artist;
        info.albumArtURI = image == null ? "" : image;
        info.sourceType = "iHeartRadio";
        info.presetName = info.title;
        info.presetSearchUrl = searchUrl;
        return info;
    }

    private static String live(String id) {
        // Fills the single placeholder of the live-station format with the station id.
        return String.format(IHeartRadioUrls.getLiveStationUrlFormat(), id);
    }

    private static String custom(String artistId) {
        // Fills the custom-station format with an artist id, so a custom station is seeded by that
        // artist.
        return String.format(IHeartRadioUrls.getCustomStationUrlFormat(), artistId);
    }

    public static IHeartRadioAlbumInfo convert(ForYouContent item) {
        // The test ignores case: a subType of "liveStation" gives type LIVE and a live URL, while
        // any other subType is kept and gets a custom-station URL.
        boolean isLive = item.subType.toUpperCase().contains("LIVE");
        IHeartRadioAlbumInfo info = make(item.contentId, isLive ? "LIVE" : item.subType, item.label, item.subLabel, item.imagePath,
                isLive ? live(item.contentId) : custom(item.contentId));
        info.ForYouItem = item;
        return info;
    }

    public static IHeartRadioAlbumInfo convert(CustomRadio item) {
        IHeartRadioAlbumInfo info = make(item.contentId, item.subType, item.label, item.sublabel, item.imagePath, custom(item.contentId));
        info.CustomRadioItem = item;
        return info;
    }

    public static IHeartRadioAlbumInfo convert(IHeartRadioStation2 item) {
        IHeartRadioAlbumInfo info = make(item.id, "LIVE", item.name, item.description, item.logo, live(item.id));
        info.LiveRadioItem = item;
        return info;
    }

    public static IHeartRadioAlbumInfo convert(FavoriteStation item) {
        // Type codes are tried in the order CR, CT, then anything else: type "CR" with artistId
        // "42" gives id "42", type "CT" uses podcastId, and otherwise id is used.
        String id = item.type.contains("CR") ? item.artistId : item.type.contains("CT") ? item.podcastId : item.id;
        String url = item.type.contains("CR") ? custom(item.artistId)
                : item.type.contains("CT") ? String.format(IHeartRadioUrls.getPodcastUrlFormat(), item.podcastId, "") : live(item.id);
        // Only a type containing LR becomes LIVE; custom and podcast favourites keep their
        // stationType.
        IHeartRadioAlbumInfo info = make(id, item.type.contains("LR") ? "LIVE" : item.stationType, item.name, item.description, item.imageUrl, url);
        // make does not set featuredStationId, so the favourite's value is copied here.
        info.featuredStationId = item.featuredStationId;
        info.FavoriteItem = item;
        return info;
    }

    public static IHeartRadioAlbumInfo convert(RecentStation item) {
        // Unlike favourites, both custom and podcast recents are addressed by contentId, and only
        // the live fallback uses id.
        String url = item.type.contains("CR") ? custom(item.contentId)
                : item.type.contains("CT") ? String.format(IHeartRadioUrls.getPodcastUrlFormat(), item.contentId, "") : live(item.id);
        IHeartRadioAlbumInfo info = make(item.type.contains("LR") ? item.id : item.contentId, item.type.contains("LR") ? "LIVE" : item.radioType,
                item.name, item.description, item.imageUrl, url);
        info.RecentItem = item;
        return info;
    }

    /** A station of an activity; uuid is the speaker the list was loaded for. */
    public static IHeartRadioAlbumInfo convert(IHeartRadioStation item, String uuid) {
        // A kind containing "featured" in any case makes a MOOD station with the featured-station
        // URL and keeps the id as featuredStationId; every other kind is LIVE.
        boolean featured = item.kind.toLowerCase().contains("featured");
        IHeartRadioAlbumInfo info = make(item.id, featured ? "MOOD" : "LIVE", item.name, item.description, item.img,
                featured ? String.format(IHeartRadioUrls.getFeaturedStationUrl(), item.id) : live(item.id));
        if (featured)
            info.featuredStationId = item.id;
        info.StationItem = item;
        return info;
    }

    public static IHeartRadioAlbumInfo convert(SearchStation item) {
        IHeartRadioAlbumInfo info = make(item.id, "LIVE", item.name, item.description, item.logo, live(item.id));
        info.SearchStationItem = item;
        return info;
    }

    public static IHeartRadioAlbumInfo convert(SearchArtist item) {
        // An artist becomes a custom station seeded by artistId, with an empty artist line.
        IHeartRadioAlbumInfo info = make(item.artistId, "ARTIST", item.artistName, "", item.imageUrl, custom(item.artistId));
        info.SearchArtistItem = item;
        return info;
    }

    public static IHeartRadioAlbumInfo convert(SearchSong item) {
        // A song becomes a TRACK whose preset URL is the track format filled with trackId.
        IHeartRadioAlbumInfo info = make(item.trackId, "TRACK", item.title, item.artist, item.imageUrl,
                String.format(IHeartRadioUrls.trackUrlFormat(), item.trackId));
        info.SearchSongItem = item;
        return info;
    }

    public static IHeartRadioAlbumInfo convert(SearchPodcast item) {
        // A podcast becomes a TALK item, with its subtitle shown as the artist line.
        IHeartRadioAlbumInfo info = make(item.id, "TALK", item.title, item.subtitle, item.imagePath,
                String.format(IHeartRadioUrls.getPodcastUrlFormat(), item.id, ""));
        info.SearchPodcastItem = item;
        return info;
    }
}
