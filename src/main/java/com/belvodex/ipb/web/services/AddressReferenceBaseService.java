/*
 * Loads the postal code reference file into a map when Spring calls afterPropertiesSet, and
 * answers city, state and county lookups from that map. The resource must be set before that call.
 * Every lookup gives null or an empty list until the map is loaded. Entries are keyed by country
 * and trimmed postal code, so a later line with the same pair replaces an earlier one.
 */
package com.belvodex.ipb.web.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;

/**
 * City, state and counties of a postal code, read from a reference file with lines
 * "country;postal code;city;state;county,county...". Lines starting with "#" are comments.
 */
public class AddressReferenceBaseService implements InitializingBean {

    private Resource postalCodes;

    private final Map<String, String[]> entries = new HashMap<String, String[]>();

    @Override
    public void afterPropertiesSet() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(postalCodes.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped after trimming. A "#" counts as a comment mark only in
                // the first column.
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    // The -1 limit keeps trailing empty fields, so "US;10001;New York;NY;" yields
                    // five parts with an empty county field, not four parts.
                    String[] parts = line.split(";", -1);
                    // The key is built the same way the lookups build it, so " 10001 " in the file
                    // matches a lookup for "10001". The country is not trimmed on either side.
                    entries.put(key(parts[0], parts[1]), parts);
                }
            }
        }
    }

    private String key(String country, String postCode) {
        return country + ";" + (postCode == null ? "" : postCode.trim());
    }

    public String getCityByPostalCode(String country, String postCode) {
        String[] entry = entries.get(key(country, postCode));
        return entry == null ? null : entry[2];
    }

    public String getStateByPostalCode(String country, String postCode) {
        String[] entry = entries.get(key(country, postCode));
        return entry == null ? null : entry[3];
    }

    public List<String> getCountiesByPostalCode(String country, String postCode) {
        String[] entry = entries.get(key(country, postCode));
        // An empty county field gives an empty list; "A,B" gives [A, B].
        if (entry == null || entry[4].isEmpty()) {
            return new ArrayList<String>();
        }
        // The result is a new ArrayList, so callers can change it without touching the stored
        // entry.
        return new ArrayList<String>(Arrays.asList(entry[4].split(",")));
    }

    public void setPostalCodes(Resource postalCodes) {
        this.postalCodes = postalCodes;
    }
}
