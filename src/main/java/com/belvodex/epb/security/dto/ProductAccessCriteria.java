package com.belvodex.epb.security.dto;

import java.io.Serializable;

/**
 * The product an access check is made for; null for any product.
 */
public class ProductAccessCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String productCd;

    public ProductAccessCriteria(String productCd) {
        this.productCd = productCd;
    }

    public String getProductCd() {
        return productCd;
    }
}
