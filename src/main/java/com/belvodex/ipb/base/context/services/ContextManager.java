package com.belvodex.ipb.base.context.services;

import org.springframework.beans.BeanUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Keeps the active context of each kind in the user's session.
 */
public class ContextManager {

    /**
     * The active context of the class; a new one while none was switched to.
     */
    public Object retrieve(Class<?> contextClass) {
        Object context = session().getAttribute(contextClass.getName(), RequestAttributes.SCOPE_SESSION);
        return context != null ? context : BeanUtils.instantiateClass(contextClass);
    }

    public void switchContext(Object context) {
        session().setAttribute(context.getClass().getName(), context, RequestAttributes.SCOPE_SESSION);
    }

    private RequestAttributes session() {
        return RequestContextHolder.currentRequestAttributes();
    }
}
