package com.belvodex.ipb.base.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.springframework.context.i18n.LocaleContextHolder;

public final class ResourceBundleUtils {

    private ResourceBundleUtils() {
    }

    /**
     * The text of the key in the current locale, or the default text when the bundle or key is
     * missing.
     */
    public static String getString(String bundle, String key, String defaultText) {
        try {
            return ResourceBundle.getBundle(bundle, LocaleContextHolder.getLocale()).getString(key);
        } catch (MissingResourceException e) {
            return defaultText;
        }
    }
}
