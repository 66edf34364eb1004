/*
 * Servlet filter that gives every request a browser window name. It takes the name from the
 * "_windowId" parameter or the "window.name" cookie, or hands out a new timestamp-based name kept
 * in the session, and builds a thread-bound BrowserWindowContext from it. When a window would pass
 * the container map's hard limit, it redirects to the tab-management page. After the chain
 * returns, it releases the thread-bound context. Both collaborators are fetched from the Spring
 * web context in init, so doFilter depends on init having run.
 */
package com.belvodex.base.ui;

import com.belvodex.base.ui.flow.conversation.ContainedConversationManager;
import com.belvodex.base.ui.flow.conversation.ConversationContainer;
import com.belvodex.base.ui.flow.conversation.ConversationContainerMap;
import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.datatypes.DateUtils;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.util.UriUtils;

/**
 * Assigns to every HTTP request window-specific information required for multi-tabbed browsing.
 * Such information include unique name and flag indicating if the request originates from newly
 * opened page.
 */
@Internal
public class MultiTabbedBrowsingFilter implements Filter {

	/**
	 * Request attribute under which the resolved window name is exposed to later processing.
	 */
	private static final String WINDOW_NAME_PARAM = "window.newname";

	/**
	 * Session attribute holding the name reserved for the next newly opened window.
	 */
	private final static String NEXT_TAB_SESSION_ATTR = "MultiTabContext.nextTab";

	private final static Logger LOG = LoggerFactory.getLogger(MultiTabbedBrowsingFilter.class);

	private ContainedConversationManager conversationManager;
	private ConversationContainerMap containerMap;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// Throws if no root web application context is registered, which stops the filter from
		// starting.
		WebApplicationContext applicationContext = WebApplicationContextUtils
				.getRequiredWebApplicationContext(filterConfig.getServletContext());
		conversationManager = applicationContext.getBean("bamConversationManager",
				ContainedConversationManager.class);
		containerMap = applicationContext.getBean("sessionConversations", ConversationContainerMap.class);
	}

	/**
	 * When the window would exceed the hard limit, the user is sent to manageTabs.xhtml with the
	 * URL-encoded return URL, unless the request carries "continueRequest".
	 */
	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		BrowserWindowContext windowContext = resolveBrowserWindowContext(request, response);
		if (containerMap.isNewWindowExceedsHardLimit(windowContext.getName())) {
			if (request.getParameter("continueRequest") == null) {
				// The return URL comes from the window context and already carries "_windowId", so
				// the page can bring the user back to the same window.
				response.sendRedirect(request.getContextPath() + "/manageTabs.xhtml?_returnUrl=" + UriUtils.encode(windowContext.getReturnUrl(), "UTF-8"));
				return;
			}
		}
		request.setAttribute(WINDOW_NAME_PARAM, windowContext.getName());
        // Marker cookie "loaded_<name>" with an empty value, set on each request that passes the
        // limit check.
        response.addCookie(new Cookie("loaded_" + windowContext.getName(), ""));
		chain.doFilter(request, response);
        BrowserWindowContext.releaseWindowContext();
	}

	@Override
	public void destroy() {
		// nothing to do here
	}

	private BrowserWindowContext resolveBrowserWindowContext(
			HttpServletRequest request, HttpServletResponse response) {
		String windowName = resolveCurrentWindowName(request, response);
		
		// getSession creates a session if there is none, because the next-window name is kept
		// there.
		HttpSession session = request.getSession();
		// The next window name is read and advanced under the session lock
        synchronized (session) {
            // Example: with no attribute at time 1000, a new window gets "W1000" and "W1001" is
            // stored. A new window at time 2000 then gets "W1001" and "W2001" is stored. The
            // stored value comes from the current time plus one, not from the name just given out.
            String nextWindowName = loadNextWindow(session);
            // A request that already has a window name takes the name it loaded but does not
            // advance the session value.
            if (windowName == null) {
                session.setAttribute(NEXT_TAB_SESSION_ATTR, generateNewWindowName(1));
                return new BrowserWindowContext(nextWindowName, true, request);
            }
        }
		return new BrowserWindowContext(windowName, false, request);
	}

	private String loadNextWindow(HttpSession session) {
		String nextWindowName = (String) session.getAttribute(NEXT_TAB_SESSION_ATTR);
		return (nextWindowName == null) ? generateNewWindowName(0) : nextWindowName;
	}
	
	private String generateNewWindowName(int delta) {
		return "W" + (DateUtils.getCurrentTimestamp().getTime() + delta);
	}
	
	private String resolveCurrentWindowName(HttpServletRequest request, HttpServletResponse response) {
		String windowIdParam = request.getParameter("_windowId");
		if (windowIdParam != null) {
			windowIdParam = formatWindowIdParamValue(windowIdParam);
			Map<String, ConversationContainer> map = containerMap.getSynchronizedInstance();
			// On a GET, an ID that is missing from a non-empty container map is dropped, so the
			// request is treated as a new window. A POST, or an empty map, keeps the ID.
			if (windowIdParam != null && ("GET".equals(request.getMethod())) && !map.isEmpty() && !map.containsKey(windowIdParam)) {
				windowIdParam = null;
			}
		} else {
			Cookie[] cookies = request.getCookies();
			if (cookies != null) {
				for (Cookie c : cookies) {
					if ("window.name".equals(c.getName())) {
						// The cookie is sent back scoped to the context path.
						c.setPath(request.getContextPath());
						response.addCookie(c);
						// An empty cookie value counts as no window name.
						windowIdParam = c.getValue().isEmpty() ? null : formatWindowIdParamValue(c.getValue());
						break;
					}
				}
			}
		}
		return windowIdParam;
	}

	private String formatWindowIdParamValue(String value) {
		// Keeps only the matching prefix: "W123abc" gives "W123", "W12345678901234" gives
		// "W1234567890123", and a bare "W" matches as "W". "x123" matches nothing and returns null
		// after logging.
		Pattern p = Pattern.compile("^W[0-9]{0,13}");
		Matcher m = p.matcher(value);
		if(m.find()) {
			return m.group();
		} else {
			LOG.error("Failed to format _windowId parameter, value doesn't match pattern '^W[0-9]{0,13}', submitted value: {}"
					, value);
		}
		return null;
	}

}
