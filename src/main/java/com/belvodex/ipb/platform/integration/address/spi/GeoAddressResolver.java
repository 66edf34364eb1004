package com.belvodex.ipb.platform.integration.address.spi;

import com.belvodex.ipb.platform.integration.address.spi.dto.AddressResolverRequest;
import com.belvodex.ipb.platform.integration.address.spi.dto.AddressResolverResponse;

/**
 * The remote geo address service. Throws javax.ws.rs.WebApplicationException with status 404 when
 * nothing matches.
 */
public interface GeoAddressResolver {

    AddressResolverResponse resolveAddress(AddressResolverRequest request);
}
