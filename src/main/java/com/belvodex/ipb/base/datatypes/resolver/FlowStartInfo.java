/*
 * Holds what a caller needs to start a flow. The flow id is fixed at construction, input entries
 * are added through the live map, and the context path is optional.
 */
package com.belvodex.ipb.base.datatypes.resolver;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A flow to start: its id, its input and the context path of the application that serves it.
 */
public class FlowStartInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String flowId;

    /**
     * getInput returns this map itself, so callers fill it in place, and insertion order is kept.
     */
    private final Map<String, Object> input = new LinkedHashMap<String, Object>();

    private String contextPath;

    public FlowStartInfo(String flowId) {
        this.flowId = flowId;
    }

    public String getFlowId() {
        return flowId;
    }

    public Map<String, Object> getInput() {
        return input;
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    @Override
    public String toString() {
        // E.g. path "/app/" with flow "x-details" prints "/app/flow?_flowId=x-details
        // {entityId=1}"; an unset path prints as "null".
        return contextPath + "flow?_flowId=" + flowId + " " + input;
    }
}
