/*
 * Converts between AlbumInfo and a single DIDL-Lite item. For writing, createMetadata and
 * createAlternateMetadata both call buildDidl, which escapes each element value through tag, and
 * then escape the whole result again so it can sit as text inside another XML element. For
 * reading, mapAlbumInfo expects DIDL that is already unescaped, pulls each element through text
 * and number, and takes the play URI and duration from the first res element. formatDuration and
 * parseDuration are the matching pair for the duration attribute.
 */
package org.teleal.cling.support.playqueue.callback.source;

import com.galsaza.model.AlbumInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps an AlbumInfo to the DIDL-Lite metadata of a queue track and back. createMetadata returns
 * the DIDL-Lite already XML-escaped, as it is put as text into a Metadata element.
 */
public class AlbumInfoMapper {

	/**
	 * Declares the dc, upnp and song prefixes used by every element buildDidl writes; mapAlbumInfo
	 * looks elements up by these same prefixed names.
	 */
	private static final String DIDL_HEAD = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
			+ "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" "
			+ "xmlns:song=\"urn:ixbenix-com:metadata-1-0/song/\" "
			+ "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">";

	/** radio marks a live stream (audioBroadcast, no duration). */
	public static String createMetadata(AlbumInfo info, boolean radio) {
		// The escaping is doubled: an "&" in a title becomes "&amp;" in tag and "&amp;amp;" here.
		return TextUtils2.escapeText(buildDidl(info, radio, false));
	}

	/** Same as createMetadata, plus the album, artist and track numbers (ids-based services). */
	public static String createAlternateMetadata(AlbumInfo info, boolean radio) {
		return TextUtils2.escapeText(buildDidl(info, radio, true));
	}

	private static String buildDidl(AlbumInfo info, boolean radio, boolean withIds) {
		StringBuilder sb = new StringBuilder(DIDL_HEAD);
		sb.append("<item id=\"").append(info.song_id).append("\">");
		sb.append(tag("song:id", String.valueOf(info.song_id)));
		// Album, singer and track number are written only in the alternate form; mapAlbumInfo
		// reads them whenever they are present and otherwise keeps the AlbumInfo defaults.
		if (withIds) {
			sb.append(tag("song:albumid", String.valueOf(info.album_id)));
			sb.append(tag("song:singerid", String.valueOf(info.Singer_ID)));
			sb.append(tag("upnp:originalTrackNumber", info.track));
		}
		sb.append(tag("song:quality", String.valueOf(info.quality)));
		sb.append(tag("song:subid", info.subid));
		sb.append(tag("song:skiplimit", info.skiplimit));
		sb.append(tag("song:description", info.Type_Description));
		sb.append(tag("dc:title", info.title));
		sb.append(tag("dc:creator", info.creator));
		sb.append(tag("upnp:artist", info.artist));
		sb.append(tag("upnp:album", info.album));
		sb.append(tag("upnp:albumArtURI", info.albumArtURI));
		// For radio, the class becomes audioBroadcast and the duration attribute is left out, so a
		// radio item read back keeps the default duration.
		sb.append(tag("upnp:class", radio ? "object.item.audioItem.audioBroadcast" : "object.item.audioItem.musicTrack"));
		sb.append("<res protocolInfo=\"http-get:*:audio/mpeg:*\"");
		if (!radio)
			sb.append(" duration=\"").append(formatDuration(info.duration)).append("\"");
		sb.append(">").append(TextUtils2.escapeText(info.playUri)).append("</res>");
		sb.append("</item></DIDL-Lite>");
		return sb.toString();
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + TextUtils2.escapeText(value) + "</" + name + ">";
	}

