/*
 * Formats epoch-millisecond times as text at a fixed UTC offset rather than the device zone, using
 * Joda-Time, and derives that offset from a weather record. The formatting methods share one
 * shape: build a formatter, wrap the instant in a DateTime at the given offset and print it. On
 * any exception they log it and return an empty string. getOffsetMillis supplies the offset the
 * other methods take.
 */
package com.weather.forecast.daily.radar.util;

import android.content.Context;
import android.os.Build;

import com.utility.DebugLog;
import com.weather.forecast.daily.model.weather.WeatherObj;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeFormatUtil {

    /**
     * Uses the pattern with the JVM default locale. An invalid pattern or an offset outside Joda's
     * allowed range throws inside the try, so the caller gets "" rather than an exception.
     */
    public static String formatDateInZone(long time, int utcOffsetInMils, String format) {
        try {
            final DateTimeFormatter formatter = DateTimeFormat.forPattern(format);
            final DateTimeZone timeZone = DateTimeZone.forOffsetMillis(utcOffsetInMils);
            final DateTime dateTime = new DateTime(time, timeZone);
            return formatter.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Behaves like formatDateInZone, with the instant read from the system clock at call time.
     */
    public static String formatCurrentTimeInZone(int utcOffsetInMils, String format) {
        try {
            final DateTimeFormatter formatter = DateTimeFormat.forPattern(format);
            final DateTimeZone timeZone = DateTimeZone.forOffsetMillis(utcOffsetInMils);
            final DateTime dateTime = new DateTime(System.currentTimeMillis(), timeZone);
            return formatter.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    public static String formatLongDate(long time, int utcOffsetInMils, Context context) {
        try {
            final Locale locale;
            // From API 24 the configuration holds a locale list whose first entry is the primary
            // one; older releases expose only the single locale field.
            if (Build.VERSION.SDK_INT >= 24) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            final DateTimeZone timeZone = DateTimeZone.forOffsetMillis(utcOffsetInMils);
            final DateTime dateTime = new DateTime(time, timeZone);
            final DateTimeFormatter formatter = DateTimeFormat.longDate().withLocale(locale);
            return formatter.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    public static String formatDateWithLocale(long time, int utcOffsetInMils, String format, Context context) {
        try {
            final Locale locale;
            if (Build.VERSION.SDK_INT >= 24) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            final DateTimeFormatter formatter = DateTimeFormat.forPattern(format).withLocale(locale);
            final DateTimeZone timeZone = DateTimeZone.forOffsetMillis(utcOffsetInMils);
            final DateTime dateTime = new DateTime(time, timeZone);
            return formatter.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    public static String formatMonthStyleDate(Context context, long time, int utcOffsetInMils) {
        try {
            final Locale locale;
            if (Build.VERSION.SDK_INT >= 24) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            // Style "M-" means a medium date with no time part, so the output is a localized
            // medium date alone.
            final DateTimeFormatter formatter = DateTimeFormat.forStyle("M-").withLocale(locale);
            final DateTimeZone timeZone = DateTimeZone.forOffsetMillis(utcOffsetInMils);
            final DateTime dateTime = new DateTime(time, timeZone);
            return formatter.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Returns the default locale's morning or afternoon marker by formatting the current date with
     * the hour set to 1 or 13 and pattern "a"; only the hour decides the result.
     */
    public static String getAmPmLabel(boolean isAM) {
        // hour of day: 1 AM or 1 PM
        int timeOfDay = isAM ? 1 : 13;
        SimpleDateFormat format = new SimpleDateFormat("a");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, timeOfDay);
        return format.format(calendar.getTime());
    }

    public static int getOffsetMillis(WeatherObj selectedWeather) {
        int timeZoneOffsetInMils = 0;
        try {
            // The offset is read as a number of hours, which may be fractional: "5.5" gives 5.5 ×
            // 3,600,000 = 19,800,000 ms, and "-3" gives -10,800,000.
            timeZoneOffsetInMils = (int) (Float.parseFloat(selectedWeather.getOffset()) * 60 * 60 * 1000);
        } catch (Exception e) {
            // A null record, a null offset or text that is not a number ends up here, and the
            // device's default zone is used instead.
            DebugLog.loge("get offset of weather data fail: " + e.getMessage());
            timeZoneOffsetInMils = TimeZone.getDefault().getRawOffset();
            // getRawOffset excludes daylight saving, so the DST amount is added when the default
            // zone is in daylight time right now; for example, a +1h zone with a 1h saving gives
            // 7,200,000 in summer.
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance()
                                                             .getTime())) {
                timeZoneOffsetInMils += TimeZone.getDefault()
                        .getDSTSavings();
            }
        }

        return timeZoneOffsetInMils;
    }
}
