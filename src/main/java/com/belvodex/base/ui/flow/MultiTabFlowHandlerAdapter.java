/*
 * Adapts the Spring Web Flow servlet handler adapter for multi-window use. Flow redirects are
 * passed through the current window context's appendWindowNameParameter before being sent. A badly
 * formatted flow execution key surfaces as a view-not-found error instead of the Web Flow
 * exception.
 */
package com.belvodex.base.ui.flow;

import com.belvodex.base.ui.BrowserWindowContext;
import com.belvodex.ipb.base.annotations.Internal;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.myfaces.lifecycle.ViewNotFoundException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.webflow.execution.repository.BadlyFormattedFlowExecutionKeyException;
import org.springframework.webflow.mvc.servlet.FlowHandlerAdapter;

@Internal
public class MultiTabFlowHandlerAdapter extends FlowHandlerAdapter {

    @Override
    protected void sendRedirect(String url, HttpServletRequest request, HttpServletResponse response) throws IOException {

        BrowserWindowContext windowContext = BrowserWindowContext.getCurrentInstance();
        // With no window context for the request, the URL reaches the parent unchanged, and no
        // continueRequest flag is added either.
        if (windowContext != null) {
            url = windowContext.appendWindowNameParameter(url);

            if (request.getParameter("continueRequest") != null) {
                // The separator depends on whether the URL already has a '?', e.g. /app/flow
                // becomes /app/flow?continueRequest=true while /app/flow?w=1 gets
                // &continueRequest=true.
                url = url + (url.indexOf('?') == -1 ? "?continueRequest=true" : "&continueRequest=true");
            }
        }

        super.sendRedirect(url, request, response);
    }

    @Override
    public ModelAndView handle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        try {
            return super.handle(request, response, handler);
        } catch (BadlyFormattedFlowExecutionKeyException e) {
        	// Wraps the original exception as the cause of MyFaces' ViewNotFoundException, so a
        	// malformed key is reported like a missing view.
        	throw new ViewNotFoundException(e);
        }
    }
}
