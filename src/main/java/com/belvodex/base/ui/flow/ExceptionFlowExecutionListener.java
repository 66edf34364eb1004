/*
 * Turns exceptions from flow execution and from JSF processing into ProcessingException instances
 * and records them for display. resolveProcessingException walks a cause chain and returns either
 * a ProcessingException found in it or one built from the configured class-to-error-code map.
 * exceptionThrown and paused store that result in flash scope and in the request map under
 * EXC_VAR_NAME, where DefaultFlowController picks it up. As a JSF system event listener, it
 * rethrows resolved exceptions during flow requests and leaves them to the JSF exception handling
 * otherwise. JSF exceptions it cannot resolve go to ExceptionQueueEventsHandler, and the ajax
 * output is rendered again so they are shown.
 */
package com.belvodex.base.ui.flow;

import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.datatypes.ProcessingException;
import com.belvodex.ipb.base.datatypes.ResultStatus;
import com.belvodex.ipb.base.datatypes.ValidationException;
import com.belvodex.ipb.base.util.MessageProvider;
import com.belvodex.ipb.jsf.DuplicateClientIdException;
import com.belvodex.ipb.jsf.ExceptionQueueEventsHandler;
import com.belvodex.ipb.jsf.utils.PrimeFacesComponentUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.faces.context.FacesContext;
import javax.faces.event.ExceptionQueuedEvent;
import javax.faces.event.ExceptionQueuedEventContext;
import javax.faces.event.PhaseId;
import javax.faces.event.SystemEvent;
import javax.faces.event.SystemEventListener;

import org.apache.myfaces.view.facelets.compiler.CheckDuplicateIdFaceletUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.faces.webflow.JsfUtils;
import org.springframework.webflow.execution.FlowExecutionException;
import org.springframework.webflow.execution.FlowExecutionListenerAdapter;
import org.springframework.webflow.execution.FlowSession;
import org.springframework.webflow.execution.RequestContext;
import org.springframework.webflow.execution.RequestContextHolder;

@CanInvoke
public class ExceptionFlowExecutionListener extends FlowExecutionListenerAdapter implements SystemEventListener {
	
	public static final String EXC_VAR_NAME = "_lastException";
	
	private static final String NEW_LINE = System.getProperty("line.separator");
	
	protected Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * Maps exception class to error code. Lookup uses the exact class, so subclasses of a listed
	 * class do not match.
	 */
	private Map<Class<?>, String> processedException = new HashMap<Class<?>, String>();
	
	/**
	 * Classes skipped while walking a cause chain; matching uses the exact class, and the causes
	 * of a skipped exception are still examined.
	 */
	private Set<Class<?>> ignoreException = new HashSet<Class<?>>();
	
	private MessageProvider messageProvider;
	
	public boolean isListenerForSource(Object source) {
		return source instanceof ExceptionQueuedEventContext;
	}

	public void processEvent(SystemEvent event) {
		// The RequestContext is null when no flow request is bound; getContextDescription then
		// lists session data only.
		ExceptionQueuedEventContext eCtx = (ExceptionQueuedEventContext) event.getSource();
		ProcessingException pe = resolveProcessingException(eCtx.getException(), RequestContextHolder.getRequestContext());
		if (pe != null) {
			if (JsfUtils.isFlowRequest()) {
				log.debug("Flow listener is rethrowing JSF exception during flow request");
				throw pe;
			} else {
				log.debug("Flow listener is assuming JSF exception handler factory will handle this error");
			}
		}
	}

	public void paused(RequestContext context) {
        FacesContext ctx = FacesContext.getCurrentInstance();
        ExceptionQueueEventsHandler handler = new ExceptionQueueEventsHandler();
        if (ctx != null) {
            // Each unhandled queued exception is either recorded as a ProcessingException under
            // the active session's flow and state ids, or handed to ExceptionQueueEventsHandler,
            // followed by a reset and re-render of the ajax response.
            for (ExceptionQueuedEvent event : ctx.getExceptionHandler().getUnhandledExceptionQueuedEvents()) {
                Throwable cause = event.getContext().getException();
                ProcessingException pe = resolveProcessingException(cause, context);
                if (pe != null) {
                    FlowSession flowSession = context.getFlowExecutionContext().getActiveSession();
                    handleProcessingException(context, pe, flowSession.getDefinition().getId(), flowSession.getState().getId(),
                            "Unexpected faces exception");
                } else {
                    handler.handleException(cause);
                    resetAjaxResponseBuffer(context);
                }
            }
        }
	}

	/**
	 * Requires the native response to be the BufferedResponse that DefaultFlowController installs
	 * for ajax requests. The buffered output is dropped and the partial view is rendered again, so
	 * the error messages become part of the reply.
	 */
	protected void resetAjaxResponseBuffer(RequestContext context) {
        if (PrimeFacesComponentUtil.isAjaxRequest()) {
            log.debug("Resetting ajax response buffer to include ajax error messages");
            ((DefaultFlowController.BufferedResponse) context.getExternalContext().getNativeResponse()).resetBuffer();
            FacesContext.getCurrentInstance().getPartialViewContext().processPartial(PhaseId.RENDER_RESPONSE);
        }
    }

