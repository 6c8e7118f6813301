/*
 * Merges the audio item ids stored by AlbumDao with the recently played remote ids from
 * LastPlayedDao into one sorted, duplicate-free set, then resolves that set into album records
 * through AudioItemResolver.
 */
package com.galsaza.action;

import com.galsaza.model.AlbumInfo;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.wireme.mediaserver.AudioItemResolver;

public class AlbumCollector {
    public static Collection<AlbumInfo> getAllAlbums(){
        Set<String> audioItemIds = new TreeSet<String>();
        List<String> all = new AlbumDao().getAudioItemIds();
        if(all!=null &&all.size()>0)
            audioItemIds.addAll(all);
        List<String> recentPlayUris = new LastPlayedDao().getRecentPlayUris();
        if(recentPlayUris!=null && recentPlayUris.size()>0)
            audioItemIds.addAll(recentPlayUris);
        // Callers get null, not an empty collection, when neither source has any ids.
        if(audioItemIds.size()==0) return null;
        return AudioItemResolver.resolveAlbums(audioItemIds);
    }
}
