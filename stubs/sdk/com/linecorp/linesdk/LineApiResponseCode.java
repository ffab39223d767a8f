/*
 * Stand-in for LineApiResponseCode of the LINE SDK (com.linecorp.linesdk), which no reachable
 * registry serves. LINE login is a remote sign-in service, so the SDK is a plain stand-in.
 */
package com.linecorp.linesdk;

/**
 * How a LINE login ended: signed in, cancelled by the user, or failed inside the SDK (which is
 * what a missing answer gives here).
 */
public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    INTERNAL_ERROR
}
