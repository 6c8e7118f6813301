/*
 * Stores search history in tb_search_history, keyed by search key and search type, and reuses
 * FileEntry as the row holder: name carries the key, size carries the search date as a long, and
 * path carries the search type. saveHistory avoids a second row for the same key and type by
 * updating the date when exists finds a match, and inserting otherwise.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.FileEntry;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {
	SQLiteDatabase db;

	public SearchHistoryDao() {
		db = WAApplication.instance.database;
	}

	public List<FileEntry> getHistory(String searchtype) {
		List<FileEntry> list = new ArrayList<FileEntry>();
		// Returns the history of one type, most recent search date first.
		String sql = "select search_key,search_date ,search_type from tb_search_history where search_type=? order by search_date desc";
		Cursor cursor = db.rawQuery(sql, new String[] { searchtype });
		while (cursor.moveToNext()) {
			FileEntry entry = new FileEntry();
			entry.name = cursor.getString(cursor.getColumnIndex("search_key"));
			entry.size = cursor.getLong(cursor.getColumnIndex("search_date"));
			entry.path = cursor.getString(cursor.getColumnIndex("search_type"));
			list.add(entry);
		}
		cursor.close();
		return list;
	}

	public boolean exists(FileEntry entry) {
		String sql = "select id from tb_search_history where search_key=? and search_type=?";
		Cursor cursor = db.rawQuery(sql, new String[] { entry.name,entry.path });
		boolean isExists = cursor.getCount() != 0;
		cursor.close();
		return isExists;
	}
	

	public void saveHistory(FileEntry entry) {
		// For a repeat search, only search_date is refreshed, which moves the entry to the top of
		// getHistory's order.
		if (!exists(entry)) {
			String sql = "insert into tb_search_history(search_key,search_date,search_type)values(?,?,?)";
			db.execSQL(sql, new Object[] { entry.name, entry.size, entry.path });
		} else {
			updateSearchDate(entry);
		}
	}

	public void deleteHistory(FileEntry entry) {
		String sql = "delete from tb_search_history where search_key=? and search_type=?";
		db.execSQL(sql, new Object[] { entry.name,entry.path });
	}

	public void updateSearchDate(FileEntry entry) {
		String sql = "update tb_search_history set  search_date=? where search_key=? and search_type=?";
		db.execSQL(sql, new Object[] { entry.size, entry.name ,entry.path});
	}
	
	
	/**
	 * Removes every entry of the given type and leaves other types untouched.
	 */
	public void clearHistory(String sType){
		String sql = "delete from tb_search_history where search_type=?";
		db.execSQL(sql, new Object[] { sType});
	}
}
