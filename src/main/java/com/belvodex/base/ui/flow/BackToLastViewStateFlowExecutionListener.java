/*
 * Flow listener that keeps, per Web Flow conversation, a stack of view state IDs the user left,
 * and after each state entry puts the ID to go back to into flow scope under
 * PREVIOUS_VIEW_STATE_ID. A normal transition out of a view state pushes that state's ID; a
 * transition triggered by the back event pops the newest entry and exposes the one beneath. Going
 * A to B to C stores [A, B] and exposes B; a back event then leaves [A] and exposes A.
 */
package com.belvodex.base.ui.flow;

import com.belvodex.ipb.base.annotations.Internal;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.webflow.definition.FlowDefinition;
import org.springframework.webflow.definition.StateDefinition;
import org.springframework.webflow.engine.ViewState;
import org.springframework.webflow.execution.FlowExecutionListenerAdapter;
import org.springframework.webflow.execution.FlowSession;
import org.springframework.webflow.execution.RequestContext;

/**
 * Puts the id of the previously visited view state into a flow scope.
 */
@Internal
public class BackToLastViewStateFlowExecutionListener extends FlowExecutionListenerAdapter {


    /**
     * Created with getClass so a subclass logs under its own name.
     */
    protected Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Name of attribute in flow scope - contains the id of last view state.
     */
    public static final String PREVIOUS_VIEW_STATE_ID = "_previousViewStateId";
    /**
     * Name of attribute in conversation scope - contains a stack of visited view states ids.
     */
    public static final String HISTORY_VAR_NAME = "_visitedViewIds";
    /** Name of back event id. */
    public static final String BACK_EVENT_ID = "back";

    @Override
    public void sessionStarted(RequestContext context, FlowSession session) {
        log.debug("session started:{}", session.getDefinition().getId());
    }

    /**
     * Creates the stack on first use and stores it in conversation scope, so later calls in the
     * same conversation, subflows included, change the same list.
     */
    private LinkedList<String> getViewStates(RequestContext context) {

        @SuppressWarnings("unchecked")
        LinkedList<String> viewStates = (LinkedList<String>) context.getConversationScope().get(HISTORY_VAR_NAME);

        if (viewStates == null) {
            viewStates = new LinkedList<>();
            context.getConversationScope().put(HISTORY_VAR_NAME, viewStates);
        }

        return viewStates;
    }

    @Override
    public void stateEntered(RequestContext context, StateDefinition previousState, StateDefinition state) {

        // Built only when debug logging is on, and reused for the second log line at the end.
        StringBuilder builder = null;

        if (log.isDebugEnabled()) {
            builder = new StringBuilder();
            FlowDefinition activeFlow = context.getActiveFlow();
            if (activeFlow != null) {
                builder.append("'").append(activeFlow.getId());
            }
            if (state != null) {
                builder.append(":").append(state.getId()).append("'");
            }
            if (previousState != null) {
                builder.append(" <- ").append(previousState.getId());
            }
            log.debug("Entered state: {}", builder.toString());
        }

        // instanceof is also false for a null previous state, so the first state entered, and
        // entries coming from action, decision or other non-view states, leave the history
        // untouched.
        if (!(previousState instanceof ViewState)) {
            return;
        }

        // Re-entering the same view state records nothing, so a refresh does not push duplicates
        // onto the stack.
        if (previousState.getId().equals(state.getId())) {
            return;
        }

        LinkedList<String> viewStates = getViewStates(context);

        String previousStateId;

        if ((context.getCurrentEvent() != null) && context.getCurrentEvent().getId().equals(BACK_EVENT_ID)) {
            // Process back case. Rollback the state information.

            if (!viewStates.isEmpty()) {
                viewStates.removeLast();
            }
            // When the history runs out, flow scope gets an empty string instead of an ID.
            previousStateId = viewStates.isEmpty() ? "" : viewStates.getLast();

        } else {
            // Process normal case. Remember the last visited state information.
            previousStateId = previousState.getId();

            viewStates.add(previousStateId);
        }

        context.getFlowScope().put(PREVIOUS_VIEW_STATE_ID, previousStateId);

        if (builder != null) {
            log.debug("Recording transition: {}", builder.toString());
        }

    }

}
