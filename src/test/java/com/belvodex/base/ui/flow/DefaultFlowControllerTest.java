/*
 * Tests the controller that guards flow handling by a privilege and hands each request to a
 * MultiTabFlowHandlerAdapter. admin builds a controller named admin that requires ADMIN, with an
 * authorization stub granting only the given privilege. Its adapter stub checks the flow id and
 * writes a partial response, asserting that nothing has reached the real response yet. The tests
 * cover refusal without the privilege, the executor-name cookie with buffered Ajax output, and
 * release of the tab's window when the adapter throws.
 */
package com.belvodex.base.ui.flow;

import static org.junit.Assert.*;

import com.belvodex.base.ui.BrowserWindowContext;
import com.belvodex.ipb.base.util.*;

import java.util.Locale;

import javax.servlet.http.*;

import org.junit.Test;
import org.springframework.faces.webflow.JsfAjaxHandler;
import org.springframework.mock.web.*;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.webflow.context.servlet.WebFlow1FlowUrlHandler;

public class DefaultFlowControllerTest {

    /**
     * Fixes the locale to US, so the refusal message asserted below resolves from that locale.
     */
    static final I18n US = new I18n() {
        @Override
        public Locale getLocale() {
            return Locale.US;
        }
    };

    /**
     * Shared with ExceptionFlowExecutionListenerTest, which reuses this message provider.
     */
    static MessageProvider messages() {
        MessageProvider messages = new MessageProvider();
        messages.setBundleName("bls-messages.base-messages");
        messages.setI18n(US);
        return messages;
    }

    private DefaultFlowController admin(final String granted, final MockHttpServletResponse real) {
        MultiTabFlowHandlerAdapter adapter = new MultiTabFlowHandlerAdapter() {
            @Override
            public ModelAndView handle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
                assertEquals("numberRanges", ((DefaultFlowController.DefaultFlowHandler) handler).getFlowId());
                response.getWriter().print("<partial-response/>");
                // The real response is still empty while the adapter writes, so the controller
                // must pass a buffered response and copy the output only after handle returns.
                assertEquals("", real.getContentAsString());
                return null;
            }
        };
        adapter.setFlowUrlHandler(new WebFlow1FlowUrlHandler());
        adapter.setAjaxHandler(new JsfAjaxHandler());
        DefaultFlowController controller = new DefaultFlowController();
        controller.setFlowHandlerAdapter(adapter);
        controller.setControllerName("admin");
        controller.setPrivelege("ADMIN");
        controller.setI18n(US);
        controller.setMessageProvider(messages());
        // Grants exactly the privilege named by granted. Passing NUMBER_RANGES while the
        // controller requires ADMIN therefore makes the check fail.
        controller.setAuthorizationService(privilege -> privilege.equals(granted));
        return controller;
    }

    @Test
    public void refusesWithoutPrivilegeElseNamesItselfAndBuffersAjax() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/admin/flow");
        MockHttpSession session = new MockHttpSession();
        request.setSession(session);
        MockHttpServletResponse response = new MockHttpServletResponse();
        // A refusal returns no ModelAndView, sets status 403 with the localized message, and
        // invalidates the session.
        assertNull(admin("NUMBER_RANGES", response).handleRequest(request, response));
        assertEquals(403, response.getStatus());
        assertEquals("You have no access to this application.", response.getErrorMessage());
        assertTrue(session.isInvalid());

        request = new MockHttpServletRequest("POST", "/admin/flow");
        // The Faces-Request partial/ajax header marks a JSF Ajax request, which takes the buffered
        // path checked at the end of the test.
        request.addHeader("Faces-Request", "partial/ajax");
        request.setParameter("_flowId", "numberRanges");
        response = new MockHttpServletResponse();
        admin("ADMIN", response).handleRequest(request, response);
        // The controller records its own name in this cookie.
        assertEquals("admin", response.getCookie("_WEBFLOW_LAST_EXECUTOR_NAME").getValue());
        assertEquals("<partial-response/>", response.getContentAsString());
    }

    @Test
    public void releasesTheTabsWindowWhenTheFlowFails() throws Exception {
        MultiTabFlowHandlerAdapter adapter = new MultiTabFlowHandlerAdapter() {
            @Override
            public ModelAndView handle(HttpServletRequest request, HttpServletResponse response, Object handler) {
                throw new IllegalStateException("flow failed");
            }
        };
        adapter.setFlowUrlHandler(new WebFlow1FlowUrlHandler());
        adapter.setAjaxHandler(new JsfAjaxHandler());
        // real is null here, but the asserting adapter is replaced on the next line, so that
        // response is never read.
        DefaultFlowController controller = admin("ADMIN", null);
        controller.setFlowHandlerAdapter(adapter);
        // Constructing a BrowserWindowContext makes W1 the current window context, which
        // getCurrentInstance reads afterwards.
        new BrowserWindowContext("W1", false, null);
        try {
            controller.handleRequest(new MockHttpServletRequest("GET", "/admin/flow"), new MockHttpServletResponse());
            fail();
        } catch (IllegalStateException e) {
            // After the failure the current context names no window, so the tab's window is
            // released even when handling throws.
            assertNull(BrowserWindowContext.getCurrentInstance().getName());
        }
    }
}
