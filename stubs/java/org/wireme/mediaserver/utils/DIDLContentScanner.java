// Stand-in for the WireMe media server fork (utils.DIDLContentScanner): reads artist, album, play URI and album art URI of a DIDL item.
package org.wireme.mediaserver.utils;

import java.util.List;

import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;

public class DIDLContentScanner {

	public enum ENUMNASMEDIAINFOTYPE {
		ARTIST, ALBULM
	}

	/** Artist (the "artist" property, else the creator) or album; "" when absent. */
	public static String getMediaInfo(Item item, ENUMNASMEDIAINFOTYPE type) {
		Object value;
		if (type == ENUMNASMEDIAINFOTYPE.ARTIST) {
			value = item.getFirstPropertyValue("artist");
			if (value instanceof PersonWithRole)
				value = ((PersonWithRole) value).getName();
			if (value == null)
				value = item.getCreator();
		} else {
			value = item.getFirstPropertyValue("album");
		}
		return value == null ? "" : value.toString();
	}

	/** The play URI: the first resource that has one, else "". */
	public static String getPlayUri(Item item) {
		List<Res> resources = item.getResources();
		for (Res r : resources)
			if (r.getValue() != null && r.getValue().trim().length() > 0)
				return r.getValue();
		return "";
	}

	/** The "albumArtURI" property, else "". */
	public static String getAlbumArtUri(Item item) {
		Object uri = item.getFirstPropertyValue("albumArtURI");
		return uri == null ? "" : uri.toString();
	}
}
