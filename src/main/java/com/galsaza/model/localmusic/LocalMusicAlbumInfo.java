/*
 * Adds local file id, paths, song count and folder name to AlbumInfo, defaulting to zero or empty.
 */
package com.galsaza.model.localmusic;

import com.galsaza.model.AlbumInfo;

public class LocalMusicAlbumInfo extends AlbumInfo {
    public int fileId = 0;
    public String firDir = "";
    public String filePath = "";
    public int songNum = 0;
    public String folderName = "";
}
