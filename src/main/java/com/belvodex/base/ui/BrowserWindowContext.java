/*
 * Carries per-browser-window state: the window name, the parent window name, a return URL and a
 * conversation container. Each constructor call binds the new instance to the current thread, so
 * getCurrentInstance finds it later in the same request. releaseWindowContext must be called when
 * the request ends, or the binding stays on the pooled thread. getCurrentInstance creates and
 * binds an empty, unnamed context when none is bound.
 */
package com.belvodex.base.ui;

import com.belvodex.base.ui.flow.conversation.ConversationContainer;
import com.belvodex.ipb.base.annotations.Internal;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.NamedThreadLocal;

@Internal
public class BrowserWindowContext implements Serializable{
	/**
	 * Thread-bound current context; each constructor call replaces whatever was bound before.
	 */
	private static final ThreadLocal<BrowserWindowContext> browserWindowContextHolder = new NamedThreadLocal<BrowserWindowContext>("Browser Window Context");

	private static final long serialVersionUID = 4742033490720645830L;
	
	private String name;
	private String parentName;
    private boolean newlyOpened;
    private String returnUrl;
    private ConversationContainer conversationContainer;

	/**
	 * With a null request, parentName and returnUrl stay null, as in the fallback built by
	 * getCurrentInstance.
	 */
	public BrowserWindowContext(String name, boolean newlyOpened, HttpServletRequest request) {
		this.name = name;
        this.newlyOpened = newlyOpened;
        if(request != null){
        	parentName = request.getParameter("_parentWindowId");
            returnUrl = buildReturnUrl(request);
        }
		browserWindowContextHolder.set(this);
	}

	private String buildReturnUrl(HttpServletRequest request) {
		StringBuffer requestURL = request.getRequestURL().append("?_windowId=").append(name);
        String queryString = request.getQueryString();
        if (queryString == null) {
        	return requestURL.toString();
        }
        else {
            return requestURL.append('&').append(queryString).toString();
        }
	}
	
	/**
	 * Adds the window parameter once: "page" becomes "page?_windowId=W1", "page?x=1" becomes
	 * "page?x=1&_windowId=W1". A URL that already has the window parameter, first or later in its
	 * query, is returned as is.
	 */
	public String appendWindowNameParameter(String url) {
		// The separator depends only on whether a "?" is present; the check below keeps the
		// parameter from being added twice.
		String prefix = (url.indexOf('?') == -1) ? "?_windowId=" : "&_windowId=";
		if (url.contains("?_windowId=") || url.contains("&_windowId=")) {
			return url;
		}
		return url + prefix + name;
	}	

	public String getName() {
		return name;
	}

    public boolean isNewlyOpened() {
        return newlyOpened;
    }

    public void setNewlyOpened(boolean newlyOpened) {
        this.newlyOpened = newlyOpened;
    }

    public ConversationContainer getConversationContainer() {
        return conversationContainer;
    }

    public void setConversationContainer(ConversationContainer conversationContainer) {
        this.conversationContainer = conversationContainer;
    }

	public String getParentName() {
		return parentName;
	}

	public String getReturnUrl() {
		return returnUrl;
	}
	
	public static BrowserWindowContext getCurrentInstance() {
		BrowserWindowContext browserWindowContext = browserWindowContextHolder.get();
		if (browserWindowContext == null) {
			// The constructor binds this unnamed instance, so later calls on the same thread
			// return it until the context is released.
			browserWindowContext = new BrowserWindowContext(null, false, null);
		}
		return browserWindowContext;
	}
	
	public static void releaseWindowContext() {
		browserWindowContextHolder.remove();
	}

}