	/** Milliseconds as H:MM:SS.mmm. */
	static String formatDuration(long ms) {
		if (ms < 0)
			ms = 0;
		long s = ms / 1000;
		// Example: 3723456 ms gives s = 3723, so 3723 / 3600 = 1, (3723 / 60) % 60 = 2 and 3723 %
		// 60 = 3, producing "1:02:03.456". Hours do not wrap.
		return String.format("%d:%02d:%02d.%03d", s / 3600, (s / 60) % 60, s % 60, ms % 1000);
	}

	/** H:MM:SS[.fff] to milliseconds; anything else gives 0. */
	static long parseDuration(String text) {
		Matcher m = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,3}))?").matcher(text.trim());
		if (!m.matches())
			return 0;
		// Example: for "1:02:03.4", ((1*60+2)*60+3)*1000 = 3723000.
		long ms = ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 1000;
		if (m.group(4) != null)
			ms += Long.parseLong((m.group(4) + "00").substring(0, 3));
		return ms;
	}

	/**
	 * Reads a DIDL-Lite item (unescaped). Tags that are missing keep the AlbumInfo defaults.
	 * Throws IllegalArgumentException when the text holds no item.
	 */
	public static AlbumInfo mapAlbumInfo(String didl) {
		// This check only looks for "<item"; null input is rejected here as well.
		if (didl == null || !didl.contains("<item"))
			throw new IllegalArgumentException("no DIDL-Lite item");
		AlbumInfo info = new AlbumInfo();
		info.title = text(didl, "dc:title", info.title);
		info.creator = text(didl, "dc:creator", info.creator);
		info.artist = text(didl, "upnp:artist", info.artist);
		info.album = text(didl, "upnp:album", info.album);
		info.albumArtURI = text(didl, "upnp:albumArtURI", info.albumArtURI);
		info.track = text(didl, "upnp:originalTrackNumber", info.track);
		info.subid = text(didl, "song:subid", info.subid);
		info.skiplimit = text(didl, "song:skiplimit", info.skiplimit);
		info.Type_Description = text(didl, "song:description", info.Type_Description);
		// Numeric fields pass "" to number when the element is missing; parseLong rejects "" and
		// also rejects non-numbers, so the AlbumInfo default stays.
		info.song_id = number(text(didl, "song:id", ""), info.song_id);
		info.album_id = number(text(didl, "song:albumid", ""), info.album_id);
		info.Singer_ID = number(text(didl, "song:singerid", ""), info.Singer_ID);
		info.quality = (int) number(text(didl, "song:quality", ""), info.quality);
		// Only the first res element counts. Its attribute text in group(1) is searched for
		// duration, and a missing duration keeps the default.
		Matcher m = Pattern.compile("<res([^>]*)>(.*?)</res>", Pattern.DOTALL).matcher(didl);
		if (m.find()) {
			info.playUri = TextUtils2.unwrapText(m.group(2));
			Matcher d = Pattern.compile("duration=\"([^\"]*)\"").matcher(m.group(1));
			if (d.find())
				info.duration = parseDuration(d.group(1));
		}
		return info;
	}

	/** Like mapAlbumInfo but never throws: unreadable metadata gives an empty AlbumInfo. */
	public static AlbumInfo mapAlbumInfoFromMetadata(String didl) {
		try {
			return mapAlbumInfo(didl);
		} catch (Exception e) {
			return new AlbumInfo();
		}
	}

	private static String text(String didl, String tag, String def) {
		// After the tag name, the pattern needs whitespace or ">", so looking up "upnp:album"
		// never matches "<upnp:albumArtURI>".
		Matcher m = Pattern.compile("<" + tag + "(?:\\s[^>]*)?>(.*?)</" + tag + ">", Pattern.DOTALL).matcher(didl);
		if (!m.find())
			return def;
		// CDATA markers are stripped before the content is trimmed and unescaped once.
		return TextUtils2.unwrapText(m.group(1).replace("<![CDATA[", "").replace("]]>", ""));
	}

	private static long number(String s, long def) {
		try {
			// Surrounding whitespace is allowed; anything else that is not a long gives def.
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
