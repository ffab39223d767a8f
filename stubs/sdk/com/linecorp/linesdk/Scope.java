/*
 * Stand-in for Scope of the LINE SDK (com.linecorp.linesdk), which no reachable registry serves.
 * LINE login is a remote sign-in service, so the SDK is a plain stand-in; this is the one
 * permission our code asks for.
 */
package com.linecorp.linesdk;

/**
 * A permission asked for at LINE login, named by its code.
 */
public final class Scope {

    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
