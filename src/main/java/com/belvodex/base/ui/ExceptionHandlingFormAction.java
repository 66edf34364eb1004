/*
 * Web Flow form action behind the error page. setupForm takes the exception stored in the session
 * under "_lastException", or makes a generic one, and fills an ExceptionHandlingBean kept in flow
 * scope. It also decides whether "back" leaves the application or returns to the last flow
 * request. cleanUp removes the session entry so a later error page does not show the same
 * exception. redirectType lives on the action itself, so the last setupForm call decides it for
 * every caller of getRedirectType.
 */
package com.belvodex.base.ui;

import com.belvodex.base.ui.flow.BreadcrumbService;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.datatypes.ProcessingException;
import com.belvodex.ipb.base.datatypes.ResultStatus;
import com.belvodex.ipb.base.util.ResourceBundleUtils;
import com.belvodex.ipb.jsf.utils.FaceletContextUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.webflow.action.FormAction;
import org.springframework.webflow.execution.Event;
import org.springframework.webflow.execution.RequestContext;
import org.springframework.webflow.execution.ScopeType;

/**
 * Form action which handles internal errors.
 */
@CanInvoke
public class ExceptionHandlingFormAction extends FormAction {

	BreadcrumbService breadcrumbService;
	
	/**
	 * Flow-scope name under which the form object is stored, as set in the constructor.
	 */
	public static final String exceptionHandlingBean = "exceptionHandlingBean";
	private static final String MESSAGE = "META-INF/bundles/com/belvodex/ipb/ui/exceptionHandlingForm";
	/**
	 * Either "external" or "flow"; null until setupForm has run.
	 */
	private String redirectType;

    public ExceptionHandlingFormAction() {
        super(ExceptionHandlingBean.class);
        super.setFormObjectName(exceptionHandlingBean);
        setFormObjectScope(ScopeType.FLOW);
    }

    public Event setupForm(RequestContext context) throws Exception {
    	ExceptionHandlingBean exceptionHandlingBean = (ExceptionHandlingBean) getFormObject(context);
    	exceptionHandlingBean.setHandledException(getIncomingException(context));
    	// getIncomingException never returns null, so this call always has an exception to read.
    	exceptionHandlingBean.setResultStatus(exceptionHandlingBean.getHandledException().getResultStatus());
        String returnUrl = FaceletContextUtil.getReturnUrl();
        String currentUrl = FaceletContextUtil.getCurrentApplicationURL();
        String previousView;
        if (StringUtils.isNotEmpty(returnUrl) && !returnUrl.startsWith(currentUrl)) {
            redirectType = "external";
            previousView = returnUrl;
        }
        else {
            redirectType = "flow";
            previousView = breadcrumbService.getLastAvaibleRequest(context);
        }
        exceptionHandlingBean.setPreviuosConsolidateView(previousView);
    	exceptionHandlingBean.setExceptionStack(getExceptionRepresentation(exceptionHandlingBean.getHandledException()));
        return success();
    }
    
    public Event cleanUp(RequestContext context) throws Exception{
    	// Removes the stored exception so the next setupForm without a new error uses the generic
    	// fallback.
    	context.getExternalContext().getSessionMap().remove("_lastException");
    	return success();
    }
    

	private ProcessingException getIncomingException(RequestContext context) {
		ProcessingException pe = (ProcessingException)context.getExternalContext().getSessionMap().get("_lastException");
		// Fallback exception with an empty code and the "proExp" bundle text, passing the English
		// sentence as the third argument.
		pe = pe != null ? pe : new ProcessingException(ResultStatus.getInstanceWithErrorMessage("",
				ResourceBundleUtils.getString(MESSAGE, "proExp", "Unspecified exception occured")));
		return pe;
	}

	public void setBreadcrumbService(BreadcrumbService breadcrumbService) {
		this.breadcrumbService = breadcrumbService;
	}
	
	/**
	 * Renders the whole stack trace, including any causes, as text for display.
	 */
	private String getExceptionRepresentation(Exception e){
		StringWriter sw = new StringWriter();
	    PrintWriter pw = new PrintWriter(sw);
	    e.printStackTrace(pw);
	    return sw.toString();
	}

	public String getRedirectType() {
		return redirectType;
	}
	
}
