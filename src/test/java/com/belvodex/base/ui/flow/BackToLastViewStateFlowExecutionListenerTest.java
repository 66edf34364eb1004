/*
 * Exercises the listener that records the view states a user passes through, so that a back event
 * can return to the previous one. The test feeds stateEntered a series of transitions. It checks
 * that only moves into a new view state are pushed onto the history kept in conversation scope
 * under _visitedViewIds, and that flow scope's _previousViewStateId names the latest entry. It
 * also checks that back events pop that history down to an empty string and no further.
 */
package com.belvodex.base.ui.flow;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.webflow.engine.EndState;
import org.springframework.webflow.engine.Flow;
import org.springframework.webflow.engine.ViewState;
import org.springframework.webflow.execution.Event;
import org.springframework.webflow.test.MockRequestContext;

public class BackToLastViewStateFlowExecutionListenerTest {

	@Test
	public void backPopsTheHistoryAndSameViewOrNonViewStatesAreNotRecorded() {
		Flow flow = new Flow("f");
		ViewState a = new ViewState(flow, "a", context -> null);
		ViewState b = new ViewState(flow, "b", context -> null);
		ViewState c = new ViewState(flow, "c", context -> null);
		EndState end = new EndState(flow, "end");
		MockRequestContext context = new MockRequestContext(flow);
		BackToLastViewStateFlowExecutionListener listener = new BackToLastViewStateFlowExecutionListener();

		listener.stateEntered(context, null, a);
		listener.stateEntered(context, a, b);
		// A transition from b to itself adds nothing. The next transition comes from an end state,
		// which is not a view state, so it is skipped too.
		listener.stateEntered(context, b, b);
		listener.stateEntered(context, end, b);
		listener.stateEntered(context, b, c);
		// Entering c pushes the state just left, so after a, b, c the history holds a and b, with
		// c only current.
		assertEquals(Arrays.asList("a", "b"), context.getConversationScope().get("_visitedViewIds"));
		assertEquals("b", context.getFlowScope().get("_previousViewStateId"));

		// With the current event named back, entering a state pops the history instead of pushing
		// onto it.
		context.setCurrentEvent(new Event(this, "back"));
		listener.stateEntered(context, c, b);
		assertEquals("a", context.getFlowScope().get("_previousViewStateId"));
		listener.stateEntered(context, b, a);
		// Once the history is empty the previous id is an empty string, and a further back leaves
		// it empty instead of failing.
		assertEquals("", context.getFlowScope().get("_previousViewStateId"));
		listener.stateEntered(context, b, a);
		assertEquals("", context.getFlowScope().get("_previousViewStateId"));
	}
}
