/*
 * Tests the listener that copies flow-scope values to storage locations on pause and copies them
 * back on entering a state marked restorable. The two instructions chain a into b and b into c, so
 * the results reveal the order in which they run. The stored values are expected to be distinct
 * objects. The second test covers a null source and a value that cannot be serialized.
 */
package com.belvodex.base.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.springframework.webflow.engine.DecisionState;
import org.springframework.webflow.engine.Flow;
import org.springframework.webflow.test.MockRequestContext;

public class CopyStateFlowExecutionListenerTest {

	private final CopyStateFlowExecutionListener listener = new CopyStateFlowExecutionListener();

	private final MockRequestContext context;

	private final DecisionState restorable;

	public CopyStateFlowExecutionListenerTest() {
		Flow flow = new Flow("f");
		flow.getAttributes().put("singleton", true);
		restorable = new DecisionState(flow, "restore");
		restorable.getAttributes().put("restorable", true);
		context = new MockRequestContext(flow);
		listener.setCopyInstructions(Arrays.asList(instruction("flowScope.a", "flowScope.b"), instruction("flowScope.b", "flowScope.c")));
	}

	private static CopyInstruction instruction(String original, String storage) {
		CopyInstruction instruction = new CopyInstruction();
		instruction.setOriginalValue(original);
		instruction.setStorageValue(storage);
		return instruction;
	}

	private static ArrayList<String> list(String item) {
		return new ArrayList<>(Arrays.asList(item));
	}

	@Test
	public void storesInListOrderAndRestoresInReverseOrder() {
		ArrayList<String> value = list("1");
		context.getFlowScope().put("a", value);
		context.getFlowScope().put("b", list("0"));
		// Instructions run in list order: a is copied to b first, then the new b to c, so c equals
		// a's list. The reverse order would have left the list holding 0 in c, and b holds a copy
		// rather than the same list.
		listener.paused(context);
		assertEquals(value, context.getFlowScope().get("c"));
		assertNotSame(value, context.getFlowScope().get("b"));

		context.getFlowScope().put("a", list("x"));
		context.getFlowScope().put("b", list("y"));
		// Restore runs the instructions backwards, c into b and then b into a, so a gets back the
		// list holding 1 even though it was overwritten.
		listener.stateEntered(context, null, restorable);
		assertEquals(value, context.getFlowScope().get("a"));
	}

	@Test
	public void nullKeepsTheTargetAndNonSerializableIsRefused() {
		context.getFlowScope().put("b", list("kept"));
		// a is absent, so the null copy leaves b's existing value unchanged.
		listener.paused(context);
		assertEquals(list("kept"), context.getFlowScope().get("b"));

		// A plain Object cannot be serialized, so pausing is expected to throw
		// IllegalArgumentException.
		context.getFlowScope().put("a", new Object());
		try {
			listener.paused(context);
			fail("not serializable");
		} catch (IllegalArgumentException expected) {
		}
	}
}
