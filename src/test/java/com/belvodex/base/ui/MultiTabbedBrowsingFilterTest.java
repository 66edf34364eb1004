/*
 * Drives requests through MultiTabbedBrowsingFilter and then DefaultFlowController into a Spring
 * Web Flow executor whose execution repository shares the tab conversation manager, and checks the
 * redirect URLs that come back. setUp puts the manager and the tab map into a web application
 * context under the names the filter looks up, registers a one-view "home" flow that redirects on
 * every pause, and wires the adapter and controller. Each test calls request or get, which return
 * the redirect URL; the shared session carries tab state from call to call, and tearDown drops the
 * thread's window context.
 */
package com.belvodex.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belvodex.base.ui.flow.DefaultFlowController;
import com.belvodex.base.ui.flow.MultiTabFlowHandlerAdapter;
import com.belvodex.base.ui.flow.conversation.ConversationContainerMap;
import com.belvodex.base.ui.flow.conversation.SessionBindingConversationManager;
import com.belvodex.ipb.base.util.I18n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.myfaces.context.servlet.FacesContextImpl;
import org.apache.myfaces.lifecycle.ViewNotFoundException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.binding.expression.support.StaticExpression;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.springframework.web.util.UriUtils;
import org.springframework.webflow.context.servlet.WebFlow1FlowUrlHandler;
import org.springframework.webflow.conversation.Conversation;
import org.springframework.webflow.core.collection.LocalAttributeMap;
import org.springframework.webflow.definition.registry.FlowDefinitionRegistryImpl;
import org.springframework.webflow.engine.Flow;
import org.springframework.webflow.engine.ViewState;
import org.springframework.webflow.engine.impl.FlowExecutionImplFactory;
import org.springframework.webflow.execution.repository.impl.DefaultFlowExecutionRepository;
import org.springframework.webflow.execution.repository.snapshot.SimpleFlowExecutionSnapshotFactory;
import org.springframework.webflow.executor.FlowExecutorImpl;
import org.springframework.webflow.test.TestFlowBuilderServicesFactory;

/** Requests pass the filter and flow controller to a flow executor as in the program. */
public class MultiTabbedBrowsingFilterTest {

	private final MockServletContext servletContext = new MockServletContext();
	private final MockHttpSession session = new MockHttpSession(servletContext);
	private final ConversationContainerMap tabs = new ConversationContainerMap();
	/**
	 * Collects every conversation the manager reports to its listener, so a test can count how
	 * many have ended.
	 */
	private final List<Conversation> ended = new ArrayList<>();
	private final MultiTabbedBrowsingFilter filter = new MultiTabbedBrowsingFilter();
	private final DefaultFlowController controller = new DefaultFlowController();
	private MockHttpServletResponse response;

	@Before
	public void setUp() throws Exception {
		// The single listener receives each conversation the manager ends; conversationsPerTab
		// expects exactly one after a second flow start in the same tab.
		SessionBindingConversationManager manager = new SessionBindingConversationManager(
				Collections.singletonList(ended::add));
		manager.setContainerMap(tabs);
		GenericWebApplicationContext context = new GenericWebApplicationContext(servletContext);
		// The filter finds these beans by name in the root web application context, so both names
		// and the servlet context attribute must be in place before filter.init runs.
		context.getBeanFactory().registerSingleton("bamConversationManager", manager);
		context.getBeanFactory().registerSingleton("sessionConversations", tabs);
		context.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		filter.init(new MockFilterConfig(servletContext));

		FlowDefinitionRegistryImpl flows = new FlowDefinitionRegistryImpl();
		Flow flow = new Flow("home");
		// A single view state makes each new execution pause at once, so a first request ends in a
		// redirect carrying execution key e1s1.
		new ViewState(flow, "view", TestFlowBuilderServicesFactory.getServices().getViewFactoryCreator()
				.createViewFactory(new StaticExpression("home"), null, null, null, null, null));
		flows.registerFlowDefinition(flow);
		FlowExecutionImplFactory executions = new FlowExecutionImplFactory();
		// With alwaysRedirectOnPause every pause becomes a redirect, and the redirect URL is what
		// request returns to the tests.
		executions.setExecutionAttributes(new LocalAttributeMap<Object>("alwaysRedirectOnPause", true));
		DefaultFlowExecutionRepository repository = new DefaultFlowExecutionRepository(manager,
				new SimpleFlowExecutionSnapshotFactory(executions, flows));
		// The repository also issues the execution keys, so the key factory and the repository are
		// one object.
		executions.setExecutionKeyFactory(repository);
		MultiTabFlowHandlerAdapter adapter = new MultiTabFlowHandlerAdapter();
		adapter.setFlowExecutor(new FlowExecutorImpl(flows, executions, repository));
		adapter.setFlowUrlHandler(new WebFlow1FlowUrlHandler());
		adapter.setApplicationContext(context);
		adapter.afterPropertiesSet();
		controller.setFlowHandlerAdapter(adapter);
		// Gives the controller a fixed US locale rather than one read from a user service.
		controller.setI18n(new I18n() {
			@Override
			public Locale getLocale() {
				return Locale.US;
			}
		});
	}

