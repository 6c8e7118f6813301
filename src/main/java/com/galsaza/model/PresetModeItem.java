/*
 * Carries one preset entry: title, playback and search URLs, a queue of albums, source and
 * metadata strings, radio station details, paging fields, and an Activity and a View reference.
 */
package com.galsaza.model;

import android.app.Activity;
import android.view.View;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 预设模式项信息
 */
public class PresetModeItem implements Serializable {
	// 标题
	public String title;
	public String Url = "";
	// 搜索链接
	public String searchUrl = "";
	//queue
	public List<AlbumInfo> albumlist = new ArrayList<AlbumInfo>();
	public String queueName = "";
	
	public String sourceType = "";
	
	public String Metadata = "";
	
	public boolean isRadio = false;
	
	public String stationId = "";
	
	public String SrcParent = "";
	
	public String Login_username = "";
	public String Group_name = "";
	
    /**
     * Builds a new formatter on each call and uses the default time zone and locale.
     */
    public static String getLocalFormatTime(){
        //时间格式前面补充标记  _#~
        SimpleDateFormat myformat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String strTime = myformat.format(curDate);
        String strChannel = "_#~";
        return strChannel+strTime;
    }
	
	public String strImgUrl;
	/**
	 * page_count, search_page and search_id have no initializers and so start at 0.
	 */
	public int page_count;
	public int search_page;
	public long search_id;
	public Activity activity;
	public View parent;
}
