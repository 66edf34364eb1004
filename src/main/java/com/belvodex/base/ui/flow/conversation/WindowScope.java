/*
 * Exposes the attribute map of the current conversation container as a Spring bean scope
 * registered under the name "window", and also as a MutableAttributeMap in its own right. Every
 * scope operation and every map method goes through getScope, which asks the
 * ContainedConversationManager for the current container on each call and never caches the result.
 * The same WindowScope instance therefore reads and writes whichever container is current at that
 * moment. Spring must inject the bean factory before afterPropertiesSet performs the registration,
 * and the conversation manager must be set before any attribute is accessed.
 */
package com.belvodex.base.ui.flow.conversation;

import com.belvodex.ipb.base.annotations.Internal;

import java.util.Collection;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.webflow.core.collection.AttributeMap;
import org.springframework.webflow.core.collection.MutableAttributeMap;
import org.springframework.webflow.scope.AbstractWebFlowScope;

/**
 * Spring web flow scope implementation that refers to current conversation container
 */
@Internal
public class WindowScope extends AbstractWebFlowScope implements BeanFactoryAware, InitializingBean, MutableAttributeMap {

	/**
	 * Kept only so afterPropertiesSet can register the scope; Spring calls setBeanFactory on a
	 * BeanFactoryAware bean before it calls afterPropertiesSet on an InitializingBean.
	 */
	private BeanFactory beanFactory;

	/**
	 * Source of the current conversation container; if it is never set, the first call to getScope
	 * throws a NullPointerException.
	 */
	private ContainedConversationManager conversationManager;

	/**
	 * Registration happens only on a ConfigurableBeanFactory; with any other factory, beans
	 * declared with scope "window" would find no scope registered under that name.
	 */
	public void afterPropertiesSet() throws Exception {
		if (beanFactory instanceof ConfigurableBeanFactory) {
			((ConfigurableBeanFactory) beanFactory).registerScope("window", this);
		}
	}

	/**
	 * Resolved fresh on every call rather than stored, so bean lookups made by
	 * AbstractWebFlowScope and the delegating methods below always act on the container that is
	 * current when they run; anything the container lookup throws propagates to the caller.
	 */
	protected MutableAttributeMap getScope() throws IllegalStateException {
		return conversationManager.getConversationContainer().getAttributes();
	}

	/**
	 * Each map method from here down forwards unchanged to getScope, so return values, defaults
	 * and exceptions are those of the current container's attribute map; e.g. put("a", x) followed
	 * by get("a") after the current container has changed returns whatever the new container holds
	 * under "a".
	 */
	public Object get(String attributeName) {
		return getScope().get(attributeName);
	}

	public int size() {
		return getScope().size();
	}

	public boolean isEmpty() {
		return getScope().isEmpty();
	}

	public boolean contains(String attributeName) {
		return getScope().contains(attributeName);
	}

	@SuppressWarnings("rawtypes")
	public boolean contains(String attributeName, Class requiredType) throws IllegalArgumentException {
		return getScope().contains(attributeName, requiredType);
	}

	public Object get(String attributeName, Object defaultValue) {
		return getScope().get(attributeName, defaultValue);
	}

	@SuppressWarnings("rawtypes")
	public Object get(String attributeName, Class requiredType) throws IllegalArgumentException {
		return getScope().get(attributeName, requiredType);
	}

	@SuppressWarnings("rawtypes")
	public Object get(String attributeName, Class requiredType, Object defaultValue)
			throws IllegalStateException {
		return getScope().get(attributeName, requiredType, defaultValue);
	}

	public Object getRequired(String attributeName) throws IllegalArgumentException {
		return getScope().getRequired(attributeName);
	}

	@SuppressWarnings("rawtypes")
	public Object getRequired(String attributeName, Class requiredType) throws IllegalArgumentException {
		return getScope().getRequired(attributeName, requiredType);
	}

	public String getString(String attributeName) throws IllegalArgumentException {
		return getScope().getString(attributeName);
	}

	public String getString(String attributeName, String defaultValue) throws IllegalArgumentException {
		return getScope().getString(attributeName, defaultValue);
	}

	public String getRequiredString(String attributeName) throws IllegalArgumentException {
		return getScope().getRequiredString(attributeName);
	}

	public Collection getCollection(String attributeName) throws IllegalArgumentException {
		return getScope().getCollection(attributeName);
	}

	@SuppressWarnings("rawtypes")
	public Collection getCollection(String attributeName, Class elementType) throws IllegalArgumentException {
		return getScope().getCollection(attributeName, elementType);
	}

