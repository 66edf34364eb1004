package com.belvodex.base.ui.flow;

import com.belvodex.ipb.base.annotations.Internal;

import org.springframework.webflow.core.collection.LocalAttributeMap;
import org.springframework.webflow.core.collection.MutableAttributeMap;
import org.springframework.webflow.definition.StateDefinition;
import org.springframework.webflow.execution.FlowExecutionListenerAdapter;
import org.springframework.webflow.execution.RequestContext;
import org.springframework.webflow.execution.View;

/**
 * Implementation which interact with {@link BreadcrumbService} in order to fill trail list. Only listens to view rendering.
 */
@Internal
public class BreadcrumbListener extends FlowExecutionListenerAdapter {

    private BreadcrumbService breadcrumbService;

    /**
     * Ajax requests are skipped because the user is still on the previous page.
     */
    @Override
    public void viewRendered(RequestContext context, View view, StateDefinition viewState) {
        // don't process processes, while processing ajax request - we're still on previous page

        if (!context.getExternalContext().isAjaxRequest()) {

            // Copy into a new map so adding the admin flag does not touch the request parameters.
            // The stored copy is later used to rebuild the URL.
            MutableAttributeMap attr = new LocalAttributeMap();
            attr.putAll(context.getRequestParameters().asAttributeMap());

            // The flag must be set before addFlow: it is stored with the entry and compared when
            // the trail is read.
            breadcrumbService.setAdminFlowFlag(context, attr);
            breadcrumbService.addFlow(context, context.getFlowExecutionContext().getActiveSession(), attr);

        }

    }

    /**
     * @param breadcrumbService
     *            breadcrumb service which fills the trail
     */
    public void setBreadcrumbService(BreadcrumbService breadcrumbService) {
        this.breadcrumbService = breadcrumbService;
    }

}
