/*
 * Code and message can be set only through the factory, since they have no setters. The context
 * description can be added afterwards.
 */
package com.belvodex.ipb.base.datatypes;

import java.io.Serializable;

/**
 * The outcome of a processing step: a message code, its text and where it happened.
 */
public class ResultStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    private String message;

    private String contextDescription;

    /**
     * Leaves contextDescription null until setContextDescription is called.
     */
    public static ResultStatus getInstanceWithErrorMessage(String code, String message) {
        ResultStatus status = new ResultStatus();
        status.code = code;
        status.message = message;
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getContextDescription() {
        return contextDescription;
    }

    public void setContextDescription(String contextDescription) {
        this.contextDescription = contextDescription;
    }

    @Override
    public String toString() {
        // E.g. code "E100" with message "Not found" prints "E100: Not found"; a missing part
        // prints as "null".
        return code + ": " + message;
    }
}
