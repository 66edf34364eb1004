package com.belvodex.ipb.base.datatypes.resolver;

/**
 * Tells which flow shows the details of an entity.
 */
public interface EntityDetailsFlowResolver {

    boolean supports(String entityType);

    FlowStartInfo resolveDetailsFlow(String entityType, Long entityId, String entityNo);
}
