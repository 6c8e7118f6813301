/*
 * Maps the DIDL-Lite metadata with AlbumInfoMapper, copies the result into a DeezerAlbumInfo
 * tagged with source type Deezer, and returns null when the mapper yields nothing.
 */
package com.galsaza.action.deezer;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;

import org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper;

/** Track the speaker plays from Deezer, read from its DIDL-Lite metadata. */
public class DeezerAlbumParser {

    public static AlbumInfo parseAlbumInfo(String metadata) {
        AlbumInfo base = AlbumInfoMapper.mapAlbumInfo(metadata);
        if (base == null) {
            return null;
        }
        DeezerAlbumInfo info = new DeezerAlbumInfo();
        info.parse(base);
        info.sourceType = "Deezer";
        return info;
    }
}
