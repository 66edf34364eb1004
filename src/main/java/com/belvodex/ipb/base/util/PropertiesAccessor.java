package com.belvodex.ipb.base.util;

import java.util.Properties;

/**
 * The application settings; a system property of the same name wins.
 */
public class PropertiesAccessor {

    private Properties properties = new Properties();

    public String getPropertyOrEmpty(String key) {
        return System.getProperty(key, properties.getProperty(key, ""));
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
