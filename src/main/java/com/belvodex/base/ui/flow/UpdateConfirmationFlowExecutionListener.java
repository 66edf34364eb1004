/*
 * Sets a default for the isConfirm flow-scope flag when a flow session starts. This applies only
 * to flows whose id appears among the values of the configured map; the keys are never consulted.
 * The default is the negation of the inquiryMode flag, so isConfirm becomes false in inquiry mode
 * and true otherwise. An isConfirm value already present is left alone.
 */
package com.belvodex.base.ui.flow;

import com.belvodex.ipb.base.annotations.Internal;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.webflow.definition.FlowDefinition;
import org.springframework.webflow.execution.FlowExecutionListenerAdapter;
import org.springframework.webflow.execution.FlowSession;
import org.springframework.webflow.execution.RequestContext;

@Internal
public class UpdateConfirmationFlowExecutionListener extends FlowExecutionListenerAdapter {
		
	protected Logger log = LoggerFactory.getLogger(getClass());
	private static final String IS_CONFIRM = "isConfirm";
	private static final String IS_INQUIRY_MODE = "inquiryMode";
	/**
	 * Defaults to empty, so the no-argument constructor leaves every flow unaffected.
	 */
	private Map<String,String> updateableFlowList = Collections.emptyMap();
	
	public  UpdateConfirmationFlowExecutionListener(Map<String,String> updateableFlowList) {
		this.updateableFlowList = updateableFlowList;
	}
	public  UpdateConfirmationFlowExecutionListener() {
	}

	/**
	 * For an update flow without "isConfirm" set, sets it to the opposite of the inquiry mode
	 */
	@Override
	public void sessionStarted(RequestContext context, FlowSession session) {

		// Nothing is done when the flow execution is not active.
		if (!context.getFlowExecutionContext().isActive())
			return;

		FlowDefinition activeFlow = context.getActiveFlow();

		log.debug("sessionStarted Active flow [{}]; is manual confirm [{}]", activeFlow.getId(), context.getFlowScope().get(IS_CONFIRM));
		
		if (updateableFlowList.containsValue(activeFlow.getId())) {
			Boolean isManualConfirm = context.getFlowScope().getBoolean(IS_CONFIRM);
			// An explicit true or false already in flow scope is kept.
			if (isManualConfirm == null) {

				Boolean inqMode = context.getFlowScope().getBoolean(IS_INQUIRY_MODE);
				// A missing inquiryMode counts as false, e.g. absent gives isConfirm true, and
				// inquiryMode true gives isConfirm false.
				inqMode = Boolean.TRUE.equals(inqMode);

				context.getFlowScope().put(IS_CONFIRM, !inqMode);
			}
					
			
			
		}
		log.debug("isConfirm [{}]; inquiryMode [{}]", context.getFlowScope().get(IS_CONFIRM), context.getFlowScope().get(IS_INQUIRY_MODE));
		
	}
}
