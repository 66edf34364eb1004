/*
 * Creates a JSF ValueBinding, the deprecated binding type, from an EL expression through the
 * application of the given context.
 */
package com.belvodex.ipb.jsf.utils;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

@SuppressWarnings("deprecation")
public final class ValueBindingFactory {

    private ValueBindingFactory() {
    }

    public static ValueBinding createValueBinding(FacesContext context, String expression) {
        return context.getApplication().createValueBinding(expression);
    }
}
