/*
 * Finds the flow to start for showing an entity's details and sets the context path that the flow
 * should be addressed under. EntityDetailsFlowResolver beans are gathered in order from the
 * application context into a cache, either on that context's refresh event or lazily on the first
 * lookup. The first resolver whose supports method accepts the entity type wins, and an optional
 * default resolver serves as the fallback. The cache and the default share this object's monitor,
 * so a reload cannot interleave with a lookup.
 */
package com.belvodex.base.ui.flow.resolvers.impl;

import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.datatypes.resolver.EntityDetailsFlowResolver;
import com.belvodex.ipb.base.datatypes.resolver.FlowStartInfo;
import com.belvodex.ipb.base.datatypes.resolver.services.EntityDetailsFlowResolverService;
import com.belvodex.ipb.base.datatypes.resolver.services.impl.DefaultEntityDetailsFlowResolver;
import com.belvodex.ipb.base.datatypes.resolver.services.impl.EntityResolverHelper;
import com.belvodex.ipb.base.util.PropertiesAccessor;
import com.belvodex.ipb.jsf.utils.FaceletContextUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

@Internal
public class EntityDetailsFlowResolverServiceImpl implements EntityDetailsFlowResolverService, ApplicationContextAware,
		ApplicationListener<ApplicationEvent> {

	private static Logger log = LoggerFactory.getLogger(EntityDetailsFlowResolverServiceImpl.class);
	private static final String SLASH = "/";
	/**
	 * Formatted with the entity type to name the property that holds that entity's external base
	 * address, e.g. "policy" gives "policyAppBaseAddress".
	 */
	private static final String BASE_ADDRESS_PROPERTY = "%sAppBaseAddress";

	protected ApplicationContext applicationContext;
	/**
	 * Null until the first load, which findResolver triggers when it is still null; the list order
	 * decides which resolver wins when several support a type.
	 */
	protected List<EntityDetailsFlowResolver> beansCache;
	/**
	 * Fallback when no cached resolver supports a type; set back to null on every reload that
	 * finds no DefaultEntityDetailsFlowResolver bean.
	 */
	protected EntityDetailsFlowResolver defaultEntityResolver;
	protected EntityResolverHelper entityResolverHelper;

	private PropertiesAccessor propertiesAccessor;

	@Override
	public FlowStartInfo resolveEntityDetailsFlowForEntity(String entityType, final Long entityId, String entityNo) {
		// Missing both identifiers is only logged; resolution still proceeds and the chosen
		// resolver receives the nulls.
		if (entityId == null && entityNo == null) {
			log.warn("Unsupported argument value, entityId == null and entityNo == null");
		}
		// findResolver throws IllegalArgumentException when neither a cached resolver nor the
		// default applies, so in that case no context path is set.
		FlowStartInfo resolvedFlow = findResolver(entityType).resolveDetailsFlow(entityType, entityId, entityNo);
		resolvedFlow.setContextPath(resolveApplicationAddress(entityType));
		return resolvedFlow;
	}
	
	private String resolveApplicationAddress(String entity) {
		// A non-empty configured address wins; otherwise the current request's context path is
		// used, e.g. "/portal" becomes "/portal/". In both cases the result ends with a slash.
		String externalAddress = propertiesAccessor.getPropertyOrEmpty(String.format(BASE_ADDRESS_PROPERTY, entity));
		if (StringUtils.isNotEmpty(externalAddress)) {
			return new StringBuilder(externalAddress).append(SLASH).toString();			
		}
		return new StringBuilder(FaceletContextUtil.getRequestContextPath()).append(SLASH).toString();
	}

	/**
	 * Iterates in list order and returns the first match, so an earlier bean shadows later ones
	 * for any type they share.
	 */
	protected synchronized EntityDetailsFlowResolver findResolver(String entityType) {
		if (beansCache == null) {
			loadBeansRegistry();
		}
		for (EntityDetailsFlowResolver resolver : beansCache) {
			if (resolver.supports(entityType)) {
				return resolver;
			}
		}
		if (defaultEntityResolver != null) {
			return defaultEntityResolver;
		}
		throw new IllegalArgumentException("Unsupported entity type " + entityType);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event instanceof ContextRefreshedEvent) {
			ApplicationContext ctx = ((ContextRefreshedEvent) event).getApplicationContext();
			// Refresh events from other contexts, such as child contexts whose events also reach
			// listeners in their parent, are ignored, so the cache holds only beans of the context
			// this service was given.
			if (ctx.equals(applicationContext)) {
				log.info("Loading {} engine beans registry: {}", this.getClass().getSimpleName(), event);
				loadBeansRegistry();
			}
		}

	}

	protected synchronized void loadBeansRegistry() {
		// Requires applicationContext and entityResolverHelper to be set already; the whole list
		// is replaced, not merged, on each reload.
		beansCache = entityResolverHelper.getOrderedBeansList(applicationContext, EntityDetailsFlowResolver.class);
		log.info("{}: {} {} loaded", "EntityDetailsFlowResolverService", beansCache.size(), "flow resolver beans");
		loadDefaultResolver();
	}

	private synchronized void loadDefaultResolver() {
		DefaultEntityDetailsFlowResolver resolver = entityResolverHelper
				.loadBeanByPriority(applicationContext, DefaultEntityDetailsFlowResolver.class);
		if (resolver != null) {
			log.warn("DEVELOPMENT MODE: flow: using default entity details flow resolver: {}", resolver.getClass());
			defaultEntityResolver = resolver.asEntityDetailsFlowResolver();
		} else {
			defaultEntityResolver = null;
		}
	}

	@Required
	public synchronized void setEntityResolverHelper(EntityResolverHelper entityResolverHelper) {
		this.entityResolverHelper = entityResolverHelper;
	}

	public PropertiesAccessor getPropertiesAccessor() {
		return propertiesAccessor;
	}

	@Autowired
	public void setPropertiesAccessor(PropertiesAccessor propertiesAccessor) {
		this.propertiesAccessor = propertiesAccessor;
	}
}
