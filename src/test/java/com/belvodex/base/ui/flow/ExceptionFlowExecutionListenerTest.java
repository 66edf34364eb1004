/*
 * Tests the path from a failing flow to the error page. The listener maps the cause of a flow
 * exception to a ProcessingException with a code, the controller's handler redirects to the error
 * flow, and the error page's form action shows the result and cleans up. setUp creates a Faces
 * context over a shared request and maps exception classes to message codes. That same request
 * carries the returnUrl parameter read by both the handler and the action. The second test checks
 * how the cause chain is searched.
 */
package com.belvodex.base.ui.flow;

import static org.junit.Assert.*;

import com.belvodex.base.ui.*;
import com.belvodex.ipb.base.datatypes.*;

import java.io.*;
import java.util.*;

import javax.faces.context.FacesContext;

import org.apache.myfaces.context.servlet.FacesContextImpl;
import org.junit.*;
import org.springframework.mock.web.*;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.webflow.context.servlet.ServletExternalContext;
import org.springframework.webflow.engine.Flow;
import org.springframework.webflow.execution.FlowExecutionException;
import org.springframework.webflow.test.MockRequestContext;

public class ExceptionFlowExecutionListenerTest {

	private final MockHttpServletRequest request = new MockHttpServletRequest("GET", "/flow");

	private final ExceptionFlowExecutionListener listener = new ExceptionFlowExecutionListener();

	@Before
	public void setUp() {
		request.setServletPath("/flow");
		// The context created here is what tearDown fetches through getCurrentInstance and
		// releases, so later tests start without it.
		new FacesContextImpl(new MockServletContext(), request, new MockHttpServletResponse());
		listener.setMessageProvider(DefaultFlowControllerTest.messages());
		Map<Class<?>, String> codes = new HashMap<Class<?>, String>();
		codes.put(AccessDeniedException.class, "base00002");
		codes.put(IllegalArgumentException.class, "base00003");
		// Both exception classes map to one code, so the result tells them apart only through its
		// message.
		codes.put(IllegalStateException.class, "base00003");
		listener.setProcessedException(codes);
	}

	@After
	public void tearDown() {
		FacesContext.getCurrentInstance().release();
	}

	private MockRequestContext flowRequest(String flowId) {
		MockRequestContext context = new MockRequestContext(new Flow(flowId));
		context.setExternalContext(new ServletExternalContext(new MockServletContext(), request, new MockHttpServletResponse()));
		return context;
	}

	private ExceptionHandlingBean errorPage(ExceptionHandlingFormAction action) throws Exception {
		MockRequestContext context = flowRequest("exception-handling-flow");
		action.setupForm(context);
		return (ExceptionHandlingBean) context.getFlowScope().get("exceptionHandlingBean");
	}

	@Test
	public void mappedExceptionIsShownOnTheErrorPageWithBackAndCleanUp() throws Exception {
		MockRequestContext failing = flowRequest("numberRanges");
		failing.getFlowScope().put("rangeId", "7");
		FlowExecutionException failure = new FlowExecutionException("numberRanges", "numberRanges", "failed",
				new RuntimeException(new IllegalStateException("Range is not ready")));
		listener.exceptionThrown(failing, failure);
		// The resolved exception is left in flash scope under _lastException. The
		// IllegalStateException is found beneath the RuntimeException wrapper, and its message is
		// carried into the result.
		ProcessingException pe = (ProcessingException) failing.getFlashScope().get("_lastException");
		assertEquals("Invalid argument: Range is not ready", pe.getResultStatus().getMessage());
		// The context description lists flow-scope entries such as rangeId.
		assertTrue(pe.getResultStatus().getContextDescription().contains("[rangeId]=7"));
		request.setParameter("returnUrl", "http://other.example/app?a=1&b=2");
		// The handler redirects to the error flow and passes the return URL through with its own =
		// and & encoded, so they stay inside one parameter.
		assertEquals("/flow?_flowId=exception-handling-flow&returnUrl=http://other.example/app?a%3D1%26b%3D2",
				new DefaultFlowController().new DefaultFlowHandler("numberRanges").handleException(failure, request, null));

		ExceptionHandlingFormAction action = new ExceptionHandlingFormAction();
		BreadcrumbServiceImpl breadcrumbs = new BreadcrumbServiceImpl();
		breadcrumbs.setDefaultFlowId("home");
		action.setBreadcrumbService(breadcrumbs);
		// setupForm reads the last exception and builds the bean in flow scope, with a stack trace
		// that includes the wrapped cause.
		ExceptionHandlingBean bean = errorPage(action);
		assertEquals("base00003", bean.getResultStatus().getCode());
		assertTrue(bean.getExceptionStack().contains("Caused by: java.lang.IllegalStateException: Range is not ready"));
		// A return URL on another host is kept as the target of an external redirect.
		assertEquals("external", action.getRedirectType());
		assertEquals("http://other.example/app?a=1&b=2", bean.getPreviuosConsolidateView());
		// Writing the bean to an object stream throws unless it is serializable.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(bean);
		// A return URL on this server's own flow path is not used as given. It resolves through
		// the breadcrumb service, which has no trail here and so returns the default home with a
		// flow redirect.
		request.setParameter("returnUrl", "http://localhost:80/flow?_flowId=address");
		assertEquals("home", errorPage(action).getPreviuosConsolidateView());
		assertEquals("flow", action.getRedirectType());
		// cleanUp removes the stored exception from the session.
		action.cleanUp(flowRequest("exception-handling-flow"));
		assertNull(request.getSession().getAttribute("_lastException"));
	}

	@Test
	public void walksTheCauseChainPastIgnoredAndUnmappedClasses() {
		// IllegalStateException is now skipped, but its cause is still searched, so the wrapped
		// AccessDeniedException yields its code.
		listener.setIgnoreException(Collections.<Class<?>>singleton(IllegalStateException.class));
		assertEquals("base00002", listener.resolveProcessingException(
				new IllegalStateException(new AccessDeniedException("no")), null).getResultStatus().getCode());
		// An ignored exception with no cause gives null, as does an unmapped class such as
		// NumberFormatException.
		assertNull(listener.resolveProcessingException(new IllegalStateException("ignored"), null));
		assertNull(listener.resolveProcessingException(new NumberFormatException(), null));
		ProcessingException own = new ProcessingException(ResultStatus.getInstanceWithErrorMessage("own", "own"));
		// A ProcessingException already in the chain is returned as the same instance.
		assertSame(own, listener.resolveProcessingException(new RuntimeException(own), null));
		Throwable deep = new AccessDeniedException("deep");
		// Beneath 30 wrappers the mapped cause is not reached, so the search through the chain is
		// bounded.
		for (int i = 0; i < 30; i++) {
			deep = new RuntimeException(deep);
		}
		assertNull(listener.resolveProcessingException(deep, null));
	}
}
