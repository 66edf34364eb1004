/*
 * Declares how to look up the flow that shows an entity, by the entity's type, id and number.
 */
package com.belvodex.ipb.base.datatypes.resolver.services;

import com.belvodex.ipb.base.datatypes.resolver.FlowStartInfo;

public interface EntityDetailsFlowResolverService {

    FlowStartInfo resolveEntityDetailsFlowForEntity(String entityType, Long entityId, String entityNo);
}
