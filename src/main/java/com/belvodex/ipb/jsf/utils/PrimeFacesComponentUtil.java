/*
 * Tells whether the current Faces request is an Ajax partial request; false when no Faces context
 * exists.
 */
package com.belvodex.ipb.jsf.utils;

import javax.faces.context.FacesContext;

public final class PrimeFacesComponentUtil {

    private PrimeFacesComponentUtil() {
    }

    public static boolean isAjaxRequest() {
        FacesContext context = FacesContext.getCurrentInstance();
        return context != null && context.getPartialViewContext().isAjaxRequest();
    }
}
