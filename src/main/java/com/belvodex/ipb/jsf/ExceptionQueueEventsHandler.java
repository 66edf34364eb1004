package com.belvodex.ipb.jsf;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a JSF exception that no rule maps as an error message of the page.
 */
public class ExceptionQueueEventsHandler {

    private static final Logger log = LoggerFactory.getLogger(ExceptionQueueEventsHandler.class);

    public void handleException(Throwable exception) {
        log.error("Unhandled JSF exception", exception);
        String text = exception.getLocalizedMessage() != null ? exception.getLocalizedMessage() : exception.getClass().getName();
        FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, text, text));
    }
}
