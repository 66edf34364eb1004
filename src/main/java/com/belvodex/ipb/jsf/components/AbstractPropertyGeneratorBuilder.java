package com.belvodex.ipb.jsf.components;

/**
 * Base of builders: a lookup property is built as a string property unless the builder says
 * otherwise.
 */
public abstract class AbstractPropertyGeneratorBuilder implements PropertyGeneratorBuilder {

    @Override
    public void onLookupProperty(PropertyData prop) {
        onStringProperty(prop);
    }
}
