/*
 * Builds the XML PlayList documents, returned as strings, that describe a play queue. Each public
 * static method takes a source item (SourceItemBase) or a saved queue model (QueueItemInfo), plus
 * tracks where the variant uses them. It writes an XML header, a ListInfo block and, in many
 * variants, a Tracks block of numbered Track elements whose metadata comes from AlbumInfoMapper.
 * Text values go through TextUtils2.toSafeString and then XmlEscaper.encodeXml. Several
 * SourceItemBase variants overwrite o.searchUrl, and some overwrite o.quality, on the passed
 * object, so the caller's object keeps those values after the call. Some variants also read a user
 * name from account singletons, which must already hold user info.
 */
package org.teleal.cling.support.playqueue.callback;

import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.rhapsody.AccountManager;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.tidal.TidalSessionManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.EQuality;
import org.teleal.cling.support.playqueue.callback.model.QueueItemInfo;
import org.teleal.cling.support.playqueue.callback.source.QualityDefaults;

/**
 * The class has no fields, so its only shared state is the objects passed in and the account
 * singletons it reads. The builders do not depend on each other and need no call order.
 */
public class PlayListXmlBuilder {


    /**
     * Builds a header-only list with TrackNumber 0, Quality 0 and no Tracks element. Radio is 1
     * when o.disabled is true and 0 otherwise, Type comes from o.rating, and CurrentPage and
     * TotalPages come from o.pageIndex and o.pageSize. For example, pageIndex 2 and pageSize 5
     * give CurrentPage 2 and TotalPages 5.
     */
    public static String buildEmptyPlayList(SourceItemBase o){
        StringBuffer listInfo = new StringBuffer();
        listInfo.append("<?xml version=\"1.0\" ?>").append("<PlayList>")
                .append("<ListName>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.name)) + "</ListName>").append("<ListInfo>");
            // Replaces o.searchUrl on the caller's object with its encodeXml result, and a null
            // becomes empty text. The SearchUrl element below uses the field without encoding it
            // again. A second build on the same object applies encodeXml to the already encoded
            // value.
            o.searchUrl = o.searchUrl == null ? "" :  XmlEscaper.encodeXml(o.searchUrl);

        // getAccount: an empty account when the speaker has no iHeartRadio user (getUserInfo is then null)
        String userName = IHeartAccountStore.getInstance().getAccount().name;

        // The page numbers are turned into text with + "" before toSafeString, so a pageIndex of 0
        // is written as the text 0 rather than being dropped.
        return  listInfo.append("<Radio>" +  XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.disabled ? "1" : "0")) + "</Radio>")
                .append("<SourceName>" +  XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.source)) + "</SourceName>").append("<TrackNumber>0</TrackNumber>")
                .append("<SearchUrl>"+ org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.searchUrl) + "</SearchUrl>")
                .append("<Type>"+ org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.rating) + "</Type>")
                .append("<Quality>0</Quality>")
                .append("<CurrentPage>"+org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.pageIndex + "")+"</CurrentPage>")
                .append("<TotalPages>"+org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.pageSize + "")+"</TotalPages>")
                .append("</ListInfo>").append("</PlayList>").toString();
    }
    /**
     * Builds a full list with one TrackN element per track. TrackNumber is tracks.size(), or 0 for
     * a null list, and Quality is the ordinal of QualityDefaults.defaultQuality. Each track
     * carries a Source, URL, Id, an optional RemoteUUID, a search Key and Metadata.
     */
    public static String buildTrackPlayList(SourceItemBase o, List<AlbumInfo> tracks){
        StringBuffer listInfo = new StringBuffer();
        listInfo.append("<?xml version=\"1.0\" ?>");
        listInfo.append("<PlayList>");
        listInfo.append("<ListName>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.name)) + "</ListName>");
        listInfo.append("<ListInfo>");
        listInfo.append("<Radio>" + (o.disabled ? 1 : 0) + "</Radio>");
        int trackNumber = tracks == null ? 0 : tracks.size();
        // Same in-place rewrite of o.searchUrl as in buildEmptyPlayList, so the object passed in
        // is changed by this call.
        o.searchUrl = o.searchUrl == null ? "" :  XmlEscaper.encodeXml(o.searchUrl);
        listInfo.append("<SourceName>"+ XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.source)) + "</SourceName>");
        listInfo.append("<TrackNumber>"+trackNumber+"</TrackNumber>");
        listInfo.append("<SearchUrl>" + org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.searchUrl)+"</SearchUrl>");
        listInfo.append("<Quality>"+QualityDefaults.defaultQuality.ordinal() +"</Quality>");
        listInfo.append("</ListInfo>");

        // The Tracks element is written only for a non-empty list, so a null or empty list still
        // yields a well-formed PlayList whose TrackNumber is 0.
        if (tracks != null && tracks.size() > 0){
            listInfo.append("<Tracks>");
            for (int i=0 ; i < tracks.size() ; i++){
                AlbumInfo track = tracks.get(i);
                StringBuffer trackBuffer = new StringBuffer();
                // Track element names are 1-based. The third track (i = 2) becomes
                // <Track3>...</Track3>, and the closing tag reuses the same k so that the pair
                // matches.
                int k = i + 1;
                trackBuffer.append("<Track"+ k +">");
                trackBuffer.append("<Source>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(track.sourceType)) + "</Source>");
                trackBuffer.append("<URL>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(track.playUri)) + "</URL>");
                trackBuffer.append("<Source>"+ XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(track.sourceType)) + "</Source>");
                trackBuffer.append("<Id>"+track.song_id+"</Id>");

                // sourceType must be non-null here, because contains is called on it directly; the
                // Source element above passes it through toSafeString instead. When sourceType
                // contains SourceNames.PREFIX, a RemoteUUID element holding
                // SourceNames.REMOTE_LOCAL is added.
                if(track.sourceType.contains(org.teleal.cling.support.playqueue.callback.source.SourceNames.PREFIX)){
                    trackBuffer.append("<RemoteUUID>"+ org.teleal.cling.support.playqueue.callback.source.SourceNames.REMOTE_LOCAL+"</RemoteUUID>");
                }

                // Title and artist are URL-encoded first, so spaces become '+' and reserved
                // characters become %XX. If the UTF-8 encoding were unsupported, the value would
                // stay empty. A null title or artist makes URLEncoder throw NullPointerException,
                // which these blocks do not catch, so both must be set.
                String title = "";
                try {
                    title = URLEncoder.encode(track.title, "UTF-8");
                } catch (UnsupportedEncodingException e1) {

                }
                String artist = "";
                try {
                    artist = URLEncoder.encode(track.artist, "UTF-8");
                } catch (UnsupportedEncodingException e1) {

                }
                // The key joins the encoded title and artist with one literal space, and
                // replaceAll turns that space into %20. For example, title "a b" and artist "c"
                // give q=a+b c, and then q=a+b%20c.
                String Key = String.format("http://so.ard.iyyin.com/s/song_with_out?q=%s %s&size=50&page=1",title,artist);
                Key = Key.replaceAll(" ", "%20");
                try {
                    // The whole key is URL-encoded again before it goes into the Key element, so
                    // the % of %20 becomes %25. The output of URLEncoder holds only letters,
                    // digits, '.', '-', '*', '_', '+' and '%', so the value needs no XML encoding.
                    String key = URLEncoder.encode(Key, "UTF-8");
                    trackBuffer.append("<Key>"+key+"</Key>");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                trackBuffer.append("<Metadata>");
                // If createMetadata throws, the stack trace is printed and the Metadata element is
                // left empty. The track is still written, so one failing track does not stop the
                // rest of the list.
                try {
                    trackBuffer.append(org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper.createMetadata(track, o.disabled));
                } catch (Exception e) {
                    e.printStackTrace();
                    trackBuffer.append("");
                }
                trackBuffer.append("</Metadata>");
                trackBuffer.append("</Track"+ k +">");
                listInfo.append(trackBuffer.toString());
            }
            listInfo.append("</Tracks>");
        }
        listInfo.append("</PlayList>");

        writeDebugFile(false, listInfo.toString());
        return listInfo.toString();
    }
    
    /**
     * Like buildTrackPlayList, but it adds the session user name as Login_username and uses a
     * fixed Quality, the ordinal of EQuality.COMPRESS_DEFINITION. The paging fields are fixed:
     * LastPlayIndex is 1 and UpdateTime, SwitchPageMode, CurrentPage and TotalPages are 0. Each
     * track is written in the order URL, Metadata, Id, optional isVideo, Source.
     */
    public static String buildAccountPlayList(SourceItemBase o, List<AlbumInfo> tracks)
    {
    	StringBuffer listInfo = new StringBuffer();
        listInfo.append("<?xml version=\"1.0\" ?>");
        listInfo.append("<PlayList>");
        listInfo.append("<ListName>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.name)) + "</ListName>");
        listInfo.append("<ListInfo>");
    	int disabled = o.disabled ? 1: 0;
        // getUserInfo() must return an object here, because its username is read without a check.
        // Only a null username is turned into empty text, in the Login_username line below.
        String userName = TidalSessionManager.getInstance().getUserInfo().username;
    	listInfo.append("<Radio>" + disabled + "</Radio>");
        int trackNumber = tracks == null ? 0 : tracks.size();
        o.searchUrl = o.searchUrl == null ? "" :  XmlEscaper.encodeXml(o.searchUrl);
        listInfo.append("<SourceName>"+ XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.source)) + "</SourceName>");
        listInfo.append("<SearchUrl>" + org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.searchUrl)+"</SearchUrl>");
        listInfo.append("<Login_username>"+XmlEscaper.encodeXml((org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(userName == null ? "" : userName)))+"</Login_username>");
        listInfo.append("<TrackNumber>"+trackNumber+"</TrackNumber>");
        listInfo.append("<Quality>" + EQuality.COMPRESS_DEFINITION.ordinal() + "</Quality>");
        listInfo.append("<UpdateTime>" + 0 + "</UpdateTime>");
        listInfo.append("<LastPlayIndex>" + 1 + "</LastPlayIndex>");
        listInfo.append("<SwitchPageMode>" + 0 + "</SwitchPageMode>");
        listInfo.append("<CurrentPage>" + 0 + "</CurrentPage>");
        listInfo.append("<TotalPages>" + 0 + "</TotalPages>");
        listInfo.append("</ListInfo>");

        // As in the other loops, Track numbering starts at 1. A list of two tracks therefore
        // yields Track1 and Track2 inside Tracks, with TrackNumber 2 in the header.
        if (tracks != null && tracks.size() > 0){
            listInfo.append("<Tracks>");
            for (int i=0 ; i < tracks.size() ; i++){
                AlbumInfo track = tracks.get(i);
                StringBuffer trackBuffer = new StringBuffer();
                int k = i + 1;
                trackBuffer.append("<Track"+ k +">");
                trackBuffer.append("<URL>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(track.playUri)) + "</URL>");
                trackBuffer.append("<Metadata>");
                try {
                    trackBuffer.append(org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper.createMetadata(track, o.disabled));
                } catch (Exception e) {
                    e.printStackTrace();
                    trackBuffer.append("");
                }
                trackBuffer.append("</Metadata>");
                trackBuffer.append("<Id>"+track.song_id+"</Id>");
                // The isVideo element is written, as 1, only for video tracks. Audio tracks get no
                // isVideo element at all rather than a 0.
                if(track.isVideo)
                    trackBuffer.append("<isVideo>"+1+"</isVideo>");
                trackBuffer.append("<Source>"+ XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(track.sourceType)) + "</Source>");
                trackBuffer.append("</Track"+ k +">");
                listInfo.append(trackBuffer.toString());
            }
            listInfo.append("</Tracks>");
        }
        listInfo.append("</PlayList>");

        return listInfo.toString();
    }

    /**
     * Has the same layout as buildQueuePlayList, with fixed paging values and a forced
     * COMPRESS_DEFINITION quality. The only difference is that each track's metadata comes from
     * AlbumInfoMapper.createAlternateMetadata.
     */
    public static String buildQualityPlayList(SourceItemBase o, List<AlbumInfo> tracks){
        StringBuffer listInfo = new StringBuffer();
        listInfo.append("<?xml version=\"1.0\" ?>");
        listInfo.append("<PlayList>");
        listInfo.append("<ListName>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.name)) + "</ListName>");
        listInfo.append("<ListInfo>");
        int disabled = o.disabled ? 1: 0;
        listInfo.append("<Radio>" + disabled + "</Radio>");
        int trackNumber = tracks == null ? 0 : tracks.size();
        o.searchUrl = o.searchUrl == null ? "" :  XmlEscaper.encodeXml(o.searchUrl);
        // Overwrites o.quality on the caller's object with the ordinal of COMPRESS_DEFINITION as
        // text. The Quality element, and any later reader of o.quality, sees that value whatever
        // the field held before.
        o.quality = EQuality.COMPRESS_DEFINITION.ordinal() + "";
        listInfo.append("<SourceName>"+ XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.source)) + "</SourceName>");
        listInfo.append("<SearchUrl>" + org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.searchUrl)+"</SearchUrl>");
        listInfo.append("<TrackNumber>"+trackNumber+"</TrackNumber>");
        listInfo.append("<Quality>" + o.quality + "</Quality>");
        listInfo.append("<UpdateTime>" + 0 + "</UpdateTime>");
        listInfo.append("<LastPlayIndex>" + 1 + "</LastPlayIndex>");
        listInfo.append("<SwitchPageMode>" + 0 + "</SwitchPageMode>");
        listInfo.append("<CurrentPage>" + 0 + "</CurrentPage>");
        listInfo.append("<TotalPages>" + 0 + "</TotalPages>");
        listInfo.append("</ListInfo>");

        if (tracks != null && tracks.size() > 0){
            listInfo.append("<Tracks>");
            for (int i=0 ; i < tracks.size() ; i++){
                AlbumInfo track = tracks.get(i);
                StringBuffer trackBuffer = new StringBuffer();
                int k = i + 1;
                trackBuffer.append("<Track"+ k +">");
                trackBuffer.append("<URL>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(track.playUri)) + "</URL>");
                trackBuffer.append("<Metadata>");
                try {
                    // createAlternateMetadata is the only change from the loop in
                    // buildQueuePlayList. A failure still leaves an empty Metadata element and
                    // keeps the track.
                    trackBuffer.append(org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper.createAlternateMetadata(track, o.disabled));
                } catch (Exception e) {
                    e.printStackTrace();
                    trackBuffer.append("");
                }
                trackBuffer.append("</Metadata>");
                trackBuffer.append("<Id>"+track.song_id+"</Id>");
                trackBuffer.append("<Source>"+ XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(track.sourceType)) + "</Source>");
                trackBuffer.append("</Track"+ k +">");
                listInfo.append(trackBuffer.toString());
            }
            listInfo.append("</Tracks>");
        }
        listInfo.append("</PlayList>");

        return listInfo.toString();
    }

    /**
     * Writes a full ListInfo with the Radio flag, a forced COMPRESS_DEFINITION quality and fixed
     * paging values: LastPlayIndex 1 and UpdateTime, SwitchPageMode, CurrentPage and TotalPages 0.
     * Each track is then written as URL, Metadata, Id and Source.
     */
    public static String buildQueuePlayList(SourceItemBase o, List<AlbumInfo> tracks){
        StringBuffer listInfo = new StringBuffer();
        listInfo.append("<?xml version=\"1.0\" ?>");
        listInfo.append("<PlayList>");
        listInfo.append("<ListName>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.name)) + "</ListName>");
        listInfo.append("<ListInfo>");
        int disabled = o.disabled ? 1: 0;
        listInfo.append("<Radio>" + disabled + "</Radio>");
        int trackNumber = tracks == null ? 0 : tracks.size();
        o.searchUrl = o.searchUrl == null ? "" : XmlEscaper.encodeXml(o.searchUrl);
        // As in buildQualityPlayList, o.quality is overwritten on the passed object before Quality
        // is written from it.
        o.quality = EQuality.COMPRESS_DEFINITION.ordinal() + "";
        listInfo.append("<SourceName>"+ XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.source)) + "</SourceName>");
        listInfo.append("<SearchUrl>" + org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.searchUrl)+"</SearchUrl>");
        listInfo.append("<TrackNumber>"+trackNumber+"</TrackNumber>");
        listInfo.append("<Quality>" + o.quality + "</Quality>");
        listInfo.append("<UpdateTime>" + 0 + "</UpdateTime>");
        listInfo.append("<LastPlayIndex>" + 1 + "</LastPlayIndex>");
        listInfo.append("<SwitchPageMode>" + 0 + "</SwitchPageMode>");
        listInfo.append("<CurrentPage>" + 0 + "</CurrentPage>");
        listInfo.append("<TotalPages>" + 0 + "</TotalPages>");
        listInfo.append("</ListInfo>");

        if (tracks != null && tracks.size() > 0){
            listInfo.append("<Tracks>");
            for (int i=0 ; i < tracks.size() ; i++){
                AlbumInfo track = tracks.get(i);
                StringBuffer trackBuffer = new StringBuffer();
                int k = i + 1;
                trackBuffer.append("<Track"+ k +">");
                trackBuffer.append("<URL>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(track.playUri)) + "</URL>");
                trackBuffer.append("<Metadata>");
                try {
                    trackBuffer.append(org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper.createMetadata(track, o.disabled));
                } catch (Exception e) {
                    e.printStackTrace();
                    trackBuffer.append("");
                }
                trackBuffer.append("</Metadata>");
                trackBuffer.append("<Id>"+track.song_id+"</Id>");
                trackBuffer.append("<Source>"+ XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(track.sourceType)) + "</Source>");
                trackBuffer.append("</Track"+ k +">");
                listInfo.append(trackBuffer.toString());
            }
            listInfo.append("</Tracks>");
        }
        listInfo.append("</PlayList>");


        return listInfo.toString();
    }


    /**
     * Builds a track-less list that carries the account user name for the current device. It
     * always writes TrackNumber 0, Quality 1, CurrentPage and TotalPages 1, and an empty Tracks
     * element, and it has no Radio element.
     */
    public static String buildLoginPlayList(SourceItemBase o) {
        StringBuffer listInfo = new StringBuffer();
        listInfo.append("<?xml version=\"1.0\" ?>")
                .append("<PlayList>")
                .append("<ListName>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.name)) + "</ListName>")
                .append("<ListInfo>");
        o.searchUrl = o.searchUrl == null ? "" :  XmlEscaper.encodeXml(o.searchUrl);
        // Looks the account up by the UUID of WAApplication.instance.currentDevice and a fixed
        // service name. currentDevice and the returned user info must both be non-null, or this
        // line throws. A null username is turned into empty text on the next line.
        String accountUserName = AccountManager.getInstance().getUserInfo(WAApplication.instance.currentDevice.uuid, RhapsodyApi.serviceName).username;

        String userName = accountUserName == null ? "" : accountUserName;
        return  listInfo.append("<SourceName>" +  XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.source)) + "</SourceName>")
                .append("<SearchUrl>"+ org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.searchUrl) + "</SearchUrl>")
                .append("<Login_username>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(userName)) + "</Login_username>")
                .append("<MarkSearch>0</MarkSearch>")
                .append("<TrackNumber>0</TrackNumber>")
                .append("<Quality>1</Quality>")
                .append("<LastPlayIndex>0</LastPlayIndex>")
                .append("<SwitchPageMode>0</SwitchPageMode>")
                .append("<CurrentPage>" +1+"</CurrentPage>")
                .append("<TotalPages>" +1 +"</TotalPages>")
                .append("</ListInfo>")
                .append("<Tracks></Tracks>")
                .append("</PlayList>").toString();
    }

    /**
     * Has the same layout as buildLoginPlayList, but reads the user name from another account
     * manager singleton. CurrentPage and TotalPages are copied from o.pageIndex and o.pageSize
     * instead of being fixed at 1.
     */
    public static String buildUserNamePlayList(SourceItemBase o) {
        StringBuffer listInfo = new StringBuffer();
        listInfo.append("<?xml version=\"1.0\" ?>")
                .append("<PlayList>")
                .append("<ListName>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.name)) + "</ListName>")
                .append("<ListInfo>");
        o.searchUrl = o.searchUrl == null ? "" :  XmlEscaper.encodeXml(o.searchUrl);
        // getUserInfo() must return an object, because user_name is read directly. A null
        // user_name is replaced by empty text before it is encoded.
        String userName = DeezerAccountManager.getInstance().getUserInfo().user_name;
        userName = (userName == null ? "" : userName);
        return  listInfo.append("<SourceName>" +  XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.source)) + "</SourceName>")
                .append("<SearchUrl>"+ org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.searchUrl) + "</SearchUrl>")
                .append("<Login_username>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(userName)) + "</Login_username>")
                .append("<MarkSearch>0</MarkSearch>")
                .append("<TrackNumber>0</TrackNumber>")
                .append("<Quality>1</Quality>")
                .append("<LastPlayIndex>0</LastPlayIndex>")
                .append("<SwitchPageMode>0</SwitchPageMode>")
                .append("<CurrentPage>" + o.pageIndex +"</CurrentPage>")
                .append("<TotalPages>" + o.pageSize +"</TotalPages>")
                .append("</ListInfo>")
                .append("<Tracks></Tracks>")
                .append("</PlayList>").toString();
    }

    /**
     * Like buildQueuePlayList, but Quality is copied from o.quality as it stands, LastPlayIndex is
     * 0 and a Login_username element is added. The o.visible flag decides whether any tracks are
     * sent.
     */
    public static String buildConditionalPlayList(SourceItemBase o, List<AlbumInfo> tracks){
        StringBuffer listInfo = new StringBuffer();
        listInfo.append("<?xml version=\"1.0\" ?>");
        listInfo.append("<PlayList>");
        listInfo.append("<ListName>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.name)) + "</ListName>");
        listInfo.append("<ListInfo>");
        o.searchUrl = o.searchUrl == null ? "" : XmlEscaper.encodeXml(o.searchUrl);
        int disabled = o.disabled ? 1 : 0;
        // getUserInfo() must return an object, because .name is read without a check. Unlike the
        // other user-name variants, the name is passed straight to toSafeString here.
        String userName = IHeartAccountStore.getInstance().getUserInfo().name;
        listInfo.append("<Radio>" + disabled + "</Radio>");
        listInfo.append("<SourceName>"+ XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.source)) + "</SourceName>");
        listInfo.append("<SearchUrl>" + org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.searchUrl)+"</SearchUrl>");
        listInfo.append("<Login_username>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(userName)) + "</Login_username>");
        // TrackNumber counts tracks only when o.visible is true. A hidden item with 5 tracks
        // reports 0, which matches the early return below that leaves out the Tracks block.
        int trackNumber = o.visible && tracks != null ? tracks.size() : 0;
        listInfo.append("<TrackNumber>" + trackNumber + "</TrackNumber>");
        listInfo.append("<Quality>"+o.quality+"</Quality>");
        listInfo.append("<UpdateTime>" + 0 + "</UpdateTime>");
        listInfo.append("<LastPlayIndex>" + 0 + "</LastPlayIndex>");
        listInfo.append("<SwitchPageMode>" + 0 + "</SwitchPageMode>");
        listInfo.append("<CurrentPage>" + 0 + "</CurrentPage>");
        listInfo.append("<TotalPages>" + 0 + "</TotalPages>");
        listInfo.append("</ListInfo>");
        // Without the visible flag only the list header is sent
        if(!o.visible){
            listInfo.append("</PlayList>");
            return listInfo.toString();
        }

        if (tracks != null && tracks.size() > 0){
            listInfo.append("<Tracks>");
            for (int i=0 ; i < tracks.size() ; i++){
                AlbumInfo track = tracks.get(i);
                StringBuffer trackBuffer = new StringBuffer();
                int k = i + 1;
                trackBuffer.append("<Track"+ k +">");
                trackBuffer.append("<URL>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(track.playUri)) + "</URL>");
                trackBuffer.append("<Metadata>");
                try {
                    trackBuffer.append(org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper.createMetadata(track, o.disabled));
                } catch (Exception e) {
                    e.printStackTrace();
                    trackBuffer.append("");
                }
                trackBuffer.append("</Metadata>");
                trackBuffer.append("<Id>"+track.song_id+"</Id>");
                trackBuffer.append("<Source>"+ XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(track.sourceType)) + "</Source>");
                trackBuffer.append("</Track"+ k +">");
                listInfo.append(trackBuffer.toString());
            }
            listInfo.append("</Tracks>");
        }
        listInfo.append("</PlayList>");


        return listInfo.toString();
    }

    /**
     * Builds a one-track list. TrackNumber is always 1, even when track is null, in which case no
     * Tracks element follows. The track is written as Track1 with Source, URL and Metadata only,
     * with no Id, RemoteUUID or Key.
     */
    public static String buildSingleTrackPlayList(SourceItemBase o, AlbumInfo track){
        StringBuffer listInfo = new StringBuffer();
        listInfo.append("<?xml version=\"1.0\" ?>");
        listInfo.append("<PlayList>");
        listInfo.append("<ListName>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.name)) + "</ListName>");
        listInfo.append("<ListInfo>");
        int disabled = o.disabled ? 1: 0;
        listInfo.append("<Radio>" + disabled + "</Radio>");

        o.searchUrl = o.searchUrl == null ? "" :  XmlEscaper.encodeXml(o.searchUrl);
        listInfo.append("<SourceName>"+ XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.source)) + "</SourceName>");
        int trackNumber = 1;
        listInfo.append("<TrackNumber>"+trackNumber+"</TrackNumber>");
        listInfo.append("<SearchUrl>" + org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.searchUrl)+"</SearchUrl>");
        listInfo.append("<Quality>"+QualityDefaults.defaultQuality.ordinal() +"</Quality>");
        listInfo.append("</ListInfo>");

        // Nothing is escaped until after this null check, so a null track yields a header-only
        // list rather than an exception.
        if (track != null){
            listInfo.append("<Tracks>");
            StringBuffer trackBuffer = new StringBuffer();
            int k = 1;
            trackBuffer.append("<Track"+ k +">");
            trackBuffer.append("<Source>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(track.sourceType)) + "</Source>");
            trackBuffer.append("<URL>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(track.playUri)) + "</URL>");
            trackBuffer.append("<Metadata>");
            try {
                trackBuffer.append(org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper.createMetadata(track, o.disabled));
            } catch (Exception e) {
                e.printStackTrace();
                trackBuffer.append("");
            }
            trackBuffer.append("</Metadata>");
            trackBuffer.append("</Track"+ k +">");
            listInfo.append(trackBuffer.toString());
            listInfo.append("</Tracks>");
        }
        listInfo.append("</PlayList>");

        writeDebugFile(false, listInfo.toString());
        return listInfo.toString();
    }

    /**
     * Builds the list from a saved QueueItemInfo instead of a SourceItemBase. The model's
     * searchUrl is encoded straight into the element, so the model is not changed, unlike the
     * SourceItemBase variants.
     */
    public static String buildModelPlayList(QueueItemInfo modelQueueModel, List<AlbumInfo> tracks){
        String listName = modelQueueModel.name;
        String sourceName = modelQueueModel.source;
        String searchUrl = modelQueueModel.searchUrl;

        StringBuffer listInfo = new StringBuffer();
        listInfo.append("<?xml version=\"1.0\" ?>");
        listInfo.append("<PlayList>");
        listInfo.append("<ListName>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(listName)) + "</ListName>");
        listInfo.append("<ListInfo>");
        int trackNumber = tracks == null ? 0 : tracks.size();
        listInfo.append("<SourceName>" +XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(sourceName))+ "</SourceName>");
        listInfo.append("<TrackNumber>" + trackNumber +"</TrackNumber>");
        listInfo.append("<SearchUrl>"+ XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(searchUrl)) +"</SearchUrl>");
        listInfo.append("<Quality>"+QualityDefaults.defaultQuality.ordinal() +"</Quality>");
        // The paging values are written as the model holds them, with no range check. A model with
        // lastPlayIndex 3, searchPage 2 and pageCount 4 yields LastPlayIndex 3, CurrentPage 2 and
        // TotalPages 4.
        listInfo.append("<LastPlayIndex>" +modelQueueModel.lastPlayIndex +"</LastPlayIndex>");
        listInfo.append("<CurrentPage>" +modelQueueModel.searchPage +"</CurrentPage>");
        listInfo.append("<TotalPages>" +modelQueueModel.pageCount +"</TotalPages>");
        listInfo.append("</ListInfo>");

        if (tracks != null && tracks.size() > 0){
            listInfo.append("<Tracks>");
            // Logs the track count, and then for each track whether its metadata was built, under
            // the MTrack tag, which helps match a missing Metadata element to its index.
            org.log.LogUtil.info("MTrack","totlen:"+tracks.size());
            for (int i=0 ; i < tracks.size() ; i++){
                AlbumInfo track = tracks.get(i);
                StringBuffer trackBuffer = new StringBuffer();
                int k = i + 1;
                trackBuffer.append("<Track"+ k +">");
                // Every track gets the list's source name as its Source, not track.sourceType, so
                // all tracks in this list report the same source.
                trackBuffer.append("<Source>"+ XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(sourceName)) + "</Source>");
                trackBuffer.append("<URL>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(track.playUri)) + "</URL>");
                trackBuffer.append("<Metadata>");
                try {
                    // Metadata is always built with false as the second argument here, because
                    // QueueItemInfo supplies no disabled flag.
                    trackBuffer.append(org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper.createMetadata(track,false));
                    org.log.LogUtil.info("MTrack","success:tracklist:"+i);
                } catch (Exception e) {
                    org.log.LogUtil.info("MTrack","error:tracklist:"+i);
                    e.printStackTrace();
                    trackBuffer.append("");
                }
                trackBuffer.append("</Metadata>");
                trackBuffer.append("</Track"+ k +">");
                listInfo.append(trackBuffer.toString());
            }
            listInfo.append("</Tracks>");
        }
        listInfo.append("</PlayList>");

        writeDebugFile(false, listInfo.toString());
        return listInfo.toString();
    }    
    
    /**
     * Builds a group list from a QueueItemInfo with a fixed Group_name and no SearchUrl element.
     * Each track carries its URL, its own sourceType, its Id, an optional RemoteUUID, a search Key
     * and Metadata, in that order.
     */
    public static String buildGroupPlayList(QueueItemInfo modelQueueModel, List<AlbumInfo> tracks){
        String listName = modelQueueModel.name;
        String sourceName = modelQueueModel.source;

        StringBuffer listInfo = new StringBuffer();
        listInfo.append("<?xml version=\"1.0\" ?>");
        listInfo.append("<PlayList>");
        listInfo.append("<ListName>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(listName)) + "</ListName>");
        listInfo.append("<ListInfo>");
        int trackNumber = tracks == null ? 0 : tracks.size();
        listInfo.append("<SourceName>" +XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(sourceName))+ "</SourceName>");
        // The group name is the fixed string "IxbenixCustomList" for every group list.
        listInfo.append("<Group_name>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString("IxbenixCustomList"))+ "</Group_name>");
        listInfo.append("<TrackNumber>" + trackNumber +"</TrackNumber>");
        listInfo.append("<Quality>"+QualityDefaults.defaultQuality.ordinal() +"</Quality>");
        listInfo.append("<LastPlayIndex>" +modelQueueModel.lastPlayIndex +"</LastPlayIndex>");
        listInfo.append("<CurrentPage>" +modelQueueModel.searchPage +"</CurrentPage>");
        listInfo.append("<TotalPages>" +modelQueueModel.pageCount +"</TotalPages>");
        listInfo.append("</ListInfo>");

        if (tracks != null && tracks.size() > 0){
            listInfo.append("<Tracks>");
            for (int i=0 ; i < tracks.size() ; i++){
                AlbumInfo track = tracks.get(i);
                StringBuffer trackBuffer = new StringBuffer();
                int k = i + 1;
                trackBuffer.append("<Track"+ k +">");
                trackBuffer.append("<URL>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(track.playUri)) + "</URL>");
                trackBuffer.append("<Source>"+ XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(track.sourceType)) + "</Source>");
                trackBuffer.append("<Id>"+track.song_id+"</Id>");

                // As in buildTrackPlayList, sourceType must be non-null for this contains check,
                // and only a match on SourceNames.PREFIX adds RemoteUUID.
                if(track.sourceType.contains(org.teleal.cling.support.playqueue.callback.source.SourceNames.PREFIX)){
                    trackBuffer.append("<RemoteUUID>"+ org.teleal.cling.support.playqueue.callback.source.SourceNames.REMOTE_LOCAL+"</RemoteUUID>");
                }

                // Unlike buildTrackPlayList, title and artist go into the key unencoded, the query
                // asks for size 10, and the whole string is URL-encoded once. String.format writes
                // a null title or artist as the text null instead of throwing.
                String Key = String.format("http://so.ard.iyyin.com/s/song_with_out?q=%s %s&page=1&size=10",track.title,track.artist);
                try {
                    Key = URLEncoder.encode(Key, "UTF-8");
                    Key = Key.replaceAll(" ", "%20");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                trackBuffer.append("<Key>"+Key+"</Key>");
                trackBuffer.append("<Metadata>");
                try {
                    trackBuffer.append(org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper.createMetadata(track,false));
                } catch (Exception e) {
                    e.printStackTrace();
                    trackBuffer.append("");
                }
                trackBuffer.append("</Metadata>");
                trackBuffer.append("</Track"+ k +">");
                listInfo.append(trackBuffer.toString());
            }
            listInfo.append("</Tracks>");
        }
        listInfo.append("</PlayList>");

        writeDebugFile(false, listInfo.toString());
        return listInfo.toString();
    }    

    /**
     * Builds a header-only list from a QueueItemInfo. TrackNumber is always 0 and no Tracks
     * element is written, whatever tracks holds. Quality, LastPlayIndex, CurrentPage and
     * TotalPages are copied from the model.
     */
    public static String buildModelPlayListNoTracks(QueueItemInfo modelQueueModel, List<AlbumInfo> tracks){
        String listName = modelQueueModel.name;
        String sourceName = modelQueueModel.source;
        String searchUrl = modelQueueModel.searchUrl;

        StringBuffer listInfo = new StringBuffer();
        listInfo.append("<?xml version=\"1.0\" ?>");
        listInfo.append("<PlayList>");
        listInfo.append("<ListName>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(listName)) + "</ListName>");
        listInfo.append("<ListInfo>");
        listInfo.append("<SourceName>" +XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(sourceName))+ "</SourceName>");
        int trackNumber = 0;
        listInfo.append("<TrackNumber>" + trackNumber +"</TrackNumber>");
        listInfo.append("<SearchUrl>"+ XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(searchUrl)) +"</SearchUrl>");
        listInfo.append("<Quality>"+modelQueueModel.quality+"</Quality>");
        listInfo.append("<LastPlayIndex>" +modelQueueModel.lastPlayIndex +"</LastPlayIndex>");
        listInfo.append("<CurrentPage>" +modelQueueModel.searchPage +"</CurrentPage>");
        listInfo.append("<TotalPages>" +modelQueueModel.pageCount +"</TotalPages>");
        listInfo.append("</ListInfo>");

        listInfo.append("</PlayList>");

        writeDebugFile(false, listInfo.toString());
        return listInfo.toString();
    }

    /**
     * Like buildModelPlayList, but it adds the session user name as Login_username, plus
     * MarkSearch 0 and UpdateTime 1, and takes Quality from the model. Each track's Id is taken
     * from its play URI rather than from song_id.
     */
    public static String buildModelPlayListWithIds(QueueItemInfo modelQueueModel, List<AlbumInfo> tracks){
        String listName = modelQueueModel.name;
        String sourceName = modelQueueModel.source;
        String SearchUrl = modelQueueModel.searchUrl;
        // getUserInfo() must return an object, because username is read directly. Only a null
        // username is turned into empty text in Login_username.
        String userName = TidalSessionManager.getInstance().getUserInfo().username;
        StringBuffer listInfo = new StringBuffer();
        listInfo.append("<?xml version=\"1.0\" ?>");
        listInfo.append("<PlayList>");
        listInfo.append("<ListName>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(listName)) + "</ListName>");
        listInfo.append("<ListInfo>");
        listInfo.append("<SearchUrl>"+ XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(SearchUrl)) +"</SearchUrl>");
        listInfo.append("<SourceName>" +XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(sourceName))+ "</SourceName>");
        listInfo.append("<Login_username>"+XmlEscaper.encodeXml((org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(userName == null ? "" : userName)))+"</Login_username>");
        listInfo.append("<MarkSearch>0</MarkSearch>");
        int trackNumber = tracks == null ? 0 : tracks.size();
        listInfo.append("<TrackNumber>" + trackNumber +"</TrackNumber>");
        listInfo.append("<Quality>"+modelQueueModel.quality+"</Quality>");
        listInfo.append("<UpdateTime>" + 1 + "</UpdateTime>");
        listInfo.append("<LastPlayIndex>" +modelQueueModel.lastPlayIndex +"</LastPlayIndex>");
        listInfo.append("<CurrentPage>" +modelQueueModel.searchPage +"</CurrentPage>");
        listInfo.append("<TotalPages>" +modelQueueModel.pageCount +"</TotalPages>");
        listInfo.append("</ListInfo>");

        if (tracks != null && tracks.size() > 0){
            listInfo.append("<Tracks>");
            for (int i=0 ; i < tracks.size() ; i++){
                AlbumInfo track = tracks.get(i);
                StringBuffer trackBuffer = new StringBuffer();
                int k = i + 1;
                trackBuffer.append("<Track"+ k +">");
                // As in buildModelPlayList, each track's Source is the list's source name rather
                // than its own sourceType.
                trackBuffer.append("<Source>"+ XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(sourceName)) + "</Source>");
                trackBuffer.append("<URL>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(track.playUri)) + "</URL>");
                trackBuffer.append("<Metadata>");
                try {
                    trackBuffer.append(org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper.createMetadata(track,false));
                } catch (Exception e) {
                    e.printStackTrace();
                    trackBuffer.append("");
                }
                trackBuffer.append("</Metadata>");
                // The Id is the play URI with every occurrence of the fixed search-scheme prefix
                // removed. For example, a playUri made of that prefix followed by 12345 yields the
                // Id 12345. A null playUri becomes toSafeString's result before the replace.
                trackBuffer.append("<Id>"+org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(track.playUri).replace("ixbenix_search://","")+"</Id>");
                try {
                    URLEncoder.encode(track.title, "UTF-8");
                } catch (UnsupportedEncodingException e1) {

                }
                try {
                    URLEncoder.encode(track.artist, "UTF-8");
                } catch (UnsupportedEncodingException e1) {

                }

                trackBuffer.append("</Track"+ k +">");
                listInfo.append(trackBuffer.toString());
            }
            listInfo.append("</Tracks>");
        }
        listInfo.append("</PlayList>");


        return listInfo.toString();
    }

    /**
     * Writes data to a fixed file on external storage only when debugEnabled is true; otherwise it
     * returns at once. It creates the directory and the file if they are missing, then writes
     * data.getBytes() in the platform default charset. Each failure is printed and not rethrown,
     * so callers never see an exception from it.
     */
    private static void writeDebugFile(boolean debugEnabled, String data){
        if (!debugEnabled) return;
        File ff = new File("/mnt/sdcard/m");
        if (!ff.exists()){
            try {
                // mkdir creates only the last directory level, so the parent path must already
                // exist for the file below to be created.
                ff.mkdir();
            } catch (Exception e){
                e.printStackTrace();
            }

        }
        File f = new File("/mnt/sdcard/m/a.txt");
        if (!f.exists()){
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // FileOutputStream opened without append truncates the file, so after several calls
            // the file holds only the latest list.
            FileOutputStream fileOutputStream = new FileOutputStream(f);
            try {
                fileOutputStream.write(data.getBytes());
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a header-only list that always writes Radio as 1, whatever o.disabled holds. It has
     * TrackNumber 0 and no Quality, paging or Tracks elements.
     */
    public static String buildRadioPlayListNoTracks(SourceItemBase o){
        StringBuffer listInfo = new StringBuffer();
        listInfo.append("<?xml version=\"1.0\" ?>").append("<PlayList>")
                .append("<ListName>" + XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.name)) + "</ListName>").append("<ListInfo>");
        listInfo.append("<Radio>"+1+"</Radio>");
        // As in the other SourceItemBase builders, o.searchUrl on the caller's object is replaced
        // by its encodeXml result, with null becoming empty text.
        o.searchUrl = o.searchUrl == null ? "" : XmlEscaper.encodeXml(o.searchUrl);
        return  listInfo.append("<SourceName>" +  XmlEscaper.encodeXml(org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.source)) + "</SourceName>").append("<TrackNumber>0</TrackNumber>")
                .append("<SearchUrl>"+ org.teleal.cling.support.playqueue.callback.source.TextUtils2.toSafeString(o.searchUrl) + "</SearchUrl>")
                .append("</ListInfo>").append("</PlayList>").toString();
    }

    /**
     * Holds two static pass-throughs to TextUtils2, so every builder in this class encodes through
     * XmlEscaper. Being abstract, it cannot be instantiated directly.
     */
    public static abstract class XmlEscaper{

        /**
         * Returns exactly what TextUtils2.encodeXml returns for str, including its handling of
         * null.
         */
        public static String encodeXml(String str){

            return org.teleal.cling.support.playqueue.callback.source.TextUtils2.encodeXml(str);

        }

        /**
         * The inverse pass-through, returning TextUtils2.decodeXml's result for str unchanged.
         */
        public static String decodeXml(String str){

            return org.teleal.cling.support.playqueue.callback.source.TextUtils2.decodeXml(str);

        }
    }
}
