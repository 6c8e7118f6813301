/*
 * Opens the app's SQLite file SavedConfig.db through one lazily built helper and hands out its
 * single writable handle. The first getDatabase call fixes the context and creates the file; later
 * calls return the same handle whatever context they pass. onCreate builds every table from
 * TableSchemas, and onUpgrade drops and rebuilds them all, so raising the version number erases
 * all stored rows.
 */
package com.galsaza.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SavedConfigOpenHelper extends SQLiteOpenHelper {
   private static SQLiteDatabase database;
	public static SQLiteDatabase getDatabase(Context context){
		if(instance == null){
			instance = new SavedConfigOpenHelper(context);
			database = instance.getWritableDatabase();
		}
		return database;
	}
	
	private static SavedConfigOpenHelper instance;
	private SavedConfigOpenHelper(Context context) {
		// SQLiteOpenHelper throws on a downgrade unless onDowngrade is overridden, so a file
		// already at a version above 9 cannot be opened.
		super(context, "SavedConfig.db", null, 9);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropTables(db);
		createTables(db);

	}

	private void createTables(SQLiteDatabase db){
		db.execSQL(TableSchemas.tidalEtagSql);
		db.execSQL(TableSchemas.aliasDeviceSql);
		db.execSQL(TableSchemas.musicCollectionSql);
		db.execSQL(TableSchemas.netRadioSql);
		db.execSQL(TableSchemas.albumInfoSql);
		db.execSQL(TableSchemas.musicFolderSql);
		db.execSQL(TableSchemas.searchHistorySql);
		db.execSQL(TableSchemas.lastPlayedSql);
		db.execSQL(TableSchemas.softUpgradeSql);
		db.execSQL(TableSchemas.pinyinSql);
		db.execSQL(TableSchemas.niHeartRadioSql);
		db.execSQL(TableSchemas.rhapsodySql);
		db.execSQL(TableSchemas.deezerSql);
	}
	
	/**
	 * Each table created in createTables needs a drop here too; otherwise 'create table if not
	 * exists' keeps its old schema after an upgrade.
	 */
	private void dropTables(SQLiteDatabase db){
		db.execSQL("drop table  if exists " +  "tb_alias_device");
		db.execSQL("drop table  if exists " +  "tb_music_collection");
		db.execSQL("drop table if exists  " +   "tb_net_radio");
		db.execSQL("drop table  if exists " +  "tb_album_info");
		db.execSQL("drop table  if exists " +  "tb_music_folder");
		db.execSQL("drop table if exists "  +  "tb_search_history");
		db.execSQL("drop table if exists "  +  "tb_last_played");
		db.execSQL("drop table if exists "  +  "tb_tidal_etag");
		db.execSQL("drop table if exists "  +  "tb_pinyin");
		db.execSQL("drop table if exists "  +  "tb_softupgrade");
		db.execSQL("drop table if exists "  +  "tb_niheartradio");
		db.execSQL("drop table if exists "  +  "tb_rhapsody");
		db.execSQL("drop table if exists "  +  "tb_deezer");
	}
}
