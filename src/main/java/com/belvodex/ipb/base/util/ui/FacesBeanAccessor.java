/*
 * Looks up beans by name in the Spring web application context tied to the current JSF request, so
 * it only works while a FacesContext is active on the calling thread.
 */
package com.belvodex.ipb.base.util.ui;

import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.util.BeanAccessor;

import javax.faces.context.FacesContext;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.web.jsf.FacesContextUtils;

@Internal
public class FacesBeanAccessor implements BeanAccessor {

    @Override
    public Object getBean(String name) {
        return getBeanFactory().getBean(name);
    }

    public BeanFactory getBeanFactory() {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        // Throws instead of returning null when no root web application context is registered.
        return FacesContextUtils.getRequiredWebApplicationContext(facesContext);
    }
}
