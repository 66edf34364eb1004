package com.belvodex.ipb.base.datatypes.resolver.services.impl;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;

/**
 * Finds the beans of a type in their order (Ordered or @Order, the rest last).
 */
public class EntityResolverHelper {

    public <T> List<T> getOrderedBeansList(ApplicationContext context, Class<T> type) {
        List<T> beans = new ArrayList<T>(context.getBeansOfType(type).values());
        AnnotationAwareOrderComparator.sort(beans);
        return beans;
    }

    /**
     * The first bean of the type in that order, or null when there is none.
     */
    public <T> T loadBeanByPriority(ApplicationContext context, Class<T> type) {
        List<T> beans = getOrderedBeansList(context, type);
        return beans.isEmpty() ? null : beans.get(0);
    }
}
