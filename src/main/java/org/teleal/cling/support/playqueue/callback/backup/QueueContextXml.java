/*
 * Builds the XML playlist snapshot that is stored as a backup of the current play queue, with one
 * builder per kind of source. The radio, per-user, iHeart and Rhapsody builders each write a
 * ListInfo block taken from a QueueItemInfo, followed by an empty Tracks element. They differ only
 * in where the login name comes from and in which fields they include. The generic builder writes
 * paging and last-play fields but no Tracks element, and the list-based builders hand everything
 * to PlayListXmlBuilder. Every builder is static and keeps no state between calls.
 */
package org.teleal.cling.support.playqueue.callback.backup;

import com.galsaza.action.rhapsody.AccountManager;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;

import java.util.List;

import org.logging.Logger;
import org.teleal.cling.support.playqueue.callback.PlayListXmlBuilder;
import org.teleal.cling.support.playqueue.callback.model.QueueItemInfo;
import org.teleal.cling.support.playqueue.callback.source.QualityDefaults;
import org.teleal.cling.support.playqueue.callback.source.TextUtils2;

public class QueueContextXml {

	/**
	 * Radio-style backup whose login name is read from the iHeart account store instead of the
	 * queue info. Each text field goes through normalizeText and then encodeXml, so the caller
	 * passes raw values. Numeric fields such as trackNumber, quality, searchPage and pageCount are
	 * concatenated as they are.
	 */
	public static String getRadioBackupQueueXml(QueueItemInfo queueInfo) {
		Logger.log("UPNP-SEARCH", "getBackupQueueContextForRadio");
		String queue = "";

		queue += "<?xml version=\"1.0\" ?>";
		queue += "<PlayList>";
		queue += "<ListName>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.name)) + "</ListName>";
		queue += "<ListInfo>";
		// The Radio flag is always the literal 0 in this builder and in the other radio-style
		// builders below.
		queue += "<Radio>" + 0 + "</Radio>";
		queue += "<SourceName>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.source)) + "</SourceName>";
		queue += "<Group_name>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.groupName)) + "</Group_name>";
		queue += "<SrcParent>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.srcParent)) + "</SrcParent>";
		queue += "<StationID>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.stationId)) + "</StationID>";
		queue += "<TrackNumber>" + queueInfo.trackNumber + "</TrackNumber>";
		queue += "<SearchUrl>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.searchUrl)) + "</SearchUrl>";
		String username = IHeartAccountStore.getInstance().getAccount().name;
		// A missing account name becomes an empty string, so Login_username is still written, just
		// with no text.
		if (username == null)
			username = "";
		queue += "<Login_username>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(username)) + "</Login_username>";
		queue += "<Quality>" + queueInfo.quality + "</Quality>";
		queue += "<CurrentPage>" + queueInfo.searchPage + "</CurrentPage>";
		queue += "<TotalPages>" + queueInfo.pageCount + "</TotalPages>";
		queue += "</ListInfo>";
		// No track entries are written; only the list context (station, search URL, page position)
		// is saved.
		queue += "<Tracks/>";
		queue += "</PlayList>";
		return queue;
	}

	/**
	 * Same layout as getRadioBackupQueueXml, including Group_name and SrcParent, except that the
	 * login name comes from queueInfo.spare and no account store is consulted.
	 */
	public static String getRadioBackupQueueXmlForUser(QueueItemInfo queueInfo) {
		Logger.log("UPNP-SEARCH", "getBackupQueueContextForRadio");
		String queue = "";

		queue += "<?xml version=\"1.0\" ?>";
		queue += "<PlayList>";
		queue += "<ListName>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.name)) + "</ListName>";
		queue += "<ListInfo>";
		queue += "<Radio>" + 0 + "</Radio>";
		queue += "<SourceName>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.source)) + "</SourceName>";
		queue += "<Group_name>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.groupName)) + "</Group_name>";
		queue += "<SrcParent>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.srcParent)) + "</SrcParent>";
		queue += "<StationID>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.stationId)) + "</StationID>";
		queue += "<TrackNumber>" + queueInfo.trackNumber + "</TrackNumber>";
		queue += "<SearchUrl>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.searchUrl)) + "</SearchUrl>";
		String username = queueInfo.spare;
		if (username == null)
			username = "";
		queue += "<Login_username>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(username)) + "</Login_username>";
		queue += "<Quality>" + queueInfo.quality + "</Quality>";
		queue += "<CurrentPage>" + queueInfo.searchPage + "</CurrentPage>";
		queue += "<TotalPages>" + queueInfo.pageCount + "</TotalPages>";
		queue += "</ListInfo>";
		queue += "<Tracks/>";
		queue += "</PlayList>";
		return queue;
	}

