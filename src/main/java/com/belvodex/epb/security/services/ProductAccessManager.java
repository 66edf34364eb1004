/*
 * Declares one check: whether a privilege is granted for the criteria's product.
 */
package com.belvodex.epb.security.services;

import com.belvodex.epb.security.dto.ProductAccessCriteria;

public interface ProductAccessManager {

    boolean isAccessGranted(String privilege, ProductAccessCriteria criteria);
}