	@After
	public void tearDown() {
		BrowserWindowContext.releaseWindowContext();
	}

	/**
	 * Builds a request on /flow in the shared session, copies each name=value pair of the query
	 * into parameters (a pair without "=" throws ArrayIndexOutOfBoundsException), optionally sets
	 * the window.name cookie, and passes it through the filter with the controller at the end of
	 * the chain. Returns the redirect URL, or null when none was sent.
	 */
	private String request(String method, String query, String windowCookie) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, method, "/flow");
		request.setServletPath("/flow");
		request.setSession(session);
		request.setQueryString(query);
		for (String pair : query.split("&")) {
			request.addParameter(pair.split("=")[0], pair.split("=")[1]);
		}
		if (windowCookie != null) {
			request.setCookies(new Cookie("window.name", windowCookie));
		}
		response = new MockHttpServletResponse();
		// The chain accepts only ServletException and IOException, so any other checked exception
		// from the controller comes back wrapped in a ServletException.
		filter.doFilter(request, response, (req, res) -> {
			try {
				controller.handleRequest((HttpServletRequest) req, (HttpServletResponse) res);
			} catch (Exception e) {
				throw new ServletException(e);
			}
		});
		return response.getRedirectedUrl();
	}

	private String get(String query) throws Exception {
		return request("GET", query, null);
	}

	/**
	 * Extracts the "W" plus digits that follow _windowId=, e.g.
	 * "/flow?_flowId=home&_flowExecutionKey=e1s1&_windowId=W17" gives "W17"; a URL without a match
	 * comes back unchanged.
	 */
	private static String window(String url) {
		return url.replaceAll(".*_windowId=(W[0-9]+).*", "$1");
	}

	/** Job 1: each tab gets its own window name and keeps it across flow redirects. */
	@Test
	public void windowPerTab() throws Exception {
		String w1 = window(get("_flowId=home"));
		// A new tab is redirected to its flow execution with its window id appended and receives a
		// loaded_ cookie named after that window.
		assertEquals("/flow?_flowId=home&_flowExecutionKey=e1s1&_windowId=" + w1, response.getRedirectedUrl());
		assertNotNull(response.getCookie("loaded_" + w1));
		// The session holds the next window name to hand out; it is numerically above the first
		// name and is the name the next new tab receives.
		String next = (String) session.getAttribute("MultiTabContext.nextTab");
		assertTrue(Long.parseLong(next.substring(1)) > Long.parseLong(w1.substring(1)));
		assertEquals(next, window(get("_flowId=home")));
		// A continued request in a known tab keeps both its window id and the continueRequest flag
		// in the redirect.
		assertTrue(get("_flowId=home&_windowId=" + w1 + "&continueRequest=true").endsWith(w1 + "&continueRequest=true"));
		// An unreadable execution key is not handled like a stale one; the failure surfaces as
		// ViewNotFoundException inside the ServletException that request throws.
		try {
			get("_flowId=home&_flowExecutionKey=garbage&_windowId=" + w1);
			fail();
		} catch (ServletException e) {
			assertTrue(e.getCause() instanceof ViewNotFoundException);
		}
	}

	/** _windowId, else the window.name cookie, names the tab; a GET of an unknown tab is a new one. */
	@Test
	public void windowNameParsing() throws Exception {
		// Trailing characters after the digits are dropped, so W123abc names tab W123; with no
		// _windowId the window.name cookie names the tab.
		assertEquals("W123", window(get("_flowId=home&_windowId=W123abc")));
		assertEquals("W123", window(request("GET", "_flowId=home", "W123")));
		// A GET naming the unknown tab W9 is given a new name, while a POST keeps W9; an id that
		// does not start with W is ignored.
		assertNotEquals("W9", window(get("_flowId=home&_windowId=W9")));
		assertEquals("W9", window(request("POST", "_flowId=home&_windowId=W9", null)));
		assertNotEquals("W123", window(get("_flowId=home&_windowId=X123")));
	}

	/** Job 2: past the soft limit the eldest tab is warned, past the hard limit a new one is sent to manageTabs. */
	@Test
	public void tabLimits() throws Exception {
		// One open tab is allowed without a warning and two before new tabs are turned away.
		tabs.setMaxTabSoftLimit(1);
		tabs.setMaxTabHardLimit(2);
		String eldest = window(get("_flowId=home"));
		Thread.sleep(2); // a new tab is named after the time of the request before it
		get("_flowId=home");
		// With two tabs open, the next request of the eldest tab carries the "Too many open tabs"
		// growl message.
		assertEquals("Too many open tabs", messageOf("_flowId=home&_windowId=" + eldest));
		Thread.sleep(2);
		// A third new tab passes the hard limit and is redirected to manageTabs with an encoded
		// _returnUrl; decoded, that is an absolute URL whose window id comes first and whose
		// original query follows.
		String returnUrl = UriUtils.decode(get("_flowId=home").replace("/manageTabs.xhtml?_returnUrl=", ""), "UTF-8");
		assertTrue(returnUrl, returnUrl.matches("http://localhost/flow\\?_windowId=W[0-9]+&_flowId=home"));

		// Following the return URL with continueRequest starts the flow for that tab, and
		// afterwards the eldest window is no longer in the tab map.
		assertTrue(get(returnUrl.substring(returnUrl.indexOf('?') + 1) + "&continueRequest=true")
				.contains("_flowExecutionKey=e1s1"));
		assertFalse(tabs.containsKey(eldest));
	}

	/** Job 3: a flow execution per tab; a stale one restarts, with "expired" when the tab has none. */
	@Test
	public void conversationsPerTab() throws Exception {
		String w = window(get("_flowId=home"));
		// Starting the flow again in the same tab gets execution e2 and ends the tab's earlier
		// conversation, which the listener records.
		assertTrue(get("_flowId=home&_windowId=" + w).contains("e2s1&_windowId=" + w));
		assertEquals(1, ended.size());
		String restart = "/flow?_flowId=home&_errorNoSuchConversation=true&_windowId=" + w;
		// Resuming the ended e1s1 redirects to a fresh start of the flow in the same window with
		// _errorNoSuchConversation=true.
		assertEquals(restart, get("_flowId=home&_flowExecutionKey=e1s1&_windowId=" + w));
		// Clearing the map forgets every tab, so e2s1 gets the same restart URL, and following
		// that URL now shows "Page expired" because the tab has no conversations.
		tabs.clear();
		assertEquals(restart, get("_flowId=home&_flowExecutionKey=e2s1&_windowId=" + w));
		assertEquals("Page expired", messageOf(restart.substring(restart.indexOf('?') + 1)));
	}

	/**
	 * Creates a FacesContext so the growl messages queued while handling the query can be read,
	 * and returns the summary of the first one; an empty message list throws
	 * IndexOutOfBoundsException, and release in finally keeps the context from leaking into the
	 * next test.
	 */
	private String messageOf(String query) throws Exception {
		FacesContextImpl faces = new FacesContextImpl(servletContext, new MockHttpServletRequest(), new MockHttpServletResponse());
		try {
			get(query);
			return faces.getMessageList("growl").get(0).getSummary();
		} finally {
			faces.release();
		}
	}
}
