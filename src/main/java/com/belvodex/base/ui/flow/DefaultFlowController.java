/*
 * Web Flow front controller that adds a privilege check, a last-used-controller cookie and
 * in-memory buffering of ajax output. handleRequest sets the locale and may reject the request
 * with 403. Otherwise it passes the request to the flow handler adapter together with a
 * per-request DefaultFlowHandler. That handler's handleException turns flow failures into
 * locations: a restart of the flow, the expired page, or an exception-handling flow that
 * ExceptionFlowExecutionListener feeds through a request attribute. For ajax requests,
 * BufferedResponse holds all writer output until the flow finishes, so failure handling can
 * discard partly rendered output.
 */
package com.belvodex.base.ui.flow;

import com.belvodex.base.ui.BrowserWindowContext;
import com.belvodex.epb.security.services.AuthorizationService;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.util.I18n;
import com.belvodex.ipb.base.util.MessageProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.UriUtils;
import org.springframework.webflow.conversation.NoSuchConversationException;
import org.springframework.webflow.core.FlowException;
import org.springframework.webflow.engine.FlowInputMappingException;
import org.springframework.webflow.mvc.servlet.AbstractFlowHandler;
import org.springframework.webflow.mvc.servlet.FlowController;

@CanInvoke
public class DefaultFlowController extends FlowController {

    /**
     * Location returned when a flow restart, caused by a lost conversation, fails again during
     * input mapping.
     */
    public static final String EXPIRED_PAGE = "/expired.xhtml";

    /**
     * Request parameter that marks a flow start caused by a missing conversation; whether it is
     * present decides between restarting the flow and showing EXPIRED_PAGE.
     */
    public static final String CONVERSATION_CREATION_ERROR_FLAG = "_errorNoSuchConversation";

    public static final String LAST_USED_CONTROLLER_COOKIE = "_WEBFLOW_LAST_EXECUTOR_NAME";

    @Deprecated
    public static final String OPTIMISTIC_LOCK = "base00001";
    @Deprecated
    public static final String ACCESS_DENIEND = "base00002";
    @Deprecated
    public static final String ILLEGAL_ARG_EXCEPTION = "base00003";
    @Deprecated
    public static final String PESIMISTIC_LOCK = "base00004";
    @Deprecated
    public static final String APP_ACCESS_FAILED = "base00006";

    private AuthorizationService authorizationService;

    private MessageProvider messageProvider;

    private I18n i18n;

    /**
     * Privilege required to use this controller; null turns the check off.
     */
    private String privelege;

    /**
     * Value written to the last-used-controller cookie; null means no cookie is sent.
     */
    private String controllerName;

    @Override
    public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Set before anything else, so the rest of the request runs with the locale taken from
        // i18n.
        LocaleContextHolder.setLocale(i18n.getLocale());

