// Stand-in for Cling 1.0 MusicTrack (org.teleal.cling.support.model.item.MusicTrack): an audio item with album and artists.
package org.teleal.cling.support.model.item;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;

public class MusicTrack extends Item {

	public MusicTrack(String id, String parentID, String title, String creator, String album, PersonWithRole artist, Res... resources) {
		super(id, parentID, title, creator, new DIDLObject.Class("object.item.audioItem.musicTrack"));
		if (album != null)
			addProperty(new Property("album", album));
		if (artist != null)
			addProperty(new Property("artist", artist));
		for (Res r : resources)
			this.resources.add(r);
	}

	public String getAlbum() {
		Object album = getFirstPropertyValue("album");
		return album == null ? null : album.toString();
	}

	public PersonWithRole[] getArtists() {
		List<PersonWithRole> list = new ArrayList<PersonWithRole>();
		for (Property p : properties)
			if (p.getDescriptorName().equals("artist") && p.getValue() instanceof PersonWithRole)
				list.add((PersonWithRole) p.getValue());
		return list.toArray(new PersonWithRole[0]);
	}
}
