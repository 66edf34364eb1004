package com.belvodex.ipb.platform.integration.address.spi.dto;

import com.belvodex.ipb.base.datatypes.Address;

/**
 * The address part of a geo request or of a resolved match: the fields of an address.
 */
public class AddressDetails extends Address {

    private static final long serialVersionUID = 1L;
}