	public Collection getRequiredCollection(String attributeName) throws IllegalArgumentException {
		return getScope().getRequiredCollection(attributeName);
	}

	@SuppressWarnings("rawtypes")
	public Collection getRequiredCollection(String attributeName, Class elementType) throws IllegalArgumentException {
		return getScope().getRequiredCollection(attributeName, elementType);
	}

	@SuppressWarnings("rawtypes")
	public Object[] getArray(String attributeName, Class elementType) throws IllegalArgumentException {
		return getScope().getArray(attributeName, elementType);
	}

	@SuppressWarnings("rawtypes")
	public Object[] getRequiredArray(String attributeName, Class elementType) throws IllegalArgumentException {
		return getScope().getRequiredArray(attributeName, elementType);
	}

	@SuppressWarnings("rawtypes")
	public Number getNumber(String attributeName, Class numberType) throws IllegalArgumentException {
		return getScope().getNumber(attributeName, numberType);
	}

	@SuppressWarnings("rawtypes")
	public Number getNumber(String attributeName, Class numberType, Number defaultValue)
			throws IllegalArgumentException {
		return getScope().getNumber(attributeName, numberType, defaultValue);
	}

	@SuppressWarnings("rawtypes")
	public Number getRequiredNumber(String attributeName, Class numberType) throws IllegalArgumentException {
		return getScope().getRequiredNumber(attributeName, numberType);
	}

	public Integer getInteger(String attributeName) throws IllegalArgumentException {
		return getScope().getInteger(attributeName);
	}

	public Integer getInteger(String attributeName, Integer defaultValue) throws IllegalArgumentException {
		return getScope().getInteger(attributeName, defaultValue);
	}

	public Integer getRequiredInteger(String attributeName) throws IllegalArgumentException {
		return getScope().getRequiredInteger(attributeName);
	}

	public Long getLong(String attributeName) throws IllegalArgumentException {
		return getScope().getLong(attributeName);
	}

	public Long getLong(String attributeName, Long defaultValue) throws IllegalArgumentException {
		return getScope().getLong(attributeName, defaultValue);
	}

	public Long getRequiredLong(String attributeName) throws IllegalArgumentException {
		return getScope().getRequiredLong(attributeName);
	}

	public Boolean getBoolean(String attributeName) throws IllegalArgumentException {
		return getScope().getBoolean(attributeName);
	}

	public Boolean getBoolean(String attributeName, Boolean defaultValue) throws IllegalArgumentException {
		return getScope().getBoolean(attributeName, defaultValue);
	}

	public Boolean getRequiredBoolean(String attributeName) throws IllegalArgumentException {
		return getScope().getRequiredBoolean(attributeName);
	}

	public AttributeMap union(AttributeMap attributes) {
		return getScope().union(attributes);
	}

	@SuppressWarnings("rawtypes")
	public Map asMap() {
		return getScope().asMap();
	}

	/**
	 * Writes land in the current container's attributes and not in this object, which holds no
	 * attributes of its own.
	 */
	public Object put(String attributeName, Object attributeValue) {
		return getScope().put(attributeName, attributeValue);
	}

	public MutableAttributeMap putAll(AttributeMap attributes) {
		return getScope().putAll(attributes);
	}

	public MutableAttributeMap removeAll(MutableAttributeMap attributes) {
		return getScope().removeAll(attributes);
	}

	public Object extract(String attributeName) {
		return getScope().extract(attributeName);
	}

	/**
	 * Empties the current container's attributes, which also removes every bean this scope stored
	 * for that container; the returned map comes from the container, not from this scope.
	 */
	public MutableAttributeMap clear() {
		return getScope().clear();
	}

	public MutableAttributeMap replaceWith(AttributeMap attributes) throws UnsupportedOperationException {
		return getScope().replaceWith(attributes);
	}

	/**
	 * Destruction callbacks registered for beans in this scope are accepted and dropped; nothing
	 * here keeps or runs them.
	 */
	public void registerDestructionCallback(String name, Runnable callback) {
		//nop
	}

	/**
	 * Must be called before the scope is used; because the manager is read on every getScope call,
	 * replacing it later switches all subsequent lookups to the new manager.
	 */
	public void setConversationManager(ContainedConversationManager conversationManager) {
		this.conversationManager = conversationManager;
	}

	/**
	 * Injected by Spring before afterPropertiesSet, which is the only reader of this value.
	 */
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}

}
