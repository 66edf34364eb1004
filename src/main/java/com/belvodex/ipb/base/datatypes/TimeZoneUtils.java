package com.belvodex.ipb.base.datatypes;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeZoneUtils {

    private TimeZoneUtils() {
    }

    /**
     * "(GMT+02:00) Europe/Paris - Central European Summer Time": the offset and the name at the given
     * date, with the zone ID inside.
     */
    public static String getTimeZoneLabel(TimeZone timeZone, Locale locale, Date date) {
        int offsetMinutes = timeZone.getOffset(date.getTime()) / 60000;
        int absolute = Math.abs(offsetMinutes);
        return String.format("(GMT%s%02d:%02d) %s - %s", offsetMinutes < 0 ? "-" : "+", absolute / 60, absolute % 60,
                timeZone.getID(), timeZone.getDisplayName(timeZone.inDaylightTime(date), TimeZone.LONG, locale));
    }

    public static String getTimeZoneLabel(TimeZone timeZone, Locale locale) {
        return getTimeZoneLabel(timeZone, locale, new Date());
    }
}
