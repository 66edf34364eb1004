/*
 * Servlet filter that tags each request's logging context with the client address, the current
 * user name and a scenario name, then removes those keys once the chain returns. init fetches the
 * user-name resolver from the Spring root context, so doFilter depends on init having run first.
 * The scenario name comes from the request parameter or else from the session, and getScenarioName
 * stores a non-empty parameter value in an existing session.
 */
package com.belvodex.ipb.webapp.filter;

import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.security.CurrentUserNameResolver;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.MDC;
import org.springframework.web.context.support.WebApplicationContextUtils;

@Internal
public class LogbackMDCUpdateFilter implements Filter {

    private static final String IP_ADDRESS = "ipAddress";

    private static final String USER_NAME = "userName";

    private static final String SCENARIO_NAME = "scenarioName";

    private CurrentUserNameResolver currentUserNameResolver;

    private String getClientIpAddress(ServletRequest request) {
        String ip = null;

        if (request instanceof HttpServletRequest) {
            HttpServletRequest hreq = (HttpServletRequest) request;
            // Proxy headers take precedence over the socket address, with Client-ip winning over
            // X-Forwarded-For; the header value is used as-is, so it may hold a comma-separated
            // list.
            ip = hreq.getHeader("Client-ip");

            if (ip == null) {
                ip = hreq.getHeader("X-Forwarded-For");
            }
        }

        if (ip == null) {
            ip = request.getRemoteAddr();
        }

        return ip;
    }

    // Stores a scenario name passed as parameter in the session, otherwise falls back to the session value
    protected String getScenarioName(ServletRequest request) {
        // Assumes an HTTP request; the cast throws for any other request type.
        HttpServletRequest req = (HttpServletRequest)request;
        String scenarioName = req.getParameter(SCENARIO_NAME);
        // Passing false never creates a session, so with no session the parameter value is
        // returned but not stored.
        HttpSession session = req.getSession(false);
        if ((scenarioName != null) && !scenarioName.isEmpty() && session != null) {
            session.setAttribute(SCENARIO_NAME, scenarioName);
        } else if (session != null && (scenarioName == null || scenarioName.isEmpty())) {
            scenarioName = (String)session.getAttribute(SCENARIO_NAME);
        }
        return scenarioName;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // Startup fails if there is no root context or no CurrentUserNameResolver bean.
        currentUserNameResolver = WebApplicationContextUtils.getRequiredWebApplicationContext(filterConfig.getServletContext())
                .getBean(CurrentUserNameResolver.class);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

        String scenarioName = getScenarioName(request);

        String currentUserName = currentUserNameResolver.getCurrentUserName();
        boolean isScenarioNamePresent = (scenarioName != null) && !scenarioName.isEmpty();

        try {
            MDC.put(IP_ADDRESS, getClientIpAddress(request));
            if (currentUserName != null) {
                MDC.put(USER_NAME, currentUserName);
            }
            if(isScenarioNamePresent) {
                MDC.put(SCENARIO_NAME, getScenarioName(request));
            }
            chain.doFilter(request, response);
        } finally {
            // Removing the keys in finally keeps values from carrying over to the next request on
            // the same pooled thread, even when the chain throws.
            MDC.remove(IP_ADDRESS);
            MDC.remove(USER_NAME);
            MDC.remove(SCENARIO_NAME);
        }

    }

    @Override
    public void destroy() {
    }

}
