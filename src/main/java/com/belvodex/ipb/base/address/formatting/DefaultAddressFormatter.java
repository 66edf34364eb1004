/*
 * Moves fields between an address and geo request details by bean property name, in both
 * directions, without using the address type.
 */
package com.belvodex.ipb.base.address.formatting;

import com.belvodex.ipb.base.address.GeoAddressDetailsSupport;
import com.belvodex.ipb.base.datatypes.Address;
import com.belvodex.ipb.platform.integration.address.spi.dto.AddressDetails;
import com.belvodex.ipb.platform.integration.address.spi.dto.ResolvedAddressDetails;

import org.springframework.beans.BeanUtils;

/**
 * Copies the fields of the same name one to one in both directions.
 */
public class DefaultAddressFormatter implements AddressFormatter {

    @Override
    public AddressDetails parseAddressLines(Address address, GeoAddressDetailsSupport geoSupport) {
        AddressDetails details = new AddressDetails();
        // Spring's BeanUtils copies only properties that are readable on the source and writable
        // on the target under the same name with an assignable type; unmatched target properties
        // keep their defaults.
        BeanUtils.copyProperties(address, details);
        return details;
    }

    @Override
    public void formatAddressLines(Address address, GeoAddressDetailsSupport geoSupport, ResolvedAddressDetails resolvedAddressDetails) {
        // copyProperties also copies null values, so a resolved field that is null clears the
        // matching address field.
        BeanUtils.copyProperties(resolvedAddressDetails.getAddressDetails(), address);
    }
}
