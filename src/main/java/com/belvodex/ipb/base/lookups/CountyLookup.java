/*
 * Serializable bean that holds one county code, set and read through its accessor pair.
 */
package com.belvodex.ipb.base.lookups;

import java.io.Serializable;

/**
 * A county of the county lookup.
 */
public class CountyLookup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
