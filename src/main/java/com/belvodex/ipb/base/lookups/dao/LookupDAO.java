package com.belvodex.ipb.base.lookups.dao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;

/**
 * Lookup lists, named after the property they fill, read from a reference file with lines
 * "lookup name;code;description" and kept in file order. Lines starting with "#" are comments.
 */
public class LookupDAO implements InitializingBean {

    private Resource lookups;

    private final Map<String, Map<String, String>> values = new HashMap<String, Map<String, String>>();

    @Override
    public void afterPropertiesSet() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(lookups.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    String[] parts = line.split(";", 3);
                    if (!values.containsKey(parts[0])) {
                        values.put(parts[0], new LinkedHashMap<String, String>());
                    }
                    values.get(parts[0]).put(parts[1], parts[2]);
                }
            }
        }
    }

    /**
     * Code to description in file order, or null for an unknown lookup.
     */
    public Map<String, String> getLookupValues(String lookupName) {
        return values.get(lookupName);
    }

    public void setLookups(Resource lookups) {
        this.lookups = lookups;
    }
}
