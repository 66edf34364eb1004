/*
 * Tests AddressValidationBean both through the address web flow and by calling validate directly.
 * The first test assembles the flow from its XML definition, with the bean and the status holder
 * registered, and drives it with events. Its resolver is a StandInGeoAddressResolver that reads
 * its answers from geo-addresses.txt. The second test uses lambdas as resolvers that throw web
 * errors with chosen statuses. Every bean shares one holder with its default statuses, so the
 * expected strings are the holder's defaults.
 */
package com.belvodex.base.ui;

import static org.junit.Assert.assertEquals;

import com.belvodex.ipb.base.address.formatting.AddressFormatterRegistry;
import com.belvodex.ipb.base.datatypes.Address;
import com.belvodex.ipb.jsf.holders.AddressValidationStatusHolder;
import com.belvodex.ipb.platform.integration.address.spi.GeoAddressResolver;
import com.belvodex.ipb.platform.integration.address.spi.StandInGeoAddressResolver;
import com.belvodex.ipb.platform.integration.address.spi.StandInResponse;
import com.belvodex.ipb.platform.integration.address.spi.dto.AddressDetails;
import com.belvodex.ipb.platform.integration.address.spi.dto.ResolvedAddressDetails;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response.Status;

import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.webflow.engine.Flow;
import org.springframework.webflow.engine.builder.FlowAssembler;
import org.springframework.webflow.engine.builder.model.FlowModelFlowBuilder;
import org.springframework.webflow.engine.impl.FlowExecutionImplFactory;
import org.springframework.webflow.engine.model.builder.DefaultFlowModelHolder;
import org.springframework.webflow.engine.model.builder.xml.XmlFlowModelBuilder;
import org.springframework.webflow.execution.FlowExecution;
import org.springframework.webflow.test.MockExternalContext;
import org.springframework.webflow.test.MockFlowBuilderContext;

public class AddressValidationBeanTest {

    private final AddressValidationStatusHolder holder = new AddressValidationStatusHolder();

    /**
     * Uses an empty formatter registry and the shared holder, so the returned statuses are the
     * holder's defaults.
     */
    private AddressValidationBean bean(GeoAddressResolver resolver) {
        AddressValidationBean bean = new AddressValidationBean();
        bean.setAddressFormatterRegistry(new AddressFormatterRegistry());
        bean.setAddressValidationStatusHolder(holder);
        bean.setGeoAddressResolver(resolver);
        return bean;
    }

    @Test
    public void addressFlowListsMatchesAndWritesTheChosenOneIntoTheAddress() {
        StandInGeoAddressResolver resolver = new StandInGeoAddressResolver();
        resolver.setAddresses(new ClassPathResource("geo-addresses.txt"));
        MockFlowBuilderContext context = new MockFlowBuilderContext("address");
        context.registerBean("addressValidationBean", bean(resolver));
        context.registerBean("addressValidationStatusHolder", holder);
        // Reads the flow definition by a relative file path into the webapp source tree, so the
        // test must run with the project root as its working directory.
        Flow flow = new FlowAssembler(new FlowModelFlowBuilder(new DefaultFlowModelHolder(new XmlFlowModelBuilder(
                new FileSystemResource("src/main/webapp/WEB-INF/flows/address.xml")))), context).assembleFlow();
        FlowExecution execution = new FlowExecutionImplFactory().createFlowExecution(flow);
        // Starting the flow puts an Address into flow scope; the test keeps that object and edits
        // it in place before each resume, and the flow reads the same object.
        execution.start(null, new MockExternalContext());
        Address address = (Address) execution.getActiveSession().getScope().get("address");

        // With postal code 20705 the flow stays in entry with status invalid; with 10001 it moves
        // to matches with two matches, as the resolver's file answers.
        address.setCountryCd("US");
        address.setPostalCode("20705");
        MockExternalContext request = new MockExternalContext();
        request.setEventId("validate");
        execution.resume(request);
        assertEquals("entry", execution.getActiveSession().getState().getId());
        assertEquals("invalid", execution.getActiveSession().getScope().get("validationStatus"));

        address.setPostalCode("10001");
        request = new MockExternalContext();
        request.setEventId("validate");
        execution.resume(request);
        assertEquals("matches", execution.getActiveSession().getState().getId());
        assertEquals(2, ((List<?>) execution.getActiveSession().getScope().get("matches")).size());

        // The select event with request parameter index "1" copies that match's street, city and
        // state into the address the test holds, and returns the flow to entry.
        request = new MockExternalContext();
        request.setEventId("select");
        request.putRequestParameter("index", "1");
        execution.resume(request);
        assertEquals("entry", execution.getActiveSession().getState().getId());
        assertEquals("20 W 34th St", address.getAddressLine1());
        assertEquals("New York", address.getCity());
        assertEquals("NY", address.getStateProvCd());
    }

    @Test
    public void notFoundIsInvalidAtOnceOtherWebErrorsLeaveTheListToDecide() {
        Address address = new Address();
        address.setCountryCd("US");
        List<ResolvedAddressDetails> held = new ArrayList<ResolvedAddressDetails>();
        held.add(new ResolvedAddressDetails(new AddressDetails()));

        // A NOT_FOUND status gives invalid at once, even though the held list still has a match.
        AddressValidationBean notFound = bean(request -> {
            throw new WebApplicationException(new StandInResponse(Status.NOT_FOUND));
        });
        assertEquals("invalid", notFound.validate(address, null, held));

        // Any other web error leaves the result to the held list: notValidated while it holds
        // matches, invalid when it is empty.
        AddressValidationBean failing = bean(request -> {
            throw new WebApplicationException(new StandInResponse(Status.INTERNAL_SERVER_ERROR));
        });
        assertEquals("notValidated", failing.validate(address, null, held));
        // The failed call must neither clear the list passed in nor add to it.
        assertEquals(1, held.size());
        assertEquals("invalid", failing.validate(address, null, new ArrayList<ResolvedAddressDetails>()));
    }
}
