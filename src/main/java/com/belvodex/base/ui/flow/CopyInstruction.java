/*
 * Holds one pair of parsed Web Flow EL expressions, an original value location and a storage
 * location, for a flow listener to copy values between. The string setters parse when they are
 * called, so a malformed expression fails while the instruction is being configured, not later
 * while the flow runs.
 */
package com.belvodex.base.ui.flow;

import com.belvodex.ipb.base.annotations.CanInvoke;

import javax.el.ExpressionFactory;

import org.apache.el.ExpressionFactoryImpl;
import org.springframework.binding.expression.Expression;
import org.springframework.binding.expression.ExpressionParser;
import org.springframework.binding.expression.ParserException;
import org.springframework.webflow.expression.el.WebFlowELExpressionParser;

@CanInvoke
public class CopyInstruction {
	
	/**
	 * System property that names an ExpressionFactory class to use instead of the default
	 * implementation.
	 */
	private static final String APP_EL_IMPLEMENTATION = "app.el.implementation";

	private Expression storageValueExpression;
	
	private Expression originalValueExpression;

	public Expression getStorageValueExpression() {
		return storageValueExpression;
	}

	public void setStorageValueExpression(Expression storageValueExpression) {
		this.storageValueExpression = storageValueExpression;
	}

	public Expression getOriginalValueExpression() {
		return originalValueExpression;
	}

	public void setOriginalValueExpression(Expression originalValueExpression) {
		this.originalValueExpression = originalValueExpression;
	}

	public void setStorageValue(String storageValue) throws ParserException {
		 setStorageValueExpression(parseValue(storageValue));
	}
	
	public void setOriginalValue(String originalValue) throws ParserException {
		setOriginalValueExpression(parseValue(originalValue));
	}

	/**
	 * Builds a new factory and a new parser on every call, and parses the value with no parser
	 * context.
	 */
	protected Expression parseValue(String value) throws ParserException {
		ExpressionParser parser = new WebFlowELExpressionParser(createExpressionFactory());
		return parser.parseExpression(value, null);
	}

	/**
	 * Uses the default factory unless the property names a class that can be loaded and created
	 * through its no-argument constructor; if loading or creating it fails, the default instance
	 * created below is kept.
	 */
	private ExpressionFactory createExpressionFactory() {
		String className = System.getProperty(APP_EL_IMPLEMENTATION);
		
		ExpressionFactory factory = new ExpressionFactoryImpl();
		
		if (className != null) {
			try {
				factory = (ExpressionFactory) Class.forName(className).newInstance();
			
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				// fall back to the default implementation
			}
		}

		return factory;
	}

}
