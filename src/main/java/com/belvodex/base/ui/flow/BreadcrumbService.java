package com.belvodex.base.ui.flow;

import com.belvodex.ipb.base.annotations.CanInvoke;

import org.springframework.webflow.core.collection.AttributeMap;
import org.springframework.webflow.core.collection.MutableAttributeMap;
import org.springframework.webflow.definition.FlowDefinition;
import org.springframework.webflow.execution.FlowSession;
import org.springframework.webflow.execution.RequestContext;

/**
 * Service supporting trail of user history.
 */
@CanInvoke
public interface BreadcrumbService {

    /**
     * Adds the flow of the given session to the trail. Use it in the flow listener.
     * 
     * @param context
     *            injected context
     * @param session
     *            flow session
     * @param attr
     *            request attributes of the flow
     */
    public void addFlow(RequestContext context, FlowSession session, AttributeMap attr);

    /**
     * Removes the given flow from the trail.
     * 
     * @param context
     *            injected context
     * @param flowDefinition
     *            flow definition
     */
    public void removeFlow(RequestContext context, FlowDefinition flowDefinition);

    /**
     * @param context
     *            injected context
     * @return request of the last flow in the trail. If the trail is empty return first page (e.g. welcome page)
     */
    public String getLastAvaibleRequest(RequestContext context);

    /**
     * @param context
     *            injected context
     * @return true if current flows belongs to admin
     */
    public Boolean isCurrentFlowBelongsToAdmin(RequestContext context);

    /**
     * Marks the flow arguments with whether the current flow belongs to admin.
     * 
     * @param context
     *            context
     * @param flowArguments
     *            flowArguments
     */
    public void setAdminFlowFlag(RequestContext context, MutableAttributeMap flowArguments);

}
