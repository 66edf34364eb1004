/*
 * Holds the matches a GeoAddressResolver returns. The list is stored as given, without a copy or a
 * null check, so it may be null or shared with whoever created it.
 */
package com.belvodex.ipb.platform.integration.address.spi.dto;

import java.io.Serializable;
import java.util.List;

public class AddressResolverResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ResolvedAddressDetails> resolvedAddressDetails;

    public AddressResolverResponse(List<ResolvedAddressDetails> resolvedAddressDetails) {
        this.resolvedAddressDetails = resolvedAddressDetails;
    }

    public List<ResolvedAddressDetails> getResolvedAddressDetails() {
        return resolvedAddressDetails;
    }
}
