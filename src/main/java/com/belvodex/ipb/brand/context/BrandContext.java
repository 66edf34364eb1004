package com.belvodex.ipb.brand.context;

import com.belvodex.ipb.base.PublicCloneable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The brands the user's work is locked to; an empty list locks none. A tab opened from another
 * takes a copy of the other tab's lock.
 */
public class BrandContext implements Serializable, PublicCloneable {

    private static final long serialVersionUID = 1L;

    private List<String> lockedBrandCodes = new ArrayList<String>();

    public List<String> getLockedBrandCodes() {
        return lockedBrandCodes;
    }

    public void setLockedBrandCodes(List<String> lockedBrandCodes) {
        this.lockedBrandCodes = lockedBrandCodes;
    }

    @Override
    public Object createClone() {
        BrandContext clone = new BrandContext();
        clone.setLockedBrandCodes(new ArrayList<String>(lockedBrandCodes));
        return clone;
    }
}
