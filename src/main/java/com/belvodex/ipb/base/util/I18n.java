/*
 * Derives the current user's locale and time zone from the user that CurrentUserService returns.
 * Both getters ask the service for the user on every call, so the service must be set first and
 * must return a user.
 */
package com.belvodex.ipb.base.util;

import com.belvodex.ipb.base.security.CurrentUser;
import com.belvodex.ipb.base.security.CurrentUserService;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Locale and time zone of the current user.
 */
public class I18n {

    private CurrentUserService currentUserService;

    private String defaultTimeZone;

    public Locale getLocale() {
        CurrentUser user = currentUserService.getCurrentUser();
        // Locale rejects a null country, so a user without one gets a language-only locale, e.g.
        // "de" with "" gives de.
        return new Locale(user.getLocaleLanguage(), user.getLocaleCountry() == null ? "" : user.getLocaleCountry());
    }

    /**
     * The user's own zone, else the configured one, else the JVM's.
     */
    public TimeZone getDefaultTimeZone() {
        TimeZone userTimeZone = currentUserService.getCurrentUser().getUserTimeZone();
        if (userTimeZone != null) {
            return userTimeZone;
        }
        // TimeZone.getTimeZone turns an unknown ID into GMT rather than failing.
        return defaultTimeZone != null ? TimeZone.getTimeZone(defaultTimeZone) : TimeZone.getDefault();
    }

    public void setCurrentUserService(CurrentUserService currentUserService) {
        this.currentUserService = currentUserService;
    }

    public void setDefaultTimeZone(String defaultTimeZone) {
        this.defaultTimeZone = defaultTimeZone;
    }
}
