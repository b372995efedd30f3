/*
 * Formats, parses and compares times for display, mostly in the yyyy-MM-dd HH:mm:ss form. String
 * times are parsed with the shared dateTimeParser and turned into relative text such as minutes,
 * hours or days ago. That text is measured against the server date from PApiContext, falling back
 * to the device clock. Other helpers compare two times at a chosen unit, add to dates, count time
 * until next midnight, and build durations and ids. Several SimpleDateFormat instances are static
 * and shared by every caller, while methods taking a format argument build a new formatter per
 * call.
 */
package com.taobao.idlefish.xframework.util;

import android.content.Context;

import com.taobao.idlefish.protocol.net.PApiContext;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class DateUtil {
	/**
	 * 参照unit常量进行值设定
	 */
	public static final int 	UNIT_YEAR 	=	10;
	/**
	 * These unit codes are only compared for equality. isSameUnit handles year through second,
	 * timeUntilTomorrow handles hour through millisecond, and addToDate handles year, month and
	 * day.
	 */
	public static final int 	UNIT_MONTH 	=	20;
	public static final int 	UNIT_DAY 	=	30;
	public static final int 	UNIT_HOUR 	=	40;
	public static final int 	UNIT_MINUTE =	50;
	public static final int 	UNIT_SECOND =	60;
	public static final int 	UNIT_MILLISECONDS =	70;
	
	public static final long SECOND = 1000,MINUTE = 60*SECOND,HOUR = 60*MINUTE,ONE_DAY = 24*HOUR;
	
	public static final String fmt = "yyyy-MM-dd HH:mm:ss";
	public static final String _fmt = "yyyy-MM-dd";
    public static final String fmtNoSeconds = "yyyy年MM月dd日 HH:mm";
    public static final String fmtNoSeconds2 = "yyyy年MM月dd日HH点mm分";
	public static final String fmtNoMinutes = "yyyy年MM月dd日";
	private static SimpleDateFormat _format = new SimpleDateFormat(_fmt); //默认输出格式
	private static SimpleDateFormat dateTimeParser = new SimpleDateFormat(fmt);
	/**
	 * Each field is followed by its own separator character. Splitting at one separator leaves the
	 * text up to the field before it, which isSameUnit relies on.
	 */
	public static final String COMPATE_FMT = "yyyy!MM@dd#HH$mm%ss";
	private static SimpleDateFormat separatedDateFormat = new SimpleDateFormat(COMPATE_FMT);
	
	private static SimpleDateFormat millisTimeFormat = new SimpleDateFormat("HH:mm:ss:SSS");

    private static final String minutesAgo = "分钟前";
    private static final String hoursAgo = "小时前";
    private static final String daysAgo = "天前";
    private static final String monthsAgo = "个月前";

    /**
     * 解析时间戳
     * @param dateTimeString 时间戳	
     * @return 
     */	
    public static long parseTimestamp(String dateTimeString) {
        try {
            // Parses with the shared dateTimeParser, so the input must be in fmt form; a
            // ParseException returns -1.
            return dateTimeParser.parse(dateTimeString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }
    /**
     * 此函数需要注意，注意fmt变量
     * @param context
     * @param dateTimeString
     * @return
     */
    public static String getRelativeTime(Context context,String dateTimeString){
        if(dateTimeString == null){
            return null;
        }
        try{
            // Without a context, the input is returned unchanged. Any parse or lookup exception
            // also returns the original string, after logging it under the tag DU.
            if (context != null) {
                long timestamp = dateTimeParser.parse(dateTimeString).getTime();
                return getRelativeTime(context,timestamp);
            } else {
                return dateTimeString;
            }
        }catch(Exception e){
            android.util.Log.e("DU",e.getMessage());
            return dateTimeString;
        }
    }

    /**
     * 以服务端时间（取不到则用本地时间）为基准计算相对时间
     *
     * @param context
     * @param timestamp
     * @return
     */
    public static String getRelativeTime(Context context, long timestamp) {
        // The server date keeps the relative text consistent with server timestamps even when the
        // device clock differs. Null means no server date is known.
        Long time = XModuleCenter.moduleForProtocol(PApiContext.class).getDate();
        if(time == null){
            time = System.currentTimeMillis();
        }
        return relativeTimeText(context,time,timestamp);
    }

    /**
     * time plays the role of now and timestamp the earlier moment; the difference is truncated to
     * whole minutes. For 90 minutes, the value is not under 60 but is under 1440, so 90/60 = 1 and
     * the text is 1 followed by hoursAgo. For 45 days (64800 minutes), the day count is 45, not
     * under 30, so the text is 1 followed by monthsAgo. Zero or negative minutes give the just-now
     * text; that covers gaps under a minute and timestamps in the future.
     */
    private static String relativeTimeText(Context context,long time,long timestamp) {
        long minutes = (time - timestamp)/(1000*60);
        String result;
        if(minutes > 0 && minutes < 60){
            result = minutes + minutesAgo;
        }else if(minutes > 0 && minutes < 60*24){
            minutes = minutes/60;
            result = minutes + hoursAgo;
        }else if(minutes > 0){
            minutes = minutes/(60*24);
            if(minutes < 30){
                result = minutes + daysAgo;
            }else{
                result = "1" + monthsAgo;
            }
        }else if(minutes>0){
            result = "1"+ monthsAgo;
        }else {
            result = "刚刚";
        }

        if(StringUtil.isEmpty(result)){
            result = _format.format(new Date(timestamp));
        }

        return result;
    }

    /**
     * Formats both times with separatedDateFormat and compares the prefix up to the chosen unit.
     * UNIT_MONTH splits at @ and compares yyyy!MM, so the same month in different years differs.
     * UNIT_SECOND compares the whole string. Any other code, UNIT_MILLISECONDS included, leaves
     * both strings null, so the result is whatever StringUtil.isEqual returns for two nulls.
     * Exceptions give false.
     */
    public static boolean isSameUnit(long timestamp1,long timestamp2,int unitType) {
        try {
            String t1 = null;
            String t2 = null;
            if (unitType == UNIT_YEAR) {
                t1 = separatedDateFormat.format(new Date(timestamp1)).split("\\!")[0];
                t2 = separatedDateFormat.format(new Date(timestamp2)).split("\\!")[0];
            } else if (unitType == UNIT_MONTH) {
                t1 = separatedDateFormat.format(new Date(timestamp1)).split("\\@")[0];
                t2 = separatedDateFormat.format(new Date(timestamp2)).split("\\@")[0];
            } else if (unitType == UNIT_DAY) {
                t1 = separatedDateFormat.format(new Date(timestamp1)).split("\\#")[0];
                t2 = separatedDateFormat.format(new Date(timestamp2)).split("\\#")[0];
            } else if (unitType == UNIT_HOUR) {
                t1 = separatedDateFormat.format(new Date(timestamp1)).split("\\$")[0];
                t2 = separatedDateFormat.format(new Date(timestamp2)).split("\\$")[0];
            } else if (unitType == UNIT_MINUTE) {
                t1 = separatedDateFormat.format(new Date(timestamp1)).split("\\%")[0];
                t2 = separatedDateFormat.format(new Date(timestamp2)).split("\\%")[0];
            } else if (unitType == UNIT_SECOND) {
                t1 = separatedDateFormat.format(new Date(timestamp1));
                t2 = separatedDateFormat.format(new Date(timestamp2));
            }
            return StringUtil.isEqual(t1, t2);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Both strings must be epoch milliseconds readable by Long.valueOf. A non-numeric or null
     * string gives false instead of throwing.
     */
    public static boolean isSameUnit(String timestamp1, String timestamp2, int unitType) {
        try {
            long t1 = Long.valueOf(timestamp1);
            long t2 = Long.valueOf(timestamp2);
            return isSameUnit(t1,t2,unitType);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The first time acts as now and the second as the earlier moment, and both are read with the
     * same fmt. A parse failure turns that side into -1, which then enters the minute difference
     * as an ordinary number.
     */
    public static String relativeTimeBetween(Context context,String timestamp1,String timestamp2,String fmt){
        long t1 = parseTime(timestamp1, fmt);
        long t2 = parseTime(timestamp2, fmt);
        return relativeTimeText(context,t1,t2);
    }

    /**
     * 按指定格式解析时间
     * @param dateTimeString 时间
     * @param fmt 格式
     * @return 毫秒数，解析失败返回-1
     */
    public static long parseTime(String dateTimeString, String fmt) {
        try {
            // Builds a new formatter on each call, so fmt can vary between calls without touching
            // the shared formatters.
            return new SimpleDateFormat(fmt).parse(dateTimeString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 将{@value #fmt}格式的时间转换为指定格式
     * @param dateTimeString 时间
     * @param targetFmt 目标格式
     * @return 为null则返回""，解析失败返回原字符串
     */
    public static String reformat(String dateTimeString, String targetFmt) {
        if (dateTimeString == null) {
            return "";
        }
        try {
            // The input must match fmt because it goes through dateTimeParser. Only the output
            // format is taken from targetFmt.
            return new SimpleDateFormat(targetFmt).format(dateTimeParser.parse(dateTimeString));
        } catch (ParseException e) {
            e.printStackTrace();
            return dateTimeString;
        }
    }

	/**
	 * 解析时间
	 * @param dateTimeString 时间戳
	 * @return yyyy-MM-dd
	 */
	public static String format(String dateTimeString) {
		try {
			// On a ParseException the input comes back unchanged, so callers get either yyyy-MM-dd
			// text or the raw string.
			return format(dateTimeParser.parse(dateTimeString),_fmt);
		} catch (ParseException e) {
			e.printStackTrace();
			return dateTimeString;
		}
	}
	/**
	 * 生成默认格式{@value #_fmt}的日期
	 * @param date
	 * @return {@value #_fmt}
	 */
	public static String format(Date date) {
	    return format(date,_fmt);
	}
	/**
	 * 按指定格式生成日期
	 * @param date
	 * @param fmt 日期格式
	 * @return fmt
	 */
	public static String format(Date date, String fmt) {
		if (date == null) {
			return "";
		}
		// An empty format falls back to Date.toString instead of reaching SimpleDateFormat.
		if (StringUtil.isEmpty(fmt)) {
			return date.toString();
		}
		return new SimpleDateFormat(fmt).format(date);
	}

	public static String formatDateTime(Date date){
		return format(date,fmt);
	}

	public static long getDateTime(){
		// Uses the same server-first clock as getRelativeTime and returns epoch milliseconds.
		Long time = XModuleCenter.moduleForProtocol(PApiContext.class).getDate();
		if(time == null){
			time = System.currentTimeMillis();
		}
		return time;
	}

    private static int cachedDayOfYear = 0;
    private static AtomicInteger dayCallCounter = new AtomicInteger();

    /**
     * Caches the day of year and refreshes it on the first call, then each time the counter
     * reaches 500. Up to 499 calls after a refresh reuse the cached value, even across midnight.
     * Any exception returns 0.
     */
    public static int getDayOfYear() {
        try {
            int counter = dayCallCounter.addAndGet(1);
            if (cachedDayOfYear <= 0 || counter >= 500) {
                dayCallCounter.set(0);
                cachedDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            }
            return cachedDayOfYear;
        } catch (Exception e) {
            return 0;
        }
    }
	
	private static AtomicInteger sequenceCounter = new AtomicInteger(0);
	
	/**
	 * Appends an incrementing process-wide counter to the System.nanoTime digits. With a nanoTime
	 * of 12345 and counter 7, the result is 123457.
	 */
	public static String nextUniqueId() {
		int nextVal = sequenceCounter.addAndGet(1);
		String prefix = String.valueOf(System.nanoTime());
		return prefix + nextVal;
	}
	/**
	 * 计算当前距离明天0点的时间,Example如下:
	 * <code>
	 * 		long timeToNextDay = DateUtil.timeUntilTomorrow(DateUtil.UNIT_HOUR);// 小时数
	 * 		long timeToNextDay = DateUtil.timeUntilTomorrow(DateUtil.UNIT_SECOND);// 秒数
	 * 		long timeToNextDay = DateUtil.timeUntilTomorrow(DateUtil.UNIT_MILLISECONDS);// 毫秒数
	 * <code>
	 * @param unit	毫秒:UNIT_MILLISECONDS;秒:UNIT_SECOND;分:UNIT_MINUTE;时:UNIT_HOUR
	 * @return long-TimeToNextDay
	 */
	public static long timeUntilTomorrow(int unit) {
		Calendar tomorrowTime=Calendar.getInstance();
		// Adding 1 to DATE relies on the lenient Calendar to roll over month and year ends. The
		// last day of a month becomes the first day of the next.
		tomorrowTime.set(Calendar.DATE,tomorrowTime.get(Calendar.DATE)+1);
		tomorrowTime.set(Calendar.HOUR_OF_DAY,00);//无论24小时时间还是12小时时间，0点都是00表示
		tomorrowTime.set(Calendar.MINUTE, 00);
		tomorrowTime.set(Calendar.SECOND, 00);
		tomorrowTime.set(Calendar.MILLISECOND, 00);
		long mills_until_tomorrow_0=tomorrowTime.getTimeInMillis()-System.currentTimeMillis();
		long value = 0;
		// Midnight is in the default time zone, and each case truncates. With 90 minutes left,
		// UNIT_HOUR gives 1. Units without a case, such as UNIT_DAY, return 0.
		switch (unit) {
		case UNIT_HOUR:	value = mills_until_tomorrow_0 / (60*60*1000);	break;
		case UNIT_MINUTE:	value = mills_until_tomorrow_0 / (60*1000);	break;
		case UNIT_SECOND:	value = mills_until_tomorrow_0 / 1000;			break;
		case UNIT_MILLISECONDS : value = mills_until_tomorrow_0;		break;
		}
		return value;
	}
	
	/** 
	 * 在日期上增减时间
	 * 
	 * <p/>
	 * Example: <code>
	 * addToDate(new Date(),1,DateUtil.UNIT_MONTH);// 一个月后的日期
	 * addToDate(new Date(),-1,DateUtil.UNIT_MONTH);

	 * 
	 * <code>
	 * 
	 * @param date 日期,如果为NULL就是当前日期
	 * @param value 在date上的单位,1表示增加一个单位,-1表示减少一个单位
	 * @param unit 单位可以是年,月,日
	 * @return
	 */  
	public static Date addToDate(Date date,int value,int unit){
		if(date == null){
			date = new Date();
		}
		Calendar calendar = Calendar.getInstance();  
		calendar.setTime(date);  
		// Other units return the date unchanged. Out-of-range fields roll over through the lenient
		// Calendar: month index 11 plus 1 becomes month 0 of the following year.
		switch(unit){  
			case UNIT_DAY:  
					calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+value);  
				break;
			case UNIT_MONTH:  
					calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)+value);
				break;
			case UNIT_YEAR:  
					calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)+value);  
				break;
		}  
		return calendar.getTime();
	}
	
	
	public static String formatTimestamp(long time){
		try{
		    // Builds a new formatter per call, unlike the shared fields. On any failure the raw
		    // millisecond value is returned as text.
		    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return simpleDateFormat.format(new Date(time));
		}catch(Throwable t){
			t.printStackTrace();
		}
		return String.valueOf(time);
	}

	public static String formatTime(long time) {
		try {
            // Shows only the time of day in the default time zone, with the same raw-number
            // fallback as formatTimestamp.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            return simpleDateFormat.format(new Date(time));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return String.valueOf(time);
	}
	/**
	 * 时分秒距离
	 * @param time
	 * @return
	 */
	public static String formatDuration(long time){
		try{
			// Splits milliseconds into zero-padded hours, minutes and seconds. 3725000 ms is 3725
			// s: hour 1, minute 2, second 5, giving 01:02:05. Hours don't wrap at 24, so a 30-hour
			// span prints 30, and the sub-second remainder is dropped.
			long total = time / 1000;
			long hour = total / 3600;
			long minute = total % 3600 / 60;
			long second = total % 60;
			String h = String.valueOf(hour);
			if(hour < 10){
				h = "0"+h;
			}
			String m = String.valueOf(minute);
			if(minute < 10){
				m = "0"+m;
			}

			String s = String.valueOf(second);
			if(second < 10){
				s = "0"+s;
			}
			return h+":"+m+":"+s;
		}catch(Throwable t){
			t.printStackTrace();
		}
		return String.valueOf(time);
	}
	
	public static String formatMillisTime(long time) {
		// Goes through the shared millisTimeFormat. DateFormat.format accepts the long as a Number
		// and treats it as epoch milliseconds.
		return millisTimeFormat.format(time);
	}
}
