package com.belvodex.ipb.base.datatypes;

/**
 * A processing error caused by invalid input; logged without its stack.
 */
public class ValidationException extends ProcessingException {

    private static final long serialVersionUID = 1L;

    public ValidationException(ResultStatus resultStatus) {
        super(resultStatus);
    }
}
