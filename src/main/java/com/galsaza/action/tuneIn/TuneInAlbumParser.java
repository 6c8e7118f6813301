package com.galsaza.action.tuneIn;

import com.galsaza.model.AlbumInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper;
import org.teleal.cling.support.playqueue.callback.source.TextUtils2;

/**
 * Reads the DIDL-Lite metadata of a station the speaker plays from the TuneIn module. TuneIn ids
 * are text ("s12345"): song:id when given, otherwise the item id, is kept as tuneIn_songid.
 */
public class TuneInAlbumParser {
    public static AlbumInfo parseAlbumInfo(String didl) {
        AlbumInfo info = AlbumInfoMapper.mapAlbumInfo(didl);
        Matcher m = Pattern.compile("<song:id>(.*?)</song:id>", Pattern.DOTALL).matcher(didl);
        if (!m.find())
            m = Pattern.compile("<item\\s+id=\"([^\"]*)\"").matcher(didl);
        else
            m.reset();
        if (m.find())
            info.tuneIn_songid = TextUtils2.unwrapText(m.group(1)).trim();
        info.sourceType = "newTuneIn";
        return info;
    }
}
