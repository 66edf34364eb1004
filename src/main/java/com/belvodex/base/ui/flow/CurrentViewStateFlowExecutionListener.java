/*
 * Keeps the id of the most recently entered view state in flow scope under CURRENT_VIEW_STATE_ID;
 * entering any other kind of state leaves the stored id unchanged.
 */
package com.belvodex.base.ui.flow;

import com.belvodex.ipb.base.annotations.Internal;

import org.springframework.webflow.definition.StateDefinition;
import org.springframework.webflow.engine.ViewState;
import org.springframework.webflow.execution.FlowExecutionListenerAdapter;
import org.springframework.webflow.execution.RequestContext;

@Internal
public class CurrentViewStateFlowExecutionListener extends FlowExecutionListenerAdapter {
    public static final String CURRENT_VIEW_STATE_ID = "_currentViewStateId";

    @Override
    public void stateEntered(RequestContext context, StateDefinition previousState, StateDefinition state) {
        // Checks the runtime class, so subclasses of ViewState count as view states as well.
        if (ViewState.class.isAssignableFrom(state.getClass())) {
            context.getFlowScope().put(CURRENT_VIEW_STATE_ID, state.getId());
        }
    }
}
