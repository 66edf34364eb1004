package com.belvodex.ipb.base.util;

/**
 * Gives code that the container does not create, such as JSF components, the beans of the
 * application through the accessor the application sets.
 */
public class BeanFactoryAccess {

    private static BeanAccessor beanAccessor;

    public static Object getBean(String name) {
        return beanAccessor.getBean(name);
    }

    public void setBeanAccessor(BeanAccessor accessor) {
        beanAccessor = accessor;
    }
}
