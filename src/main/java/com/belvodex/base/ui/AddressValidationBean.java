/*
 * Validates an address in two steps driven by the page. validate picks a formatter by the
 * address's country and address type, parses the address lines into a resolver request, and asks
 * the geo resolver for matches, which it appends to the caller's list; it then returns one of the
 * status strings from the status holder. After the user picks a match, isAssignedSelectedAddress
 * writes that match back into the address through a formatter. All three collaborators are
 * injected by setter and are used without null checks, so they must be set before either call.
 */
package com.belvodex.base.ui;

import com.belvodex.ipb.base.address.GeoAddressDetailsSupport;
import com.belvodex.ipb.base.address.formatting.AddressFormatter;
import com.belvodex.ipb.base.address.formatting.AddressFormatterRegistry;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.datatypes.Address;
import com.belvodex.ipb.jsf.holders.AddressValidationStatusHolder;
import com.belvodex.ipb.platform.integration.address.spi.GeoAddressResolver;
import com.belvodex.ipb.platform.integration.address.spi.dto.AddressDetails;
import com.belvodex.ipb.platform.integration.address.spi.dto.AddressResolverRequest;
import com.belvodex.ipb.platform.integration.address.spi.dto.AddressResolverResponse;
import com.belvodex.ipb.platform.integration.address.spi.dto.ResolvedAddressDetails;

import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@CanInvoke
@CanExtend
public class AddressValidationBean{

    /**
     * Instance logger, so each bean carries its own reference; it is used only for resolver
     * failures other than a not-found response.
     */
    private Logger log = LoggerFactory.getLogger(AddressValidationBean.class);

    private AddressFormatterRegistry addressFormatterRegistry;
    private GeoAddressResolver geoAddressResolver;
    private AddressValidationStatusHolder addressValidationStatusHolder;
    
    /**
     * Returns "invalid" on a not-found response or when no matches are collected, and "not
     * validated" when at least one match is present, which asks the user to choose one. The list
     * is appended to and never cleared, so matches the caller already put in it count too.
     */
    public String validate(Address address, GeoAddressDetailsSupport geoSupport,
    		List<ResolvedAddressDetails> resolvedAddressDetailsList) {
        AddressFormatter addressFormatter = resolveAddressFormatter(address, geoSupport);
        AddressDetails addressDetailsReq = addressFormatter.parseAddressLines(address, geoSupport);
        AddressResolverRequest addressResolverRequest = new AddressResolverRequest.Builder()
                .withAddressDetails(addressDetailsReq)
                .build();
        AddressResolverResponse response = null;
        try {
            response = geoAddressResolver.resolveAddress(addressResolverRequest);
        } catch (WebApplicationException e) {
            // A not-found status means the resolver knows no such address, so the method returns
            // at once without touching the list.
            if(e.getResponse().getStatus() == Response.Status.NOT_FOUND.getStatusCode()) {
                return addressValidationStatusHolder.getInvalid();
            }
            // Any other HTTP failure is logged and the method goes on with a null response, so the
            // result then depends only on what the list already held.
            log.error("Error ocured while trying to resolve geo address: {}", e);
        }
        if (response != null) {
            resolvedAddressDetailsList.addAll(response.getResolvedAddressDetails());
        }

        // A non-empty list gives "not validated" rather than "valid", because the address still
        // has to be confirmed against one of the matches.
        if (!resolvedAddressDetailsList.isEmpty()) {
            return addressValidationStatusHolder.getNotValidated();
        }
        return addressValidationStatusHolder.getInvalid();
    }

    /**
     * With a null selection the address is left unchanged and false is returned; otherwise the
     * match is written into the address and true is returned.
     */
    public boolean isAssignedSelectedAddress (Address address,
                                              GeoAddressDetailsSupport geoSupport,
                                              ResolvedAddressDetails selectedAddress) {
        if(selectedAddress != null){
            assignResolvedAddressAndGeoDetails(address, geoSupport, selectedAddress);
            return true;
        }
        return false;
    }

    private void assignResolvedAddressAndGeoDetails(Address address,
                                                         GeoAddressDetailsSupport geoSupport,
                                                         ResolvedAddressDetails resolvedAddressDetails){
        // The formatter is chosen by the resolved match's country code, not by the address's own,
        // so a match in another country is written out by that country's rules.
        String countryCd = resolvedAddressDetails.getAddressDetails().getCountryCd();
        String addressType = (geoSupport != null ? geoSupport.getAddressType() : null);
        AddressFormatter addressFormatter = addressFormatterRegistry.
                resolveAddressFormatter(countryCd, addressType);
        addressFormatter.formatAddressLines(address, geoSupport, resolvedAddressDetails);
    }

    /**
     * Uses the country code stored on the address; a null geoSupport passes a null address type to
     * the registry.
     */
    private AddressFormatter resolveAddressFormatter(Address address, GeoAddressDetailsSupport geoSupport) {
        String addressType = (geoSupport != null ? geoSupport.getAddressType() : null);
        return addressFormatterRegistry.resolveAddressFormatter(address.getCountryCd(), addressType);
    }

    public void setAddressFormatterRegistry(AddressFormatterRegistry addressFormatterRegistry) {
        this.addressFormatterRegistry = addressFormatterRegistry;
    }

    public void setGeoAddressResolver(GeoAddressResolver geoAddressResolver) {
        this.geoAddressResolver = geoAddressResolver;
    }

	public void setAddressValidationStatusHolder(AddressValidationStatusHolder addressValidationStatusHolder) {
		this.addressValidationStatusHolder = addressValidationStatusHolder;
	}
    
}
