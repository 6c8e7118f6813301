/*
 * Turns a playlist XML document into a ParsedPlayList. Header values are cut out by string search
 * and the list name is read by regex. Each numbered Track element is renamed to ListRoot, split
 * out of the Tracks block and parsed into an AlbumInfo. Qplay queues go through parseTrack, which
 * decodes escaped metadata; all others go through AlbumSaxHandler.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.playlist;

import com.galsaza.model.AlbumInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.PlayListXmlBuilder;
import org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper;

public class PlayListParser {
	
	public static ParsedPlayList parsePlayList(String text){
		ParsedPlayList t = new ParsedPlayList(); 
		Pattern p = Pattern.compile("<PlayList>\r?\n?<ListName>(.*)</ListName>\r?\n?<ListInfo>", Pattern.DOTALL | Pattern.MULTILINE);
		Matcher m = p.matcher(text);
		
		if(text.contains("<SearchUrl>")){
			// Each header value runs from its opening tag to the first closing tag, with the
			// opening tag removed. For example, <Quality>2</Quality> gives 2.
			t.searchUrl = text.substring(text.indexOf("<SearchUrl>"), text.indexOf("</SearchUrl>")).replace("<SearchUrl>", "");
		}
		
		if(text.contains("<Login_username>")){
			t.loginUsername = text.substring(text.indexOf("<Login_username>"), text.indexOf("</Login_username>")).replace("<Login_username>", "");
		}
		
		if(text.contains("<StationID>")){
			t.stationId = text.substring(text.indexOf("<StationID>"), text.indexOf("</StationID>")).replace("<StationID>", "");
		}
		
		if(text.contains("<Group_name>")){
			t.groupName = text.substring(text.indexOf("<Group_name>"), text.indexOf("</Group_name>")).replace("<Group_name>", "");
		}
		
		if(text.contains("<SrcParent>")){
			t.srcParent = text.substring(text.indexOf("<SrcParent>"), text.indexOf("</SrcParent>")).replace("<SrcParent>", "");
		}
		
		if(text.contains("<SourceName>")){
			t.sourceName = text.substring(text.indexOf("<SourceName>"), text.indexOf("</SourceName>")).replace("<SourceName>", "");
		}
		
		if(text.contains("<Quality>")){
			t.quality = text.substring(text.indexOf("<Quality>"), text.indexOf("</Quality>")).replace("<Quality>", "");
		}
		
		// DOTALL lets the greedy group span lines, so the name runs to the last ListName close
		// that is followed by ListInfo.
		while(m.find()){
			t.listName = m.group(1);
		}
		
		
		// Renaming Track1, Track2 and so on to one tag lets the block be split on a single closing
		// tag, and gives AlbumSaxHandler its ListRoot end event.
		text = text.replaceAll("<Track[0-9]+>", "<ListRoot>");
		text = text.replaceAll("</Track[0-9]+>", "</ListRoot>");
		
		
		p = Pattern.compile("^<Tracks>(.*)</Tracks>$", Pattern.DOTALL | Pattern.MULTILINE);
		m = p.matcher(text);
		
		// This is checked once over the whole text, so a single qplay Source sends every track to
		// parseTrack.
		boolean isQPlayQueue = text.contains("<Source>qplay");
		
		while(m.find()){
			String content = m.group(1);
			String[] tracks = content.split("</ListRoot>");
			for(String track: tracks){
				if(track.trim().length()>0){
					// split drops the delimiter, so it is added back to keep each fragment well
					// formed.
					track = track + "</ListRoot>";
					if(isQPlayQueue){
						AlbumInfo info = parseTrack(track);
						if(info!=null) t.tracks.add(info);
					}else{
						AlbumInfo info = new AlbumSaxHandler(track).parse2();
						// Non-qplay tracks whose playUri is empty are dropped.
						if(info!=null && info.playUri.length()>0)
						t.tracks.add(info);
					}
				}
			}
		}
		
		
		
		return t;
	}
	
	
	/**
	 * Parses a qplay track whose Metadata element holds escaped DIDL-Lite
	 * and whose Source element gives the source type.
	 */
	public static AlbumInfo parseTrack(String track){
		// Any exception, such as from a missing Source tag, is printed and gives null. Null is
		// also returned when no Metadata is found or playUri is empty.
		try {
			AlbumInfo t = null;

			Pattern p = Pattern.compile("<Metadata>\r?\n?(.*)\r?\n?</Metadata>\r?\n?", Pattern.DOTALL | Pattern.MULTILINE | Pattern.UNIX_LINES);
			Matcher m = p.matcher(track);
			String metaData = null;
			if(m.find()){
				metaData = m.group(1);
			}
			
			String sourceType = track.substring(track.indexOf("<Source>")+"<Source>".length(), track.indexOf("</Source>"));
			
			if(metaData != null){
				
				t = AlbumInfoMapper.mapAlbumInfoFromMetadata(PlayListXmlBuilder.XmlEscaper.decodeXml(metaData));
				t.sourceType = sourceType;
				if(t!=null && t.playUri.length()>0) return t;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
}
