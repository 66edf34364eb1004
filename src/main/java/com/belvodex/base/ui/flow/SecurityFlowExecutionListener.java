/*
 * Guards Spring Web Flow executions in two ways. A flow definition or any of its states may
 * declare a requiredPrivilege attribute, which is checked against the product access manager for a
 * product code. Each session start also stores a random token in conversation scope. While the
 * flow is in a view state during a JSF flow request, each signaled event must carry that token as
 * the javax.faces.ViewState request parameter. Both kinds of failure raise Spring Security's
 * AccessDeniedException.
 */
package com.belvodex.base.ui.flow;

import com.belvodex.epb.security.dto.ProductAccessCriteria;
import com.belvodex.epb.security.services.ProductAccessManager;
import com.belvodex.epb.security.services.SecurityContextProvider;
import com.belvodex.ipb.base.annotations.Internal;

import java.util.UUID;
import java.util.regex.Pattern;

import javax.faces.application.ViewExpiredException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.faces.webflow.JsfUtils;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.webflow.core.collection.MutableAttributeMap;
import org.springframework.webflow.definition.StateDefinition;
import org.springframework.webflow.execution.EnterStateVetoException;
import org.springframework.webflow.execution.Event;
import org.springframework.webflow.execution.FlowExecutionListenerAdapter;
import org.springframework.webflow.execution.FlowSession;
import org.springframework.webflow.execution.RequestContext;
import org.springframework.webflow.execution.RequestContextHolder;

@Internal@SuppressWarnings({ "unchecked" })
public class SecurityFlowExecutionListener extends FlowExecutionListenerAdapter {
	// Used both as the request parameter name read and as the conversation-scope key under which
	// the token is stored.
	private static final String VIEW_STATE_PARAM = "javax.faces.ViewState";

	private static final Logger log = LoggerFactory.getLogger(SecurityFlowExecutionListener.class);

	private SecurityContextProvider securityContextProvider;
	private ProductAccessManager productAccessManager;

	/**
	 * This method is called when the Webflow session starts
	 */
	public void sessionStarting(RequestContext context, FlowSession session, MutableAttributeMap input) {
		log.debug("session started:{}", session.getDefinition().getId());
		String requiredPrivilege = session.getDefinition().getAttributes().getString("requiredPrivilege");
		String productCd = securityContextProvider.getCurrentProductCd();
		if(productCd == null) {
			// The product code comes from the security context first and falls back to a
			// currentProductCd value in the new session's scope.
			productCd = session.getScope().getString("currentProductCd");
		}
                // With no requiredPrivilege attribute there is no check. When the check fails, the
                // exception vetoes the session before any token is generated.
                if (requiredPrivilege != null && !checkAccessGranted(requiredPrivilege, productCd)) {
			throw new AccessDeniedException("Privilege '" + requiredPrivilege + "' is not granted !");
		}
		// Replaces any token already stored for the conversation.
		generateViewState();
	}

        /**
         * This method is called before a new state is entered
         */
	public void stateEntering(RequestContext context, StateDefinition state) throws EnterStateVetoException {
		String requiredPrivilege = state.getAttributes().getString("requiredPrivilege");
		// Unlike sessionStarting, the product code here is read only from flow scope, with no
		// security-context lookup.
		String productCd = context.getFlowScope().getString("currentProductCd");
                if (requiredPrivilege != null && !checkAccessGranted(requiredPrivilege, productCd)) {
			throw new AccessDeniedException("Privilege '" + requiredPrivilege + "' is not granted !");
		}
	}
	/**
         * This method is called when an event is signaled in the flow
         */
	@Override
	public void eventSignaled(RequestContext context, Event event) {
		// Events signaled outside a view state skip the token check.
		if (context.inViewState()) {
			validateViewStateToken(context);
		}
	}
	/**
         * Compares the requested view state token with the one saved in conversation scope
         */
	private void validateViewStateToken(RequestContext context) {

		// Requests that are not JSF flow requests are not validated at all.
		if(!JsfUtils.isFlowRequest()) {
			return;
		}

		String requestedViewState = context.getRequestParameters().get(VIEW_STATE_PARAM);

		MutableAttributeMap scope = RequestContextHolder.getRequestContext().getConversationScope();
		Object savedViewState = scope.get(VIEW_STATE_PARAM);

		// A missing parameter fails, and so does a missing stored token, because equals(null) is
		// false.
		if (requestedViewState != null && requestedViewState.equals(savedViewState)) {
			return;
		} else {
			throw new AccessDeniedException("CSRF prevention. Unauthorized request.", new ViewExpiredException());
		}
	}
	/**
         * Creates view state parameter
         */
	private void generateViewState() {
		// A random UUID string serves as the token.
		String viewStateToken = UUID.randomUUID().toString();
		RequestContextHolder.getRequestContext().getConversationScope().put(VIEW_STATE_PARAM, viewStateToken);
	}

	private boolean checkAccessGranted(String requiredPrivilege, String productCd) {
		// The attribute may list alternatives separated by ';;', and access is granted as soon as
		// any one passes, e.g. 'A;;B' succeeds when only B is granted. One criteria object is
		// built and reused for every alternative.
		String[] reqPrivileges = Pattern.compile(";;").split(requiredPrivilege);
                ProductAccessCriteria productAccessCriteria = new ProductAccessCriteria(productCd);
		for (String privilege : reqPrivileges) {
                        if (productAccessManager.isAccessGranted(privilege, productAccessCriteria)) {
                                return true;
			}
		}
		return false;
	}

	// Setter-injected. The security context provider is used on every session start, while the
	// access manager is used only when a privilege is declared.
	@Autowired
        public void setProductAccessManager(ProductAccessManager productAccessManager) {
                this.productAccessManager = productAccessManager;
	}

	@Autowired
	public void setSecurityContextProvider(SecurityContextProvider securityContextProvider) {
		this.securityContextProvider = securityContextProvider;
	}

}
