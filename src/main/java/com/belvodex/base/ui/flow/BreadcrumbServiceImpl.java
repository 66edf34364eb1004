package com.belvodex.base.ui.flow;

import com.belvodex.epb.security.dto.ProductAccessCriteria;
import com.belvodex.epb.security.services.ProductAccessManager;
import com.belvodex.ipb.base.annotations.Internal;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.webflow.core.collection.AttributeMap;
import org.springframework.webflow.core.collection.MutableAttributeMap;
import org.springframework.webflow.definition.FlowDefinition;
import org.springframework.webflow.execution.FlowSession;
import org.springframework.webflow.execution.RequestContext;

/**
 * Implementation which holds history of last visited pages within one session.
 */
@Internal
public class BreadcrumbServiceImpl implements BreadcrumbService {

    /**
     * The attribute name under which is saved whether the flow belongs to admin.
     */
    static final String ADMIN_FLOW_PARAM = "ADMIN_FLOW";
    /**
     * Any flow URL containing this text anywhere counts as admin.
     */
    private static final String ADMIN_URL_PART = "admin/";

    private static final Logger log = LoggerFactory.getLogger(BreadcrumbServiceImpl.class);

    /**
     * Variable in session under which is stored trail.
     */
    String trailVariableName = "__BreadcrumbService_Trail";

    /**
     * The flow definition attribute key marking a flow as breadcrumbed.
     */
    public static final String BREADCRUMBED_FLOW_ATTRIBUTE = "breadcrumbedFlow";

    /**
     * Needed only when an accepted flow declares requiredPrivilege.
     */
    private ProductAccessManager productAccessManager;

    /**
     * How deep history of pages should be remembered.
     */
    int trailSize = 20;

    /**
     * List of acceptible flows. N.B. This can be main page and some utility pages - those which make sense as last visited page. Don't store here
     * redundant pages (opened in dialog, selection etc.) eg issue, task
     */
    Set<String> acceptibleFlows;

    /**
     * Page which is displayed as last flow, if there's no flows in trail (user just opened browser and didn't "walk" between pages). Typically it's
     * welcome page.
     */
    String defaultFlowId;

    @Override
    public void addFlow(RequestContext context, FlowSession session, AttributeMap attr) {

        String flowid = session.getDefinition().getId();

        // Under the session lock that getTrail takes, so a request in another tab can't change
        // or read the trail in between.
        synchronized (getTrailLock(context)) {
            LinkedHashMap<String, AttributeMap> visitedFlowsMap = getTrail(context);

            // Acceptance is judged against the trail as it was before this insert.
            if (isFlowAcceptible(visitedFlowsMap, session, attr)) {

                // make flow as newer than others by remove it and put once again
                // obviously if it existed
                if (visitedFlowsMap.containsKey(flowid)) {
                    // The LinkedHashMap keeps insertion order, so remove and then put moves the flow
                    // to the end as the newest. A plain put would keep its old position. Each flow id
                    // appears at most once, with its latest attributes.
                    visitedFlowsMap.remove(flowid);
                    visitedFlowsMap.put(flowid, attr);
                } else {
                    visitedFlowsMap.put(flowid, attr);
                }

                log.debug("[addFlow]added new flow: {}{{}}: ({})", new Object[] {flowid, attr, getTrail(context)});

                // Each add grows the trail by at most one, so dropping one oldest entry keeps it at
                // trailSize. E.g. with 20, the 21st distinct flow evicts the first.
                if (getTrail(context).size() > trailSize) {

                    AttributeMap firstAttr = getTrail(context).remove(getTrailFirstKey(getTrail(context)));
                    log.debug("[addFlow]removed oldest flow from trail: {}{{}}: ({})", new Object[] {flowid, firstAttr, getTrail(context)});
                }
            } else {
                log.debug("[addFlow]NOT added new flow: {}{{}}: ({})", new Object[] {flowid, attr, getTrail(context)});
            }
        }

    }

