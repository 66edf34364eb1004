/*
 * Wraps one match in an AddressResolverResponse; the address is set at construction and stored as
 * given.
 */
package com.belvodex.ipb.platform.integration.address.spi.dto;

import java.io.Serializable;

/**
 * One match of the geo service.
 */
public class ResolvedAddressDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private final AddressDetails addressDetails;

    public ResolvedAddressDetails(AddressDetails addressDetails) {
        this.addressDetails = addressDetails;
    }

    public AddressDetails getAddressDetails() {
        return addressDetails;
    }
}
