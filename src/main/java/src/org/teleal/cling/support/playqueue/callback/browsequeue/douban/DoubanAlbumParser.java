/*
 * Builds a DoubanAlbumInfo from one item's XML text. AlbumInfoMapper fills the common fields
 * first. The item id attribute and the song:id and song:like elements are then cut out by plain
 * string search, and their CDATA wrappers are stripped. Calls are synchronized on the class, so
 * they run one at a time.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.douban;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DoubanAlbumInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper;
import org.teleal.cling.support.playqueue.callback.source.TextUtils2;

public class DoubanAlbumParser {

	public static synchronized  DoubanAlbumInfo parseDoubanAlbum(String xmlText) {
		DoubanAlbumInfo item = new DoubanAlbumInfo();
		
		AlbumInfo t = AlbumInfoMapper.mapAlbumInfo(xmlText);
		item.parse(t);
		
		Pattern p;
		Matcher m;
		String stationId = "";
		
		p = Pattern.compile("<item([' ']+)id=\"(.*)\">");
		m = p.matcher(xmlText);
		
		// Each find overwrites stationId, so the last item id wins. Without DOTALL a match cannot
		// cross a line end. With no match the id stays empty.
		while (m.find()) {
			stationId = m.group(2);
		}

		
		// Both song:id and song:like tags must be present, opening before closing. Otherwise
		// substring throws, and the exception leaves this method.
		String songId = xmlText.substring(xmlText.indexOf("<song:id>"), xmlText.indexOf("</song:id>")).replace("<song:id>","");
		String songLike = xmlText.substring(xmlText.indexOf("<song:like>"), xmlText.indexOf("</song:like>")).replace("<song:like>","");
		
		item.SongID = TextUtils2.unwrapText(songId).replace("<![CDATA[", "").replace("]]>", "");
		item.Songlike  = TextUtils2.unwrapText(songLike).replace("<![CDATA[", "").replace("]]>", "");
		
		
		
		item.StationID = TextUtils2.unwrapText(stationId).replace("<![CDATA[", "").replace("]]>", "");
		
		return item;
	}
	
}
