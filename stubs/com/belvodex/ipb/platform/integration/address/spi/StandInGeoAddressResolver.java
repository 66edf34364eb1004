/*
 * STAND-IN for the remote geo address service, which cannot be reached here. It answers the known
 * addresses of a small data file (stubs/geo-addresses.txt, lines "country;postal code;address
 * line 1;city;state;county") whose country and first five postal code characters match the request,
 * and a 404 when none does, as the remote service would.
 */
package com.belvodex.ipb.platform.integration.address.spi;

import com.belvodex.ipb.platform.integration.address.spi.dto.AddressDetails;
import com.belvodex.ipb.platform.integration.address.spi.dto.AddressResolverRequest;
import com.belvodex.ipb.platform.integration.address.spi.dto.AddressResolverResponse;
import com.belvodex.ipb.platform.integration.address.spi.dto.ResolvedAddressDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.Resource;

/**
 * A line counts only with exactly six fields, empty ones included; the requested postal code is
 * trimmed before its first five characters are compared, so " 12345-6789" finds "12345". A failure
 * to read the resource throws status 503.
 */
public class StandInGeoAddressResolver implements GeoAddressResolver {

    private Resource addresses;

    @Override
    public AddressResolverResponse resolveAddress(AddressResolverRequest request) {
        AddressDetails wanted = request.getAddressDetails();
        List<ResolvedAddressDetails> matches = new ArrayList<ResolvedAddressDetails>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(addresses.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(";", -1);
                if (parts.length == 6 && parts[0].equals(wanted.getCountryCd())
                        && parts[1].equals(StringUtils.left(StringUtils.trimToEmpty(wanted.getPostalCode()), 5))) {
                    AddressDetails details = new AddressDetails();
                    details.setCountryCd(parts[0]);
                    details.setPostalCode(parts[1]);
                    details.setAddressLine1(parts[2]);
                    details.setCity(parts[3]);
                    details.setStateProvCd(parts[4]);
                    details.setCounty(parts[5]);
                    matches.add(new ResolvedAddressDetails(details));
                }
            }
        } catch (IOException e) {
            throw new WebApplicationException(e, new StandInResponse(Response.Status.SERVICE_UNAVAILABLE));
        }
        if (matches.isEmpty()) {
            throw new WebApplicationException(new StandInResponse(Response.Status.NOT_FOUND));
        }
        return new AddressResolverResponse(matches);
    }

    public void setAddresses(Resource addresses) {
        this.addresses = addresses;
    }
}
