/*
 * Stand-in for com.opentok.android.Connection of the OpenTok Android SDK (the served SDK loads a
 * native library that cannot load on this JVM; see Session): one session's connection, made when
 * it connects.
 */
package com.opentok.android;

import java.util.UUID;

public class Connection {

    private final String connectionId = UUID.randomUUID().toString();

    Connection() {
    }

    public String getConnectionId() {
        return connectionId;
    }
}
