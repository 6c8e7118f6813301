/*
 * Checks that queue XML written by the app's builders and mappers is read back by the matching
 * parsers. The pairs are metadata and AlbumSaxHandler, the user-name play list and a DOM parser,
 * KeyMappingXml both ways, and a TotalQueue answer and PlayQueueParser. Values containing &, <, >
 * and quotes check that escaping and unescaping match.
 */
package org.teleal.cling.support.playqueue.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerUserInfoItem;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.playqueue.callback.browsequeue.playlist.AlbumSaxHandler;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.PlayQueue;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.PlayQueueParser;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;
import org.teleal.cling.support.playqueue.callback.keymap.KeyMappingXml;
import org.teleal.cling.support.playqueue.callback.keymap.QueueItem;
import org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper;
import org.teleal.cling.support.playqueue.callback.source.TextUtils2;
import org.w3c.dom.Document;

/** Queue XML as the app writes it, read back the way the app reads the speaker's answers. */
@RunWith(RobolectricTestRunner.class)
public class PlayQueueXmlTest {

	@Test
	public void trackWrittenIntoAPlayListIsReadBackWithItsMetadata() throws Exception {
		AlbumInfo t = new AlbumInfo();
		// Title, artist and both URIs contain characters that must be escaped.
		t.title = "Rock & <Roll>";
		t.artist = "A \"B\"";
		t.album = "Live";
		t.albumArtURI = "http://host/a.jpg?x=1&y=2";
		t.playUri = "http://host/t.mp3?id=7&q=hi";
		t.duration = 205500;
		t.song_id = 42;
		// one track entry as the play-list builder writes it (numbered tag renamed by the parser)
		String xml = "<ListRoot><URL>" + TextUtils2.encodeXml(t.playUri) + "</URL><Metadata>"
				+ AlbumInfoMapper.createMetadata(t, false) + "</Metadata><Source>Tidal</Source></ListRoot>";

		// parse2 has to undo both layers: the URL escaped by encodeXml and the DIDL metadata
		// nested as escaped text.
		AlbumInfo back = new AlbumSaxHandler(xml).parse2();

		assertEquals(t.title, back.title);
		assertEquals(t.artist, back.artist);
		assertEquals(t.album, back.album);
		assertEquals(t.albumArtURI, back.albumArtURI);
		assertEquals(t.playUri, back.playUri);
		assertEquals(205500, back.duration);
		assertEquals(42, back.song_id);
		assertEquals("Tidal", back.sourceType);
	}

	@Test
	public void lineBreaksBetweenTrackElementsAreNotPartOfTheirText() {
		// The newlines and spaces between elements must not end up in the parsed values.
		String xml = "<ListRoot>\n  <URL>http://host/t.mp3</URL>\n  <Source>Tidal</Source>\n</ListRoot>";
		AlbumInfo back = new AlbumSaxHandler(xml).parse2();
		assertEquals("http://host/t.mp3", back.playUri);
		assertEquals("Tidal", back.sourceType);
	}

	@Test
	public void anAccountNameWithAnAmpersandKeepsTheListWellFormed() throws Exception {
		// The current Deezer user is saved and put back right after building, before parsing, so
		// later tests see the original account.
		DeezerUserInfoItem saved = DeezerAccountManager.getInstance().getUserInfo(), user = new DeezerUserInfoItem();
		user.user_name = "Tom & Jerry";
		DeezerAccountManager.getInstance().setUserInfo(user);
		String xml = PlayListXmlBuilder.buildUserNamePlayList(new SourceItemBase());
		DeezerAccountManager.getInstance().setUserInfo(saved);
		// The parse succeeds only if "&" was written as &amp;, and getTextContent decodes it back.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals("Tom & Jerry", doc.getElementsByTagName("Login_username").item(0).getTextContent());
	}

	@Test
	public void radioMetadataIsABroadcastWithoutDuration() {
		AlbumInfo t = new AlbumInfo();
		t.playUri = "http://radio/stream";
		// createMetadata returns escaped DIDL, so it is decoded before checking it as text.
		// Passing true builds broadcast metadata with no duration attribute.
		String didl = TextUtils2.decodeXml(AlbumInfoMapper.createMetadata(t, true));
		assertTrue(didl.contains("object.item.audioItem.audioBroadcast"));
		assertFalse(didl.contains("duration="));
		assertEquals("http://radio/stream", AlbumInfoMapper.mapAlbumInfoFromMetadata(didl).playUri);
	}

	@Test
	public void keyMappingSurvivesARoundTrip() throws Exception {
		QueueItem radio = new QueueItem();
		radio.name = "Jazz & Blues";
		radio.source = "newTuneIn";
		radio.url = "http://r/1?a=1&b=2";
		radio.metadata = "<DIDL-Lite/>";
		// Only the radio entry is detailed and carries a source, URL and metadata. The plain one
		// has a name and a picture URL, and detailed keeps its false default.
		radio.detailed = true;
		QueueItem plain = new QueueItem();
		plain.name = "My list";
		plain.picUrl = "http://p/x.png";

		List<QueueItem> back = KeyMappingXml.parseKeyList(KeyMappingXml.toXml(Arrays.asList(radio, plain)));

		// Both entries return in their original order, with "&" in the name and URL intact.
		assertEquals(2, back.size());
		assertEquals("Jazz & Blues", back.get(0).name);
		assertEquals("http://r/1?a=1&b=2", back.get(0).url);
		assertTrue(back.get(0).detailed);
		assertEquals("My list", back.get(1).name);
		assertEquals("http://p/x.png", back.get(1).picUrl);
		assertFalse(back.get(1).detailed);
	}

	@Test
	public void totalQueueEntriesAreReadByTheirSource() {
		// Three lists are given, but the expected item count is 2. The Pandora and Douban entries
		// are read, and the USBDiskQueue entry adds no item.
		String xml = "<TotalQueue>3</TotalQueue>\n<CurrentPlayList>\n<Name>Pandora</Name>\n</CurrentPlayList>\n"
				+ "<PlayListInfo>\n"
				+ "<List1><Name>Pandora</Name><Source>Pandora</Source><Login_username>u@x</Login_username>"
				+ "<StationID>99</StationID><MarkSearch>1</MarkSearch></List1>\n"
				+ "<List2><Name>Songs</Name><Source>Douban</Source><StationID>5</StationID>"
				+ "<Group_name>g &amp; h</Group_name></List2>\n"
				+ "<List3><Name>Other</Name><Source>USBDiskQueue</Source></List3>\n"
				+ "</PlayListInfo>";

		PlayQueue q = PlayQueueParser.parsePlayQueue(xml);

		assertEquals("3", q.totalQueue);
		assertEquals("Pandora", q.currentPlayListName);
		assertEquals(2, q.items.size());
		// filterBySource returns entries of that source; each is cast to the subclass that holds
		// its source-specific fields.
		SourceItemPandora p = (SourceItemPandora) q.filterBySource("Pandora").get(0);
		assertEquals("u@x", p.loginUsername);
		assertEquals("99", p.stationId);
		// The assertion expects this Pandora entry, with MarkSearch 1, to count as a success.
		assertTrue(p.isSuccess());
		SourceItemDouban d = (SourceItemDouban) q.filterBySource("Douban").get(0);
		// "g &amp; h" is decoded to "g & h".
		assertEquals("g & h", d.groupName);
	}
}
