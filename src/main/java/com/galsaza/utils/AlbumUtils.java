package com.galsaza.utils;

import com.galsaza.action.LastPlayedDao;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.source.SourceClassifier;

/**
 * Helpers for track lists: recently played history and the phone media-server address inside
 * local track URIs.
 */
public class AlbumUtils {

	// "##" is the placeholder local tracks get before the phone's address is known (LocalMusicLoader)
	private static final String HOST_PORT = "(##|\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}):\\d+";

	/** Records a track in the recently-played table. */
	public static void addAlbum(AlbumInfo info) {
		if (info == null || WAApplication.instance == null || WAApplication.instance.database == null)
			return;
		new LastPlayedDao().recordPlayed(info);
	}

	/** Replaces the first "ip:port" (or "##:port") in uri with hostPort; null stays null. */
	public static String replaceHostAndPort(String hostPort, String uri) {
		if (uri == null || hostPort == null)
			return uri;
		return uri.replaceFirst(HOST_PORT, hostPort);
	}

	/**
	 * Copies of the tracks where local-phone tracks point at the phone's current media-server
	 * address (the phone IP may have changed since the list was stored).
	 */
	public static List<AlbumInfo> fixAlbumUris(List<AlbumInfo> list) {
		List<AlbumInfo> result = new ArrayList<AlbumInfo>();
		if (list == null)
			return result;
		String hostPort = DeviceIdUtils.getHostPort(WAApplication.instance);
		for (AlbumInfo info : list) {
			if (SourceClassifier.isRemoteLocal(info.sourceType)) {
				AlbumInfo copy = new AlbumInfo();
				copy.parse(info);
				copy.playUri = replaceHostAndPort(hostPort, info.playUri);
				copy.albumArtURI = replaceHostAndPort(hostPort, info.albumArtURI);
				result.add(copy);
			} else {
				result.add(info);
			}
		}
		return result;
	}
}
