package org.teleal.cling.support.playqueue.callback.browsequeue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.source.TextUtils2;

/**
 * Reads one ListRoot entry of the total queue: each field is a child element whose text is
 * unescaped; a missing element leaves the field's default.
 */
abstract class SourceParser {
	protected final String text;

	SourceParser(String text) {
		this.text = text == null ? "" : text;
	}

	public abstract SourceItemBase parseSource();

	protected String value(String tag, String def) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(text);
		return m.find() ? TextUtils2.unwrapText(m.group(1)) : def;
	}

	protected <T extends SourceItemBase> T fillBase(T item) {
		item.name = value("Name", item.name);
		item.source = value("Source", item.source);
		item.searchUrl = value("SearchUrl", item.searchUrl);
		item.picUrl = value("PicUrl", item.picUrl);
		item.quality = value("Quality", item.quality);
		item.updateTime = value("UpdateTime", item.updateTime);
		item.lastPlayIndex = value("LastPlayIndex", item.lastPlayIndex);
		item.trackNumber = value("TrackNumber", item.trackNumber);
		return item;
	}
}
