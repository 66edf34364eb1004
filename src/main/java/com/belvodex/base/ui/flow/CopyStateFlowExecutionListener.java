/*
 * Snapshots and restores flow data for flows whose definition has a true "singleton" attribute.
 * Each time such a flow pauses, the configured copy instructions store a serialization clone of
 * every original value in its storage location. Entering a state whose "restorable" attribute is
 * true copies the stored clones back, walking the instructions in reverse order. Both directions
 * go through copy(), which skips null sources and rejects values that are not Serializable.
 */
package com.belvodex.base.ui.flow;

import com.belvodex.ipb.base.annotations.Internal;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.iterators.ReverseListIterator;
import org.apache.commons.lang3.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.binding.expression.EvaluationException;
import org.springframework.binding.expression.Expression;
import org.springframework.webflow.definition.FlowDefinition;
import org.springframework.webflow.definition.StateDefinition;
import org.springframework.webflow.execution.FlowExecutionListenerAdapter;
import org.springframework.webflow.execution.RequestContext;

/**
 * Enhance flows by adding support of singleton flows. The list of {@link CopyInstruction copy instructions}
 * is used to store and rollback of data. Whenever a flow marked by the singleton attribute is paused
 * ({@link #paused(RequestContext)}), the listener stores its state (values determined by {@link CopyInstruction})
 * from the original expressions to the storage expressions. When a flow having the singleton attribute enters a state
 * marked by {@link #RESTORABLE_ATTRIBUTE_NAME} attribute a rollback is performed.
 */
@Internal
@Deprecated
public class CopyStateFlowExecutionListener extends FlowExecutionListenerAdapter {

	private static final String SINGLETON_ATTRIBUTE_NAME = "singleton";

	private static final String RESTORABLE_ATTRIBUTE_NAME = "restorable";

	private static final Logger LOG = LoggerFactory.getLogger(CopyStateFlowExecutionListener.class);

	/**
	 * Instructions applied by storeState and restoreState; when this is null, neither method does
	 * anything.
	 */
	private List<CopyInstruction> copyInstructions;

	public List<CopyInstruction> getCopyInstructions() {
		return copyInstructions;
	}

	public void setCopyInstructions(List<CopyInstruction> copyInstructions) {
		this.copyInstructions = copyInstructions;
	}

	/**
	 * Runs on every pause of a singleton flow, so a later pause replaces the stored values, except
	 * where the original value is null.
	 */
	public void paused(RequestContext context) {
		if (isSingleton(context.getActiveFlow())) {
			storeState(context);
		}
	}

	/**
	 * Restores on entry into a restorable state of a singleton flow, whichever state was left.
	 */
	@Override
	public void stateEntered(RequestContext context, StateDefinition previousState, StateDefinition state) {
		if (isSingleton(context.getActiveFlow()) && isRestorable(state)) {
			restoreState(context);
		}
	}

	/**
	 * Copies deeply through serialization, so the target never shares mutable objects with the
	 * source, and changes made to the live value after a store do not reach the snapshot. A null
	 * source leaves the target untouched, so a value stored earlier survives. A value that is not
	 * Serializable raises IllegalArgumentException before anything is written.
	 */
	protected void copy(RequestContext context, Expression sourceExpression, Expression targetExpression) throws EvaluationException,
			IllegalArgumentException {
		LOG.debug("Coping [{}] to [{}].", sourceExpression, targetExpression);
		Object value = sourceExpression.getValue(context);
		if (value != null) {
			if (value instanceof Serializable == false) {
				throw new IllegalArgumentException(MessageFormat.format("Expected {0} but was {1}", Serializable.class,
						value.getClass()));
			}
			Object clone = SerializationUtils.clone((Serializable) value);
			targetExpression.setValue(context, clone);
		} else {
			LOG.trace("The result of the source expression [{}] evaluation is null. The target expression [{}" + "is not evaluated.",
					sourceExpression, targetExpression);
		}
	}

	/**
	 * A missing attribute counts as false, so a flow is singleton only when it is explicitly
	 * marked.
	 */
	protected boolean isSingleton(FlowDefinition flow) {
		Boolean singleton = flow.getAttributes().getBoolean(SINGLETON_ATTRIBUTE_NAME);
		if (singleton != null) {
			return singleton.booleanValue();
		} else {
			return false;
		}
	}

	/**
	 * The same rule applies to states: only an explicit true makes a state restorable.
	 */
	protected boolean isRestorable(StateDefinition state) {
		Boolean restorePoint = state.getAttributes().getBoolean(RESTORABLE_ATTRIBUTE_NAME);
		if (restorePoint != null) {
			return restorePoint.booleanValue();
		} else {
			return false;
		}
	}

	/**
	 * Reverse order mirrors storeState. With instructions [A, B], storing copies A and then B, and
	 * restoring copies B back first and A last.
	 */
	protected void restoreState(RequestContext context) throws EvaluationException {
		List<CopyInstruction> theCopyInstructions = getCopyInstructions();
		if (theCopyInstructions != null) {
			ReverseListIterator iterator = new ReverseListIterator(theCopyInstructions);
			while (iterator.hasNext()) {
				CopyInstruction copyInstruction = (CopyInstruction) iterator.next();
				Expression sourceExpression = copyInstruction.getStorageValueExpression();
				Expression targetExpression = copyInstruction.getOriginalValueExpression();
				copy(context, sourceExpression, targetExpression);
			}
		}
	}

	protected void storeState(RequestContext context) throws EvaluationException {
		List<CopyInstruction> theCopyInstructions = getCopyInstructions();
		if (theCopyInstructions != null) {
			Iterator<CopyInstruction> iter = theCopyInstructions.listIterator();
			while (iter.hasNext()) {
				CopyInstruction copyInstruction = iter.next();
				Expression sourceExpression = copyInstruction.getOriginalValueExpression();
				Expression targetExpression = copyInstruction.getStorageValueExpression();
				copy(context, sourceExpression, targetExpression);
			}
		}
	}

}
