package com.belvodex.ipb.jsf.components;

import com.belvodex.ipb.base.lookups.dao.LookupDAO;
import com.belvodex.ipb.base.util.BeanFactoryAccess;

import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

import org.springframework.beans.BeanUtils;

/**
 * A component that generates one field per bundle entry (property name to label), in bundle order,
 * through its builder. Its tag handler calls onComponentCreated and onComponentPopulated.
 */
@SuppressWarnings("deprecation")
public abstract class PropertyGenerator extends UIComponentBase {

    protected abstract PropertyGeneratorBuilder getBuilder();

    protected abstract Map<String, String> resolveBundle(FacesContext context);

    protected abstract PropertyDefinition getPropertyDefinition(FacesContext context, UIComponent parent, String propertyName);

    protected abstract Map<String, ValueBinding> getValueBindings(FacesContext context, PropertyDefinition def, String propertyName);

    public void onComponentCreated(FacesContext context, UIComponent parent) {
        generateFields(context, parent, resolveBundle(context));
    }

    /**
     * A parent left without fields, such as one rebuilt without its generated children, gets them
     * again.
     */
    public void onComponentPopulated(FacesContext context, UIComponent parent) {
        if (parent.getChildCount() == 0) {
            generateFields(context, parent, resolveBundle(context));
        }
    }

    /**
     * A postback builds the view again before the model is updated, so the fields are completed
     * once more from the updated model, before they are rendered.
     */
    @Override
    public void processUpdates(FacesContext context) {
        super.processUpdates(context);
        if (isRendered()) {
            onComponentPopulated(context, this);
        }
    }

    protected void generateFields(FacesContext context, UIComponent parent, Map<String, String> bundle) {
        PropertyGeneratorBuilder builder = getBuilder();
        builder.onStart(context, this, parent);
        for (Map.Entry<String, String> entry : bundle.entrySet()) {
            PropertyDefinition def = getPropertyDefinition(context, parent, entry.getKey());
            PropertyGeneratorBuilder.PropertyData prop = new PropertyGeneratorBuilder.PropertyData(entry.getKey(), entry.getValue(),
                    isRendered(), new HashMap<String, Object>(), getValueBindings(context, def, entry.getKey()));
            if (def.isLookup()) {
                builder.onLookupProperty(prop);
            } else {
                builder.onStringProperty(prop);
            }
        }
        builder.onFinish();
    }

    /**
     * The input where the user overrides a generated value: the first editable child, or null.
     */
    public static UIComponent getUserOverrideInput(UIComponent input) {
        for (UIComponent child : input.getChildren()) {
            if (child instanceof EditableValueHolder) {
                return child;
            }
        }
        return null;
    }

    public static class PropertyDefinition {

        private final boolean readOnly;

        private final boolean lookup;

        public PropertyDefinition(boolean readOnly, boolean lookup) {
            this.readOnly = readOnly;
            this.lookup = lookup;
        }

        public boolean isReadOnly() {
            return readOnly;
        }

        /**
         * A lookup property is chosen from a list.
         */
        public boolean isLookup() {
            return lookup;
        }
    }

    /**
     * The definition of a property of the object the component's "value" is bound to: read-only
     * without a setter, a lookup when the lookup DAO has a list of its name.
     */
    public static class ValueBindingPropertyDefinition extends PropertyDefinition {

        private ValueBindingPropertyDefinition(boolean readOnly, boolean lookup) {
            super(readOnly, lookup);
        }

        public static PropertyDefinition get(FacesContext context, UIComponent component, String propertyName) {
            Object bean = component.getValueBinding("value").getValue(context);
            PropertyDescriptor descriptor = bean == null ? null : BeanUtils.getPropertyDescriptor(bean.getClass(), propertyName);
            boolean readOnly = bean != null && (descriptor == null || descriptor.getWriteMethod() == null);
            LookupDAO lookupDao = (LookupDAO) BeanFactoryAccess.getBean("lookupDAO");
            return new ValueBindingPropertyDefinition(readOnly, lookupDao.getLookupValues(propertyName) != null);
        }
    }
}