	@Override
	public void exceptionThrown(RequestContext context, FlowExecutionException exception) {

		// Resolution starts at the cause, so the FlowExecutionException wrapper itself is never
		// matched.
		ProcessingException pe = resolveProcessingException(exception.getCause(), context);
		if (pe != null) {
            handleProcessingException(context, pe, exception.getFlowId(), exception.getStateId(), exception.getMessage());
		}
	}

	/**
	 * Examines at most 30 exceptions of the chain. A ProcessingException among them is returned as
	 * is. For a wrapper whose cause is mapped in processedException, the loop reaches the cause at
	 * depth 1 and returns a new ProcessingException built from it. Null means nothing matched
	 * within the limit or the chain ended.
	 */
	protected ProcessingException resolveProcessingException(Throwable cause, RequestContext flowContext) {
		Throwable current = cause;
		int depth = 0;

		while (depth < 30 && current != null) {
			
			if (!ignoreException.contains(current.getClass())) {
				
				// An exception thrown directly from the MyFaces duplicate-id check is wrapped,
				// together with the current FacesContext, before the checks below run, so the
				// checks see the wrapper.
				if (current.getStackTrace() != null && current.getStackTrace().length > 0
						&& current.getStackTrace()[0].getClassName().equals(CheckDuplicateIdFaceletUtils.class.getName())) {
					current = new DuplicateClientIdException(current, FacesContext.getCurrentInstance());
				}
				
				if (current instanceof ProcessingException) {
					return (ProcessingException) current;
				} else if (processedException.containsKey(current.getClass())) {
					return toProcessingException(current, getContextDescription(flowContext));
				}
			}
			
			// Ignored classes also reach this step, so the search continues into their causes.
			current = current.getCause();
			depth++;
		}
		return null;
	}

    private void handleProcessingException(RequestContext context, ProcessingException cause, String flowId, String stateId,
            String message) {
        // Flash scope keeps the exception available to the flow's views.
        context.getFlashScope().put(EXC_VAR_NAME, cause);
        // moving exception to request scope to make it accessible from exception default controller
        context.getExternalContext().getRequestMap().put(EXC_VAR_NAME, cause);

		if (log.isWarnEnabled()) {
			StringBuilder builder = new StringBuilder();
			builder.append("Exception in flow  '").append(flowId).append("' state '").append(stateId).append("': (")
					.append(message).append(")");
			// Validation failures are logged with their toString only and no stack trace; every
			// other cause is logged with its stack trace.
			if (!ValidationException.class.isAssignableFrom(cause.getClass())) {
				log.warn(builder.toString(), cause);
			} else {
				builder.append(". Cause: ");
				builder.append(cause.toString());
				log.warn(builder.toString());
			}
			if (cause instanceof DuplicateClientIdException) {
				log.warn(((DuplicateClientIdException) cause).getOutputMessage());
			}
		}
	}

	/**
	 * The error code serves both as the result status code and as the message key, with the
	 * cause's localized message as the single message argument. Copying the stack trace makes the
	 * result point at the place where the original exception was thrown.
	 */
	private ProcessingException toProcessingException(Throwable cause, String contextDescription) {
		String errorCode = processedException.get(cause.getClass());
		ProcessingException pe = new ProcessingException(ResultStatus.getInstanceWithErrorMessage(errorCode,
				messageProvider.getMessage(errorCode, new Object[] { cause.getLocalizedMessage() })), cause);
		pe.getResultStatus().setContextDescription(contextDescription);
		pe.setStackTrace(cause.getStackTrace());
		return pe;
	}

	/**
	 * Needs a current FacesContext, because session data is read from it.
	 */
	private String getContextDescription(RequestContext context) {
		StringBuffer buf = new StringBuffer();
		
		Map<String, Object> session = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();

		buf.append("Session parameters: ").append(NEW_LINE);
		// Keys are copied to an array before the loop, and session entries whose key contains
		// DESTRUCTION_CALLBACK are left out.
		String[] sessionVarKeys = session.keySet().toArray(new String[] {});

		for (String sessionKey : sessionVarKeys) {
			if (!sessionKey.matches(".*DESTRUCTION_CALLBACK.*")) {
				buf.append("\t[").append(sessionKey).append("]=").append(session.get(sessionKey)).append("; ")
						.append(NEW_LINE);
			}
		}

		if (context != null) {
			buf.append(NEW_LINE).append("Flow parameters: ").append(NEW_LINE);

			// Flow scope is listed only while the flow execution is active; otherwise only its
			// heading is written.
			if (context.getFlowExecutionContext().isActive()) {
				Map<String, Object> flowMap = context.getFlowScope().asMap();
				String[] flowVarKeys = flowMap.keySet().toArray(new String[] {});

				for (String flowKey : flowVarKeys) {
					buf.append("\t[").append(flowKey).append("]=").append(flowMap.get(flowKey)).append("; ")
							.append(NEW_LINE);
				}
				buf.append(NEW_LINE);
			}
		}

		return buf.toString();
	}

	public void setProcessedException(Map<Class<?>, String> processedException) {
		this.processedException = processedException;
	}

	public void setIgnoreException(Set<Class<?>> ignoreException) {
		this.ignoreException = ignoreException;
	}

	public void setMessageProvider(MessageProvider messageProvider) {
		this.messageProvider = messageProvider;
	}

}
