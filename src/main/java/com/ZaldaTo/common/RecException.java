package com.ZaldaTo.common;

/**
 * Checked error of the SDK's authorizer calls.
 */
public class RecException extends Exception {

    private static final long serialVersionUID = 1L;

    public RecException(String message) {
        super(message);
    }
}
