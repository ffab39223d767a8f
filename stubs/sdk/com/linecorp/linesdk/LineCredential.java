/*
 * Stand-in for LineCredential of the LINE SDK (com.linecorp.linesdk), which no reachable registry
 * serves. LINE login is a remote sign-in service, so the SDK is a plain stand-in.
 */
package com.linecorp.linesdk;

/**
 * The credential of a successful LINE login.
 */
public class LineCredential {

    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
