package com.belvodex.ipb.base.address.formatting;

import com.belvodex.ipb.base.address.GeoAddressDetailsSupport;
import com.belvodex.ipb.base.datatypes.Address;
import com.belvodex.ipb.platform.integration.address.spi.dto.AddressDetails;
import com.belvodex.ipb.platform.integration.address.spi.dto.ResolvedAddressDetails;

/**
 * Moves an address to the details of a geo request, and a resolved match back into the address.
 */
public interface AddressFormatter {

    AddressDetails parseAddressLines(Address address, GeoAddressDetailsSupport geoSupport);

    void formatAddressLines(Address address, GeoAddressDetailsSupport geoSupport, ResolvedAddressDetails resolvedAddressDetails);
}
