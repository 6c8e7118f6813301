/*
 * Stores and reads album-track rows in tb_album_info of the database held by
 * WAApplication.instance, grouped by a folder_name text value. Each method runs one statement on
 * the handle taken at construction, with no transaction across calls. Reads rebuild AlbumInfo
 * objects and, for remote-local sources, pass the play and artwork URIs through
 * AlbumUtils.replaceHostAndPort with this device's host and port from DeviceIdUtils.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.AlbumUtils;
import com.galsaza.utils.DeviceIdUtils;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.source.SourceNames;
import org.teleal.cling.support.playqueue.callback.source.SourceClassifier;

public class AlbumDao {
	/**
	 * Handle captured once from WAApplication.instance, so that instance and its database must be
	 * set before any AlbumDao is constructed.
	 */
	SQLiteDatabase database ;
	public AlbumDao() {
		database = WAApplication.instance.database;
	}

	public boolean existsInDefaultFolder(AlbumInfo albumInfo){
		return exists(albumInfo, "@Favorite5_@_2_@_0Default");
	}

	public boolean saveToDefaultFolder(AlbumInfo albumInfo){
		return saveAlbum(albumInfo, "@Favorite5_@_2_@_0Default");
	}

	/**
	 * True when at least one row matches title, creator, artist and folder exactly; duplicate rows
	 * make no difference to the answer.
	 */
	public boolean exists(AlbumInfo albumInfo, String folderName) {
		boolean result = false;
		Cursor cursor = database
				.rawQuery(
						"select id from tb_album_info where "
								+ " title=? and creator=? and artist=? "
								+ " and folder_name=? ",
						new String[] { albumInfo.title, albumInfo.creator,
								albumInfo.artist, folderName });
		if (cursor.getCount() != 0) {
			result = true;
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Inserts without checking exists first, so calling it twice for one album stores two rows;
	 * the result is true whenever insertAlbum returns without throwing.
	 */
	public boolean saveAlbum(AlbumInfo albumInfo,String folderName){
			insertAlbum(albumInfo, folderName);
			return true;
	}

	/**
	 * Matches title, creator and folder only, so rows that differ just in artist are removed
	 * together; a null field binds as SQL NULL, which equals nothing, so no row is deleted.
	 */
	public void deleteAlbum(AlbumInfo albumInfo,String folderName) {
		database.execSQL("delete from tb_album_info where  "
				+ " title=? and creator=?  "
				+ " and folder_name=?", new Object[] { albumInfo.title,
				albumInfo.creator, folderName });
	}

	public void insertAlbum(AlbumInfo albumInfo, String folderName) {
		database.execSQL("insert into tb_album_info(playuri ,title, album  ,creator,artist,albumarturi ,duration ,folder_name,source_type, song_id) "
				+ "values(?,?,?,?,?,?,?,?,?,?) ",
				new Object[]{albumInfo.playUri, albumInfo.title, albumInfo.album, albumInfo.creator,
						albumInfo.artist, albumInfo.albumArtURI, albumInfo.duration, folderName, albumInfo.sourceType, albumInfo.song_id});
	}

	public List<AlbumInfo> getAlbumsInFolder(String folderName) {
		Cursor cursor = null;
		String myHost = DeviceIdUtils.getHostPort(WAApplication.instance);
		List<AlbumInfo> albumInfoList = new ArrayList<AlbumInfo>();
		cursor = database
				.rawQuery("select playuri,title,album,creator,artist ,albumarturi ,duration ,source_type ,song_id  from tb_album_info "
								+ "where folder_name=?",new String[] { folderName });
		while (cursor.moveToNext()) {
			AlbumInfo albumInfo = new AlbumInfo();
			albumInfo.playUri = cursor.getString(cursor.getColumnIndex("playuri"));;
			albumInfo.creator = cursor.getString(cursor.getColumnIndex("creator"));;
			albumInfo.artist = cursor.getString(cursor.getColumnIndex("artist"));;
			albumInfo.albumArtURI = cursor.getString(cursor.getColumnIndex("albumarturi"));;
			albumInfo.duration = cursor.getLong(cursor.getColumnIndex("duration"));;
			albumInfo.album = cursor.getString(cursor.getColumnIndex("album"));;
			albumInfo.title = cursor.getString(cursor.getColumnIndex("title"));;
			albumInfo.sourceType = cursor.getString(cursor.getColumnIndex("source_type"));
			albumInfo.song_id = cursor.getLong(cursor.getColumnIndex("song_id"));
			// Only remote-local rows are rewritten; every other source type keeps its URIs exactly
			// as stored.
			if(SourceClassifier.isRemoteLocal(albumInfo.sourceType)){
                String playUri = albumInfo.playUri;
                String albumArtURI = albumInfo.albumArtURI;
                playUri = AlbumUtils.replaceHostAndPort(myHost , playUri);
                albumArtURI = AlbumUtils.replaceHostAndPort(myHost, albumArtURI);
                albumInfo.playUri = playUri;
                albumInfo.albumArtURI = albumArtURI;
            }
			albumInfoList.add(albumInfo);
		}
		cursor.close();
		return albumInfoList;
	}
	
	public int countAlbumsInFolder(String folderName){
		Cursor cursor = database
				.rawQuery("select id from tb_album_info where folder_name=?",
						new String[] {folderName});
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Moves every album row from the old folder to the new one; rows already under the new name
	 * stay, so the two sets merge into one folder.
	 */
	public void renameFolder(String oldFolderName,
			String newFolderName) {
		String sql = 
		"update tb_album_info " +
		"set folder_name=? " +
		"where folder_name=?";
		database.execSQL(sql,new String[]{
			newFolderName,
			oldFolderName
		});
	}

	public List<String> getAudioItemIds() {
		List<String> itemIds = new ArrayList<String>();
		Cursor cursor = null;
		try {
			String sql = "select playuri from tb_album_info where source_type=?";
			String sourceType = SourceNames.REMOTE_LOCAL;
			cursor = database.rawQuery(sql, new String[] { sourceType });
			while (cursor.moveToNext()) {
				String fileUriStr = cursor.getString(cursor
						.getColumnIndex("playuri"));
				// Takes the text after the last marker: '.../audio-item-17' yields '17' and
				// '.../audio-item-17.mp3' yields '17.mp3'; URIs without the marker are skipped.
				int index = fileUriStr.lastIndexOf("audio-item-");
				if (index > -1) {
					String itemId = fileUriStr.substring(index
							+ "audio-item-".length());
					itemIds.add(itemId);
				}
			}
		} catch (Exception e) {
			// A failure such as a null playuri stops the scan and returns the ids gathered so far,
			// while the finally block still closes the cursor.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return itemIds;
	}

}
