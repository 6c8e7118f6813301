/*
 * Downloads OPML documents and turns their outline elements into a flat list of TuneRadioItem
 * children, then resolves one item's URL into an AlbumInfo for playback. Both fetches use
 * HttpClient2.getAsync with an EmptyCallback subclass whose overrides call super first and then
 * forward to the caller's callback. A failed OPML parse still reports success, with the raw body
 * and an empty item. fetchAlbumInfo starts from buildAlbumInfo and replaces the play URI with the
 * first line of the response.
 */
package com.galsaza.action.tune;

import android.text.TextUtils;
import android.util.Xml;

import com.galsaza.action.tune.model.TuneRadioItem;
import com.galsaza.http.HttpClient2;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * tune request action
 *
 */
public class TuneRequestAction {

    public interface OpmlCallback {
        void onSuccess(String object, TuneRadioItem item);

        void onFailure(Throwable error);
    }

    public interface AlbumCallback {
        void onSuccess(String object, AlbumInfo item);

        void onFailure(Throwable error);
    }

    public static void fetchOpml(String url, OpmlCallback callback) {
        url = url.trim();
        HttpClient2.getAsync(url, new EmptyCallback() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);

                if (object == null) {
                    // This calls the anonymous callback's own onFailure, so the caller gets the
                    // error through the same path as a network failure.
                    onFailure(new Exception("err"));
                    return;
                }

                OkHttpResponseItem responseItem = (OkHttpResponseItem) object;

                if (responseItem == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                TuneRadioItem item;
                try {
                    item = parseOpml(responseItem.body);
                } catch (Exception e) {
                    e.printStackTrace();
                    item = new TuneRadioItem();
                }
                if(callback != null){
                    callback.onSuccess(responseItem.body, item);
                }
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                if(callback != null){
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Every outline that qualifies is added to the one returned item, whatever its nesting depth,
     * so children of nested outlines end up in the same flat list. The head, title and status
     * tags, and end tags, are passed over.
     */
    private static TuneRadioItem parseOpml(String str) throws IOException, XmlPullParserException {
        TuneRadioItem radioItem = new TuneRadioItem();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(str.getBytes()), "utf-8");
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            switch (type) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    if (tag.equals("head")) {
                    } else if (tag.equals("title")) {
                    } else if (tag.equals("status")) {
                    } else if (tag.equals("outline")) {
                        // Outlines with no type attribute are ignored entirely.
                        if(parser.getAttributeValue("", "type") != null){
                            TuneRadioItem item = new TuneRadioItem();
                            item.type = parser.getAttributeValue(null, "type");
                            item.text = parser.getAttributeValue("", "text");
                            // plain text outlines without a link, key or image are skipped
                            if(!(item.type != null && item.type.equals("text") && !TextUtils.isEmpty(item.text))
                                    || parser.getAttributeValue(null, "URL") != null
                                    || parser.getAttributeValue(null, "key") != null
                                    || parser.getAttributeValue(null, "image") != null){
                                item.url = parser.getAttributeValue("", "URL");
                                item.key = parser.getAttributeValue(null, "key");
                                item.image = parser.getAttributeValue(null, "image");
                                // The outline's subtext is stored as the item's artist.
                                item.artist = parser.getAttributeValue("", "subtext");
                                item.guideId = parser.getAttributeValue(null, "guide_id");
                                radioItem.audioList.add(item);
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tag = parser.getName();
                    if (tag.equals("outline")) {
                    }
                    break;
            }
        }
        return radioItem;
    }

    /**
     * radioItem.url is passed as is, without the trim fetchOpml applies.
     */
    public static void fetchAlbumInfo(TuneRadioItem radioItem, AlbumCallback callback){
        HttpClient2.getAsync(radioItem.url, new EmptyCallback() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);

                // With no callback there is no one to report to, so even the response is ignored.
                if(callback == null){
                    return;
                }

                if (object == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                OkHttpResponseItem responseItem = (OkHttpResponseItem) object;

                if (responseItem == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                AlbumInfo info = buildAlbumInfo(radioItem);
                // The playlist body is split into lines and the first becomes the play URI:
                // "first\nsecond" gives "first". A body made only of newlines splits into an empty
                // array, so the whole body is used instead.
                String[] arr = responseItem.body.split("\n");

                if(arr.length > 0){
                    info.playUri = arr[0];
                }else{
                    info.playUri = responseItem.body;
                }
                callback.onSuccess(responseItem.body, info);
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                if(callback != null){
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Copies the item's text, image and URL into a new AlbumInfo, blanks the album, artist and
     * creator, and sets a fixed duration of 1000. fetchAlbumInfo later replaces playUri with the
     * resolved stream line.
     */
    public static AlbumInfo buildAlbumInfo(TuneRadioItem radioItem){
        AlbumInfo info = new AlbumInfo();
        info.album = "";
        info.albumArtURI =radioItem.image;
        info.artist = "";
        info.creator = "";
        info.duration = 1000;
        info.playUri = radioItem.url;
        info.title = radioItem.text;
        return info;
    }
}
