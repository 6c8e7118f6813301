// Stand-in for the WireMe media server fork (MediaLibrary): loads the phone's music from MediaStore into the ContentTree it serves.
package org.wireme.mediaserver;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.common.util.MimeType;
import org.wireme.mediaserver.scan.MediaScanner;

public class MediaLibrary {

	/**
	 * Registers every music track as "audio-item-<_ID>" under the root container. A null context
	 * uses the one of the last MediaScanner.scan. Returns the number of tracks loaded.
	 */
	public static int load(Context context) {
		if (context == null)
			context = MediaScanner.getContext();
		if (context == null)
			return 0;
		String[] columns = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION };
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
		if (cursor == null)
			return 0;
		int count = 0;
		Container root = ContentTree.getRootNode().getContainer();
		try {
			while (cursor.moveToNext()) {
				String id = "audio-item-" + cursor.getLong(0);
				String artist = cursor.getString(2);
				String mime = cursor.getString(5);
				String[] type = mime != null && mime.contains("/") ? mime.split("/", 2) : new String[] { "audio", "mpeg" };
				Res res = new Res(new MimeType(type[0], type[1]), cursor.getLong(6), "http://#IP_Param#" + id);
				long ms = cursor.getLong(7);
				res.setDuration(ms / 3600000 + ":" + ms % 3600000 / 60000 + ":" + ms % 60000 / 1000);
				MusicTrack track = new MusicTrack(id, root.getId(), cursor.getString(1), artist, cursor.getString(3),
						new PersonWithRole(artist, "Performer"), res);
				if (!ContentTree.hasNode(id)) {
					root.addItem(track);
					root.setChildCount(root.getChildCount() + 1);
				}
				ContentTree.addNode(id, new ContentNode(id, track, cursor.getString(4)));
				count++;
			}
		} finally {
			cursor.close();
		}
		return count;
	}
}
