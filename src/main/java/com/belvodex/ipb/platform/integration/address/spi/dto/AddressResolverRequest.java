/*
 * Carries the address a GeoAddressResolver is asked to resolve. The class has no setter, so it is
 * filled only through Builder. Each builder holds one request, so every build call returns that
 * same instance.
 */
package com.belvodex.ipb.platform.integration.address.spi.dto;

import java.io.Serializable;

public class AddressResolverRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private AddressDetails addressDetails;

    public AddressDetails getAddressDetails() {
        return addressDetails;
    }

    public static class Builder {

        private final AddressResolverRequest request = new AddressResolverRequest();

        public Builder withAddressDetails(AddressDetails addressDetails) {
            request.addressDetails = addressDetails;
            return this;
        }

        public AddressResolverRequest build() {
            return request;
        }
    }
}
