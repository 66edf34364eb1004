/*
 * Receives the callbacks of PropertyGenerator.generateFields in a fixed order: onStart once, then
 * onStringProperty or onLookupProperty once for each bundle entry in bundle order, then onFinish
 * once. PropertyData carries one property from the generator to the builder. The generator passes
 * a new empty attribute map for each property, so one property's attributes never reach another's.
 */
package com.belvodex.ipb.jsf.components;

import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Builds the controls of each property a {@link PropertyGenerator} generates.
 */
@SuppressWarnings("deprecation")
public interface PropertyGeneratorBuilder {

    void onStart(FacesContext context, UIComponent component, UIComponent parent);

    /**
     * Called for a property whose definition is not a lookup; AbstractPropertyGeneratorBuilder
     * also sends lookup properties here.
     */
    void onStringProperty(PropertyData prop);

    void onLookupProperty(PropertyData prop);

    void onFinish();

    /**
     * One property to build: its name, label, whether it is shown, attributes for its controls and
     * the bindings of its input.
     */
    class PropertyData {

        private final String name;
        private final String label;
        /**
         * Taken from the generator's own isRendered when the fields are built, so it is the same
         * for every property of one generator.
         */
        private final boolean rendered;
        private final Map<String, Object> attributes;
        /**
         * The bindings that the generator's getValueBindings returns for this property.
         */
        private final Map<String, ValueBinding> valueBindings;

        public PropertyData(String name, String label, boolean rendered, Map<String, Object> attributes,
                Map<String, ValueBinding> valueBindings) {
            this.name = name;
            this.label = label;
            this.rendered = rendered;
            this.attributes = attributes;
            this.valueBindings = valueBindings;
        }

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        public boolean isRendered() {
            return rendered;
        }

        public Map<String, Object> getAttributes() {
            return attributes;
        }

        public Map<String, ValueBinding> getValueBindings() {
            return valueBindings;
        }
    }
}
