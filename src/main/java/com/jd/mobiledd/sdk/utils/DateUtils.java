package com.jd.mobiledd.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time helpers. Times travel as "yyyy-MM-dd HH:mm:ss" strings in the default time zone.
 * The server time is the device clock plus the offset taken from the last auth reply.
 */
public final class DateUtils {
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	/** The service desk is staffed from this hour (inclusive) to SERVICE_END_HOUR (exclusive). */
	private static final int SERVICE_START_HOUR = 8;
	private static final int SERVICE_END_HOUR = 22;

	/** server time minus device time, in ms; 0 until the first auth reply */
	private static volatile long serverOffset = 0;

	private DateUtils() {
	}

	/** Takes the server's "yyyy-MM-dd HH:mm:ss" time; an empty or unparsable one keeps the old offset. */
	public static void syncServerTime(String timestamp) {
		long server = toTimestamp(timestamp);
		if (server > 0) {
			serverOffset = server - System.currentTimeMillis();
		}
	}

	/** Now on the server clock, as "yyyy-MM-dd HH:mm:ss". */
	public static String currentServerTime() {
		return formatTime(System.currentTimeMillis() + serverOffset);
	}

	/** Today on the device clock, as "yyyy-MM-dd". */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static String formatTime(long millis) {
		return new SimpleDateFormat(DATE_TIME).format(new Date(millis));
	}

	/** Milliseconds of a "yyyy-MM-dd HH:mm:ss" time, or 0 when it is empty or unparsable. */
	public static long toTimestamp(String time) {
		try {
			return new SimpleDateFormat(DATE_TIME).parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Whole hours from the given time to now on the device clock (negative if it lies ahead). */
	public static int hoursSince(String time) throws ParseException {
		return (int) ((System.currentTimeMillis() - new SimpleDateFormat(DATE_TIME).parse(time).getTime()) / HOUR);
	}

	/** Chat row header: "HH:mm" for today, "昨天 HH:mm" for yesterday, else "yyyy-MM-dd HH:mm". */
	public static String formatRelativeTime(String timestamp) {
		long time = toTimestamp(timestamp);
		if (time == 0) {
			return timestamp;
		}
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(System.currentTimeMillis() + serverOffset);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long startOfToday = today.getTimeInMillis();
		Date date = new Date(time);
		if (time >= startOfToday) {
			return new SimpleDateFormat("HH:mm").format(date);
		}
		if (time >= startOfToday - DAY) {
			return new SimpleDateFormat("昨天 HH:mm").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/** True when both times parse and lie less than five minutes apart. */
	public static boolean isWithinFiveMinutes(String previous, String current) {
		long pre = toTimestamp(previous);
		long cur = toTimestamp(current);
		return pre != 0 && cur != 0 && Math.abs(cur - pre) < 5 * MINUTE;
	}

	/** True when the server clock is within the service desk hours. */
	public static boolean isServiceTime() {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis() + serverOffset);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		return hour >= SERVICE_START_HOUR && hour < SERVICE_END_HOUR;
	}
}
