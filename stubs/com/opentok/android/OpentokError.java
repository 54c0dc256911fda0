/*
 * Stand-in for com.opentok.android.OpentokError of the OpenTok Android SDK (the served SDK loads a
 * native library that cannot load on this JVM; see Session): the error that Session.connect
 * reports for an empty session id or token.
 */
package com.opentok.android;

public class OpentokError {

    public enum Domain {
        SessionErrorDomain
    }

    public enum ErrorCode {
        InvalidSessionId,
        AuthorizationFailure
    }

    private final Domain domain;
    private final ErrorCode code;

    OpentokError(Domain domain, ErrorCode code) {
        this.domain = domain;
        this.code = code;
    }

    public Domain getErrorDomain() {
        return domain;
    }

    public ErrorCode getErrorCode() {
        return code;
    }
}
