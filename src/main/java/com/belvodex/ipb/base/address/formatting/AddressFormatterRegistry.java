/*
 * Picks the formatter for an address by trying the most specific key first, then the country
 * alone, then the default formatter. Both the map and the default can be replaced through the
 * setters.
 */
package com.belvodex.ipb.base.address.formatting;

import java.util.HashMap;
import java.util.Map;

/**
 * Formatters by "country.addressType" or by country; any other address gets the default formatter.
 */
public class AddressFormatterRegistry {

    private Map<String, AddressFormatter> formatters = new HashMap<String, AddressFormatter>();

    private AddressFormatter defaultFormatter = new DefaultAddressFormatter();

    public AddressFormatter resolveAddressFormatter(String countryCd, String addressType) {
        // A null country or type becomes the text "null" in the key, e.g. "US.null", so it matches
        // only a key registered that way.
        AddressFormatter formatter = formatters.get(countryCd + "." + addressType);
        if (formatter == null) {
            // Country-only fallback: with "US.PO" unregistered but "US" registered, the "US"
            // formatter is returned.
            formatter = formatters.get(countryCd);
        }
        return formatter != null ? formatter : defaultFormatter;
    }

    public void setFormatters(Map<String, AddressFormatter> formatters) {
        this.formatters = formatters;
    }

    public void setDefaultFormatter(AddressFormatter defaultFormatter) {
        this.defaultFormatter = defaultFormatter;
    }
}
