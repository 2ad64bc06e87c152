/*
 * Formats the current time as strings, names the day of the week in Chinese, and computes the
 * current time shifted back by the local zone and daylight offsets. One lazily made instance holds
 * a Calendar. getWeekOfDay replaces that Calendar on each call, while getTime creates it only if
 * absent and then reuses it.
 */
package com.qualatec.piaolalayx.ability;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间处理类
 */ 
public class DateUtil {
	private static DateUtil instance;
	private Calendar cal;

	private DateUtil() {
	}

	/**
	 * 获取DateUtil 单例
	 * 
	 * @return
	 */
	public static DateUtil getInstance() {
		if (instance == null) {
			instance = new DateUtil();
		}
		return instance;
	}

	/**
	 * 根据时间格式返回时间字符串
	 * 
	 * @param pattern
	 *            时间格式
	 * @return
	 */
	public String getCurrentTime(String pattern) {
		String strCurrentTime = "";
		// An empty pattern falls back to the yyyy-MM-dd HH:mm:ss form of getCurrentTime(). A null
		// pattern reaches the SimpleDateFormat constructor, which throws NullPointerException.
		if ("".equals(pattern)) {
			strCurrentTime = getCurrentTime();
		} else {
			SimpleDateFormat dformat = new SimpleDateFormat(pattern);
			strCurrentTime = dformat
					.format(new Date(System.currentTimeMillis()));
		}
		return strCurrentTime;
	}

	/**
	 * 获取星期中的某一天
	 * 
	 * @return
	 */
	public String getWeekOfDay() {
		cal = Calendar.getInstance(Locale.CHINA);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the checks below map each
		// value to its Chinese day name.
		int i_week_day = cal.get(Calendar.DAY_OF_WEEK);
		String Week = "";

		if (i_week_day == 1) {
			Week = "星期日";
		}
		if (i_week_day == 2) {
			Week = "星期一";
		}
		if (i_week_day == 3) {
			Week = "星期二";
		}
		if (i_week_day == 4) {
			Week = "星期三";
		}
		if (i_week_day == 5) {
			Week = "星期四";
		}
		if (i_week_day == 6) {
			Week = "星期五";
		}
		if (i_week_day == 7) {
			Week = "星期六";
		}
		return Week;
	}

	/**
	 * 获取当前的时间
	 * 
	 * @return
	 */
	public String getCurrentTime() {
		SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strCurrentTime = dformat
				.format(new Date(System.currentTimeMillis()));
		return strCurrentTime;
	}

	/**
	 * 获取减去时区与夏令时偏移后的时间
	 * 
	 * @return
	 */
	public long getTime() {
		if(cal==null){
			cal=Calendar.getInstance(Locale.CHINA);
		}
		cal.setTimeInMillis(System.currentTimeMillis());
		// Subtracting both offsets moves the value back by the local offset. With a zone of UTC+8
		// and no daylight saving, 28,800,000 ms are taken off, giving a value eight hours below
		// the current epoch time.
		int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
		int dstOffSet = cal.get(Calendar.DST_OFFSET);
		cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffSet));
		return cal.getTimeInMillis();
	}

}
