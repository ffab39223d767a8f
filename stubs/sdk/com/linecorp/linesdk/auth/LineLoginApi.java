/*
 * Stand-in for LineLoginApi of the LINE SDK (com.linecorp.linesdk.auth), which no reachable
 * registry serves. LINE login is a remote sign-in service that cannot be reached here, so this is
 * a plain stand-in: the login intent names the LINE login action with the channel id and scopes
 * as extras, and the result is read from the extras of the answer that comes back (an empty
 * answer is a failure). Only the members our code calls are here.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

/**
 * Starts a LINE login and reads its answer.
 */
public class LineLoginApi {

    private static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    private static final String EXTRA_CHANNEL_ID = "channel_id";
    private static final String EXTRA_SCOPES = "scopes";
    /** In the answer: the name of a LineApiResponseCode. */
    private static final String EXTRA_RESPONSE_CODE = "response_code";
    /** In the answer: the access token of a successful login. */
    private static final String EXTRA_ACCESS_TOKEN = "access_token";
    /** In the answer: the error message of a failed login. */
    private static final String EXTRA_ERROR_MESSAGE = "error_message";

    private LineLoginApi() {
    }

    /**
     * The intent that starts a login for the channel with the params' scopes.
     */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopes()) {
            scopes.add(scope.getCode());
        }
        return new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes);
    }

    /**
     * Reads the answer of a login: the response code from extra "response_code", with the
     * token of extra "access_token" on success and the message of extra "error_message"
     * otherwise. A missing answer or code is an INTERNAL_ERROR.
     */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        String code = intent == null ? null : intent.getStringExtra(EXTRA_RESPONSE_CODE);
        if (code == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null,
                    new LineApiError("No LINE login answer"));
        }
        LineApiResponseCode responseCode;
        try {
            responseCode = LineApiResponseCode.valueOf(code);
        } catch (IllegalArgumentException e) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null,
                    new LineApiError("Unknown LINE response code " + code));
        }
        if (responseCode == LineApiResponseCode.SUCCESS) {
            return new LineLoginResult(responseCode,
                    new LineCredential(new LineAccessToken(intent.getStringExtra(EXTRA_ACCESS_TOKEN))), null);
        }
        return new LineLoginResult(responseCode, null, new LineApiError(intent.getStringExtra(EXTRA_ERROR_MESSAGE)));
    }
}
