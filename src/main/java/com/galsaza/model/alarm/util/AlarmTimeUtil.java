package com.galsaza.model.alarm.util;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Alarm times for the device, which keeps them in UTC as "yyyy-MM-dd HH:mm:ss" (AlarmInfo.mDateFmt).
 * Follows AlarmInfo's own convention: the instant is shifted back by the zone and DST offsets, so
 * formatting it in the default zone prints the UTC wall time.
 */
public class AlarmTimeUtil {

	/** The local calendar's time, shifted so that formatTime prints it in UTC. */
	public static long toUtc(Calendar local) {
		int zoneOffset = local.get(Calendar.ZONE_OFFSET);
		int dstOffset = local.get(Calendar.DST_OFFSET);
		return local.getTimeInMillis() - (zoneOffset + dstOffset);
	}

	public static String formatTime(long timeMillis) {
		return new SimpleDateFormat(AlarmInfo.mDateFmt).format(new Date(timeMillis));
	}
}
