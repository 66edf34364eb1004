/*
 * Wraps a failure caused by two components with one client id as a ProcessingException, whose
 * result status carries the cause's message, and keeps the view id so the output message names the
 * view.
 */
package com.belvodex.ipb.jsf;

import com.belvodex.ipb.base.datatypes.ProcessingException;
import com.belvodex.ipb.base.datatypes.ResultStatus;

import javax.faces.context.FacesContext;

/**
 * A view that holds two components with the same client id.
 */
public class DuplicateClientIdException extends ProcessingException {

    private static final long serialVersionUID = 1L;

    private final String viewId;

    public DuplicateClientIdException(Throwable cause, FacesContext context) {
        super(ResultStatus.getInstanceWithErrorMessage("", cause.getMessage()), cause);
        // Without a context or view root the view id stays null, and the message then reads "view
        // null".
        this.viewId = context != null && context.getViewRoot() != null ? context.getViewRoot().getViewId() : null;
    }

    public String getOutputMessage() {
        return "Duplicate client id in view " + viewId + ": " + getMessage();
    }
}
