/*
 * Checks that NavigationUtilsBean builds, from the request of the current FacesContext, the
 * application URL, the page URL with its query string, and the returnUrl parameter, and
 * URL-encodes the first two. The FacesContextImpl built here is the one the bean reads, and it is
 * released in finally so it does not outlive the test.
 */
package com.belvodex.base.ui;

import static org.junit.Assert.assertEquals;

import javax.faces.context.FacesContext;

import org.apache.myfaces.context.servlet.FacesContextImpl;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

public class NavigationUtilsBeanTest {

	/** Job 16: a page gets the URLs of the request it is rendered for, plain and encoded. */
	@Test
	public void urlsOfTheCurrentRequest() {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/flow");
		request.setServerPort(8080);
		request.setContextPath("/app");
		request.setQueryString("_flowId=home");
		request.setParameter("returnUrl", "http://other/page?a=1");
		FacesContext faces = new FacesContextImpl(new MockServletContext(), request, new MockHttpServletResponse());
		try {
			NavigationUtilsBean bean = new NavigationUtilsBean();
			assertEquals("http://localhost:8080/app", bean.getCurrentAppUrl());
			assertEquals("http://localhost:8080/app/flow?_flowId=home", bean.getCurrentPageUrl());
			// The returnUrl parameter is returned exactly as given, without encoding.
			assertEquals("http://other/page?a=1", bean.getReturnUrl());
			assertEquals("http%3A%2F%2Flocalhost%3A8080%2Fapp", bean.getEncodedCurrentAppUrl());
			assertEquals("http%3A%2F%2Flocalhost%3A8080%2Fapp%2Fflow%3F_flowId%3Dhome", bean.getEncodedCurrentPageUrl());
		} finally {
			faces.release();
		}
	}
}
