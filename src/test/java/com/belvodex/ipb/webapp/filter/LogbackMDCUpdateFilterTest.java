/*
 * Tests a servlet filter that puts ipAddress, userName and scenarioName into the SLF4J MDC for the
 * length of a request. The constructor builds a static root web application context whose
 * currentUserService answers "jdoe", and initializes the filter with it. run() sends a GET through
 * the filter with a chain that logs the three MDC values. It then asserts that none of them remain
 * after the request.
 */
package com.belvodex.ipb.webapp.filter;

import static org.junit.Assert.*;

import com.belvodex.ipb.base.security.CurrentUserNameResolver;

import java.util.*;

import javax.servlet.ServletException;

import org.junit.Test;
import org.slf4j.MDC;
import org.springframework.mock.web.*;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

public class LogbackMDCUpdateFilterTest {

    private final LogbackMDCUpdateFilter filter = new LogbackMDCUpdateFilter();

    private final List<String> logged = new ArrayList<String>();

    private final MockHttpSession session = new MockHttpSession();

    public LogbackMDCUpdateFilterTest() throws ServletException {
        StaticWebApplicationContext root = new StaticWebApplicationContext();
        root.getBeanFactory().registerSingleton("currentUserService", (CurrentUserNameResolver) () -> "jdoe");
        root.refresh();
        MockServletContext servletContext = new MockServletContext();
        servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, root);
        filter.init(new MockFilterConfig(servletContext));
    }

    private MockHttpServletRequest run(MockHttpSession session, String... headersOrScenario) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/flow");
        request.setRemoteAddr("10.0.0.1");
        request.setSession(session);
        // Takes name/value pairs, so an odd count fails; each pair goes in as both header and
        // parameter, so the tests hold whichever one the filter reads.
        for (int i = 0; i < headersOrScenario.length; i += 2) {
            request.addHeader(headersOrScenario[i], headersOrScenario[i + 1]);
            request.addParameter(headersOrScenario[i], headersOrScenario[i + 1]);
        }
        filter.doFilter(request, new MockHttpServletResponse(),
                (req, res) -> logged.add(MDC.get("ipAddress") + " " + MDC.get("userName") + " " + MDC.get("scenarioName")));
        assertNull(MDC.get("ipAddress"));
        assertNull(MDC.get("userName"));
        assertNull(MDC.get("scenarioName"));
        return request;
    }

    @Test
    public void clientIpBeatsForwardedForBeatsRemoteAddress() throws Exception {
        run(session);
        run(session, "X-Forwarded-For", "1.1.1.1, 2.2.2.2");
        // Client-ip wins even when X-Forwarded-For is present, and a forwarded list is logged
        // whole, not split at the comma.
        run(session, "Client-ip", "3.3.3.3", "X-Forwarded-For", "1.1.1.1");
        assertEquals(Arrays.asList("10.0.0.1 jdoe null", "1.1.1.1, 2.2.2.2 jdoe null", "3.3.3.3 jdoe null"), logged);
    }

    @Test
    public void scenarioIsKeptInTheSessionAndNothingOutlivesTheRequest() throws Exception {
        // The scenario stays in the session, so the next run on the same session still logs
        // "checkout" and a new session logs null.
        run(session, "scenarioName", "checkout");
        run(session);
        run(new MockHttpSession());
        // With no session the scenario still applies to that one request, and getSession(false)
        // being null shows no session was created.
        assertNull(run(null, "scenarioName", "once").getSession(false));
        assertEquals(Arrays.asList("10.0.0.1 jdoe checkout", "10.0.0.1 jdoe checkout", "10.0.0.1 jdoe null", "10.0.0.1 jdoe once"),
                logged);
    }
}