	/**
	 * Generic backup that has no Radio, StationID or Login_username elements and no Tracks
	 * element. It adds LastPlayIndex and keeps TrackNumber and the paging fields.
	 */
	public static String getBackupQueueXml(QueueItemInfo queueInfo) {
		Logger.log("UPNP-SEARCH", "getBackupQueueContext");
		String queue = "";
		queue += "<?xml version=\"1.0\" ?>";
		queue += "<PlayList>";
		queue += "<ListName>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.name)) + "</ListName>";
		queue += "<ListInfo>";
		queue += "<SourceName>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.source)) + "</SourceName>";
		queue += "<SearchUrl>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.searchUrl)) + "</SearchUrl>";
		// Quality comes from the ordinal of QualityDefaults.defaultQuality, not from
		// queueInfo.quality, so every backup from this method records the same quality value.
		queue += "<Quality>" + QualityDefaults.defaultQuality.ordinal() + "</Quality>";
		queue += "<LastPlayIndex>" + queueInfo.lastPlayIndex + "</LastPlayIndex>";
		queue += "<TrackNumber>" + queueInfo.trackNumber + "</TrackNumber>";
		queue += "<CurrentPage>" + queueInfo.searchPage + "</CurrentPage>";
		queue += "<TotalPages>" + queueInfo.pageCount + "</TotalPages>";
		queue += "</ListInfo>";
		queue += "</PlayList>";
		return queue;
	}

	/**
	 * This method and the three after it only log under the IHEART_NEW tag and return whatever
	 * their PlayListXmlBuilder method produces from the queue info and item list.
	 */
	public static String getTtpodBackupQueueXml(QueueItemInfo queueInfo, List<AlbumInfo> items) {
		Logger.log("IHEART_NEW", "getTTPODBackupQueueContext");
		return PlayListXmlBuilder.buildModelPlayList(queueInfo, items);
	}

	public static String getTfCardBackupQueueXml(QueueItemInfo queueInfo, List<AlbumInfo> items) {
		Logger.log("IHEART_NEW", "getTFCardBackupQueueContext");
		return PlayListXmlBuilder.buildModelPlayListNoTracks(queueInfo, items);
	}

	public static String getOtherCustomBackupQueueXml(QueueItemInfo queueInfo, List<AlbumInfo> items) {
		Logger.log("IHEART_NEW", "getOtherCustomBackupQueueContext");
		return PlayListXmlBuilder.buildGroupPlayList(queueInfo, items);
	}

	public static String getTidalBackupQueueXml(QueueItemInfo queueInfo, List<AlbumInfo> items) {
		Logger.log("IHEART_NEW", "getTidalBackupQueueContext");
		return PlayListXmlBuilder.buildModelPlayListWithIds(queueInfo, items);
	}

	/**
	 * Like getRadioBackupQueueXml but with no Group_name element. SrcParent is filled from
	 * queueInfo.name rather than from srcParent.
	 */
	public static String getIheartRadioBackupQueueXml(QueueItemInfo queueInfo) {
		Logger.log("IHEART_NEW", "getBackupQueueContextForRadio");
		String queue = "";

		queue += "<?xml version=\"1.0\" ?>";
		queue += "<PlayList>";
		queue += "<ListName>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.name)) + "</ListName>";
		queue += "<ListInfo>";
		queue += "<Radio>" + 0 + "</Radio>";
		queue += "<SourceName>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.source)) + "</SourceName>";
		queue += "<SrcParent>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.name)) + "</SrcParent>";
		queue += "<StationID>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.stationId)) + "</StationID>";
		queue += "<TrackNumber>" + queueInfo.trackNumber + "</TrackNumber>";
		queue += "<SearchUrl>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.searchUrl)) + "</SearchUrl>";
		String username = IHeartAccountStore.getInstance().getAccount().name;
		if (username == null)
			username = "";
		queue += "<Login_username>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(username)) + "</Login_username>";
		queue += "<Quality>" + queueInfo.quality + "</Quality>";
		queue += "<CurrentPage>" + queueInfo.searchPage + "</CurrentPage>";
		queue += "<TotalPages>" + queueInfo.pageCount + "</TotalPages>";
		queue += "</ListInfo>";
		queue += "<Tracks/>";
		queue += "</PlayList>";
		return queue;
	}

	/**
	 * Same layout as the iHeart builder, with SrcParent also taken from queueInfo.name. The login
	 * name is looked up per device in the account manager.
	 */
	public static String getRhapsodyBackupQueueXml(QueueItemInfo queueInfo) {
		Logger.log("RHAPSODY", "getBackupQueueContextRhapsody");
		String queue = "";

		queue += "<?xml version=\"1.0\" ?>";
		queue += "<PlayList>";
		queue += "<ListName>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.name)) + "</ListName>";
		queue += "<ListInfo>";
		queue += "<Radio>" + 0 + "</Radio>";
		queue += "<SourceName>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.source)) + "</SourceName>";
		queue += "<SrcParent>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.name)) + "</SrcParent>";
		queue += "<StationID>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.stationId)) + "</StationID>";
		queue += "<TrackNumber>" + queueInfo.trackNumber + "</TrackNumber>";
		queue += "<SearchUrl>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(queueInfo.searchUrl)) + "</SearchUrl>";
		// The lookup key is the uuid of the application's current device plus the Rhapsody service
		// name, so the result depends on which device is selected when this runs.
		String username = AccountManager.getInstance().getUserInfo(WAApplication.instance.currentDevice.uuid,
				RhapsodyApi.serviceName).username;
		if (username == null)
			username = "";
		queue += "<Login_username>" + PlayListXmlBuilder.XmlEscaper.encodeXml(TextUtils2.normalizeText(username)) + "</Login_username>";
		queue += "<Quality>" + queueInfo.quality + "</Quality>";
		queue += "<CurrentPage>" + queueInfo.searchPage + "</CurrentPage>";
		queue += "<TotalPages>" + queueInfo.pageCount + "</TotalPages>";
		queue += "</ListInfo>";
		queue += "<Tracks/>";
		queue += "</PlayList>";
		return queue;
	}
}
