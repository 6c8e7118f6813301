/*
 * Turns a total play-queue XML response into a PlayQueue. A regex reads TotalQueue and the current
 * list Name. Each numbered List element is then renamed to ListRoot, split out of the PlayListInfo
 * block, and given to the parser chosen by its Source or Name tag.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.browsequeue.DoubanSourceParser;
import org.teleal.cling.support.playqueue.callback.browsequeue.PandoraSourceParser;
import org.teleal.cling.support.playqueue.callback.browsequeue.TianTianSourceParser;

public class PlayQueueParser {
	
	
	
	public static PlayQueue parsePlayQueue(String text) {

		Pattern p;
		Matcher m;

		PlayQueue t  = new PlayQueue();

		p = Pattern.compile(
				"<TotalQueue>(.*)</TotalQueue>\r?\n?<CurrentPlayList>\r?\n?<Name>(.*)</Name>\r?\n?</CurrentPlayList>",
				Pattern.DOTALL | Pattern.MULTILINE);
		m = p.matcher(text);

		// With no match, both fields keep their empty defaults.
		while (m.find()) {
			t.totalQueue = m.group(1);
			t.currentPlayListName = m.group(2);
		}

		text = text.replaceAll("<List[0-9]+>", "<ListRoot>");
		text = text.replaceAll("</List[0-9]+>", "</ListRoot>");

		p = Pattern.compile("^<PlayListInfo>(.*)</PlayListInfo>$", Pattern.DOTALL | Pattern.MULTILINE);
		m = p.matcher(text);
		
		while(m.find()){
			String content = m.group(1);
			String[] tracks = content.split("</ListRoot>");
			for(String track: tracks){
				if(track.trim().length()>0){
					// Restores the closing tag that split removed.
					track = track + "</ListRoot>";
					SourceItemBase tt = null;
					// The first matching test wins. Pandora and Douban are recognised by either a
					// Name or a Source tag, and entries matching none are skipped.
					if(track.contains("<Source>天天动听</Source>")){
						tt = new TianTianSourceParser(track).parseSource();
					}else if(track.contains("<Name>Pandora</Name>")){
						tt = new PandoraSourceParser(track).parseSource();
					}else if(track.contains("<Source>Pandora</Source>")){
						tt = new PandoraSourceParser(track).parseSource();
					}else if(track.contains("<Name>Douban</Name>")){
						tt = new DoubanSourceParser(track).parseSource();
					}else if (track.contains("<Source>Douban</Source>")){
						tt = new DoubanSourceParser(track).parseSource();
					}
					if(tt!=null) t.items.add(tt);
				}
			}
		}
		return t;
	}

}
