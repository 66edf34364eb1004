/*
 * Tests the listener that sets flow scope's isConfirm when a session of a listed flow starts. The
 * map given to the constructor pairs addressFlow with address, and the cases show which side of it
 * is matched against the started flow's id.
 */
package com.belvodex.base.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;
import org.springframework.webflow.engine.Flow;
import org.springframework.webflow.test.MockRequestContext;

public class UpdateConfirmationFlowExecutionListenerTest {

	private final UpdateConfirmationFlowExecutionListener listener = new UpdateConfirmationFlowExecutionListener(
			Collections.singletonMap("addressFlow", "address"));

	private MockRequestContext started(String flowId, String name, Object value) {
		MockRequestContext context = new MockRequestContext(new Flow(flowId));
		context.getFlowScope().put(name, value);
		listener.sessionStarted(context, null);
		return context;
	}

	@Test
	public void inquiryModeDecidesUnlessIsConfirmIsGivenOrTheFlowIsNotListed() {
		// For a listed flow, isConfirm is the negation of inquiryMode, and an absent inquiryMode
		// counts as false.
		assertEquals(true, started("address", "inquiryMode", null).getFlowScope().get("isConfirm"));
		assertEquals(false, started("address", "inquiryMode", true).getFlowScope().get("isConfirm"));
		// An isConfirm already present in flow scope is kept.
		assertEquals(false, started("address", "isConfirm", false).getFlowScope().get("isConfirm"));
		// addressFlow is the map's key, yet starting that flow sets nothing, so the flow id is
		// matched against the value side, address.
		assertNull(started("addressFlow", "inquiryMode", false).getFlowScope().get("isConfirm"));
		MockRequestContext unlisted = new MockRequestContext(new Flow("address"));
		// The no-argument constructor lists no flows, so nothing is set.
		new UpdateConfirmationFlowExecutionListener().sessionStarted(unlisted, null);
		assertNull(unlisted.getFlowScope().get("isConfirm"));
	}
}
