/*
 * Tests the listener that checks privileges when a flow session starts or a state is entered, and
 * checks the JSF view-state token on events. requiredPrivilege values hold alternatives separated
 * by ;; and access is granted when the product access manager grants any one of them. refusal runs
 * a step and returns the AccessDeniedException it throws, or null. Each test puts its context in
 * RequestContextHolder, and clear removes it afterwards.
 */
package com.belvodex.base.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.faces.application.ViewExpiredException;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.webflow.engine.Flow;
import org.springframework.webflow.engine.ViewState;
import org.springframework.webflow.execution.RequestContextHolder;
import org.springframework.webflow.test.MockFlowSession;
import org.springframework.webflow.test.MockRequestContext;

public class SecurityFlowExecutionListenerTest {

	private final SecurityFlowExecutionListener listener = new SecurityFlowExecutionListener();

	@After
	public void clear() {
		RequestContextHolder.setRequestContext(null);
	}

	private AccessDeniedException refusal(Runnable step) {
		try {
			step.run();
			return null;
		} catch (AccessDeniedException e) {
			return e;
		}
	}

	@Test
	public void anyOneOfTheAlternativesGrantsAccessToFlowsAndStates() {
		// Grants only B and C, so A;;B and C;;A pass through one of their alternatives, while A;;D
		// and A fail.
		listener.setProductAccessManager((privilege, criteria) -> Arrays.asList("B", "C").contains(privilege));
		listener.setSecurityContextProvider(() -> null);
		Flow flow = new Flow("f");
		MockRequestContext context = new MockRequestContext(flow);
		RequestContextHolder.setRequestContext(context);
		MockFlowSession session = new MockFlowSession(flow);
		ViewState state = new ViewState(flow, "v", c -> null);

		flow.getAttributes().put("requiredPrivilege", "A;;B");
		state.getAttributes().put("requiredPrivilege", "C;;A");
		assertEquals(null, refusal(() -> listener.sessionStarting(context, session, null)));
		assertEquals(null, refusal(() -> listener.stateEntering(context, state)));
		flow.getAttributes().put("requiredPrivilege", "A;;D");
		state.getAttributes().put("requiredPrivilege", "A");
		// The refusal message quotes the whole attribute value, not only the alternative that
		// failed.
		assertEquals("Privilege 'A;;D' is not granted !", refusal(() -> listener.sessionStarting(context, session, null)).getMessage());
		assertEquals("Privilege 'A' is not granted !", refusal(() -> listener.stateEntering(context, state)).getMessage());
	}

	@Test
	public void aPostbackWithoutTheTokenIsRefused() {
		Flow flow = new Flow("f");
		MockRequestContext context = new MockRequestContext(flow);
		// The active state is a view state, so the event is treated as coming from a rendered
		// view.
		context.getMockFlowExecutionContext().getMockActiveSession().setState(new ViewState(flow, "v", c -> null));
		RequestContextHolder.setRequestContext(context);
		// The expected token is kept in conversation scope. An event without a matching
		// javax.faces.ViewState request parameter is refused, with a ViewExpiredException as
		// cause.
		context.getConversationScope().put("javax.faces.ViewState", "token");

		AccessDeniedException refused = refusal(() -> listener.eventSignaled(context, null));
		assertTrue(refused.getCause() instanceof ViewExpiredException);
		// Sending the same value as a request parameter lets the event through.
		context.putRequestParameter("javax.faces.ViewState", "token");
		assertEquals(null, refusal(() -> listener.eventSignaled(context, null)));
	}
}
