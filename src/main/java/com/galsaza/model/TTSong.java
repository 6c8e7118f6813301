/*
 * Maps songs from a music service response into AlbumInfo entries for playback. covert2AlbumInfo
 * converts one song, and convert2AlbumInfoList converts a list and drops songs that have no URLs.
 */
package com.galsaza.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.source.SourceNames;

/**
 * 根据TT东听服务器响应结果定义的歌曲相关数据模型
 */
public class TTSong implements Serializable {

	public long ID = 0;
	public String Singer_Name ="";
	public String Album_Name ="";
	public long Singer_ID = 0;
	public Integer Pick_Count = 0;
	public String	URL = "";
	public long duration = 0;
	public List<TTSongDetail> URL_List = new ArrayList<TTSongDetail>();
	public long song_id = 0;
	public String song_name = "";
	public long Album_ID = 0;
	
	
	/**
	 * Returns null when URL_List is null or empty. Bitrate, duration and playUri all come from the
	 * last URL_List entry; with three entries, index 2 is used.
	 */
	public static AlbumInfo covert2AlbumInfo(TTSong song)
	{
		AlbumInfo ret = null;
		if(song.URL_List != null && song.URL_List.size() > 0 )
		{
			ret = new AlbumInfo();	
			ret.song_id = song.song_id;
			ret.title = song.song_name;
			ret.creator = song.Singer_Name;
			ret.artist = song.Singer_Name;
			ret.Singer_ID = song.Singer_ID;
			ret.album = song.Album_Name;
			ret.album_id = song.Album_ID;
			// Tags each converted entry with the TIANTIAN_DONGTING source name.
			ret.sourceType = SourceNames.TIANTIAN_DONGTING;
			ret.pick_count = song.Pick_Count;
			ret.bitrate = song.URL_List.get( song.URL_List.size() - 1).Bitrate;
			ret.duration = song.URL_List.get( song.URL_List.size() - 1).duration;
			ret.playUri=song.URL_List.get( song.URL_List.size() - 1).URL;
		}
		
			
		return ret;
	}
	
	public static List<AlbumInfo> convert2AlbumInfoList(List<TTSong> songs)
	{
		List<AlbumInfo> ret = new ArrayList<AlbumInfo>();
		
		// A null list gives an empty list rather than null.
		if(songs == null)
			return ret;
		
		for(int i= 0; i < songs.size(); i++)
		{
			AlbumInfo tmp = covert2AlbumInfo(songs.get(i));
			if(tmp != null)
			{
				ret.add(tmp);
			}
		}
		
		
		return ret;
		
	}

	
}
