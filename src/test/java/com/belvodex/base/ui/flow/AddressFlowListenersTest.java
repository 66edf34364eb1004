/*
 * Runs the address flow defined in the webapp's address.xml with the listeners a flow executor
 * attaches: security, back to the last view, current view tracking, update confirmation, state
 * copying, and a listener that records the view-state field each rendered view carries. start
 * builds a fresh execution with beans stubbed so validation always yields one match, and signal
 * resumes it with an event and a posted token. The tests cover back navigation, the confirmation
 * flag, cancel restoring the copied address, and refusals for a missing privilege or a wrong
 * token.
 */
package com.belvodex.base.ui.flow;

import static org.junit.Assert.*;

import com.belvodex.base.ui.AddressValidationBean;
import com.belvodex.ipb.base.address.GeoAddressDetailsSupport;
import com.belvodex.ipb.base.datatypes.Address;
import com.belvodex.ipb.jsf.holders.AddressValidationStatusHolder;
import com.belvodex.ipb.platform.integration.address.spi.dto.ResolvedAddressDetails;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.core.io.FileSystemResource;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.webflow.core.collection.LocalAttributeMap;
import org.springframework.webflow.core.collection.MutableAttributeMap;
import org.springframework.webflow.definition.StateDefinition;
import org.springframework.webflow.engine.builder.FlowAssembler;
import org.springframework.webflow.engine.builder.model.FlowModelFlowBuilder;
import org.springframework.webflow.engine.impl.FlowExecutionImplFactory;
import org.springframework.webflow.engine.model.builder.DefaultFlowModelHolder;
import org.springframework.webflow.engine.model.builder.xml.XmlFlowModelBuilder;
import org.springframework.webflow.execution.FlowExecution;
import org.springframework.webflow.execution.FlowExecutionException;
import org.springframework.webflow.execution.FlowExecutionListenerAdapter;
import org.springframework.webflow.execution.RequestContext;
import org.springframework.webflow.execution.View;
import org.springframework.webflow.execution.factory.StaticFlowExecutionListenerLoader;
import org.springframework.webflow.test.MockExternalContext;
import org.springframework.webflow.test.MockFlowBuilderContext;
import org.springframework.webflow.test.MockFlowExecutionKeyFactory;

/**
 * The address flow run with the listeners as the flow executor attaches them.
 */
public class AddressFlowListenersTest {

	/**
	 * Name of the request parameter that carries the token, and of the conversation scope
	 * attribute that holds it.
	 */
	private static final String TOKEN = "javax.faces.ViewState";

	/** The javax.faces.ViewState value the last rendered view carried. */
	private String field;

	/**
	 * Assembles the flow, grants exactly the given privileges, registers the listeners in the
	 * order shown and starts the execution with the input map; each call yields an independent
	 * execution.
	 */
	private FlowExecution start(MutableAttributeMap<Object> input, String... privileges) {
		MockFlowBuilderContext builderContext = new MockFlowBuilderContext("address");
		builderContext.registerBean("addressValidationStatusHolder", new AddressValidationStatusHolder());
		// The stub validation adds one empty match and returns notValidated, so the validate event
		// leads to the matches view.
		builderContext.registerBean("addressValidationBean", new AddressValidationBean() {
			@Override
			public String validate(Address address, GeoAddressDetailsSupport geo, List<ResolvedAddressDetails> matches) {
				matches.add(new ResolvedAddressDetails(null));
				return "notValidated";
			}
		});
		XmlFlowModelBuilder model = new XmlFlowModelBuilder(new FileSystemResource("src/main/webapp/WEB-INF/flows/address.xml"));
		FlowModelFlowBuilder builder = new FlowModelFlowBuilder(new DefaultFlowModelHolder(model));
		SecurityFlowExecutionListener security = new SecurityFlowExecutionListener();
		// A privilege is granted only when it is one of the names passed to start; the criteria
		// are ignored and there is no security context.
		security.setProductAccessManager((privilege, criteria) -> Arrays.asList(privileges).contains(privilege));
		security.setSecurityContextProvider(() -> null);
		CopyStateFlowExecutionListener copyState = new CopyStateFlowExecutionListener();
		CopyInstruction instruction = new CopyInstruction();
		instruction.setOriginalValue("flowScope.address");
		// Copies flowScope.address into flowScope.addressCopy, which is what lets cancel bring
		// back the address of the last pause.
		instruction.setStorageValue("flowScope.addressCopy");
		copyState.setCopyInstructions(Arrays.asList(instruction));
		FlowExecutionListenerAdapter page = new FlowExecutionListenerAdapter() {
			@Override
			public void viewRendering(RequestContext context, View view, StateDefinition viewState) {
				// Stores the value the token response state manager writes into the
				// javax.faces.ViewState field, so signal can post it back as a page would.
				field = new FlowTokenRenderKit.TokenResponseStateManager(null).getViewState(null, "state");
			}
		};
		FlowExecutionImplFactory factory = new FlowExecutionImplFactory();
		factory.setExecutionKeyFactory(new MockFlowExecutionKeyFactory());
		// Without redirect on pause each pause renders the view at once, so the page listener
		// refreshes the field at every pause.
		factory.setExecutionAttributes(new LocalAttributeMap<Object>("alwaysRedirectOnPause", false));
		factory.setExecutionListenerLoader(new StaticFlowExecutionListenerLoader(security, new BackToLastViewStateFlowExecutionListener(),
				new CurrentViewStateFlowExecutionListener(),
				new UpdateConfirmationFlowExecutionListener(Collections.singletonMap("address", "address")), copyState, page));
		FlowExecution execution = factory.createFlowExecution(new FlowAssembler(builder, builderContext).assembleFlow());
		execution.start(input, new MockExternalContext());
		return execution;
	}

