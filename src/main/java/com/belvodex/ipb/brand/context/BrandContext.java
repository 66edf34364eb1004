package com.belvodex.ipb.brand.context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The brands the user's work is locked to; an empty list locks none.
 */
public class BrandContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> lockedBrandCodes = new ArrayList<String>();

    public List<String> getLockedBrandCodes() {
        return lockedBrandCodes;
    }

    public void setLockedBrandCodes(List<String> lockedBrandCodes) {
        this.lockedBrandCodes = lockedBrandCodes;
    }
}
