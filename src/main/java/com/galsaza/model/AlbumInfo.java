/*
 * Holds one playable music entry, whether from the app's own lists or a UPnP media server, and is
 * sorted through its SortModel base. Values arrive three ways: copied field by field from another
 * AlbumInfo, read from a cling MusicTrack, or built from a DIDL Item by convertFromItem using
 * DIDLContentScanner. The two-argument parse overloads run the matching one-argument parse first
 * and then override sourceType. Most string fields start as empty strings, though several playback
 * and follow fields start null.
 */
package com.galsaza.model;

import android.text.TextUtils;

import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortModel;

import java.io.Serializable;
import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.wireme.mediaserver.utils.DIDLContentScanner;

public class AlbumInfo extends SortModel implements Serializable {
    public String title = "";
    public String album = "";
    public String creator = "";
    public String artist = "";
    public String albumArtURI = "";
    public String playUri = "";
    public long duration = 1;
    public int songCount = 0;
    /**
     * Set by the two-argument parse overloads after parsing; convertFromItem sets "UPnPServer".
     */
    public String sourceType = "";
    public int pick_count = 0;
    public int bitrate = 0;
    /**
     * Kept as a string, not a number; parse(MusicTrack) resets it to an empty string.
     */
    public String track = "0";

    public int quality = 0;
    public String playErrorCode;
    public String playErrorMessage;
    public String canPlay;
    public String isLive;
    public String image;
    public String isFollowing;
    public String followUrl;
    public String tuneIn_songid = "";
    public String subtitle;
    public String searchUrl = "";
    public boolean isVideo;
    public String subid = "";

    public String local_id = "";
    public long song_id = 0;
    public long Singer_ID = 0;
    public String Format = "";
    public String Size = "";
    public String Type_Description = "";
    public int type = 0;
    public long album_id = 0;
    public String skiplimit = "";
    public String publish_time = "";
    public String song_ids = "";

    public int iMoreStatus = 0;

    /**
     * Shallow copy of most fields. songCount, local_id, iMoreStatus and anything held by SortModel
     * keep their current values.
     */
    public void parse(AlbumInfo info) {
        this.title = info.title;
        this.album = info.album;
        this.creator = info.creator;
        this.artist = info.artist;
        this.albumArtURI = info.albumArtURI;
        this.playUri = info.playUri;
        this.duration = info.duration;
        this.sourceType = info.sourceType;
        this.pick_count = info.pick_count;
        this.bitrate = info.bitrate;
        this.publish_time = info.publish_time;
        this.song_id = info.song_id;
        this.Singer_ID = info.Singer_ID;
        this.Format = info.Format;
        this.Size = info.Size;
        this.Type_Description = info.Type_Description;
        this.type = info.type;
        this.album_id = info.album_id;
        this.song_ids = info.song_ids;
        this.track = info.track;
        this.skiplimit = info.skiplimit;
        this.quality = info.quality;
        this.playErrorCode = info.playErrorCode;
        this.playErrorMessage = info.playErrorMessage;
        this.canPlay = info.canPlay;
        this.isLive = info.isLive;
        this.image = info.image;
        this.isFollowing = info.isFollowing;
        this.followUrl = info.followUrl;
        this.tuneIn_songid = info.tuneIn_songid;
        this.subtitle = info.subtitle;
        this.searchUrl = info.searchUrl;
        this.isVideo = info.isVideo;
        this.subid = info.subid;
    }

    /**
     * Order matters: the copy runs first, so type wins over info.sourceType.
     */
    public void parse(AlbumInfo info, String type) {
        this.parse(info);
        this.sourceType = type;
    }


    /**
     * sourceType is set even when track is null, because the null check only returns from the
     * inner parse.
     */
    public void parse(MusicTrack track, String type) {
        this.parse(track);
        this.sourceType = type;
    }