	/**
	 * Resumes the execution with the event and posts viewState as the token; only the value last
	 * rendered is accepted.
	 */
	private void signal(FlowExecution execution, String event, String viewState) {
		MockExternalContext context = new MockExternalContext();
		context.setEventId(event);
		context.putRequestParameter(TOKEN, viewState);
		execution.resume(context);
	}

	private Object flowScope(FlowExecution execution, String name) {
		return execution.getActiveSession().getScope().get(name);
	}

	@Test
	public void backFromMatchesReturnsToEntry() {
		FlowExecution execution = start(null, "ADDRESS");
		signal(execution, "validate", field);
		// After validate the current view is matches and the previous one is entry, which back
		// relies on.
		assertEquals("matches", flowScope(execution, "_currentViewStateId"));
		assertEquals("entry", flowScope(execution, "_previousViewStateId"));
		signal(execution, "back", field);
		assertEquals("entry", execution.getActiveSession().getState().getId());
		assertEquals("entry", flowScope(execution, "_currentViewStateId"));
	}

	@Test
	public void saveAsksToConfirmUnlessInquiryMode() {
		// Entering the flow sets isConfirm, except when the input carries inquiryMode "true".
		assertEquals(true, flowScope(start(null, "ADDRESS"), "isConfirm"));
		assertEquals(false, flowScope(start(new LocalAttributeMap<Object>("inquiryMode", "true"), "ADDRESS"), "isConfirm"));
	}

	@Test
	public void cancelRestoresTheAddressOfTheLastPause() {
		FlowExecution execution = start(null, "ADDRESS");
		((Address) flowScope(execution, "address")).setAddressLine1("1 Main St");
		signal(execution, "validate", field);
		signal(execution, "back", field);
		((Address) flowScope(execution, "address")).setAddressLine1("2 Other St");
		// "2 Other St" is set after the last pause, so cancel restores "1 Main St", the address
		// copied when the flow paused at entry after back.
		signal(execution, "cancel", field);
		assertEquals("1 Main St", ((Address) flowScope(execution, "address")).getAddressLine1());
	}

	/** The message of the AccessDeniedException the step ends in. */
	private String refusal(Runnable step) {
		try {
			step.run();
		} catch (FlowExecutionException e) {
			assertTrue(e.getCause() instanceof AccessDeniedException);
			return e.getCause().getMessage();
		}
		return "not refused";
	}

	@Test
	public void privilegesAndTheTokenInTheViewStateField() {
		FlowExecution execution = start(null, "ADMIN");
		// The token rendered into the field is the one kept in conversation scope.
		assertEquals(execution.getConversationScope().get(TOKEN), field);
		// Posting the execution key instead of the token is refused as a CSRF request.
		assertEquals("CSRF prevention. Unauthorized request.", refusal(() -> signal(execution, "cancel", execution.getKey().toString())));
		// Holding only ADMIN is enough to enter but not to validate, which needs ADDRESS.
		assertEquals("Privilege 'ADDRESS' is not granted !", refusal(() -> signal(execution, "validate", field)));
		// Entry accepts ADDRESS or ADMIN, as the ADMIN-only start above shows, so a user with only
		// NUMBER_RANGES is refused with both named.
		assertEquals("Privilege 'ADDRESS;;ADMIN' is not granted !", refusal(() -> start(null, "NUMBER_RANGES")));
	}
}
