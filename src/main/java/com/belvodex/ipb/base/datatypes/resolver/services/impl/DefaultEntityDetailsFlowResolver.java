/*
 * Not itself a resolver: it hands out an anonymous resolver that accepts every type and builds the
 * flow start from a fixed id pattern.
 */
package com.belvodex.ipb.base.datatypes.resolver.services.impl;

import com.belvodex.ipb.base.datatypes.resolver.EntityDetailsFlowResolver;
import com.belvodex.ipb.base.datatypes.resolver.FlowStartInfo;

/**
 * Fallback for development: any entity type opens the flow "&lt;type&gt;-details" with the entity's
 * id and number as input.
 */
public class DefaultEntityDetailsFlowResolver {

    private static final String FLOW_ID_PATTERN = "%s-details";

    public EntityDetailsFlowResolver asEntityDetailsFlowResolver() {
        return new EntityDetailsFlowResolver() {

            @Override
            public boolean supports(String entityType) {
                // Accepts every entity type, null included.
                return true;
            }

            @Override
            public FlowStartInfo resolveDetailsFlow(String entityType, Long entityId, String entityNo) {
                // E.g. type "policy" gives flow id "policy-details"; a null type gives
                // "null-details".
                FlowStartInfo info = new FlowStartInfo(String.format(FLOW_ID_PATTERN, entityType));
                // The id and the number are put into the input even when null, and the context
                // path is left unset.
                info.getInput().put("entityId", entityId);
                info.getInput().put("entityNo", entityNo);
                return info;
            }
        };
    }
}
