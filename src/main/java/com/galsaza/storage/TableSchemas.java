/*
 * Holds the CREATE TABLE statements that SavedConfigOpenHelper runs on a new or upgraded database.
 * Every statement uses 'if not exists', so running one against an existing table changes nothing.
 * The fields are plain static strings read when the tables are created.
 */
package com.galsaza.storage;

public class TableSchemas {
	/** 存储设备别名 */
	public static String aliasDeviceSql = "create table if not exists tb_alias_device(" 		+
			"id int  auto_increment primary key, "  		+
			"devname text, "      //设备名称
			+ "devuuid  text, "	//设备UUID
			+ "devssid  text "   //SSID
			+ ");";
	
	/** 网络电台 */
	public static String netRadioSql = "create table if not exists tb_net_radio(" +
			"id int auto_increment primary key,"
			+ "isKept int,"
			+ "isPlaying int ,"
			+ "soundName text,"
			+ "soundUrl text,"
			+ "invalid text," +
			"deviceName text )";
	
	/** 收藏的音频，按播放Url记录 */
	public static String musicCollectionSql = "create table if not exists tb_music_collection("
		+ "id int  auto_increment primay key,"
		+ "playuri text"
		+");";
	
	/**
	 * Folders are named by text; tb_album_info rows point at a folder only through an equal
	 * folder_name value.
	 */
	public static String musicFolderSql = "create table if not exists tb_music_folder(" 
		+ "id int auto_increment primary key ,"
		+ "folder_name text )";
	
	/**
	 * Column names match AlbumDao's insert and select lists; duration and song_id are read back
	 * with getLong.
	 */
	public static String albumInfoSql = "create table if not exists tb_album_info("
		+ "id int auto_increment primary key,"
		+ "playuri text,"
		+ "title  text,"
		+ "album  text,"
		+ "creator text,"
		+ "artist text,"
		+ "albumarturi text," //查询时还需要替换其中一部分字符
		+ "duration long ,"
		+ "folder_name text ,"
		+ "source_type  text ," //资源类型
		+ "song_id long)";
	
	/**
	 * Same columns as tb_album_info, except that first_played_time takes the place of song_id.
	 */
	public static String lastPlayedSql = "create table if not exists tb_last_played("
		+ "id int auto_increment primary key,"
		+ "playuri text,"
		+ "title  text,"
		+ "album  text,"
		+ "creator text,"
		+ "artist text,"
		+ "albumarturi text,"
		+ "duration long ,"
		+ "folder_name text ,"
		+ "source_type  text ," //资源类型
		+ "first_played_time long)"; 
	
	public static String searchHistorySql = "create table if not exists tb_search_history("
		+ "id int auto_increment primary key,"
		+ "search_key text,"
		+ "search_date long,"
		+ "search_type text)";
	
	/**
	 * Keeps an etag and a blob of content for each searchurl.
	 */
	public static String tidalEtagSql = "create table if not exists tb_tidal_etag("
		+ "id int auto_increment primary key,"
		+ "searchurl text,"
		+ "etag text,"
		+"content blob)";
	
	/**
	 * Pairs of hanzi text with their pinyin.
	 */
	public static String pinyinSql = "create table if not exists tb_pinyin("
		+ "id int auto_increment primary key,"
		+ "hanzi text,"
		+ "pinyin text)";
	
	public static String softUpgradeSql = "create table if not exists tb_softupgrade("
		+"id int auto_increment primary key,"
		+"notifydate text)";
	
	/**
	 * tb_niheartradio, tb_rhapsody and tb_deezer share one shape: searchurl, a content blob and a
	 * username.
	 */
	public static String niHeartRadioSql = "create table if not exists tb_niheartradio("
		+"id int auto_increment primary key,"
		+"searchurl text,"
		+"content blob,"
		+"username text)";
	
	public static String rhapsodySql = "create table if not exists tb_rhapsody("
			+"id int auto_increment primary key,"
			+"searchurl text,"
			+"content blob,"
			+"username text)";
	public static String deezerSql = "create table if not exists tb_deezer("
			+"id int auto_increment primary key,"
			+"searchurl text,"
			+"content blob,"
			+"username text)";	
	
	
}
