/*
 * Keeps a play history in tb_last_played of the shared application database and reads back the
 * most recently played remote item ids. recordPlayed keeps one row per title, artist and album
 * triple: it asks isPlayed first, then either inserts a full row or refreshes that row's timestamp
 * through updatePlayTime. getRecentPlayUris reduces the stored play URIs to bare item ids for
 * AlbumCollector.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.source.SourceNames;

public class LastPlayedDao {
	SQLiteDatabase db;

	public LastPlayedDao() {
		db = WAApplication.instance.database;
	}

	public void updatePlayTime(AlbumInfo item) {
		long time = System.currentTimeMillis();
		String sql = "update tb_last_played set first_played_time=? where title=? and artist=? and album=?";
		db.execSQL(sql,
				new Object[] { time, item.title, item.artist, item.album });
	}

	/**
	 * record AlbumInfo as last played, preventing repeated recording
	 * */
	public void recordPlayed(AlbumInfo item) {
		long time = System.currentTimeMillis();
		// A match is on title, artist and album, not on playUri, so replaying the same track from
		// another URI only bumps first_played_time.
		if (!isPlayed(item)) {
			String sql = "insert into tb_last_played(playuri, title, album, creator, "
					+ "artist, albumarturi, duration, folder_name, source_type, first_played_time) values(?,?,?,?,?,?,?,?,?,?) ";
			db.execSQL(sql, new Object[] { item.playUri, item.title,
					item.album, item.creator, item.artist, item.albumArtURI,
					item.duration, "", item.sourceType, time });
		} else {
			updatePlayTime(item);
		}
	}

	public void removePlayed(AlbumInfo item) {
		String sql = "delete from tb_last_played where   title=? and artist=? and album=?";
		db.execSQL(sql, new Object[] { item.title, item.artist, item.album });
	}

	/**
	 * determine whether the AlbumInfo is already recorded
	 * */
	public boolean isPlayed(AlbumInfo item) {
		String sql = "select id from tb_last_played where title=? and artist=? and album=?";
		Cursor cursor = db.rawQuery(sql,
				new String[] { item.title, item.artist, item.album });
		boolean isPlaed = cursor.getCount() == 0 ? false : true;
		cursor.close();
		return isPlaed;
	}

	public List<String> getRecentPlayUris(int limit) {
		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			String sql = "select  playuri from tb_last_played where source_type=?";
			if (limit > 0) {
				// With a limit of 0 or below, no ordering or cap is added and every matching row
				// is returned.
				sql += " order by first_played_time desc limit " + limit;
			}
			String sourceType = SourceNames.REMOTE_LOCAL;
			cursor = db.rawQuery(sql, new String[] { sourceType });
			while (cursor.moveToNext()) {
				String playUri = cursor.getString(cursor
						.getColumnIndex("playuri"));
				// keep only the id after the audio-item- prefix
				int index = playUri.lastIndexOf("audio-item-");
				// For a stored URI ending in audio-item-42, the id 42 is kept; lastIndexOf means
				// the last marker wins, and URIs without the marker are skipped.
				if (index > -1) {
					playUri = playUri.substring(index + "audio-item-".length());
					list.add(playUri);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public List<String> getRecentPlayUris() {
		// Defaults to the 100 rows with the latest first_played_time, which updatePlayTime
		// refreshes on each replay.
		return getRecentPlayUris(100);
	}
}
