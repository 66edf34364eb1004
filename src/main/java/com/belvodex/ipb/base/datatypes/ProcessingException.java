/*
 * Unchecked, so it passes through service layers without throws clauses; its message is the
 * status's message text.
 */
package com.belvodex.ipb.base.datatypes;

/**
 * An error that carries the result status shown to the user.
 */
public class ProcessingException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ResultStatus resultStatus;

    public ProcessingException(ResultStatus resultStatus) {
        // The status is dereferenced here, so passing a null status throws a NullPointerException
        // at construction.
        super(resultStatus.getMessage());
        this.resultStatus = resultStatus;
    }

    public ProcessingException(ResultStatus resultStatus, Throwable cause) {
        super(resultStatus.getMessage(), cause);
        this.resultStatus = resultStatus;
    }

    public ResultStatus getResultStatus() {
        return resultStatus;
    }
}
