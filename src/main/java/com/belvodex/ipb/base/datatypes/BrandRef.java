/*
 * Immutable, serializable pair of a brand's code and display name, built by BrandResolver for each
 * brand a user may access.
 */
package com.belvodex.ipb.base.datatypes;

import java.io.Serializable;

public class BrandRef implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String code;

    private final String name;

    public BrandRef(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
