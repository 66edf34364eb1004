package com.belvodex.ipb.base.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of message codes from one bundle in the current user's locale; an unknown code is its own
 * text.
 */
public class MessageProvider {

    private String bundleName;

    private I18n i18n;

    public String getMessage(String code) {
        return getMessage(code, new Object[0]);
    }

    public String getMessage(String code, Object[] args) {
        String pattern;
        try {
            pattern = ResourceBundle.getBundle(bundleName, i18n.getLocale()).getString(code);
        } catch (MissingResourceException e) {
            pattern = code;
        }
        return new MessageFormat(pattern, i18n.getLocale()).format(args);
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public void setI18n(I18n i18n) {
        this.i18n = i18n;
    }
}
