/*
 * Tests the service that picks the flow showing an entity's details from the
 * EntityDetailsFlowResolver beans in an application context. service builds a small context with
 * the helper beans, an optional default resolver and the given test resolvers, then fetches the
 * service after refresh. The tests check that resolvers are tried in Ordered sequence and that an
 * unsupported type falls back to the default or fails without one. They also check how the flow
 * start info renders as a URL with parameters.
 */
package com.belvodex.base.ui.flow.resolvers.impl;

import static org.junit.Assert.*;

import com.belvodex.ipb.base.datatypes.resolver.EntityDetailsFlowResolver;
import com.belvodex.ipb.base.datatypes.resolver.FlowStartInfo;
import com.belvodex.ipb.base.datatypes.resolver.services.impl.*;
import com.belvodex.ipb.base.util.PropertiesAccessor;

import javax.faces.context.FacesContext;

import org.apache.myfaces.context.servlet.FacesContextImpl;
import org.junit.Test;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.mock.web.*;

public class EntityDetailsFlowResolverServiceImplTest {

	/**
	 * Supports one entity type and names its flow after type and order; policy with order 1, for
	 * example, gives policy1, so each assertion shows which resolver won.
	 */
	static class Resolver implements EntityDetailsFlowResolver, Ordered {

		final String type;
		final int order;

		Resolver(String type, int order) {
			this.type = type;
			this.order = order;
		}

		public boolean supports(String entityType) {
			return type.equals(entityType);
		}

		public FlowStartInfo resolveDetailsFlow(String entityType, Long entityId, String entityNo) {
			return new FlowStartInfo(type + order);
		}

		public int getOrder() {
			return order;
		}
	}

	private EntityDetailsFlowResolverServiceImpl service(boolean withDefault, Resolver... resolvers) {
		GenericApplicationContext context = new GenericApplicationContext();
		AnnotationConfigUtils.registerAnnotationConfigProcessors(context);
		context.registerBean("propertiesAccessor", PropertiesAccessor.class);
		context.registerBean("entityResolverHelper", EntityResolverHelper.class);
		if (withDefault) {
			context.registerBean("defaultEntityDetailsFlowResolver", DefaultEntityDetailsFlowResolver.class);
		}
		for (Resolver resolver : resolvers) {
			// Each resolver is registered as a ready-made singleton named like its flow, so the
			// two policy resolvers do not clash.
			context.getBeanFactory().registerSingleton(resolver.type + resolver.order, resolver);
		}
		// The helper is wired by an explicit reference to its bean name.
		context.registerBean("entityDetailsFlowResolverService", EntityDetailsFlowResolverServiceImpl.class,
				bd -> bd.getPropertyValues().add("entityResolverHelper", new RuntimeBeanReference("entityResolverHelper")));
		context.refresh();
		return context.getBean(EntityDetailsFlowResolverServiceImpl.class);
	}

	@Test
	public void firstSupportingResolverInOrderElseDefault() {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/flow");
		request.setContextPath("/app");
		new FacesContextImpl(new MockServletContext(), request, new MockHttpServletResponse());
		// The policy result below is prefixed with this base address, while the claim result stays
		// under the request's /app context path. The finally block clears the property and
		// releases the Faces context.
		System.setProperty("policyAppBaseAddress", "http://policies.example.com/app");
		try {
			EntityDetailsFlowResolverServiceImpl service = service(true, new Resolver("policy", 2), new Resolver("claim", 3),
					new Resolver("policy", 1));
			// The cache holds the three test resolvers; the default resolver is not among them.
			assertEquals(3, service.beansCache.size());
			// Two resolvers support policy, and the one with order 1 wins over order 2.
			assertEquals("http://policies.example.com/app/flow?_flowId=policy1 {}",
					service.resolveEntityDetailsFlowForEntity("policy", 5L, null).toString());
			assertEquals("/app/flow?_flowId=claim3 {}", service.resolveEntityDetailsFlowForEntity("claim", 6L, null).toString());
			// No resolver supports party, so the default gives party-details with entityId and
			// entityNo as parameters, the null id included.
			assertEquals("/app/flow?_flowId=party-details {entityId=null, entityNo=P-1}",
					service.resolveEntityDetailsFlowForEntity("party", null, "P-1").toString());
		} finally {
			System.clearProperty("policyAppBaseAddress");
			FacesContext.getCurrentInstance().release();
		}
	}

	/**
	 * Without the default resolver, an unsupported type throws IllegalArgumentException.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void unsupportedTypeWithoutDefaultIsRefused() {
		service(false, new Resolver("policy", 1)).resolveEntityDetailsFlowForEntity("party", 1L, null);
	}
}
