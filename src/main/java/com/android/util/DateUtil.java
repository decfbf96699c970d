/*
 * Parses server time strings into Date by trying a fixed list of patterns, then reformats them for
 * display; values that cannot be parsed are shown unchanged. Each call builds a new
 * SimpleDateFormat with Locale.CHINA, so no formatter is shared between threads.
 */
package com.android.util;

import org.apache.commons.lang.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期显示与转换。服务器时间形如 2019-05-01T08:30:00(.123)，也接受以空格分隔日期与时间
 */
public class DateUtil {

	/**
	 * Longest first: SimpleDateFormat.parse ignores trailing text, so trying yyyy-MM-dd first
	 * would accept a full timestamp and drop its time.
	 */
	private static final String[] SERVER_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 解析服务器时间，不能解析时返回null
	 */
	private static Date parse(String time) {
		if (StringUtils.isBlank(time)) {
			return null;
		}
		// The server's T and any slashes become the separators the patterns expect, and everything
		// from the first dot on, such as milliseconds, is cut off.
		String text = time.trim().replace('T', ' ').replace('/', '-');
		int dot = text.indexOf('.');
		if (dot > 0) {
			text = text.substring(0, dot);
		}
		for (String pattern : SERVER_PATTERNS) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
				// Non-lenient, so out-of-range fields such as month 13 fail and the next pattern
				// is tried instead of rolling over.
				sdf.setLenient(false);
				return sdf.parse(text);
			} catch (ParseException e) {
				// 换下一种格式
			}
		}
		return null;
	}

	/**
	 * 按pattern显示服务器时间，不能解析时原样返回(null为"")
	 */
	private static String show(String time, String pattern) {
		Date date = parse(time);
		if (date == null) {
			return time == null ? "" : time;
		}
		return format(date, pattern);
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String currentTime2() {
		return format(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/** 资金明细默认查询日期：今天 yyyy.MM.dd */
	public static String currentTimeCapitalSubsidiary() {
		return format(new Date(), "yyyy.MM.dd");
	}

	/** 给定日期(yyyy.MM.dd)一个月前的日期，格式相同 */
	public static String getLastMonthDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
		Calendar c = Calendar.getInstance();
		try {
			// If date does not parse, the error is logged and the month is subtracted from the
			// current date instead.
			c.setTime(sdf.parse(date));
		} catch (ParseException e) {
			ALog.e(e);
		}
		// Calendar clamps the day, so the 31st of a month whose previous month is shorter becomes
		// that month's last day.
		c.add(Calendar.MONTH, -1);
		return sdf.format(c.getTime());
	}

	/** yyyy-MM-dd HH:mm */
	public static String formatShowDate(String time) {
		return show(time, "yyyy-MM-dd HH:mm");
	}

	/** yyyy-MM-ddTHH:mm，日期与时间之间保留服务器的T */
	public static String formatShowDate1(String time) {
		return show(time, "yyyy-MM-dd'T'HH:mm");
	}

	/** yyyy-MM-dd */
	public static String formatShowDate3(String time) {
		return show(time, "yyyy-MM-dd");
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String formatShowDate4(String time) {
		return show(time, "yyyy-MM-dd HH:mm:ss");
	}

	/** MM-dd HH:mm */
	public static String formatMonthDay(String time) {
		return show(time, "MM-dd HH:mm");
	}

	/** yyyy-MM-dd HH:mm 转毫秒，不能解析时为当前时间 */
	public static long tsParseToLong(String time) {
		Date date = parse(time);
		// Unparseable input yields the current time rather than an error.
		return date == null ? System.currentTimeMillis() : date.getTime();
	}

	/** 提货日期显示 MM月dd日 */
	public static String showDatailTime1(String date) {
		return show(date, "MM月dd日");
	}

	/**
	 * 距现在多久：刚刚、x分钟前、x小时前、x天前，超过30天显示日期
	 */
	public static String showDetailTime2(long time) {
		// A time in the future gives a negative diff and so shows 刚刚. Example: a diff of 90
		// minutes is not under one day, and 5,400,000 / 3,600,000 = 1 gives 1小时前.
		long diff = System.currentTimeMillis() - time;
		long minute = 60 * 1000L;
		long hour = 60 * minute;
		long day = 24 * hour;
		if (diff < minute) {
			return "刚刚";
		} else if (diff < hour) {
			return diff / minute + "分钟前";
		} else if (diff < day) {
			return diff / hour + "小时前";
		} else if (diff < 30 * day) {
			return diff / day + "天前";
		}
		return format(new Date(time), "yyyy-MM-dd");
	}
}
