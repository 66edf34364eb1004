/*
 * Filters the configured brand map against one user's brand codes and keeps the map's order.
 */
package com.belvodex.ipb.base.datatypes.resolver;

import com.belvodex.ipb.base.datatypes.BrandRef;
import com.belvodex.ipb.base.security.CurrentUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The brands of the platform, by code and name, and which of them a user may access.
 */
public class BrandResolver {

    /**
     * Insertion-ordered by default, so results follow the configured order; a map set through
     * setBrands keeps its own iteration order.
     */
    private Map<String, String> brands = new LinkedHashMap<String, String>();

    public List<BrandRef> resolveAccessibleBrands(CurrentUser user) {
        List<BrandRef> result = new ArrayList<BrandRef>();
        for (Map.Entry<String, String> brand : brands.entrySet()) {
            // E.g. brands {A=Alpha, B=Beta} with user codes [B] give only B/Beta; user codes
            // missing from the map are ignored.
            if (user.getBrandCodes().contains(brand.getKey())) {
                result.add(new BrandRef(brand.getKey(), brand.getValue()));
            }
        }
        return result;
    }

    public void setBrands(Map<String, String> brands) {
        this.brands = brands;
    }
}
