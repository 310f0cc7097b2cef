/*
 * Formats times for display: elapsed time as a count of its largest unit, durations as seconds or
 * as hours and minutes, and minutes since activity as localized phrases from string resources.
 */
package com.brimetia.aloapp.utils;

import android.content.Context;

import com.brimetia.aloapp.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtil {

	/**
	 * 根据当前时间，计算距离创建时间的时间差
     */
	public static String formatRelativeTime(Context context, long currentTime,
			long createTime) {
		// Picks the largest nonzero unit, checking weeks first. A difference of 90,000 ms has 0
		// days, 0 hours, 1 minute and 30 seconds, so it returns 1 plus the minutes suffix; ten
		// days returns 1 week.
		long diff = currentTime - createTime;
        if (diff <= 0){
            return context.getString(R.string.dynamic_content_rightnow);
        }
        long day = diff / ( 24 * 3600 * 1000);
        long week = diff / TimeUnit.DAYS.toMillis(7);
        long hour = diff / ( 3600 * 1000) - 24 * day;

        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        if (week != 0){
            return StringUtil.toText(week)
                    + context.getString(R.string.time_afterWeek);
        }else if (day != 0){
            return StringUtil.toText(day)
                    + context.getString(R.string.time_afterDay);
        }else if (hour != 0){
            return StringUtil.toText(hour)
                    + context.getString(R.string.time_afterhours);
        }else if (min != 0){
            return StringUtil.toText(min)
                    + context.getString(R.string.time_afterminutes);
        }else if (s != 0){
            return StringUtil.toText(s)
                    + context.getString(R.string.time_afterSeconds);
        }else {
            return context.getString(R.string.dynamic_content_rightnow);
        }
	}
	
	/**
	 * Under a minute it returns bare whole seconds, so 45,500 gives 45. Otherwise seconds are
	 * dropped and hours are not wrapped at 24, so 3,723,000 gives 01:02.
	 */
	public static String formatDuration(long millis) {
		long inputMillis = millis;

		if (inputMillis < 60000) {
			return String.valueOf(inputMillis / 1000);
		}

		int totalHours = (int) (inputMillis / (60 * 60 * 1000));
		int totalMins = (int) ((inputMillis / (60 * 1000)) % 60);
		return String.format(Locale.CHINA, "%02d:%02d", totalHours, totalMins);
	}

	/**
	 * Thresholds are in whole days from activeTime/60/24. For example, 150 gives the hours phrase
	 * with 2, and exactly 30 days gives the month phrase. 60 to 179 days still say month, and 180
	 * days or more give the half-year phrase. 31 to 59 days reach the final else and also say
	 * month.
	 */
	public static String formatActiveTime(Context context, long activeTime){
		// activeTime 为距今的分钟数
		if (activeTime<1){
			return context.getString(R.string.ative_in_now);
		}else if (activeTime==1){
			return context.getString(R.string.ative_in_minute);
		}else if(activeTime<60){
			return context.getString(R.string.ative_in_minutes,activeTime);
		}else if (activeTime/60==1){
			return context.getString(R.string.ative_in_hour);
		}else if (activeTime>1&&activeTime/60<24){
            return context.getString(R.string.ative_in_hours,activeTime/60);
		}else if (activeTime/60/24==1){
			return context.getString(R.string.ative_in_day);
		}else if (activeTime/60/24>1&&activeTime/60/24<30){
			return context.getString(R.string.ative_in_days,activeTime/60/24);
		}else if (activeTime/60/24==30){
			return context.getString(R.string.ative_in_month);
		}else if (activeTime/60/24/30>1){
			if (activeTime/60/24/30<6){
				return context.getString(R.string.ative_in_month);
			}else {
				return context.getString(R.string.ative_in_half_year);
			}
		}else {
			return context.getString(R.string.ative_in_month);
		}
	}
}