        // On denial, any existing session is invalidated and null is returned, so the flow never
        // starts. getSession(false) avoids creating a session only to destroy it.
        if (privelege != null && !authorizationService.granted(privelege)) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, messageProvider.getMessage(APP_ACCESS_FAILED));
            HttpSession session = request.getSession(false);
            if (session != null) {
                session.invalidate();
            }
            return null;
        }

        if (controllerName != null) {
            // The cookie path is the context path, so the browser sends the cookie with every
            // request to this application.
            Cookie cookie = new Cookie(LAST_USED_CONTROLLER_COOKIE, controllerName);
            cookie.setPath(request.getContextPath());
            cookie.setMaxAge(-1); // cookie will expire at the end of client session
            response.addCookie(cookie);
        }

        // Each request gets a new handler that carries the flow id extracted from this request's
        // URL.
        DefaultFlowHandler flowHandler = new DefaultFlowHandler(getFlowUrlHandler().getFlowId(request));
        ModelAndView result = null;
        try {
            if (getAjaxHandler().isAjaxRequest(request, response)) {
                // Ajax output goes to memory first and reaches the client only through flushBuffer
                // after the adapter returns; if handling throws, the buffered output is never
                // written.
                BufferedResponse buffer = new BufferedResponse(response);
                result = getFlowHandlerAdapter().handle(request, buffer, flowHandler);
                buffer.flushBuffer();
            } else {
            	result = getFlowHandlerAdapter().handle(request, response, flowHandler);
            }
        } finally {
            // Also released when the adapter throws, so no pooled thread keeps this window.
            BrowserWindowContext.releaseWindowContext();
        }
        
        return result;
    }

    @Internal
    class DefaultFlowHandler extends AbstractFlowHandler {

        private String flowId;

        public DefaultFlowHandler(String flowId) {
            this.flowId = flowId;
        }

        public String getFlowId() {
            return flowId;
        }

        /**
         * Builds a restart URL for the same flow. With servlet path "/app" and flow id "orders" it
         * returns "/app?_flowId=orders&_errorNoSuchConversation=true". The flow id is appended
         * without encoding.
         */
        private String buildRestoreFlowUrl(HttpServletRequest request) {
            StringBuilder url = new StringBuilder(request.getServletPath());
            url.append("?_flowId=").append(flowId).append("&").append(CONVERSATION_CREATION_ERROR_FLAG).append("=true");
            return url.toString();
        }

        @Override
        public String handleException(FlowException e, HttpServletRequest request, HttpServletResponse response) {
            // Drops whatever the ajax render has already written, so the error response does not
            // mix with partial page output.
            if (response instanceof BufferedResponse) {
                response.resetBuffer();
            }
            // The checks run in this order. A vanished conversation restarts the flow with the
            // flag set. If that restart then fails in input mapping while the flag is present,
            // handling stops at the expired page, so a failing restart does not repeat.
            if (e.getCause() instanceof NoSuchConversationException) {
                return buildRestoreFlowUrl(request);
            } else if (e instanceof FlowInputMappingException
                    && "true".equals(request.getParameter(CONVERSATION_CREATION_ERROR_FLAG))) {
                return EXPIRED_PAGE;
            } else {
                // ExceptionFlowExecutionListener places this attribute. It is moved to the session
                // because the exception flow runs in a later request, where request attributes are
                // gone; getSession() creates a session if none exists.
                Object lastException = request.getAttribute(ExceptionFlowExecutionListener.EXC_VAR_NAME);
                if (lastException != null) {
                    request.getSession().setAttribute(ExceptionFlowExecutionListener.EXC_VAR_NAME, lastException);
                    String returnUrl = request.getParameter("returnUrl");
                    StringBuilder exceptionFlowUrl = new StringBuilder(request.getServletPath())
                        .append("?_flowId=exception-handling-flow");
                    // A non-blank returnUrl is passed on, query-encoded as UTF-8, so the exception
                    // flow can send the user back.
                    if (StringUtils.isNotBlank(returnUrl)) {
                        exceptionFlowUrl.append("&returnUrl=" + UriUtils.encodeQueryParam(returnUrl, "UTF-8"));
                    }
                    return exceptionFlowUrl.toString();
                } else {
                    // Nothing matched, so the base class's default handling decides.
                    return super.handleException(e, request, response);
                }
            }

        }

    }

    @Internal
    class BufferedResponse extends HttpServletResponseWrapper {

        private ByteArrayOutputStream out = new ByteArrayOutputStream();

        private PrintWriter writer;

        public BufferedResponse(HttpServletResponse response) {
            super(response);
            // The writer encodes with the wrapped response's character encoding as it is at
            // construction time.
            this.writer = new PrintWriter(new OutputStreamWriter(out, Charset.forName(getCharacterEncoding())));
        }

        @Override
        public PrintWriter getWriter() throws IOException {
            return writer;
        }

        @Override
        public void resetBuffer() {
            writer.flush();
            out.reset();
        }

        /**
         * Closes the writer, so this works only once per instance. The captured bytes are then
         * written to the real response's output stream in one write.
         */
        public void flushBuffer() throws IOException {
            writer.flush();
            writer.close();
            super.getOutputStream().write(out.toByteArray());
        }

    }

    public void setAuthorizationService(AuthorizationService authorizationService) {
        this.authorizationService = authorizationService;
    }

    public void setPrivelege(String privelege) {
        this.privelege = privelege;
    }

    public void setMessageProvider(MessageProvider messageProvider) {
        this.messageProvider = messageProvider;
    }

    public void setControllerName(String controllerName) {
        this.controllerName = controllerName;
    }

    public void setI18n(I18n i18n) {
        this.i18n = i18n;
    }

}
