package com.belvodex.ipb.jsf.components;

import javax.faces.component.UIComponent;
import javax.faces.view.facelets.ComponentConfig;
import javax.faces.view.facelets.ComponentHandler;
import javax.faces.view.facelets.FaceletContext;

/**
 * Tag handler of a {@link PropertyGenerator}: the component generates its fields as its own
 * children once created, and completes them once its tag is populated.
 */
public class PropertyGeneratorHandler extends ComponentHandler {

    public PropertyGeneratorHandler(ComponentConfig config) {
        super(config);
    }

    @Override
    public void onComponentCreated(FaceletContext ctx, UIComponent c, UIComponent parent) {
        ((PropertyGenerator) c).onComponentCreated(ctx.getFacesContext(), c);
    }

    @Override
    public void onComponentPopulated(FaceletContext ctx, UIComponent c, UIComponent parent) {
        ((PropertyGenerator) c).onComponentPopulated(ctx.getFacesContext(), c);
    }
}
