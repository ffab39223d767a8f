/*
 * Stand-in for LineAccessToken of the LINE SDK (com.linecorp.linesdk), which no reachable registry
 * serves. LINE login is a remote sign-in service, so the SDK is a plain stand-in.
 */
package com.linecorp.linesdk;

/**
 * The access token a LINE login gave.
 */
public class LineAccessToken {

    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
