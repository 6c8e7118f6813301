/*
 * Reads local audio tracks, albums and artists from the Android media store on background tasks.
 * Each page of up to 100 rows is turned into AlbumInfo objects and handed, with its page index, to
 * an AlbumsCallback on the main thread. Track loading also registers every accepted track in the
 * shared ContentTree under its id and gives it a play URI on MediaServer.port. Art is filled in
 * afterwards by fillAlbumArt and fillArtistArt, which edit the given list in place and share two
 * static id-to-path caches. The artist cache is filled only by fillAlbumArt, so fillArtistArt
 * finds art only for artists whose albums were looked up first. clearCaches drops both caches.
 */
package com.galsaza.view.pagesmsccontent.localmusic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.common.util.MimeType;
import org.wireme.mediaserver.ContentNode;
import org.wireme.mediaserver.ContentTree;
import org.wireme.mediaserver.MediaServer;

public class LocalMusicLoader {
	
	
	/**
	 * Maps album id to album-art file path, filled by fillAlbumArt after a provider lookup; it is
	 * null until the first entry and again after clearCaches.
	 */
	private static Map<Long, String> albumArtCache;
	/**
	 * Maps artist id to the first album-art path found for any album of that artist; only
	 * fillAlbumArt writes it and only fillArtistArt reads it.
	 */
	private static Map<Long, String> artistArtCache;
	
	/**
	 * Empties and drops both caches; the next cache call creates a fresh map, so later lookups go
	 * back to the provider.
	 */
	public static void clearCaches() {
		if(albumArtCache != null) {
			albumArtCache.clear();
			albumArtCache = null;
		}
		if(artistArtCache != null) {
			artistArtCache.clear();
			artistArtCache = null;
		}
	}
	
	/**
	 * Empty or null paths are not stored, so a failed lookup is tried again next time; a later
	 * path for the same album replaces the earlier one.
	 */
	private static void cacheAlbumArt(long albumId, String path) {
		if(TextUtils.isEmpty(path)) {
			return;
		}
		if(albumArtCache == null) {
			albumArtCache = new HashMap<Long, String>();
		}
		albumArtCache.put(albumId, path);
	}
	
	/**
	 * Returns "" rather than null for an absent map or a missing id, so callers test the result
	 * with TextUtils.isEmpty alone.
	 */
	private static String getCachedAlbumArt(long albumId) {
		if(albumArtCache != null) {
			String path = albumArtCache.get(albumId);
			if(TextUtils.isEmpty(path)) {
				return "";
			}
			return path;
		}
		return "";
	}
	
	/**
	 * Unlike cacheAlbumArt, this keeps the first non-empty path per artist: if albums 7 and 9 of
	 * artist 3 are looked up in that order, artist 3 keeps album 7's art.
	 */
	private static void cacheArtistArt(long artistId, String path) {
		if(TextUtils.isEmpty(path)) {
			return;
		}
		if(artistArtCache == null) {
			artistArtCache = new HashMap<Long, String>();
		}
		String p = artistArtCache.get(artistId);
		if(TextUtils.isEmpty(p)) {
			artistArtCache.put(artistId, path);
		}
	}
	
	private static String getCachedArtistArt(long artistId) {
		if(artistArtCache != null) {
			String path = artistArtCache.get(artistId);
			if(TextUtils.isEmpty(path)) {
				return "";
			}
			return path;
		}
		return "";
	}
	
	private static String [] TRACK_COLUMNS = { 
		MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.TITLE, 
		MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.DATA, 
		MediaStore.Audio.Media.MIME_TYPE, 
		MediaStore.Audio.Media.SIZE, 
		MediaStore.Audio.Media.DURATION, 
		MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.ALBUM_ID,
		MediaStore.Audio.Media.ARTIST_ID,
		MediaStore.Audio.Media.TRACK
	};
	
	/**
	 * albumsFromCursor reads these by array index, so the order here decides which column fills
	 * which field.
	 */
	private static String [] ALBUM_COLUMNS = new String[]{
		MediaStore.Audio.Albums._ID,
		MediaStore.Audio.Albums.ALBUM_ART,
		MediaStore.Audio.Albums.ALBUM,
		MediaStore.Audio.Albums.ARTIST,
		MediaStore.Audio.Albums.NUMBER_OF_SONGS
	};
	
