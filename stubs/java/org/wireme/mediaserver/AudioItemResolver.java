// Stand-in for the WireMe media server fork (AudioItemResolver): turns served audio item ids into the app's AlbumInfo objects.
package org.wireme.mediaserver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.teleal.cling.support.model.item.Item;

public class AudioItemResolver {

	/**
	 * ids are "42" or "audio-item-42"; unknown ids are skipped. The app's AlbumInfo is reached by
	 * reflection (its convertFromItem(Item)), so this library still builds without the app.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Collection<T> resolveAlbums(Set<String> ids) {
		Collection<T> albums = new ArrayList<T>();
		try {
			Method convert = Class.forName("com.galsaza.model.AlbumInfo").getMethod("convertFromItem", Item.class);
			for (String id : ids) {
				ContentNode node = ContentTree.getNode(id.startsWith("audio-item-") ? id : "audio-item-" + id);
				if (node != null && node.isItem())
					albums.add((T) convert.invoke(null, node.getItem()));
			}
		} catch (Exception ex) {
			Logger.getLogger(AudioItemResolver.class.getName()).log(Level.WARNING, "Could not resolve audio items", ex);
		}
		return albums;
	}
}
