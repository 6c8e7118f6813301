/*
 * Builds an IHeartRadioAlbumInfo from one item's XML. AlbumInfoMapper fills the common fields, the
 * last item id attribute becomes StationID, and Type_Description becomes stationType. Optional
 * song:subid text becomes featuredStationId. Calls are serialized by the class lock.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.iheartradio;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper;
import org.teleal.cling.support.playqueue.callback.source.TextUtils2;

public class IHeartRadioAlbumParser {

	public static synchronized  IHeartRadioAlbumInfo parseIHeartRadioAlbum(String xmlText) {
		IHeartRadioAlbumInfo item = new IHeartRadioAlbumInfo();
		
		AlbumInfo t = AlbumInfoMapper.mapAlbumInfo(xmlText);
		item.parse(t);
		
		Pattern p;
		Matcher m;
		String stationId = "";
		
		p = Pattern.compile("<item([' ']+)id=\"(.*)\">");
		m = p.matcher(xmlText);
		
		while (m.find()) {
			stationId = m.group(2);
		}

		
		item.StationID = TextUtils2.unwrapText(stationId).replace("<![CDATA[", "").replace("]]>", "");
		
		String featuredStationId = "";
		// If the subid tags are out of order or the close tag is missing, the exception is
		// swallowed and featuredStationId stays empty.
		try{
			if(xmlText.contains("<song:subid>"))
			{
				featuredStationId = xmlText.substring(xmlText.indexOf("<song:subid>"), xmlText.indexOf("</song:subid>")).replace("<song:subid>","");
			}
		}catch(Exception e){
		}
		item.stationType = t.Type_Description;
		item.featuredStationId = featuredStationId;
		
		return item;
	}
	
}
