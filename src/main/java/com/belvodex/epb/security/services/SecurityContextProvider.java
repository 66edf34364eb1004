package com.belvodex.epb.security.services;

public interface SecurityContextProvider {

    /**
     * The product the current user works in, or null.
     */
    String getCurrentProductCd();
}
