package com.belvodex.ipb.base;

/**
 * A window attribute that a tab opened from another tab receives as a copy of its own.
 */
public interface PublicCloneable {

    Object createClone();
}
