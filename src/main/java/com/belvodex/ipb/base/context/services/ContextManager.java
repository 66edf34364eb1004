package com.belvodex.ipb.base.context.services;

import org.springframework.beans.BeanUtils;
import org.springframework.webflow.core.collection.MutableAttributeMap;

/**
 * Keeps the active context of each kind among the attributes it is given, such as those of the
 * browser window.
 */
public class ContextManager {

    private MutableAttributeMap<Object> contexts;

    /**
     * The active context of the class; a new one while none was switched to.
     */
    public Object retrieve(Class<?> contextClass) {
        Object context = contexts.get(contextClass.getName());
        return context != null ? context : BeanUtils.instantiateClass(contextClass);
    }

    public void switchContext(Object context) {
        contexts.put(context.getClass().getName(), context);
    }

    public void setContexts(MutableAttributeMap<Object> contexts) {
        this.contexts = contexts;
    }
}
