/*
 * Stand-in for the Facebook SDK's FacebookRequestError (not the real SDK): code and message of a
 * failed Graph request.
 */
package com.facebook;

public final class FacebookRequestError {

    /**
     * The code shows only in toString; the SDK also exposes it through getErrorCode.
     */
    private final int errorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
    }
}
