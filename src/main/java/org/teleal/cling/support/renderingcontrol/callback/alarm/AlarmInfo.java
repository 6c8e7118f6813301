/*
 * Models one device alarm: its name, its time as a string, a repeat trigger with a seven-flag
 * weekday mask, the action method and its context, the enable flag, the volume and a backup queue
 * context. Times travel as "yyyy-MM-dd HH:mm:ss" strings in UTC. The static helpers produce the
 * current UTC time or an offset from it, and the instance and static converters move such strings
 * between UTC and the default time zone. convert2AlarmXml, also used by toString, writes the alarm
 * as an AlarmInfo XML fragment, while getRepeatTime, isAM, getHH and getMM turn stored values into
 * localized or 12-hour display pieces.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import android.content.res.Resources;

import com.galsaza.jam.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.teleal.cling.support.playqueue.callback.source.TextUtils2;

@SuppressWarnings("serial")
public class AlarmInfo implements  Serializable{

	private String Name = "";
	/**
	 * Holds the alarm time as a "yyyy-MM-dd HH:mm:ss" string; setUTCTime and the parser store it
	 * verbatim, without checking it.
	 */
	private String Time = "";
	/**
	 * Seven colon-separated flags, Monday first and Sunday last, where "1" marks a selected day;
	 * getRepeatTime reads them in that order.
	 */
	private String DaysSpecial = "0:0:0:0:0:0:0";
	private String Context = "";
	private String Volume = DEFAULT_VOLUME;
	private AlarmEnable enable = AlarmEnable.Enable;
	private AlarmMethod method = AlarmMethod.Stop;
	private AlarmTrigger trigger = AlarmTrigger.Once;
	/**
	 * Not written by convert2AlarmXml and not carried over by deepCopy.
	 */
	private String strBackUpQueueContext = "";
	public static final String mDateFmt = "yyyy-MM-dd HH:mm:ss";
	public static final String DEFAULT_VOLUME = "50";
	
	public void setBackupQueueContext(String aContext){
		strBackUpQueueContext = aContext;
	}
	public String getBackQueueContext(){
		return strBackUpQueueContext;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getUTCTime() {
		return Time;
	}
	
	/**
	 * Works from the trigger and daysSpecial arguments, not this alarm's fields. A null trigger
	 * reads as Never, and EveryMonth falls through to an empty string. For EveryWeek, daysSpecial
	 * needs at least seven colon-separated fields: "1:0:1:0:0:0:0" yields the Monday and Wednesday
	 * strings, each followed by a space.
	 */
	public String getRepeatTime(Resources resources, AlarmTrigger trigger, String daysSpecial){
		if(trigger == null){
			return resources.getString(R.string.Never);
		}
		String source = "";
		if(trigger.equals(AlarmTrigger.Once)){
			source =  resources.getString(R.string.Once);
		}else if(trigger.equals(AlarmTrigger.EveryDay)){
			source = resources.getString(R.string.Everyday);
		}else if(trigger.equals(AlarmTrigger.EveryWeek)){
			StringBuffer sb = new StringBuffer();
			String[] result = daysSpecial.split(":");
			if(result[0].equals("1")){
				sb.append(resources.getString(R.string.Monday) + " ");
			}
			if(result[1].equals("1")){
				sb.append(resources.getString(R.string.Tuesday) + " ");
			}
			if(result[2].equals("1")){
				sb.append(resources.getString(R.string.Wednesday) + " ");
			}
			if(result[3].equals("1")){
				sb.append(resources.getString(R.string.Thursday) + " ");
			}
			if(result[4].equals("1")){
				sb.append(resources.getString(R.string.Friday) + " ");
			}
			if(result[5].equals("1")){
				sb.append(resources.getString(R.string.Saturday) + " ");
			}
			if(result[6].equals("1")){
				sb.append(resources.getString(R.string.Sunday) + " ");
			}
			source = sb.toString();
			
		}else if(trigger.equals(AlarmTrigger.Never)){
			source = resources.getString(R.string.Never);
		}
		return source;
	}
	
	
	/**
	 * Parses strTime in the default time zone and treats hours 0 through 11 as morning; a string
	 * that does not parse logs the exception and yields false.
	 */
	public boolean isAM(String strTime){
		SimpleDateFormat sdf = new SimpleDateFormat(AlarmInfo.mDateFmt);
		try {
			Date d =  sdf.parse(strTime);
			int hh = d.getHours();
			if (hh == 0) return true;
			else if (hh >= 0 && hh < 12) return true;
			else return false;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	/**
	 * Converts the hour to two-digit 12-hour form: 15 becomes "03", and both 0 and 12 become "12";
	 * a parse failure leaves the "00" default.
	 */
	public String getHH(String strTime){
		SimpleDateFormat sdf = new SimpleDateFormat(AlarmInfo.mDateFmt);
		String strHH = "00";
		try {
			Date d =  sdf.parse(strTime);
			int hh = d.getHours();
			if (hh < 0 || hh >= 12)
				hh = hh-12;
			
			if(hh == 0) hh = 12;
			
			if(hh>0 && hh < 10) strHH = "0"+hh;
			else strHH = hh + "";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return strHH;
	}
	
	/**
	 * Zero-pads the minute, so 5 gives "05"; unparseable input returns "00".
	 */
	public String getMM(String strTime){
		SimpleDateFormat sdf = new SimpleDateFormat(AlarmInfo.mDateFmt);
		String strMM = "00";
		try {
			Date d =  sdf.parse(strTime);
			int mm = d.getMinutes();
			if(mm>=0 && mm < 10) strMM = "0"+mm;
			else strMM = mm + "";
				
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return strMM;
		
	}
	
	
	
	
	
	/**
	 * 将从1970:01:01 00:00:00 起的毫秒数格式化为时间字符串
	 * @param timeMillis Date.getTime()值
	 * @return yyyy-MM-dd HH:mm:ss 格式的字符串
	 * */
	private static String formatTime(long timeMillis)
	{
		// Creates a new formatter on each call, so no SimpleDateFormat, which is not thread-safe,
		// is shared; it formats in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(AlarmInfo.mDateFmt);
		return sdf.format(new Date(timeMillis));
	}
	
	/**
	 * 返回指定的UTC值
	 * @param dalyMillis 指定的毫秒数
	 * @return yyyy-MM-dd HH:mm:ss 格式的字符串
	 * */
	public static String getUTCTimerFromNow(long dalyMillis)
	{	
		// The shifted millis make formatTime's default-zone output show the UTC wall clock;
		// dalyMillis is added on top, so 60000 gives UTC one minute from now.
		long currentUTCTillis = getCalendarUTCTillis();
		
		return formatTime(currentUTCTillis+dalyMillis);	
	}
	
	private static long getCalendarUTCTillis()
	{
		Calendar calendar = Calendar.getInstance();
		// Subtracting the zone and daylight offsets moves the instant so that reading it in the
		// local zone shows UTC; in UTC+8 with no DST, 28,800,000 ms are taken off. The result only
		// reads correctly when it is formatted in the default zone.
		int zoneOffset = calendar.get(java.util.Calendar.ZONE_OFFSET);
		int dstOffset = calendar.get(java.util.Calendar.DST_OFFSET); 
		calendar.add(java.util.Calendar.MILLISECOND, -(zoneOffset + dstOffset));
		
		return calendar.getTimeInMillis();
	}
	
	// utc 转化成 本地时间
		public String utc2local(String str) {
			SimpleDateFormat sdf = new SimpleDateFormat(AlarmInfo.mDateFmt);
			// Parsing in UTC reads str as UTC, and formatting the same instant in the default zone
			// below gives the local wall clock, so 00:00:00 UTC becomes 08:00:00 in UTC+8.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date utcDate=null;
			try{
			    utcDate=sdf.parse(str);//直接解析为util.Date类型
			} catch (ParseException e) {
			    e.printStackTrace();
			}
			// If parsing fails, the input comes back unchanged, so a caller cannot tell a
			// converted string from an unconverted one.
			if(utcDate==null) return str;
			Date localDate=new Date(utcDate.getTime());
			SimpleDateFormat sdf1 = new SimpleDateFormat(AlarmInfo.mDateFmt);
			sdf1.setTimeZone(TimeZone.getDefault()); 
            return sdf1.format(localDate.getTime()); 

		}
		
		// 将本地时间转化成UTC: 格式yyyy-MM-dd HH:mm:ss
		public String local2Utc(String str)
		{
			String sDateFmt = AlarmInfo.mDateFmt;
			DateFormat format = new SimpleDateFormat(sDateFmt);
			TimeZone gmt=TimeZone.getTimeZone("Etc/GMT+0");  
			Date utcDate=null;
			try{
			    // The string is parsed as local time, and the Date rebuilt from its fields is the
			    // same instant; formatting it in GMT gives the UTC reading, so 08:00:00 in UTC+8
			    // becomes 00:00:00.
			    utcDate=format.parse(str);
			} catch (ParseException e) {
			    e.printStackTrace();
			}
			if(utcDate==null) return str;
			
			Date endtime = new Date(utcDate.getYear(), utcDate.getMonth(), utcDate.getDate(), utcDate.getHours(), utcDate.getMinutes(), utcDate.getSeconds());
			format.setTimeZone(gmt);   
			return format.format(endtime);
			
		}
	
	public void setUTCTime(String utcTime) {
		Time = utcTime;
	}
	/**
	 * Builds Time through the field-based formatter below, using MM exactly as given.
	 */
	private void setTime(int yyyy, int MM, int dd, int h, int mm,int s){
		Time = formatTime(yyyy,MM,dd,h,mm,s);
	}
	
	public String getDaysSpecial() {
		return DaysSpecial;
	}
	public void setDaysSpecial(String daysSpecial) {
		DaysSpecial = daysSpecial;
	}
	public String getContext() {
		return Context;
	}
	public void setContext(String context) {
		Context = context;
	}
	public String getVolume() {
		return Volume;
	}
	public void setVolume(String volume) {
		Volume = volume;
	}
	
	public void setVolume(int volume){
		Volume = String.valueOf(volume);
	}
	public AlarmEnable getEnable() {
		return enable;
	}
	public void setEnable(AlarmEnable enable) {
		this.enable = enable;
	}
	public AlarmMethod getMethod() {
		return method;
	}
	public void setMethod(AlarmMethod method) {
		this.method = method;
	}
	
	public AlarmTrigger getTrigger() {
		return trigger;
	}
	public void setTrigger(AlarmTrigger trigger) {
		this.trigger = trigger;
	}
	
	/**
	 * Joins the parts with "-", " " and ":" separators and prefixes "0" to any value below 9;
	 * values of 9 and above are appended as they are.
	 */
	private static String formatTime(int yyyy, int MM, int dd, int h, int mm,
			int s) {
		StringBuffer timeStr = new StringBuffer();

		timeStr.append(yyyy).append("-");
		if (MM >= 9) {
			timeStr.append(MM).append("-");
		} else {
			timeStr.append("0").append(MM).append("-");
		}
		if (dd >= 9) {
			timeStr.append(dd).append(" ");
		} else {
			timeStr.append("0").append(dd).append(" ");
		}
		if (h >= 9) {
			timeStr.append(h).append(":");
		} else {
			timeStr.append("0").append(h).append(":");
		}

		if (mm >= 9) {
			timeStr.append(mm).append(":");
		} else {
			timeStr.append("0").append(mm).append(":");
		}
		if (s >= 9) {
			timeStr.append(s);
		} else {
			timeStr.append("0").append(s);
		}

		
	
		return timeStr.toString();
	}
	
	
	
	
	/**
	 * Does the same computation as getUTCTimerFromNow, through the public getCalendarUTCMillis.
	 */
	public static String getUTCTimeFromNow(long dalyMillis) {
		long currentUTCTillis = getCalendarUTCMillis();
		return formatTime(currentUTCTillis + dalyMillis);
	}
	
	public static long getCalendarUTCMillis() {
		Calendar calendar = Calendar.getInstance();
		int zoneOffset = calendar.get(java.util.Calendar.ZONE_OFFSET);
		int dstOffset = calendar.get(java.util.Calendar.DST_OFFSET);
		calendar.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
		return calendar.getTimeInMillis();
	}
	
	
	/**
	 * Name and Context go through TextUtils2.escapeText, while Time and DaysSpecial are inserted
	 * as stored. Volume and the backup queue context are not written. Trigger, method and enable
	 * must be non-null, because their getState values are read.
	 */
	public static String convert2AlarmXml(AlarmInfo info){
		StringBuffer sb = new StringBuffer();
		sb.append("<AlarmInfo>");
		sb.append("<Name>"+TextUtils2.escapeText(info.Name)+"</Name>");
		sb.append("<Time>" + info.Time + "</Time>");
		sb.append("<Trigger>" + info.getTrigger().getState() + "</Trigger>");
		sb.append("<DaysSpecial>" + info.DaysSpecial + "</DaysSpecial>");
		sb.append("<Method>" + info.getMethod().getState() + "</Method>");
		sb.append("<Context>" + TextUtils2.escapeText(info.Context) + "</Context>");
		sb.append("<Enable>" + info.getEnable().getState() + "</Enable>");
		sb.append("</AlarmInfo>");

		return sb.toString();
	}
	
	/**
	 * Produces XML for a default alarm: empty name, time and context, the Once trigger, the Stop
	 * method, enabled, and no weekday flags set.
	 */
	public static String convert2AlarmXmlDefault(){
		return convert2AlarmXml(new AlarmInfo());
	}
	
	/**
	 * Returns the current UTC wall-clock time as a "yyyy-MM-dd HH:mm:ss" string.
	 */
	public static String local2UtcNow(){
		
		return  formatTime(AlarmInfo.getCalendarUTCMillis());
	}
	
	public static String utc2Local(String str){
		
		return utc2Local(str,AlarmInfo.mDateFmt,AlarmInfo.mDateFmt);
	}
	
	/**
	 * str is parsed as UTC using fmt, and the local time is returned in ret_fmt; if parsing fails,
	 * str comes back unchanged.
	 */
	public static String utc2Local(String str,String fmt, String ret_fmt) {
		SimpleDateFormat sdf = new SimpleDateFormat(fmt);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date utcDate = null;
		try {
			utcDate = sdf.parse(str);// 直接解析为util.Date类型
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (utcDate == null)
			return str;
		Date localDate = new Date(utcDate.getTime());
		SimpleDateFormat sdf1 = new SimpleDateFormat(ret_fmt);
		sdf1.setTimeZone(TimeZone.getDefault());
		return sdf1.format(localDate.getTime());

	}
	
	public static enum AlarmTrigger {
		Once("Once"),
		EveryDay("EveryDay"),
		EveryWeek("EveryWeek"),
		EveryMonth("EveryMonth"),
		Never("Never");
		
		/**
		 * The text written into the Trigger element, which the parser compares against.
		 */
		private String state;
		private AlarmTrigger(String state){
			this.state = state;
		}
		public String getState() {
			return state;
		}
	}
	
	public static enum AlarmMethod {
		RunScript("RunScript"),
		PlayUrl("PlayUrl"),
		PlayQueue("PlayQueue"),
		Stop("Stop");
		private String state;
		private AlarmMethod(String state){
			this.state = state;
		}
		public String getState() {
			return state;
		}	
	}
	
	public static enum AlarmEnable {
		/**
		 * Enable is written as "1" and Disable as "0"; the parser treats any value other than "1"
		 * as Disable.
		 */
		Enable("1"),
		Disable("0");
		private String state;
		private AlarmEnable(String state){
			this.state = state;
		}
		public String getState() {
			return state;
		}
	}

	@Override
	public String toString() {
		return convert2AlarmXml(this);
	}
	
	/**
	 * Copies every field except the backup queue context, which stays empty in the copy; the enum
	 * values and strings are shared with the original.
	 */
	public AlarmInfo deepCopy(){
		AlarmInfo info = new AlarmInfo();
		info.setContext(this.getContext());
		info.setDaysSpecial(this.getDaysSpecial());
		info.setEnable(this.getEnable());
		info.setMethod(this.getMethod());
		info.setName(this.getName());
		info.setTrigger(this.getTrigger());
		info.setUTCTime(this.getUTCTime());
		info.setVolume(this.getVolume());
		return info;
	}
	
	
}