    /**
     * Everything is read into locals before the first field is assigned. An exception while
     * reading, such as a null property list, is therefore printed and leaves this object
     * unchanged.
     */
    public void parse(MusicTrack track) {
        if (track == null) return;
        try {
            String dtitle = track.getTitle();// 歌曲标题
            String dartist = track.getCreator();
            String dalbum = track.getAlbum();// 专辑
            String dcreator = "";

            String dalbumArtURI = "";// 专辑封面
            // Artist names are joined with ';' and no trailing separator: names A, B and C give
            // "A;B;C", and no artists give an empty string.
            PersonWithRole[] persons = track.getArtists();
            if (persons != null && persons.length > 0) {
                for (int i = 0; i < persons.length; i++) {
                    if (i == persons.length - 1) {
                        dcreator += persons[i].getName();
                    } else {
                        dcreator += persons[i].getName() + ";";
                    }
                }
            }

            // Takes the first property whose descriptor name matches albumarturi in any letter
            // case; later matches are ignored.
            List<DIDLObject.Property> proList = track.getProperties();
            for (DIDLObject.Property p : proList) {
                if ((p.getDescriptorName().toLowerCase()).equals("albumarturi")) {
                    dalbumArtURI = p.getValue().toString();
                    break;
                }
            }

            // Only non-null values replace fields, so a missing title, creator or album keeps the
            // old value. dcreator and dalbumArtURI are never null, so artist and albumArtURI are
            // always overwritten, with an empty string when the track has none. creator takes the
            // track's creator, while artist takes the joined artist list.
            if (dtitle != null && !dtitle.equals(title)) title = dtitle;
            if (dartist != null && !dartist.equals(creator)) creator = dartist;
            if (dalbum != null && !dalbum.equals(album)) album = dalbum;
            if (dcreator != null && !dcreator.equals(artist)) artist = dcreator;
            if (dalbumArtURI != null && !dalbumArtURI.equals(albumArtURI))
                albumArtURI = dalbumArtURI;
            // The track number is cleared for every parsed MusicTrack.
            if (!"".equals(this.track)) this.track = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists a subset of the fields; pick count, bitrate, quality and the playback, error and
     * follow fields are left out.
     */
    public String toString() {
        return "AlbumInfo [title=" + title + ", album=" + album + ", creator=" + creator
                + ", artist=" + artist + ", albumArtURI=" + albumArtURI + ", playUri="
                + playUri + ", duration=" + duration + ", sourceType=" + sourceType
                + ", song_id=" + song_id + ", Singer_ID=" + Singer_ID + ", Format=" + Format
                + ", Size=" + Size + ", publish_time=" + publish_time + ", Type_Description="
                + Type_Description + ", type=" + type + ", album_id=" + album_id + ", track="
                + track + "]";
    }

    /**
     * Equality is left entirely to SortModel; no field of this class is compared here.
     */
    public boolean equals(Object o) {
        return super.equals(o);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbumArtURI() {
        return albumArtURI;
    }

    public void setAlbumArtURI(String albumArtURI) {
        this.albumArtURI = albumArtURI;
    }

    public String getPlayUri() {
        return playUri;
    }

    public void setPlayUri(String playUri) {
        this.playUri = playUri;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setPick_Count(int pick_count) {
        this.pick_count = pick_count;
    }

    public int getPick_Count() {
        return this.pick_count;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getBitrate() {
        return this.bitrate;
    }

    /**
     * Returns the single track string.
     */
    public String getTracks() {
        return this.track;
    }

    /**
     * Returns null for a null item. Only creator is null-guarded; title, playUri, album and
     * albumArtURI take whatever the item and scanner return. artist copies creator, and all other
     * fields keep their defaults.
     */
    public static AlbumInfo convertFromItem(Item item) {
        if (item == null) return null;
        AlbumInfo ainfo = new AlbumInfo();
        ainfo.title = item.getTitle();// 歌名
        ainfo.creator = DIDLContentScanner.getMediaInfo(item, DIDLContentScanner.ENUMNASMEDIAINFOTYPE.ARTIST);
        ainfo.creator = ainfo.creator == null ? "" : ainfo.creator;
        ainfo.artist = ainfo.creator;
        ainfo.sourceType = "UPnPServer";
        ainfo.playUri = DIDLContentScanner.getPlayUri(item);
        ainfo.album = DIDLContentScanner.getMediaInfo(item, DIDLContentScanner.ENUMNASMEDIAINFOTYPE.ALBULM);
        ainfo.albumArtURI = DIDLContentScanner.getAlbumArtUri(item);
        return ainfo;
    }

    /**
     * @Description: 专辑图片显示地址
     */
    public String getLocalAlbumArtUrl() {
        String str = "";
        if (!TextUtils.isEmpty(albumArtURI)) {
            str = albumArtURI.replaceAll("http://##:" + org.wireme.mediaserver.MediaServerConfig.port, "");
        }
        return str;
    }
}
