/*
 * Helpers that clip text to ten characters and turn a track's textual duration in seconds into
 * milliseconds or an mm:ss label. They also map a track onto an AlbumInfo for playback.
 */
package com.galsaza.model.ximalaya;

import com.galsaza.model.AlbumInfo;

public class XmlyTrackUtils {
    /**
     * Keeps at most the first 10 characters and maps null to an empty string. For example,
     * "abcdefghijkl" becomes "abcdefghij".
     */
    private static String truncateToTen(String originalString) {
        if (originalString != null) {
            if (originalString.length() > 10) {
                return originalString.substring(0, 10);
            } else {
                return originalString;
            }
        }

        return "";
    }

    // 把字符串超过10之后截断
    public static String truncateString(String originalString) {
        return truncateToTen(originalString);
    }

    public static String truncateLabel(String originalString) {
        return truncateToTen(originalString);
    }

    /**
     * Fractional seconds are dropped: "125.5" gives 125500 ms, then 125 s, then "02:05". Minutes
     * are not capped, so 6000 s prints "100:00", and bad input prints "00:00".
     */
    public static String formatDuration(String duration) {
        int time = 0;
        int minite = 0;
        int second = 0;
        time = parseDurationMillis(duration) / 1000;
        int min = 60;
        minite = time / min;
        second = time - minite * min;
        return new StringBuilder().append(minite <= 9 ? "0" : "").append(minite).append(":").append(second <= 9 ? "0" : "").append(second).toString();
    }

    // 把String的duration转换为Int
    public static int parseDurationMillis(String durationString) {
        float duration = 0;
        try {
            duration = Float.parseFloat(durationString);
        } catch (Exception e) {
            // Null or unparsable text, including null, yields 0 instead of throwing.
            return 0;
        }

        return (int) (duration * 1000);
    }

    // 把一单曲(XmlySearchTrackItem)转为一专辑（AlbumInfo）
    public static AlbumInfo toAlbumInfo(XmlySearchTrackItem trackInfo) {
        AlbumInfo albumInfo = new AlbumInfo();
        // The album name comes from the category title, and both artist and creator come from the
        // uploader nickname.
        albumInfo.album = trackInfo.category_title;
        albumInfo.albumArtURI = trackInfo.cover_url_large;
        albumInfo.artist = trackInfo.nickname;
        albumInfo.creator = albumInfo.artist;
        albumInfo.title = trackInfo.title;
        albumInfo.playUri = trackInfo.play_url_64;
        albumInfo.sourceType = "Ximalaya";
        albumInfo.duration = parseDurationMillis(trackInfo.duration);
        return albumInfo;
    }

}