    @Override
    public void removeFlow(RequestContext context, FlowDefinition definition) {

        synchronized (getTrailLock(context)) {
            getTrail(context).remove(definition.getId());

            log.debug("[removeFlow]removed old flow: {}({})", definition.getId(), getTrail(context).keySet());
        }
    }

    /**
     * 
     * @param trail
     *            LinkedHashMap tail
     * @param session
     *            FlowSession session
     * @param requestAttrs
     *            AttributeMap request attributes
     * @return true if flows should be added to trail
     */
    protected boolean isFlowAcceptible(LinkedHashMap<String, AttributeMap> trail, FlowSession session, AttributeMap requestAttrs) {

        FlowDefinition definition = session.getDefinition();
        String flowid = definition.getId();
        // A flow qualifies if it is listed in acceptibleFlows or its definition has
        // breadcrumbedFlow set to true. acceptibleFlows must be set before use.
        Boolean breadcrumbedFlow = definition.getAttributes().getBoolean(BREADCRUMBED_FLOW_ATTRIBUTE, Boolean.FALSE);
        String requiredPrivilege = definition.getAttributes().getString("requiredPrivilege");
        String productCd = session.getScope().getString("currentProductCd");

        if (!(acceptibleFlows.contains(flowid) || Boolean.TRUE.equals(breadcrumbedFlow))) {
            return false;
        }

        // Flows declaring a required privilege are recorded only if access is granted for the
        // product held in the flow scope's currentProductCd.
        if (!StringUtils.isEmpty(requiredPrivilege) && !productAccessManager.isAccessGranted(requiredPrivilege, new ProductAccessCriteria(productCd))) {
            return false;
        }

        return isFirstOrDiffFromLastFlow(trail, requestAttrs, flowid);
    }

