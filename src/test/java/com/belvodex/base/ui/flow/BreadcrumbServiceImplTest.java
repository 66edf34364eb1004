/*
 * Tests the breadcrumb service that keeps an ordered trail of recently rendered flows per HTTP
 * session and answers which request to return to. Each render builds a servlet request for a flow,
 * optionally with an id parameter, and lets a BreadcrumbListener report viewRendered to the shared
 * service. trail() then reads the trail's keys through the last context. Every render uses the
 * same session, so the trail builds up across calls.
 */
package com.belvodex.base.ui.flow;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;
import org.springframework.mock.web.*;
import org.springframework.webflow.context.servlet.*;
import org.springframework.webflow.engine.Flow;
import org.springframework.webflow.test.MockRequestContext;

public class BreadcrumbServiceImplTest {

    private final MockHttpSession session = new MockHttpSession();

    private final BreadcrumbServiceImpl service = new BreadcrumbServiceImpl();

    private MockRequestContext last;

    public BreadcrumbServiceImplTest() {
        // Only these flow ids enter the trail, unless a flow carries the breadcrumbedFlow
        // attribute. Home is the fallback when nothing usable was recorded.
        service.setAcceptibleFlows(new HashSet<String>(Arrays.asList("home", "address", "userSettings", "numberRanges")));
        service.setDefaultFlowId("home");
        // The stub grants only the ADDRESS privilege, so a flow requiring ADMIN is refused a place
        // in the trail.
        service.setProductAccessManager((privilege, criteria) -> privilege.equals("ADDRESS"));
    }

    private void render(String uri, Flow flow, String id) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
        request.setSession(session);
        request.setParameter("_flowId", flow.getId());
        if (id != null) {
            request.setParameter("id", id);
        }
        last = new MockRequestContext(flow);
        last.setExternalContext(new ServletExternalContext(new MockServletContext(), request, new MockHttpServletResponse(),
                new WebFlow1FlowUrlHandler()));
        BreadcrumbListener listener = new BreadcrumbListener();
        listener.setBreadcrumbService(service);
        // Only viewRendered is driven, with the previous and current state arguments passed as
        // null.
        listener.viewRendered(last, null, null);
    }

    private void render(String flowId, String... id) {
        // Renders under the /flow path; an admin path goes through the three-argument overload
        // instead.
        render("/flow", new Flow(flowId), id.length > 0 ? id[0] : null);
    }

    private List<String> trail() {
        return new ArrayList<String>(service.getTrail(last).keySet());
    }

    @Test
    public void trailGivesLastFlowAndIsClearedBetweenAdminAndMain() {
        // The error flow is not in the accepted set, so with an empty trail the last available
        // request falls back to the default home.
        render("exception-handling-flow");
        assertEquals("home", service.getLastAvaibleRequest(last));
        render("home");
        render("address", "5");
        render("exception-handling-flow");
        // The latest entry, address with id 5, comes back as its flow id followed by the id query
        // parameter.
        assertEquals("address?id=5", service.getLastAvaibleRequest(last));
        // Rendering under /admin/flow starts a separate trail, so only numberRanges remains. A
        // later error page then falls back to home instead of the main path's address entry.
        render("/admin/flow", new Flow("numberRanges"), null);
        assertEquals(Arrays.asList("numberRanges"), trail());
        render("exception-handling-flow");
        assertEquals("home", service.getLastAvaibleRequest(last));
    }

    @Test
    public void keepsTrailSizeOrderAndLatestAttributes() {
        // With a trail size of 2, the third render drops home, the eldest entry.
        service.setTrailSize(2);
        render("home");
        render("address", "1");
        render("userSettings");
        assertEquals(Arrays.asList("address", "userSettings"), trail());
        // Revisiting address moves it to the end instead of adding a duplicate.
        render("address", "1");
        assertEquals(Arrays.asList("userSettings", "address"), trail());
        Object stored = service.getTrail(last).get("address");
        render("address", "1");
        // The same flow with the same id keeps the existing entry object. A different id, as in
        // the next render, changes what getLastAvaibleRequest returns.
        assertSame(stored, service.getTrail(last).get("address"));
        render("address", "2");
        assertEquals("address?id=2", service.getLastAvaibleRequest(last));

        Flow breadcrumbed = new Flow("policy");
        breadcrumbed.getAttributes().put("breadcrumbedFlow", true);
        // policy is outside the accepted set but gets in through breadcrumbedFlow, pushing
        // userSettings out. The userSettings flow that requires ADMIN is refused, which leaves
        // address and policy.
        render("/flow", breadcrumbed, null);
        Flow refused = new Flow("userSettings");
        refused.getAttributes().put("requiredPrivilege", "ADMIN");
        render("/flow", refused, null);
        assertEquals(Arrays.asList("address", "policy"), trail());
    }
}
