/*
 * Holds the playback state of a DLNA renderer: volume, mute, channel, track and album-art URIs,
 * play status and medium, times, and the current and next album info. Each value has a plain
 * getter and setter. Two static helpers turn a count of seconds into mm:ss text for progress and
 * total time.
 */
package com.galsaza.model;

import java.io.Serializable;

/**
 * Dlna播放器状态
 */
public class DlnaPlayerStatus implements Serializable {
	private static final long serialVersionUID = 1L;
	// 播放模式
	@SuppressWarnings("unused")
	private int DlnaPlayMode = 0;		
	// 音量大小
	private int DlnaCurrentVolume = 1;	
	// 歌曲来源
	private String DlnaCurrentTrackURI = "";
	private long DlnaTotalTime;
	private long DlnaTickTime;
	// 是否静音
	private boolean DlnaDesireMute = false;
	// 专辑图片
	private String DlnaAlbumArtURI = "";
	private int DlnaChannel = 0;
	/**
	 * Play status starts as STOPPED and medium as SONGLIST-LOCAL until a setter changes them.
	 */
	private String DlnaPlayStatus = "STOPPED";
	/**
	 * Both album infos are created up front, so readers need no null check unless a caller assigns
	 * null.
	 */
	public AlbumInfo albumInfo = new AlbumInfo();
	public AlbumInfo nextAlbumInfo = new AlbumInfo();
	
	private String DlnaPlayMedium = "SONGLIST-LOCAL";
	private String DlnaTrackSource= "";
	
	public DlnaPlayerStatus() {

	}

	/**
	 * Splits the seconds into hours, minutes and seconds but prints only minutes and seconds. For
	 * example, 3725 gives 1 h, 2 min and 5 s and prints 02:05. Both branches of the if format the
	 * same way.
	 */
	public static String getTimeTick(long ttime) {
		String strTime = "00:00";
		long hours = ttime / 3600;
		ttime -= (hours * 3600);

		long minutes = ttime / 60;
		ttime -= (minutes * 60);

		long seconds = ttime;
		if ((hours > 0) && (minutes > 0) && (seconds > 0))
			strTime = String.format("%02d:%02d", minutes, seconds);
		else
			strTime = String.format("%02d:%02d",  minutes, seconds);
		return strTime;
	}

	/**
	 * Keeps all minutes, so the minute field can pass 59: 3725 gives 62 minutes and 5 seconds,
	 * printed as 62:05.
	 */
	public static String getTimeTotal(long ttime) {
		String strTime = "00:00";
		long minutes = ttime / 60;

		long seconds = ttime % 60;
		strTime = String.format("%02d:%02d", minutes, seconds);
		return strTime;
	}

	public long getDlnaTotalTime() {
		return DlnaTotalTime;
	}

	public void setDlnaTotalTime(long dlnaTotalTime) {
		DlnaTotalTime = dlnaTotalTime;
	}

	public long getDlnaTickTime() {
		return DlnaTickTime;
	}

	public void setDlnaTickTime(long dlnaTickTime) {
		DlnaTickTime = dlnaTickTime;
	}

	public int getDlnaPlayMode() {
		return DlnaPlayMode;
	}

	public void setDlnaPlayMode(int dlnaPlayMode) {
		DlnaPlayMode = dlnaPlayMode;
	}

	public boolean getDlnaDesireMute() {
		return DlnaDesireMute;
	}

	public void setDlnaDesireMute(boolean dlnaDesireMute) {
		DlnaDesireMute = dlnaDesireMute;
	}

	public String getDlnaAlbumArtURI() {
		return DlnaAlbumArtURI;
	}

	public void setDlnaAlbumArtURI(String dlnaAlbumArtURI) {
		DlnaAlbumArtURI = dlnaAlbumArtURI;
	}

	public String getDlnaPlayMedium() {
		return DlnaPlayMedium;
	}

	public void setDlnaPlayMedium(String dlnaPlayMedium) {
		DlnaPlayMedium = dlnaPlayMedium;
	}

	public String getDlnaPlayStatus() {
		return DlnaPlayStatus;
	}

	public void setDlnaPlayStatus(String dlnaPlayStatus) {
		DlnaPlayStatus = dlnaPlayStatus;
	}

	public int getDlnaChannel() {
		return DlnaChannel;
	}

	public void setDlnaChannel(int dlnaChannel) {
		DlnaChannel = dlnaChannel;
	}

	public String getDlnaCurrentTrackURI() {
		return DlnaCurrentTrackURI;
	}

	public void setDlnaCurrentTrackURI(String dlnaCurrentTrackURI) {
		DlnaCurrentTrackURI = dlnaCurrentTrackURI;
	}

	public int getDlnaCurrentVolume() {
		return DlnaCurrentVolume;
	}

	public void setDlnaCurrentVolume(int dlnaCurrentVolume) {
		DlnaCurrentVolume = dlnaCurrentVolume;
	}

	public String getDlnaTrackSource() {
		return DlnaTrackSource;
	}

	public void setDlnaTrackSource(String dlnaTrackSource) {
		DlnaTrackSource = dlnaTrackSource;
	}

	
}