    /**
     * True for an empty trail or a different last flow. When the same flow is already last, it is
     * re-added only if its attributes differ, e.g. the same page opened with another id.
     */
    private boolean isFirstOrDiffFromLastFlow(LinkedHashMap<String, AttributeMap> trail, AttributeMap attr, String flowid) {
        if ((trail.size() != 0) && (flowid.equals(getTrailLastKey(trail)))) {
            if (flowid.equals(getTrailLastKey(trail))) {
                AttributeMap trailAttr = trail.get(getTrailLastKey(trail));
                return !trailAttr.asMap().equals(attr.asMap());
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * @param context
     *            webflow context
     * @return linked hash map containing key-value pair of {@code <flowName, initial_attributes>} pairs. Both name and attributes are necessary to
     *         reproduce URL further.
     */
    protected LinkedHashMap<String, AttributeMap> getTrail(RequestContext context) {

        HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getNativeRequest();
        HttpSession session = request.getSession();

        // Locking on the session keeps concurrent requests from creating two trails or clearing
        // one at the same time.
        synchronized (session) {
            @SuppressWarnings("unchecked")
            LinkedHashMap<String, AttributeMap> trail = (LinkedHashMap<String, AttributeMap>) session.getAttribute(trailVariableName);

            if (trail == null) {
                trail = new LinkedHashMap<>();
                session.setAttribute(trailVariableName, trail);

            } else {
                // Every read checks whether the user moved between admin and non-admin pages, and
                // clears the history if so.
                cleanTrailOnDifferentApp(context, trail);
            }

            return trail;
        }
    }

    private Object getTrailLock(RequestContext context) {
        return ((HttpServletRequest) context.getExternalContext().getNativeRequest()).getSession();
    }

    /**
     * Builds "flowId?key=value&..." from stored attributes, e.g. _flowId=policy and id=5 give
     * "policy?id=5". Parameter order follows HashMap iteration.
     */
    protected String constructRequest(AttributeMap attr) {
        Map<String, String> param = new HashMap<>();
        param.putAll(attr.asMap());
        // this field has no purpose in URL parametrs
        param.remove(ADMIN_FLOW_PARAM);

        StringBuffer buff = new StringBuffer();
        String separator = "";
        String flowid = param.remove("_flowId");

        // The "?" is appended even when there are no parameters.
        buff.append(flowid).append("?");
        for (Map.Entry<String, String> entry : param.entrySet()) {
            buff.append(separator).append(entry.getKey()).append("=").append(entry.getValue());
            separator = "&";
        }

        return buff.toString();
    }

    protected String getTrailFirstKey(LinkedHashMap<String, AttributeMap> trail) {
        // Precondition: the trail is not empty, or the index throws.
        return trail.keySet().toArray(new String[] {})[0];
    }

    protected String getTrailLastKey(LinkedHashMap<String, AttributeMap> trail) {
        String[] trailKeys = trail.keySet().toArray(new String[] {});
        // Copies all keys to reach the last one; the cost is bounded by trailSize.
        return trailKeys[trailKeys.length - 1];
    }

    /**
     * Construct request from initial attributes within added session.
     */
    @Override
    public String getLastAvaibleRequest(RequestContext context) {

        synchronized (getTrailLock(context)) {
            // An empty trail yields defaultFlowId as is, not a constructed request.
            if (getTrail(context).size() == 0) {
                return defaultFlowId;
            }

            String lastFlow = getTrailLastKey(getTrail(context));
            String lastRequest = constructRequest(getTrail(context).get(lastFlow));

            log.debug("[getLastAvaibleRequest] constructing last avaible request: {}", lastRequest);
            return lastRequest;
        }
    }

    private void cleanTrailOnDifferentApp(RequestContext context, LinkedHashMap<String, AttributeMap> trail) {
        if (trail == null || trail.isEmpty()) {
            return;
        }
        String lastFlowKey = getTrailLastKey(trail);
        // Only the last entry is checked. Earlier entries are of the same kind because the trail
        // is cleared on every switch.
        Boolean isLastTrailBelongsToAdmin = trail.get(lastFlowKey).getBoolean(ADMIN_FLOW_PARAM);
        // An entry stored without the flag reads as null, never equals, and so clears the trail.
        if (isCurrentFlowBelongsToAdmin(context).equals(isLastTrailBelongsToAdmin)) {
            return;
        } else {
            trail.clear();
        }
    }

    @Override
    public void setAdminFlowFlag(RequestContext context, MutableAttributeMap flowArguments) {
        // Stored with the flow's arguments so later reads can tell which area the trail belongs
        // to.
        flowArguments.put(ADMIN_FLOW_PARAM, isCurrentFlowBelongsToAdmin(context));
    }

    @Override
    public Boolean isCurrentFlowBelongsToAdmin(RequestContext context) {
        // Without an external context the flow counts as non-admin.
        if (context.getExternalContext() != null) {
            String flowExecutionUrl = context.getExternalContext().getFlowExecutionUrl(null, null);
            // StringUtils.contains treats a null URL as not containing the text.
            return StringUtils.contains(flowExecutionUrl, ADMIN_URL_PART);
        }
        return false;
    }

    /**
     * @param acceptibleFlows
     *            the acceptibleFlows to set
     */
    public void setAcceptibleFlows(Set<String> acceptibleFlows) {
        this.acceptibleFlows = acceptibleFlows;
    }

    /**
     * @param trailVariableName
     *            the trailVariableName to set
     */
    public void setTrailVariableName(String trailVariableName) {
        // Trails already stored under the old name are no longer read after a change.
        this.trailVariableName = trailVariableName;
    }

    /**
     * @param trailSize
     *            the trailSize to set
     */
    public void setTrailSize(int trailSize) {
        // A lower value shrinks an existing trail by only one entry per add.
        this.trailSize = trailSize;
    }

    /**
     * @param defaultFlowId
     *            the defaultFlowId to set
     */
    public void setDefaultFlowId(String defaultFlowId) {
        this.defaultFlowId = defaultFlowId;
    }

    public void setProductAccessManager(ProductAccessManager productAccessManager) {
        this.productAccessManager = productAccessManager;
    }
}
