package com.belvodex.ipb.jsf.components;

/**
 * Marks an input that holds a child input where the user overrides the generated value.
 */
public interface MultiEditProperty {
}
