/*
 * Gives JSF components the UI configuration bean through BeanFactoryAccess, whose accessor must
 * therefore be set first, and loads properties bundles as ordered maps. ResourceBundleLoader reads
 * the file itself from the context class loader rather than through ResourceBundle, so callers get
 * the entries in file order, read as UTF-8.
 */
package com.belvodex.ipb.jsf.utils;

import com.belvodex.ipb.base.IpbUiConfiguration;
import com.belvodex.ipb.base.util.BeanFactoryAccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.faces.context.FacesContext;

/**
 * Beans and resources that JSF components need.
 */
public final class BeanLookupUtil {

    private BeanLookupUtil() {
    }

    public static IpbUiConfiguration getIpbUiConfiguration() {
        return (IpbUiConfiguration) BeanFactoryAccess.getBean("ipbUiConfiguration");
    }

    public static ResourceBundleLoader getResourceBundleLoader() {
        // Returns a new loader on each call; the loader holds no state.
        return new ResourceBundleLoader();
    }

    public static class ResourceBundleLoader {

        /**
         * The entries of a properties bundle in file order. Localized: the file of the view's
         * language when there is one, else the base file.
         */
        @SuppressWarnings("serial")
        public Map<String, String> loadAsMap(String bundle, boolean localized) throws IOException {
            final Map<String, String> result = new LinkedHashMap<String, String>();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            InputStream in = null;
            // Only the language is used, so a locale de_AT looks for bundle_de.properties. Without
            // a Faces context, or when not localized, only the base file is tried.
            if (localized && FacesContext.getCurrentInstance() != null) {
                Locale locale = FacesContext.getCurrentInstance().getViewRoot().getLocale();
                in = loader.getResourceAsStream(bundle + "_" + locale.getLanguage() + ".properties");
            }
            if (in == null) {
                in = loader.getResourceAsStream(bundle + ".properties");
            }
            if (in == null) {
                throw new IOException("No bundle " + bundle);
            }
            // Closing the reader also closes the stream it wraps.
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                // Properties.load calls put for each entry in file order, so the subclass copies
                // each one into the LinkedHashMap. A key repeated later keeps its first position
                // but takes the later value.
                new Properties() {
                    @Override
                    public synchronized Object put(Object key, Object value) {
                        result.put((String) key, (String) value);
                        return super.put(key, value);
                    }
                }.load(reader);
            }
            return result;
        }
    }
}
