/*
 * Checked exception whose only content is the message passed to Exception.
 */
package com.application.common.exceptions;

/**
 * A failed server exchange, with its message.
 */
public class CommonException extends Exception {

    public CommonException(String message) {
        super(message);
    }
}
