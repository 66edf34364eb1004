package com.belvodex.ipb.base.address;

/**
 * Gives the address type that selects the formatter of an address; may answer null.
 */
public interface GeoAddressDetailsSupport {

    String getAddressType();
}