	/**
	 * artistsFromCursor also reads these by index, as id, name and track count in that order.
	 */
	private static String [] ARTIST_COLUMNS = new String[]{
		MediaStore.Audio.Artists._ID,
		MediaStore.Audio.Artists.ARTIST,
		MediaStore.Audio.Artists.NUMBER_OF_TRACKS
	};
	
	/**
	 * Delegates with a null catalogId; only catalogType 1 and 2 put catalogId into the selection.
	 */
	public static void loadTracks(final Context context, int catalogType, int pageIndex, final AlbumsCallback callback) {
		loadTracks(context, null, catalogType, pageIndex, callback);
	}
	
	/**
	 * Runs the track query on a background thread and calls back on the main thread with the page
	 * and its index; catalogId is an artist or album id depending on catalogType.
	 */
	public static void loadTracks(final Context context, final String catalogId,
			final int catalogType, final int pageIndex, final AlbumsCallback callback) {
		new AsyncTask<String, Integer, List<AlbumInfo>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected List<AlbumInfo> doInBackground(String... params) {
				return queryTracks(params);
			}

			@Override
			protected void onPostExecute(List<AlbumInfo> result) {
				deliverResult(result);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				reportProgress(values);
			}
			
			protected List<AlbumInfo> queryTracks(String... params) {
	    		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				ContentResolver cr = context.getContentResolver();
				
				// The leading 1=1 lets every later condition start with " and "; a track needs a
				// non-empty title, more than 1048576 bytes and more than 60000 ms.
				StringBuilder selsb = new StringBuilder();
				selsb.append(" 1=1");
				selsb.append(" and " + MediaStore.Audio.Media.TITLE + " != ''");
				selsb.append(" and " + MediaStore.Audio.Media.SIZE + " > " + 1024 * 1024);
				selsb.append(" and " + MediaStore.Audio.Media.DURATION  + " > " + 60 * 1000);
				
				// The page clause rides on the sort order string: page 0 is rows 0 to 99 and page
				// 2 is rows 200 to 299 of the filtered, title-sorted tracks.
				String order = MediaStore.Audio.Media.TITLE + " ASC "
						+ " LIMIT " + 100 + " OFFSET " + 100 * pageIndex;
				
				// 1 filters by artist, 2 by album; anything else lists all tracks
				switch (catalogType) {
					case 1:
						selsb.append(" and " + MediaStore.Audio.Media.ARTIST_ID + " = " + catalogId);
						break;
					case 2:
						selsb.append(" and " + MediaStore.Audio.Media.ALBUM_ID + " = " + catalogId);
						break;
					default:
						break;
				}
				
				Cursor cursor = cr.query(uri, TRACK_COLUMNS, selsb.toString(), null, order);
				
				return tracksFromCursor(cursor);
	    	}
			
			// Runs on the main thread after doInBackground; the result is null when the query gave
			// no cursor, and the page index goes back so the receiver can place the page.
			protected void deliverResult(List<AlbumInfo> result) {
				super.onPostExecute(result);
				if(callback != null) {
					callback.onAlbumsLoaded(result, pageIndex);
				}
			}
			
			protected void reportProgress(Integer... progresses) {
				super.onProgressUpdate(progresses);
			}
	    }.execute();
	}
	
	/**
	 * Fills albumArtURI for albums that have an album id and no art yet, trying the cache first
	 * and the media provider on a miss. Elements are changed in place on a background thread, and
	 * the caller gets no signal when the work ends.
	 */
	public static void fillAlbumArt(final List<AlbumInfo> albums) {
		if(albums == null) {
			return;
		}
		new AsyncTask<String, Integer, List<AlbumInfo>>() {
			@Override
			protected List<AlbumInfo> doInBackground(String... params) {
				return fillInBackground(params);
			}
			@Override
			protected void onPostExecute(List<AlbumInfo> result) {
				applyResult(result);
			}
			protected List<AlbumInfo> fillInBackground(String... params) {
				for(int i = 0; i < albums.size(); i++) {
					AlbumInfo album = albums.get(i);
					long albumId = album.album_id;
					// An id of 0 or less, or art already set, leaves the album as it is.
					if(albumId <= 0 || !TextUtils.isEmpty(album.albumArtURI)) {
						continue;
					}
					String cached = getCachedAlbumArt(albumId);
					if(TextUtils.isEmpty(cached)) {
						// On a hit from the provider, the path is cached under the album id and
						// also under the album's artist, which is where fillArtistArt looks.
						cached = queryAlbumArtPath(null, albumId);
						if(!TextUtils.isEmpty(cached)) {
							Log.i("TESTTEST", "from contentprovider");
							// The file path is appended right after the port, so an absolute path
							// such as /a/b.jpg gives a URI ending in :<port>/a/b.jpg.
							album.albumArtURI = "http://##:"+ MediaServer.port + 
									   			cached;
							cacheAlbumArt(albumId, cached);
							cacheArtistArt(album.Singer_ID, cached);
							
							Log.i("TESTTEST", "title:" + album.title 
									+ "/album:" + album.album 
									+ "/album_id:" + album.album_id 
									+ "/artist:" + album.artist 
									+ "/artist_id:" + album.Singer_ID 
									+ " albumArtURI:" + cached);
						}
					} else {
						Log.i("TESTTEST", "from cache");
						album.albumArtURI = "http://##:"+ MediaServer.port + 
								   			cached;
						Log.i("TESTTEST", "title:" + album.title 
								+ "/album:" + album.album 
								+ "/album_id:" + album.album_id 
								+ "/artist:" + album.artist 
								+ "/artist_id:" + album.Singer_ID 
								+ " albumArtURI:" + cached);
					}
				}
				// The same list object comes back; onPostExecute does nothing with it beyond
				// AsyncTask's default.
				return albums;
			}
			protected void applyResult(List<AlbumInfo> result) {
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/**
	 * Sets albumArtURI from the artist cache for entries with an artist id and no art yet. It
	 * never queries the provider, so it finds only art that fillAlbumArt cached earlier for the
	 * same artist. It runs in the background and edits the list in place.
	 */
	public static void fillArtistArt(final List<AlbumInfo> albums) {
		if(albums == null) {
			return;
		}
		new AsyncTask<String, Integer, List<AlbumInfo>>() {
			@Override
			protected List<AlbumInfo> doInBackground(String... params) {
				return fillInBackground(params);
			}
			@Override
			protected void onPostExecute(List<AlbumInfo> result) {
				applyResult(result);
			}
			protected List<AlbumInfo> fillInBackground(String... params) {
				for(int i = 0; i < albums.size(); i++) {
					AlbumInfo album = albums.get(i);
					long artistId = album.Singer_ID;
					if(artistId <= 0 || !TextUtils.isEmpty(album.albumArtURI)) {
						continue;
					}
					String cached = getCachedArtistArt(artistId);
					if(!TextUtils.isEmpty(cached)) {
						Log.i("TESTTEST", "from cache");
						Log.i("TESTTEST", album.Singer_ID + "  " + album.artist + "   albumArtURI:" + cached);
					}
					// The cached value is the bare file path, not the server URI that fillAlbumArt
					// builds; on a miss the field is set to "".
					album.albumArtURI = cached;
				}
				return albums;
			}
			protected void applyResult(List<AlbumInfo> result) {
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/**
	 * Looks up one album row through its id URI using WAApplication.instance's resolver and
	 * returns its ALBUM_ART path, or "" when there is no cursor or no row. In SQL, NULL != '' is
	 * not true, so a row with no art is excluded as well.
	 */
	private static String queryAlbumArtPath(Context context, long albumId) {
		String path = "";
    	Uri uri = Uri.parse("content://media/external/audio/albums/" + Long.toString(albumId));
		ContentResolver cr = WAApplication.instance.getContentResolver();
		String[] columns = {MediaStore.Audio.Albums.ALBUM_ART};
		
		Cursor cursor = cr.query(uri, columns, " 1=1 and " + MediaStore.Audio.Albums.ALBUM_ART + " != ''", null, null);
		if(cursor == null) {
			return path;
		}
		if(cursor.getCount()>0 && cursor.getColumnCount() > 0)
		{
			// Only the first matching row is read.
			cursor.moveToNext();
			path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
		}
		cursor.close();
		return path;
	}
	
	/**
	 * Besides building the list, each accepted track is registered in the shared ContentTree under
	 * its id and, the first time, added to the root node's container. The cursor is closed here. A
	 * null cursor returns null, and that null reaches the callback.
	 */
	private static ArrayList<AlbumInfo> tracksFromCursor(Cursor cursor) {
		if(cursor == null) {
			return null;
		}
		ContentNode rootNode = ContentTree.getRootNode();
		org.teleal.cling.support.model.container.Container rootContainer = new org.teleal.cling.support.model.container.Container("2", "0", "Audios", "GNaP MediaServer", new org.teleal.cling.support.model.DIDLObject.Class("object.container"), 0);
	    rootContainer.setSearchable(true);
	    rootContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
		
		ArrayList<AlbumInfo> albumlist = new ArrayList<AlbumInfo>();
	    
	    while(cursor.moveToNext()) {
			int count=cursor.getColumnCount();
			for(int i=0;i<count;i++){
				Log.i("TESTTEST", cursor.getColumnName(i)+": "+cursor.getString(i));
			}
			Log.i("TESTTEST", "------------------------------------------------");
			Log.i("TESTTEST", "------------------------------------------------");
			
			// Ids take the form audio-item-<media _ID>; the same id keys the ContentTree node, the
			// resource URL and playUri.
			String id	= "audio-item-" + cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
			String title 		= cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			String creator 		= cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			String path			= cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			String mimeType	    = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
			long size 		    = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
			long   duration 	= cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
			String album 		= cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
			long albumId 		= cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
			long artistId 		= cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));
			String trackNo 		= cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK));
			
			String category = "";
			String subcategory = "";
			// For audio/mpeg, category is audio and subcategory is mpeg; a null or slashless type
			// is copied into category as it is, with an empty subcategory.
			if (mimeType != null && mimeType.contains("/")) {
				category = mimeType.substring(0, mimeType.indexOf("/"));
				try {
					subcategory = mimeType.substring(mimeType.indexOf("/")+1);
				} catch (Exception e) {
					subcategory = "";
				}
			} else {
				category = mimeType;
			}
			// Files without an audio MIME type are accepted when their extension looks like audio
			if (mimeType==null || !mimeType.contains("audio")) {
				// The extension keeps its dot, so ".mp3" gives "audio/.mp3" for isAudioMimeType;
				// Res gets "audio" and the extension without its dot.
				int i = path.lastIndexOf(".");
				if (i>-1) {
					String ext = path.substring(i);
					if (isAudioExtension(ext)) {
						mimeType = "audio/" + ext;
						category = "audio";
						subcategory = ext.substring(1);
					}
				}
			}
			
			if (isAudioMimeType(mimeType)) {
				// The MIME type for Res comes from the category and subcategory, set by the
				// extension fallback when it applies. The duration below is not padded: 3725000 ms gives "1:2:5".
				Res res= new Res(new MimeType(category, subcategory), size, "http://#IP_Param#" + id);
				// Duration as h:m:s
				res.setDuration(duration/(60 * 60 * 1000)+":"+(duration%(60 * 60 * 1000))/(60 * 1000)+":"+(duration%(60 * 1000))/(1 * 1000));
				// The track's parent id is 2, the same id as rootContainer above.
				MusicTrack track = new MusicTrack(id,"2", title, creator, album, new PersonWithRole(creator, "Performer"), res);
				
				// A track loaded again (another page, artist or album) is in the root container already.
				if (!ContentTree.hasNode(id)) {
					rootNode.getContainer().addItem(track);
					rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount()+1);
				}
	        	
	        	// This must come after the hasNode check; adding the node first would make every
	        	// track look already present, and none would reach the root container.
	        	ContentTree.addNode(id, new ContentNode(id, track, path));
	        	AlbumInfo info = new LocalMusicAlbumInfo();
	        	info.sourceType = org.teleal.cling.support.playqueue.callback.source.SourceNames.REMOTE_LOCAL;
				if(album == null) {
					album = "";
				}
				info.album = album;
				info.album_id = albumId;
				info.Singer_ID = artistId;
				if(creator == null) {
					creator = "";
				}
				info.creator = creator;
				info.artist = info.creator;
				// For media id 42, playUri ends in :<port>/audio-item-42.
				info.playUri = "http://##:" + MediaServer.port + "/" + id;
				info.local_id = id;
				if(title == null) {
					title = "";
				}
				info.title = title;
				
				info.duration = duration;
				// Tracks without a number get Integer.MAX_VALUE
				if(trackNo == null || trackNo.trim().length() == 0 || trackNo.trim().equals("0") || trackNo.trim().equals("")) {
					trackNo = String.valueOf(Integer.MAX_VALUE);
				}
				info.track = trackNo;
				albumlist.add(info);
			}
		}
		cursor.close();
		return albumlist;
	}
	
	/**
	 * Matches by substring after lower-casing, so ".MP3" and ".m4a" pass, as does any extension
	 * that merely contains one of these names.
	 */
	private static boolean isAudioExtension(String ext) {
		if(ext != null) {
			ext = ext.toLowerCase();
			if(ext.contains("aac") ||ext.contains("m4a") ||ext.contains("mp3") ||ext.contains("flac") ||ext.contains("ape") ||ext.contains("wma") ||ext.contains("mpeg") ||ext.contains("mp4") ||ext.contains("ogg") ||ext.contains("wav") ||ext.contains("monkeys")){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A type must contain "audio" and none of the listed substrings: audio/mpeg passes, audio/midi
	 * and audio/x-aiff fail, and null fails. The "audio/.ext" form built by the extension fallback
	 * passes too.
	 */
	private static boolean isAudioMimeType(String mimeType) {
		if(mimeType != null) {
			mimeType = mimeType.toLowerCase();
			if(!mimeType.contains("audio"))
				return false;
			if(mimeType.contains("mid") ||mimeType.contains("basic") ||mimeType.contains("aiff") ||mimeType.contains("real")  ||mimeType.contains("scpls") ||mimeType.contains("musicnet") ||mimeType.contains("liquid"))
				return false;
			return true;
		}
		return false;
	}
	
	/**
	 * Loads one page of up to 100 albums from the whole store, sorted by album name, and delivers
	 * it to the callback on the main thread with its page index.
	 */
	public static void loadAlbums(final Context context, final int pageIndex, final AlbumsCallback callback) {
		new AsyncTask<String, Integer, List<AlbumInfo>>() {

			@Override
			protected List<AlbumInfo> doInBackground(String... params) {
				return queryAlbums(params);
			}
			
			@Override
			protected void onPostExecute(List<AlbumInfo> result) {
				deliverResult(result);
			}
			
			protected List<AlbumInfo> queryAlbums(String... params) {
				ContentResolver cr = context.getContentResolver();
				// This selection is built but not passed to the query
				StringBuilder selsb = new StringBuilder();
				selsb.append("_id in (select distinct " + MediaStore.Audio.Media.ALBUM_ID + " from audio_meta where (1=1)");
				selsb.append(" and " + MediaStore.Audio.Media.SIZE + " > " + 1024 * 1024);
				selsb.append(" and " + MediaStore.Audio.Media.DURATION  + " > " + 60 * 1000);
				selsb.append(" )");
				
				
				String order = MediaStore.Audio.Albums.ALBUM + " ASC "
						+ " LIMIT " + 100 + " OFFSET " + 100 * pageIndex;
				Cursor cursor = cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, ALBUM_COLUMNS, null, null, order);
				return albumsFromCursor(cursor);
			}
			
			// Delivery works as in loadTracks, but here the list is never null, because
			// albumsFromCursor returns an empty list for a null cursor.
			protected void deliverResult(List<AlbumInfo> result) {
				super.onPostExecute(result);
				if(callback != null) {
					callback.onAlbumsLoaded(result, pageIndex);
				}
			}
		}.execute();
	}
	/**
	 * A null cursor gives an empty list; any other is closed. title and album both get the album name.
	 * albumArtURI is the provider's ALBUM_ART, which may be null, and fillAlbumArt later fills it.
	 */
	public static List<AlbumInfo> albumsFromCursor(Cursor cursor) {
		List<AlbumInfo> albumlist = new ArrayList<AlbumInfo>();
		if(cursor == null) {
			return albumlist;
		}
		while(cursor.moveToNext()) {
			int count=cursor.getColumnCount();
			for(int i=0;i<count;i++){
				Log.i("TESTTEST", cursor.getColumnName(i)+": "+cursor.getString(i));
			}
			Log.i("TESTTEST", "------------------------------------------------");
			Log.i("TESTTEST", "------------------------------------------------");
			
			long album_id = cursor.getLong(cursor.getColumnIndex(ALBUM_COLUMNS[0]));
			String album_art = cursor.getString(cursor.getColumnIndex(ALBUM_COLUMNS[1]));
			String album = cursor.getString(cursor.getColumnIndex(ALBUM_COLUMNS[2]));
			String artist = cursor.getString(cursor.getColumnIndex(ALBUM_COLUMNS[3]));
			AlbumInfo albumInfo = new AlbumInfo();
			albumInfo.album_id = album_id;
			albumInfo.albumArtURI = album_art;
			albumInfo.title = album;
			albumInfo.album = album;
			albumInfo.artist = artist;
			
			albumlist.add(albumInfo);
		}
		cursor.close();
		return albumlist;
	}
	
	/**
	 * Loads one page of up to 100 artists sorted by name; any exception from the query or the
	 * conversion is printed, and an empty list is delivered instead.
	 */
	public static void loadArtists(final Context context, final int pageIndex, final AlbumsCallback callback){
		new AsyncTask<String, Void, List<AlbumInfo>>() {

			@Override
			protected List<AlbumInfo> doInBackground(String... params) {
				return queryArtists(params);
			}
			
			@Override
			protected void onPostExecute(List<AlbumInfo> result) {
				deliverResult(result);
			}
			
			protected List<AlbumInfo> queryArtists(String... params) {
				Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
				ContentResolver cr = context.getContentResolver();
				// This selection is built but not passed to the query
				StringBuilder selsb = new StringBuilder();
				selsb.append("_id in (select distinct " + MediaStore.Audio.Media.ARTIST_ID + " from audio_meta where (1=1 )");
				selsb.append(" and " + MediaStore.Audio.Media.SIZE + " > " + 1024 * 1024);
				selsb.append(" and " + MediaStore.Audio.Media.DURATION  + " > " + 60 * 1000);
				selsb.append(")");
				String order = MediaStore.Audio.Artists.ARTIST + " ASC "
						+ " LIMIT " + 100 + " OFFSET " + 100 * pageIndex;
				List<AlbumInfo> albumlist = new ArrayList<AlbumInfo>();
				try {
					Cursor cursor=cr.query(uri, ARTIST_COLUMNS, null, null, order);
					albumlist = artistsFromCursor(cursor);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return albumlist;
			}
			
			protected void deliverResult(List<AlbumInfo> result) {
				super.onPostExecute(result);
				if(callback != null) {
					callback.onAlbumsLoaded(result, pageIndex);
				}
			}
		}.execute();
	}
	
	/**
	 * Each artist becomes an AlbumInfo with only Singer_ID, artist and songCount set; the cursor
	 * is closed after the last row.
	 */
	private static List<AlbumInfo> artistsFromCursor(Cursor cursor) {
		List<AlbumInfo> albumlist = new ArrayList<AlbumInfo>();
		while(cursor.moveToNext()){
			int count=cursor.getColumnCount();

			for(int i=0;i<count;i++)
			  {
			    Log.i("TESTTEST", cursor.getColumnName(i)+": "+cursor.getString(i));
			  }
			Log.i("TESTTEST", "------------------------------------------------");
			Log.i("TESTTEST", "------------------------------------------------");
			AlbumInfo album = new AlbumInfo();
			long   id 		= cursor.getLong(cursor.getColumnIndex(ARTIST_COLUMNS[0]));
			String creator 	= cursor.getString(cursor.getColumnIndex(ARTIST_COLUMNS[1]));
			int    items 	= cursor.getInt(cursor.getColumnIndex(ARTIST_COLUMNS[2]));
			
			album.Singer_ID = id;
			album.artist = creator;
			album.songCount = items;
			
			albumlist.add(album);
		}
		cursor.close();
		return albumlist;
	}
}
