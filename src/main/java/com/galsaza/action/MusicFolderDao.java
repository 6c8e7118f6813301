/*
 * Maintains user music folder names in tb_music_folder of the shared application database, and
 * deletes album rows filed under a folder in tb_album_info.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class MusicFolderDao {
	SQLiteDatabase db;

	public MusicFolderDao() {
		db = WAApplication.instance.database;
	}

	/**
	 * No duplicate check is made here; folderExists is a separate query the caller runs first.
	 */
	public void insertFolder(String folderName) {
		String sql = "insert into tb_music_folder(folder_name)values(?)";
		db.execSQL(sql, new Object[] { folderName });
	}

	/**
	 * delete a folder
	 * */
	public void deleteFolder(String folderName) {
		// delete folder
		String sql = "delete from tb_music_folder where folder_name=?";
		db.execSQL(sql, new Object[] { folderName });
	}
	
	/**
	 * Removes only album rows; the folder row itself is removed by deleteFolder, so removing a
	 * folder completely takes both calls.
	 */
	public void deleteAlbumsInFolder(String folderName){
		//delete albums from the folder
		String sql = "delete from tb_album_info where folder_name=?";
		db.execSQL(sql, new Object[] { folderName });
	}
	/**
	 * rename a folder
	 * */
	public void renameFolder(String oldName,String newName){
		// Renaming replaces the row rather than updating it, and album rows filed under the old
		// name keep that name.
		deleteFolder(oldName);
		insertFolder(newName);
	}

	/**
	 * determine whether the folder already exists
	 * */
	public boolean folderExists(String folderName) {
		String sql = "select id from tb_music_folder where folder_name=?";
		Cursor cursor = db.rawQuery(sql, new String[] { folderName });
		boolean isExists = cursor.getCount() == 0 ? false : true;
		cursor.close();
		return isExists;
	}

	/**
	 * get folder list
	 * */
	public List<String> getFolderNames() {
		List<String> list = new ArrayList<String>();
		// Lists the newest rows first by id, with two fixed folder names excluded.
		String sql = "select folder_name from tb_music_folder where folder_name!=? and folder_name!=? order by id desc ";
		Cursor cursor = db.rawQuery(sql, new String[] { "@Favorite5_@_2_@_0Default",
				"@TuneInStation5_@_2_@_0Default" });
		while (cursor.moveToNext()) {
			String folderName = cursor.getString(cursor
					.getColumnIndex("folder_name"));
			list.add(folderName);
		}
		cursor.close();
		return list;
	}
}
