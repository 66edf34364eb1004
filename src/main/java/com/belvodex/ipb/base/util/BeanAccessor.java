/*
 * Lets BeanFactoryAccess hand out application beans by name through an implementation the
 * application supplies.
 */
package com.belvodex.ipb.base.util;

public interface BeanAccessor {

    Object getBean(String name);
}
