/*
 * Stand-in for LineApiError of the LINE SDK (com.linecorp.linesdk), which no reachable registry
 * serves. LINE login is a remote sign-in service, so the SDK is a plain stand-in.
 */
package com.linecorp.linesdk;

/**
 * Why a LINE login failed; our code shows its toString.
 */
public class LineApiError {

    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + message + "'}";
    }
}
