/*
 * Static helper that gives the current wall-clock time as a JDBC timestamp.
 */
package com.belvodex.ipb.base.datatypes;

import java.sql.Timestamp;

public final class DateUtils {

    private DateUtils() {
    }

    public static Timestamp getCurrentTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }
}
